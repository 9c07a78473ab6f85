/*
 * Covers the settings screen for a logged-in tutor: the notification switch, a logout started by
 * an extra, and downloading a newer package named in the org settings. start scripts the org
 * answer, with version 2.0.1, its download URL and a privacy link, before any screen opens, since
 * the screen reads it on start. ApkInstaller's version comparison is tested on its own at the end.
 */
package co.valmera.app.ui.common.settings

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.waitFor
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import update.ApkInstaller
import utils.AppConstants

/** App settings, sign out, self-update of APK builds. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        with(app.preferenceStore) {
            setAccessToken("token-1")
            saveUserId(42)
            setUserType(AppConstants.UserType.TUTOR.value)
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
        }
        // isActiveSubscriber 1 and latestApkVersion 2.0.1 feed the owner section and the update
        // offer; the APK URL points back at this backend.
        backend.answer("GET", "/api/v1/orgs/1", 200, """{"data":{"organization":{"orgId":1,"isActiveSubscriber":1,
            "latestApkVersion":"2.0.1","apkURL":"${backend.url()}files/app-2.0.1.apk","privacyPolicyUrl":"${backend.url()}privacy"}}}""")
    }

    @After
    fun stop() {
        backend.shutdown()
        // FileProvider keeps each authority's folders in a static cache: this test's temporary
        // folders must not outlive it (the next test has others)
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as HashMap<*, *>).clear()
    }

    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    /**
     * Builds and starts the settings screen, with a plain intent unless one is given.
     */
    private fun open(intent: Intent = Intent(app, SettingsActivity::class.java)) =
        Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()

    @Test
    fun turningNotificationsOffIsSaved() {
        val activity = open()
        val notifications = activity.findViewById<SwitchCompat>(R.id.switch_notification)!!
        // A set toolbar title is used as the sign that the screen has finished loading.
        waitFor { activity.supportActionBar?.title == activity.getString(R.string.settings) }
        assertTrue(notifications.isChecked)
        // One click flips the switch and stores the new value at once, with no save step.
        notifications.performClick()
        assertFalse(app.preferenceStore.isNotificationEnabled())
        assertFalse(notifications.isChecked)
        // the org's owner (an active org's tutor) sees the registered users
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_delete_user)!!.visibility)
    }

    @Test
    fun signingOutTellsTheServerClearsTheSessionAndRestarts() {
        // FCM topics are dropped on the way out: Firebase as the build's config would start it
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
            .setApplicationId("1:1:android:1").setApiKey("test-key").setProjectId("valmera-test").build())
        // PARAM_LOG_OUT makes the screen log out as soon as it opens, showing the logging-out
        // layout in the meantime.
        val activity = open(Intent(app, SettingsActivity::class.java).putExtra("PARAM_LOG_OUT", true))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_logging_out)!!.visibility)
        waitFor { activity.isFinishing }
        // single fails if the logout was posted more than once.
        assertEquals("POST", backend.requests().single { it.path() == "/api/v1/auth/logout" }.method())
        assertNull(app.preferenceStore.getAccessToken())
        assertFalse(app.preferenceStore.isLoggedIn())
        // Once the session is cleared, the app restarts at the splash screen.
        assertEquals(KSplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theOrgsNewerPackageIsDownloadedAndInstalled() {
        backend.answer("GET", "/files/app-2.0.1.apk", 200, "PK-apk-bytes")
        // The package manager reports that this app may request installs, so the update goes ahead
        // instead of sending the user to that setting.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val activity = open()
        waitFor { activity.supportActionBar?.title != null }
        // Opens the bottom sheet whose update button starts the download.
        activity.setupDrawer(0)
        val drawer = ShadowDialog.getLatestDialog() as BottomSheetDialog
        drawer.findViewById<Button>(R.id.btn_update)!!.performClick()
        // peek leaves the intent queued, so the next line can take it.
        waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        // The install intent views the downloaded file with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(backend.requests().any { it.path() == "/files/app-2.0.1.apk" })
    }

    @Test
    fun versionsAreComparedPartByPart() {
        // Parts compare as numbers, so 10 beats 9; a plain text comparison would put 1.10.0 before
        // 1.9.
        assertTrue(ApkInstaller.getVersionDiff("1.10.0", "1.9") > 0)
        assertTrue(ApkInstaller.getVersionDiff("1.0", "1.0.1") < 0)
        // Missing parts count as zero, so 2.0 equals 2.0.0, while 1.0 is below 1.0.1.
        assertEquals(0, ApkInstaller.getVersionDiff("2.0", "2.0.0"))
        // An empty version compares equal to 1.0 rather than lower.
        assertEquals(0, ApkInstaller.getVersionDiff("", "1.0"))
    }
}
