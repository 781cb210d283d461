/*
 * Gathers identifiers from three sources: the manifest meta-data for the sdk key, the telephony
 * service for the SIM and device ids, and a private preferences file for the customer's msisdn,
 * country and carrier. The getters turn absence or a refused permission into "", so getDeviceInfo
 * fills each key with a string, which is empty when the value is unknown.
 */
package io.npay.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device information the SDK sends to the server: the app's sdk key, the SIM and device
 * identifiers, and the msisdn, country and carrier stored once the customer is identified. What is
 * set is kept in the app's preferences, so every instance, whatever its context, reads it.
 */
public class NPayDeviceInfo {

	/**
	 * Changing this file name would leave values already stored under the old name unread.
	 */
	private static final String PREFERENCES = "npay_device_info";

	private Context context;

	public NPayDeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * Collects everything below in one object. Identifiers the device does not give are "".
	 */
	public JSONObject getDeviceInfo() {
		JSONObject info = new JSONObject();
		try {
			info.put("sdk_key", getSdkKey());
			info.put("imei", getIMEI());
			info.put("imsi", getIMSI());
			info.put("msisdn", getMSISDN());
			info.put("country_code", getDefaultCountryCode(context));
			info.put("id_carrier", getDefaultCarrierCode(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * The "sdk_key" meta-data of the app's manifest, or "" when the app declares none.
	 */
	public String getSdkKey() {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get("sdk_key") != null) {
				// Meta-data values keep their manifest type, so a numeric key comes back as its
				// digits through toString.
				return ai.metaData.get("sdk_key").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The SIM's subscriber id, or "" when there is no SIM or the app may not read it.
	 */
	public String getIMSI() {
		try {
			return orEmpty(telephony().getSubscriberId());
		} catch (SecurityException e) {
			// Reading phone identifiers needs the phone-state permission; without it the platform
			// throws SecurityException, which is turned into "" here.
			return "";
		}
	}

	/**
	 * The device id, or "" when the device does not give it.
	 */
	public String getIMEI() {
		try {
			return orEmpty(telephony().getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * The msisdn stored for the identified customer, "" before one is stored.
	 */
	public String getMSISDN() {
		return preferences(context).getString("msisdn", "");
	}

	public void setMsisdn(String msisdn) {
		// commit writes synchronously, so the value is on disk and visible to every instance when
		// this returns; its boolean result is ignored.
		preferences(context).edit().putString("msisdn", msisdn).commit();
	}

	/**
	 * Static, so callers that have only a context can read the stored country without building an
	 * instance.
	 */
	public static String getDefaultCountryCode(Context context) {
		return preferences(context).getString("country_code", "");
	}

	public static String getDefaultCarrierCode(Context context) {
		return preferences(context).getString("id_carrier", "");
	}

	public void setDefaultCountryCode(String countryCode) {
		preferences(context).edit().putString("country_code", countryCode).commit();
	}

	public void setDefaultCarrierCode(String carrierCode) {
		preferences(context).edit().putString("id_carrier", carrierCode).commit();
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static String orEmpty(String value) {
		// JSONObject.put with a null value drops the key, so this keeps "imei" and "imsi" present
		// as "".
		return value == null ? "" : value;
	}
}
