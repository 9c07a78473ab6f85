/*
 * Drives the login screens end to end under Robolectric against a local Backend that answers each
 * request with canned JSON. Each test registers answers, builds an activity from an intent, types
 * into its views and clicks. It then polls with idleUntil until a view appears or a next activity
 * is started. Finally it checks the stored access token and the request bodies the backend
 * recorded. Answers must be registered before the activity that calls them is built, and start()
 * must point AppConfig at the backend before any activity exists.
 */
package co.valmera.app.ui.common.loginV2

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.waitFor
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSdkScope
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.common.signup.SignUpActivityV2
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import utils.AppConstants
import utils.DeeplinkNavigator

/**
 * Login by OTP on the login sheet as the landing screen opens it (UTIL_LOGIN_REGISTRATION):
 * the number, the OTP typed or read from the SMS, then the tutor's home, or sign-up
 * for a new number; a guest and a WhatsApp login from the landing screen as the splash opens it;
 * an app link; a Truecaller profile; a forced update; the sheet of an org out of credits outliving a rotation.
 */
@RunWith(RobolectricTestRunner::class)
class LoginBottomSheetActivityTest {
    /**
     * A fresh one is started for each test in start() and shut down in stop(); the requests it
     * records are what most assertions read.
     */
    private lateinit var backend: Backend
    private lateinit var app: ValmeraApplication

    @Before
    fun start() {
        // The backend has to be running before its URL is handed to AppConfig, and both happen
        // before any activity is built, so every call the screens make reaches this backend.
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app = ApplicationProvider.getApplicationContext()
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Polls through waitFor with this test's backend until condition holds; used wherever a screen
     * finishes its work asynchronously, where one looper idle would not be enough.
     */
    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    /** The login sheet as the landing screen opens it: the number, the OTP, then what the verify answer leads to. */
    private fun logInByOtp(verifyAnswer: String, next: Class<*>, otpBySms: Boolean = false): LoginBottomSheetActivity {
        // All three answers are registered before the sheet is built, so no call the sheet makes
        // during setup or after the clicks finds the backend without an answer.
        backend.answer("GET", "/api/v1/orgs/${AppConfig.getOrgId()}/settings", 200, """{"data":{"loginType":0,"isManualOTP":1}}""")
        backend.answer("POST", "/api/v1/auth/otp", 200, """{"data":{"sessionId":77,"isManualOtp":1}}""")
        backend.answer("POST", "/api/v1/auth/otp/verify", 200, verifyAnswer)
        // Builds the intent the way a deeplink to the login screen would, so the sheet gets
        // whatever DeeplinkNavigator puts in for UTIL_LOGIN_REGISTRATION with paramOne level_1;
        // the !! fails the test if no intent comes back.
        val intent = DeeplinkNavigator.getDeeplinkIntent(app, DeeplinkModel().apply {
            screen = "UTIL_LOGIN_REGISTRATION"
            paramOne = "level_1"
        })!!
        val sheet = Robolectric.buildActivity(LoginBottomSheetActivity::class.java, intent).setup().get()

        // Typing waits for the number field to exist, since it is looked up by id and would be
        // null before the sheet's first step is in place.
        idleUntil { sheet.findViewById<EditText>(R.id.etInput) != null }
        sheet.findViewById<EditText>(R.id.etInput)!!.setText("9876543210")
        sheet.findViewById<View>(R.id.btnProceed)!!.performClick()
        // The OTP field showing is the sign that the send-OTP request was answered and the sheet
        // moved to its second step.
        idleUntil { sheet.findViewById<EditText>(R.id.etOtp) != null }
        if (otpBySms) {
            // The SMS path broadcasts a successful SmsRetriever result whose message carries 1234,
            // the same code the typed path enters, so either path sends "otp":"1234" to verify.
            app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> 1234 is your login code"))
        } else {
            sheet.findViewById<EditText>(R.id.etOtp)!!.setText("1234")
            sheet.findViewById<View>(R.id.llVerifyOtp)!!.performClick()
        }
        // peekNextStartedActivity leaves the intent queued, so a caller can still take it with
        // nextStartedActivity, as the sign-up test does.
        idleUntil { shadowOf(sheet).peekNextStartedActivity()?.component?.className == next.name }
        return sheet
    }

    /**
     * Collects fragments at every depth: each fragment followed, recursively, by those of its
     * child manager, so a sheet shown from inside another fragment is found too.
     */
    private fun androidx.fragment.app.FragmentManager.all(): List<androidx.fragment.app.Fragment> =
        fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    @Test
    fun theOutOfCreditsSheetIsThereAgainAfterTheScreenIsRecreated() {
        // creditsExhausted in the settings and a 402 answer with an error title and description to
        // the OTP request are the case this test covers.
        backend.answer("GET", "/api/v1/orgs/${AppConfig.getOrgId()}/settings", 200, """{"data":{"loginType":0,"isManualOTP":1,"creditsExhausted":true}}""")
        backend.answer("POST", "/api/v1/auth/otp", 402, """{"data":{"error":{"title":"Logins are paused","description":"Ask your institute"}}}""")
        val intent = DeeplinkNavigator.getDeeplinkIntent(app, DeeplinkModel().apply { screen = "UTIL_LOGIN_REGISTRATION"; paramOne = "level_1" })!!
        val controller = Robolectric.buildActivity(LoginBottomSheetActivity::class.java, intent).setup()
        idleUntil { controller.get().findViewById<EditText>(R.id.etInput) != null }
        controller.get().findViewById<EditText>(R.id.etInput)!!.setText("9876543210")
        controller.get().findViewById<View>(R.id.btnProceed)!!.performClick()
        // Waits until a LoginErrorDynamicBottomSheet is anywhere in the fragment tree.
        idleUntil { controller.get().supportFragmentManager.all().any { it is dialogs.LoginErrorDynamicBottomSheet } }
        // recreate() destroys and rebuilds the activity as a configuration change does; no click
        // or request follows, so the assertion holds only if the fragment manager restored the
        // sheet itself.
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.all().any { it is dialogs.LoginErrorDynamicBottomSheet })
    }

