/*
 * Collects the chosen item, the first stored user credentials and the device's sdk key into a
 * form, posts it off the main thread, and reads the answer back on the UI thread. setItemCatalog
 * and setCatalog must be called before SendData, because both the form and the success path read
 * them. A success is any body whose meta.code is 200, and non-consumable items are then marked as
 * bought in the catalog. The listener hears every outcome, and a failure opens a three-button
 * dialog whose choice comes back through the NPayProcessHandler methods.
 */
package io.npay.purchase_payment;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import io.npay.catalog.NPayCatalogItem;
import io.npay.catalog.NPayCatalogStorage;
import io.npay.custom_view.NPayCustomView;
import io.npay.custom_view.NPayDialogTexts;
import io.npay.db_conn.NPayQueryHandler;
import io.npay.network_resource.NPayHttpHelper;
import io.npay.network_resource.NPayNetworkHelper;
import io.npay.resources.NPayConstants;
import io.npay.resources.NPayDeviceInfo;
import io.npay.resources.NPayInfoHelper;
import io.npay.user_credentials.NPayProcessHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The checkout of one catalog item, sent when the user accepts the confirmation dialog. A refused
 * charge offers to retry, to log in again or to cancel.
 */
public class NPayRequestPurchase extends NPayProcessHandler {

    private Context context;
    private NPayQueryHandler qh;
    private NPayCustomView cv;
    private OnPurchaseDataListener onPurchaseDataListener;
    private NPayCatalogItem item;
    private NPayCatalogStorage catalog;
    /**
     * Kept only so callers can read it back; the checkout itself never sends it.
     */
    private JSONArray paymentMethods;
    private String paymentProfile;
    private NPayDialogTexts dialogTexts = new NPayDialogTexts();

    public NPayRequestPurchase(Context context, NPayQueryHandler qh, NPayCustomView cv,
                               OnPurchaseDataListener listener) {
        this.context = context;
        this.qh = qh;
        this.cv = cv;
        this.onPurchaseDataListener = listener;
    }

    public void setItemCatalog(NPayCatalogItem item) {
        this.item = item;
    }

    public void setCatalog(NPayCatalogStorage catalog) {
        this.catalog = catalog;
    }

    public void setPaymentMethods(JSONArray paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public JSONArray getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * The code of the payment profile the customer chose, or null when there is no choice.
     */
    public void setPaymentProfile(String paymentProfile) {
        this.paymentProfile = paymentProfile;
    }

    /**
     * Posts the checkout with the item, the stored credentials and the chosen profile.
     */
    public void SendData() {
        // The helper reads its static context, so it is set here first; the dialog shown when
        // offline is built on it too.
        NPayNetworkHelper.c = context;
        if (NPayNetworkHelper.getOnlineStatus() == NPayConstants.TYPE_NOT_CONNECTED) {
            NPayNetworkHelper.showNoNetworkAlertDialog(null);
            return;
        }

        // Only the first credentials row is used. The columns are read by position, so the SELECT
        // order must match the getString indices below.
        Cursor cursor = qh.select("SELECT id_user_npay, msisdn, token_mobile, uuid FROM user_credentials LIMIT 1");
        // With no stored credentials, the customer fields are sent as empty strings rather than
        // left out.
        boolean identified = cursor.getCount() > 0;
        ArrayList<NameValuePair> posts = new ArrayList<NameValuePair>();
        posts.add(new BasicNameValuePair("id_item", item.getId_item()));
        posts.add(new BasicNameValuePair("id_customer", identified ? cursor.getString(0) : ""));
        posts.add(new BasicNameValuePair("sdk_key", new NPayDeviceInfo(context).getSdkKey()));
        posts.add(new BasicNameValuePair("description", item.getDescription()));
        posts.add(new BasicNameValuePair("id_rate", item.getId_rate()));
        posts.add(new BasicNameValuePair("item_type", String.valueOf(item.getI_type())));
        posts.add(new BasicNameValuePair("language_code", NPayInfoHelper.getSystemLanguage()));
        posts.add(new BasicNameValuePair("sku", item.getSku()));
        posts.add(new BasicNameValuePair("item_name", item.getName()));
        posts.add(new BasicNameValuePair("msisdn", identified ? cursor.getString(1) : ""));
        posts.add(new BasicNameValuePair("mobile_account_token", identified ? cursor.getString(2) : ""));
        posts.add(new BasicNameValuePair("uuid", identified ? cursor.getString(3) : ""));
        // Without a chosen profile, the field is left out altogether rather than sent empty.
        if (paymentProfile != null) {
            posts.add(new BasicNameValuePair("payment_profile", paymentProfile));
        }
        // The cursor is closed before the task starts, since every value needed has already been
        // copied into the form.
        cursor.close();

        // This progress dialog is dismissed in onPostExecute on every outcome, including a failed
        // request.
        cv.progressDialog(dialogTexts.getDialogText("msg_loading"));
        new CheckoutTask(posts).execute();
    }

    private class CheckoutTask extends AsyncTask<String, String, String> {

        private ArrayList<NameValuePair> posts;

        CheckoutTask(ArrayList<NameValuePair> posts) {
            this.posts = posts;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                return NPayHttpHelper.executeHttpPost(NPayInfoHelper.ENDPOINT_PURCHASE_REQUEST, posts);
            } catch (Exception e) {
                e.printStackTrace();
                // An empty body fails the JSON parse in onPostExecute, so a network error counts
                // as a refused charge.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            cv.dismissProgressDialog();
            boolean purchased = false;
            try {
                // Only the body's meta code decides, whatever the HTTP status:
                // {"meta":{"code":200}} is a purchase, while {"meta":{"code":402}} or a body
                // without meta is not.
                purchased = new JSONObject(result).getJSONObject("meta").getInt("code") == 200;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Consumables are never marked, so the catalog keeps no purchase mark for them.
            if (purchased && !item.isConsumable()) {
                catalog.updatePurchaseStatus(item.getSku());
            }
            // The listener hears the outcome before the failure dialog opens.
            onPurchaseDataListener.OnPurchaseDataReceived(purchased, item);

            if (!purchased) {
                cv.alertDialog(NPayConstants.ACCEPTANCE_BUTTON,
                        NPayConstants.GENERIC_BUTTON,
                        NPayConstants.CANCEL_BUTTON,
                        NPayConstants.EMPTY_BUTTON,
                        dialogTexts.getDialogText("msg_purchase_failed"),
                        dialogTexts.getDialogText("title_purchase_failed"),
                        NPayRequestPurchase.this);
            }
        }
    }

    /**
     * Sends the checkout again once a login brings valid credentials.
     */
    @Override
    public void paymentAction(boolean status_payment) {
        // A false status leaves the checkout unsent; a true one posts the same item again with
        // credentials read afresh from the database.
        if (status_payment) {
            SendData();
        }
    }

    @Override
    public void getSubscriptionStatus() {
    }

    @Override
    public void getParameters() {
    }
}
