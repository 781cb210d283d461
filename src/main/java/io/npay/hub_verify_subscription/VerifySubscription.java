package io.npay.hub_verify_subscription;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import io.npay.hub_subscriptions.HubSubscriptions;
import io.npay.network_resource.NPayNetworkHelper;

/**
 * Reads the client secret from manifest metadata and the msisdn from HubSubscriptions, then starts
 * VerifyAsyncTask for one service id.
 */
public class VerifySubscription {
	
	// API to verify information about customer's subscriptions
		
	private Context context;
	OnSubscriptionReceivedListener onSubscriptionReceivedListener; 
	
	String client_secret = "";
	String msisdn = "";
	
	/** Constructor. */
	public VerifySubscription(Context c, OnSubscriptionReceivedListener listener) {
		context = c;
		onSubscriptionReceivedListener = listener;
	}
	
	/**
	 * Returns at once; the result arrives later through the listener.
	 */
	public void VerifySub(String id_service) {
		
		// Get values and check internet connection
		getValues();
		NPayNetworkHelper.c = context;
		
		if(NPayNetworkHelper.getConnectivityStatusString(context)!="Not connected to Internet"){
		
			// Prepare url to verify a subscription API request service
			String url = "https://api.npay.io/subscriptions/v2/service/";
			
			// Call http request service in background
			try {
				// Argument order must match what doInBackground reads: base URL, service id,
				// secret, msisdn.
				new VerifyAsyncTask(onSubscriptionReceivedListener, context).execute(url, id_service, client_secret, msisdn);
			}  catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	// this function loads the required info from metadata and global vars
	private void getValues(){
		ApplicationInfo ai;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// The sdk_key meta-data entry supplies the secret. If the package lookup fails,
			// client_secret keeps its previous value.
			client_secret =  ai.metaData == null ? "" : String.valueOf(ai.metaData.get("sdk_key")); 
		
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Read from static state on every call, so it must be set before VerifySub runs.
		msisdn = HubSubscriptions.msisdn;
		Log.e("Verify",msisdn);
	}
}
