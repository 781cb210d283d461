package io.npay.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import io.npay.catalog.NPayCatalog;
import io.npay.catalog.OnCatalogReceivedListener;
import io.npay.countries.NPayCountriesList;
import io.npay.countries.OnCountriesReceivedListener;
import io.npay.custom_view.NPayCustomView;
import io.npay.db_conn.NPayQueryHandler;
import io.npay.dialog_manager.OnCancelDialogListener;
import io.npay.hub.service_detail.OnServiceDetailReceivedListener;
import io.npay.hub.service_detail.ServiceDetail;
import io.npay.hub.services.OnServiceItemReceivedListener;
import io.npay.hub.services.Services;
import io.npay.hub_cancel_subscription.HubCancelSubscription;
import io.npay.hub_cancel_subscription.OnSubscriptionCancelledListener;
import io.npay.hub_service_information.OnServiceInformationReceivedListener;
import io.npay.hub_service_information.ServiceInformation;
import io.npay.hub_subscriptions.HubSubscriptions;
import io.npay.hub_subscriptions.OnSubscriptionCreatedListener;
import io.npay.hub_verify_subscription.OnSubscriptionReceivedListener;
import io.npay.hub_verify_subscription.VerifySubscription;
import io.npay.pin.NPayPin;
import io.npay.pin.OnPinInfoReceivedListener;
import io.npay.purchase_payment.NPayPurchasePayment;
import io.npay.purchase_payment.OnPurchaseDataListener;
import io.npay.resources.NPayConstants;
import io.npay.resources.NPayDeviceInfo;
import io.npay.subscriptions.NPaySubscription;
import io.npay.subscriptions.OnSubscriptionStatusReceivedListener;
import io.npay.user_credentials.NPayUserCredentials;

/**
 * Facade over the SDK features, with one helper object per feature. A helper exists only after its
 * listener is registered, either because the activity implements that listener interface at
 * construction or because the matching setter was called.
 */
public class NPay {

    // All listeners
    private OnCatalogReceivedListener onCatalogReceivedListener;
    private OnServiceItemReceivedListener onServiceItemReceivedListener;
    private OnServiceDetailReceivedListener onServiceDetailReceivedListener;
    private OnSubscriptionCreatedListener onSubscriptionCreatedListener;
    private OnServiceInformationReceivedListener onServiceInformationReceivedListener;
    private OnSubscriptionCancelledListener onSubscriptionCancelledListener;
    private OnSubscriptionReceivedListener onSubscriptionReceivedListener;
    private OnPurchaseDataListener onPurchaseDataListener;
    private OnCountriesReceivedListener onCountriesReceivedListener;
    private OnPinInfoReceivedListener onPinResponseReceivedListener;
    private OnSubscriptionStatusReceivedListener onSubscriptionStatusReceivedListener;
    private OnCancelDialogListener cancelListener;
    protected Activity mainActivity;

    //Objects to manage all the process of NPay SDK
    private NPayCatalog npayCatalog;
    private NPayCountriesList countriesList;
    private NPayPurchasePayment payment;
    private NPayDeviceInfo npayDeviceInfo;
    private Services m_services;
    private ServiceDetail serviceDetail;
    private ServiceInformation serviceInformation;
    private VerifySubscription verifySub;
    private HubSubscriptions hubSub;
    private HubCancelSubscription hubCancel;
    private Context applicationContext;
    private Context baseContext;
    private Activity externalContext;
    private NPayUserCredentials userCredentials;
    private NPayPin pin;
    private NPaySubscription subscription;

    //Static integer used to control Dialog confirmation process
    public static int dialogStatus;

    /**
     * Keeps the activity and both of its contexts, because different helpers are built with
     * different ones of the three.
     */
    public NPay(Activity context) {

        externalContext = context;
        baseContext = context.getBaseContext();
        applicationContext = context.getApplicationContext();
        mainActivity = context;

        // Runs after the context fields are set. The arguments are in order: activity, application
        // context, base context.
        initializeNpay(context, context.getApplicationContext(), context.getBaseContext());

        Log.i("NPAY_DEBUG", "NPay V1.4" + "20150831");
    }

