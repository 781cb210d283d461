package io.npay.hub_pin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import io.npay.hub_subscriptions.HubSubscriptions;
import io.npay.network_resource.NPayNetworkHelper;

/**
 * Wraps the two requests; each instance notifies only the listener set by its constructor.
 */
public class HubPin {
	int pin;
	private Context context;
	OnHubPinInfoReceivedListener onSendHubPinResponseReceive;
	OnHubPinInfoReceivedListener onValidateHubPinResponseReceive;
	
	String client_secret = "", msisdn = "", id_service = "";
	String country = "", carrier = "" ;
	private String keyword = "";
	private String media = "";
	// Creamos la función que contruye el objeto (constructor)
    public HubPin(Context c, OnHubPinInfoReceivedListener res){
        context = c;
        onSendHubPinResponseReceive = res;
    }
    
    /**
     * The argument order alone decides which listener is set.
     */
    public HubPin(OnHubPinInfoReceivedListener res, Context c){
        context = c;
        onValidateHubPinResponseReceive = res;
    }
    
 // Constructor with empty parameters
    public HubPin(){
 
    }
    

    /**
	 * Request a pin number from the HUB
	 * @param msisdn The phone number that receives the pin
	 * @param carrier The carrier identifier
	 * @param country The country code
	 */
	public void SendPin(String msisdn, String carrier, String country)
	{
		try {
			// Read from manifest meta-data on each call; if the package lookup fails the previous
			// value, initially empty, is sent.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			client_secret = ai.metaData == null ? "" : String.valueOf(ai.metaData.get("sdk_key"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Taken from static fields of HubSubscriptions at call time.
		this.id_service = HubSubscriptions.id_service;
		this.keyword = HubSubscriptions.keyword;
		this.media = HubSubscriptions.media;
				
		NPayNetworkHelper.c = context;
		if(NPayNetworkHelper.getConnectivityStatusString(context) != "Not connected to Internet")
		{
			// Positions are the contract with HubPinSendAsyncTask: 0 base URL, 1 service id, 2
			// secret, 3 country, 4 carrier, 5 keyword, 6 media, 7 msisdn.
			String []params = new String[8];
			
			params[0] = "https://api.pinservice.example/subscriptions/v2/pin/";
			
			params[1] = this.id_service;
			params[2] = this.client_secret;
			
			params[3] = country;
			params[4] = carrier;
			params[5] = this.keyword;
			params[6] = this.media;			
			params[7] = msisdn;
			
			new HubPinSendAsyncTask(context, onSendHubPinResponseReceive).execute(params);
			
		}
	}
	
	/**
	 * Validate a pin number to use the HUB MSISDN
	 * @param msisdn The phone number that received the pin
	 * @param country The country code
	 * @param carrier The carrier identifier
	 * @param pin The pin entered by the user
	 */
	public void ValidatePin(String msisdn, String country, String carrier, String pin)
	{
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			client_secret = ai.metaData == null ? "" : String.valueOf(ai.metaData.get("sdk_key"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		this.id_service = HubSubscriptions.id_service;
				
		NPayNetworkHelper.c = context;
		if(NPayNetworkHelper.getConnectivityStatusString(context) != "Not connected to Internet")
		{
			// Positions for HubPinValidateAsyncTask: 0 to 4 as for sending, then 5 msisdn and 6
			// pin.
			String []params = new String[7];
			
			params[0] = "https://api.pinservice.example/subscriptions/v2/pin/";
			
			params[1] = this.id_service;
			params[2] = this.client_secret;
			
			params[3] = country;
			params[4] = carrier;
			params[5] = msisdn;
			params[6] = pin;			
			
			new HubPinValidateAsyncTask(context, onValidateHubPinResponseReceive).execute(params);
			
		}
	}
}
