/*
 * Called once per checkout on either outcome, before any failure dialog shows, with the same item
 * that was sent.
 */
package io.npay.purchase_payment;

import io.npay.catalog.NPayCatalogItem;

/**
 * Receives the outcome of a checkout: true when the item was bought, false when the charge was
 * refused or the checkout failed.
 */
public interface OnPurchaseDataListener {
    void OnPurchaseDataReceived(boolean purchased, NPayCatalogItem item);
}
