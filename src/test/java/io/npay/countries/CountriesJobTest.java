/*
 * Checks the countries request: a success lists countries with their carriers in server order, a
 * refused key gives an empty list, and an unreachable server gives null.
 */
package io.npay.countries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import io.npay.StandInTestBase;
import io.npay.activity.NPay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.BillingStandIn;

public class CountriesJobTest extends StandInTestBase {

    /**
     * One entry per callback, in arrival order.
     */
    private final List<ArrayList<NPayCountry>> received = new ArrayList<>();

    @Test
    public void countriesArriveWithTheirCarriers() {
        NPay npay = new NPay(activity());
        npay.setOnCountriesReceivedListener(received::add);

        npay.getCountriesList();
        idle();

        ArrayList<NPayCountry> countries = received.get(0);
        assertEquals(2, countries.size());
        NPayCountry mexico = countries.get(0);
        assertEquals("mx", mexico.getCountryCode());
        assertEquals(52, (int) mexico.getPrefix());
        assertEquals(10, (int) mexico.getMinLength());
        assertEquals("telcel", mexico.getCarriers().get(0).getIdentifier());
        assertEquals("Movistar", mexico.getCarriers().get(1).getName());
    }

    @Test
    public void aRefusedRequestGivesAnEmptyListAndAFailedOneNull() throws Exception {
        Activity activity = activity();
        NPay npay = new NPay(activity);
        npay.setOnCountriesReceivedListener(received::add);
        // The key is changed after NPay is built and the request is still refused, so the key is
        // read when each request is made.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("sdk_key", "unknown-key");
        npay.getCountriesList();
        idle();
        assertTrue(received.get(0).isEmpty());

        // With no server the request fails outright, which arrives as null rather than an empty
        // list; the finally block restarts the server for later tests.
        standIn.stop();
        try {
            npay.getCountriesList();
            idle();
        } finally {
            standIn = BillingStandIn.start();
        }

        assertEquals(2, received.size());
        assertNull(received.get(1));
    }
}
