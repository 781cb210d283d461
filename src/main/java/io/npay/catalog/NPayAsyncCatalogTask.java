package io.npay.catalog;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

// Recovers the purchased items from the server in the background, then
// reports the items stored in the DB to the listener, whether the update
// succeeded or not.

public class NPayAsyncCatalogTask extends AsyncTask<String, Long, Boolean> {

    private OnCatalogReceivedListener listener;
    private Context context;

    // Local storage of the catalog items
    private NPayCatalogStorage catalogStorage;

    private int responseType;

    public NPayAsyncCatalogTask(OnCatalogReceivedListener listener,
                                Context context) {
        this.listener = listener;
        this.context = context;

        catalogStorage = new NPayCatalogStorage(this.context);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        boolean result = false;
        // Expects at least six params in this order: SDK key, IMSI, customer id, country code,
        // carrier code, response type. The sixth must parse as an int, or NumberFormatException is
        // thrown.
        String sdk_key = params[0];
        String imsi = params[1];
        String id_customer = params[2];
        String countryCode = params[3];
        String carrierCode = params[4];
        // Kept in a field because onPostExecute needs it later on the UI thread.
        responseType = Integer.parseInt(params[5]);

        // Recover purchases and subscriptions from server
        result = catalogStorage.recoverPurchasedItems(id_customer, sdk_key,
                imsi, countryCode, carrierCode);

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        List<NPayCatalogItem> purchases = new ArrayList<NPayCatalogItem>();

        if (result) {
            Log.d("NPAY_CATALOG", "Data recently updated");
        } else {
            Log.d("NPAY_CATALOG", "Data not updated");
        }

        // The listener always gets what the DB holds, even when the server update failed, so it
        // may receive data from an earlier update.
        purchases = catalogStorage.getItemsFromDB(true);

        listener.OnCatalogReceived(responseType, purchases);
    }
}
