package io.npay.hub_pin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import io.npay.custom_view.NPayDialogTexts;
import io.npay.hub.language.LanguageHelper;
import io.npay.user_credentials.NPayParseCredentialsJson;

import org.json.JSONObject;

/**
 * Runs the validation request; on success stores the returned credentials before notifying the
 * listener.
 */
public class HubPinValidateAsyncTask extends AsyncTask<String, String, String> {

		 public int response_code;
		
		 //Context for the dialogs
		 public Context context;
		 
		 //Creating the ProgressDialog object
		 private ProgressDialog pd;
		 
		 //Interface to send the response
		 private OnHubPinInfoReceivedListener onValidateHubPinResponseReceive;
		
		 /**
			 * Constructor with two params, the context and the response listener
			 * @param c Context for the dialogs
			 * @param res
			 */
		 public HubPinValidateAsyncTask(Context c, OnHubPinInfoReceivedListener res) {
			 this.context = c;
			 this.onValidateHubPinResponseReceive = res;
		 }
	    
	    /**
	     * This method is called to make the http post into doInbackgroud thread, and's return the result into the same thread
	     * @param params the array with all the params to make the http post
	     * @return the http so the string with the return of the service
	     */
	    @Override
	    protected String doInBackground(String... params) 
	    {	    	
	    	// Service id, then "/validate", then the query "?extra_params=1": id "12" gives the base
	    	// followed by "12/validate?extra_params=1".
	    	String url = params[0] + params[1] + "/validate?extra_params=1";	    	
	    	// The helper takes msisdn then pin, matching array positions 5 and 6.
	    	return HubPinHttpHelper.ValidateHttpPost(url, params[2], params[1], params[3], params[4], params[5], params[6]);
	    }	    
	  
	    /**
	     * This method shows a progress dialog before make the http post into the new thread
	     */
	    protected void onPreExecute() 
	    {
	    	pd = new ProgressDialog(this.context, 0);		        
	    	pd.setMessage(new LanguageHelper().getCretingSubMessage());
	    	pd.setCancelable(false);
	    	pd.show();
	    }
	  
	    /**
	     * This method makes a parse to the string returned by the service into a json object and then send the signal to the interface 
	     * @param result String result to parse
	     */
	    @Override
	    protected void onPostExecute(String result) 
	    {
	    	pd.dismiss();
	    	
	    	// An empty result means the HTTP call failed.
	    	if(result.equals(""))
	    	{
	    		onValidateHubPinResponseReceive.onValidateHubPinResponseReceive(false);
	    	}
	    	else
	    	{
	    	
		    	try 
		    	{					
					JSONObject ob_response = new JSONObject(result);
					
					JSONObject meta = ob_response.getJSONObject("meta");
					
					response_code = meta.getInt("code");
					
					if(response_code == 200)
					{
						//transforms the json response into the stored credentials
						JSONObject data = ob_response.getJSONObject("data");
	
						
						// All seven fields are required; getString throws when one is missing, and
						// the catch reports false without storing anything.
						JSONObject extra = data.getJSONObject("extra_params");
						
						String msisdn = extra.getString("msisdn");
						String token_mobile = extra.getString("mobile_account_token");
						String id_user_npay = extra.getString("id_customer");
						String uuid = extra.getString("uuid");
						String country_code = extra.getString("country_code");
						String id_carrier = extra.getString("id_carrier");
						String register = extra.getString("register");
						
						NPayParseCredentialsJson parse = new NPayParseCredentialsJson(context);
						// Stored before the listener fires, so the subscription start can read
						// them.
						parse.setCredentials(msisdn, token_mobile, id_user_npay, uuid, country_code, id_carrier ,register);
						onValidateHubPinResponseReceive.onValidateHubPinResponseReceive(true);
					}
					else
					{
						// A non-200 code shows the error toast and reports false.
						NPayDialogTexts dialogTexts = new NPayDialogTexts();
						Toast.makeText(context, dialogTexts.getDialogText("pin_dialog_validate_pin_error"), Toast.LENGTH_SHORT).show();
						onValidateHubPinResponseReceive.onValidateHubPinResponseReceive(false);
					}
					
					
				} 
		    	catch (Exception e) 
		    	{									
		    		onValidateHubPinResponseReceive.onValidateHubPinResponseReceive(false);
					e.printStackTrace();
				}
	    	}
	    }
}
