/*
 * Fetches the subscription business rules for the device's SDK key in the background and caches
 * them in the "susc_preferences" shared preferences, with a progress dialog shown while the
 * request runs. doInBackground parses the JSON reply and writes the top-level limits through one
 * editor. It also writes one set of entries per status action via
 * saveSpecificPreferencesForStatus, which uses getMessageSus for localized texts. The outcome
 * travels in the rulesCreated field, which onPostExecute passes to the listener after dismissing
 * the dialog.
 */
package io.npay.resources;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.AsyncTask;

import io.npay.custom_view.NPayDialogTexts;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NPayGetSuscriptionRules extends AsyncTask<String, String, String> {
	/**
	 * Written only in doInBackground and read in onPostExecute; the task's String result is never
	 * used for this.
	 */
	boolean rulesCreated;	
	Context Contexto;
	OnSubscriptionRulesReceivedListener listener;
	
	// private member variable
    private ProgressDialog pd;
	
	public NPayGetSuscriptionRules(Context contexto, OnSubscriptionRulesReceivedListener listener) {
		this.Contexto = contexto;
		this.listener = listener;
	}
	
	protected void onPreExecute() {
		// custom texts
        NPayDialogTexts dialogText = new NPayDialogTexts();
        
        // set up of pd
        pd = new ProgressDialog(Contexto, 0);
        pd.setMessage(dialogText.getDialogText("msg_loading"));
        // The user cannot dismiss the dialog, so it stays up until onPostExecute closes it.
        pd.setCancelable(false);
        pd.show();
    }

	@Override
	protected String doInBackground(String... params) {
		NPayDeviceInfo di = new NPayDeviceInfo(Contexto);
        HttpClient httpclient = new DefaultHttpClient();
		// The SDK key from NPayDeviceInfo is the only query parameter sent to the rules endpoint.
		HttpGet httpget = new HttpGet(NPayInfoHelper.ENDPOINT_BUSSINES_RULES + "?sdk_key="+di.getSdkKey()); 
		try {
			HttpResponse response = httpclient.execute(httpget);
			String responseText=null;
			try {
				responseText = EntityUtils.toString(response.getEntity());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				JSONObject json = new JSONObject(responseText);
				///Extraemos meta
				JSONObject meta = json.getJSONObject("meta");
				int code = meta.getInt("code");
				// Any meta code other than 200 leaves the preferences untouched and reports false.
				if (code == 200){
					JSONObject data = json.getJSONObject("data");
					int id_app_parent = data.getInt("id_app_parent");
					int max_allowed_accesses = data.getInt("max_allowed_accesses");
					String subscription_url = data.getString("subscription_url");
					// Stored as an absolute epoch time in milliseconds, for example now plus 3
					// times NPayConstants._DAY_MS when expiration_days is 3.
					long expiration_date = System.currentTimeMillis() + ( NPayConstants._DAY_MS * data.getInt("expiration_days") );
					
					//guardando los datos en preferences
		            SharedPreferences sus_data = Contexto.getSharedPreferences("susc_preferences", android.content.Context.MODE_PRIVATE);
		            SharedPreferences.Editor editor = sus_data.edit();
		            editor.putInt("rules_obtained", 1);
		            editor.putString("subscription_url", subscription_url);
		            editor.putInt("id_app_parent", id_app_parent);
		            editor.putInt("max_allowed_accesses", max_allowed_accesses); 
		            editor.putLong("expiration_date", expiration_date);
	            			            
					// If any of the eleven action objects below is missing, getJSONObject throws
					// before commit. Nothing staged in this editor is saved, and rulesCreated ends
					// false.
					JSONObject actions = data.getJSONObject("actions");
					//null
					JSONObject nulo = actions.getJSONObject("null");
					saveSpecificPreferencesForStatus(editor, NPayConstants.NULL_KEY, nulo);

					//created
					JSONObject created = actions.getJSONObject("created");
					saveSpecificPreferencesForStatus(editor, NPayConstants.CREATED_KEY, created);
		            
					//pending
					JSONObject pending = actions.getJSONObject("pending");
					saveSpecificPreferencesForStatus(editor, NPayConstants.PENDING_KEY, pending);
					
					//active
					JSONObject active = actions.getJSONObject("active");
					saveSpecificPreferencesForStatus(editor, NPayConstants.ACTIVE_KEY, active);
					
					//pending renewal
					JSONObject pending_renewal = actions.getJSONObject("pending renewal");
					saveSpecificPreferencesForStatus(editor, NPayConstants.PENDING_RENEWAL_KEY, pending_renewal);
					
					//successful renewal
					JSONObject successful_renewal = actions.getJSONObject("successful renewal");
					saveSpecificPreferencesForStatus(editor, NPayConstants.SUCCESFUL_RENEWAL_KEY, successful_renewal);
					
					//canceling
					JSONObject canceling = actions.getJSONObject("cancelling");
					saveSpecificPreferencesForStatus(editor, NPayConstants.CANCELING_KEY, canceling);
					
					//canceled
					JSONObject canceled = actions.getJSONObject("canceled");
					saveSpecificPreferencesForStatus(editor, NPayConstants.CANCELED_KEY, canceled);
					
					//offline allow
					JSONObject offline_allow = actions.getJSONObject("offline_allow");
					saveSpecificPreferencesForStatus(editor, NPayConstants.OFFLINE_ALLOW_KEY, offline_allow);
					
					//offline deny
					JSONObject offline_deny = actions.getJSONObject("offline_deny");
					saveSpecificPreferencesForStatus(editor, NPayConstants.OFFLINE_DENY_KEY, offline_deny);
					
					//canceled_allow
					JSONObject canceled_allow = actions.getJSONObject("canceled_allow");
					saveSpecificPreferencesForStatus(editor, NPayConstants.CANCELED_ALLOW_KEY, canceled_allow);
					
					// A single commit makes all rule keys for this response persist together.
					editor.commit();
					rulesCreated = true;
				}
				else {								
					rulesCreated = false;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				rulesCreated = false;
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			rulesCreated = false;
		} catch (IOException e) {
			e.printStackTrace();
			rulesCreated = false;
		}
		// Always null; success or failure is reported only through rulesCreated.
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
        pd.dismiss();
        // Runs on the UI thread after the dialog is dismissed, with the flag left by
        // doInBackground.
        listener.onRulesReceived(rulesCreated);
    }	
	
	/**
	 * Picks the element at arrayKey from the "message" array and reads its language field. It
	 * throws JSONException if either is absent, so the index and language must match the server's
	 * layout.
	 */
	public String getMessageSus(int arrayKey, String language, JSONObject statusObj ) throws JSONException{
		String message;
		JSONArray datos = statusObj.getJSONArray("message");
		JSONObject obj_msj = datos.getJSONObject(arrayKey);
		message= obj_msj.getString(language);
		return message;
	}
	
	public void saveSpecificPreferencesForStatus(SharedPreferences.Editor ed, String actionKey, JSONObject actions) throws JSONException{	
		// Keys look like "action_" plus the status key.
		// NPayAsyncSubscriptionStatusTask.doActionRule reads them back with the same prefix.
		ed.putInt("action_"+actionKey, actions.getInt("action")); //entero con el identificador de la accion a tomar 0=false detener 1=true permitir
		
		// Assumes the message array holds en, es and pt at indices 0, 1 and 2. They are stored as
		// key plus "_msj_en", "_msj_es" or "_msj_pt", matching the languages getSystemLanguage can
		// return.
		if(actions.has("message")) {	
			//en: (elemento iterador=0)  arreglo / ingles / mensaje			
			ed.putString(actionKey+"_msj_en", getMessageSus(0,"en",actions));
			//es: (elemento iterador=1)  arreglo / espaniol / mensaje				
			ed.putString(actionKey+"_msj_es", getMessageSus(1,"es", actions));
			//pt: (elemento iterador=2)  arreglo / portugues / mensaje					
			ed.putString(actionKey+"_msj_pt", getMessageSus(2,"pt", actions));	
		}
		
		// Written only when present. Otherwise no key is touched, so a url stored by an earlier
		// fetch is kept.
		if (actions.has("url")){
			ed.putString(actionKey+"_url", actions.getString("url"));	
		}
	}
}
