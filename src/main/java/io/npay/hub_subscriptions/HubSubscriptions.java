/*
 * Starts a subscription to a service, choosing its path by whether stored user credentials are
 * valid. CreateSubscription saves the service parameters in static fields and builds an
 * NPayUserCredentials helper that gets this object as its process handler. With valid credentials,
 * PreSub reads the SDK key and msisdn from the local user_credentials table and passes everything
 * to Subscribe. Otherwise it fetches the service details, shows a confirmation dialog, and lets
 * the credentials helper continue. CreateSub performs the final request through
 * HubSubscriptionAsyncTask, and StartSub and getParameters re-enter the Subscribe path later,
 * depending on state that CreateSubscription leaves behind.
 */
package io.npay.hub_subscriptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import io.npay.activity.NPay;
import io.npay.custom_view.DialogWebView;
import io.npay.custom_view.NPayCustomView;
import io.npay.custom_view.NPayDialogTexts;
import io.npay.db_conn.NPayQueryHandler;
import io.npay.hub.language.LanguageHelper;
import io.npay.hub.service_detail.OnServiceDetailReceivedListener;
import io.npay.hub.service_detail.ServiceDetailItem;
import io.npay.resources.NPayConstants;
import io.npay.user_credentials.NPayProcessHandler;
import io.npay.user_credentials.NPayUserCredentials;

import java.text.DecimalFormat;
import java.util.Locale;

public class HubSubscriptions extends NPayProcessHandler {
	
	private Activity context;
	String client_secret = "";
	/**
	 * These statics are shared by every instance; CreateSubscription writes id_service, keyword
	 * and media, and PreSub writes msisdn, so StartSub on any instance sends the values from the
	 * last such call.
	 */
	public static String msisdn = "";
	public static String id_service = "";
	public static String keyword = "";
	public static String media = "";
	NPayUserCredentials userCredentials;
	OnSubscriptionCreatedListener onSubscriptionCreatedListener;
	private Context baseContext;

	
	/**
	 * Only the activity and listener are set here; baseContext and userCredentials stay null until
	 * CreateSubscription runs, so getParameters and checkCredentials need that call first.
	 */
	public HubSubscriptions(Activity context, OnSubscriptionCreatedListener onSubscriptionCreatedListener){
		this.context = context;
		this.onSubscriptionCreatedListener = onSubscriptionCreatedListener;
	}
	
	/** Get the service parameters from hub and create the subscription*/
	public void CreateSubscription(String id_service, String keyword, String media, Context applicationContext, Context baseContext, Context cont){		
		this.baseContext = baseContext;
		this.id_service = id_service;		
		this.keyword = keyword;
		this.media = media;
		NPayQueryHandler qh = new NPayQueryHandler(baseContext);
		NPayCustomView cv = new NPayCustomView(cont, qh);
		// Must come before checkCredentials below, which reads userCredentials.
		userCredentials = new NPayUserCredentials(applicationContext, baseContext,cont, this, cv);
			
		
		if(checkCredentials(applicationContext, baseContext)){		
			PreSub(qh);		
		}else{			
				
			final NPay npay =  new NPay(context);
	        
	        // Setting flag_header tells Subscribe.RetrieveServices that the user has already
	        // confirmed in this dialog, so it creates the subscription without asking again;
	        // commit writes synchronously, so the flag is stored before that later read.
	        SharedPreferences mis = context.getSharedPreferences("MiHeader", Context.MODE_PRIVATE);
			Editor editor = mis.edit();
			editor.putBoolean("flag_header", true);
			editor.commit();
	        //Listen for service detail
			OnServiceDetailReceivedListener listen=new OnServiceDetailReceivedListener() {
				public void onServiceDetailReceivedListener(ServiceDetailItem result) {									
						
					// Amount is in hundredths, so 1250 shows as 12.50 and 50 as 0.50.
					double total = result.getAmount()/100.0;
					DecimalFormat f = new DecimalFormat("0.00");		
					// Lines run in this order: join text, service name, price with currency and
					// tax note, frequency from the interval, cancellation info, a blank line, then
					// the charge notice.
					String message = new LanguageHelper().getJoinTo()+" "+
									 "\n"+result.getName()+"\n"+
									 new LanguageHelper().getPrice()+" "+f.format(total)+" "+result.getCurrency() +" "+new LanguageHelper().getTaxes() +"\n"+
									 new LanguageHelper().getFrecuency(result.getInterval()) + 
									 "\n" + 
									 new LanguageHelper().getInfoCancel() +
									 "\n" + 
									 "\n" +
									 new LanguageHelper().getChargeSubscription();								
					
					final TextView texto= new TextView(context);
					String text=new LanguageHelper().getTerms();			
					texto.setText(text);			
					texto.setLinkTextColor(Color.BLACK);   
					texto.setTextColor(Color.BLACK);				
					texto.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					texto.setPaintFlags(texto.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
						        			 	        
					AlertDialog.Builder builderAlert = new AlertDialog.Builder(context);
					builderAlert.setTitle(new LanguageHelper().getTitleDialogDetailSuscription());
					builderAlert.setMessage(message);
					builderAlert.setCancelable(true);
					builderAlert.setPositiveButton(new NPayDialogTexts().getDialogText("btn_accept"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {								
							// Accepting hands control to the credentials helper, which obtains
							// header-based credentials and reports back through this object, its
							// process handler.
							userCredentials.getExtraCredentials(NPayConstants.HEADERS);
						}
					});
						  
					builderAlert.setNegativeButton(new NPayDialogTexts().getDialogText("btn_cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
						  

					AlertDialog alert = builderAlert.create();					
					// Setting the view after create places the underlined terms text in the dialog
					// body beneath the message.
					alert.setView(texto);				
					alert.show();						  
						        			 		
	        			 		
					// Tapping the terms opens a web dialog whose address is chosen from the
					// default locale's country code.
					texto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogWebView dwv = new DialogWebView(context);
							dwv.showWebviewInDialog(NPayConstants.getUrlFromCountryCode(Locale.getDefault().getCountry()));
					}
					});
				}		
			};
			
			npay.setOnServiceDetailReceivedListener(listen);
			// The request is asynchronous; the dialog is built only when the listener above
			// receives the details.
			npay.getServiceDetails().getServiceDetails(id_service);
			
		}
	}
	
