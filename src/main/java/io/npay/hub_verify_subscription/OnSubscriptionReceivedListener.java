/*
 * Implementations must check for null before reading the customer's subscriptions.
 */
package io.npay.hub_verify_subscription;

/**
 * Receives the customer's subscriptions to a service, or null when the request failed.
 */
public interface OnSubscriptionReceivedListener {
	void onSubscriptionReceivedListener(SubscriptionItem item);
}
