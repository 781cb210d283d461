/*
 * Drives the example activity through one purchase and one subscription, acting only where a user
 * or the carrier page would, and prints what changed after each step. Between calls, report keeps
 * its place in the log and the last toast it printed. Each block therefore shows only new listener
 * lines, and a toast only when its text differs. The steps must keep this order, because each
 * answer or press goes to the dialog the previous step left open.
 */
package io.npay.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import io.npay.StandInTestBase;
import io.npay.custom_view.NPayCustomView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the example app under Robolectric against the billing stand-in, doing only the host's part:
 * the credentials page's script, the user's typing and taps. It prints what each listener receives
 * and which dialog shows; it asserts nothing.
 */
public class ExampleRun extends StandInTestBase {

    private static final String MSISDN = "5512345678";

    /**
     * Index of the next unprinted log line under ExampleActivity.TAG; it only ever grows.
     */
    private int logged;
    /**
     * A toast whose text equals the last one printed is skipped, even if it is shown again.
     */
    private String lastToast;

    @Test
    public void run() throws Exception {
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle();
        report("Opened the app, which asks for the catalog");

        app.buy.performClick();
        idle();
        report("Tapped \"" + app.buy.getText() + "\": the app's info is fetched, then the header-enrichment page opens");
        // The custom view is read from the payment object by its field name "cv", so renaming that
        // field breaks this run.
        runCredentialsPage((NPayCustomView) field(app.npay.getPayment(), "cv"));
        report("The page's script ran: the carrier did not identify the subscriber");

        answer(shownDialog(), MSISDN);
        report("Typed " + MSISDN + " (Mexico, Telcel) and accepted");

        answer(shownDialog(), pinDigits(MSISDN));
        report("Typed the PIN from the SMS and accepted");

        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        report("Accepted the purchase");
        // This closes the dialog left after the purchase without a report, so the next report does
        // not show it.
        press(shownDialog(), DialogInterface.BUTTON_NEGATIVE);

        app.checkSubscription.performClick();
        idle();
        report("Tapped \"" + app.checkSubscription.getText() + "\"");

        app.subscribe.performClick();
        idle();
        report("Tapped \"" + app.subscribe.getText() + "\"");
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        report("Accepted the subscription");
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);

        // The second status check comes after the subscription, so its line can be compared with
        // the first one.
        app.checkSubscription.performClick();
        idle();
        report("Tapped \"" + app.checkSubscription.getText() + "\" again");
    }

    private void report(String step) {
        System.out.println("== " + step);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ExampleActivity.TAG);
        for (; logged < logs.size(); logged++) {
            System.out.println("   listener  " + logs.get(logged).msg);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("   toast     " + toast);
            lastToast = toast;
        }
        AlertDialog dialog = shownDialog();
        if (dialog != null) {
            CharSequence message = shadowOf(dialog).getMessage();
            System.out.println("   dialog    \"" + shadowOf(dialog).getTitle() + "\""
                    + (message == null ? "" : ": " + message.toString().replace("\n", " / ")));
        }
    }
}
