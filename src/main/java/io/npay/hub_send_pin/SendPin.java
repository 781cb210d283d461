package io.npay.hub_send_pin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import io.npay.hub_subscriptions.HubSubscriptions;
import io.npay.network_resource.NPayNetworkHelper;
import io.npay.resources.NPayDeviceInfo;

/*This class is used to start the AsyncTask that will send the pin information to get a subscription, is used
 * when 2-Step subscription to get the pin information and then needs to create the subscription on the 
 * service confirmation, and returns the information from the server 
 */
public class SendPin {
	private Context context;
	/**
	 * Starts empty so a failed package lookup still sends a non-null secret. Only
	 * NameNotFoundException is caught below; an absent sdk_key entry raises a NullPointerException
	 * out of sendPin.
	 */
	String client_secret = "";
	/**
	 * Read in sendPin from the subscription being created and from the stored country and carrier.
	 */
	String id_service;
	String country;
	String carrier;
	String media;
	String keyword;
	String msisdn;
	
	OnPinItemReceivedListener onPinItemReceivedListener;

	/*
	 * SendPin Constructor
	 * return void
	 * param Context ctx that is the actual context of the activity
	 * param OnPinItenReceivedListener listener that is a listener that is going to be implemented 
	 * to get the information required
	 */
	public SendPin(Context ctx, OnPinItemReceivedListener listener){
		context = ctx;

		this.onPinItemReceivedListener = listener;
	}

	/*
	 * sendPin()
	 * return void
	 * param none
	 * Method called form our main activity to get the manifest meta data variables and the
	 * required parameters are send to the async task
	 */
	public void sendPin() {
		
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			client_secret = ai.metaData == null ? "" : String.valueOf(ai.metaData.get("sdk_key"));
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		id_service = HubSubscriptions.id_service;
		keyword = HubSubscriptions.keyword;
		media = HubSubscriptions.media;
		msisdn = HubSubscriptions.msisdn;
		country = NPayDeviceInfo.getDefaultCountryCode(context);
		carrier = NPayDeviceInfo.getDefaultCarrierCode(context);
		/*Context is set on network library to test if there is internet connection*/
		NPayNetworkHelper.c = context;
		/* We test if there is internet connection*/
		if(NPayNetworkHelper.getConnectivityStatusString(context)!="Not connected to Internet"){
			
			// Reached only when the connectivity check passes; otherwise no task starts and the
			// listener is never called.
			String url = "https://api.subscriptionhub.example/subscriptions/v2/pin/";
			// The order must match the indexes in SendPinAsyncTask.doInBackground: url,
			// id_service, client_secret, country, carrier, media, keyword, msisdn.
			String[] params = {url ,id_service,client_secret, country, carrier,media,keyword,msisdn};
			try{
				new SendPinAsyncTask(onPinItemReceivedListener,context).execute(params);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
