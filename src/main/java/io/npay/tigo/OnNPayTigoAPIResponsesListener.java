/*
 * Callbacks through which NPayAsyncTigoToken delivers an msisdn and country code, and
 * NPayAsyncTigoCustomer delivers a found flag with the raw body.
 */
package io.npay.tigo;

public interface OnNPayTigoAPIResponsesListener {
	
	public void onNPayTigoAPITokenResponseReceived(String msisdn, String countryCode);
	public void onNPayTigoAPICustomerResponseReceived(boolean customerReceived, String jsonresponse);

}
