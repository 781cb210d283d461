/*
 * Maps fixed keys to English texts through one string switch and builds nothing per call, so a new
 * instance costs nothing and any number of them may exist. Titles and messages come in title_ and
 * msg_ pairs, which callers fetch together for one dialog.
 */
package io.npay.custom_view;

/**
 * The texts of the SDK's dialogs, buttons and toasts, by key. An unknown key gives "".
 */
public class NPayDialogTexts {

	public String getDialogText(String key) {
		// Switching on a null key throws NullPointerException, so callers must always pass a key.
		switch (key) {
			case "btn_accept": return "Accept";
			case "btn_cancel": return "Cancel";
			case "btn_login": return "Log in";
			case "button_ok": return "OK";
			case "msg_loading": return "Loading...";
			case "msg_checking_subscription": return "Checking your subscription...";
			case "msg_catalog_not_found": return "The catalog of this app could not be found.";
			case "title_catalog_not_found": return "Catalog not found";
			case "msg_purchases_not_found": return "No purchases were found for this account.";
			case "title_purchases_not_found": return "Purchases not found";
			case "msg_register": return "Log in to restore the purchases of your account.";
			case "title_register": return "Registration required";
			case "msg_info_request": return "The information of this app could not be obtained. Please try again later.";
			case "title_info_request": return "Information unavailable";
			case "title_purchase_details": return "Purchase details";
			case "msg_purchase_failed": return "The purchase could not be completed.";
			case "title_purchase_failed": return "Purchase failed";
			case "title_network_not_found": return "No connection";
			case "msg_network_not_found": return "Connect to the Internet and try again.";
			case "pin_dialog_title": return "Enter your phone number";
			case "pin_dialog_msisdn": return "Phone number";
			case "pin_dialog_wrong_number_format": return "The phone number is not valid.";
			case "pin_dialog_insert_pin": return "Enter the PIN";
			case "pin_dialog_insert_pin_error": return "The PIN must be digits only.";
			case "pin_dialog_validate_pin_ok": return "PIN validated.";
			case "pin_dialog_validate_pin_error": return "The PIN is not valid.";
			// A misspelt key fails quietly as an empty text rather than an error, so check new
			// keys against the cases above.
			default: return "";
		}
	}
}
