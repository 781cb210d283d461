/*
 * Posts a PIN-send request off the UI thread and reports the result to the listener as one
 * integer. The caller passes the URL first and then "key=value" strings, which the background step
 * turns into form pairs and posts. The completion step parses the JSON reply and passes on the PIN
 * id when the meta code is 200, or 0 for an empty reply, another code or an unreadable body. A
 * non-cancelable spinner is shown before the work and dismissed when it ends.
 */
package io.npay.pin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import io.npay.custom_view.NPayDialogTexts;
import io.npay.network_resource.NPayHttpHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NPayAsyncSendPinTask extends AsyncTask<String, String, String> {

    /**
     * Holds the pin_id from a 200 reply, or 0 after another code; stays null when the reply is
     * empty or cannot be parsed.
     */
    public Integer idPinSent;
    private OnPinInfoReceivedListener onPinSentListener;
    ProgressDialog pd;
    NPayDialogTexts dialogTexts;
    public int response_code;

    public NPayAsyncSendPinTask(OnPinInfoReceivedListener listener, Context context) {
        this.onPinSentListener = listener;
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
            // split drops trailing empty strings, so "msisdn=" yields just ["msisdn"] and the
            // value stays empty.
            if (keyValue.length > 1) {
                value = keyValue[1];
            }
            posts.add(new BasicNameValuePair(keyValue[0], value));
        }

        try {
            response = NPayHttpHelper.executeHttpPost(url, posts);
        } catch (Exception e) {

            e.printStackTrace();

        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {

        // Dismissed before any branch, so the spinner closes even when parsing throws.
        pd.dismiss();

        if (result.equals("")) {
            onPinSentListener.onSendPinResponseReceive(0);
        } else {
            try {
                JSONObject ob_response = new JSONObject(result);
                JSONObject meta = ob_response.getJSONObject("meta");
                response_code = meta.getInt("code");

                if (response_code == 200) {

                    JSONObject data = ob_response.getJSONObject("data");
                    idPinSent = data.getInt("pin_id");
                    onPinSentListener.onSendPinResponseReceive(idPinSent);
                } else {
                    idPinSent = 0;
                    onPinSentListener.onSendPinResponseReceive(idPinSent);
                }

            } catch (Exception e) {

                // Malformed JSON or a missing key ends here, and reports 0.
                e.printStackTrace();
                onPinSentListener.onSendPinResponseReceive(0);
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
