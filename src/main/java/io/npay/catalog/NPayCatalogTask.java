/*
 * Runs the catalog refresh off the UI thread behind a spinner dialog the user cannot dismiss, then
 * hands the listener the stored active catalog, whether or not the refresh succeeded.
 */
package io.npay.catalog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import io.npay.custom_view.NPayDialogTexts;

import java.util.ArrayList;
import java.util.List;

public class NPayCatalogTask extends AsyncTask<String, Long, Boolean> {

	private OnCatalogReceivedListener listener;
	private NPayCatalogStorage catalogStorage;
	private Context context;
	private ProgressDialog pd;
	private int responseType;
	
	public NPayCatalogTask(OnCatalogReceivedListener listener, Context context) {
		this.listener = listener;
		this.context = context;
		catalogStorage = new NPayCatalogStorage(context);
		pd = new ProgressDialog(context);
	}
	
	@Override
	protected void onPreExecute() {
		NPayDialogTexts dialogText = new NPayDialogTexts();
		pd.setMessage(dialogText.getDialogText("msg_loading"));
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(false);
		pd.show();
	}
	
	@Override
	protected Boolean doInBackground(String...params) {
		boolean result = false;
		String sdk_key = params[0];
		String imsi = params[1];
		String countryCode = params[2];
		String carrierCode = params[3];
		// Kept in a field so onPostExecute can return it to the listener unchanged.
		responseType = Integer.parseInt(params[4]);
		result = catalogStorage.requestCatalog(sdk_key, imsi, countryCode, carrierCode);
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		pd.dismiss();
		List<NPayCatalogItem> catalog = new ArrayList<NPayCatalogItem>();
		if(result) {
			Log.d("NPAY_CATALOG", "Data recently updated");
		} else {
			Log.d("NPAY_CATALOG", "Data not updated");
		}
		// Read from the local table even after a failed refresh, so the listener gets the
		// previously stored items or an empty list.
		catalog = catalogStorage.getItemsFromDB(false);
		listener.OnCatalogReceived(responseType, catalog); 
		
	}
}
