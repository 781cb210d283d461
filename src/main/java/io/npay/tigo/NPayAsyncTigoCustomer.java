/*
 * Looks up a customer on the remote config service in the background and reports whether one was
 * found. onPreExecute shows a non-cancelable loading dialog, doInBackground sends a GET built from
 * the sdk key plus the msisdn and country passed as the first two parameters, and onPostExecute
 * dismisses the dialog and passes the flag and raw body to OnNPayTigoAPIResponsesListener. The
 * customerReceived field carries the result from the background step to the post step.
 */
package io.npay.tigo;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;

import io.npay.custom_view.NPayDialogTexts;
import io.npay.resources.NPayDeviceInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NPayAsyncTigoCustomer extends AsyncTask<String, String, String> {
	
	Context context;
	private ProgressDialog pd;
	
	OnNPayTigoAPIResponsesListener listener;
	
	public NPayAsyncTigoCustomer (Context c, OnNPayTigoAPIResponsesListener listener){
		context = c;
		this.listener = listener;
	}
	
	protected void onPreExecute () 
    {
		NPayDialogTexts dialogText   = new NPayDialogTexts();
    	// Theme argument 0 uses the context's default dialog theme; the dialog is created here, so
    	// pd stays null until the task is executed.
    	this.pd = new ProgressDialog(context, 0);
		pd.setMessage(dialogText.getDialogText("msg_loading"));
		pd.setCancelable(false);  
		pd.show();  
    }
	
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that order.
	 */
	boolean customerReceived;

	@Override
	protected String doInBackground(String... params) {
		
		// Expects at least two params, msisdn then country code; fewer throw
		// ArrayIndexOutOfBoundsException.
		String msisdn = params[0];
		String countryCode = params[1];
		String responseText = "";
		NPayDeviceInfo di = new NPayDeviceInfo(context);
		
		HttpClient httpclient = new DefaultHttpClient();

    	// The query values are appended as given, without URL encoding.
    	HttpGet httpget = new HttpGet("https://api.vendor.example/config/v1/tigo/customer/?sdk_key=" + di.getSdkKey() + "&msisdn=" + msisdn + "&country=" + countryCode);
		
    	HttpResponse response;
        try {
        	response = httpclient.execute(httpget); 
        	
        	try {
        		
        		responseText = EntityUtils.toString(response.getEntity());
        		
        	} catch (ParseException e) {
        		// An unreadable body becomes "", which then fails JSON parsing and sets the flag
        		// to false.
        		e.printStackTrace();
        		responseText = "";
			}
        	
        	try {
        		
        		JSONObject dataJ = new JSONObject(responseText);
            	JSONObject metaJ = dataJ.getJSONObject("meta");
            	
            	int code = metaJ.getInt("code");
            	// The customer counts as found only when the body's meta.code is 200; the HTTP
            	// status itself is not checked, e.g. an HTTP 200 with meta.code 404 reports false.
            	if(code == 200){
            		customerReceived = true;
            	}
            	else{
            		customerReceived = false;
            	}
            	
        	} catch (JSONException e) {
        		e.printStackTrace();
        		customerReceived = false;
			}
        	
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
        	customerReceived = false;
        	
        } catch (IOException e) {
        	e.printStackTrace();
        	customerReceived = false;
        }
		
		// The body is returned even when the flag is false, so the listener also sees error
		// payloads; after a network exception it is "".
		return responseText;
	}

	@Override
	protected void onPostExecute(String result) {
		pd.dismiss();
		listener.onNPayTigoAPICustomerResponseReceived(customerReceived, result);
	}

}
