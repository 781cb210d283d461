/*
 * Callback through which a catalog load returns a response type and its items.
 */
package io.npay.catalog;

import java.util.List;

public interface OnCatalogReceivedListener {
	public void OnCatalogReceived(int responseType, List<NPayCatalogItem> result);
}
