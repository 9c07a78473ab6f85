package com.otpless.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.otpless.dto.OtplessResponse;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * STAND-IN for the OTPless (WhatsApp sign-in) SDK (a closed vendor SDK that is not served). The
 * real SDK's members are obfuscated; these are named after what they do. Opening the flow hands
 * its URL to the system; a returning intent carrying "otpless_data" (a JSON object) is answered
 * through the registered callback, as the SDK answers its redirect. Nothing else is answered.
 */
public class OtplessManager {
    private static String redirectUrl;

    private OtplessManager() {
    }

    /** Registers the screen's result callback (the SDK's init). */
    public static void register(Activity activity, Function1<OtplessResponse, Unit> callback) {
    }

    public static void setRedirectUrl(String url) {
        redirectUrl = url;
    }

    /** Answers an intent that came back from the flow; other intents are ignored. */
    public static void verifyIntent(Activity activity, Intent intent, Function1<OtplessResponse, Unit> callback) {
        if (intent == null || !intent.hasExtra("otpless_data")) return;
        try {
            callback.invoke(new OtplessResponse(new org.json.JSONObject(intent.getStringExtra("otpless_data")), null));
        } catch (org.json.JSONException e) {
            callback.invoke(new OtplessResponse(null, e.getMessage()));
        }
    }

    /** Opens the sign-in flow at the given address. */
    public static void open(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** True when the SDK consumed the back press (never: it shows no screen of its own). */
    public static boolean onBackPressed(Activity activity) {
        return false;
    }
}
