/*
 * Sends a subscription cancellation on a background thread while a progress dialog blocks the
 * screen. The response is parsed on the UI thread. The listener gets a CancelResponse on success,
 * or null when the body is empty, meta.code is not 200 or parsing fails. On success the task then
 * requests the service details, and serviceDetailListener shows a notice dialog naming the
 * service. execute expects the base URL, the subscription id and the client secret, in that order.
 */
package io.npay.hub_cancel_subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import io.npay.activity.NPay;
import io.npay.custom_view.NPayDialogTexts;
import io.npay.hub.language.LanguageHelper;
import io.npay.hub.service_detail.OnServiceDetailReceivedListener;
import io.npay.hub.service_detail.ServiceDetailItem;

import org.json.JSONException;
import org.json.JSONObject;

public class HubCancelAsyncTask extends AsyncTask<String, String, String> {
    private NPay npay;
    /**
     * Set by getDetails from the response and then used for the follow-up details request; it is
     * null before that.
     */
    private String id_service;

    public Activity context;
    private OnSubscriptionCancelledListener onSubscriptionCancelledListener;
    private static String TAG = "Hub Cancel Async Task";
    private ProgressDialog pd;
    /**
     * Holds meta.code from the last parsed response, and stays 0 if the body was empty or had no
     * readable meta.
     */
    public int responseCode;

    public HubCancelAsyncTask(OnSubscriptionCancelledListener listener, Activity context){
        this.context = context;
        onSubscriptionCancelledListener = listener;
        // Registered in the constructor so the details fetched after a successful cancellation are
        // delivered to serviceDetailListener.
        npay = new NPay(context);
        npay.setOnServiceDetailReceivedListener(serviceDetailListener);
    }

    @Override
    protected  String doInBackground(String... params) {
        // The subscription id goes between the base and "/cancel/": a base "B/" with id "42" gives
        // "B/42/cancel/". The secret and the id are also passed on to the POST helper.
        String url = params[0] + params[1] + "/cancel/";
        return HubCancelHttpHelper.HttpPostCancel(url, params[2], params[1]);
    }

    @Override
    protected void onPreExecute() {
        // The dialog cannot be dismissed by the user; it stays up until onPostExecute dismisses
        // it, before any branch runs.
        pd = new ProgressDialog(context, 0);
        pd.setMessage(new LanguageHelper().getCancellingSubMessage());
        pd.setCancelable(false);
        pd.show();

    }

    @Override
    protected void onPostExecute(String result) {
        Log.e("Cancel Async", result);
        pd.dismiss();

        // An empty body counts as failure: the listener gets null, with no toast.
        if (result.equals("")) {
            onSubscriptionCancelledListener.onSubscriptionCancelledListener(null);
        }
        else{

            try {
                JSONObject responseStream = new JSONObject(result);
                JSONObject meta = responseStream.getJSONObject("meta");
                responseCode = meta.getInt("code");

                if (responseCode == 200) {
                    JSONObject data = responseStream.getJSONObject("data");
                    // getDetails notifies the listener itself; if it throws on a missing key
                    // first, the catch below passes null instead.
                    getDetails(data);
                    // Runs after getDetails has stored id_service and notified the listener. The
                    // result opens the notice dialog in serviceDetailListener.
                    npay.getServiceDetails().getServiceDetails(id_service);

                }
                else {
                    // Any non-200 code shows a generic service message to the user before the
                    // listener receives null.
                    Toast toast = Toast.makeText(context,
                            new LanguageHelper().getServiceMessage(), Toast.LENGTH_LONG);
                    toast.show();
                    onSubscriptionCancelledListener.onSubscriptionCancelledListener(null);
                    Log.d(TAG, "Listener empty, Response Code different from 200");
                }
            } catch (Exception e) {
                e.printStackTrace();
                onSubscriptionCancelledListener.onSubscriptionCancelledListener(null);
            }

        }
    }

    OnServiceDetailReceivedListener serviceDetailListener = new OnServiceDetailReceivedListener() {

        public void onServiceDetailReceivedListener(ServiceDetailItem result) {
            try {
                Log.e("--Details--", "--------------------");
                Log.v("Name",result.getName());
                Log.v("Description",result.getDescription());
                Log.v("Country",result.getCountry());
                Log.v("Carrier", result.getCarrier());
                Log.v("Amount", Integer.toString(result.getAmount()));
                Log.v("Subtotal", Integer.toString(result.getSubTotal()));
                Log.v("Tax",Integer.toString(result.getTax()));
                Log.v("Interval", result.getInterval());
                Log.v("Interval Count", Integer.toString(result.getIntervalCount()));
                Log.v("Interval Expire",Integer.toString(result.getIntervalExpire()));
                Log.v("Currency",result.getCurrency());
                Log.v("Reference Code",result.getReferenceCode());
                Log.v("Double Opt In",Integer.toString(result.getDoubleOptIn()));
                Log.v("Type",result.getType());

                // The notice uses only the service name; its single button just dismisses, with no
                // further action.
                String message  = new LanguageHelper().getBaja(result.getName());
                new AlertDialog.Builder(context)
                        .setTitle(new LanguageHelper().getTitleDialogoCancel())
                        .setMessage(message)
                        .setPositiveButton(new NPayDialogTexts().getDialogText("btn_accept"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Copies each field with getString and remembers id_service for the details request. The last
     * step hands the filled CancelResponse to the listener. Any missing key throws before the
     * listener is reached.
     */
    public void getDetails(JSONObject data) throws JSONException {
        CancelResponse response = new CancelResponse();
        response.setObject(data.getString("object"));
        response.setIdSubscription(data.getString("id_subscription"));
        response.setIdService(data.getString("id_service"));
        id_service = data.getString("id_service");
        response.setIdCustomer(data.getString("id_customer"));
        response.setCreated(data.getString("created"));
        response.setFirstCharge(data.getString("first_charge"));
        response.setLastCharge(data.getString("last_charge"));
        response.setNextCharge(data.getString("next_charge"));
        response.setCancelled(data.getString("canceled"));
        response.setStatus(data.getString("status"));

        onSubscriptionCancelledListener.onSubscriptionCancelledListener(response);
    }
}