	/*
     * This method is the central point of the NPay SDK and where all the SDK
	 * objects are instantiated.
	 */
    public void initializeNpay(Context c, Context aContext, Context baseContext) {
        // Here it is instantiated the device object which contains all the all
        // the device information
        npayDeviceInfo = new NPayDeviceInfo(aContext);

        // The device info is built and filled once here, before any feature helper is created.
        npayDeviceInfo.getDeviceInfo();

        // Validation to know if the context where the sdk is being instantiated
        // implements certain interface

        if (c instanceof OnPurchaseDataListener) {
            // Only the purchase, catalog, service item and service detail listeners are picked up
            // from the activity itself. Every other helper stays null until its setter is called.
            payment = new NPayPurchasePayment(baseContext, c, aContext, (OnPurchaseDataListener) c);
        }

        if (c instanceof OnCatalogReceivedListener) {
            npayCatalog = new NPayCatalog(c, (OnCatalogReceivedListener) c);
        }

        if (c instanceof OnServiceItemReceivedListener) {
            m_services = new Services(c, (OnServiceItemReceivedListener) c);
        }
        if (c instanceof OnServiceDetailReceivedListener) {
            serviceDetail = new ServiceDetail(c, (OnServiceDetailReceivedListener) c);
        }
    }

    /*
     * Listener setters with instantiations as the case may be.
     */
    public void setOnCatalogReceivedListener(OnCatalogReceivedListener listen) {
        onCatalogReceivedListener = listen;
        // Each setter replaces the helper on every call, so a second call drops the earlier
        // helper, including one built in initializeNpay.
        npayCatalog = new NPayCatalog(externalContext, onCatalogReceivedListener);
    }


    /**
     * @param listen the cancelListener to set
     */
    public void setOnCancelListener(OnCancelDialogListener listen) {
        // The cancel listener is only stored here; reportCancel is the only place that reads it.
        this.cancelListener = listen;
    }

    /**
     * @param listen the onServiceItemReceivedListener to
     *               set
     */
    public void setOnServiceItemReceivedListener(
            OnServiceItemReceivedListener listen) {
        onServiceItemReceivedListener = listen;
        m_services = new Services(externalContext, onServiceItemReceivedListener);
    }

    /**
     * @param listen the onServiceDetailReceivedListener to
     *               set
     */
    public void setOnServiceDetailReceivedListener(
            OnServiceDetailReceivedListener listen) {
        onServiceDetailReceivedListener = listen;
        serviceDetail = new ServiceDetail(externalContext, onServiceDetailReceivedListener);
    }

    /**
     * @param listen the onSubscriptionReceivedListener to set
     */
    public void setOnSubscriptionReceivedListener(OnSubscriptionReceivedListener listen) {
        onSubscriptionReceivedListener = listen;
        verifySub = new VerifySubscription(externalContext, onSubscriptionReceivedListener);
    }

    /**
     * @param listen
     * the onSubscriptionCreatedListener to set
     */
    public void setOnSubscriptionCreatedListener(OnSubscriptionCreatedListener listen) {
        onSubscriptionCreatedListener = listen;
        hubSub = new HubSubscriptions(externalContext, onSubscriptionCreatedListener);

    }

    /**
     * @param listen the onServiceInformationReceivedListener to
     *               set
     */
    public void setOnServiceInformationReceivedListener(
            OnServiceInformationReceivedListener listen) {
        onServiceInformationReceivedListener = listen;

        serviceInformation = new ServiceInformation(externalContext, onServiceInformationReceivedListener);
    }

    /**
     * @param listen the onSubscriptionCancelledListener to set
     */
    public void setOnSubscriptionCancelledListener(OnSubscriptionCancelledListener listen) {
        onSubscriptionCancelledListener = listen;

        hubCancel = new HubCancelSubscription(externalContext, onSubscriptionCancelledListener);
    }

    /**
     * @param listen
     * the onPurchaseDataListener to set
     */
    public void setOnOnPurchaseDataListener(OnPurchaseDataListener listen) {
        onPurchaseDataListener = listen;
        // The context order matches initializeNpay: base context, activity, application context.
        payment = new NPayPurchasePayment(baseContext, externalContext, applicationContext, onPurchaseDataListener);
    }

    public void setOnCountriesReceivedListener(OnCountriesReceivedListener listen) {
        onCountriesReceivedListener = listen;
        // The countries, PIN and subscription-status helpers get the base context rather than the
        // activity.
        countriesList = new NPayCountriesList(baseContext, onCountriesReceivedListener);

    }

    public void setOnPinResponseReceivedListener(OnPinInfoReceivedListener listen) {
        onPinResponseReceivedListener = listen;
        pin = new NPayPin(baseContext, onPinResponseReceivedListener);

    }

    public void setSubscriptionStatusReceivedListener(OnSubscriptionStatusReceivedListener listen) {

        onSubscriptionStatusReceivedListener = listen;

        subscription = new NPaySubscription(baseContext, onSubscriptionStatusReceivedListener, externalContext);

    }

    /*
    Use requestPurchase() to start the payment process given an SKU identifier
     */
    public void requestPurchase(String sku) {
        // payment is null unless the activity implements OnPurchaseDataListener or
        // setOnOnPurchaseDataListener was called first, so this throws NullPointerException
        // otherwise.
        payment.requestPurchase(sku);

    }



