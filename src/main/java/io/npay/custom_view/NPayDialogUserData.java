/*
 * Runs a phone-number and PIN verification flow in Android AlertDialogs, then hands off to a
 * subscription check or a catalog request. When there is connectivity, construction starts a
 * countries request. The countries callback shows the user form, and a valid number and carrier
 * lead to NPayPin.sendPin. The send callback opens the PIN form, and its digits go to validatePin.
 * The validation callback picks the next step from modelType. The countries list, the phoneNumber
 * and carrierID values and the static PIN field are shared across these steps, so each step
 * depends on state left by the one before.
 */
package io.npay.custom_view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import io.npay.catalog.NPayCatalog;
import io.npay.catalog.NPayCatalogItem;
import io.npay.catalog.OnCatalogReceivedListener;
import io.npay.countries.NPayCarrier;
import io.npay.countries.NPayCountriesList;
import io.npay.countries.NPayCountry;
import io.npay.countries.OnCountriesReceivedListener;
import io.npay.hub.language.LanguageHelper;
import io.npay.network_resource.NPayNetworkHelper;
import io.npay.pin.NPayPin;
import io.npay.pin.OnPinInfoReceivedListener;
import io.npay.resources.NPayConstants;
import io.npay.subscriptions.NPaySubscription;
import io.npay.user_credentials.NPayProcessHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for the countries, PIN and catalog requests it starts, so every step of the
 * flow resumes in one of its callbacks.
 */
public class NPayDialogUserData implements OnCountriesReceivedListener, OnPinInfoReceivedListener, OnCatalogReceivedListener {

	/**
	 * Set only by the process-handler constructor, and read when the catalog arrives.
	 */
	NPayProcessHandler ph;

	/**
	 * Kept in server order, because positions in the country spinner are used as indexes into this
	 * list.
	 */
	ArrayList<NPayCountry> countries;

	Spinner spinner, carrierSpinner;

	NPayDialogTexts dialogTexts;

	NPayPin np;

	Context contexto;

	/**
	 * Filled when the user form is accepted, then reused by the PIN form when it calls
	 * validatePin.
	 */
	String carrierID, phoneNumber;

	int iconID;

	/**
	 * Compared with NPayConstants.SUBSCRIPTION_MODEL and ON_DEMAND_MODEL after a successful
	 * validation to choose the next request.
	 */
	int modelType;

    NPaySubscription nps;

	boolean pinValido;

	/**
	 * Static so the static SMS receiver can reach it. It points to the field of the most recently
	 * shown PIN form, shared by all instances.
	 */
	private static EditText edPinNumber;

	private NPayPinSMSReceiver pinSMSReceiver;

	private String obtainedCountry;

    /**
     * Subscription variant: keeps nps for the status check after validation. Without connectivity,
     * no field is set, no request starts and no dialog appears.
     */
    public NPayDialogUserData(Context extContext, Context baseContext, int icon,
                              int modelType, NPaySubscription nps) {

        NPayNetworkHelper.c = extContext;
        if (NPayNetworkHelper.getConnectivityStatus() != NPayConstants.TYPE_NOT_CONNECTED) {
            this.modelType = modelType;
            this.iconID = icon;
            this.contexto = extContext;
            NPayCountriesList cl = new NPayCountriesList(baseContext, this);
            cl.getCountriesList();
            np = new NPayPin(baseContext, this);
            dialogTexts = new NPayDialogTexts();
            this.nps = nps;
        }
    }

	/**
	 * Process-handler variant: keeps ph for the catalog step and leaves nps unset. As with the
	 * other constructor, nothing happens when the device is not connected.
	 */
	public NPayDialogUserData(Context extContext, Context baseContext, int icon, int modelType, NPayProcessHandler ph) {
		
		NPayNetworkHelper.c = extContext;
		if (NPayNetworkHelper.getConnectivityStatus() != NPayConstants.TYPE_NOT_CONNECTED) {

			this.modelType = modelType;
			this.iconID = icon;
			this.contexto = extContext;
			NPayCountriesList cl = new NPayCountriesList(baseContext, this);
			cl.getCountriesList();
			np = new NPayPin(baseContext, this);
			dialogTexts = new NPayDialogTexts();
			this.ph = ph;
		}
		
	}

	@Override
	public void onCountriesDataReceive(ArrayList<NPayCountry> countries) {
		this.countries = countries;
		// A failed countries request gives null, and there is no form to show without the list.
		if (countries != null) {
			showUserForm();
		}
	}

