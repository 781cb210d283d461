/*
 * One callback per PIN step, so implementers handle sending and validation separately.
 */
package io.npay.hub_pin;

/**
 * Receives whether the hub sent the PIN, and whether it validated the PIN entered.
 */
public interface OnHubPinInfoReceivedListener {
	void onSendHubPinResponseReceive(boolean isSent);
	void onValidateHubPinResponseReceive(boolean isValid);
}
