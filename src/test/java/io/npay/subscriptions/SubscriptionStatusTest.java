/*
 * Checks NPay.getSubscriptionStatus end to end against the BillingStandIn server, with each
 * decision appended to allowed. An identified but unpaid number is denied with the null rule's
 * message. After markPaid makes its parent subscription active, the next check allows. Without
 * credentials, the check first goes through the credentials page and the number and PIN forms.
 */
package io.npay.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import io.npay.StandInTestBase;
import io.npay.activity.NPay;
import io.npay.custom_view.NPayCustomView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SubscriptionStatusTest extends StandInTestBase {

    private final List<Boolean> allowed = new ArrayList<>();

    @Test
    public void anUnpaidCustomerIsDeniedAndAPaidOneAllowed() {
        Activity activity = activity();
        NPay npay = new NPay(activity);
        npay.setSubscriptionStatusReceivedListener(allowed::add);
        identify(npay, "telcel", "5512345201");

        npay.getSubscriptionStatus();
        idle();
        assertEquals(List.of(false), allowed);
        assertEquals("Subscribe to use this app.", ShadowToast.getTextOfLatestToast());
        // The rules fetched during the check are kept, marked by rules_obtained 1.
        assertEquals(1, activity.getSharedPreferences("susc_preferences", Context.MODE_PRIVATE).getInt("rules_obtained", 0));

        standIn.markPaid("5512345201");
        npay.getSubscriptionStatus();
        idle();
        assertEquals(List.of(false, true), allowed);
    }

    @Test
    public void withoutCredentialsTheCustomerIsIdentifiedFirst() throws Exception {
        NPay npay = new NPay(activity());
        npay.setSubscriptionStatusReceivedListener(allowed::add);

        npay.getSubscriptionStatus();
        idle();
        // The credentials view is read from NPay's userCredentials field by the base class's field
        // helper.
        runCredentialsPage((NPayCustomView) field(field(npay, "userCredentials"), "cv"));
        answer(shownDialog(), "5512345202");
        answer(shownDialog(), pinDigits("5512345202"));

        assertTrue(npay.hasValidCustomerData());
        // Identification completes, but the new number has no paid subscription, so the decision
        // is still a deny.
        assertEquals(List.of(false), allowed);
    }
}
