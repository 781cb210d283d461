/*
 * Callback for ServiceAsyncTask; receives the parsed list, or null on failure.
 */
package io.npay.hub.services;

import java.util.List;

public interface OnServiceItemReceivedListener {
    void onServiceItemReceivedListener(List<ServiceItem> serviceItemsArray);
}
