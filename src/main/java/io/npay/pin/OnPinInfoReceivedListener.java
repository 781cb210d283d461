/*
 * Check idPinSent against 0 before asking for validation, since 0 means nothing was sent.
 */
package io.npay.pin;

/**
 * Receives the id of the PIN sent (0 when none was sent) and whether a PIN was valid.
 */
public interface OnPinInfoReceivedListener {
    void onSendPinResponseReceive(Integer idPinSent);
    void onValidatePinResponseReceive(boolean isValid);
}