	/**
	 * Builds the number form from the countries list. Accepting it checks the number against the
	 * selected country's length limits, then requests a PIN for the chosen carrier.
	 */
	public void showUserForm() {

		AlertDialog.Builder builder = new AlertDialog.Builder(contexto);

		final LinearLayout layout = new LinearLayout(contexto);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setPadding(5, 5, 5, 5);

		final EditText etPhoneNumber = new EditText(contexto);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparams.setMargins(10, 10, 10, 10);
		etPhoneNumber.setLayoutParams(lparams);
		etPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		etPhoneNumber.setHint(dialogTexts.getDialogText("pin_dialog_msisdn"));
		layout.addView(etPhoneNumber);

		spinner = new Spinner(contexto);
		spinner.setLayoutParams(lparams);
		// The carrier spinner exists before a country selection can fill it.
		carrierSpinner = new Spinner(contexto);
		carrierSpinner.setLayoutParams(lparams);

		List<String> list = new ArrayList<String>();
		obtainedCountry = null;
		String defaultCountry = null;
		// Compared against lowercased country codes, so the server may send "MX" or "mx".
		String defaultCountryCode = "mx";
		// Already lowercased by getCountryCode, so the match in the loop works for either case.
		String countryIsoCode = getCountryCode();
		// If several entries share a code, the last one found wins for both the default and the
		// detected country.
		for (NPayCountry c : countries) {
			list.add(c.getCountryName());
			if (c.getCountryCode().toLowerCase().equals(defaultCountryCode)) {
				defaultCountry = c.getCountryName();
			}
			if (c.getCountryCode().toLowerCase().equals(countryIsoCode)) {
				obtainedCountry = c.getCountryName();
			}
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(contexto,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(dataAdapter);
		spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());

		layout.addView(spinner);

		// Prefer the SIM/locale country, otherwise fall back to the default one
		if (null != obtainedCountry) {
			// The names come from the same list as the adapter, so getPosition finds them and
			// never returns -1 here.
			int spinnerPosition = dataAdapter.getPosition(obtainedCountry);
			spinner.setSelection(spinnerPosition);

		} else if (null != defaultCountry) {
			int spinnerPosition = dataAdapter.getPosition(defaultCountry);
			spinner.setSelection(spinnerPosition);

		}

		layout.addView(carrierSpinner);

		// The positive button gets an empty listener here; its real handler is attached after
		// show, so a failed check leaves the dialog open instead of letting the builder dismiss
		// it.
		builder.setView(layout)
				.setPositiveButton(
						dialogTexts.getDialogText("btn_accept"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNegativeButton(
						dialogTexts.getDialogText("btn_cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.setTitle(dialogTexts.getDialogText("pin_dialog_title"));
		// The back key and outside taps do not close it; only the cancel button or a valid submit
		// does.
		builder.setCancelable(false);
		if (iconID != 0)
			builder.setIcon(iconID);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// getButton returns the button only after show, so this must follow dialog.show().
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						phoneNumber = etPhoneNumber.getText().toString();
						// Limits come from the selected country. For example, with min 10 and max
						// 10, "5512345678" passes, while "55-1234" fails the digit pattern and ""
						// fails too, because matches needs the whole string to be one or more
						// digits.
						int min_length = countries.get(
								spinner.getSelectedItemPosition())
								.getMinLength();
						int max_length = countries.get(
								spinner.getSelectedItemPosition())
								.getMaxLength();
						if (phoneNumber.matches("[0-9]+")
								&& (phoneNumber.length() >= min_length && phoneNumber.length() <= max_length)) {
							ArrayList<NPayCarrier> carriers = countries.get(
									spinner.getSelectedItemPosition())
									.getCarriers();
							// carrierSpinner is refilled from this same carrier list, in order, whenever
							// the country changes, so its position indexes the carriers.
							carrierID = carriers.get(
									carrierSpinner.getSelectedItemPosition())
									.getIdentifier();
							dialog.dismiss();
							// The form closes first; onSendPinResponseReceive then opens the PIN
							// form.
							np.sendPin(phoneNumber, carrierID);
						} else {
							Toast.makeText(
									contexto,
									dialogTexts
											.getDialogText("pin_dialog_wrong_number_format"),
									Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	/**
	 * idPin is the value from the send response, and it is passed back unchanged to validatePin.
	 */
	public void showPinForm(final int idPin) {

		pinSMSReceiver = new NPayPinSMSReceiver();
		AlertDialog.Builder builder = new AlertDialog.Builder(contexto);

		final LinearLayout layout = new LinearLayout(contexto);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setPadding(5, 5, 5, 5);

		// Replaces the static field, so SMS text now goes into this form's field.
		edPinNumber = new EditText(contexto);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparams.setMargins(10, 10, 10, 10);
		edPinNumber.setLayoutParams(lparams);
		edPinNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		edPinNumber.setHint(new LanguageHelper().getDigits());
		layout.addView(edPinNumber);

		builder.setView(layout)
				.setPositiveButton(
						dialogTexts.getDialogText("btn_accept"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNegativeButton(
						dialogTexts.getDialogText("btn_cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.setTitle(dialogTexts.getDialogText("pin_dialog_insert_pin"));
		builder.setMessage(new LanguageHelper().getTitleRecivedPin());
		builder.setCancelable(false);
		if (iconID != 0)
			builder.setIcon(iconID);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String pinNumber = edPinNumber.getText().toString();
						// Only digits are checked here, with no length limit, unlike the number
						// form.
						if (pinNumber.matches("[0-9]+")) {
							dialog.dismiss();
							// Relies on phoneNumber and carrierID kept from the earlier user form.
							np.validatePin(idPin, pinNumber, phoneNumber,
									carrierID);
						} else {
							Toast.makeText(
									contexto,
									dialogTexts
											.getDialogText("pin_dialog_insert_pin_error"),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Rebuilds the carrier spinner for each country selection, including the one caused by
	 * setSelection in showUserForm.
	 */
	public class CustomOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// pos indexes countries directly; selecting position 2 shows the carriers of
			// countries.get(2), in the same order the accept handler uses.
			ArrayList<NPayCarrier> carriers = countries.get(pos).getCarriers();
			List<String> carrierNames = new ArrayList<String>();
			for (NPayCarrier carrier : carriers) {
				carrierNames.add(carrier.getName());
			}
			ArrayAdapter<String> carrierAdapter = new ArrayAdapter<String>(
					contexto, android.R.layout.simple_spinner_item, carrierNames);
			carrierAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			carrierSpinner.setAdapter(carrierAdapter);
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	@Override
	public void onSendPinResponseReceive(Integer idPinSent) {
		showPinForm(idPinSent);
	}

	@Override
	public void onValidatePinResponseReceive(boolean isValid) {
		// Holds the result of the latest validation.
		pinValido = isValid;
		if (isValid) {
			Toast.makeText(contexto,
					dialogTexts.getDialogText("pin_dialog_validate_pin_ok"),
					Toast.LENGTH_SHORT).show();
			// Any other modelType gets only the toast and no follow-up request.
			if (modelType == NPayConstants.SUBSCRIPTION_MODEL) {
				nps.getSubscriptionStatus();
			} else if (modelType == NPayConstants.ON_DEMAND_MODEL) {
				NPayCatalog c = new NPayCatalog(contexto, this);
				c.getCatalog();
			}
		} else {
			Toast.makeText(
					contexto,
					dialogTexts.getDialogText("pin_dialog_validate_pin_error"),
					Toast.LENGTH_SHORT).show();
			if (modelType == NPayConstants.SUBSCRIPTION_MODEL) {

			} else if (modelType == NPayConstants.ON_DEMAND_MODEL) {
				
			}
		}

	}

	/**
	 * Static so it can be built without an outer instance; it reaches the form only through the
	 * static edPinNumber.
	 */
	public static class NPayPinSMSReceiver extends BroadcastReceiver {

		public NPayPinSMSReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				SmsMessage[] msgs = null;
				if (bundle != null) {
					try {
						// Each PDU is decoded on its own, so for a multipart SMS each part's
						// digits are written in turn and the last part's digits stay in the field.
						Object[] pdus = (Object[]) bundle.get("pdus");
						msgs = new SmsMessage[pdus.length];
						for (int i = 0; i < msgs.length; i++) {
							msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
							msgs[i].getOriginatingAddress();
							String msgBody = msgs[i].getMessageBody();
							// Keep only the digits of the SMS body as the PIN
							String numberOnly = msgBody.replaceAll("[^0-9]",
									"");
							intent.putExtra("PINCODE", numberOnly);
							updateText(intent);

						}
					} catch (Exception e) {
						// A missing "pdus" extra or a null PIN field ends up here, and the field
						// keeps its current text.
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Reads the PINCODE extra that onReceive puts just before the call, and writes it into the
	 * most recent PIN form.
	 */
	private static void updateText(Intent i) {
		String pinReceived = i.getStringExtra("PINCODE");
		edPinNumber.setText(pinReceived);
	}

	/**
	 * Uses the SIM country and returns it lowercased, for example "MX" becomes "mx", so it can be
	 * matched against lowercased country codes.
	 */
	private String getCountryCode() {
		TelephonyManager tm = (TelephonyManager) contexto
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simCodeIso = tm.getSimCountryIso();
		// Falls back to the device locale when there is no SIM country.
		if (simCodeIso == null || simCodeIso.isEmpty())
			simCodeIso = Locale.getDefault().getCountry();
		return simCodeIso.toLowerCase();
	}

	@Override
	public void OnCatalogReceived(int responseType, List<NPayCatalogItem> result) {
		ph.paymentAction(true);
	}

}
