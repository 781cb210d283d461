/*
 * Runs a two-step phone verification before a subscription starts. When there is a connection, the
 * constructor requests the country list, and its callback shows a form for a phone number, country
 * and carrier. Accepting that form checks the number, adds the country prefix and asks pinSender
 * to send a PIN. A successful send opens a PIN form whose digits go to pinValidator, and a valid
 * answer starts the subscription. The phone number, country and carrier stored by the first form
 * are reused by the second, and the SMS receiver fills the PIN field through a static EditText.
 */
package io.npay.hub_pin;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import io.npay.countries.NPayCarrier;
import io.npay.countries.NPayCountriesList;
import io.npay.countries.NPayCountry;
import io.npay.countries.OnCountriesReceivedListener;
import io.npay.custom_view.NPayDialogTexts;
import io.npay.hub.language.LanguageHelper;
import io.npay.hub_subscriptions.HubSubscriptions;
import io.npay.network_resource.NPayNetworkHelper;
import io.npay.resources.NPayConstants;
import io.npay.user_credentials.NPayProcessHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HubDialogUserData implements OnCountriesReceivedListener, OnHubPinInfoReceivedListener
{
	/**
	 * Application context used for every dialog, adapter, toast and telephony lookup; it stays
	 * null if the constructor found no connection.
	 */
	Context contexto;
	/**
	 * Kept in the same order as the country spinner items, so a spinner position is also an index
	 * into this list.
	 */
	ArrayList<NPayCountry> countries;
	Spinner spinner, carrierSpinner;
	/**
	 * Set when the phone form is accepted and read again by the PIN validation.
	 */
	String countryID, carrierID;
	NPayProcessHandler ph;
	HubSubscriptions hubSubscriptions;
	/**
	 * Both report to this object; the constructor's argument order decides whether a HubPin
	 * reports send results or validation results.
	 */
	HubPin pinSender, pinValidator;
	NPayDialogTexts dialogTexts;
	String phoneNumber;
	/**
	 * Static so the static receiver and updateText can reach it; it always refers to the field of
	 * the most recently shown PIN form.
	 */
	private static EditText edPinNumber;
	private NPayPinSMSReceiver pinSMSReceiver;
	private String obtainedCountry;
	
	
	/**
	 * Construct with two contexts, the server context and the user trigger context
	 * @param baseContext Context of the server execution
	 * @param appContext Context from the application when this is called
	 */
	public HubDialogUserData(Context appContext, Context baseContext, HubSubscriptions hubSubscriptions)
	{
		// The network helper reads a static context, so it must be set before the connectivity
		// check.
		NPayNetworkHelper.c = appContext;
		// Without a connection nothing is initialised and no dialog is ever shown.
		if(NPayNetworkHelper.getConnectivityStatus() != NPayConstants.TYPE_NOT_CONNECTED)
		{		
			contexto = appContext;
			// The request is asynchronous; the flow continues in onCountriesDataReceive.
			NPayCountriesList cl = new NPayCountriesList(baseContext, this);
			cl.getCountriesList();
			pinSender = new HubPin(baseContext, this);
			pinValidator =  new HubPin(this, baseContext);
			dialogTexts = new NPayDialogTexts();
			this.hubSubscriptions = hubSubscriptions;
		}
	}

	@Override
	public void onCountriesDataReceive(ArrayList<NPayCountry> countries) 
	{		
		this.countries = countries;
			
		// The form needs the country list, so it is only shown from this callback, and not when the
		// request failed and gave null.
		if (countries != null) {
			showUserForm();
		}
	}
	
	/**
	 * Show the dialog to the user, inserting his phone number and telecom company
	 */
	public void showUserForm(){
		
        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
                	
		LinearLayout layout = new LinearLayout(contexto);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setPadding(5, 5, 5, 5);		
		
		final EditText etPhoneNumber = new EditText(contexto);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.setMargins(10, 10, 10, 10);
		etPhoneNumber.setLayoutParams(lparams);
		etPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		
		etPhoneNumber.setHint(dialogTexts.getDialogText("pin_dialog_msisdn"));
		layout.addView(etPhoneNumber);
		
		spinner = new Spinner(contexto);		
		spinner.setLayoutParams(lparams);
		// The carrier spinner exists before a country selection can fill it.
	    carrierSpinner = new Spinner(contexto);		
		carrierSpinner.setLayoutParams(lparams);
				
		List<String> list = new ArrayList<String>();
		
		// Fallback country code used when the SIM or locale country is not in the list.
		String defaultCountryCode = "mx";
		String defaultCountry = null;
		obtainedCountry = null;
		
		String concountry = getCountryCode();
		
		// One pass builds the names in list order and finds the names matching the default and the
		// detected code; getCountryCode returns lower case, so the comparison lowercases too.
		for(NPayCountry country : countries){
			
			 list.add(country.getCountryName());
			 if(country.getCountryCode().toLowerCase().equals(defaultCountryCode)){
				 defaultCountry = country.getCountryName();
			 }
			 if(country.getCountryCode().toLowerCase().equals(concountry)){
				 obtainedCountry = country.getCountryName();
			 }
        }
			 
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(contexto,
	            android.R.layout.simple_spinner_item, list);
		 			
		dataAdapter
	            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner.setAdapter(dataAdapter);
		// The listener also runs for the first selection, so the carrier spinner gets filled
		// without any user action.
		spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
		
		layout.addView(spinner);
		
		// The detected country wins over the default; if neither matched, the spinner stays on the
		// first item. A SIM code "CO" becomes "co", and if a country has that code it is
		// preselected.
		if(obtainedCountry != null){
			int spinnerPosition = dataAdapter.getPosition(obtainedCountry);
			spinner.setSelection(spinnerPosition);
		}
		else if(defaultCountry != null){
			int spinnerPosition = dataAdapter.getPosition(defaultCountry);
			spinner.setSelection(spinnerPosition);
		}
					
		
		layout.addView(carrierSpinner);				
        
        // The empty handler only creates the button; the real handler is attached after show, so
        // invalid input does not close the dialog.
        builder.setView(layout)               
	        .setPositiveButton(dialogTexts.getDialogText("btn_accept"), new DialogInterface.OnClickListener() 
	        {
	           public void onClick(DialogInterface dialog, int id) 
	           {
	               //do nothing ( code is below because we need to override )
	           }
	       })
	       .setNegativeButton(dialogTexts.getDialogText("btn_cancel"), new DialogInterface.OnClickListener() 
	       {
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   dialog.cancel();                   
	           }
	       });
        
        builder.setTitle(dialogTexts.getDialogText("pin_dialog_title"));
        
        // Not cancelable, so only the two buttons close the form.
        builder.setCancelable(false);
        
        final AlertDialog dialog = builder.create();        
        dialog.show();
        
        // getButton only returns the button once the dialog is shown, so this must follow
        // dialog.show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() 
        {
	           @Override
	           public void onClick(View v) 
	           {	        	   
	        	   phoneNumber = etPhoneNumber.getText().toString();
		       		
		       	   // Length limits and prefix come from the selected country through the shared
		       	   // index.
		       	   int min_length = countries.get(spinner.getSelectedItemPosition()).getMinLength();
		       	   int max_length = countries.get(spinner.getSelectedItemPosition()).getMaxLength();
		       	   int prefix = countries.get(spinner.getSelectedItemPosition()).getPrefix();
		       		
		       	   // Only digits within the country's length range pass; with limits 10 and 10,
		       	   // "5512345678" passes, while "55-1234" fails the pattern.
		       	   if(phoneNumber.matches("[0-9]+") && (phoneNumber.length() >= min_length && phoneNumber.length() <= max_length))
		       	   {					
					
						// The prefix goes in front of the number: prefix 52 with "5512345678"
						// gives "525512345678".
						phoneNumber = Integer.toString(prefix) + phoneNumber;
						
						ArrayList<NPayCarrier> carriers = countries.get(spinner.getSelectedItemPosition()).getCarriers();						
						countryID = countries.get(spinner.getSelectedItemPosition()).getCountryCode();
						// The carrier position matches the carriers list because the carrier
						// adapter was built from it in the same order.
						carrierID = carriers.get(carrierSpinner.getSelectedItemPosition()).getIdentifier();
						
						// The form closes before the request; the send task then shows its own
						// progress dialog.
						dialog.dismiss();                               
						
						pinSender.SendPin(phoneNumber, carrierID, countryID);
						
						// The stored number includes the country prefix.
						HubSubscriptions.msisdn = phoneNumber;
					}
		       	   else{
		       		   Toast.makeText(contexto, dialogTexts.getDialogText("pin_dialog_wrong_number_format"), Toast.LENGTH_SHORT).show();
		       	   }		       		
	           }
        });        
	}
	
	/**
	 * Shows a dialog to ask for the PIN code and then validate
	 */
	public void showPinForm(boolean idPin){
		
		pinSMSReceiver = new NPayPinSMSReceiver();
				
		AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
                	
		LinearLayout layout = new LinearLayout(contexto);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setPadding(5, 5, 5, 5);
		
		// The static field is replaced on each form, so SMS text always lands in the newest PIN
		// field.
		edPinNumber = new EditText(contexto);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.setMargins(10, 10, 10, 10);
		edPinNumber.setLayoutParams(lparams);
		edPinNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		
		edPinNumber.setHint(new LanguageHelper().getDigits());
		
		layout.addView(edPinNumber);		
        
        builder.setView(layout)               
	        .setPositiveButton(dialogTexts.getDialogText("btn_accept"), new DialogInterface.OnClickListener() 
	        {
	           public void onClick(DialogInterface dialog, int id) 
	           {
	               //do nothing ( code is below because we need to override )
	           }
	       })
	       .setNegativeButton(dialogTexts.getDialogText("btn_cancel"), new DialogInterface.OnClickListener() 
	       {
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   dialog.cancel();                   
	           }
	       });
        
        builder.setTitle(dialogTexts.getDialogText("pin_dialog_insert_pin"));
        
        builder.setMessage(new LanguageHelper().getTitleRecivedPin());
        
        builder.setCancelable(false);
        
        final AlertDialog dialog = builder.create();
        
        dialog.show();
        
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() 
        {
	           @Override
	           public void onClick(View v) 
	           {	
	        	   String pinNumber = edPinNumber.getText().toString();
	        	   
	        	   // Only digits are checked, not length; validation reuses the number, country
	        	   // and carrier saved by the phone form.
	        	   if(pinNumber.matches("[0-9]+")){
	        		   dialog.dismiss();  
	        		   pinValidator.ValidatePin(phoneNumber, countryID, carrierID, pinNumber);
	        	   }
	        	   else{
	        		   Toast.makeText(contexto, dialogTexts.getDialogText("pin_dialog_insert_pin_error"), Toast.LENGTH_SHORT).show();
	        	   }	        	   
	           }
        });
        
	}
	
	/**
	 * Rebuilds the carrier choices whenever a country is picked; pos indexes countries because
	 * both lists share their order.
	 */
	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		 
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			
			ArrayList<NPayCarrier> carriers = countries.get(pos).getCarriers();
			List<String> carrierNames = new ArrayList<String>();
			for(NPayCarrier carrier : carriers){
				
				 carrierNames.add(carrier.getName());
				
            }
			
			ArrayAdapter<String> carrierAdapter = new ArrayAdapter<String>(contexto, android.R.layout.simple_spinner_item, carrierNames);
	        carrierAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        
	        // A new adapter also resets the carrier selection to its first entry.
	        carrierSpinner.setAdapter(carrierAdapter);
		}
	 
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
		
	} 
	
	/**
	 * This broadcast receiver listens to all the intents for new messages incoming to the device
	 */
	public static class NPayPinSMSReceiver extends BroadcastReceiver {
		
		@Override
	    public void onReceive(Context context, Intent intent) {
	      
	      // Only SMS-received broadcasts are handled; other actions are ignored.
	      if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
	      {
	    	  Bundle bundle = intent.getExtras();        
	          SmsMessage[] msgs = null;
	          
	          if (bundle != null) 
	          { 
	        	  try 
	        	  { 
	                  // The "pdus" extra holds one raw PDU per message part, turned into
	                  // SmsMessage objects one by one.
	                  Object[] pdus = (Object[]) bundle.get("pdus"); 
	                  msgs = new SmsMessage[pdus.length]; 
	                  
	                  for (int i=0; i<msgs.length; i++)
	                  { 	
	                	  msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);		                      
	                      msgs[i].getOriginatingAddress();
	                      String msgOriginal = msgs[i].getMessageBody();
	                      // Keep only the digits of the message as the PIN
	                      String msgNew = msgOriginal.replaceAll("[^0-9]", "");
	                  	  intent.putExtra("PINCODE", msgNew);
	                  	  updateText(intent);
	                  } 
	              } catch (Exception e) 
	              { 
	            	  e.printStackTrace();
	              } 
	          } 
	      }
	      
	    }	
	}
	
	/**
	 * This method updates the edit text with the message code
	 * @param intent
	 */
	private static void updateText(Intent intent) 
	{
		// Writes into the static field of the last PIN form shown.
		String pinReceived = intent.getStringExtra("PINCODE");
		edPinNumber.setText(pinReceived);
	}
	
	/**
	 * Method that returns the country code defined by the user, first searching for the sim card and if it isn't available search for the language
	 * @return String Country user code
	 */
	private String getCountryCode(){		
		
		// Lookup order is the SIM country first, then the default locale's country, lowercased to
		// match the country codes. An empty SIM code with locale es_MX gives "mx".
		TelephonyManager telephonyManager = (TelephonyManager) contexto.getSystemService(Context.TELEPHONY_SERVICE);
					
		String simCodeIso = telephonyManager.getSimCountryIso();
		
		if(simCodeIso == null || simCodeIso.isEmpty())
		{
			simCodeIso = Locale.getDefault().getCountry();
		}
		
		simCodeIso = simCodeIso.toLowerCase();
			
		return simCodeIso;
	}

	/**
	 * Only a successful send opens the PIN form; a failure shows nothing further here.
	 */
	@Override
	public void onSendHubPinResponseReceive(boolean isSent) {
		if(isSent){			
			showPinForm(isSent);
		}
	}

	@Override
	public void onValidateHubPinResponseReceive(boolean isValid) 
	{
		if (isValid)
		{
			// The subscription starts with the prefixed number saved from the phone form.
			hubSubscriptions.StartSub(phoneNumber);
		}
	}	
}
