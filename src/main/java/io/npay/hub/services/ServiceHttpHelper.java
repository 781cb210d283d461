/*
 * Delegates to Subscribe.GET, so this request shares that method's behaviour on errors.
 */
package io.npay.hub.services;

import io.npay.hub_subscriptions.Subscribe;

/**
 * Blocking GET for the service list; call it off the main thread.
 */
public class ServiceHttpHelper {
	/**
	 * Returns the body whatever the HTTP status, or "" when the request fails.
	 */
	public static String HttpGET(String url) {
		return Subscribe.GET(url);
	}
}
