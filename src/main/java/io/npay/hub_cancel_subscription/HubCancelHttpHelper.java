/*
 * Builds a two-field form and posts it through NPayHttpHelper.executeHttpPost. Any exception is
 * printed and turned into "", so callers must treat an empty body as a failure before parsing it.
 */
package io.npay.hub_cancel_subscription;

import io.npay.network_resource.NPayHttpHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Blocking POST of a cancellation; call it off the main thread.
 */
public class HubCancelHttpHelper {
	/**
	 * Sends client_secret and id_subscription as a form and returns the body whatever the HTTP
	 * status, or "" when the request fails.
	 */
	public static String HttpPostCancel(String url, String client_secret, String id_subscription) {
		// The capacity of 2 matches the two fields added below.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("client_secret", client_secret));
		nameValuePairs.add(new BasicNameValuePair("id_subscription", id_subscription));
		try {
			return NPayHttpHelper.executeHttpPost(url, nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
