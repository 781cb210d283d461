/*
 * Fetches catalog data for the listener given to the constructor, which it keeps for every
 * callback. getCatalog sends device identifiers with request type 1 to NPayCatalogTask.
 * getPurchasedNonConsumableItems first reads stored user credentials from the local database. It
 * then either starts NPayAsyncCatalogTask with request type 2 or shows a registration dialog. That
 * dialog receives this object as its process handler, and paymentAction re-enters the
 * purchased-items fetch. isPurchased and getItemInfo read only local storage, with no network
 * call.
 */
package io.npay.catalog;

import android.content.Context;
import android.database.Cursor;

import io.npay.custom_view.NPayCustomView;
import io.npay.custom_view.NPayDialogTexts;
import io.npay.db_conn.NPayQueryHandler;
import io.npay.network_resource.NPayNetworkHelper;
import io.npay.resources.NPayConstants;
import io.npay.resources.NPayDeviceInfo;
import io.npay.user_credentials.NPayProcessHandler;

import java.util.ArrayList;

public class NPayCatalog extends NPayProcessHandler {

    private OnCatalogReceivedListener onCatalogReceivedListener;

    private Context context;

    private NPayQueryHandler dbHandler;

    private NPayCatalogStorage catalogStorage;

    NPayDeviceInfo deviceInfo;

    public NPayCatalog(Context ctx, OnCatalogReceivedListener listener) {
        this.context = ctx;
        this.dbHandler = new NPayQueryHandler(ctx);
        this.deviceInfo = new NPayDeviceInfo(context);
        this.catalogStorage = new NPayCatalogStorage(ctx);
        this.onCatalogReceivedListener = listener;
    }

	/*
     * Request types:
	 * 
	 * 1 = getCatalog
	 * 
	 * 2 = getPurchasedNonConsumableItems
	 */

    public void getCatalog() {

        // Stores the context in a static field shared by every NPayNetworkHelper user, overwriting
        // whatever an earlier caller set.
        NPayNetworkHelper.c = context;

        if (NPayNetworkHelper.getConnectivityStatusString(context) != "Not connected to Internet") {

            String sdk_key = "";
            String imsi = "";
            String countryCode = "";
            String carrierCode = "";

            // Type 1 goes into the task parameters so the response can be matched to this request.
            String requestType = String.valueOf(1);

            try {

                sdk_key = deviceInfo.getSdkKey();
                imsi = deviceInfo.getIMSI();
                countryCode = NPayDeviceInfo.getDefaultCountryCode(context);
                carrierCode = NPayDeviceInfo.getDefaultCarrierCode(context);

                // The order here is the positional order the task reads: key, IMSI, country,
                // carrier, then type.
                String[] params = {sdk_key, imsi, countryCode, carrierCode,
                        requestType};

                new NPayCatalogTask(onCatalogReceivedListener, context)
                        .execute(params);

            } catch (Exception e) {
                // Failures are printed, and the listener gets an empty catalog.
                e.printStackTrace();
                // The listener gets type 1 with an empty list, so it is still answered when
                // gathering device data or starting the task throws.
                onCatalogReceivedListener.OnCatalogReceived(1, new ArrayList<NPayCatalogItem>());
            }
        }
    }

    public void getPurchasedNonConsumableItems() {

        String sdk_key = "";
        String id_customer = "";
        String uuid = "";
        String imsi = "";
        // These two calls run outside the try block, so an exception here reaches the caller
        // instead of the empty-list callback.
        String countryCode = NPayDeviceInfo.getDefaultCountryCode(context);
        String carrierCode = NPayDeviceInfo.getDefaultCarrierCode(context);

        String requestType = String.valueOf(2);

        try {
            Cursor c = dbHandler
                    .select("SELECT sdk_key, imsi, id_user_npay, uuid, registered  FROM user_credentials LIMIT 1");

            // instance of support object presenters with all interactions to
            // show user alerts and some stuff
            NPayCustomView cv = new NPayCustomView(context, dbHandler);

            NPayDialogTexts dialogText = new NPayDialogTexts();

            if (c != null && c.getCount() > 0) {
                sdk_key = c.getString(0);
                imsi = c.getString(1);
                id_customer = c.getString(2);

                uuid = c.getString(3);
                String register = c.getString(4);

                // The cursor is closed before branching, so neither the task path nor the dialog
                // path holds it open.
                c.close();

                // Because && binds tighter than ||, the fetch runs when any one holds: a non-empty
                // customer id, a registered flag other than "0", or a non-empty uuid.
                if (id_customer != null && id_customer.length() != 0
                        || !register.equals("0") || uuid != null
                        && uuid.length() != 0) {

                    // NPayAsyncCatalogTask reads params[5] as the response type and hands it back
                    // with the stored purchased items.
                    String[] params = {sdk_key, imsi, id_customer, countryCode,
                            carrierCode, requestType};

                    new NPayAsyncCatalogTask(onCatalogReceivedListener,
                            context).execute(params);

                } else {

                    // Passing this lets the dialog route its result to this object's
                    // paymentAction.
                    cv.alertDialog(NPayConstants.EMPTY_BUTTON,
                            NPayConstants.GENERIC_BUTTON,
                            NPayConstants.CANCEL_BUTTON,
                            NPayConstants.EMPTY_BUTTON,
                            dialogText.getDialogText("msg_register"),
                            dialogText.getDialogText("title_register"), this);
                }
            } else {

                if (c != null) {
                    c.close();
                }

                cv.alertDialog(NPayConstants.EMPTY_BUTTON,
                        NPayConstants.GENERIC_BUTTON,
                        NPayConstants.CANCEL_BUTTON,
                        NPayConstants.EMPTY_BUTTON,
                        dialogText.getDialogText("msg_register"),
                        dialogText.getDialogText("title_register"), this);

            }

        } catch (Exception e) {
            e.printStackTrace();
            // The listener gets type 2 with an empty list when the query, dialog or task start
            // throws.
            onCatalogReceivedListener.OnCatalogReceived(2, new ArrayList<NPayCatalogItem>());
        }
    }

    public boolean isPurchased(String sku) {

        return catalogStorage.getPurchasedStatus(sku);
    }

    public NPayCatalogItem getItemInfo(String sku) {

        return catalogStorage.getItemBySku(sku);

    }

    /**
     * Left empty, like getParameters, so only paymentAction responds for this handler.
     */
    @Override
    public void getSubscriptionStatus() {

    }

    @Override
    public void getParameters() {

    }

    @Override
    public void paymentAction(boolean hasValidCustomerData) {

        // A false value does nothing; no callback reaches the listener.
        if (hasValidCustomerData)
            getPurchasedNonConsumableItems();
    }

}
