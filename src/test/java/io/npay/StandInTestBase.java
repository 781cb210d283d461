package io.npay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.BillingStandIn;

/**
 * Runs each test class against a fresh billing stand-in, with the SDK's AsyncTasks run in order on
 * the main thread so that a test can follow a job step by step.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    protected static BillingStandIn standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = BillingStandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @Before
    public void runTasksInOrder() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs what the SDK has posted to the main thread: task results, dialogs, toasts. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest dialog still showing that is not a progress dialog. */
    protected static AlertDialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** What a browser does with a credentials page: fetch it, and its script's JSON. */
    protected static String credentialsPageJson(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        String page = out.toString(StandardCharsets.UTF_8);
        return page.substring(page.indexOf("setJson('") + 9, page.lastIndexOf("');")).replace("\\'", "'");
    }
}
