package com.freshchat.consumer.sdk;

import android.content.Context;

/**
 * STAND-IN for the Freshchat support-chat SDK (a closed vendor SDK that is not served). Only the
 * members the app calls: it keeps the push token it is given and forgets it when the user is reset.
 */
public class Freshchat {

    private static Freshchat instance;

    private String pushRegistrationToken;

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void setPushRegistrationToken(String token) {
        pushRegistrationToken = token;
    }

    public String getPushRegistrationToken() {
        return pushRegistrationToken;
    }

    /** Forgets the user of this device (on logout). */
    public static synchronized void resetUser(Context context) {
        if (instance != null) {
            instance.pushRegistrationToken = null;
        }
    }

    /** Opens the support conversations matching the options; the stand-in has no chat screen to open: it keeps the options. */
    public static void showConversations(Context context, ConversationOptions options) {
        lastShownOptions = options;
    }

    // what the support chat was last opened with (a test reads it)
    public static ConversationOptions lastShownOptions;

    // the push members the push service calls
    /** A push is Freshchat's when its data says so (source "freshchat_user"). */
    public static boolean isFreshchatNotification(com.google.firebase.messaging.RemoteMessage message) {
        return "freshchat_user".equals(message.getData().get("source"));
    }

    /** Freshchat's own pushes; the stand-in keeps the last one it was handed and shows nothing. */
    public static com.google.firebase.messaging.RemoteMessage lastHandledMessage;

    public static void handleFcmMessage(Context context, com.google.firebase.messaging.RemoteMessage message) {
        lastHandledMessage = message;
    }
}
