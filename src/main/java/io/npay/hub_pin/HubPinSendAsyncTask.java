package io.npay.hub_pin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import io.npay.hub.language.LanguageHelper;

import org.json.JSONObject;

/**
 * Runs the send request in the background and reports one boolean to the listener on the main
 * thread.
 */
public class HubPinSendAsyncTask extends AsyncTask<String, String, String> {

		 public int response_code;
		
		 //Context for the dialogs
		 public Context context;
		 
		 //Creating the ProgressDialog object
		 private ProgressDialog pd;
		 
		 //Interface to send the response
		 private OnHubPinInfoReceivedListener onSendHubPinResponseReceive;
		
		 /**
			 * Constructor with two params, the context and the response listener
			 * @param c Context for the dialogs
			 * @param res
			 */
		 public HubPinSendAsyncTask(Context c, OnHubPinInfoReceivedListener res) {
			 this.context = c;
			 this.onSendHubPinResponseReceive = res;
			 Log.e("Send Pin Async Task", "Instancia creada");
		 }
	    
	    /**
	     * This method is called to make the http post into doInbackgroud thread, and's return the result into the same thread
	     * @param params the array with all the params to make the http post
	     * @return the http so the string with the return of the service
	     */
	    @Override
	    protected String doInBackground(String... params) 
	    {
	    	Log.e("Send Pin Async Task", "Do in background");
	    	
	    	// Base URL plus service id plus "/send": id "12" gives the base followed by "12/send".
	    	String url = params[0] + params[1] + "/send";
	    	Log.d("URL",url);
	    	
	    	// The helper takes media before keyword, while the array holds keyword at 5 and media
	    	// at 6.
	    	return HubPinHttpHelper.HttpPost(url, params[2], params[1], params[3], params[4], params[6], params[5], params[7]);
	    }	    
	  
	    /**
	     * This method shows a progress dialog before make the http post into the new thread
	     */
	    protected void onPreExecute() 
	    {
	    	// The context must be able to show a dialog; it cannot be cancelled and is dismissed
	    	// in onPostExecute.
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
	    	Log.e("Send Pin Async Task", "Post execute");
	    	Log.e("Send Pin Async Task", result);
	    	pd.dismiss();
	    	
	    	// An empty result means the HTTP call failed.
	    	if(result.equals(""))
	    	{
	    		onSendHubPinResponseReceive.onSendHubPinResponseReceive(false);
	    	}
	    	else
	    	{	    		
	    		try 
	    		{
					JSONObject ob_response = new JSONObject(result);
					
					JSONObject meta = ob_response.getJSONObject("meta");
					
					response_code = meta.getInt("code");					
					
					// Success needs meta code 200 and data object "pin"; any other answer,
					// including a parse error, reports false.
					if(response_code == 200)
					{	
						//transforms the json response into the object with the message
						JSONObject data = ob_response.getJSONObject("data");
						String response = data.getString("object");
						if(response.equals("pin")){
							onSendHubPinResponseReceive.onSendHubPinResponseReceive(true);
						}
						else
						{
							// A 200 answer with another object type reports false and also shows a
							// toast.
							onSendHubPinResponseReceive.onSendHubPinResponseReceive(false);
							Toast toast = Toast.makeText(context, new LanguageHelper().getPinSubscription(), Toast.LENGTH_LONG);
							toast.show();					
							
						}
					}
					else
					{
						onSendHubPinResponseReceive.onSendHubPinResponseReceive(false);
					}						
					
				} catch (Exception e) 
	    		{
					e.printStackTrace();
					onSendHubPinResponseReceive.onSendHubPinResponseReceive(false);
				} 
	    	}	    		    	
	    }
}
