/*
 * Posts form parameters to a URL in the background and returns an msisdn and country code to
 * OnNPayTigoAPIResponsesListener. The first execute argument is the URL, and each further one is a
 * "key=value" pair turned into a POST field for NPayHttpHelper. A spinner dialog created in the
 * constructor is shown before the request and dismissed after it. The listener receives the values
 * from data when meta.code is 200; an empty or non-200 response leaves them as the empty strings
 * set in doInBackground.
 */
package io.npay.tigo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import io.npay.custom_view.NPayDialogTexts;
import io.npay.network_resource.NPayHttpHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NPayAsyncTigoToken extends AsyncTask<String, String, String>{
	
	OnNPayTigoAPIResponsesListener listener;
	String msisdn, countryCode;
	/**
	 * Public so callers can read the meta.code of the last parsed response; it stays 0 when the
	 * response was empty or could not be parsed.
	 */
	public int response_code;
	NPayDialogTexts dialogTexts;
	private ProgressDialog pd;
	
	public NPayAsyncTigoToken(OnNPayTigoAPIResponsesListener l, Context contexto){
		listener = l;
		pd = new ProgressDialog( contexto );
	}
	
	protected void onPreExecute () 
    {
		NPayDialogTexts dialogText   = new NPayDialogTexts();
		pd.setMessage(dialogText.getDialogText("msg_loading"));
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(false);  
		pd.show();  
    }

	@Override
	protected String doInBackground(String... params) {
		String response = "";
		String url = params[0];
		// Capacity is one less than the number of params because params[0] is the URL.
		ArrayList<NameValuePair> posts = new ArrayList<NameValuePair>(params.length - 1);
		
		for(int i = 1; i < params.length; i++){
			// Splits on every "=" but uses only the first two pieces, so "a=b=c" posts a with
			// value b, and "a" or "a=" posts a with an empty value.
			String[] keyValue = params[i].split("=");
			String value = keyValue.length > 1 ? keyValue[1] : "";
			posts.add( new BasicNameValuePair(keyValue[0], value) );
		}
		
		try {
			// A failed post is only logged; response stays "" and takes the empty-result path.
			response = NPayHttpHelper.executeHttpPost(url, posts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reset on every run so onPostExecute starts from empty values.
		msisdn = "";
		countryCode = "";
		
		return response;
	}
	
	@Override
	protected void onPostExecute(String result) {
		pd.dismiss();
		// Empty result: the listener gets the empty values.
		if( result.equals("") ) {
			listener.onNPayTigoAPITokenResponseReceived(msisdn, countryCode);
		}
		else {
			try{
				JSONObject json_response = new JSONObject(result);
				JSONObject meta = json_response.getJSONObject("meta");
				response_code = meta.getInt("code");
				
				if( response_code == 200 ) {
					JSONObject data = json_response.getJSONObject("data");
					msisdn = data.getString( "msisdn" );
					countryCode = data.getString( "country" );
					
					listener.onNPayTigoAPITokenResponseReceived(msisdn, countryCode);
				}
				else {
					listener.onNPayTigoAPITokenResponseReceived(msisdn, countryCode);
				}
			}catch(Exception e){
				e.printStackTrace();
				listener.onNPayTigoAPITokenResponseReceived(msisdn, countryCode);
			}
		}
	}
}
