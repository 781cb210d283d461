/*
 * Downloads the service catalog off the main thread and turns each entry into a ServiceItem with
 * optional hub and smt details. A blocking loading dialog is shown before the request and
 * dismissed when it returns. onPostExecute then checks meta.code, requires data.object to be
 * "list" and passes data.data to RetrieveServices, which calls the listener with the finished
 * list. Failures of every kind shown here reach the listener as null instead: an empty body, a
 * non-200 code, another object type or a parse error.
 */
package io.npay.hub.services;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import io.npay.hub.language.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAsyncTask extends AsyncTask<String, String, String> {

    private static String TAG = "Service Async Task";
    private OnServiceItemReceivedListener onServiceItemReceivedListener;
    public Context context;
    private ProgressDialog pd;
    public int responseCode;

    public ServiceAsyncTask(OnServiceItemReceivedListener listener, Context ctx) {
        onServiceItemReceivedListener = listener;
        context = ctx;

    }


    @Override
    protected String doInBackground(String... params) {
        // params[0] is the base URL and params[1] the secret, so a base ending in "/service/" and
        // the secret "abc" give "/service/?client_secret=abc".
        String serviceURL = params[0] + "?client_secret=" + params[1];
        // log the endpoint without the client secret
        Log.e(TAG, params[0]);
        return ServiceHttpHelper.HttpGET(serviceURL);

    }


    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before the request starts and not cancelable by the user, so the
        // screen is blocked until onPostExecute.
        pd = new ProgressDialog(context, 0);

        pd.setMessage(new LanguageHelper().getLoadingMessage());
        pd.setCancelable(false);
        pd.show();

    }

    @Override
    protected void onPostExecute(String result) {
        // Dismissed before any branch so that every outcome removes the dialog.
        pd.dismiss();
        Log.e(TAG, result);

        // An empty body is reported as null without parsing.
        if (result.equals("")) {
            onServiceItemReceivedListener.onServiceItemReceivedListener(null);
        } else {
            try {

                JSONObject obResponse = new JSONObject(result);

                //GET META
                JSONObject meta = obResponse.getJSONObject("meta");
                // Also kept in the public field; codes other than 200 show a toast and report
                // null.
                responseCode = meta.getInt("code");

                if (responseCode == 200) {

                    //GET DATA
                    JSONObject data = obResponse.getJSONObject("data");
                    // getString throws when "object" is missing, which sends control to the catch
                    // below.
                    String responseObject = data.getString("object");


                    // When "object" is "null" or anything other than "list", the listener gets null.
                    if (responseObject != null && !responseObject.equals("null")) {
                        if (responseObject.equals("list")) {
                            // The list itself sits in a nested "data" array inside the outer
                            // "data" object.
                            JSONArray serviceData = data.getJSONArray("data");
                            RetrieveServices(serviceData);

                        } else {
                            onServiceItemReceivedListener.onServiceItemReceivedListener(null);
                        }

                    } else {
                        Log.d("ASYNC_TASK", "Object is null/is empty");
                        onServiceItemReceivedListener.onServiceItemReceivedListener(null);

                    }


                } else {
                    Toast toast = Toast.makeText(context, new LanguageHelper().getServiceMessage(), Toast.LENGTH_LONG);
                    toast.show();

                    onServiceItemReceivedListener.onServiceItemReceivedListener(null);

                    Log.e(TAG, "Listener empty, Response Code different from 200");
                }


            } catch (Exception e) {
                e.printStackTrace();

                onServiceItemReceivedListener.onServiceItemReceivedListener(null);
            }

        }

    }


    /**
     * Builds one ServiceItem per array element, in array order, and delivers the list once at the
     * end. An empty array yields an empty list, not null.
     */
    @SuppressLint("NewApi")
    public void RetrieveServices(JSONArray serviceData) throws JSONException {

        List<ServiceItem> serviceCatalog = new ArrayList<ServiceItem>();

        String language = new LanguageHelper().getSystemLanguage();

        //Loop through the returned array and add to ArrayList.
        for (int i = 0; i < serviceData.length(); i++) {
            // New objects are created on each pass so that items never share detail objects.
            ServiceItem m_serviceItem = new ServiceItem();
            HubDetailsItem m_hubItem = new HubDetailsItem();
            SmtDetailsItem m_smtItem = new SmtDetailsItem();

            JSONObject serviceDetail = serviceData.getJSONObject(i);

            // Reset per element so that a service lacking, say, "es" falls back to English rather
            // than reusing the previous service's Spanish text.
            JSONObject enObject = new JSONObject();
            JSONObject esObject = new JSONObject();
            JSONObject ptObject = new JSONObject();

            JSONArray infoArray = serviceDetail.getJSONArray("info");


            // Both keys are required; getString throws if either is absent.
            m_serviceItem.setObject(serviceDetail.getString("object"));
            m_serviceItem.setIdService(serviceDetail.getString("id_service"));


            // If several info entries carry the same language, the last one wins. A language found
            // in no entry stays an empty object, whose optString is "", so English is used.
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


            // A missing or non-object hub_details leaves the item's hub details null, so readers
            // must check getHubDetails.
            if (serviceDetail.optJSONObject("hub_details") != null) {
                JSONObject hubObject = serviceDetail.getJSONObject("hub_details");

                m_hubItem.setCountry(hubObject.getString("country"));
                m_hubItem.setCarrier(hubObject.getString("carrier"));

                int amount = hubObject.getInt("amount");

                // Integer division truncates toward zero: 1999 becomes 19, 50 becomes 0 and -150
                // becomes -1. subtotal and tax below are stored without this scaling.
                int total = amount / 100;

                m_hubItem.setAmount(total);
                m_hubItem.setSubTotal(hubObject.getInt("subtotal"));
                m_hubItem.setTax(hubObject.getInt("tax"));
                m_hubItem.setInterval(hubObject.getString("interval"));
                m_hubItem.setIntervalCount(hubObject.getInt("interval_count"));
                m_hubItem.setIntervalExpire(hubObject.getInt("interval_expire"));
                m_hubItem.setCurrency(hubObject.getString("currency"));
                m_hubItem.setRefenceCode(hubObject.getString("reference_code"));
                m_hubItem.setDoubleOptIn(hubObject.getInt("double_opt_in"));
                m_hubItem.setType(hubObject.getString("type"));

            } else {
                m_hubItem = null;
            }


            // Same pattern for smt_details: when it is absent, the item's smt details are null.
            if (serviceDetail.optJSONObject("smt_details") != null) {
                JSONObject smtObject = serviceDetail.getJSONObject("smt_details");

                m_smtItem.setSID(smtObject.getString("s_id"));
                m_smtItem.setPID(smtObject.getString("p_id"));
                m_smtItem.setCountry(smtObject.getString("country"));
                m_smtItem.setCarrier(smtObject.getString("carrier"));

                int amount = smtObject.getInt("amount");

                // Same truncating division as for the hub amount; for example, 250 is stored as 2.
                int total = amount / 100;

                m_smtItem.setAmount(total);
                m_smtItem.setSubTotal(smtObject.getInt("subtotal"));
                m_smtItem.setTax(smtObject.getInt("tax"));
                m_smtItem.setInterval(smtObject.getString("interval"));
                m_smtItem.setIntervalCount(smtObject.getInt("interval_count"));
                m_smtItem.setCurrency(smtObject.getString("currency"));
                // Unlike hub_details, no interval_expire, reference_code or type is read here.
                m_smtItem.setDoubleOptIn(smtObject.getInt("double_opt_in"));


            } else {

                m_smtItem = null;
            }


            // Spanish and Portuguese prefer their own text and fall back to English per field when
            // the localized value is missing or empty. For example, an "es" entry with only a name
            // takes the English description.
            if (language.equalsIgnoreCase("español")) {


                if (!esObject.optString("name").isEmpty()) {
                    m_serviceItem.setName(esObject.getString("name"));
                } else {
                    // getString throws if the English entry lacks the key, which drops the whole
                    // catalog through the caller's catch.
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

            // Set even when null, so the item shows which detail blocks were present. A language
            // matching none of the three branches above leaves name and description null.
            m_serviceItem.setHubDetails(m_hubItem);
            m_serviceItem.setSmtDetails(m_smtItem);

            serviceCatalog.add(m_serviceItem);

        }


        // Called once, after every element has parsed successfully.
        onServiceItemReceivedListener.onServiceItemReceivedListener(serviceCatalog);
    }

}
