/*
 * Delegates to Subscribe.GET, so this lookup shares that method's behaviour on failure and on
 * every HTTP status.
 */
package io.npay.hub_service_information;

import io.npay.hub_subscriptions.Subscribe;

/**
 * Blocking GET for the subscription information; call it off the main thread.
 */
public class HubServiceInformationHttpHelper {
	/**
	 * Returns the body whatever the HTTP status, or "" when the request fails.
	 */
	public static String ServiceInformationHttpGET(String url) {
		return Subscribe.GET(url);
	}
}
