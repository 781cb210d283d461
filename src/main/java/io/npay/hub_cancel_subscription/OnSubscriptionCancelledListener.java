/*
 * Implementations must check for null before reading the response fields.
 */
package io.npay.hub_cancel_subscription;

/**
 * Receives the cancelled subscription, or null when the cancellation failed.
 */
public interface OnSubscriptionCancelledListener {
    void onSubscriptionCancelledListener(CancelResponse response);
}
