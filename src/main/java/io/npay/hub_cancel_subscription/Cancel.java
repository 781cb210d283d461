/*
 * Looks up a service's details and the account's service list, then asks the user to confirm
 * cancelling a subscription, but only if that service is in the list. CancelDetails stores its
 * arguments in fields. Those fields are read later by serviceDetailListener, by HttpAsyncTask on
 * the UI thread and by the dialog button callbacks. serviceDetailListener writes message, and
 * RetrieveServices puts it in the dialog. GET and convertInputStreamToString do the blocking
 * download inside doInBackground. CancelDetails must be called first, because context and
 * id_service are only set there. Choosing accept hands off to HubCancelSubscription.CancelSub.
 */
package io.npay.hub_cancel_subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import io.npay.activity.NPay;
import io.npay.custom_view.NPayDialogTexts;
import io.npay.hub.language.LanguageHelper;
import io.npay.hub.service_detail.OnServiceDetailReceivedListener;
import io.npay.hub.service_detail.ServiceDetailItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cancel {
    /**
     * Set only in CancelDetails; isConnected and the dialog builder dereference it, so either one
     * throws a NullPointerException if used before CancelDetails runs.
     */
    Activity context;
    OnSubscriptionCancelledListener listener;
    String client_secret = "";
    String id_subscription;
    String keyword;
    String id_service;
    /**
     * Written by serviceDetailListener and read when RetrieveServices builds the dialog; it stays
     * null until the details arrive.
     */
    String message;

    private NPay npay;

    public void CancelDetails(Activity activity, String client_secret, String id_subscription, String keyword,
                              OnSubscriptionCancelledListener listener, String id_service){
        this.context = activity;
        this.listener = listener;
        this.client_secret = client_secret;
        this.id_subscription = id_subscription;
        this.keyword = keyword;
        this.id_service = id_service;

        // The listener is registered before the details request is issued so that the result is
        // delivered to serviceDetailListener.
        npay = new NPay(activity);
        npay.setOnServiceDetailReceivedListener(serviceDetailListener);
        // This details request and the list request below run independently. The dialog shows
        // whatever message holds when the list arrives, which is null if serviceDetailListener has
        // not run yet.
        npay.getServiceDetails().getServiceDetails(id_service);

        // Without an active connection no list request is made, so no dialog appears and this
        // class never passes anything to the listener.
        if(isConnected()){

            // The service list is requested with client_secret in the query; an empty secret still
            // sends the request.
            String url = "https://api.npay.io/subscriptions/v2/service/?client_secret=" + client_secret; //For querys
            new HttpAsyncTask().execute(url);
        }
    }

    OnServiceDetailReceivedListener serviceDetailListener = new OnServiceDetailReceivedListener() {
        public void onServiceDetailReceivedListener(ServiceDetailItem result) {
            // Any exception here, such as a null result or field, is only printed, and message
            // keeps its previous value, which is null on the first call.
            try {

                // Amount arrives in minor units: 1990 becomes 19.9 and formats as "19.90", and 50
                // as "0.50".
                double total = result.getAmount() / 100.0;
                DecimalFormat f = new DecimalFormat("0.00");
                // The message has five newline-separated lines: the prompt, the service name, the
                // price with currency and tax note, the billing frequency text and the
                // cancellation notice.
                message  = new LanguageHelper().getAskCancelSuscription()+ "\n"
                        + result.getName() + "\n"
                        + new LanguageHelper().getPrice() + " " + f.format(total) + " "
                        + result.getCurrency() + " " + new LanguageHelper().getTaxes() + "\n"
                        + new LanguageHelper().getFrecuency(result.getInterval()) + "\n"
                        + new LanguageHelper().getInfoCancel();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Blocking call that must run off the main thread. It returns the joined body, "FAIL" when the
     * entity gives no stream, or "" when the request throws. An "" result makes new JSONObject("")
     * in onPostExecute throw, so nothing is shown.
     */
    public static String GET(String url) {
        Log.e("CANCEL", "GET");
        // log the url without its query, which carries the client secret
        int queryStart = url.indexOf('?');
        Log.e("Cancel", queryStart >= 0 ? url.substring(0, queryStart) : url);
        InputStream inputStream = null;
        String result = "";
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // make GET request to the given URL
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            }
            else {
                result = "FAIL";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * True only when there is an active network and it reports itself connected; with no active
     * network getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isConnected(){
        Log.e("CANCEL", "isconnected");
        ConnectivityManager connMgr = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) return true;
        else return false;
    }


    /**
     * readLine strips line terminators, so a body sent as several lines comes back joined with no
     * newlines; JSON still parses the same way.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        Log.e("CANCEL", "convert");
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /**
     * Takes the URL as params[0], downloads it on a background thread and handles the body on the
     * UI thread.
     */
    private class HttpAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.e("CANCEL", "Background");
            return GET(params[0]);
        }
        // onPostExecute parses the service list and offers the cancellation when the service is found.
        @Override
        protected void onPostExecute(String result) {
            Log.e("CANCEL", "PostExecute");
            Log.e("CANCEL", result);
            try {
                // The expected shape is
                // {"meta":{"code":200},"data":{"object":"list","data":[{"id_service":...}]}}. A
                // missing key throws a JSONException that is caught below, and any code other than
                // 200 is ignored silently.
                JSONObject obResponse = new JSONObject(result);
                JSONObject meta = obResponse.getJSONObject("meta");
                int responseCode = meta.getInt("code");

                if (responseCode == 200) {

                    JSONObject data = obResponse.getJSONObject("data");
                    String responseObject = data.getString("object");
                    // A JSON null read with getString comes back as the text "null", which this
                    // comparison catches.
                    if (responseObject == null || responseObject.equals("null")) {
                        Log.d("ASYNC_TASK", "Object is null/is empty");
                    }
                    else {
                        // Any object type other than "list" is ignored, so no dialog appears.
                        if (responseObject.equals("list")) {
                            JSONArray serviceData = data.getJSONArray("data");
                            RetrieveServices(serviceData);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Checks every entry and builds a dialog for each one whose id_service equals the
         * requested one, so a duplicated id shows one dialog per match. The comparison is exact
         * text, and a numeric id such as 12 is read as "12".
         */
        protected void RetrieveServices(JSONArray serviceData) throws JSONException {
            Log.e("CANCEL", "Retrieve");
            for (int i = 0; i < serviceData.length(); i++) {
                JSONObject serviceDetail = serviceData.getJSONObject(i);
                String serviceId = serviceDetail.getString("id_service");
                Log.e("CANCEL", serviceId + " + " + id_service);
                // When id_service is null this comparison is false for every entry, and no dialog
                // is shown.
                if (serviceId.equals(id_service)) {
                    AlertDialog.Builder builderAlert = new AlertDialog.Builder(context);
                    builderAlert.setTitle(new LanguageHelper().getTitleDialogCancelSuscription());
                    builderAlert.setMessage(message);
                    builderAlert.setCancelable(true);

                    builderAlert.setPositiveButton(
                            new NPayDialogTexts().getDialogText("btn_accept"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Accept starts the cancellation with the secret, subscription
                                    // id and keyword saved by CancelDetails. The outcome reaches
                                    // listener through HubCancelAsyncTask.
                                    new HubCancelSubscription(context, listener).CancelSub(context, client_secret, id_subscription, keyword, listener);
                                    dialog.cancel();
                                }
                            });

                    builderAlert.setNegativeButton(
                            new NPayDialogTexts().getDialogText("btn_cancel"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Declining only closes the dialog; the listener is not called
                                    // in this case.
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builderAlert.create();
                    alert.show();
                }
            }
        }

        /**
         * Merges the "info" entries, so a later entry replaces an earlier one for the same
         * language. The name is then chosen by the system language, and any other language yields
         * "". If the chosen language has no entry, its object stays empty and getString("name")
         * throws.
         */
        private String getServiceName(JSONObject serviceDetail) throws JSONException {
            String service_name = "";
            String language = new LanguageHelper().getSystemLanguage();

            JSONArray infoArray = serviceDetail.getJSONArray("info");
            JSONObject enObject = new JSONObject();
            JSONObject esObject = new JSONObject();
            JSONObject ptObject = new JSONObject();

            for (int i = 0; i < infoArray.length(); i++) {
                JSONObject infoObject = infoArray.getJSONObject(i);

                if (infoObject.optJSONObject("en") != null) {
                    enObject = infoObject.getJSONObject("en");
                }
                if (infoObject.optJSONObject("es") != null) {
                    esObject = infoObject.getJSONObject("es");
                }
                if (infoObject.optJSONObject("pt") != null) {
                    ptObject = infoObject.getJSONObject("pt");
                }
            }

            // Comparisons ignore case, so "Español" also selects the Spanish entry.
            if (language.equalsIgnoreCase("español")) {
                service_name = esObject.getString("name");
            }
            else if (language.equalsIgnoreCase("portugués")) {
                service_name = ptObject.getString("name");
            }
            else if (language.equalsIgnoreCase("english")) {
                service_name = enObject.getString("name");
            }

            return service_name;
        }

    }
}
