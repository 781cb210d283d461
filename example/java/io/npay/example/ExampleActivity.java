/*
 * Builds a three-button screen in code, wires each button to one NPay call, and asks for the
 * catalog as soon as the screen is set. Each call answers later through one of the listener
 * methods, which only write a line under TAG to the log. The buttons, npay and TAG stay
 * package-visible so a run in the same package can click the buttons and read those lines.
 */
package io.npay.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import io.npay.activity.NPay;
import io.npay.catalog.NPayCatalogItem;
import io.npay.catalog.OnCatalogReceivedListener;
import io.npay.hub_subscriptions.OnSubscriptionCreatedListener;
import io.npay.hub_subscriptions.SubscriptionResponse;
import io.npay.purchase_payment.OnPurchaseDataListener;
import io.npay.subscriptions.OnSubscriptionStatusReceivedListener;

import java.util.List;

/**
 * The SDK's example app: one screen whose buttons start the main jobs, and listeners that log what
 * each job hands back.
 */
public class ExampleActivity extends Activity implements OnCatalogReceivedListener, OnPurchaseDataListener,
        OnSubscriptionStatusReceivedListener, OnSubscriptionCreatedListener {

    /**
     * Every listener line uses this tag, so filtering the log by it shows the SDK's answers and
     * nothing else.
     */
    static final String TAG = "NPayExample";

    NPay npay;
    Button buy, checkSubscription, subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The catalog and purchase helpers come from the listeners this activity implements.
        npay = new NPay(this);
        // These listeners are set before any button exists, so a click can never start a call
        // whose listener has not been set yet.
        npay.setSubscriptionStatusReceivedListener(this);
        npay.setOnSubscriptionCreatedListener(this);

        buy = button("Buy Premium");
        buy.setOnClickListener(v -> npay.requestPurchase("premium_unlock"));
        checkSubscription = button("May I read?");
        checkSubscription.setOnClickListener(v -> npay.getSubscriptionStatus());
        subscribe = button("Subscribe to the daily news");
        subscribe.setOnClickListener(v -> npay.CreateSubscription("101", "NEWS", "app"));
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(buy);
        screen.addView(checkSubscription);
        screen.addView(subscribe);
        setContentView(screen);

        // This runs after setContentView, so the screen is already up while the catalog loads; the
        // answer arrives in OnCatalogReceived.
        npay.getNpayCatalog().getCatalog();
    }

    private Button button(String text) {
        Button button = new Button(this);
        button.setText(text);
        return button;
    }

    @Override
    public void OnCatalogReceived(int responseType, List<NPayCatalogItem> result) {
        // For each item, isPurchased asks the catalog storage again, so the purchased mark
        // reflects what is stored when the list arrives.
        for (NPayCatalogItem item : result) {
            Log.i(TAG, "catalog: " + item.getSku() + " \"" + item.getName() + "\" " + item.getformattedLocalPrice()
                    + (npay.getNpayCatalog().isPurchased(item.getSku()) ? " (purchased)" : ""));
        }
    }

    @Override
    public void OnPurchaseDataReceived(boolean purchased, NPayCatalogItem item) {
        Log.i(TAG, "purchase of " + item.getSku() + ": " + (purchased ? "bought" : "not charged"));
    }

    @Override
    public void onSubscriptionStatusReceive(boolean accessAllowed) {
        Log.i(TAG, "subscription status: " + (accessAllowed ? "access allowed" : "access denied"));
    }

    @Override
    public void onSubscriptionCreatedListener(SubscriptionResponse response) {
        // A failed creation arrives as a null response, so it is logged here and never read.
        Log.i(TAG, response == null ? "subscription: not created"
                : "subscription " + response.getIdSubscription() + " to service " + response.getIDService() + ": " + response.getStatus());
    }
}
