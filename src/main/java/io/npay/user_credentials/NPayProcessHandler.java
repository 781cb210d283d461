/*
 * Base type for the flows that NPayParseCredentialsJson resumes after credentials: paymentAction,
 * getSubscriptionStatus or getParameters, by subclass.
 */
package io.npay.user_credentials;

import android.content.Context;

public abstract class NPayProcessHandler {
	
	public abstract void paymentAction( boolean status_payment );
	public abstract void getSubscriptionStatus();
	
	public void CreateSubscription( String id_service, String keyword, String media, Context c, Context contextoBase, Context contextoNP )  { }
	
	public abstract void getParameters();

}
