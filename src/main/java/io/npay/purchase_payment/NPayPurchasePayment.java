/*
 * Drives an in-app purchase from a product SKU to a confirmation dialog. requestPurchase checks
 * connectivity and fetches app verification info when none is recorded; that task's callback
 * re-enters requestPurchase. It then either goes straight to paymentAction or asks the credentials
 * helper for more data. paymentAction reads the stored phone number and, when the stored in-app
 * process is 1, looks up the Tigo customer, whose profiles become the payment methods; otherwise
 * it shows the confirmation at once. The SKU and the payment methods are instance state shared
 * across these callbacks.
 */
package io.npay.purchase_payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import io.npay.catalog.NPayCatalogItem;
import io.npay.catalog.NPayCatalogStorage;
import io.npay.custom_view.NPayCustomView;
import io.npay.custom_view.NPayDialogTexts;
import io.npay.db_conn.NPayQueryHandler;
import io.npay.hub.language.LanguageHelper;
import io.npay.network_resource.NPayNetworkHelper;
import io.npay.resources.NPayConstants;
import io.npay.resources.NPayDeviceInfo;
import io.npay.resources.NPayGetAppVerificationInfo;
import io.npay.resources.OnAppVerificationInfoReceivedListener;
import io.npay.tigo.NPayAsyncTigoCustomer;
import io.npay.tigo.OnNPayTigoAPIResponsesListener;
import io.npay.user_credentials.NPayProcessHandler;
import io.npay.user_credentials.NPayUserCredentials;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NPayPurchasePayment extends NPayProcessHandler implements
        OnAppVerificationInfoReceivedListener, OnNPayTigoAPIResponsesListener {

    private Context context;
    private Context applicationContext;
    private Context act;
    private NPayDeviceInfo credentials;

    public String id_language;
    public String sdk_key, id_rate, purchased, sku;
    public String description, item_name,price;
    NPayQueryHandler qh;
    NPayCustomView cv;

    public NPayDialogTexts dialogTexts;
    /**
     * Header set passed to getExtraCredentials; it starts as the standard set and changes only
     * through setheadersProcess.
     */
    private int headersProcess = NPayConstants.HEADERS;
    private NPayUserCredentials userCredentials;
    private OnPurchaseDataListener onPurchaseDataListener;
    /**
     * Customer profiles from the Tigo lookup; cleared on every paymentAction and handed to the
     * purchase request, so it stays null on the non-Tigo path.
     */
    private JSONArray paymentMethods;

    public NPayPurchasePayment(Context active_context, Context active_act, Context appContext,
                               OnPurchaseDataListener listener) {

        this.context = active_context;
        this.act = active_act;
        this.applicationContext = appContext;
        this.credentials = new NPayDeviceInfo(this.applicationContext);
        this.qh = new NPayQueryHandler(this.context);
        this.cv = new NPayCustomView(this.act, qh);
        this.userCredentials = new NPayUserCredentials(this.applicationContext, this.context,
                this.act, this, cv);
        this.dialogTexts = new NPayDialogTexts();
        this.onPurchaseDataListener = listener;
    }

    /**
     * Stored first because the verification callback calls requestPurchase(sku) again using this
     * field.
     */
    public void requestPurchase(String item) {
        this.sku = item;

        SharedPreferences preferences = context.getSharedPreferences(
                "app_data", Context.MODE_PRIVATE);

        // The helper's static context is set before its static connectivity check and alert run.
        NPayNetworkHelper.c = this.act;
        // verifica la conexcion a internet
        if (NPayNetworkHelper.getOnlineStatus() == NPayConstants.TYPE_NOT_CONNECTED) {

            NPayNetworkHelper.showNoNetworkAlertDialog(null);
        } else {
            int value = preferences.getInt(
                    "app_info_obtained", 0);
            // 0 means verification info is not recorded; the async task reports back through
            // onAppVerificationInfoReceived, which runs this method again. Any non-zero value
            // takes the else branch.
            if (value == 0) {
                NPayGetAppVerificationInfo obtainAppVerificationInfo = new
                        NPayGetAppVerificationInfo(act, this);
                obtainAppVerificationInfo.execute(null, null, null);
            } else {

                // -1 when the key is absent; setheadersProcess maps that, like any value other
                // than 1, to the standard headers.
                int iapProcess = preferences.getInt("inapp_process", -1);

                // When getSdkKey returns false, nothing further happens here.
                if (this.userCredentials.getSdkKey()) {
                    if (this.userCredentials.hasValidCredentials()) {
                        paymentAction(true);
                    } else {
                        this.setheadersProcess(iapProcess);
                        this.userCredentials.getExtraCredentials(headersProcess);
                    }
                }
            }
        }
    }



    @Override
    public void paymentAction(boolean resultRequest) {
        // Reset so profiles from an earlier Tigo lookup are not reused for this purchase.
        this.paymentMethods = null;

        SharedPreferences preferences = this.context.getSharedPreferences(
                "app_data", Context.MODE_PRIVATE);

        int value = preferences.getInt(
                "app_info_obtained", 0);

        // Needs both a successful request and the stored flag equal to exactly 1; anything else
        // shows the information-request alert.
        if (resultRequest && value == 1) {

            int iapProcess = preferences.getInt("inapp_process", -1);
            String query = "SELECT msisdn FROM user_credentials LIMIT 1";
            Cursor cursor = this.qh.select(query);

            // Column 0 of this query's cursor is the msisdn.
            String msisdn = cursor.getString(0);
            cursor.close();
            String countryCode = NPayDeviceInfo.getDefaultCountryCode(this.context);

            // Process 1 goes through the Tigo customer lookup, whose answer arrives in
            // onNPayTigoAPICustomerResponseReceived; any other value confirms with a count of 1
            // and no payment methods.
            if (iapProcess == 1) {

                NPayAsyncTigoCustomer customer = new NPayAsyncTigoCustomer(this.act, this);
                customer.execute(msisdn, countryCode);
            } else {
                this.showPurchaseConfirmationDialog(1);
            }

        } else {
            String msg_info_request = dialogTexts.getDialogText("msg_info_request");
            String msg_info_request_title = dialogTexts.getDialogText("title_info_request");
            this.cv.alertDialogGeneric(NPayConstants.ACCEPTANCE_BUTTON,
                    msg_info_request,
                    msg_info_request_title,
                    dialogTexts.getDialogText("btn_accept"));
        }
        // Runs on every path, after the dialog or the async lookup has been started.
        this.cv.dismissProgressDialog();
    }

    @Override
    public void getParameters() {

    }

    @Override
    public void getSubscriptionStatus() {

    }

    @Override
    public void onAppVerificationInfoReceived(int inappProcess) {
        this.setheadersProcess(inappProcess);
        this.requestPurchase(sku);
    }

    private void setheadersProcess(int inappProcess) {
        // Example: 1 selects TIGO_HEADERS, while 0, -1 or 7 select HEADERS.
        switch (inappProcess) {
            case 0:
                this.headersProcess = NPayConstants.HEADERS;
                break;
            case 1:
                this.headersProcess = NPayConstants.TIGO_HEADERS;
                break;
            default:
                this.headersProcess = NPayConstants.HEADERS;
                break;
        }

    }

    @Override
    public void onNPayTigoAPITokenResponseReceived(String token, String errors) {

    }

    @Override
    public void onNPayTigoAPICustomerResponseReceived(boolean customerReceived, String jsonCustomer) {
        // Confirmation needs a parsed body whose data.profiles is present, non-null and non-empty;
        // for example, two profiles pass a count of 2, while a null list, zero entries, bad JSON
        // or a failed lookup each show the error dialog.
        if (customerReceived) {
            try {
                JSONObject json = new JSONObject(jsonCustomer);
                JSONObject data = json.getJSONObject("data");
                if (!data.isNull("profiles")) {
                    this.paymentMethods = data.getJSONArray("profiles");
                    int amountProfiles = this.paymentMethods.length();
                    if (amountProfiles > 0) {
                        this.showPurchaseConfirmationDialog(amountProfiles);
                    } else {
                        this.showPurchaseErrorDialog();
                    }
                } else {
                    this.showPurchaseErrorDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.showPurchaseErrorDialog();
            }
        } else {
            this.showPurchaseErrorDialog();
        }
    }

    private void showPurchaseConfirmationDialog(int amountPaymentMethods) {

        // Refreshes the key from device info; the catalog request below uses it.
        this.sdk_key = this.credentials.getSdkKey();
        NPayCatalogStorage catalog = new NPayCatalogStorage(this.act);
        // When no catalog is stored, one is requested with the SDK key, IMSI and default country
        // and carrier codes before the item lookup.
        if (!catalog.isCatalogAvailable()) {
            //actualizar el catalogo aqui
            String imsi = this.credentials.getIMSI();
            String country_code = NPayDeviceInfo.getDefaultCountryCode(this.applicationContext);
            String carrier_code = NPayDeviceInfo.getDefaultCarrierCode(this.applicationContext);

            catalog.requestCatalog(this.sdk_key, imsi, country_code, carrier_code);
        }

        NPayCatalogItem item = catalog.getItemBySku(this.sku);
        this.item_name = item.getName();
        this.description = item.getDescription();
        this.price = item.getformattedLocalPrice();

        // Text layout: the confirmation line, a blank line, the item name, then "<price label>
        // <price> <taxes label>", another blank line and the subscription charge notice.
        String msg_confirm_purchase = new LanguageHelper().getConfirmPurchase()+"\n"
                + "\n"
                + this.item_name + "\n"
                + new LanguageHelper().getPrice() + " "+this.price + " "+new LanguageHelper().getTaxes()+"\n"
                + "\n"
                + new LanguageHelper().getChargeSubscription();

        String msg_confirm_purchase_title = dialogTexts.getDialogText("title_purchase_details");
        // The request object is given the item, the catalog and the payment methods, then passed
        // to the dialog together with the accept and cancel buttons.
        NPayRequestPurchase request = new NPayRequestPurchase(
                this.act, this.qh, this.cv, this.onPurchaseDataListener);
        request.setItemCatalog(item);
        request.setCatalog(catalog);
        request.setPaymentMethods(this.paymentMethods);

        this.cv.pruchaseDialog(NPayConstants.ACCEPTANCE_BUTTON,
                NPayConstants.EMPTY_BUTTON,
                NPayConstants.CANCEL_BUTTON,
                NPayConstants.EMPTY_BUTTON,
                msg_confirm_purchase,
                msg_confirm_purchase_title,
                request);
    }

    /**
     * Logs the failure and shows a cancel-only alert with the failed-purchase texts, passing this
     * handler along.
     */
    private void showPurchaseErrorDialog() {
        Log.i("START_PAYMENT_INFO", "FAILED");
        this.cv.alertDialog(NPayConstants.EMPTY_BUTTON,
                NPayConstants.EMPTY_BUTTON,
                NPayConstants.CANCEL_BUTTON,
                NPayConstants.EMPTY_BUTTON,
                dialogTexts.getDialogText("msg_purchase_failed"),
                dialogTexts.getDialogText("title_purchase_failed"),
                this);
    }

}