    /*
       Use CreateSubscription() to start the payment process given id_service and a keyword.
     */

    public void CreateSubscription(String id_service, String keyword, String media) {

        // hubSub is set only by setOnSubscriptionCreatedListener; calling this before that throws
        // NullPointerException.
        hubSub.CreateSubscription(id_service, keyword, media, applicationContext, baseContext, externalContext);


    }


    public HubCancelSubscription CancelSubscription() {


        // Returns null until setOnSubscriptionCancelledListener has been called.
        return hubCancel;

    }


    public VerifySubscription VerifySub() {

        // Returns null until setOnSubscriptionReceivedListener has been called.
        return verifySub;
    }


    /*
    This method can return the catalog items that is or is not being purchased
     */
    public NPayCatalog getNpayCatalog() {

        return npayCatalog;
    }

    /*
    This method contains all the device information that is collected in order to be
    sent to the server.
     */
    public NPayDeviceInfo getNpayDeviceInfo() {

        return npayDeviceInfo;
    }

    /*
    This method is being used by the inner objects inside npay package in order to know
    the status or even to trigger a purchase externally
     */

    public NPayPurchasePayment getPayment() {

        return payment;
    }

    /*
    If you need a list with the countries supported by the system use this method to get the
    List
     */

    public void getCountriesList() {

        // countriesList is null until setOnCountriesReceivedListener has been called.
        countriesList.getCountriesList();
    }

    /*
     * This method can be used to get all the service items from db. Those
	 * subscriptions contains translations, thumbnails, etc.
	 */
    public Services getServices() {

        return m_services;
    }

    public ServiceDetail getServiceDetails() {

        return serviceDetail;
    }

    public ServiceInformation getServiceInformation() {

        return serviceInformation;
    }

    /*
    Before start any payment process, it's really important to check if the user already has
    the credentials ready, in order to know that You can invoke this method.
     */
    public boolean hasValidCustomerData() {
        // Every call builds a new query handler, view and credentials object and replaces
        // userCredentials. subscription is still null here if no status listener was set.
        NPayQueryHandler qh = new NPayQueryHandler(baseContext);
        NPayCustomView cv = new NPayCustomView(externalContext, qh);
        userCredentials = new NPayUserCredentials(applicationContext, baseContext, externalContext, subscription, cv);
        return userCredentials.hasValidCredentials();

    }


    /*
    This method be used to send a Pin Code to a msisdn
     */
    public void sendPin(String carrierIdentifier, String msisdnToValidate) {

        // The helper takes the msisdn first and the carrier second, the reverse of this method's
        // parameter order.
        pin.sendPin(msisdnToValidate, carrierIdentifier);
    }

    /*
      This method is the most important part of the Pin Code validation process, first, you must call
      sendPin() in order to send the PIN code via SMS, after that you have to ask to the customer in order
      to be sure that the SMS has been delivered to the user. At the end, you can verify that with this method.
     */
    public void validatePin(Integer idPin, String pin, String msisdnToValidate, String carrierIdentifier) {

        // this. is required because the pin parameter hides the field of the same name.
        this.pin.validatePin(idPin, pin, msisdnToValidate, carrierIdentifier);
    }





   /*
    As the previous method, this will start a chain of operations in order to know the Status of the
    current user within a service, please make sure to use another method called hasValidCustomerData
    sine this method depends on the information of it.

    If all the user information is present, then it will start a process that will check subscription
    status server side otherwise, will send notifications throughout headers.
 */

    private void getSubscriptionStatus(int iconID) {

        // hasValidCustomerData must run first: it assigns userCredentials, which the else branch
        // uses.
        if (hasValidCustomerData())

            subscription.getSubscriptionStatus();

        else
            userCredentials.getExtraCredentials(NPayConstants.HEADERS);
    }


    public void getSubscriptionStatus() {

        // Delegates to the private overload with 0.
        getSubscriptionStatus(0);
    }


    /*
            Static method to set the confirmation status from the developer UI if exists.

      */
    public static void setDialogStatus(int dStatus) {
        // The field is static, so every NPay instance in the process shares the last status set
        // here.
        dialogStatus = dStatus;
        Log.v("--NPAY-Test--", "Status from dialog: " + dialogStatus);
    }

    /*
               With this method you can return the confirmation status.
      */

    public int getDialogStatus() {
        Log.v("--NPAY-Test--", "Status sent: " + dialogStatus);
        return dialogStatus;
    }

    /*
           If the confirmation UI was cancelled, you can invoke this method in order to get
           the status of the user interface
        */

    public void reportCancel() {

        // Without a cancel listener set, nothing is reported.
        if (cancelListener != null)

            cancelListener.OnCancelDialog(dialogStatus);
    }

}
