/*
 * Drives NPay's PIN calls against the BillingStandIn server and records what the PIN listener
 * reports. Each sent PIN id goes to sent and each validation result to valid, in call order, and
 * idle() lets the queued work finish before each assertion.
 */
package io.npay.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import io.npay.StandInTestBase;
import io.npay.activity.NPay;
import io.npay.resources.NPayDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PinJobsTest extends StandInTestBase {

    private final List<Integer> sent = new ArrayList<>();
    private final List<Boolean> valid = new ArrayList<>();

    private NPay npay(Activity activity) {
        NPay npay = new NPay(activity);
        npay.setOnPinResponseReceivedListener(new OnPinInfoReceivedListener() {
            public void onSendPinResponseReceive(Integer idPinSent) {
                sent.add(idPinSent);
            }

            public void onValidatePinResponseReceive(boolean isValid) {
                valid.add(isValid);
            }
        });
        return npay;
    }

    @Test
    public void aValidatedPinStoresTheCredentialsAndARefusedOneDoesNot() {
        Activity activity = activity();
        NPay npay = npay(activity);
        assertFalse(npay.hasValidCustomerData());

        // Four digits fail the server's [0-9]{8,15} number check, so it answers 400 and the
        // listener gets 0 as the PIN id.
        npay.sendPin("tigo_gt", "5550");
        idle();
        // The 0 is removed so that sent.get(0) below is the id of the next, accepted request.
        assertEquals(0, (int) sent.remove(0));

        npay.sendPin("tigo_gt", "55501234");
        idle();
        assertTrue(sent.get(0) > 0);
        String pin = pinDigits("55501234");

        // This PIN is sure to differ from the real one, so validation fails. The server drops a
        // PIN only after a match, so the same id can be validated again below.
        npay.validatePin(sent.get(0), pin.equals("0000") ? "1111" : "0000", "55501234", "tigo_gt");
        idle();
        assertEquals(List.of(false), valid);
        assertFalse(npay.hasValidCustomerData());

        npay.validatePin(sent.get(0), pin, "55501234", "tigo_gt");
        idle();
        assertEquals(List.of(false, true), valid);
        assertTrue(npay.hasValidCustomerData());
        // The server gives the validated customer tigo_gt's country, gt, from its country list,
        // and that is then the default country code.
        assertEquals("gt", NPayDeviceInfo.getDefaultCountryCode(activity));
    }

    @Test
    public void anAnswerThatIsNotJsonSendsNoPinAndValidatesNone() throws Exception {
        NPay npay = npay(activity());

        whileEveryAnswerIs("<html><body>502 Bad Gateway</body></html>", () -> {
            npay.sendPin("tigo_gt", "55501235");
            // The id 1 is arbitrary: since no answer parses as JSON, the listener gets 0 for the
            // send and false for the validation.
            npay.validatePin(1, "1234", "55501235", "tigo_gt");
            idle();
        });

        assertEquals(List.of(0), sent);
        assertEquals(List.of(false), valid);
        assertFalse(npay.hasValidCustomerData());
    }
}
