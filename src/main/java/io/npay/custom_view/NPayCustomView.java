package io.npay.custom_view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import io.npay.activity.NPay;
import io.npay.catalog.NPayCatalog;
import io.npay.db_conn.NPayQueryHandler;
import io.npay.hub.language.LanguageHelper;
import io.npay.network_resource.NPayNetworkHelper;
import io.npay.purchase_payment.NPayRequestPurchase;
import io.npay.resources.NPayConstants;
import io.npay.subscriptions.OnSubscriptionStatusReceivedListener;
import io.npay.user_credentials.NPayParseCredentialsJson;
import io.npay.user_credentials.NPayWebViewClient;
import io.npay.user_credentials.OnJSCredentialsInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Class for show alerts to user while N-Pay is requesting the purchase, 
 * this way if the request failed, the user can try again after getting 
 * authorization to connect.
 * 
 */
public class NPayCustomView{
	
	/**
	 * Caller application context
	 */
	public Context context;
	
    NPayQueryHandler queryHandler;
	
	NPayDialogTexts dialogTexts;

	/**
	 * An object to store the JSON with user's credentials 
	 */
	public NPayParseCredentialsJson pcjson;
	
	public NPayRequestPurchase requestPurchase;
	
	NPayCatalog catalog;
	
	NPayRequestPurchase purchase;
	
	ArrayList<JSONObject> methodsArray;
	
	ProgressDialog progress_dialog;
	
	public Dialog dialog_view;
	private boolean methodSelector = false;
	
	Spinner spinner;
	
	/** 
	 * The constructor.
	 * @param c the activity context, either Activity or Application class
	 */
	public NPayCustomView(Context c, NPayQueryHandler queryHandler){
				
		this.context = c;
		this.queryHandler = queryHandler;
		// One ProgressDialog is reused by progressDialog and dismissProgressDialog. Showing it
		// needs an Activity context; an Application context fails on show.
		this.progress_dialog = new ProgressDialog(this.context);
		dialogTexts = new NPayDialogTexts();
	}
	
	/** 
	 * Build a dialog with an empty vertical layout; the dialog is not shown
	 */
	public void dialog(){
			
			LinearLayout linearLayoutDialog = new LinearLayout(this.context);
			linearLayoutDialog.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.LayoutParams params_dialog = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			linearLayoutDialog.setLayoutParams(params_dialog);
			Dialog dialog = new Dialog(context);
			dialog.setContentView(linearLayoutDialog);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
	}
	
	/** 
	 * Show the purchase dialog with the "Accept" and "Cancel" buttons.
	 * @param btn_accept unused
	 * @param btn_login unused
	 * @param btn_cancel unused
	 * @param btn_exit unused
	 * @param message the text for dialog's body (message)
	 * @param title the text for dialog's title
	 * @param processHandler the purchase request that will be sent if the user accepts the dialog
	 */
	public void pruchaseDialog(int btn_accept, int btn_login, int btn_cancel, int btn_exit, String message, String title, NPayRequestPurchase processHandler){


		// Kept in a field so the accept button and the spinner listener act on this same handler.
		requestPurchase = processHandler;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LinearLayout mylinearLayout = new LinearLayout(context);
		mylinearLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mylinearLayout.setLayoutParams(p);

		int padding=5;
		mylinearLayout.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams opciones = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		opciones.setMargins(10,10,10,10);

		TextView tv =new TextView(context);
		tv.setText(new LanguageHelper().getTerms());
		tv.setLinkTextColor(Color.BLACK);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);


		tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		mylinearLayout.addView(tv);



		//Seleccion de perfiles:

