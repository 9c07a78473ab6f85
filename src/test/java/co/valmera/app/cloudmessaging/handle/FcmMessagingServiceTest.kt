/*
 * Robolectric tests that feed RemoteMessages to FcmMessagingService and then inspect the posted
 * notifications and the requests the local Backend received. Before each test the Backend starts
 * and answers the notification-received endpoint. A logged-in student with a name, contact details
 * and org details is also stored, so the placeholders in titles and messages can be filled.
 * receive() makes a new service for each message and idles the main looper, so posting finishes
 * before any assertion. The tests cover the secret check, the login and promotional rules, chat
 * matching, where a tap lands, the unauthorized event, and sending a new push token.
 */
package co.valmera.app.cloudmessaging.handle

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.deeplink.NotificationLandingActivity
import co.valmera.app.ui.common.dynamicscreen.DynamicScreenActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.waitFor
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.RemoteMessage
import config.AppConfig
import data.UnauthorizedEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants

/**
 * A push as FCM hands it to the service: shown when its secret passes, its tap opening
 * the push's deeplink; dropped without a valid secret; the rules in between. A new push
 * token goes to the server.
 */
@RunWith(RobolectricTestRunner::class)
class FcmMessagingServiceTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
    /**
     * The ceSecretKey value that the pushes below send when they should pass the check.
     */
    private val secret = "CE_SECRET_KEY_PLACEHOLDER"
    /**
     * Deeplink JSON that names the dynamic screen and its parameters; the tap test expects
     * paramOne to reach the activity it opens.
     */
    private val dynamicDeeplink = """{"screen":"DYNAMIC_SCREEN","paramOne":"SCREEN_TIMETABLE","paramTwo":"Timetable"}"""

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // A push that passes is reported to this endpoint, and waitForSaved counts those reports.
        backend.answer("POST", "/api/v1/orgs/1/notifications/received", 200, "{}")
        app.preferenceStore.setAccessToken("token-1")
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserType(AppConstants.UserType.STUDENT.value)
        app.preferenceStore.setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
        app.preferenceStore.setUserDetails("Asha", "9999999999", "asha@example.com")
        // Promotional notifications are off for the org here; one test turns them on.
        app.preferenceStore.setOrgDetailsJson("""{"name":"Bright Minds","isPromotionalNotificationsOn":0}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun receive(vararg data: Pair<String, String>) {
        // A new service instance for each message, so no service state carries over between two
        // receives in one test.
        val service = Robolectric.buildService(FcmMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build())
        // Lets the work posted to the main looper finish before the notification manager is read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun notifications(): List<Notification> =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * Polls the Backend without running the looper, up to 400 times 25 ms (about 10 s), until at
     * least count requests have arrived.
     */
    private fun waitForSaved(count: Int) {
        repeat(400) { if (backend.requests().size >= count) return; Thread.sleep(25) }
        throw AssertionError("sent ${backend.requests()}")
    }

    @Test
    fun aPushWithAValidSecretIsShownAndItsTapOpensItsDeeplink() {
        receive("type" to "announcement", "ceSecretKey" to secret, "title" to "Hi {userName}",
            "message" to "News from {orgName}", "deeplink" to dynamicDeeplink)

        val shown = notifications().single()
        // The {userName} and {orgName} placeholders are filled from the user details and the org
        // JSON stored in start().
        assertEquals("Hi Asha", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("News from Bright Minds", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        waitForSaved(1)
        // The report sent for the shown push carries the push's type in its body.
        assertEquals("announcement", com.google.gson.JsonParser.parseString(backend.requests().single().body()).asJsonObject.get("type").asString)

        // the tap: the landing screen, with the push as its extra, opens the deeplink's screen
        val tap = shadowOf(shown.contentIntent).savedIntent
        // The pending intent's saved intent is what a tap would launch, and it targets the landing
        // activity.
        assertEquals(NotificationLandingActivity::class.java.name, tap.component!!.className)
        val landing = Robolectric.buildActivity(NotificationLandingActivity::class.java, tap).setup().get()
        // Setting up the landing activity is enough for it to start the deeplink's screen and
        // finish itself.
        val opened = shadowOf(landing).nextStartedActivity
        assertEquals(DynamicScreenActivity::class.java.name, opened.component!!.className)
        assertEquals("SCREEN_TIMETABLE", opened.getStringExtra("EXTRA_PARAM_ONE"))
        assertTrue(landing.isFinishing)
    }

    @Test
    fun aMarketingPushOpensItsTabAndAPlainPushOpensTheStudentsHome() {
        receive("type" to "announcement", "ceSecretKey" to secret, "title" to "Posters", "message" to "m",
            "deeplink" to """{"screen":"SCREEN_MARKETING_COLLATERAL","paramOne":"2","paramTwo":"Exams"}""")
        // savedIntents.last() takes the last intent of the pending intent, the one that carries
        // the tab position and category.
        val collateral = shadowOf(notifications().single().contentIntent).savedIntents.last()
        assertEquals("2", collateral.getStringExtra("PARAM_SCREEN_POSITION"))
        assertEquals("Exams", collateral.getStringExtra("PARAM_CATEGORY_INFO"))

        // This tap intent is built by hand: a push with only a type and no deeplink must land this
        // stored student on the student home screen.
        val tap = Intent(app, NotificationLandingActivity::class.java).putExtra("param_json_object", """{"type":"announcement"}""")
        val landing = Robolectric.buildActivity(NotificationLandingActivity::class.java, tap).setup().get()
        assertEquals(StudentHomeActivity::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPushWithoutAValidSecretIsDropped() {
        // One push has no key and one has a wrong key; neither may post a notification or send a
        // report.
        receive("type" to "announcement", "title" to "Hi", "message" to "no key")
        receive("type" to "announcement", "ceSecretKey" to "guessed", "title" to "Hi", "message" to "wrong key")
        assertTrue(notifications().isEmpty())
        // Gives a report sent in the background time to arrive before the test asserts that none
        // was sent.
        Thread.sleep(200)
        assertTrue(backend.requests().isEmpty())
    }

    @Test
    fun aLoggedOutUserGetsOnlyPushesForUnregisteredUsers() {
        // When logged out, only the push marked isUserUnregistered "1" is shown.
        app.preferenceStore.setLoginMode(AppConstants.LoginMode.MODE_LOGGED_OUT)
        receive("type" to "announcement", "ceSecretKey" to secret, "title" to "For members", "message" to "m")
        assertTrue(notifications().isEmpty())
        receive("type" to "announcement", "ceSecretKey" to secret, "title" to "Join us", "message" to "m", "isUserUnregistered" to "1")
        assertEquals("Join us", notifications().single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun aChatPushIsShownOnlyForTheChatTheCodeMatches() {
        val chatDeeplink = """{"screen":"CHAT_DETAILS","paramTwo":"7","paramFour":"c-7"}"""
        // The current chat id is written straight to the preference file. With 5 the push for chat
        // 7 (paramTwo) is not shown; after it is set to 7, the same push is shown.
        app.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit().putInt("PREF_KEY_CURRENT_CHAT_ID", 5).commit()
        receive("type" to "chat", "ceSecretKey" to secret, "title" to "Chat 7", "message" to "hi", "deeplink" to chatDeeplink)
        assertTrue(notifications().isEmpty())

        app.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit().putInt("PREF_KEY_CURRENT_CHAT_ID", 7).commit()
        receive("type" to "chat", "ceSecretKey" to secret, "title" to "Chat 7", "message" to "hi", "deeplink" to chatDeeplink)
        assertEquals(1, notifications().size)
    }

    @Test
    fun promotionalPushesWaitForTheOrgsSettingAndASignedOutSessionIsReported() {
        // Promotional pushes use titleText and contentText; while the org's setting is 0, nothing
        // is shown.
        receive("type" to "new_push", "ceSecretKey" to secret, "titleText" to "Sale", "contentText" to "50% off", "isPromotional" to "1")
        assertTrue(notifications().isEmpty())
        app.preferenceStore.setOrgDetailsJson("""{"name":"Bright Minds","isPromotionalNotificationsOn":1}""")
        receive("type" to "new_push", "ceSecretKey" to secret, "titleText" to "Sale for {userName}", "contentText" to "50% off", "isPromotional" to "1")
        assertEquals("Sale for Asha", notifications().single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        val events = ArrayList<Any>()
        // Collects every event published on the primary bus from this point on.
        app.getPrimaryEvents().toObservable().subscribe { events.add(it) }
        // authenticated "0" must publish an UnauthorizedEvent and post no notification, so the
        // count stays at the single promotional one.
        receive("type" to "announcement", "ceSecretKey" to secret, "authenticated" to "0")
        assertTrue(events.single() is UnauthorizedEvent)
        assertEquals(1, notifications().size)
    }

    @Test
    fun aNewPushTokenIsSentToTheServerAndKept() {
        // Firebase as this test's app starts it (an earlier test's instance and token store hold that test's app)
        FirebaseApp.clearInstancesForTest()
        // Clears FirebaseMessaging's static token store through reflection, because the method is
        // not public.
        com.google.firebase.messaging.FirebaseMessaging::class.java.getDeclaredMethod("clearStoreForTest").apply { isAccessible = true }.invoke(null)
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
            .setApplicationId("1:1:android:1").setApiKey("test-key").setProjectId("valmera-test").build())
        // Play services issued the device its token: FirebaseMessaging keeps it in its own store, for sender "1"
        // (its no-backup marker there, or the store counts as restored from a backup and is cleared)
        java.io.File(app.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        // The stored token entry records the installed version code as its appVersion.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|1|*",
            """{"token":"device-77","appVersion":"$version","timestamp":${System.currentTimeMillis()}}""").commit()
        backend.answer("PUT", "/api/v1/orgs/1/device-token", 200, "{}")

        // onNewToken starts the send; waitFor runs the main looper until the preference store
        // holds the new token.
        Robolectric.buildService(FcmMessagingService::class.java).create().get().onNewToken("device-77")
        waitFor(backend) { app.preferenceStore.getDeviceToken() == "device-77" }

        // The device-token request is picked out by path, because other endpoints may also have
        // been called.
        val sent = com.google.gson.JsonParser.parseString(backend.requests().single { it.path() == "/api/v1/orgs/1/device-token" }.body()).asJsonObject
        assertEquals("device-77", sent.get("deviceToken").asString)
        assertEquals("android", sent.get("deviceType").asString)
    }
}
