package io.npay.hub_send_pin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import io.npay.hub.language.LanguageHelper;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * SendPinAsyncTask extends AsyncTask<String, String, String> is used to get the data from the send-pin 
 * method of our API
 * param String that represents all the url with the country, carrier etc
 */
public class SendPinAsyncTask extends AsyncTask<String, String, String>{
	public Context context;
	private ProgressDialog pd;
	private OnPinItemReceivedListener onPinItemReceivedListener;
	public int responseCode;
	private static String TAG = "Send Pin Async Task";
	/*SendPinAsyncTask Constructor
	 * returns void
	 * param OnPinItemReceivedListener the listener to get the response back
	 * param Context ctx , is the actual context
	 */
	public SendPinAsyncTask(OnPinItemReceivedListener listener,Context ctx){

		this.onPinItemReceivedListener =  listener;
		context = ctx;

	}
/*
 * doInBackground returns a String 
 * param String urlComplete that contains all the parameters
 */
	@Override
	protected String doInBackground(String... urlComplete) {
		// Needs all eight params or this throws. Values are joined unencoded, e.g. base + "42" +
		// "/send/?client_secret=" + secret + "&country=" + country and so on.
		String url = urlComplete[0]+urlComplete[1]+"/send/?client_secret="+urlComplete[2]
						+"&country="+urlComplete[3]
								+"&carrier="+urlComplete[4]
										+"&media="+urlComplete[5]
												+"&keyword="+urlComplete[6]
														+"&msisdn="+urlComplete[7];
		// Call HTTP GET method here
		return SendPinHttpHelper.HttpGET(url);
		
	}
	
	protected void onPreExecute() {
		// Created on the UI thread before the request starts. It cannot be cancelled by the user,
		// so only onPostExecute closes it.
		pd = new ProgressDialog(context,0);
		pd.setMessage(new LanguageHelper().getLoadingMessage());
		pd.setCancelable(false);
		pd.show();
	}
	/*
	 * onPostExecute is called when the request is completed
	 * return void 
	 * param String result, contains the data send from the server already parsed to a string
	 * to be converted to a json object 
	 */
    @Override         
    protected void onPostExecute(String result) { 
        // The dialog is dismissed first so every branch below leaves it closed. result must be
        // non-null for the equals call.
        pd.dismiss();
        // An empty body counts as failure and the listener gets null.
        if (result.equals("")){
			onPinItemReceivedListener.onPinItemReceivedListener(null);
		}
		else{
		// A parse error, a missing meta or data key, or an exception thrown by the listener inside
		// getDetails all end in the catch. In that last case the listener is called a second time,
		// with null.
		try {
			// Create JSON object out of the response data
			JSONObject obResponse = new JSONObject(result);
			  JSONObject meta  = obResponse.getJSONObject("meta");
	           responseCode = meta.getInt("code");
	           // Only meta code 200 yields an item. Any other code shows a toast and passes null.
	           if(responseCode==200){
                            
                   // JSON Object
                   JSONObject data = obResponse.getJSONObject("data");
                   // Call method getDetails 
                   getDetails(data);
           }else{
        	   
        	   Toast toast = Toast.makeText(context, new LanguageHelper().getServiceMessage(), Toast.LENGTH_LONG);
        	   toast.show();
        	   onPinItemReceivedListener.onPinItemReceivedListener(null);
               Log.e(TAG,"Listener empty, Response Code different from 200");
           }
		 } catch (Exception e) {
			 e.printStackTrace();
			 onPinItemReceivedListener.onPinItemReceivedListener(null);

		}
      }
    }

	/**
	 * Every key is read with an opt call, so no key is required and a partial reply still produces
	 * an item.
	 */
	public  void getDetails(JSONObject data)
			throws JSONException {
		PinItem item = new PinItem();
		item.setObject(data.optString("object"));
		item.setIdService(data.optString("id_service"));
		item.setSent(data.optBoolean("sent"));
		item.setResultCode(data.optInt("result_code"));
		item.setResultDescription(data.optString("result_description"));
		item.setIdSubscription(data.optString("id_subscription"));
		item.setIdCustomer(data.optString("id_customer"));
		item.setCreated(data.optInt("created"));
		item.setUpdated(data.optInt("updated"));
		item.setStatus(data.optString("status"));
		onPinItemReceivedListener.onPinItemReceivedListener(item);	
	}
}
