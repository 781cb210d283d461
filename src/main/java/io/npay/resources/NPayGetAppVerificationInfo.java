/*
 * Fetches the app's verification info off the main thread and, only when the meta code is 200,
 * saves the inapp_process value before onPostExecute passes it to the listener on the main thread;
 * every failure ends without a callback.
 */
package io.npay.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import io.npay.network_resource.NPayHttpHelper;

import org.json.JSONObject;

/**
 * Fetches the app's info for its sdk key and stores app_info_obtained = 1 and inapp_process in the
 * "app_data" preferences. Only a successful fetch calls the listener back.
 */
public class NPayGetAppVerificationInfo extends AsyncTask<String, String, Boolean> {

	private Context context;
	private OnAppVerificationInfoReceivedListener listener;
	/**
	 * Written in doInBackground and read in onPostExecute; it holds a meaningful value only when
	 * the task returned true.
	 */
	private int inappProcess;

	public NPayGetAppVerificationInfo(Context context, OnAppVerificationInfoReceivedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			String sdk_key = new NPayDeviceInfo(context).getSdkKey();
			String response = NPayHttpHelper.executeHttpGet(NPayInfoHelper.ENDPOINT_APP_VALIDATION_INFO, "sdk_key=" + sdk_key);
			JSONObject json = new JSONObject(response);
			// The meta code is checked before data is read, so a non-200 answer leaves the stored
			// preferences untouched.
			if (json.getJSONObject("meta").getInt("code") != 200) {
				return false;
			}
			inappProcess = json.getJSONObject("data").getInt("inapp_process");

			SharedPreferences.Editor editor = context.getSharedPreferences("app_data", Context.MODE_PRIVATE).edit();
			editor.putInt("app_info_obtained", 1);
			editor.putInt("inapp_process", inappProcess);
			editor.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean obtained) {
		if (obtained) {
			listener.onAppVerificationInfoReceived(inappProcess);
		}
	}
}
