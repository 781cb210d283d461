/*
 * Decides whether the user may use a subscription-gated feature and reports the answer to an
 * OnSubscriptionStatusReceivedListener. When online, it reuses cached rules from the
 * "susc_preferences" store until their expiration time; otherwise it fetches rules through
 * NPayGetSuscriptionRules, which calls back onRulesReceived. Both paths lead to checkSubscription,
 * which reads the stored msisdn and hands a form-encoded query to NPayAsyncSubscriptionStatusTask.
 * When offline with cached rules, each call spends one of a counted number of allowed accesses,
 * and once the count is zero the answer is false. context backs preferences, the database and
 * device info, while extContext is used for network checks, tasks and dialogs.
 */
package io.npay.subscriptions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import io.npay.custom_view.NPayCustomView;
import io.npay.custom_view.NPayDialogTexts;
import io.npay.db_conn.NPayQueryHandler;
import io.npay.network_resource.NPayNetworkHelper;
import io.npay.resources.NPayConstants;
import io.npay.resources.NPayDeviceInfo;
import io.npay.resources.NPayGetSuscriptionRules;
import io.npay.resources.NPayInfoHelper;
import io.npay.resources.OnSubscriptionRulesReceivedListener;
import io.npay.user_credentials.NPayProcessHandler;

import java.net.URLEncoder;

public class NPaySubscription extends NPayProcessHandler implements OnSubscriptionRulesReceivedListener  {
	
	private OnSubscriptionStatusReceivedListener onSubscriptionStatusReceivedListener;
	private Context context;
	/**
	 * Used for the network helper, the async tasks and dialogs, and cast to Activity when an
	 * offline message must be shown on the UI thread, so it must be an Activity on that path.
	 */
	private Context extContext;
	private NPayQueryHandler qh;
	
	/**
	 * Supplies the sdk key and the default country and carrier codes; checkSubscription also
	 * writes the msisdn read from the database into it.
	 */
	NPayDeviceInfo deviceInfo;

	@SuppressWarnings("static-access")
	public NPaySubscription(Context context, OnSubscriptionStatusReceivedListener listener, Context extContext){
		this.extContext = extContext;
		
		this.context = context;
		this.deviceInfo = new NPayDeviceInfo(this.context);
		this.onSubscriptionStatusReceivedListener = listener;
		qh = new NPayQueryHandler(this.context);
	}
	
