/*
 * Implementations must check for null before reading the two-step reply.
 */
package io.npay.hub_send_pin;

/**
 * Receives the two-step PIN reply, or null when the request failed.
 */
public interface OnPinItemReceivedListener {
	void onPinItemReceivedListener(PinItem item);
}
