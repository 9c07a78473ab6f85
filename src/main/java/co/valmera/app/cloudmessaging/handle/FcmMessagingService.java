/*
 * Receives Firebase Cloud Messaging pushes, filters them, and turns the accepted ones into system
 * notifications that open either a landing activity or the marketing collateral screen.
 * onMessageReceived resets the shared pushData map, passes Freshchat messages to that SDK, and
 * drops payloads whose ceSecretKey fails the check. It sends NEW_PUSH payloads through
 * GenericPushModel and showPushNotification, and every other type through
 * showNotificationFromPayload. Both display paths fill placeholders from the stored user and
 * organization, choose a big-picture or big-text style, attach a PendingIntent from
 * buildPendingIntent, and post under a time-based id. The injected DataManager supplies login
 * state, settings and storage, so onCreate must inject before any message is handled.
 */
package co.valmera.app.cloudmessaging.handle;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import security.SecretKeyHelper;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.pushNotification.GenericPushModel;
import co.valmera.app.ui.common.deeplink.NotificationLandingActivity;
import co.valmera.app.ui.tutor.grow.common.MarketingCollateralActivity;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import data.DataManager;
import data.UnauthorizedEvent;

import java.lang.reflect.Type;
import java.util.HashMap;

import javax.inject.Inject;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import utils.AppConstants;
import utils.DateUtils2;
import utils.DeeplinkNavigator;
import utils.ErrorLogger;

import injection.InjectorBuilder;

import modules.YoutubeAnalyticsModule;

public class FcmMessagingService extends FirebaseMessagingService {
    /**
     * Filled by injectDependencies during onCreate and null before that, so no member that touches
     * it may run earlier.
     */
    @Inject
    public DataManager dataManager;
    /**
     * Recreated for each message in onMessageReceived and then given the push type and the title
     * before placeholders are filled. The two show methods call put on it, so if they run before
     * any message arrives, the put throws, their catch logs it and no notification is posted.
     */
    public HashMap<String, Object> pushData = null;

