/*
 * Implementers get one flag here and no rule data through this callback.
 */
package io.npay.resources;

/**
 * Called by NPayGetSuscriptionRules with true when the rules were fetched and stored.
 */
public interface OnSubscriptionRulesReceivedListener {
	public void onRulesReceived(boolean rulesCreated);
}
