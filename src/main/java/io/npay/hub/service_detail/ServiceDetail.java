/*
 * Looks up the app's "sdk_key" manifest metadata and, after a connectivity check, starts a
 * ServiceDetailAsyncTask for one service id. The parsed item, or null, reaches the listener given
 * to the constructor from that task, not from this class.
 */
package io.npay.hub.service_detail;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.npay.network_resource.NPayNetworkHelper;

public class ServiceDetail {

    private Context context;
    String client_secret = "";
    OnServiceDetailReceivedListener onServiceDetailReceivedListener;

    public ServiceDetail(Context ctx, OnServiceDetailReceivedListener listener) {
        context = ctx;
        onServiceDetailReceivedListener = listener;


    }

    public void getServiceDetails(String id_service) {

        try {

            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;


            // A manifest without metadata yields "", and a bundle lacking the key yields the text
            // "null", since String.valueOf turns a null Object into that word.
            client_secret = aBundle == null ? "" : String.valueOf(aBundle.get("sdk_key"));
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure client_secret keeps its earlier value, which is "" on the first
            // call.
            e.printStackTrace();
        }


        NPayNetworkHelper.c = context;
        String serviceId = id_service;

        if (NPayNetworkHelper.getConnectivityStatusString(context) != "Not connected to Internet") {

            // Order matters: the task reads the base URL, the id and the secret as params 0, 1 and
            // 2.
            String[] params = {
                    "https://api.npay.example/subscriptions/v2/service/",
                    serviceId,
                    client_secret};

            try {

                new ServiceDetailAsyncTask(onServiceDetailReceivedListener, context).execute(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
