package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

/**
 * STAND-IN for Razorpay Checkout (the Razorpay SDK is not served; no payment can be taken here).
 * Only the members the app calls. {@link #open} keeps the options it was given and answers the
 * activity (a {@link PaymentResultListener}) on the main thread: unpaid ({@link #PAYMENT_CANCELED})
 * unless a test's own call to {@link #answerNextPaid} set the next answer to paid.
 */
public class Checkout {

    public static final int NETWORK_ERROR = 0;
    public static final int INVALID_OPTIONS = 3;
    public static final int PAYMENT_CANCELED = 2;

    private static volatile String nextPaymentId;
    private static volatile JSONObject lastOptions;

    private String keyId;
    private int image;
    private boolean fullScreenDisabled;

    public static void preload(android.content.Context context) {
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setFullScreenDisable(boolean disable) {
        this.fullScreenDisabled = disable;
    }

    public void open(final Activity activity, JSONObject options) {
        lastOptions = options;
        final String paidId = nextPaymentId;
        nextPaymentId = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(activity instanceof PaymentResultListener)) return;
                PaymentResultListener listener = (PaymentResultListener) activity;
                if (paidId != null) {
                    listener.onPaymentSuccess(paidId);
                } else {
                    listener.onPaymentError(PAYMENT_CANCELED,
                            "{\"error\":{\"code\":\"BAD_REQUEST_ERROR\",\"description\":\"Payment not completed\"}}");
                }
            }
        });
    }

    /** Tests only: the next checkout opened answers paid with this payment id (once). */
    public static void answerNextPaid(String paymentId) {
        nextPaymentId = paymentId;
    }

    /** Tests only: the options of the last checkout opened. */
    public static JSONObject lastOptions() {
        return lastOptions;
    }
}
