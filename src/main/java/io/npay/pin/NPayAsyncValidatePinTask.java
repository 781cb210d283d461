/*
 * Posts a PIN-validation request off the UI thread and, on success, stores the account data the
 * server returns before reporting true to the listener. Parameters have the same shape as in the
 * send task: the URL, then "key=value" strings posted as form pairs. An empty reply, a meta code
 * other than 200 or an unreadable body each report false. A non-cancelable spinner covers the
 * whole request.
 */
package io.npay.pin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import io.npay.custom_view.NPayDialogTexts;
import io.npay.network_resource.NPayHttpHelper;
import io.npay.user_credentials.NPayParseCredentialsJson;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NPayAsyncValidatePinTask extends AsyncTask<String, String, String> {

    private OnPinInfoReceivedListener onPinSentListener;
    ProgressDialog pd;
    public int response_code;
    NPayDialogTexts dialogTexts;
    /**
     * Kept for the credentials parser that is created when a successful reply arrives.
     */
    private Context context;

    public NPayAsyncValidatePinTask(OnPinInfoReceivedListener listener, Context context) {
        this.onPinSentListener = listener;
        this.context = context;
        this.dialogTexts = new NPayDialogTexts();
        this.pd = new ProgressDialog(context);

    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        String url = params[0];

        // remaining params are "key=value" pairs to post
        ArrayList<NameValuePair> posts = new ArrayList<NameValuePair>(
                params.length - 1);
        for (int i = 1; i < params.length; i++) {

            String[] keyValue = params[i].split("=");
            String value = "";
            if (keyValue.length > 1) {
                value = keyValue[1];
            }
            posts.add(new BasicNameValuePair(keyValue[0], value));
        }

        try {
            // Any exception leaves response as "", which the completion step reports as false.
            response = NPayHttpHelper.executeHttpPost(url, posts);
        } catch (Exception e) {

            e.printStackTrace();

        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {

        pd.dismiss();

        if (result.equals("")) {

            onPinSentListener.onValidatePinResponseReceive(false);
        } else {
            try {

                JSONObject ob_response = new JSONObject(result);
                JSONObject meta = ob_response.getJSONObject("meta");
                response_code = meta.getInt("code");

                // Only a 200 code reaches the credential save; any other code reports false
                // without calling setCredentials.
                if (response_code == 200) {

                    JSONObject data = ob_response.getJSONObject("data");

                    String msisdn = data.getString("msisdn");
                    String token_mobile = data.getString("mobile_account_token");
                    String id_user_npay = data.getString("id_customer");
                    String uuid = data.getString("uuid");
                    String country_code = data.getString("country_code");
                    String id_carrier = data.getString("id_carrier");
                    String register = data.getString("register");

                    // All seven fields are read before this point, so a missing key throws into
                    // the catch and setCredentials is never reached.
                    NPayParseCredentialsJson parse = new NPayParseCredentialsJson(context);
                    parse.setCredentials(msisdn, token_mobile, id_user_npay, uuid, country_code, id_carrier, register);
                    // Reported only after setCredentials has been called.
                    onPinSentListener.onValidatePinResponseReceive(true);
                } else {
                    onPinSentListener.onValidatePinResponseReceive(false);
                }

            } catch (Exception e) {

                // A body that is not the expected JSON reports false.
                e.printStackTrace();
                onPinSentListener.onValidatePinResponseReceive(false);
            }

        }

    }

    protected void onPreExecute() {

        progressDialog(dialogTexts.getDialogText("msg_loading"));

    }

    public void progressDialog(String msg) {
        pd.setMessage(msg);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(false);
        pd.show();
    }

}
