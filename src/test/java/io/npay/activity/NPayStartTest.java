/*
 * Builds NPay on an activity that implements the catalog and purchase listeners and checks which
 * helpers come into being.
 */
package io.npay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import io.npay.StandInTestBase;
import io.npay.catalog.NPayCatalogItem;
import io.npay.catalog.OnCatalogReceivedListener;
import io.npay.purchase_payment.OnPurchaseDataListener;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.BillingStandIn;

public class NPayStartTest extends StandInTestBase {

    /**
     * Empty listener bodies are enough, because the test relies only on the activity implementing
     * these listener types.
     */
    public static class ShopActivity extends Activity implements OnCatalogReceivedListener, OnPurchaseDataListener {
        public void OnCatalogReceived(int responseType, List<NPayCatalogItem> result) {
        }

        public void OnPurchaseDataReceived(boolean purchased, NPayCatalogItem item) {
        }
    }

    @Test
    public void startingBuildsTheDeviceInfoAndTheHelpersOfTheActivitysListeners() throws Exception {
        NPay npay = new NPay(Robolectric.buildActivity(ShopActivity.class).setup().get());

        // The device info is expected to carry the sdk_key from the app's meta-data, which equals
        // BillingStandIn.SDK_KEY.
        assertEquals(BillingStandIn.SDK_KEY, npay.getNpayDeviceInfo().getDeviceInfo().getString("sdk_key"));
        assertNotNull(npay.getNpayCatalog());
        assertNotNull(npay.getPayment());
        // No hub listeners were set, so the services and service-details helpers are expected to
        // stay null.
        assertNull(npay.getServices());
        assertNull(npay.getServiceDetails());
    }
}
