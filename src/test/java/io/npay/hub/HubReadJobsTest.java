/*
 * Exercises the hub's read-only requests (services, one service's detail, service information and
 * subscription verification) against BillingStandIn. All four listeners feed one list, and because
 * background work runs inline and results are posted in call order, received.get(i) is the result
 * of the i-th call. Failures of every kind arrive as null, while with no network nothing arrives
 * at all.
 */
package io.npay.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import io.npay.StandInTestBase;
import io.npay.activity.NPay;
import io.npay.hub.service_detail.ServiceDetailItem;
import io.npay.hub.services.ServiceItem;
import io.npay.hub_service_information.ServiceInformationItem;
import io.npay.hub_subscriptions.HubSubscriptions;
import io.npay.hub_verify_subscription.SubscriptionInformationItem;
import io.npay.hub_verify_subscription.SubscriptionItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.BillingStandIn;

public class HubReadJobsTest extends StandInTestBase {

    /**
     * Shared by every listener; element types differ, so each test casts by the position it
     * expects.
     */
    private final List<Object> received = new ArrayList<>();

    private NPay npay(Activity activity) {
        NPay npay = new NPay(activity);
        npay.setOnServiceItemReceivedListener(received::add);
        npay.setOnServiceDetailReceivedListener(received::add);
        npay.setOnServiceInformationReceivedListener(received::add);
        npay.setOnSubscriptionReceivedListener(received::add);
        return npay;
    }

    @Test
    public void servicesListTheHubsServices() {
        npay(activity()).getServices().getServices();
        idle();

        @SuppressWarnings("unchecked")
        List<ServiceItem> services = (List<ServiceItem>) received.get(0);
        assertEquals(2, services.size());
        assertEquals("101", services.get(0).getIdService());
        assertEquals("Daily news", services.get(0).getName());
        assertEquals("day", services.get(0).getHubDetails().getInterval());
        assertEquals(10, services.get(0).getHubDetails().getAmount());
    }

    @Test
    public void serviceDetailDescribesOneService() {
        npay(activity()).getServiceDetails().getServiceDetails("102");
        idle();

        ServiceDetailItem detail = (ServiceDetailItem) received.get(0);
        assertEquals("102", detail.getIdService());
        assertEquals("Music club", detail.getName());
        assertEquals("week", detail.getInterval());
        assertEquals(2500, detail.getAmount());
        assertEquals("MXN", detail.getCurrency());
    }

    @Test
    public void verifyAndInformationReportTheCustomersSubscription() {
        standIn.markPaid("525512345678");
        // VerifySub is called after the static HubSubscriptions.msisdn is set to the paid number;
        // being static, the value persists into later tests.
        HubSubscriptions.msisdn = "525512345678";
        NPay npay = npay(activity());

        npay.VerifySub().VerifySub("101");
        idle();
        SubscriptionItem verified = (SubscriptionItem) received.get(0);
        assertEquals(1, verified.getActiveSubscriptions());
        // The verified item nests data items, each holding subscription details; the first detail
        // supplies the id for the information request.
        SubscriptionInformationItem subscription = verified.getDataItem().get(0).getSubDetailItem().get(0);
        assertEquals("active", subscription.getStatus());

        npay.getServiceInformation().getServiceInformation(subscription.getIdSubscription(), "101");
        idle();
        ServiceInformationItem information = (ServiceInformationItem) received.get(1);
        assertEquals(subscription.getIdSubscription(), information.getIdSubscription());
        assertEquals("101", information.getIDService());
        assertEquals("active", information.getStatus());
    }

    @Test
    public void anUnknownIdOrAnEmptyAnswerGivesNull() throws Exception {
        NPay npay = npay(activity());
        // Three lookups of ids the server does not know are queued before one idle(), and their
        // nulls arrive in that order.
        npay.getServiceDetails().getServiceDetails("999");
        npay.getServiceInformation().getServiceInformation("sub-999", "101");
        npay.VerifySub().VerifySub("999");
        idle();

        // With no server at all the services request fails and also gives null; the server is
        // restarted even if the calls throw.
        standIn.stop();
        try {
            npay.getServices().getServices();
            idle();
        } finally {
            standIn = BillingStandIn.start();
        }
        // A 200 answer whose data holds no list of services is the fifth case, and it must also
        // give null.
        whileEveryAnswerIs("{\"meta\":{\"code\":200,\"status\":\"OK\"},\"data\":{\"object\":\"service\"}}", () -> {
            npay.getServices().getServices();
            idle();
        });

        // Five calls give five nulls: three unknown ids, one unreachable server and one empty
        // answer.
        assertEquals(5, received.size());
        for (Object result : received) {
            assertNull(result);
        }
    }

    @Test
    @Config(qualifiers = "pt")
    public void aLanguageAServiceHasNoTextInFallsBackToEnglish() {
        NPay npay = npay(activity());
        npay.getServices().getServices();
        npay.getServiceDetails().getServiceDetails("102");
        idle();

        @SuppressWarnings("unchecked")
        List<ServiceItem> services = (List<ServiceItem>) received.get(0);
        assertEquals("Daily news", services.get(0).getName());
        assertEquals("A new album every week", services.get(1).getDescription());
        assertEquals("Music club", ((ServiceDetailItem) received.get(1)).getName());
    }

    @Test
    public void anAppWithoutMetaDataIsRefusedWithoutACrash() {
        Activity activity = activity();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = null;
        NPay npay = npay(activity);
        npay.setOnSubscriptionCancelledListener(received::add);

        npay.getServices().getServices();
        npay.CancelSubscription().CancelSubscription("sub-1", "NEWS", "101");
        idle();

        // Of the two calls, exactly one result, a null, reaches the list.
        assertEquals(1, received.size());
        assertNull(received.get(0));
        assertNull(shownDialog());
    }

    @Test
    public void noNetworkStartsNoRequest() {
        Activity activity = activity();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the SDK skip the requests, so no listener is called, not
        // even with null.
        shadowOf(cm).setActiveNetworkInfo(null);
        NPay npay = npay(activity);

        npay.getServices().getServices();
        npay.getServiceDetails().getServiceDetails("101");
        npay.getServiceInformation().getServiceInformation("sub-1", "101");
        npay.VerifySub().VerifySub("101");
        idle();

        assertTrue(received.isEmpty());
    }
}