		JSONArray methods = processHandler.getPaymentMethods();
		// Status 0 is set before the dialog shows; only the Cancel button sets 1.
		NPay.setDialogStatus(0);
		Log.v("--NPAY-Test", "Status should be 0");
		// A null method array counts as zero methods and falls through to a null profile.
		int amountMethods = methods!=null?methods.length():0;
		if(methods!=null && amountMethods>0){
				try{

				// Two or more methods get a spinner. Exactly one is applied directly with no
				// selector.
				if(amountMethods!=1){
						methodSelector = true;

						spinner = new Spinner(context);
						spinner.setLayoutParams(opciones);
						List<String> list = new ArrayList<String>();
						methodsArray = new ArrayList<JSONObject>();

						// methodsArray is filled in spinner order, so position pos in
						// onItemSelected maps to the same method.
						for(int i=0; i<amountMethods; i++){
									JSONObject method = methods.getJSONObject(i);
									methodsArray.add(method);
									String method_name = method.getString("name");
									list.add(method_name);
									// The first method is set up front so a profile exists even if
									// the user never changes the spinner.
									if(i == 0){
										processHandler.setPaymentProfile(method.getString("code"));
									}
						}
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
						// Specify the layout to use when the list of choices appears
						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// Apply the adapter to the spinner
						spinner.setAdapter(dataAdapter);

						spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
						mylinearLayout.addView(spinner);
				}
				else{
					processHandler.setPaymentProfile(methods.getJSONObject(0).getString("code"));
				}
				} catch (JSONException e){
					e.printStackTrace();
					// Any JSON error clears the profile to null, even if the first method's code
					// was already set.
					processHandler.setPaymentProfile(null);
				}
		}
		else{
			processHandler.setPaymentProfile(null);

		}


