/*
 * Implementations must check for null before reading the detail, since a failure delivers null.
 */
package io.npay.hub.service_detail;

/**
 * Receives one service's detail on the UI thread, or null when the request or parsing fails.
 */
public interface OnServiceDetailReceivedListener {
    void onServiceDetailReceivedListener(ServiceDetailItem serviceDetailItem);
}
