/*
 * The value passed is the inapp_process just written to preferences, delivered on the main thread.
 */
package io.npay.resources;

/**
 * Called by NPayGetAppVerificationInfo once the app's info is fetched and stored.
 */
public interface OnAppVerificationInfoReceivedListener {
	public void onAppVerificationInfoReceived(int inappProcess);
}