    @Test
    fun aTutorLogsInByOtpAndLandsOnTheTutorHome() {
        // A verify answer with a token, a refresh token and a signed-up user is the case that must
        // lead to HomeActivity.
        logInByOtp("""{"data":{"user":{"id":5,"type":3,"name":"Ravi","exists":1,"signedUp":1},"token":"tutor-token","refreshToken":"r5"}}""",
            HomeActivity::class.java)

        assertEquals("tutor-token", app.preferenceStore.accessToken)
        // last picks the most recent verify request, so an earlier one, if any, does not decide
        // the check.
        val verify = backend.requests().last { it.path() == "/api/v1/auth/otp/verify" }
        assertEquals(true, verify.body().contains("\"otp\":\"1234\""))
    }

    @Test
    fun theOtpReadFromTheSmsLogsIn() {
        logInByOtp("""{"data":{"user":{"id":5,"type":3,"name":"Ravi","exists":1,"signedUp":1},"token":"tutor-token","refreshToken":"r5"}}""",
            HomeActivity::class.java, otpBySms = true)

        // Nothing was typed in this path, so the body carries 1234 only if the code was taken from
        // the broadcast SMS text.
        assertEquals(true, backend.requests().last { it.path() == "/api/v1/auth/otp/verify" }.body().contains("\"otp\":\"1234\""))
    }

