/*
 * Takes NPay's purchase flow through its dialogs against the BillingStandIn server. The flows
 * covered are identifying the customer by number and SMS PIN, the confirmation, a refused charge
 * and its retry, a carrier payment profile, the terms page, bad input and no network. The purchase
 * listener appends each outcome and item in order. Each test presses dialog buttons and then
 * checks that sequence.
 */
package io.npay.purchase_payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import io.npay.StandInTestBase;
import io.npay.activity.NPay;
import io.npay.catalog.NPayCatalogItem;
import io.npay.user_credentials.OnJSCredentialsInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BillingStandIn;

public class PurchaseJobTest extends StandInTestBase {

    private final List<Boolean> outcomes = new ArrayList<>();
    private final List<NPayCatalogItem> items = new ArrayList<>();

    private NPay npay(Activity activity) {
        NPay npay = new NPay(activity);
        npay.setOnOnPurchaseDataListener((purchased, item) -> {
            outcomes.add(purchased);
            items.add(item);
        });
        return npay;
    }

    @Test
    public void firstPurchaseIdentifiesTheCustomerThenTheChargeIsRefusedUntilPaid() throws Exception {
        Activity activity = activity();
        NPay npay = npay(activity);

        npay.requestPurchase("premium_unlock");
        idle();
        // The header-enrichment page: this carrier does not identify the subscriber.
        runCredentialsPage(npay.getPayment().cv);

        // Answering the number form makes the server create a PIN and log its SMS, which lastSms
        // returns below.
        answer(shownDialog(), "5512345678");

        // The PIN arrives by SMS and its receiver fills the PIN form.
        AlertDialog pinForm = shownDialog();
        // The text is the last SMS the server kept for this number, sent from 5550100 through
        // smsReceived.
        activity.sendBroadcast(smsReceived("5550100", standIn.lastSms("5512345678")));
        idle();
        assertEquals(pinDigits("5512345678"), views(pinForm, EditText.class).get(0).getText().toString());
        press(pinForm, DialogInterface.BUTTON_POSITIVE);

        assertTrue(npay.hasValidCustomerData());
        // This confirms the purchase. The server's checkout answers 402 while the customer is not
        // paid, so the listener reports false for premium_unlock.
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of(false), outcomes);
        assertEquals("premium_unlock", items.get(0).getSku());
        AlertDialog refused = shownDialog();
        assertNotNull(refused.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertNotNull(refused.getButton(DialogInterface.BUTTON_NEGATIVE));

        // Once markPaid is called, checkout passes its paid check, so retrying through the
        // refusal's positive button is charged and reports true.
        standIn.markPaid("5512345678");
        press(refused, DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of(false, true), outcomes);
    }

    @Test
    public void aFailedCountriesRequestLeavesNoNumberForm() throws Exception {
        NPay npay = npay(activity());
        npay.requestPurchase("coins_100");
        idle();
        WebView page = (WebView) npay.getPayment().cv.dialog_view.findViewById(100);
        String json = credentialsPageJson(shadowOf(page).getLastLoadedUrl());

        // While the server is stopped the next request cannot be answered. The finally block
        // starts a new server into standIn, so the remaining tests have one again.
        standIn.stop();
        try {
            ((OnJSCredentialsInterface) shadowOf(page).getJavascriptInterface("npayJson")).setJson(json);
            idle();
        } finally {
            standIn = BillingStandIn.start();
        }

        assertNull(shownDialog());
        assertTrue(outcomes.isEmpty());
    }

    @Test
    public void cancelInTheConfirmationIsReported() {
        NPay npay = npay(activity());
        // After identify, the first dialog shown is already the confirmation, with no number or
        // PIN forms.
        identify(npay, "telcel", "5512345001");
        List<Integer> cancelled = new ArrayList<>();
        npay.setOnCancelListener(cancelled::add);

        npay.requestPurchase("coins_100");
        idle();
        press(shownDialog(), DialogInterface.BUTTON_NEGATIVE);

        // Cancelling leaves dialog status 1, and reportCancel passes that value to the cancel
        // listener without reporting a purchase outcome.
        assertEquals(1, npay.getDialogStatus());
        npay.reportCancel();
        assertEquals(List.of(1), cancelled);
        assertTrue(outcomes.isEmpty());
    }

    @Test
    public void theCarrierProcessChargesTheChosenProfile() {
        // With inapp_process 1, the confirmation shows a profile spinner with the server's two
        // carrier profiles, balance and bill. The finally block resets it to 0 for the other
        // tests.
        standIn.setInappProcess(1);
        try {
            NPay npay = npay(activity());
            identify(npay, "telcel", "5512345002");
            standIn.markPaid("5512345002");

            npay.requestPurchase("coins_100");
            idle();
            AlertDialog confirmation = shownDialog();
            Spinner profiles = views(confirmation, Spinner.class).get(0);
            assertEquals(2, profiles.getCount());
            // Index 1 is bill, which the server records as lastPaymentProfile when it charges the
            // checkout.
            profiles.setSelection(1);
            press(confirmation, DialogInterface.BUTTON_POSITIVE);

            assertEquals(List.of(true), outcomes);
            assertEquals("bill", standIn.lastPaymentProfile());
        } finally {
            standIn.setInappProcess(0);
        }
    }

    @Test
    public void theTermsTextOpensTheTermsPageOfTheDevicesCountry() throws Exception {
        NPay npay = npay(activity());
        identify(npay, "telcel", "5512345003");

        npay.requestPurchase("coins_100");
        idle();
        // The terms link is the first TextView whose text starts with T, and get() fails the test
        // if there is none.
        views(shownDialog(), TextView.class).stream()
                .filter(v -> v.getText().toString().startsWith("T")).findFirst().get().performClick();

        WebView page = views(ShadowDialog.getLatestDialog(), WebView.class).get(0);
        // The path names us, the device's country, while the customer was identified with telcel.
        assertEquals("https://api.paygate.example/terms/us/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void wrongInputKeepsTheFormsOpenAndOfflineShowsTheNoNetworkDialog() throws Exception {
        Activity activity = activity();
        NPay npay = npay(activity);
        npay.requestPurchase("coins_100");
        idle();
        runCredentialsPage(npay.getPayment().cv);

        AlertDialog numberForm = shownDialog();
        // 55-1234 is rejected: the form stays open and a toast explains why.
        answer(numberForm, "55-1234");
        assertTrue(numberForm.isShowing());
        assertEquals("The phone number is not valid.", ShadowToast.getTextOfLatestToast());

        answer(numberForm, "5512345004");
        AlertDialog pinForm = shownDialog();
        // Pressing OK with no PIN typed is rejected as not digits only, and the form stays open.
        press(pinForm, DialogInterface.BUTTON_POSITIVE);
        assertTrue(pinForm.isShowing());
        assertEquals("The PIN must be digits only.", ShadowToast.getTextOfLatestToast());
        // The form has to be closed by hand, since rejected input leaves it showing.
        pinForm.dismiss();

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the request shows the connect-to-the-Internet dialog and reports
        // no outcome.
        shadowOf(cm).setActiveNetworkInfo(null);
        npay.requestPurchase("coins_100");
        idle();
        assertEquals("Connect to the Internet and try again.", shadowOf(shownDialog()).getMessage().toString());
        assertTrue(outcomes.isEmpty());
    }
}
