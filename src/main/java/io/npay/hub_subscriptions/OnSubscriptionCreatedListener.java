/*
 * A null response means no subscription was created, so check for it before reading.
 */
package io.npay.hub_subscriptions;

/**
 * Receives the subscription the hub created, or null when the request failed.
 */
public interface OnSubscriptionCreatedListener {
	void onSubscriptionCreatedListener(SubscriptionResponse response);
}