	@SuppressWarnings("static-access")
	@Override
	public void getSubscriptionStatus() {
		
		SharedPreferences pref = context.getSharedPreferences( "susc_preferences", Context.MODE_PRIVATE );
		int rules_obtained = 0;
		long exp_date = 0;
		long current_date;
		
		// The network helper reads its context from a static field, so that field must be set
		// before getOnlineStatus is called.
		NPayNetworkHelper.c = extContext;
		int onlineStatus = NPayNetworkHelper.getOnlineStatus();
		if(onlineStatus != NPayConstants.TYPE_NOT_CONNECTED){
			rules_obtained = pref.getInt( "rules_obtained", 0 );
			exp_date = pref.getLong( "expiration_date", 0 );
			current_date = System.currentTimeMillis();
			
			// Cached rules are used only if they were obtained at least once and the stored
			// expiration, in epoch milliseconds, is still ahead; e.g. exp_date 1000 with
			// current_date 999 reuses them, while current_date 1000 refetches. A missing
			// expiration reads as 0, which always forces a fetch.
			if( rules_obtained != 0 && current_date < exp_date ){
				checkSubscription();
			}
			else {
				// The rules task reports back through onRulesReceived on this object.
				new NPayGetSuscriptionRules(extContext, this).execute(null,null,null);
			}
			
		}
		else {
			rules_obtained= pref.getInt( "rules_obtained", 0 );
			
			// Offline and no rules ever obtained: only the no-network alert is shown, and the
			// listener gets no answer.
			if( rules_obtained == 0 ) {
				NPayNetworkHelper.showNoNetworkAlertDialog( null );
			}
			else {
				String defaultLang = NPayInfoHelper.getSystemLanguage();
				int accesos = pref.getInt( "allowed_accesses", 0 );
				
				// Each offline call while the count is positive spends one access and commits it
				// before answering; e.g. a stored 2 allows this call and one more, and the offline
				// call after that is denied.
				if( accesos > 0 ) {
					accesos--;
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt( "allowed_accesses", accesos );
					editor.commit();
					
					// The key is built from the allow key, "_msj_" and the system language; with
					// no message for that language, the listener is told true directly instead of
					// through a dialog.
					final String message = pref.getString( NPayConstants.OFFLINE_ALLOW_KEY + "_msj_" + defaultLang, null);
					final NPayDialogTexts dialogTexts = new NPayDialogTexts();
					
					if(message != null){
						// runOnUiThread lets the dialog be built correctly even when this method
						// is reached from a non-UI thread.
						Activity activity = (Activity) extContext;
						
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								NPayCustomView cv = new NPayCustomView(extContext, null);
								// Passes true, the granted result, along with the listener; the
								// deny branch below passes false.
								cv.alertSubscriptionListenerDialog(message, dialogTexts.getDialogText("title_network_not_found"), dialogTexts.getDialogText("btn_accept"), onSubscriptionStatusReceivedListener, true);
							}
						});
						
					}
					else onSubscriptionStatusReceivedListener.onSubscriptionStatusReceive(true);
					
				}
				else {
					// Count exhausted: the same lookup with the deny key, answering false either
					// through the dialog or directly.
					final String message = pref.getString( NPayConstants.OFFLINE_DENY_KEY + "_msj_" + defaultLang, null);
					final NPayDialogTexts dialogTexts = new NPayDialogTexts();
					
					if(message != null){
						Activity activity = (Activity) extContext;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								NPayCustomView cv = new NPayCustomView(extContext, null);
								cv.alertSubscriptionListenerDialog(message, dialogTexts.getDialogText("title_network_not_found"), dialogTexts.getDialogText("btn_accept"), onSubscriptionStatusReceivedListener, false);
							}
						});
					}
					else onSubscriptionStatusReceivedListener.onSubscriptionStatusReceive(false);
				}
			}		
		}	
	}

	@Override
	public void onRulesReceived( boolean subsCreated ) {
		// A false result from the rules fetch reports the status as false without querying the
		// subscription.
		if( subsCreated ){
			checkSubscription();
		}
		else {
			this.onSubscriptionStatusReceivedListener.onSubscriptionStatusReceive( false );
		}
	}
	
	/**
	 * Required by NPayProcessHandler; the subscription flow does nothing here.
	 */
	@Override
	public void paymentAction( boolean action ) { }
	
	/**
	 * Reads the msisdn from the first user_credentials row (empty if there is no row or it is
	 * null), stores it in device info, then posts the status query. Any exception is printed, and
	 * the listener hears false.
	 */
	public void checkSubscription() {

		String sdk_key = "";
		try {
			sdk_key = this.deviceInfo.getSdkKey();

			String final_url = "https://api.vendor.example/subscriptions/v1/parent_subscription/status";
			
			NPayAsyncSubscriptionStatusTask subscriptionTask = new NPayAsyncSubscriptionStatusTask(onSubscriptionStatusReceivedListener, extContext);
			
			String msisdnDB = "";
			Cursor qr = this.qh.select("SELECT msisdn FROM user_credentials LIMIT 1");
			try {
				// Only an exactly-one-row result is read; zero rows leave msisdn empty, and it is
				// then encoded as an empty value.
				if(qr.getCount() == 1){
					msisdnDB = qr.getString(0);
					msisdnDB = msisdnDB == null ? "" : msisdnDB;
				}
			} finally {
				qr.close();
			}
			
			this.deviceInfo.setMsisdn(msisdnDB);
			
			//DATA
			String msisdn = msisdnDB; 
			String country = this.deviceInfo.getDefaultCountryCode( context );
			String carrier = this.deviceInfo.getDefaultCarrierCode( context );
			
			// Builds "sdk_key=K&msisdn=M&country=C&carrier=R", each value URL-encoded.
			StringBuilder urlparams = new StringBuilder();
			urlparams.append("sdk_key").append("=").append(URLEncoder.encode(sdk_key, "UTF-8")).append("&");
			urlparams.append("msisdn").append("=").append(URLEncoder.encode(msisdn, "UTF-8")).append("&");
			urlparams.append("country").append("=").append(URLEncoder.encode(country, "UTF-8")).append("&");
			urlparams.append("carrier").append("=").append(URLEncoder.encode(carrier, "UTF-8"));
			
			// Arguments are the endpoint and the body string; the listener is answered by the
			// task, not by this method.
			subscriptionTask.execute(final_url, urlparams.toString());
		}
		catch(Exception e) {
			e.printStackTrace();
			onSubscriptionStatusReceivedListener.onSubscriptionStatusReceive(false);
		}
	}
	
	/**
	 * Required by NPayProcessHandler; unused by the subscription flow.
	 */
	@Override
	public void getParameters() {}

}
