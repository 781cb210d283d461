/*
 * Lets page JavaScript call setJson, which passes the page's JSON string unchanged to
 * NPayParseCredentialsJson.send.
 */
package io.npay.user_credentials;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class OnJSCredentialsInterface {
    Context context;
    NPayParseCredentialsJson pcj;
    public OnJSCredentialsInterface(Context c, NPayParseCredentialsJson obj){
        this.context = c;
        this.pcj = obj;
    }

    @JavascriptInterface
    public void setJson(String json){
        this.pcj.send(json);
    }
}
