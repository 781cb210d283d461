/*
 * Drives the credentials dialog's WebView. It closes the dialog on closing URLs, shows it once
 * login pages finish loading, and handles the operator auth callback. That callback exchanges a
 * code for a token and then looks up the customer. The result ends in customView.pcjson.send,
 * either as customer JSON or as a 404 status JSON. A single counter, loaded_times, is shared by
 * every URL branch: watched pages are expected to finish twice, action happens on an even count,
 * and the counter then resets.
 */
package io.npay.user_credentials;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.npay.custom_view.NPayCustomView;
import io.npay.resources.NPayDeviceInfo;
import io.npay.resources.NPayInfoHelper;
import io.npay.tigo.NPayAsyncTigoCustomer;
import io.npay.tigo.NPayAsyncTigoToken;
import io.npay.tigo.OnNPayTigoAPIResponsesListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NPayWebViewClient extends WebViewClient implements OnNPayTigoAPIResponsesListener {
    NPayCustomView customView;
    /**
     * Shared by all branches of onPageFinished, so a page left at an odd count shifts the timing
     * of the next watched page.
     */
    Integer loaded_times = 0;

    public NPayWebViewClient(NPayCustomView customView){
        this.customView = customView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Closing URLs dismiss the dialog, every other URL is loaded in the same view
        if(url.equalsIgnoreCase("http://www.shopfront.example/")
                || url.equalsIgnoreCase("https://www.shopfront.example/")
                || url.equalsIgnoreCase("https://api.paysvc.example/inapp/?action=close_dialog")) {
            view.stopLoading();
            this.customView.dialog_view.dismiss();
        }else {
            view.loadUrl(url);
        }
        // Returning true means the WebView never navigates on its own, which is why other URLs are
        // loaded explicitly above.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    /*
    * This will call when a page load finish
    * */
    @Override
    public void onPageFinished(WebView view, String url) {
        // Example: a Modes.php page with gw=1 and without mod=3 finishes twice. The first finish
        // gives count 1 and does nothing; the second gives 2, resets the counter, shows the dialog
        // and hides the progress dialog.
        if((url.contains("http://id.loginhub.example/Modes.php") && url.contains("gw=1") && !url.contains("mod=3"))
                || url.contains("http://id.loginhub.example/login.php")
                || (url.contains("https://id.loginhub.example/Modes.php") && url.contains("gw=1") && !url.contains("mod=3"))
                || url.contains("https://id.loginhub.example/login.php")) {
            loaded_times += 1;
            if (loaded_times % 2 == 0) {
                loaded_times = 0;
                this.customView.dialog_view.show();
                super.onPageFinished(view, url);
                this.customView.dismissProgressDialog();
            }
        }

        if(url.contains("https://api.paysvc.example/inapp") && url.contains("sandbox_mode")){
            loaded_times += 1;
            if (loaded_times % 2 == 0) {
                loaded_times = 0;
                this.customView.dismissProgressDialog();
            }
        }

        // Reaching this page on its second finish means no customer data came back, so the 404
        // status is sent.
        if(url.contains("prod.api.tigo.com/v1/tigo/mobile/msisdnAuth/net_code")){ // This step for loading two times.
            loaded_times += 1;
            if (loaded_times % 2 == 0) {
                loaded_times = 0;
                this.customView.pcjson.send(NPayInfoHelper.JSON_STATUS_404);
            }
        }else if(url.contains("api.appmarket.tigo.com.gt/tigo/hen")){
            // A count of 1 jumps to 3 rather than 2. Starting from 0, the finishes go 1, 3, 4, so
            // action comes on the third finish. Starting from 1 left by another branch, they go 3,
            // 4, so action comes on the second.
            if(loaded_times == 1){
                loaded_times = 3;
            }else{
                loaded_times++;
            }
            if(loaded_times % 2 == 0){
                loaded_times = 0;
                if(url.contains("code=")){ // exchange the received code for a token
                    JSONObject getVars = this.parseGetVars(url);
                    String code = "";
                    // A missing code leaves an empty string, and the token request is still made
                    // with it.
                    if(!getVars.isNull("code")){
                        try {
                            code = getVars.getString("code");
                        }catch(JSONException ex){}
                    }

                    NPayDeviceInfo deviceInfo = new NPayDeviceInfo(this.customView.context);
                    String sdk_key = deviceInfo.getSdkKey();

                    NPayAsyncTigoToken nat = new NPayAsyncTigoToken(this, this.customView.context);
                    // The result arrives asynchronously in onNPayTigoAPITokenResponseReceived.
                    nat.execute(
                            "https://api.paysvc.example/config/v1/tigo/token/",
                            "code=" + code,
                            "sdk_key=" + sdk_key
                    );
                }else if(url.contains("error=")){ // forward the error parameters to the log endpoint
                    String url_post_code = parseGetVarsString(url);
                    view.loadUrl("https://api.paysvc.example/config/v1/tigo/log/" + "?" + url_post_code);
                }else{
                    // Neither code nor error: the dialog closes and the query string is still
                    // logged.
                    this.customView.dialog_view.dismiss();
                    String url_post_code = parseGetVarsString(url);
                    view.loadUrl("https://api.paysvc.example/config/v1/tigo/log/" + "?" + url_post_code);
                }
            }
        }
    }

    /*
    * Parses the query string of the URL into a JSON object of key/value pairs.
    * */
    private JSONObject parseGetVars(String url){
        JSONObject getVars = new JSONObject();
        Pattern pattern = Pattern.compile(".*\\?(.+)");
        Matcher m = pattern.matcher(url);
        if(m.find()){
            String full_params = m.group(1);
            String gets_vars[] = full_params.split("&");
            for(int i = 0; i < gets_vars.length; i++){
                String key_val[] = gets_vars[i].split("=");
                try {
                    getVars.put(key_val[0], key_val.length > 1 ? key_val[1] : "");
                }catch(JSONException ex){
                    ex.printStackTrace();
                }
            }
        }

        return getVars;
    }

    /**
     * Returns the raw text after the last '?', or an empty string when there is none.
     */
    private String parseGetVarsString(String url){
        String get_vars = "";
        Pattern pattern = Pattern.compile(".*\\?(.+)");
        Matcher m = pattern.matcher(url);
        if(m.find()){
            get_vars = m.group(1);
        }
        return get_vars;
    }

    @Override
    public void onNPayTigoAPITokenResponseReceived(String msisdn, String countryCode){
        // Both values are needed for the customer lookup, whose answer comes back in
        // onNPayTigoAPICustomerResponseReceived.
        if(!msisdn.equals("") && !countryCode.equals("")){
            NPayAsyncTigoCustomer customer = new NPayAsyncTigoCustomer(this.customView.context, this);
            customer.execute(
                    msisdn,
                    countryCode
            );
        }else{
            this.customView.pcjson.send(NPayInfoHelper.JSON_STATUS_404);
        }
    }

    @Override
    public void onNPayTigoAPICustomerResponseReceived(boolean customerReceived, String jsonCustomer){
        if(customerReceived){
            this.customView.pcjson.send(jsonCustomer);
        }else{
            this.customView.pcjson.send(NPayInfoHelper.JSON_STATUS_404);
        }
    }
}
