/*
 * Shows a service to the user and creates its subscription once the service is confirmed on the
 * server. SubscribeDetails stores credentials and service parameters in fields, then starts two
 * independent asynchronous requests: service details through NPay, whose listener builds the
 * confirmation message, and, only when a network is connected, the service list through
 * HttpAsyncTask. On the UI thread, onPostExecute parses the list and RetrieveServices finds the
 * entry whose id_service matches. If HubSubscriptions left flag_header set, the subscription is
 * created at once; otherwise a confirmation dialog shows the stored message and creates it on
 * accept. GET and convertInputStreamToString do the blocking HTTP read behind the task.
 */
package io.npay.hub_subscriptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import io.npay.activity.NPay;
import io.npay.custom_view.DialogWebView;
import io.npay.custom_view.NPayDialogTexts;
import io.npay.hub.language.LanguageHelper;
import io.npay.hub.service_detail.OnServiceDetailReceivedListener;
import io.npay.hub.service_detail.ServiceDetailItem;
import io.npay.resources.NPayConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscribe {	

	/**
	 * These fields are set by SubscribeDetails and read later on the main thread by the task
	 * callbacks and the dialog buttons; message is written only by serviceDetailListener.
	 */
	String client_secret = "";
	String msisdn ="";
	String id_service;
	String keyword;
	String media;
	String message;
	OnSubscriptionCreatedListener listener;

	Activity context;
	private NPay npay;

	public void SubscribeDetails (Activity c, String cs, String ms, String id, String key, String media, OnSubscriptionCreatedListener onSubscriptionCreatedListener){	
		client_secret = cs;
		msisdn = ms;
		id_service = id;
		keyword = key ;
		this.media = media;
		context = c;		
		listener = onSubscriptionCreatedListener;
		
		npay = new NPay(context);
		npay.setOnServiceDetailReceivedListener(serviceDetailListener);
		// The details request runs whether or not a network is connected; only the list request
		// below depends on isConnected.
		npay.getServiceDetails().getServiceDetails(id_service);		
    	
    	
    	if (isConnected()){        	
            // The service list is selected by passing client_secret as a query parameter.
            final String url="https://api.npay.io/subscriptions/v2/service//?client_secret="+client_secret;
            new HttpAsyncTask().execute(url);
        }
	}
	
	
	/**
	 * doInBackground runs the blocking GET off the UI thread; onPostExecute runs on the UI thread,
	 * which is why it can build dialogs.
	 */
	private class HttpAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            return GET(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {

           try {
        	   // GET returns an empty string on failure, so parsing below throws and the catch
        	   // ends processing with nothing shown.
        	   Log.i("PATADASSSS", result);
    			JSONObject obResponse = new JSONObject(result);
    			JSONObject meta = obResponse.getJSONObject("meta");
    			int responseCode = meta.getInt("code");
    			
    			// Only meta.code 200 is processed; any other code is ignored without notifying the
    			// listener.
    			if (responseCode == 200) {
    			    JSONObject data = obResponse.getJSONObject("data");
    			    String responseObject = data.getString("object");
    			    
    			    // A JSON null value reads back from getString as the text "null", so it is
    			    // treated like a missing object.
    			    if((responseObject == null)||(responseObject.equals("null"))) {
    			        Log.d("ASYNC_TASK","Object is null/is empty");
    			    } else if (responseObject.equals("list")) {
    			        JSONArray serviceData = data.getJSONArray("data");    			      
    			        
    			        RetrieveServices (serviceData);
    			    }
    			}
        	   
    		} catch (Exception e) {
    		    e.printStackTrace();
           }
        }
        
       String serviceId;
       /**
        * Checks every entry, so no match does nothing and duplicate ids act once per match;
        * serviceId holds the last id examined.
        */
       protected void RetrieveServices (JSONArray serviceData) throws JSONException {
    	
    	   
    	   for (int i = 0; i < serviceData.length(); i++) {
        	    JSONObject serviceDetail = serviceData.getJSONObject(i);
        	   serviceId = serviceDetail.getString("id_service");        	    
        	    
        	    if(serviceId.equals(id_service)){        	   
        	    	
        	    	SharedPreferences mis = context.getSharedPreferences("MiHeader", Context.MODE_PRIVATE);
            		// Defaults to false when HubSubscriptions never set the flag, which leads to
            		// the dialog branch.
            		boolean isHeader = mis.getBoolean("flag_header", false);

            		if(isHeader){
            			//clear headers flag preference
            			mis.edit().clear().commit();            			
            			// CreateSub gets every value as an argument, so the static fields of
            			// HubSubscriptions are not involved.
            			HubSubscriptions hubSubscriptions = new HubSubscriptions(context,listener);

            			hubSubscriptions.CreateSub(client_secret, msisdn, id_service, keyword, media);            			
    	            }else{
    	            	 final TextView texto= new TextView(context);
    	            	 String text=new LanguageHelper().getTerms();			
    	            	 texto.setText(text);			
    	            	 texto.setLinkTextColor(Color.BLACK);   
    	            	 texto.setTextColor(Color.BLACK);				
    	            	 texto.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    	            	 texto.setPaintFlags(texto.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    				
    	            	 AlertDialog.Builder builderAlert = new AlertDialog.Builder(context);
    					builderAlert.setTitle(new LanguageHelper().getTitleDialogDetailSuscription());
    					// Uses whatever serviceDetailListener has stored in message by the time
    					// the list arrives.
    					builderAlert.setMessage(message);
    					builderAlert.setCancelable(true);
    					builderAlert.setPositiveButton(new NPayDialogTexts().getDialogText("btn_accept"), new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int id) {
    								// Accept creates the subscription with this object's stored
    								// values, then closes the dialog.
    								HubSubscriptions hubSubscriptions = new HubSubscriptions(context,listener);
        	    					hubSubscriptions.CreateSub(client_secret, msisdn, id_service, keyword, media);
        	    					dialog.cancel();
    								}
    							});

    					builderAlert.setNegativeButton(new NPayDialogTexts().getDialogText("btn_cancel"), new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int id) {
    							dialog.cancel();
    							}
    						});


    						AlertDialog alert = builderAlert.create();
    						
    						alert.setView(texto);

    						alert.show();
    				
    						// Tapping the terms opens a web dialog chosen by the default locale's
    						// country code.
    						texto.setOnClickListener(new View.OnClickListener() {
    							@Override
    							public void onClick(View v) {
    							DialogWebView dwv = new DialogWebView(context);
    							dwv.showWebviewInDialog(NPayConstants.getUrlFromCountryCode(Locale.getDefault().getCountry()));
    							}
    							});
            		
            		}
        	    }
        	} 
       	}    
    }
    
	 // Logs the service details and builds the subscription message
    OnServiceDetailReceivedListener serviceDetailListener=new OnServiceDetailReceivedListener() {
        public void onServiceDetailReceivedListener(ServiceDetailItem result) {
    		try{ 	
    			
    			Log.e("--Details--","--------------------");
    			 Log.v("Name", result.getName());
    			 Log.v("Description", result.getDescription());
    			 Log.v("Country", result.getCountry());
    			 Log.v("Carrier", result.getCarrier());
    			 Log.v("Amount", Integer.toString(result.getAmount()));
    			 Log.v("Subtotal", Integer.toString(result.getSubTotal()));
    			 Log.v("Tax", Integer.toString(result.getTax()));
    			 Log.v("Interval", result.getInterval());
    			 Log.v("Interval Count", Integer.toString(result.getIntervalCount()));
    			 Log.v("Interval Expire", Integer.toString(result.getIntervalExpire()));
    			 Log.v("Currency", result.getCurrency());
    			 Log.v("Reference Code", result.getReferenceCode());
    			 Log.v("Double Opt In", Integer.toString(result.getDoubleOptIn()));
    			 Log.v("Type", result.getType());
    			
    			 // Amount is in hundredths: 999 gives 9.99, formatted with two decimals as "9.99".
    			 double total = result.getAmount()/100.0;
         	DecimalFormat f = new DecimalFormat("0.00");
         	
         	message = new LanguageHelper().getJoinTo()+" "+
         			 "\n"+result.getName()+"\n"+
         			 new LanguageHelper().getPrice()+" "+f.format(total)+" "+result.getCurrency() +" "+new LanguageHelper().getTaxes() +"\n"+
         			 new LanguageHelper().getFrecuency(result.getInterval()) + 
 					"\n" + 
         			 new LanguageHelper().getInfoCancel() +
 					"\n" + 
 					"\n" +
 					new LanguageHelper().getChargeSubscription();	    			 

    		} catch (Exception e) {
                e.printStackTrace();
           }      		
        }     
    };	
    
    /**
     * Each call uses a new DefaultHttpClient; the body is returned whatever the status code, a
     * null content stream gives "FAIL", and any exception gives "".
     */
    public static String GET(String url) {
		InputStream inputStream = null;
		String result = "";
		try {

			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

			inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "FAIL";

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }
    
    /**
     * True only when an active network exists and reports connected; it needs context, which
     * SubscribeDetails sets before calling it.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
          if (networkInfo != null && networkInfo.isConnected()) {
             return true;
        }
        else {
           return false;
        }
    }
    
    /**
     * Lines are joined with no separator, so "{\n\"a\":1\n}" becomes "{\"a\":1}", which still
     * parses as JSON; bytes are decoded with the platform default charset.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;
	}

}
