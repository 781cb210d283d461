/*
 * Implementations must check for null before reading the subscription's information.
 */
package io.npay.hub_service_information;

/**
 * Receives one subscription's information, or null when the request failed.
 */
public interface OnServiceInformationReceivedListener {
	void onServiceInformationReceivedListener(ServiceInformationItem item);
}