    @Test
    fun anAppLinkToJoinABatchOpensTheStudentHomeWithItsCode() {
        // Token, logged-in mode and student type are stored before the link is opened, so the
        // landing screen sees a logged-in student and forwards to the student home.
        app.preferenceStore.setAccessToken("student-token")
        app.preferenceStore.setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
        app.preferenceStore.setUserType(AppConstants.UserType.STUDENT.value)
        // The host comes from a string resource so the link matches the app's intent filters; the
        // last path segment AB12 is what the test expects back as OPEN_BATCH_REQUEST.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://" + app.getString(R.string.deeplink_base_url_org) + "/x/br/AB12"))
        // Asks the package manager which activity handles the link, so the test goes through the
        // manifest's filters instead of naming the activity.
        val resolved = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        val landing = Robolectric.buildActivity(Class.forName(resolved) as Class<LoginLandingActivity>, link).setup().get()

        idleUntil { shadowOf(landing).peekNextStartedActivity() != null }
        val home = shadowOf(landing).nextStartedActivity
        assertEquals(StudentHomeActivity::class.java.name, home.component!!.className)
        assertEquals("AB12", home.getStringExtra("OPEN_BATCH_REQUEST"))
    }

    @Test
    fun anAppLinkToACoursesFolderOpensItsContent() {
        app.preferenceStore.setAccessToken("student-token")
        app.preferenceStore.setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
        app.preferenceStore.setUserType(AppConstants.UserType.STUDENT.value)
        // Course 31 is the first number in the link's path; the second, 5, is expected to come
        // back as the folderId query of this request.
        backend.answer("GET", "/api/v1/courses/31/content", 200, """{"data":{"courseContent":[{"id":6,"name":"Intro","contentType":1}]}}""")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://" + app.getString(R.string.deeplink_base_url_org) + "/x/content/31/5"))
        val resolved = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        val landing = Robolectric.buildActivity(Class.forName(resolved) as Class<LoginLandingActivity>, link).setup().get()

        // Waits until the landing screen finishes itself, by which point the activities it started
        // are queued.
        idleUntil { landing.isFinishing }
        // Drains started intents until one targets ContentActivity; the sequence ends at null, and
        // first then throws, failing the test if none did.
        val open = generateSequence { shadowOf(landing).nextStartedActivity }
            .first { it.component?.className == ContentActivity::class.java.name }
        val content = Robolectric.buildActivity(ContentActivity::class.java, open).setup().get()
        // An item count of 1 matches the single entry in the content answer.
        idleUntil { content.findViewById<RecyclerView>(R.id.rv_content)?.adapter?.itemCount == 1 }
        assertEquals("5", backend.requests().single { it.path() == "/api/v1/courses/31/content" }.query("folderId"))
    }

    @Test
    fun aNewNumberSignsUpWithNameAndEmailAndLandsOnTheStudentHome() {
        // The register answer has to be in place before the flow starts, because sign-up follows
        // straight on from the OTP step.
        backend.answer("POST", "/api/v1/auth/register", 200,
            """{"data":{"user":{"id":11,"type":1,"name":"Meera","exists":1,"signedUp":1},"token":"new-token","refreshToken":"r11"}}""")
        // An empty data object from verify carries no user and no token, the case that has to send
        // the flow to SignUpActivityV2.
        val sheet = logInByOtp("""{"data":{}}""", SignUpActivityV2::class.java)
        // Builds sign-up from the intent the sheet queued, so whatever extras the sheet passes on
        // reach it.
        val signUp = Robolectric.buildActivity(SignUpActivityV2::class.java, shadowOf(sheet).nextStartedActivity).setup().get()

        signUp.findViewById<EditText>(R.id.etName)!!.setText("Meera")
        signUp.findViewById<EditText>(R.id.etEmail)!!.setText("meera@example.org")
        signUp.findViewById<View>(R.id.btnSubmit)!!.performClick()
        idleUntil { shadowOf(signUp).peekNextStartedActivity()?.component?.className == StudentHomeActivity::class.java.name }

        val register = backend.requests().last { it.path() == "/api/v1/auth/register" }
        assertEquals(true, register.body().contains("\"name\":\"Meera\"") && register.body().contains("\"email\":\"meera@example.org\""))
        // The token stored is the one from the register answer, not from verify, which had none.
        assertEquals("new-token", app.preferenceStore.accessToken)
    }

