package io.npay.hub_service_information;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import io.npay.network_resource.NPayNetworkHelper;

/*This class is used to start the async task that will retrieve the information about a og the required service, is used
 * on any given time when we want to know the status of a subscription
 */
public class ServiceInformation {
	private Context context;
	/**
	 * Stays empty if the package lookup fails.
	 */
	String client_secret = "";
	
	OnServiceInformationReceivedListener onServiceInformationReceivedListener;
	public ServiceInformation(Context ctx,
			OnServiceInformationReceivedListener listener) {
		this.context = ctx;
		onServiceInformationReceivedListener = listener;
	}

	/*getServiceInformation(String id_sub, String id_service)
	 * returns void
	 * param String id_sub the id subscription 
	 * param String id_service is our id service key 
	 * method called to initialize the variables from the app manifest and test if there is internet connection
	 */
	public void getServiceInformation(String id_sub, String id_service) {
		
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			// A missing metadata bundle gives "", and an sdk_key stored as a number is read as text.
			client_secret = ai.metaData == null ? "" : String.valueOf(ai.metaData.get("sdk_key"));
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		/*Context is set on network library to test if there is internet connection*/
		NPayNetworkHelper.c =context;
		/*We test if there is internet connection*/
		if(NPayNetworkHelper.getConnectivityStatusString(context)!="Not connected to Internet"){
		// Reached only when the connectivity check passes; otherwise the listener is never called.
		try{
		String url = "https://api.subscriptionhub.example/subscriptions/v2/subscription/";
		// The order must match the indexes in HubServiceInformationAsyncTask.doInBackground.
		String[] params = {url ,id_sub,client_secret, id_service};
			new HubServiceInformationAsyncTask(context,
					onServiceInformationReceivedListener).execute(params);
		}catch(Exception e){
			e.printStackTrace();
		}
		}
	}
}
