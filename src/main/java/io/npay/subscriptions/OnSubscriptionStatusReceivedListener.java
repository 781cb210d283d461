/*
 * The status arrives as one flag; no reason for a refusal is passed.
 */
package io.npay.subscriptions;

/**
 * Receives whether the customer may use the subscribed content now.
 */
public interface OnSubscriptionStatusReceivedListener {
	void onSubscriptionStatusReceive(boolean accessAllowed);
}
