/*
 * Walks the hub subscription flows end to end against BillingStandIn: creating behind a
 * confirmation dialog, the first-time path through terms, credentials page, MSISDN form and PIN
 * SMS, cancelling, the two-step SMS PIN, and refusals. Created and cancelled results go to their
 * own lists, while verification reports and service information share reports, in arrival order.
 */
package io.npay.hub_subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import io.npay.StandInTestBase;
import io.npay.activity.NPay;
import io.npay.custom_view.NPayCustomView;
import io.npay.hub_cancel_subscription.CancelResponse;
import io.npay.hub_send_pin.PinItem;
import io.npay.hub_send_pin.SendPin;
import io.npay.hub_service_information.ServiceInformationItem;
import io.npay.hub_verify_subscription.SubscriptionItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HubSubscriptionJobsTest extends StandInTestBase {

    private final List<SubscriptionResponse> created = new ArrayList<>();
    private final List<CancelResponse> cancelled = new ArrayList<>();
    /**
     * Holds SubscriptionItem and ServiceInformationItem results alike, so tests cast by position.
     */
    private final List<Object> reports = new ArrayList<>();

    private NPay npay(Activity activity) {
        NPay npay = new NPay(activity);
        npay.setOnSubscriptionCreatedListener(created::add);
        npay.setOnSubscriptionCancelledListener(cancelled::add);
        npay.setOnSubscriptionReceivedListener(reports::add);
        npay.setOnServiceInformationReceivedListener(reports::add);
        return npay;
    }

    @Test
    public void aCustomerWithCredentialsConfirmsAndGetsAPendingSubscription() {
        NPay npay = npay(activity());
        identify(npay, "telcel", "5512345301");

        npay.CreateSubscription("101", "NEWS", "app");
        idle();
        // The confirmation dialog must be accepted before anything is sent; the result and the
        // success dialog follow in the idle that press runs.
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, created.size());
        assertEquals("101", created.get(0).getIDService());
        assertEquals("pending", created.get(0).getStatus());
        assertEquals("Successfully subscribed", shadowOf(shownDialog()).getTitle().toString());
    }

    @Test
    public void aNewCustomerAcceptsTheTermsAndIsIdentifiedByThePinSms() throws Exception {
        Activity activity = activity();
        NPay npay = npay(activity);

        npay.CreateSubscription("102", "MUSIC", "app");
        idle();
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        // The credentials view is reached by reflection through hubSub, userCredentials and cv,
        // since otherwise only the page's script would deliver its JSON.
        runCredentialsPage((NPayCustomView) field(field(field(npay, "hubSub"), "userCredentials"), "cv"));

        // The MSISDN is typed without the country prefix; the stored msisdn later carries 52 in
        // front.
        answer(shownDialog(), "5512345302");
        // Captured before the SMS broadcast so that press acts on this exact form, whatever else
        // shows afterwards.
        AlertDialog pinForm = shownDialog();
        // The broadcast carries the text the server sent to the prefixed number; the form is then
        // accepted without typing, so the PIN must come from this SMS.
        activity.sendBroadcast(smsReceived("5550100", standIn.lastSms("525512345302")));
        idle();
        press(pinForm, DialogInterface.BUTTON_POSITIVE);

        assertTrue(npay.hasValidCustomerData());
        assertEquals("pending", created.get(0).getStatus());
        assertEquals("525512345302", HubSubscriptions.msisdn);

        npay.VerifySub().VerifySub("102");
        idle();
        npay.getServiceInformation().getServiceInformation(created.get(0).getIdSubscription(), "102");
        idle();
        assertEquals(1, ((SubscriptionItem) reports.get(0)).getCount());
        assertEquals("pending", ((ServiceInformationItem) reports.get(1)).getStatus());
    }

    @Test
    public void cancellingAsksFirstThenEndsTheSubscription() {
        NPay npay = npay(activity());
        identify(npay, "telcel", "5512345303");
        // Creating through HubSubscriptions.CreateSub directly skips the confirmation dialog and
        // yields an id to cancel.
        new HubSubscriptions(activity(), created::add).CreateSub(standin.BillingStandIn.SDK_KEY, "5512345303", "101", "NEWS", "app");
        idle();
        String id = created.get(0).getIdSubscription();

        npay.CancelSubscription().CancelSubscription(id, "NEWS", "101");
        idle();
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(id, cancelled.get(0).getIdSubscription());
        assertEquals("canceled", cancelled.get(0).getStatus());
        assertEquals("Successfully cancelled", shadowOf(shownDialog()).getTitle().toString());
    }

    @Test
    public void theTwoStepPinConfirmsTheSubscriptionBeingCreated() {
        Activity activity = activity();
        NPay npay = npay(activity);
        identify(npay, "telcel", "5512345304");
        npay.CreateSubscription("101", "NEWS", "sms");
        idle();
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        // The SMS count is taken after creation, so the check below sees exactly the one message
        // SendPin sends.
        int sms = standIn.smsCount("5512345304");
        List<PinItem> pins = new ArrayList<>();

        // SendPin is given no subscription id, yet the pin it reports must name the subscription
        // just created.
        new SendPin(activity, pins::add).sendPin();
        idle();

        assertEquals("pin", pins.get(0).getObject());
        assertEquals(created.get(0).getIdSubscription(), pins.get(0).getIdSubscription());
        assertEquals("pending", pins.get(0).getStatus());
        assertEquals(sms + 1, standIn.smsCount("5512345304"));
    }

    @Test
    public void decliningSendsNothingAndFailuresGiveNull() {
        Activity activity = activity();
        NPay npay = npay(activity);
        identify(npay, "telcel", "5512345305");

        npay.CreateSubscription("101", "NEWS", "app");
        idle();
        // Declining sends nothing, which is why the later verification counts zero subscriptions.
        press(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Set directly without the 52 prefix, matching the msisdn that identify used.
        HubSubscriptions.msisdn = "5512345305";
        npay.VerifySub().VerifySub("101");
        idle();
        assertEquals(0, ((SubscriptionItem) reports.get(0)).getCount());

        new HubSubscriptions(activity, created::add).CreateSub(standin.BillingStandIn.SDK_KEY, "5512345305", "101", "NEWS", "app");
        idle();
        npay.CancelSubscription().CancelSubscription(created.get(0).getIdSubscription(), "NEWS", "101");
        idle();
        press(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.isEmpty());

        // The newest showing dialog, possibly null, must be unchanged after asking for unknown
        // service 999, so that request opens no dialog.
        AlertDialog before = shownDialog();
        npay.CreateSubscription("999", "NONE", "app");
        idle();
        assertEquals(before, shownDialog());

        // A refused key calls the created listener with null, which becomes the second entry.
        new HubSubscriptions(activity, created::add).CreateSub("unknown-key", "5512345305", "101", "NEWS", "app");
        idle();
        assertEquals(2, created.size());
        assertNull(created.get(1));
    }
}
