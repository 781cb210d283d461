/*
 * Reads the app's "sdk_key" manifest metadata and, if a connectivity check passes, starts a
 * ServiceAsyncTask to fetch the service catalog. The listener given to the constructor receives
 * the list or null from that task. Each call to getServices starts a new task and shows a new
 * dialog.
 */
package io.npay.hub.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.npay.network_resource.NPayNetworkHelper;

public class Services {

    private Context context;
    String client_secret = "";
    OnServiceItemReceivedListener onServiceItemReceivedListener;

    public Services (Context ctx, OnServiceItemReceivedListener listener){
        context = ctx;
        onServiceItemReceivedListener = listener;


    }

    public void getServices() {

        try {

            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;


            // No metadata gives "", a missing key gives the text "null" through String.valueOf,
            // and a failed lookup leaves the previous value.
            client_secret = aBundle == null ? "" : String.valueOf(aBundle.get("sdk_key"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        NPayNetworkHelper.c = context;

        //check for network connectivity
        if (NPayNetworkHelper.getConnectivityStatusString(context) != "Not connected to Internet") {

            // The order matches ServiceAsyncTask: base URL first, secret second.
            String[] params = {
                    "https://api.npay.example/subscriptions/v2/service/",
                    client_secret};

            try {

                new ServiceAsyncTask(onServiceItemReceivedListener, context).execute(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