		builder.setView(mylinearLayout)
				.setPositiveButton(dialogTexts.getDialogText("btn_accept"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					    requestPurchase.SendData();
					}
				})
				.setNegativeButton(dialogTexts.getDialogText("btn_cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						NPay.setDialogStatus(1);
						Log.v("--NPAY-Test", "Status should be 1");
						dialog.cancel();
					}
				});

		builder.setTitle(title);
		builder.setMessage(message);
		// Back and outside taps do not close it, so the status stays 0 unless Cancel is pressed.
		builder.setCancelable(false);
		AlertDialog alert=builder.create();
		alert.show();


		// The terms text opens a page picked from the device locale's country, not from the
		// purchase.
		tv.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 DialogWebView dwv = new DialogWebView(context);
				 dwv.showWebviewInDialog(NPayConstants.getUrlFromCountryCode(Locale.getDefault().getCountry())); }
		 });

	}

	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// pos indexes methodsArray as built in pruchaseDialog.
			JSONObject method = methodsArray.get(pos);
			try {
				requestPurchase.setPaymentProfile(method.getString("code"));
			} catch (JSONException e) {
				e.printStackTrace();
				// Here a missing code yields an empty profile string rather than null.
				requestPurchase.setPaymentProfile("");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Show the alert dialog, this has two clicks functions depends of parameters
	 * @param btn_accept a value for show or hide "accept" button in dialog
	 * @param btn_login a value for show or hide "neutral" button in dialog
	 * @param btn_cancel a value for show or hide "cancel" button in dialog
	 * @param btn_exit a value for show or hide "exit" button in dialog
	 * @param message the text for dialog's body (message)
	 * @param title the text for dialog's title
	 * @param processHandler the object that will be called if the user accept the message in dialog, Catalog or NPayRequestPurchase 
	 */
	public void alertDialog(int btn_accept, int btn_login,int btn_cancel,int btn_exit,String message, String title, final Object processHandler){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The message is parsed as HTML, so literal "<" or "&" in the text must be escaped.
			builder.setMessage(Html.fromHtml(message))
			.setTitle(title)
			.setCancelable(false);
			
			// Each button appears only when its argument equals the matching NPayConstants value;
			// any other value hides it.
			if(btn_accept==NPayConstants.ACCEPTANCE_BUTTON)
			//if user click on "accept" button
			builder.setPositiveButton(dialogTexts.getDialogText("btn_accept"), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					
					//if user accept the purchase and the method used was sendData() call this method again
					if (processHandler instanceof NPayRequestPurchase){			    				
						((NPayRequestPurchase) processHandler).SendData();		
					}
					
				}
			});
			
			//if user click on "Neutral" button
			if(btn_login==NPayConstants.GENERIC_BUTTON)
			builder.setNeutralButton(dialogTexts.getDialogText("btn_login"), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	    
			        	    //set the content for store user credentials
							NPayParseCredentialsJson pcj = null;
														
			        		//store user credentials and call the request again
			        		if (processHandler instanceof NPayRequestPurchase)	
			        			pcj = new NPayParseCredentialsJson(context,queryHandler,(NPayRequestPurchase)processHandler, NPayCustomView.this);
							else if (processHandler instanceof NPayCatalog)
								pcj = new NPayParseCredentialsJson(context,queryHandler,(NPayCatalog)processHandler, NPayCustomView.this);
			           	    // The login button needs processHandler to be an NPayRequestPurchase
			           	    // or NPayCatalog, since pcj is created only for those.
			           	    pcj.setRequestJSon(NPayConstants.LOG_IN);
			            }
			        });
			
			//if user click on "Cancel" button
			if(btn_cancel==NPayConstants.CANCEL_BUTTON)
			builder.setNegativeButton(dialogTexts.getDialogText("btn_cancel"), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   	//if user click on "cancel" , only cancel dialog
			                dialog.cancel();
			            }
			        });
			
			//if user click on "Ok" button
			if(btn_exit==NPayConstants.EXIT_BUTTON)
			builder.setNegativeButton(dialogTexts.getDialogText("button_ok"), new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		        	   
		                dialog.cancel();
		            }
		        });
			
			AlertDialog alert = builder.create();
			alert.show();
	}
	
	/** 
	 * Show the alert dialog only with "accept" button 
	 * @param acceptance a value for show "accept" button in dialog
	 * @param message the text for dialog's body (message)
	 * @param title the text for dialog's title
	 * @param text the text for dialog's "accept" button
	 */
	public void alertDialogGeneric(int acceptance,String message, String title, String text){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(Html.fromHtml(message))
		.setTitle(title)
		.setCancelable(false);
		if(acceptance==NPayConstants.ACCEPTANCE_BUTTON)
		//if user click on "accept" button
		builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
		                dialog.cancel();
		            }
		        });
			AlertDialog alert = builder.create();
			alert.show();
		
	}



	/**
	 * Not cancelable by the user, so every call must be paired with dismissProgressDialog.
	 */
	public void progressDialog(String message){			
		this.progress_dialog.setMessage(message);
		this.progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progress_dialog.setCancelable(false);
		this.progress_dialog.show();
	}
	
	public void dismissProgressDialog(){
		this.progress_dialog.dismiss();
	}
	
	public void webview(String url, int id_webview,NPayParseCredentialsJson pcj)
	{
			this.pcjson = pcj;
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			layout.setLayoutParams(params);
			
			this.dialog_view = new Dialog(context);
			
			this.dialog_view.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			this.dialog_view.setContentView(layout);
			
			WebView wb = new WebView(context);
			wb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			wb.setId(id_webview);
			layout.addView(wb);
			
			NPayNetworkHelper.c = context;//Indica a networkHelper la actividad a reportar si hubo error o no
			// With no connection, the dialog is built but nothing loads and no progress dialog
			// appears.
			if (NPayNetworkHelper.getConnectivityStatus() > NPayConstants.TYPE_NOT_CONNECTED)
			{
			
			//Setting webview properties
			WebSettings webSettings = wb.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// Pages loaded here reach OnJSCredentialsInterface as window.npayJson, so renaming it
			// breaks those scripts.
			wb.addJavascriptInterface(new OnJSCredentialsInterface(this.context,pcj), "npayJson");
			wb.loadUrl(url);
			wb.setWebViewClient(new NPayWebViewClient(NPayCustomView.this));
			wb.getSettings().setBuiltInZoomControls(true);
							
			
			dialog_view.setCancelable(true);
			dialog_view.setCanceledOnTouchOutside(false);
			// dialog_view is not shown here; only the progress dialog is shown.
			progressDialog(dialogTexts.getDialogText("msg_loading"));
			}
	}
	
	public void CancelDialog(){
		Log.i("NPAY_DEBUG","CancelDialog() called");
		// dialog_view is assigned only in webview(), so calling this earlier throws a
		// NullPointerException.
		this.dialog_view.cancel();
		
	}
	
	public void alertSubscriptionListenerDialog(String message, String title, String buttonName, final OnSubscriptionStatusReceivedListener l, final boolean value){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(Html.fromHtml(message))
		.setTitle(title)
		.setCancelable(false);
		
		//if user click on "accept" button
		builder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				
				// The listener gets the value passed in, and it runs before the dialog is
				// cancelled.
				l.onSubscriptionStatusReceive(value);
				dialog.cancel();
	            
			}
		});
			AlertDialog alert = builder.create();
			alert.show();
		
	}
	
	


}
