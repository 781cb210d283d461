/*
 * Delegates to Subscribe.GET, so this verification shares that method's behaviour on errors and on
 * any HTTP status.
 */
package io.npay.hub_verify_subscription;

import io.npay.hub_subscriptions.Subscribe;

/**
 * Blocking GET for the subscriptions verification; call it off the main thread.
 */
public class VerifySubHttpHelper {
	/**
	 * Returns the body whatever the HTTP status, or "" when the request fails.
	 */
	public static String HttpGET(String url) {
		return Subscribe.GET(url);
	}
}
