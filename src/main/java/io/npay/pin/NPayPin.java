/*
 * Entry point for the two-step PIN flow: sendPin asks the server to send a PIN for a phone number,
 * and validatePin submits that PIN with the id the send step returned. Each call reads the SDK key
 * from device info and starts a new async task, so results arrive later through the shared
 * listener rather than as return values. The three handler overrides have empty bodies.
 */
package io.npay.pin;

import android.content.Context;

import io.npay.resources.NPayDeviceInfo;
import io.npay.user_credentials.NPayProcessHandler;

public class NPayPin extends NPayProcessHandler {

    NPayDeviceInfo deviceInfo;
    private Context context;
    private OnPinInfoReceivedListener onPinSentListener;
    private String msisdnToValidate;
    private String carrierIdentifier;

    public NPayPin(Context context, OnPinInfoReceivedListener listener) {
        this.context = context;

        this.deviceInfo = new NPayDeviceInfo(this.context);
        this.onPinSentListener = listener;

    }

    public void sendPin(String msisdn, String carrier_identifier) {
        this.msisdnToValidate = msisdn;
        this.carrierIdentifier = carrier_identifier;
        // If reading the key or starting the task throws, the error is printed and no task runs,
        // so the listener is not called.
        String sdk_key = "";
        try {
            sdk_key = this.deviceInfo.getSdkKey();
            String url = "https://api.npay.io/inapp/v1/pin/send";
            NPayAsyncSendPinTask sendTask = new NPayAsyncSendPinTask(
                    this.onPinSentListener,
                    this.context);
            sendTask.execute(url,
                    "sdk_key=" + sdk_key,
                    "msisdn=" + msisdn,
                    "identifier_carrier=" + carrier_identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void validatePin(Integer idPin, String pin, String msisdn, String carrier_identifier) {
        this.msisdnToValidate = msisdn;
        this.carrierIdentifier = carrier_identifier;
        try {

            String sdk_key = this.deviceInfo.getSdkKey();
            String url = "https://api.npay.io/inapp/v1/pin/validate";
            NPayAsyncValidatePinTask validateTask = new NPayAsyncValidatePinTask(
                    this.onPinSentListener,
                    this.context);
            // The task splits each string on "=", so these six become the URL plus five form
            // pairs; for example, "pin_id=42" posts pin_id with the value 42.
            validateTask.execute(url,
                    "sdk_key=" + sdk_key,
                    "msisdn=" + this.msisdnToValidate,
                    "identifier_carrier=" + this.carrierIdentifier,
                    "pin_id=" + idPin,
                    "pin=" + pin);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void paymentAction(boolean action) {

    }

    @Override
    public void getParameters() {

    }

    @Override
    public void getSubscriptionStatus() {

    }
}
