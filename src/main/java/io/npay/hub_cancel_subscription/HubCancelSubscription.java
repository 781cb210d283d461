package io.npay.hub_cancel_subscription;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Provides the necessary actions for UNsubscribe a service.
 **/
public class HubCancelSubscription {


    private Activity context;
    OnSubscriptionCancelledListener onSubscriptionCancelledListener;
    String client_secret = "";

    public HubCancelSubscription(Activity activity, OnSubscriptionCancelledListener listener){
        this.context = activity;
        onSubscriptionCancelledListener = listener;
    }


    /**
     *    Executes the necessary operations to unsubscribe a service.
     *    Asks the user for confirmation before the cancellation call is made.
     *
     @param id_subscription ID of the subscription to cancel
     @param keyword Key to unsubscribe the service
     @param id_service Service ID to unsubscribe
     **/
    public void CancelSubscription(String id_subscription, String keyword, String id_service){
        // If the package lookup fails, client_secret keeps its initial value and the flow still
        // runs.
        try {
            this.getValues();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        new Cancel().CancelDetails(this.context, client_secret, id_subscription, keyword, onSubscriptionCancelledListener, id_service);

    }

    private void getValues() throws NameNotFoundException {
        // metaData is null when the manifest declares no meta-data, and client_secret is then "".
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // Read as text, since Android stores numeric-looking meta-data values as numbers.
        client_secret = ai.metaData == null ? "" : String.valueOf(ai.metaData.get("sdk_key"));

    }


    /**
     *    Sends the cancellation request for the given subscription.
     *
     @param activity Object Activity
     @param client_secret Client Secret
     @param id_subscription Subscription ID
     @param keyword Keyword to access
     @param listener Listener that will execute the action when subscription has been cancelled
     **/
    public void CancelSub(Activity activity, String client_secret, String id_subscription, String keyword, OnSubscriptionCancelledListener listener ){
        try {
            String[] params = new String[3];
            params[0] = "https://api.npay.io/subscriptions/v2/subscription/";
            params[1] = id_subscription;
            params[2] = client_secret;
            // A new task is created on every call, since an AsyncTask can be executed only once.
            new HubCancelAsyncTask(listener, activity).execute(params);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
