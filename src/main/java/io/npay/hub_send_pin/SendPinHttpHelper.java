/*
 * Delegates to Subscribe.GET, so any change to that method changes this request too.
 */
package io.npay.hub_send_pin;

import io.npay.hub_subscriptions.Subscribe;

/**
 * Blocking GET for the two-step PIN; call it off the main thread.
 */
public class SendPinHttpHelper {
	/**
	 * Returns the body whatever the HTTP status, or "" when the request fails.
	 */
	public static String HttpGET(String url) {
		return Subscribe.GET(url);
	}
}
