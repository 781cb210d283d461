package io.npay.hub_subscriptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import io.npay.activity.NPay;
import io.npay.custom_view.NPayDialogTexts;
import io.npay.hub.language.LanguageHelper;
import io.npay.hub.service_detail.OnServiceDetailReceivedListener;
import io.npay.hub.service_detail.ServiceDetailItem;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * HubSubscriptionAsyncTask extends AsyncTask<String, String, String> is used to get the data from the
 *  create-subscription method of our API
 * param String that represents all the url with the id_service, msisdn etc.
 * this is the async task to generate the post method that is going to be send to create the user subscription
 * on our server
 */
public class HubSubscriptionAsyncTask extends AsyncTask<String, String, String> {
/**
 * Must be an Activity, because it is used to show both the ProgressDialog and the AlertDialog.
 */
public Activity context;
private ProgressDialog pd;
private OnSubscriptionCreatedListener onSubscriptionCreatedListener;
private NPay  npay;
public int responseCode;
/**
 * Null until getDetails runs; the service-detail request in onPostExecute reads it after that.
 */
private String id_service;
private static String TAG = "Hub Subscriptions Async Task";
/*HubSubscriptionAsyncTask Constructor
 * returns void
 * param OnSubscriptionCreatedListener listener is the listener that is going to be implement on our main activity
 * param Activity ctx is the actual activity
 */
	public HubSubscriptionAsyncTask(OnSubscriptionCreatedListener listener,Activity ctx) {
		this.onSubscriptionCreatedListener =  listener;
		context = ctx;
		/*Instance of our npay activity*/
		this.npay = new NPay(ctx);
		// Field initializers run before the constructor body, so serviceDetailListener is already
		// assigned when it is registered here.
		npay.setOnServiceDetailReceivedListener(serviceDetailListener);
	}
	/*
	 * doInBackground returns a String 
	 */
	@Override
	protected String doInBackground(String... params) {
		// Needs six params in the order of HttpPost: url, client_secret, id_service, keyword,
		// media, msisdn.
		String url = params[0];
		// Call HTTP Post Method here
		return HubSubscriptionHttpHelper.HttpPost(url,params[1], params[2], params[3],params[4], params[5]);
		
	}
	protected void onPreExecute() {
		/*Progress dialog is used to show to the user an indicator that the subscription is been created*/
		pd = new ProgressDialog(context,0);
		pd.setMessage(new LanguageHelper().getCretingSubMessage());
		pd.setCancelable(false);
		pd.show();
	}
	/*
	 * onPostExecute is called when the request is completed
	 * return void 
	 */
	@Override
	protected void onPostExecute(String result) {
		Log.i("CHEMO_GETD", result);
		   pd.dismiss();
		   if (result.equals("")){
			   onSubscriptionCreatedListener.onSubscriptionCreatedListener(null);
		   }else{
			try {
				
                    JSONObject responseStream = new JSONObject(result);
                    JSONObject meta  = responseStream.getJSONObject("meta");
                    responseCode = meta.getInt("code");
                    if(responseCode==200){
                    	//We convert the json object to a data object
                           JSONObject data = responseStream.getJSONObject("data");
                           // Must run before the status branch. It records id_service for the
                           // detail request, and it notifies the listener before any toast or
                           // dialog.
                           getDetails(data);
                           // active, pending_renewal, successful_renewal and canceling count as
                           // subscribed and only show a toast. Every other status, pending
                           // included, fetches service details, which serviceDetailListener shows
                           // in a dialog.
                           String status = data.getString("status");
                           // If the subscription is active we send the user a message
                           if(status.equalsIgnoreCase("active")||status.equalsIgnoreCase("pending_renewal")||status.equalsIgnoreCase("successful_renewal")||status.equalsIgnoreCase("canceling")){
                        	   Toast toast = Toast.makeText(context, new LanguageHelper().getPinSubscription(), Toast.LENGTH_LONG);
                        	   toast.show();
                           }else if(status.equalsIgnoreCase("pending")){
                        	// If the subscription was started we start the service detail method
                        	   npay.getServiceDetails().getServiceDetails(id_service);
                           }else{
                        	// For any other status we start the service detail method
                        	   npay.getServiceDetails().getServiceDetails(id_service);
                           }
                           
                    }else{
                    	
                    	// Unlike the other tasks, a non-200 code shows no toast here.
                    	Log.e(TAG,"Response code different from code 200");
                    	onSubscriptionCreatedListener.onSubscriptionCreatedListener(null);
                    }
                    
			} catch (Exception e) {
				// If the listener throws inside getDetails, it is called again here with null.
				e.printStackTrace();
				onSubscriptionCreatedListener.onSubscriptionCreatedListener(null);
			}}
		}
	/*
	 * serviceDetailListener is the listener for the serviceDetails objects, it shows the details of
	 * the service to the user
	 */
	OnServiceDetailReceivedListener serviceDetailListener =  new OnServiceDetailReceivedListener() {
		  
		  @Override
		  public void onServiceDetailReceivedListener(ServiceDetailItem result) {
			  // Any exception, a null result included, is swallowed and no dialog appears.
			  try{
			  // The amount is in hundredths and divided as a double: 1999 gives 19.99 and 50 gives
			  // "0.50".
			  double total = result.getAmount()/100.00;
			  DecimalFormat f = new DecimalFormat("0.00");
			  String message = new LanguageHelper().getSubscribedTo()+" "+"\n"+result.getName()+"\n"+new LanguageHelper().getPrice()+f.format(total)+" "+result.getCurrency()+" "+new LanguageHelper().getTaxes()+"\n"+new LanguageHelper().getFrecuency(result.getInterval())+"\n"+new LanguageHelper().getInfoCancel();
			  /*
			   * Once we have all the data we use AlertBuilder to send a message to the user 
			   */
			  new AlertDialog.Builder(context)
					    .setTitle(new LanguageHelper().getTitleDialog())
					    .setMessage(message)
					    .setPositiveButton(new NPayDialogTexts().getDialogText("btn_accept"), new DialogInterface.OnClickListener() {

					        // The only button just closes the dialog; nothing else happens on
					        // accept.
					        public void onClick(DialogInterface dialog, int which) {
					            dialog.dismiss();
					        }
					    }).show();
		  }catch(Exception e){
			  e.printStackTrace();
		  }
		  }
	  };
	  /*
	   * getDetails parses the subscription data and passes it to the listener
	   * return void 
	   * param JSONObject data
	   * @throws JSONException
	   */	
	public void getDetails(JSONObject data)
			throws JSONException  {
		
			// All keys use getString. A missing key throws before the listener is notified,
			// possibly after id_service has already been recorded.
			SubscriptionResponse response = new SubscriptionResponse();
			response.setObject(data.getString("object"));
			response.setIdSubscription(data.getString("id_subscription"));
			response.setIdService(data.getString("id_service"));
			id_service = data.getString("id_service");
			response.setIdCustomer(data.getString("id_customer"));
			response.setCreated(data.getString("created"));
			response.setFirstCharge(data.getString("first_charge"));
			response.setLastCharge(data.getString("last_charge"));
			response.setNextCharge(data.getString("next_charge"));
			response.setCancelled(data.getString("canceled"));
			response.setStatus(data.getString("status"));
			Log.i("CHEMO_GETD", data.getString("status"));
			// A null listener only skips notification; id_service is still recorded above.
			if(onSubscriptionCreatedListener!=null){
			onSubscriptionCreatedListener.onSubscriptionCreatedListener(response);
			}

		}
}