    /**
     * Marketing collateral deeplinks get a task-stack PendingIntent for
     * MarketingCollateralActivity. Every other payload, with or without a deeplink, opens
     * NotificationLandingActivity carrying the whole payload as JSON text.
     */
    public final PendingIntent buildPendingIntent(JSONObject jsonBody) {
        PendingIntent pendingIntent;
        if (isMarketingCollateralDeeplink(jsonBody)) {

            DeeplinkModel deeplinkModel = null;
            try {
                // The deeplink is parsed a second time here. If getString fails, deeplinkModel
                // stays null and createMarketingIntent adds only the tab extra.
                deeplinkModel = new Gson().fromJson(jsonBody.getString("deeplink"), DeeplinkModel.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            pendingIntent = createMarketingIntent(deeplinkModel);
        } else {
            Intent landingIntent = createLandingIntent(jsonBody.toString());
            // The truncated clock value as request code gives each notification its own
            // PendingIntent, so one tap target's extras do not overwrite another's.
            pendingIntent = PendingIntent.getActivity(FcmMessagingService.this, (int) System.currentTimeMillis(), landingIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * An empty key, which is what optString returns when ceSecretKey is absent, is rejected before
     * any transform. Otherwise SecretKeyHelper transforms the key and the result must equal the
     * fixed constant, ignoring case.
     */
    public final Boolean isValidCeSecretKey(String ceSecretKey) {
        if (ceSecretKey.isEmpty()) {
            return false;
        }
        return SecretKeyHelper.INSTANCE.transform(ceSecretKey).equalsIgnoreCase("CE_SECRET_KEY_PLACEHOLDER");
    }

    /**
     * Any failure counts as "not marketing", whether malformed deeplink JSON or a null screen that
     * makes equals throw, so such payloads fall back to the landing intent.
     */
    public final boolean isMarketingCollateralDeeplink(JSONObject jsonBody) {
        try {
            if (jsonBody.has("deeplink")) {
                DeeplinkModel deeplinkModel = new Gson().fromJson(jsonBody.getString("deeplink"), DeeplinkModel.class);
                return deeplinkModel.getScreen().equals("SCREEN_MARKETING_COLLATERAL");
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    /**
     * Asks DataManager to refresh the user, then sends the token held by AppConfig as the FCM
     * token.
     */
    public void refreshUserData() {
        dataManager.refreshUser();
        dataManager.updateFcmToken(AppConfig.INSTANCE.getAppToken());
    }

    public final void injectDependencies() {
        // The cast needs the running Application to be ValmeraApplication, which supplies the app
        // component this injector builds on.
        InjectorBuilder.builder()
                .module(new YoutubeAnalyticsModule(this))
                .appComponent(((ValmeraApplication) getApplication()).getAppComponent())
                .build()
                .inject(this);
    }

    public void showPushNotification(GenericPushModel genericPushModel, JSONObject jsonObject) {
        try {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            // On Android O and later the notification is posted on this channel. Creating it again
            // with the same id reuses the existing channel.
            createNotificationChannel("Default", "co.valmera.disha.notifications_default");

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "co.valmera.disha.notifications_default");
            pushData.put("pushTitle", genericPushModel.getTitleText());
            notificationBuilder.setContentTitle(genericPushModel.getTitleText());
            // A picture is tried only when the model flags YES and a URL is present. Otherwise the
            // body is shown as expandable big text.
            if (genericPushModel.getShowPicture() == AppConstants.YesNo.YES.getValue() && !TextUtils.isEmpty(genericPushModel.getPictureUrl())) {
                try {
                    NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
                    // Loads synchronously and blocks until the image is fetched.
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(genericPushModel.getPictureUrl());
                    notiStyle.bigPicture(bitmap);
                    // A null bitmap means the load produced no image, so the picture style already
                    // built is dropped for big text.
                    if (bitmap == null) {
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(genericPushModel.getContentText());
                        notificationBuilder.setStyle(bigTextStyle);
                    } else {
                        if (!TextUtils.isEmpty(genericPushModel.getContentText())) {
                            // Content text is set only with a picture, since the big-text paths
                            // already carry the body inside the style.
                            notificationBuilder.setContentText(genericPushModel.getContentText());
                        }
                        notificationBuilder.setStyle(notiStyle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // If loading or styling throws, the notification still posts, just as big
                    // text.
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(genericPushModel.getContentText());
                    notificationBuilder.setStyle(bigTextStyle);
                }
            } else {

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(genericPushModel.getContentText());
                notificationBuilder.setStyle(bigTextStyle);
            }

            notificationBuilder.setSmallIcon(getNotificationIcon());
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            // Priority matters only before Android O. From O on, the channel's high importance
            // governs.
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            PendingIntent resultPendingIntent = buildPendingIntent(jsonObject);
            notificationBuilder.setContentIntent(resultPendingIntent);
            // The action button reuses the tap PendingIntent, so both lead to the same screen.
            if (genericPushModel.getShowActionButton() == AppConstants.YesNo.YES.getValue() && !TextUtils.isEmpty(genericPushModel.getActionButtonText()))
                notificationBuilder.addAction(R.drawable.ic_notification, genericPushModel.getActionButtonText(), resultPendingIntent);

            //Check sound enabled in settings
            if (dataManager.isSoundEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                String uri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/" + R.raw.primary;
                notificationBuilder.setSound(Uri.parse(uri));
            }

            //Check vibrator enabled in settings
            if (dataManager.isVibrationEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Pattern {0, 100} means no delay, then a single 100 ms vibration.
                notificationBuilder.setVibrate(new long[]{0, 100});
            }
            // Casting currentTimeMillis to int keeps its low 32 bits. Posts a millisecond apart
            // get different ids, so they stack instead of replacing each other.
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void showNotificationFromPayload(JSONObject jsonBody) {
        try {
            // An authenticated value of "0" posts UnauthorizedEvent on the app event bus and
            // returns without any notification.
            if (jsonBody.has("authenticated") && jsonBody.getString("authenticated").equals("0")) {
                // Posting unauthenticated event
                ((ValmeraApplication) getApplicationContext()).getPrimaryEvents().post(new UnauthorizedEvent());
                return;
            }
            NotificationManager notificationManager = (NotificationManager)
                    this.getSystemService(NOTIFICATION_SERVICE);
            String type = jsonBody.optString("type");
            // No channel is created here. On Android O and later it relies on the channel onCreate
            // already registered.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "co.valmera.disha.notifications_default");
            if (TextUtils.isEmpty(jsonBody.optString("title"))) {
                // With no title, a default is taken from DateUtils2 for the push type. pushData
                // stores it before placeholders are replaced, while the notification shows the
                // replaced text.
                pushData.put("pushTitle", DateUtils2.getDefaultTitle(this, type));
                notificationBuilder.setContentTitle(replacePlaceholders(DateUtils2.getDefaultTitle(this, type)));
            } else {
                pushData.put("pushTitle", jsonBody.optString("title"));
                notificationBuilder.setContentTitle(replacePlaceholders(jsonBody.optString("title")));
            }
            // An empty or missing attachment-url goes straight to big text. Otherwise the same
            // picture, null-bitmap and exception fallbacks apply as in showPushNotification.
            if (TextUtils.isEmpty(jsonBody.optString("attachment-url"))) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(replacePlaceholders(jsonBody.optString("message")));
                notificationBuilder.setStyle(bigTextStyle);
            } else {
                try {
                    NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(jsonBody.optString("attachment-url"));
                    notiStyle.bigPicture(bitmap);
                    if (bitmap == null) {
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(replacePlaceholders(jsonBody.optString("message")));
                        notificationBuilder.setStyle(bigTextStyle);
                    } else {
                        if (!TextUtils.isEmpty(replacePlaceholders(jsonBody.optString("message")))) {
                            notificationBuilder.setContentText(replacePlaceholders(jsonBody.optString("message")));
                        }
                        notificationBuilder.setStyle(notiStyle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(replacePlaceholders(jsonBody.optString("message")));
                    notificationBuilder.setStyle(bigTextStyle);
                }
            }

            notificationBuilder.setSmallIcon(getNotificationIcon());
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            if (jsonBody.has("deeplink")){
                if (jsonBody.getString("deeplink") != null) {
                    DeeplinkModel deeplinkModel = new Gson().fromJson(jsonBody.getString("deeplink"), DeeplinkModel.class);
                    // For CHAT_DETAILS deeplinks with a parseable paramTwo, the method returns
                    // without notifying unless DataManager's current chat id equals that value.
                    // For example, paramTwo "42" with current chat 7 posts nothing, while current
                    // chat 42 continues.
                    if (deeplinkModel.getScreen() != null && deeplinkModel.getScreen().equalsIgnoreCase("CHAT_DETAILS")) {
                        try {
                            String chatSon = "";
                            int parentId = -1;
                            if (deeplinkModel.getParamFour() != null)
                                chatSon = deeplinkModel.getParamFour();
                            if (deeplinkModel.getParamTwo() != null)
                                parentId = Integer.parseInt(deeplinkModel.getParamTwo());
                            if (chatSon != null && parentId != -1) {
                                int currentChildId = dataManager.getCurrentChatId();
                                if (currentChildId != parentId) {
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
            }
            PendingIntent resultPendingIntent = buildPendingIntent(jsonBody);
            // showActionButton must be present and equal 1, and actionButtonText must be
            // non-empty. A value getInt cannot read throws JSONException, which the outer catch
            // logs, so the whole notification is dropped.
            if (jsonBody.has("showActionButton") && jsonBody.getInt("showActionButton") == 1
                    && jsonBody.has("actionButtonText") && !TextUtils.isEmpty(jsonBody.getString("actionButtonText")))
                notificationBuilder.addAction(R.drawable.ic_notification, jsonBody.getString("actionButtonText"), resultPendingIntent);
            notificationBuilder.setContentIntent(resultPendingIntent);

            //Check sound enabled in settings
            if (dataManager.isSoundEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                String uri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/" + R.raw.primary;
                notificationBuilder.setSound(Uri.parse(uri));
            }

            //Check vibrator enabled in settings
            if (dataManager.isVibrationEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                notificationBuilder.setVibrate(new long[]{0, 100});
            }
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection comes first because every later line and every message handler reads
        // dataManager.
        injectDependencies();
        dataManager.initFreshchat(this);
        // The channel is registered once per service start on Android O and later, so
        // notifications posted by showNotificationFromPayload have a channel to use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel("Default", "co.valmera.disha.notifications_default");
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A fresh map per message keeps one push's type and title from carrying over to the next.
        pushData = new HashMap<>();
        // The full filtering path runs only for a logged-in user with a non-empty data payload.
        // Anything else goes to the unregistered-user branch below.
        if (message.getData().size() > 0 && dataManager.isLoggedIn()) {

            if (dataManager.getPendingDeeplink() != null) {
                // A stored pending deeplink is navigated on every such message, before the
                // Freshchat or key checks.
                DeeplinkNavigator.handleDeeplink(dataManager.getPendingDeeplink());
            }

            // Freshchat messages are handed to the SDK and skip the ceSecretKey check.
            if (Freshchat.isFreshchatNotification(message)) {
                Freshchat.handleFcmMessage(this, message);
            } else {
                JSONObject jsonBody = new JSONObject(message.getData());
                pushData.put("pushType", jsonBody.optString("type"));
                // A missing or mismatched key ends handling silently, after only the push type was
                // recorded.
                if (!isValidCeSecretKey(jsonBody.optString("ceSecretKey")))
                    return;
                if (jsonBody.optString("type").equals(AppConstants.PushType.NEW_PUSH.getValue())) {
                    Type token = new TypeToken<GenericPushModel>() {
                    }.getType();
                    // The whole payload is mapped onto GenericPushModel, then title and content
                    // get their placeholders replaced before display.
                    GenericPushModel genericPushModel = new Gson().fromJson(jsonBody.toString(), token);
                    genericPushModel.setTitleText(replacePlaceholders(genericPushModel.getTitleText()));
                    genericPushModel.setContentText(replacePlaceholders(genericPushModel.getContentText()));
                    // Non-promotional pushes are always saved and shown. Promotional ones need a
                    // non-null organization with promotional notifications switched on, or they
                    // are neither saved nor shown.
                    if (genericPushModel.getIsPromotional() == AppConstants.YesNo.NO.getValue()) {
                        dataManager.saveMessageData(message.getData());
                        showPushNotification(genericPushModel, jsonBody);
                    } else {
                        if (dataManager.getOrganization() != null && dataManager.getOrganization().getIsPromotionalNotificationsOn() == AppConstants.YesNo.YES.getValue()) {
                            dataManager.saveMessageData(message.getData());
                            showPushNotification(genericPushModel, jsonBody);
                        }
                    }
                } else {
                    // Every other push type is saved before display, so it is stored even if the
                    // display later returns early or fails.
                    dataManager.saveMessageData(message.getData());
                    showNotificationFromPayload(jsonBody);

                }
            }
        } else {
            try {
                JSONObject jsonBody = new JSONObject(message.getData());
                // Here data may be empty. In that case optString yields "", the key check fails
                // and nothing happens.
                if (!isValidCeSecretKey(jsonBody.optString("ceSecretKey")))
                    return;
                if (jsonBody.has("isUserUnregistered")) {
                    // Only an isUserUnregistered value of exactly "1" is saved and shown. Any
                    // other value is ignored.
                    if (jsonBody.getString("isUserUnregistered").equals("1")) {
                        dataManager.saveMessageData(message.getData());
                        showNotificationFromPayload(jsonBody);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The new token string is not used here. DataManager is asked to send the token to the
        // server.
        dataManager.sendTokenToServer();
    }

    @TargetApi(26)
    public final void createNotificationChannel(String channelName, String channelId) {
        // The guard keeps NotificationChannel, which exists only from API 26, from being touched
        // on older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // High importance lets the channel make sound and show heads-up notifications, matching
        // the PRIORITY_MAX set on builders for older releases.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(
                channelId, channelName, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mChannel.enableVibration(true);
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        // Uses the same bundled sound URI as the pre-O builder path, tagged as a notification
        // sonification.
        mChannel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/" + R.raw.primary), audioAttributes);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    public final int getNotificationIcon() {
        // When the organization id resource equals this value, the launcher icon is used in place
        // of the default notification drawable.
        if (getString(R.string.valmera_org_id).equals("507570"))
            return R.mipmap.ic_launcher;
        return R.drawable.ic_notification;
    }

    public final Intent createLandingIntent(String tag) {
        Intent landingIntent = new Intent(this, NotificationLandingActivity.class);
        landingIntent.putExtra("param_json_object", tag);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP removes
        // activities above an existing NotificationLandingActivity.
        landingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return landingIntent;
    }

    /**
     * Builds a back stack holding only MarketingCollateralActivity, opened on the SCREEN_GROW tab
     * with paramOne as the screen position and paramTwo as the category info when present.
     */
    public final PendingIntent createMarketingIntent(DeeplinkModel deeplinkModel) {
        Intent marketingIntent = new Intent(this, MarketingCollateralActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(marketingIntent);

        try {
            // editIntentAt(0) edits the marketingIntent added above, so the extras land on the
            // activity that opens.
            stackBuilder.editIntentAt(0).putExtra("PARAM_TAB_NAME", "SCREEN_GROW");

            if (deeplinkModel != null) {
                if (deeplinkModel.getParamOne() != null) {
                    stackBuilder.editIntentAt(0).putExtra("PARAM_SCREEN_POSITION", deeplinkModel.getParamOne());
                }

                if (deeplinkModel.getParamTwo() != null) {
                    stackBuilder.editIntentAt(0).putExtra("PARAM_CATEGORY_INFO", deeplinkModel.getParamTwo());
                }
            }
        } catch (NullPointerException e) {
            ErrorLogger.log(e);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means every marketing notification shares one
        // PendingIntent, and the latest extras replace earlier ones.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Null passes through unchanged. Every occurrence of each token is replaced, so "Hi
     * {userName}" becomes "Hi " followed by the stored user's name, and text without tokens is
     * returned as it was.
     */
    public final String replacePlaceholders(String text) {
        if (text == null) return null;
        if (text.contains("{userName}")) {
            // The user must be present whenever the token appears. If getUser or getName gives
            // null, the exception reaches the caller's catch.
            text = text.replace("{userName}", dataManager.getUser().getName());
        }
        if (text.contains("{orgName}")) {
            // The organization must be present when {orgName} appears, for the same reason.
            text = text.replace("{orgName}", dataManager.getOrganization().getOrgName());
        }
        return text;
    }
}
