/*
 * Drives the customer identification step that comes before purchases and subscriptions.
 * setRequestJSon picks an endpoint for the requested process, adds the sdk key, IMSI, IMEI and any
 * stored uuid or msisdn, and opens it in NPayCustomView's web view with this object passed along;
 * send takes the resulting JSON response. On meta.code "200", send stores the credentials in the
 * user_credentials row with id 1 and the default country and carrier codes, then resumes the flow
 * by handler type: a catalog fetch for NPayPurchasePayment, getSubscriptionStatus for
 * NPaySubscription, or getParameters for HubSubscriptions. Other codes open a manual user data
 * dialog for that handler type.
 */
package io.npay.user_credentials;

import android.content.Context;
import android.database.Cursor;

import io.npay.catalog.NPayCatalog;
import io.npay.catalog.NPayCatalogItem;
import io.npay.catalog.NPayCatalogStorage;
import io.npay.catalog.OnCatalogReceivedListener;
import io.npay.custom_view.NPayCustomView;
import io.npay.custom_view.NPayDialogUserData;
import io.npay.db_conn.NPayQueryHandler;
import io.npay.hub_pin.HubDialogUserData;
import io.npay.hub_subscriptions.HubSubscriptions;
import io.npay.purchase_payment.NPayPurchasePayment;
import io.npay.resources.NPayConstants;
import io.npay.resources.NPayDeviceInfo;
import io.npay.subscriptions.NPaySubscription;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NPayParseCredentialsJson implements OnCatalogReceivedListener {
	private Context context;
	
	private NPayCustomView cv;
	private NPayQueryHandler qh;
	private NPayProcessHandler processHandler;
	private NPayDeviceInfo dci;
	
	public NPayParseCredentialsJson(Context contextWebView, NPayQueryHandler qh, NPayProcessHandler processHandler, NPayCustomView cv) {
		this.context = contextWebView;
		this.qh = qh;
		this.processHandler = processHandler;
		this.dci = new NPayDeviceInfo(this.context);
		
		this.cv = cv;
	}
	
	/**
	 * Leaves cv and processHandler null, so this instance can only be used for setCredentials;
	 * setRequestJSon and send both dereference them.
	 */
	public NPayParseCredentialsJson(Context context) {
		this.context = context;
		this.qh = new NPayQueryHandler(this.context);
		this.dci = new NPayDeviceInfo(this.context);
	}
	
	public void setRequestJSon(int process) {
		
		String sh_sdk_key = this.dci.getSdkKey();
		String sh_imei = this.dci.getIMEI();
		String sh_imsi = this.dci.getIMSI();
		String sh_msisdn = this.dci.getMSISDN();
		
		// Single-row lookup whose getCount tells whether credentials were ever stored.
		Cursor extraCredentials = this.qh.select("SELECT msisdn, uuid, registered FROM user_credentials WHERE id = 1");
		
		if (process == NPayConstants.MSISDN) {
			
			// No stored row: msisdn and uuid are both sent empty.
			if (extraCredentials.getCount() < 1) {
				extraCredentials.close();
				cv.webview("https://api.vendor.example/inapp/v1/customer/msisdn/?sdk_key=" + sh_sdk_key + "&imsi=" + sh_imsi + "&imei=" + sh_imei + "&msisdn=&uuid=", 100, this);
			}
			else if(extraCredentials.getCount() > 0 && sh_msisdn.length() < 1) {
				String uuid = extraCredentials.getString(1);
				extraCredentials.close();
				cv.webview("https://api.vendor.example/inapp/v1/customer/msisdn/?sdk_key=" + sh_sdk_key + "&imsi=" + sh_imsi + "&imei=" + sh_imei + "&msisdn=&uuid=" + uuid, 100, this);
			}				
			else {
				extraCredentials.close();
				cv.webview("https://api.vendor.example/inapp/v1/customer/msisdn/?sdk_key=" + sh_sdk_key + "&imsi=" + sh_imsi + "&imei=" + sh_imei + "&msisdn=&uuid=", 100, this);
			}
		}
		
		if (process == NPayConstants.LOG_IN) {
			
			// Login sends the stored msisdn and uuid whenever a row exists, whatever device info
			// holds.
			if (extraCredentials.getCount() < 1) {
				extraCredentials.close();
				cv.webview("https://api.vendor.example/inapp/v1/customer/login/?sdk_key=" + sh_sdk_key + "&imsi=" + sh_imsi + "&imei=" + sh_imei + "&msisdn=&uuid=", 101, this);
				
			}
			else {
				String msisdn = extraCredentials.getString(0);
				String uuid = extraCredentials.getString(1);
				extraCredentials.close();
				cv.webview("https://api.vendor.example/inapp/v1/customer/login/?sdk_key=" + sh_sdk_key + "&imsi=" + sh_imsi + "&imei=" + sh_imei + "&msisdn=" + msisdn + "&uuid=" + uuid, 101, this);
			}	
		}
		
		// Same three cases as the MSISDN branch, against the headers endpoint.
		if (process == NPayConstants.HEADERS) {
			
			if (extraCredentials.getCount() < 1) {
				extraCredentials.close();
				cv.webview( "https://api.vendor.example/inapp/v1/customer/headers/?sdk_key=" + sh_sdk_key + "&imsi=" + sh_imsi + "&imei=" + sh_imei + "&msisdn=&uuid=", 100, this);			
			}				
			else if(extraCredentials.getCount() > 0 && sh_msisdn.length() < 1) {
				String uuid = extraCredentials.getString(1);
				extraCredentials.close();
				cv.webview( "https://api.vendor.example/inapp/v1/customer/headers/?sdk_key=" + sh_sdk_key + "&imsi=" + sh_imsi + "&imei=" + sh_imei + "&msisdn=&uuid=" + uuid, 100, this);		
			}
			else {
				extraCredentials.close();
				cv.webview( "https://api.vendor.example/inapp/v1/customer/headers/?sdk_key=" + sh_sdk_key + "&imsi=" + sh_imsi + "&imei=" + sh_imei + "&msisdn=&uuid=", 100, this);			
			}
		}
		
		// Same three cases again, against the tigo_headers endpoint.
		if (process == NPayConstants.TIGO_HEADERS) {
			
			if (extraCredentials.getCount() < 1) {
				extraCredentials.close();
				cv.webview( "https://api.vendor.example/inapp/v1/customer/tigo_headers/?sdk_key=" + sh_sdk_key + "&imsi=" + sh_imsi + "&imei=" + sh_imei + "&msisdn=&uuid=", 100, this);			
			}				
			else if(extraCredentials.getCount() > 0 && sh_msisdn.length() < 1) {
				String uuid = extraCredentials.getString(1);
				extraCredentials.close();
				cv.webview( "https://api.vendor.example/inapp/v1/customer/tigo_headers/?sdk_key=" + sh_sdk_key + "&imsi=" + sh_imsi + "&imei=" + sh_imei + "&msisdn=&uuid=" + uuid, 100, this);		
			}
			else {
				extraCredentials.close();
				cv.webview( "https://api.vendor.example/inapp/v1/customer/tigo_headers/?sdk_key=" + sh_sdk_key + "&imsi=" + sh_imsi + "&imei=" + sh_imei + "&msisdn=&uuid=", 100, this);			
			}
		}
		
	}

	/**
	 * Handles the page response. null reports paymentAction(false). Code "200" stores credentials
	 * and continues the flow. Other codes open the user data dialog for that flow. A JSON error
	 * closes the dialogs and reports paymentAction(false), as null does.
	 */
	public void send( String jsonResponse ) {
		try {
			if( jsonResponse != null ) {
				JSONObject json = new JSONObject(jsonResponse);
				JSONObject meta = json.getJSONObject("meta");
				String code = meta.getString("code");
				
				// Compared as a string; getString also converts a numeric 200 in meta, so that
				// matches too.
				if (code.equals("200")) {
						
					// Every listed data field is required; a missing one throws JSONException and
					// takes the failure path.
					JSONObject data = json.getJSONObject("data");
						
					String msisdn = data.getString("msisdn");
					String token_mobile = data.getString("mobile_account_token");
					String id_user_npay = data.getString("id_customer");
					String uuid = data.getString("uuid");
					String country_code = data.getString("country_code");
					String id_carrier = data.getString("id_carrier");
					String register = data.getString("register");
					
					this.setCredentials(msisdn, token_mobile, id_user_npay, uuid, country_code, id_carrier, register);
				
					cv.CancelDialog();
					cv.dismissProgressDialog();
					
					if (processHandler instanceof NPayPurchasePayment) {
						// Catalog results come back through OnCatalogReceived, which reports
						// paymentAction(true).
						NPayCatalog catalog = new NPayCatalog(this.context, this);
						catalog.getCatalog();
					}
					else if(this.processHandler instanceof NPaySubscription) {
						this.processHandler.getSubscriptionStatus();
					}
					else if(this.processHandler instanceof HubSubscriptions) {
						this.processHandler.getParameters();
					}
				}
				else {
					// A handler of none of the three types gets no dialog and no callback.
					cv.dismissProgressDialog();
					cv.CancelDialog();
					if (processHandler instanceof NPayPurchasePayment) {
						new NPayDialogUserData(this.context, this.context, 0, NPayConstants.ON_DEMAND_MODEL, this.processHandler);
					}
					else if(this.processHandler instanceof NPaySubscription) {
						new NPayDialogUserData(this.context, this.context, 0, NPayConstants.SUBSCRIPTION_MODEL, (NPaySubscription) this.processHandler);
					}
					else if(this.processHandler instanceof HubSubscriptions) {
						new HubDialogUserData(context, this.context, (HubSubscriptions) this.processHandler);
					}
				}
			}
			else {
				cv.CancelDialog();
				processHandler.paymentAction(false);
			}
		}catch (JSONException e) {
			cv.CancelDialog();
			cv.dismissProgressDialog();
			processHandler.paymentAction(false);
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the database first, then updates the default codes only when both country and carrier
	 * are non-empty; e.g. country "AB" with carrier "" leaves the stored defaults untouched.
	 */
	public void setCredentials(String msisdn, String token_mobile, String id_user_npay, String uuid, String country_code, String id_carrier, String register){
		this.addCredentialsDBOnly(msisdn, token_mobile, id_user_npay, uuid, country_code, id_carrier, register);
		
		//If country and carrier come in the response...
		if( country_code.length() > 0 && id_carrier.length() > 0 ) {
			NPayCatalogStorage cs = new NPayCatalogStorage(this.context);
			cs.updateDefaultCodes(country_code, id_carrier);
		}
	}
	
	// Doubles single quotes so values can be placed inside SQL string literals
	private static String sqlEscape(String value) {
		// A null value passes through and ends up as the text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Inserts a row when none with id 1 exists, otherwise may refresh its account fields, then
	 * applies the registration fields when register is "1", and finally mirrors the msisdn into
	 * device info.
	 */
	private void addCredentialsDBOnly(String msisdn, String token_mobile, String id_user_npay, String uuid, String country_code, String id_carrier, String register){
		
		String sh_sdk_key = this.dci.getSdkKey();
		String sh_imei = this.dci.getIMEI();
		String sh_imsi = this.dci.getIMSI();
		String registered;
		
		// registered is "1" only when a uuid came back and register is "1"; e.g. register "1" with
		// uuid "" stores "0".
		if(uuid.length() > 0 && register.equals("1")){
			registered = "1";
		}
		else {
			registered = "0";
		}
		
		//Revisar si ya existe (se va a sobreescribir)
		Cursor findMsisdn = this.qh.select("SELECT msisdn from user_credentials WHERE id = 1");
		
		if (findMsisdn.getCount() < 1) {
			findMsisdn.close();
			this.qh.insert("INSERT INTO user_credentials (sdk_key, imei, imsi, msisdn, id_user_npay, token_mobile, uuid, registered) VALUES('" + sqlEscape(sh_sdk_key) + "', '" + sqlEscape(sh_imei) + "','" + sqlEscape(sh_imsi) + "','" + sqlEscape(msisdn) + "','" + sqlEscape(id_user_npay) + "', '" + sqlEscape(token_mobile) + "', '" + sqlEscape(uuid) + "', '" + registered + "')");
		}
		else if(findMsisdn.getCount() == 1 && msisdn.length() > 0 && findMsisdn.getString(0) != msisdn){
			findMsisdn.close();
			
			this.qh.update("UPDATE user_credentials SET msisdn = '" + sqlEscape(msisdn) + "', id_user_npay = '" + sqlEscape(id_user_npay) + "', token_mobile = '" + sqlEscape(token_mobile) + "' WHERE id = 1");
		}
		else {
			findMsisdn.close();
		}
		
		// Runs after either the insert or the update, so registration data also reaches a freshly
		// inserted row.
		if(register.equals("1")){
			this.qh.update("UPDATE user_credentials SET id_user_npay = '" + sqlEscape(id_user_npay) + "', uuid = '" + sqlEscape(uuid) + "', registered = '" + registered + "' WHERE id = 1");
		}
		
		// Device info gets the response msisdn even when it is empty and the table kept an older
		// value.
		this.dci.setMsisdn(msisdn);
	}

	/**
	 * Reports success once the catalog arrives, whatever the responseType or list contents.
	 */
	@Override
	public void OnCatalogReceived(int responseType, List<NPayCatalogItem> result) {
		this.processHandler.paymentAction( true );
	}
}