	/**
	 * Reads the first row of user_credentials, column 0 as the SDK key and column 1 as the msisdn,
	 * keeps both in fields, then hands them to Subscribe with the current static service values.
	 */
	private void PreSub(NPayQueryHandler qh){
		Cursor cursor=qh.select("SELECT sdk_key, msisdn FROM user_credentials LIMIT 1");	
		
		client_secret = cursor.getString(0);
		msisdn = cursor.getString(1);
		cursor.close();
	    //Create subscription
		new Subscribe().SubscribeDetails(this.context, client_secret, msisdn, id_service, keyword, media, onSubscriptionCreatedListener);
	}
	
	public void CreateSub(String client_secret, String msisdn, String id_service, String keyword, String media){
		try {
			
			String url="https://api.npay.io/subscriptions/v2/subscription/cb/msisdn/";
    		// The order url, client_secret, id_service, keyword, media, msisdn is the positional
    		// order HubSubscriptionAsyncTask receives.
    		String urls[] = {url, client_secret, id_service, keyword, media, msisdn};
             HubSubscriptionAsyncTask subscriptionTask = new HubSubscriptionAsyncTask(onSubscriptionCreatedListener, context);
             subscriptionTask.execute(urls);

          } catch (Exception ex) {
             ex.printStackTrace();
          }	
	}

	@Override
	public void paymentAction(boolean onFlow) {
		
	}

	@Override
	public void getSubscriptionStatus() {
		
	}

	@Override
	public void getParameters() {
		
		// Uses the baseContext saved by CreateSubscription to reopen the database, then repeats
		// the stored-credentials path.
		NPayQueryHandler qh = new NPayQueryHandler(baseContext);
		PreSub(qh);
		
	}

	/**
	 * The context parameters are not used; the answer comes only from
	 * userCredentials.hasValidCredentials.
	 */
	private boolean checkCredentials(Context context, Context baseContext) {
		return this.userCredentials.hasValidCredentials();
	}	
	
	public void StartSub(String msisdn){		
       
        try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// With no meta-data bundle the secret becomes empty; if the bundle lacks sdk_key,
			// String.valueOf(null) yields the text "null". On NameNotFoundException client_secret
			// keeps its previous value.
			client_secret = appInfo.metaData == null ? "" : String.valueOf(appInfo.metaData.get("sdk_key"));
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
        // The msisdn argument is used here, while the service values come from the static fields.
        new Subscribe().SubscribeDetails(context, client_secret, msisdn, id_service, keyword, media, onSubscriptionCreatedListener);
	}

}
