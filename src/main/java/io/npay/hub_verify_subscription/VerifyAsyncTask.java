/*
 * Runs one subscription lookup off the UI thread and turns the JSON reply into a SubscriptionItem
 * tree. onPreExecute shows a progress dialog the user cannot cancel. doInBackground builds the
 * request URL from its four arguments and fetches it, and onPostExecute dismisses the dialog and
 * parses the body. On an empty reply, a meta code other than 200 or a JSON error, the listener
 * receives null; otherwise getDetails passes it the built item.
 */
package io.npay.hub_verify_subscription;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import io.npay.hub.language.LanguageHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAsyncTask extends AsyncTask<String, String, String> {
	private static String TAG = "VerifyAsyncTask";
	private OnSubscriptionReceivedListener onSubscriptionReceivedListener;
	public Context context;
	private ProgressDialog pd;
	/**
	 * Holds meta.code of the parsed reply; it stays 0 if the reply was empty or meta could not be
	 * read.
	 */
	public int responseCode;

	public VerifyAsyncTask(OnSubscriptionReceivedListener listener, Context c) {
		context = c;
		onSubscriptionReceivedListener = listener;
	}

	/**
	 * args must be, in order, the base URL, service id, client secret and msisdn; for example "B",
	 * "42", "s", "m" gives "B42/msisdn/?client_secret=s&msisdn=m", with no encoding applied.
	 */
	protected String doInBackground(String... args) {
		String url = args[0] + args[1] + "/msisdn/" + "?client_secret="
				+ args[2] + "&msisdn=" + args[3];
		return VerifySubHttpHelper.HttpGET(url);
	}

	@Override
	protected void onPreExecute() {
		// Built on the UI thread with the context from the constructor; onPostExecute dismisses it
		// first, before choosing any branch.
		pd = new ProgressDialog(context, 0);
		pd.setMessage(new LanguageHelper().getLoadingMessage());
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected void onPostExecute(String result) {
		pd.dismiss();
	       
		// An empty body counts as a failed request: no toast is shown and the listener gets null.
		if(result.equals("")){
			onSubscriptionReceivedListener.onSubscriptionReceivedListener(null);
		}
		else{
			
			// Verify the subscription
			try {
				JSONObject fullStream = new JSONObject(result);
				JSONObject meta = fullStream.getJSONObject("meta");
				responseCode = meta.getInt("code");
				
				// Only code 200 is parsed further; any other code shows a localized toast, logs,
				// and reports null.
				if (responseCode == 200) {
					// get data tag into a json object
					final JSONObject data = fullStream.getJSONObject("data");
					
					// getDetails calls the listener itself; if a required key is missing it throws
					// JSONException, which the catch below turns into a null report.
					getDetails(data);
					
				} else {
					Toast toast = Toast.makeText(context, new LanguageHelper().getServiceMessage(),
							Toast.LENGTH_LONG);
					toast.show();
	                //Generic error from server
	                Log.e(TAG,
							"Listener empty, Response Code different from 200");
	        		onSubscriptionReceivedListener.onSubscriptionReceivedListener(null);
	            }
				
			} catch(JSONException e){
				e.printStackTrace();
        		onSubscriptionReceivedListener.onSubscriptionReceivedListener(null);
			}
		}
	}
	
/**
 * Expects the outer data object to carry its own nested data array; each element becomes a
 * SubscriptionDataItem, and that element's subscriptions array becomes its
 * SubscriptionInformationItem list. Every key is read with getString or getInt, so it is required,
 * and a single missing key aborts the whole parse before the listener is called.
 */
public void getDetails(JSONObject data) throws JSONException {
		
		// Get body of the message
		SubscriptionItem item = new SubscriptionItem();
		
		JSONArray dataArray = data.getJSONArray("data");
		ArrayList<SubscriptionDataItem> dataItemList = new ArrayList<SubscriptionDataItem>();
		
		item.setObject(data.getString("object"));
		item.setIdService(data.getString("id_service"));
		item.setIdCustomer(data.getString("id_customer"));
		item.setCount(data.getInt("count"));
		item.setActiveSubscriptions(data.getInt("active_subscriptions"));
		
		for (int i = 0; i < dataArray.length(); i++) {
			SubscriptionDataItem dataItem = new SubscriptionDataItem();
			JSONObject dataObject = dataArray.getJSONObject(i);
			ArrayList<SubscriptionInformationItem> subItemList = new ArrayList<SubscriptionInformationItem>();
			
			// Subscription info
			JSONArray subArray = dataObject.getJSONArray("subscriptions");
			for(int j = 0; j < subArray.length(); j++) {
				
				SubscriptionInformationItem subItem = new SubscriptionInformationItem();
				
				JSONObject subInfo = subArray.getJSONObject(j);
				subItem.setObject(subInfo.getString("object"));
				subItem.setIdSubscription(subInfo.getString("id_subscription"));
				subItem.setIdService(subInfo.getString("id_service"));
				subItem.setIdCustomer(subInfo.getString("id_customer"));
				subItem.setCreated(subInfo.getInt("created"));
				subItem.setFirstCharge(subInfo.getInt("first_charge"));
				subItem.setLastCharge(subInfo.getInt("last_charge"));
				subItem.setNextCharge(subInfo.getInt("next_charge"));
				// the server sends this field as "canceled"
				subItem.setCancelled(subInfo.getString("canceled"));
				subItem.setStatus(subInfo.getString("status"));
				
				// Add subscription info in the list
				subItemList.add(subItem);
			
			}
			
			dataItem.setIdAccount(dataObject.getString("id_account"));
			dataItem.setAlias(dataObject.getString("alias"));
			dataItem.setType(dataObject.getString("type"));
			dataItem.setCount(dataObject.getInt("count"));
			dataItem.setActiveSubscriptions(dataObject.getInt("active_subscriptions"));
			dataItem.setSubDetailItem(subItemList);

			// Add dataItem in the list
			dataItemList.add(dataItem);
		}
		
		// Set only after the loop, so the item passed on holds every parsed account, or an empty
		// list if the array was empty.
		item.setDataItem(dataItemList);
		
		// Return the item to the listener
		onSubscriptionReceivedListener.onSubscriptionReceivedListener(item);
		
	}

}