    /** The landing screen as the splash opens it for a logged-out user. */
    private fun openLanding(): ActivityController<LoginLandingActivity> {
        // A plain Activity plays the splash only to give startLogin something to start from; the
        // intent it starts is then built into the landing controller.
        val splash = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Every option is passed explicitly; guestLoginEnabled is 1 and otpMandate is 1 for all
        // tests that use this helper.
        LoginLandingActivity.startLogin(splash, loginType = 0, toShowAlternateOptions = 0, isRetryViaCallEnabled = 0,
            isMobileVerificationRequired = 0, isParentLoginAvailable = 0, countryCode = "IN", otpMandate = 1,
            guestLoginEnabled = 1, isSingleImageEnabled = 0)
        return Robolectric.buildActivity(LoginLandingActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
    }

    /** Choosing how to log in: the number picked in the landing screen's phone hint goes to the login sheet, which asks for its OTP. */
    @Test
    fun aNumberPickedOnTheLandingScreenOpensTheLoginSheetWhichSendsItsOtp() {
        // countryISO 91 is what the wait below reads back from landing.countryIso, showing the
        // settings answer has been applied.
        backend.answer("GET", "/api/v1/orgs/${AppConfig.getOrgId()}/settings", 200, """{"data":{"loginType":0,"isManualOTP":1,"countryISO":"91"}}""")
        backend.answer("POST", "/api/v1/auth/otp", 200, """{"data":{"sessionId":77,"isManualOtp":1}}""")
        val landing = openLanding().get()
        // Waits both for the settings to reach the screen and for a phone hint request with code
        // 200 to be started; the result below is delivered under that same code.
        idleUntil { landing.countryIso == "91" && shadowOf(landing).lastIntentSenderRequest?.requestCode == 200 }

        // Hands back a credential whose id is the full number with +91; the later assertion only
        // checks that the digits 9876543210 appear in the OTP request body.
        shadowOf(landing).callOnActivityResult(200, android.app.Activity.RESULT_OK,
            Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder("+919876543210").build()))
        val next = shadowOf(landing).nextStartedActivity
        assertEquals(LoginBottomSheetActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(LoginBottomSheetActivity::class.java, next).setup()
        var waited = 0  // the sheet fills the number in after a short delay
        // Up to 200 rounds, each advancing the main looper's clock 50 ms and sleeping 25 ms, so
        // about 10 s of looper time and 5 s of real time, stopping as soon as an OTP request is
        // recorded.
        while (backend.requests().none { it.path() == "/api/v1/auth/otp" } && waited++ < 200) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(25)
        }

        // single also fails if more than one OTP request was sent.
        assertEquals(true, backend.requests().single { it.path() == "/api/v1/auth/otp" }.body().contains("9876543210"))
    }

    @Test
    fun whatsAppsAnswerLogsTheUserIn() {
        // check-user is the only call answered, so the WhatsApp path must log in through it alone.
        backend.answer("POST", "/api/v1/auth/check-user", 200,
            """{"data":{"user":{"id":5,"type":3,"name":"Ravi","fullMobileNo":"919876543210","exists":1,"signedUp":1},"token":"wa-token","refreshToken":"r5"}}""")
        val landing = openLanding()

        // newIntent delivers the otpless_data extra to the already running landing screen; its
        // userId wa-55 must reach the check-user body as whatsappId.
        landing.newIntent(Intent(Intent.ACTION_VIEW).putExtra("otpless_data", """{"userId":"wa-55"}"""))
        idleUntil { shadowOf(landing.get()).peekNextStartedActivity()?.component?.className == HomeActivity::class.java.name }

        assertEquals("wa-token", app.preferenceStore.accessToken)
        assertEquals(true, backend.requests().last { it.path() == "/api/v1/auth/check-user" }.body().contains("\"whatsappId\":\"wa-55\""))
    }

