/*
 * Tests how a subscription decision follows from rules stored in the susc_preferences
 * SharedPreferences. These rules are per-status action codes, a stored access counter, messages
 * and URLs. decide feeds NPayAsyncSubscriptionStatusTask a hand-made server answer, so only the
 * rules are exercised. The later tests go through NPaySubscription, which fetches rules and status
 * from the BillingStandIn server or, when offline, spends stored accesses.
 */
package io.npay.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import io.npay.StandInTestBase;
import io.npay.resources.NPayConstants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The business rules that decide a subscription status, as the status task applies them. */
public class SubscriptionRulesTest extends StandInTestBase {

    private Activity activity;
    private SharedPreferences rules;
    private final List<Boolean> allowed = new ArrayList<>();

    @Before
    public void storeRules() {
        activity = activity();
        rules = activity.getSharedPreferences("susc_preferences", Context.MODE_PRIVATE);
        // rules_obtained 1 marks rules as already stored, and 3 is the access maximum that actions
        // 4 and 5 count against. Each test adds the keys it needs.
        rules.edit().putInt("rules_obtained", 1).putInt("max_allowed_accesses", 3)
                .putString("subscription_url", "https://api.paygate.example/terms/default/").commit();
    }

    /**
     * Runs both task callbacks on this thread, with data wrapped in a 200 envelope and no network.
     * The result is the first decision given to the listener, and get(0) throws
     * IndexOutOfBoundsException if none came.
     */
    private boolean decide(String data) {
        List<Boolean> out = new ArrayList<>();
        NPayAsyncSubscriptionStatusTask task = new NPayAsyncSubscriptionStatusTask(out::add, activity);
        task.onPreExecute();
        task.onPostExecute("{\"meta\":{\"code\":200},\"data\":" + data + "}");
        return out.get(0);
    }

    /**
     * For example, decide("created", 3) writes action_created=3 and then sends status created.
     */
    private boolean decide(String status, int action) {
        rules.edit().putInt("action_" + status, action).commit();
        return decide("{\"status\":\"" + status + "\"}");
    }

    private int accesses() {
        // -100 tells a missing allowed_accesses apart from any count the code writes.
        return rules.getInt("allowed_accesses", -100);
    }

    @Test
    public void eachActionDecides() {
        rules.edit().putString("created_msj_en", "Not yet").putString("created_url", "https://api.paygate.example/terms/mx/").commit();

        // Action 0 denies and toasts the English message created_msj_en.
        assertEquals(false, decide("created", 0));
        assertEquals("Not yet", ShadowToast.getTextOfLatestToast());
        // Actions 2 and 3 deny, and 3 also opens created_url.
        assertEquals(true, decide("created", 1));
        assertEquals(false, decide("created", 2));
        assertEquals(false, decide("created", 3));
        assertEquals("https://api.paygate.example/terms/mx/", shadowOf(activity).getNextStartedActivity().getDataString());
        // Action 4 denies at 0 accesses. With the key removed, 5 allows, and 6 denies and starts
        // an ACTION_VIEW intent.
        rules.edit().putInt("allowed_accesses", 0).commit();
        assertEquals(false, decide("created", 4));
        rules.edit().remove("allowed_accesses").commit();
        assertEquals(true, decide("created", 5));
        assertEquals(false, decide("created", 6));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // An unknown action code and a status with no action key both deny.
        assertEquals(false, decide("created", 99));
        assertEquals(false, decide("{\"status\":\"unheard_of\"}"));
    }

    @Test
    public void activeRenewedAndCancelingRefillTheAccesses() {
        for (String status : new String[]{"active", "successful_renewal", "canceling"}) {
            rules.edit().putInt("allowed_accesses", 0).commit();
            // Starting from 0, action 4 allows and leaves 2 for these statuses, which is the
            // maximum of 3 minus this access.
            assertEquals(status, true, decide(status, 4));
            assertEquals(status, 2, accesses());
        }
    }

    @Test
    public void aNullStatusEmptiesTheAccesses() {
        rules.edit().putInt("action_null", 4).putInt("allowed_accesses", 2).commit();

        // A JSON null status is looked up as action_null. It denies and sets the counter to 0,
        // even though 2 accesses were left.
        assertEquals(false, decide("{\"status\":null}"));
        assertEquals(0, accesses());
    }

