/*
 * Drives the catalog helper against BillingStandIn: a fetch stores items and their translations,
 * stale local rows vanish, a restore lists bought non-consumables, and refusals or a missing
 * identity show dialogs. Every catalog callback appends its type and its list to two parallel
 * lists, so entry i of each belongs to the same call.
 */
package io.npay.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import io.npay.StandInTestBase;
import io.npay.activity.NPay;
import io.npay.db_conn.NPayQueryHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class CatalogJobsTest extends StandInTestBase {

    /**
     * Index-aligned with results; the tests expect type 1 for a catalog fetch and 2 for a restore.
     */
    private final List<Integer> types = new ArrayList<>();
    private final List<List<NPayCatalogItem>> results = new ArrayList<>();

    private NPay npay(Activity activity) {
        NPay npay = new NPay(activity);
        npay.setOnCatalogReceivedListener((type, items) -> {
            types.add(type);
            results.add(items);
        });
        return npay;
    }

    @After
    public void restoreLocale() {
        // The default Locale is JVM-wide, so a test that switches to es-MX would otherwise leak
        // Spanish into later tests.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void theCatalogIsStoredWithItsTranslations() {
        NPay npay = npay(activity());

        npay.getNpayCatalog().getCatalog();
        idle();

        assertEquals(List.of(1), types);
        assertEquals(3, results.get(0).size());
        NPayCatalogItem item = npay.getNpayCatalog().getItemInfo("premium_unlock");
        assertEquals("Premium", item.getName());
        assertEquals("Unlocks every level", item.getDescription());
        assertEquals("4.99 USD", item.getformattedLocalPrice());
        assertFalse(item.isConsumable());
        assertFalse(npay.getNpayCatalog().isPurchased("premium_unlock"));

        // Switching the locale after the fetch still changes the description, so the translation
        // is picked when the item is read, not when it is stored.
        Locale.setDefault(new Locale("es", "MX"));
        assertEquals("Una bolsa de 100 monedas", npay.getNpayCatalog().getItemInfo("coins_100").getDescription());
    }

    @Test
    public void anItemTheServerNoLongerSendsDropsOutOfTheCatalog() {
        Activity activity = activity();
        // Writes a row straight into the catalog table before the fetch, as if left over from an
        // earlier one.
        new NPayQueryHandler(activity).insert("INSERT INTO catalog (id_item, sku, i_type, purchased) VALUES ('9', 'old_item', 0, 0)");
        NPay npay = npay(activity);

        npay.getNpayCatalog().getCatalog();
        idle();

        assertEquals(3, results.get(0).size());
        // A sku the catalog no longer holds gives back an item with a null sku rather than null
        // itself.
        assertNull(npay.getNpayCatalog().getItemInfo("old_item").getSku());
    }

    @Test
    public void restoreBringsBackWhatTheCustomerBought() {
        NPay npay = npay(activity());
        identify(npay, "telcel", "5512345101");
        standIn.markPaid("5512345101");
        npay.setOnOnPurchaseDataListener((purchased, item) -> { });
        npay.requestPurchase("ad_free");
        idle();
        // Accepting the purchase dialog completes the buy, after which isPurchased reads true.
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(npay.getNpayCatalog().isPurchased("ad_free"));

        npay.getNpayCatalog().getPurchasedNonConsumableItems();
        idle();

        // The last callback is the restore's: type 2, holding only the non-consumable ad_free.
        assertEquals(2, (int) types.get(types.size() - 1));
        List<NPayCatalogItem> restored = results.get(results.size() - 1);
        assertEquals(1, restored.size());
        assertEquals("ad_free", restored.get(0).getSku());
        // Once the customer is identified, the local price applies.
        assertEquals("55.0 MXN", restored.get(0).getformattedLocalPrice());
    }

    @Test
    public void withoutAnIdentityRestoreAsksToRegister() {
        NPay npay = npay(activity());

        npay.getNpayCatalog().getPurchasedNonConsumableItems();
        idle();

        AlertDialog dialog = shownDialog();
        assertEquals("Registration required", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
        // The listener gets nothing here, unlike a refused fetch, which still calls it.
        assertTrue(types.isEmpty());
    }

    @Test
    public void aCatalogTheServerRefusesShowsItsDialog() throws Exception {
        Activity activity = activity();
        PackageManager pm = activity.getPackageManager();
        // Overwrites the manifest's sdk_key meta-data before NPay is built, so the server refuses
        // this app's requests.
        shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putString("sdk_key", "unknown-key");
        NPay npay = npay(activity);

        npay.getNpayCatalog().getCatalog();
        idle();

        assertEquals("Catalog not found", shadowOf(shownDialog()).getTitle().toString());
        // A refusal still calls the listener once, with type 1 and an empty list, besides showing
        // the dialog.
        assertEquals(List.of(1), types);
        assertTrue(results.get(0).isEmpty());
    }
}