    @Test
    fun aGuestExploresTheAppAsAStudent() {
        // The user type in the guest answer is taken from the constant, so it is the value the app
        // treats as a student.
        val student = AppConstants.UserType.STUDENT.value
        backend.answer("GET", "/api/v1/orgs/${AppConfig.getOrgId()}/settings", 200, """{"data":{"loginType":0,"guestLoginEnabled":1}}""")
        backend.answer("POST", "/api/v1/auth/guest", 200,
            """{"data":{"user":{"id":9,"type":$student,"name":"Guest","exists":1,"signedUp":1},"token":"guest-token","refreshToken":"r9"}}""")
        val landing = openLanding().get()

        val guest = landing.findViewById<View>(R.id.guestLoginBtn)!!
        // The click waits until the button is visible, since the screen shows it only after it has
        // loaded.
        idleUntil { guest.visibility == View.VISIBLE }
        guest.performClick()
        idleUntil { shadowOf(landing).peekNextStartedActivity()?.component?.className == StudentHomeActivity::class.java.name }

        assertEquals("guest-token", app.preferenceStore.accessToken)
        // last() with no filter takes whatever request was recorded last, expected to be the guest
        // call, and its body must carry the org id as a number.
        assertEquals(true, backend.requests().last().body().contains("\"orgId\":${AppConfig.getOrgId()}"))
    }

    /** One-tap login: the profile the Truecaller app shares with the landing screen's scope is checked instead of an OTP. */
    @Test
    fun aProfileSharedByTruecallerLogsTheUserIn() {
        backend.answer("POST", "/api/v1/auth/check-user", 200,
            """{"data":{"user":{"id":5,"type":3,"name":"Ravi","exists":1,"signedUp":1},"token":"tc-token","refreshToken":"r5"}}""")
        val landing = openLanding().get()
        // Reads the private callback field of the screen's TruecallerSdkScope by reflection, so
        // the test can hand it a profile directly with no Truecaller app present.
        val truecaller = TruecallerSdkScope::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(landing.trueScope) as ITrueCallback

        truecaller.onSuccessProfileShared(TrueProfile().apply { phoneNumber = "9876543210"; countryCode = "IN"; firstName = "Ravi" })
        idleUntil { shadowOf(landing).peekNextStartedActivity()?.component?.className == HomeActivity::class.java.name }

        assertEquals("tc-token", app.preferenceStore.accessToken)
        // The phone number from the shared profile has to reach the check-user body.
        assertEquals(true, backend.requests().last { it.path() == "/api/v1/auth/check-user" }.body().contains("\"phoneNumber\":\"9876543210\""))
    }

    /**
     * Forced update, asked as the landing screen asks on resume in an APK build: an update the
     * server gives without Play's in-app flow blocks the screen with a dialog whose button opens the store.
     */
    @Test
    fun aForcedUpdateBlocksTheLandingScreenWithADialogToTheStore() {
        // isForceUpdate true with enableInAppUpdate false is the case tested: the dialog rather
        // than the in-app update flow.
        backend.answer("GET", "/api/v1/app/force-update", 200,
            """{"data":{"update":1,"version":"99.0","title":"New version","message":"Please update","isForceUpdate":true,"enableInAppUpdate":false}}""")
        val landing = openLanding().get()
        // The expected data string is the app_link_header resource followed by the package name.
        val storePage = landing.getString(R.string.app_link_header) + app.packageName
        // Registers a store activity that answers ACTION_VIEW on the market scheme, so a view
        // intent for a store link can resolve to a handler.
        val playStore = android.content.ComponentName("com.android.vending", "Store")
        shadowOf(app.packageManager).addActivityIfNotPresent(playStore)
        shadowOf(app.packageManager).addIntentFilterForActivity(playStore,
            android.content.IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") })

        // ViewModelProvider on the activity returns the view model from the screen's own store, so
        // the screen observes the result of this direct checkForceUpdate call.
        androidx.lifecycle.ViewModelProvider(landing)[LoginViewModel::class.java]
            .checkForceUpdate(landing.getString(R.string.valmera_org_code), AppConfig.getVersionName())
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Not cancelable, so back or a tap outside cannot dismiss it and the update keeps blocking
        // the screen.
        assertEquals(false, shadowOf(dialog).isCancelable)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper so the work queued by the click has run before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle()

        val store = shadowOf(landing).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(storePage, store.dataString)
    }
}