    @Test
    public void aCanceledSubscriptionIsAllowedOnlyWithinItsInterval() {
        rules.edit().putInt("action_canceled", 3).putInt("action_canceled_allow", 1)
                .putString("canceled_url", "https://api.paygate.example/terms/gt/").putInt("allowed_accesses", 2).commit();
        long now = System.currentTimeMillis() / 1000;
        String service = ",\"service\":{\"interval\":\"week\",\"interval_count\":1}}";

        // Times are Unix seconds. The last update, one day back, lies inside the one-week
        // interval, so action_canceled_allow 1 allows and no URL opens.
        assertEquals(true, decide("{\"status\":\"canceled\",\"created\":" + (now - 86400 * 20) + ",\"updated\":" + (now - 86400) + service));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Without updated, a creation 10 days back lies outside one week, so action 3 denies,
        // empties the accesses and opens canceled_url.
        assertEquals(false, decide("{\"status\":\"canceled\",\"created\":" + (now - 86400 * 10) + service));
        assertEquals(0, accesses());
        assertEquals("https://api.paygate.example/terms/gt/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void actionsFourAndFiveCountTheAccessesDown() {
        rules.edit().putInt("allowed_accesses", 2).commit();
        // With 2 stored, the checks go from 2 to 1 (allowed), then 1 to 0 (allowed), and at 0 the
        // check is denied.
        assertEquals(true, decide("pending_renewal", 4));
        assertEquals(true, decide("pending_renewal", 4));
        assertEquals(false, decide("pending_renewal", 4));
        assertEquals(0, accesses());

        rules.edit().remove("allowed_accesses").commit();
        // With no count stored, action 5 starts from 3 and uses one, leaving 2. Two more checks
        // reach 0, and the fourth check is denied.
        assertEquals(true, decide("pending", 5));
        assertEquals(2, accesses());
        assertEquals(true, decide("pending", 5));
        assertEquals(true, decide("pending", 5));
        assertEquals(false, decide("pending", 5));
    }

    private NPaySubscription subscription() {
        return new NPaySubscription(activity, allowed::add, activity);
    }

    @Test
    public void cachedRulesAreUsedUntilTheyExpire() {
        // The stored rules are valid for another minute, so they are used and action_null 1
        // allows.
        rules.edit().putInt("action_null", 1).putLong("expiration_date", System.currentTimeMillis() + 60000).commit();
        subscription().getSubscriptionStatus();
        idle();

        // The rules have expired, so they are fetched from the server. Its null rule is action 0
        // with expiration_days 1, which explains the deny, the stored 0 and the expiry more than
        // half a day ahead.
        rules.edit().putLong("expiration_date", System.currentTimeMillis() - 1).commit();
        subscription().getSubscriptionStatus();
        idle();

        // The stand-in's rules deny a customer with no subscription.
        assertEquals(List.of(true, false), allowed);
        assertEquals(0, rules.getInt("action_null", -1));
        assertTrue(rules.getLong("expiration_date", 0) > System.currentTimeMillis() + NPayConstants._DAY_MS / 2);
    }

    @Test
    public void aFailedRulesFetchDenies() {
        // The server answers 401 to an unknown sdk_key. With rules_obtained 0 the rules must be
        // fetched, so the failed fetch decides a deny.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("sdk_key", "unknown-key");
        rules.edit().putInt("rules_obtained", 0).commit();

        subscription().getSubscriptionStatus();
        idle();

        assertEquals(List.of(false), allowed);
    }

    @Test
    public void offlineEachCheckUsesOneStoredAccess() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        rules.edit().putInt("allowed_accesses", 1).putString("offline_allow_msj_en", "Offline access counted")
                .putString("offline_deny_msj_en", "No offline accesses left").commit();

        // Offline with 1 stored access: this check uses it and shows offline_allow's message, and
        // the next finds none and shows offline_deny's message.
        subscription().getSubscriptionStatus();
        idle();
        assertEquals("Offline access counted", shadowOf(shownDialog()).getMessage().toString());
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);

        subscription().getSubscriptionStatus();
        idle();
        assertEquals("No offline accesses left", shadowOf(shownDialog()).getMessage().toString());
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(true, false), allowed);

        rules.edit().clear().commit();
        // With every rule cleared, the offline check only shows a No connection dialog and reports
        // no decision.
        subscription().getSubscriptionStatus();
        idle();
        assertEquals("No connection", shadowOf(shownDialog()).getTitle().toString());
        assertEquals(2, allowed.size());
    }
}
