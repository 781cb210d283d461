/*
 * Gives each Robolectric test class one running BillingStandIn and makes the SDK's AsyncTask
 * background work run inline, while results still wait on the paused main looper until idle() runs
 * them. The helpers act out what a user, a browser or the phone would do: pressing dialog buttons,
 * filling forms, running a credentials page's script, reading the PIN from the last SMS and
 * broadcasting an incoming SMS. A test calls an SDK method, then idle(), then inspects its
 * listeners or shownDialog().
 */
package io.npay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import io.npay.activity.NPay;
import io.npay.custom_view.NPayCustomView;
import io.npay.pin.OnPinInfoReceivedListener;
import io.npay.user_credentials.OnJSCredentialsInterface;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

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

    /**
     * Static and shared by all tests of a class; every helper that stops it starts a new one and
     * reassigns this field, so later tests still have a server.
     */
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
        // Background work now runs on the calling thread at execute, so tasks started in order
        // finish in order; their onPostExecute is still posted to the main looper and runs only at
        // idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs a job while every request gets this body with code 200 instead of the stand-in's
     * answer, as from a server that answers something unexpected or a proxy's error page.
     */
    protected static void whileEveryAnswerIs(String body, Runnable job) throws Exception {
        // The usual server is stopped so that this one alone answers; the finally block starts a
        // replacement even when the job throws.
        standIn.stop();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            // The request body is read in full before answering, so a POST is drained the same as
            // a GET.
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        try {
            job.run();
        } finally {
            server.stop(0);
            standIn = BillingStandIn.start();
        }
    }

    protected static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs what the SDK has posted to the main thread: task results, dialogs, toasts. */
    protected static void idle() {
        // Runs queued main-looper work until none is ready, including work posted while idling,
        // such as a dialog shown by a task's result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest dialog still showing that is not a progress dialog. */
    protected static AlertDialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans from the newest shown dialog back, skipping ProgressDialog (itself an AlertDialog)
        // and dismissed ones; returns null when none is still showing.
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
        // Idling after the click lets the button's handler post and run its follow-up work before
        // the test looks.
        idle();
    }

    /** The user types into a form's field and accepts it. */
    protected static void answer(AlertDialog form, String text) {
        // Takes the first EditText in layout order, so the form's text field must come first.
        views(form, EditText.class).get(0).setText(text);
        press(form, DialogInterface.BUTTON_POSITIVE);
    }

    /** What a browser does with a credentials page: fetch it, and its script's JSON. */
    protected static String credentialsPageJson(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Codes of 400 and above have no input stream, so the error stream is read and the script
        // is extracted either way.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        String page = out.toString(StandardCharsets.UTF_8);
        // Keeps what lies between the first setJson(' and the last '); and undoes \' escapes: for
        // setJson('{"a":1}'); the nine characters of setJson(' are skipped and {"a":1} is
        // returned.
        return page.substring(page.indexOf("setJson('") + 9, page.lastIndexOf("');")).replace("\\'", "'");
    }

    /** The credentials page that an NPayCustomView loaded: the host fetches it and runs its script. */
    protected static void runCredentialsPage(NPayCustomView customView) throws Exception {
        // View id 100 in the custom view's dialog_view is taken to be the WebView; its last loaded
        // URL is fetched here as a browser would.
        WebView page = (WebView) customView.dialog_view.findViewById(100);
        String json = credentialsPageJson(shadowOf(page).getLastLoadedUrl());
        ((OnJSCredentialsInterface) shadowOf(page).getJavascriptInterface("npayJson")).setJson(json);
        idle();
    }

    /** A private field of the SDK's, for the parts of a job that only a page or the user sees. */
    protected static Object field(Object target, String name) throws Exception {
        // Walks up the class hierarchy, since getDeclaredField sees only one class's own fields,
        // and returns the first match, private ones included.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The views of a type in a dialog, in layout order. */
    protected static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Depth-first, parent before children, which yields the layout order that answer() relies on.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** J6 as an app runs it: the PIN is sent, read from the SMS and validated. */
    protected static void identify(NPay npay, String carrier, String msisdn) {
        // A one-element array lets the anonymous listener hand back the PIN id, since a captured
        // local cannot be reassigned.
        final int[] pinId = new int[1];
        npay.setOnPinResponseReceivedListener(new OnPinInfoReceivedListener() {
            public void onSendPinResponseReceive(Integer idPinSent) {
                pinId[0] = idPinSent;
            }

            public void onValidatePinResponseReceive(boolean isValid) {
            }
        });
        npay.sendPin(carrier, msisdn);
        // This idle() must come before validatePin: it runs the send task's result and so fills
        // pinId; without it the id read would be 0.
        idle();
        npay.validatePin(pinId[0], pinDigits(msisdn), msisdn, carrier);
        idle();
    }

    protected static String pinDigits(String msisdn) {
        // Removes every non-digit, so a text like Your PIN is 4821 gives 4821; any other digits in
        // the text would be kept too.
        return standIn.lastSms(msisdn).replaceAll("[^0-9]", "");
    }

    /** What the phone broadcasts when an SMS arrives: one GSM deliver PDU with a UCS-2 body. */
    protected static Intent smsReceived(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                       // no service centre address
        pdu.write(0x04);                       // SMS-DELIVER
        // The address length counts digits, not bytes: 7 for 5550100.
        pdu.write(from.length());
        pdu.write(0x81);                       // unknown numbering plan
        // Digits are packed two per byte, low nibble first, with F padding an odd count: 5550100
        // becomes 5550100F and is written as 0x55 0x05 0x01 0xF0.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);                       // protocol identifier
        pdu.write(0x08);                       // UCS-2
        // Seven bytes fill the timestamp field that follows the coding scheme.
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x51, 0x21, 0x43, 0x65, 0x00});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // Under UCS-2 the length byte counts octets, two per character, so the text must stay
        // under 128 characters to fit in one byte.
        pdu.write(body.length);
        pdu.writeBytes(body);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }
}
