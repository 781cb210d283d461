/*
 * Fetches one service's detail JSON off the main thread and turns it into a ServiceDetailItem.
 * onPreExecute shows a non-cancelable loading dialog. doInBackground builds the URL from the three
 * params and performs the GET. onPostExecute dismisses the dialog, checks meta.code and hands the
 * "data" object to getDetails. Each path through onPostExecute ends in a listener call: the filled
 * item on success, or null on an empty body, a non-200 code or any parse error.
 */
package io.npay.hub.service_detail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import io.npay.hub.language.LanguageHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetailAsyncTask extends AsyncTask<String, String, String> {

    private static String TAG = "Service Detail Async Task";
    private OnServiceDetailReceivedListener onServiceDetailReceivedListener;
    public Context context;
    private ProgressDialog pd;
    public int responseCode;

    public ServiceDetailAsyncTask(OnServiceDetailReceivedListener listener, Context ctx) {
        onServiceDetailReceivedListener = listener;
        context = ctx;

    }


    @Override
    protected String doInBackground(String... params) {
        // Example: params "…/service/", "42" and "abc" give "…/service/42/?client_secret=abc"; a
        // null id or secret would appear as the text "null".
        String serviceDetailURL = params[0] + params[1] + "/?client_secret=" + params[2];
        // log the endpoint without the client secret
        Log.e(TAG, params[0] + params[1]);
        return ServiceDetailHttpHelper.HttpGET(serviceDetailURL);

    }


    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. The dialog stays up until onPostExecute,
        // and setCancelable(false) keeps the user from dismissing it in between.
        pd = new ProgressDialog(context, 0);

        pd.setMessage(new LanguageHelper().getLoadingMessage());
        pd.setCancelable(false);
        pd.show();

    }

    @Override
    protected void onPostExecute(String result) {
        // Dismissed first so that every outcome below, success or failure, closes the dialog.
        pd.dismiss();
        Log.e(TAG, result);


        // An empty body is reported as null without trying to parse it.
        if (result.equals("")) {
            onServiceDetailReceivedListener.onServiceDetailReceivedListener(null);
        } else {
            try {

                JSONObject fullStream = new JSONObject(result);

                //GET META
                JSONObject meta = fullStream.getJSONObject("meta");
                // Stored in the public field as well; any code other than 200 skips parsing and
                // reports null after a toast.
                responseCode = meta.getInt("code");

                if (responseCode == 200) {
                    //GET DATA
                    JSONObject data = fullStream.getJSONObject("data");
                    getDetails(data);

                } else {
                    Toast toast = Toast.makeText(context, new LanguageHelper().getServiceMessage(), Toast.LENGTH_LONG);
                    toast.show();

                    onServiceDetailReceivedListener.onServiceDetailReceivedListener(null);

                    Log.e(TAG, "Listener empty, Response Code different from 200");
                }
            } catch (Exception e) {
                e.printStackTrace();

                onServiceDetailReceivedListener.onServiceDetailReceivedListener(null);
            }

        }

    }


    /**
     * Fills a ServiceDetailItem from the "data" object: the localized name and description come
     * from the "info" array, the rest from "hub_details". A missing required key makes a get call
     * throw JSONException, which propagates to the catch in onPostExecute.
     */
    @SuppressLint("NewApi")
    public void getDetails(JSONObject data) throws JSONException {

        ServiceDetailItem m_serviceItem = new ServiceDetailItem();

        JSONObject enObject = new JSONObject();
        JSONObject esObject = new JSONObject();
        JSONObject ptObject = new JSONObject();


        JSONObject details = data.getJSONObject("hub_details");
        String language = new LanguageHelper().getSystemLanguage();


        JSONArray infoArray = data.getJSONArray("info");

        // If several info entries carry the same language, the last one wins. A language found in
        // no entry stays an empty object, whose optString is "", so English is used.
        for (int j = 0; j < infoArray.length(); j++) {
            JSONObject infoObject = infoArray.getJSONObject(j);

            if (infoObject.optJSONObject("en") != null) {
                enObject = infoObject.optJSONObject("en");

            }

            if (infoObject.optJSONObject("es") != null) {
                esObject = infoObject.optJSONObject("es");

            }

            if (infoObject.optJSONObject("pt") != null) {
                ptObject = infoObject.optJSONObject("pt");

            }
        }

        // Only the three language names below set name and description; for any other value from
        // LanguageHelper, both stay null on the item.
        if (language.equalsIgnoreCase("español")) {

            if (!esObject.optString("name").isEmpty()) {
                m_serviceItem.setName(esObject.getString("name"));
            } else {
                // The English fallback uses getString, so a missing English entry throws and the
                // whole result becomes null.
                m_serviceItem.setName(enObject.getString("name"));
            }

            if (!esObject.optString("description").isEmpty()) {
                m_serviceItem.setDescription(esObject.getString("description"));

            } else {
                m_serviceItem.setDescription(enObject.getString("description"));
            }

        } else if (language.equalsIgnoreCase("português")) {
            if (!ptObject.optString("name").isEmpty()) {
                m_serviceItem.setName(ptObject.getString("name"));
            } else {
                m_serviceItem.setName(enObject.getString("name"));
            }

            if (!ptObject.optString("description").isEmpty()) {
                m_serviceItem.setDescription(ptObject.getString("description"));

            } else {
                m_serviceItem.setDescription(enObject.getString("description"));
            }

        } else if (language.equalsIgnoreCase("english")) {
            m_serviceItem.setName(enObject.getString("name"));
            m_serviceItem.setDescription(enObject.getString("description"));

        }

        // Numeric fields are stored as sent; unlike the service list task, this method does not
        // divide amount by 100.
        m_serviceItem.setIdService(data.getString("id_service"));
        m_serviceItem.setCountry(details.getString("country"));
        m_serviceItem.setCarrier(details.getString("carrier"));
        m_serviceItem.setAmount(details.getInt("amount"));
        m_serviceItem.setSubTotal(details.getInt("subtotal"));
        m_serviceItem.setTax(details.getInt("tax"));
        m_serviceItem.setInterval(details.getString("interval"));
        m_serviceItem.setIntervalCount(details.getInt("interval_count"));
        m_serviceItem.setIntervalExpire(details.getInt("interval_expire"));
        m_serviceItem.setCurrency(details.getString("currency"));
        m_serviceItem.setRefenceCode(details.getString("reference_code"));
        m_serviceItem.setDoubleOptIn(details.getInt("double_opt_in"));
        m_serviceItem.setType(details.getString("type"));


        onServiceDetailReceivedListener.onServiceDetailReceivedListener(m_serviceItem);
    }

}
