/*
 * Delegates to Subscribe.GET, so any change to that method changes this request too.
 */
package io.npay.hub.service_detail;

import io.npay.hub_subscriptions.Subscribe;

/**
 * Blocking GET for the service detail; call it off the main thread.
 */
public class ServiceDetailHttpHelper {
	/**
	 * Returns the body whatever the HTTP status, or "" when the request fails.
	 */
	public static String HttpGET(String url) {
		return Subscribe.GET(url);
	}
}
