/*
 * Reads the active network through the static context c and reduces it to the SDK's own connection
 * types, not the platform's constants. c is one static field for the whole process, so each check
 * uses whichever context was set last. Callers therefore set it just before checking.
 */
package io.npay.network_resource;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.npay.custom_view.NPayDialogTexts;
import io.npay.resources.NPayConstants;

/**
 * Connectivity checks for the context in c, which callers set before each check. The no-network
 * dialog shows on that context too, so it must then be an Activity.
 */
public class NPayNetworkHelper {

	public static Context c;

	/**
	 * The type of the active network when one is connected or connecting, else TYPE_NOT_CONNECTED.
	 */
	public static int getConnectivityStatus() {
		NetworkInfo info = activeNetwork();
		if (info != null && info.isConnectedOrConnecting()) {
			return typeOf(info);
		}
		// This is also reached when no connectivity service exists, since activeNetwork then
		// returns null.
		return NPayConstants.TYPE_NOT_CONNECTED;
	}

	/**
	 * Like getConnectivityStatus, but only a network that is already connected counts.
	 */
	public static int getOnlineStatus() {
		NetworkInfo info = activeNetwork();
		// A network that is still connecting counts as offline here, so SendData does not post on
		// a link that is not up yet.
		if (info != null && info.isConnected()) {
			return typeOf(info);
		}
		return NPayConstants.TYPE_NOT_CONNECTED;
	}

	/**
	 * Callers compare the answer with the literal "Not connected to Internet", so these literals
	 * must stay as they are.
	 */
	public static String getConnectivityStatusString(Context context) {
		// This is the only method that sets c itself; the others rely on the caller to have done
		// so.
		c = context;
		int status = getConnectivityStatus();
		if (status == NPayConstants.TYPE_WIFI) {
			return "Wifi enabled";
		} else if (status == NPayConstants.TYPE_MOBILE) {
			return "Mobile data enabled";
		}
		return "Not connected to Internet";
	}

	/**
	 * Tells the user there is no connection. onAccept runs when the dialog is accepted; null only
	 * closes it.
	 */
	public static void showNoNetworkAlertDialog(DialogInterface.OnClickListener onAccept) {
		NPayDialogTexts dialogTexts = new NPayDialogTexts();
		// The dialog is not cancelable, so the back key cannot close it; only the accept button
		// does.
		new AlertDialog.Builder(c)
				.setTitle(dialogTexts.getDialogText("title_network_not_found"))
				.setMessage(dialogTexts.getDialogText("msg_network_not_found"))
				.setCancelable(false)
				.setPositiveButton(dialogTexts.getDialogText("btn_accept"), onAccept)
				.show();
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static int typeOf(NetworkInfo info) {
		// Any type other than Wi-Fi, such as Ethernet, is reported as TYPE_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NPayConstants.TYPE_WIFI : NPayConstants.TYPE_MOBILE;
	}
}
