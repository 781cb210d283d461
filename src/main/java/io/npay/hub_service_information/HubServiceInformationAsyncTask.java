package io.npay.hub_service_information;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import io.npay.hub.language.LanguageHelper;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * HubServiceInformationAsyncTask extends AsyncTask<String, String, String> is used to get the data from the
 *  get-service_information method of our API
 * param String that represents all the url with the id_service, id_subscription
 */
public class HubServiceInformationAsyncTask extends AsyncTask<String, String, String> {
	public Context context;
	private ProgressDialog pd;
	OnServiceInformationReceivedListener onServiceInformationReceivedListener;
	public int responseCode;
	private static String TAG = "Hub Service Information Aync Task";
	/*HubServiceInformationAsyncTask Constructor
	 * returns void
	 * param OnServiceInformationReceivedListener listener represents the listener that is going to be overriden
	 * param Context ctx represents the actual context of the activity
	 */
	public HubServiceInformationAsyncTask(Context ctx,
			OnServiceInformationReceivedListener listener) {
		this.onServiceInformationReceivedListener = listener;
		context = ctx;
		
	}
	/*
	 * doInBackground returns a String 
	 */
	@Override
	protected String doInBackground(String... urls) {
		// The indexes must match ServiceInformation: url, id_subscription, client_secret,
		// id_service. The result is base + id_sub + "/?client_secret=" + secret + "&id_service=" +
		// id, with no encoding.
		String url = urls[0]+urls[1]+"/?client_secret="+urls[2]+"&id_service="+urls[3];
		// Call HTTP GET method here
		return HubServiceInformationHttpHelper
				.ServiceInformationHttpGET(url);
	}
	/*
	 * onPreExecute is called before executing the asyncronous task
	 * return void 
	 */
	protected void onPreExecute() {
		// Not cancellable by the user, so only onPostExecute closes it.
		pd = new ProgressDialog(context,0);
		pd.setMessage(new LanguageHelper().getLoadingMessage());
		pd.setCancelable(false);
		pd.show();
	}
    /*
	 * onPostExecute is called when the request is completed
	 * return void 
	 */
	@Override
	protected void onPostExecute(String result) {
		// Dismissed before any branch so the dialog never stays open. A null result would fail on
		// equals.
		pd.dismiss();
		  if (result.equals("")){
			  onServiceInformationReceivedListener.onServiceInformationReceivedListener(null);
		  }else{
		// Bad JSON, a missing meta or data key, or any missing key in getDetails lands here and
		// the listener gets null.
		try {
			
            JSONObject responseStream = new JSONObject(result);
            JSONObject meta  = responseStream.getJSONObject("meta");
            responseCode = meta.getInt("code");
            // Only code 200 produces an item. Other codes show a toast and pass null.
            if(responseCode==200){
            	//We convert the json object to a data object
                   JSONObject data = responseStream.getJSONObject("data");
                   getDetails(data);
            }else{
            	
            	Toast toast = Toast.makeText(context, new LanguageHelper().getServiceMessage(), Toast.LENGTH_LONG);
            	toast.show();
            	
            	Log.e(TAG,"Listener empty, Response Code different from 200");
            	onServiceInformationReceivedListener.onServiceInformationReceivedListener(null);
            }
            
		} catch (Exception e) {
			e.printStackTrace();
			onServiceInformationReceivedListener.onServiceInformationReceivedListener(null);
		}}

	}
	/*
	 * getDetails, parses the response and passes it to the listener
	 * return void
	 * param JSONObject data is the json retrieved from the server
	 * @throws JSONException
	 */
	protected void getDetails(JSONObject data) throws JSONException {
		// Unlike the send-pin item, every key is read with getString. One missing key throws, so
		// the listener gets null rather than a partial item.
		ServiceInformationItem response = new ServiceInformationItem();
		response.setObject(data.getString("object"));
		response.setIdSubscription(data.getString("id_subscription"));
		response.setIdService(data.getString("id_service"));
		response.setIdCustomer(data.getString("id_customer"));
		response.setCreated(data.getString("created"));
		response.setFirstCharge(data.getString("first_charge"));
		response.setLastCharge(data.getString("last_charge"));
		response.setNextCharge(data.getString("next_charge"));
		// The JSON key is spelled "canceled" while the field is cancelled.
		response.setCancelled(data.getString("canceled"));
		response.setStatus(data.getString("status"));
		onServiceInformationReceivedListener.onServiceInformationReceivedListener(response);
	}
}
