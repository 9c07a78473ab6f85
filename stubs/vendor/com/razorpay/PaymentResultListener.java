package com.razorpay;

/**
 * STAND-IN for Razorpay Checkout's result callback (the Razorpay SDK is not served). Only the
 * members the app implements.
 */
public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String response);
}
