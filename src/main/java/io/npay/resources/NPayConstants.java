/*
 * Plain int and String constants grouped by the part of the SDK that reads them, plus one helper
 * that builds the terms page address for a country. The ints are compared by value, so changing a
 * number changes which button, process or model callers pick.
 */
package io.npay.resources;

import java.util.Locale;

/**
 * Constants shared by the whole SDK: dialog buttons, credential processes, payment models,
 * connection types, business-rule keys and subscription intervals.
 */
public class NPayConstants {

	// Dialog buttons. A button slot shows its button only when it holds that button's value.
	public static final int EMPTY_BUTTON = 0;
	/**
	 * NPayRequestPurchase fills three slots with ACCEPTANCE, GENERIC and CANCEL and leaves the
	 * fourth as EMPTY.
	 */
	public static final int ACCEPTANCE_BUTTON = 1;
	public static final int GENERIC_BUTTON = 2;
	public static final int CANCEL_BUTTON = 3;
	public static final int EXIT_BUTTON = 4;

	// Credential processes: the page NPayParseCredentialsJson opens to identify the customer.
	public static final int HEADERS = 1;
	public static final int TIGO_HEADERS = 2;
	public static final int MSISDN = 3;
	public static final int LOG_IN = 4;

	// Payment models: what follows a validated PIN.
	public static final int ON_DEMAND_MODEL = 1;
	public static final int SUBSCRIPTION_MODEL = 2;

	// Connection types. Callers treat any value above TYPE_NOT_CONNECTED as connected.
	public static final int TYPE_NOT_CONNECTED = 0;
	/**
	 * These are the SDK's own numbers, not ConnectivityManager's; NPayNetworkHelper maps the
	 * platform type onto them.
	 */
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;

	// Business-rule keys, one per subscription status, as stored in "susc_preferences".
	public static final String NULL_KEY = "null";
	/**
	 * The values are stored as text, so they must stay exactly as they are or the stored
	 * preferences stop matching.
	 */
	public static final String CREATED_KEY = "created";
	public static final String PENDING_KEY = "pending";
	public static final String ACTIVE_KEY = "active";
	public static final String PENDING_RENEWAL_KEY = "pending_renewal";
	public static final String SUCCESFUL_RENEWAL_KEY = "successful_renewal";
	public static final String CANCELING_KEY = "canceling";
	public static final String CANCELED_KEY = "canceled";
	public static final String CANCELED_ALLOW_KEY = "canceled_allow";
	public static final String OFFLINE_ALLOW_KEY = "offline_allow";
	public static final String OFFLINE_DENY_KEY = "offline_deny";

	// Subscription intervals as the server names them, and their length in days.
	public static final String _DAY_INTERVAL = "day";
	public static final String _WEEK_INTERVAL = "week";
	public static final String _MONTH_INTERVAL = "month";
	public static final String _YEAR_INTERVAL = "year";
	public static final int _DAY = 1;
	public static final int _WEEK_DAYS = 7;
	/**
	 * These lengths are fixed: a month is always 30 days and a year 365, whatever the calendar.
	 */
	public static final int _MONTH_DAYS = 30;
	public static final int _YEAR_DAYS = 365;

	/**
	 * A day in milliseconds. It is a long so that products such as 365 days stay exact.
	 */
	public static final long _DAY_MS = 24L * 60 * 60 * 1000;

	/**
	 * The terms and conditions page for a country, by its ISO code ("MX" gives ".../terms/mx/").
	 * An empty or null code gives the general page.
	 */
	public static String getUrlFromCountryCode(String countryCode) {
		// Locale.ROOT keeps the result independent of the device language, so "IT" becomes "it"
		// even where a Turkish locale would give a dotless i.
		String country = (countryCode == null || countryCode.length() == 0) ? "default" : countryCode.toLowerCase(Locale.ROOT);
		return "https://api.paygate.example/terms/" + country + "/";
	}
}
