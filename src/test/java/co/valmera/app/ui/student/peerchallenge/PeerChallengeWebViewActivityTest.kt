/*
 * Opens the peer challenge screen from an app link whose path carries a Base64 page URL and a
 * title, against a stub backend. The {hash} in the page URL is replaced with the stored access
 * token before the page loads in the web view. The page talks to the app through a JavaScript
 * interface named mobile; its test callback fetches the test link and starts the CMS web screen.
 * With ADB enabled, the screen shows a dialog and loads nothing.
 */
package co.valmera.app.ui.student.peerchallenge

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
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
import utils.AppConstants

/**
 * A peer challenge opened from its app link: the challenge page gets the user's token in
 * place of {hash}; when the page starts the challenge's test, the test's page opens. With USB
 * debugging on, nothing is shown.
 */
@RunWith(RobolectricTestRunner::class)
class PeerChallengeWebViewActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // tok-1 is the token that must replace {hash} and also be sent with the link request.
        app.preferenceStore.setAccessToken("tok-1")
        app.preferenceStore.setUserType(AppConstants.UserType.STUDENT.value)
        app.preferenceStore.setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
    }

    @After
    fun stop() = backend.shutdown()

    private fun appLink(): Intent {
        // NO_WRAP keeps the encoding on one line, and Uri.encode escapes the /, + and = that
        // Base64 can produce, so the value stays a single path segment.
        val page = Base64.encodeToString("https://localhost/c/1?token={hash}".toByteArray(), Base64.NO_WRAP)
        // Quiz%20Duel decodes to the title "Quiz Duel" checked below.
        return Intent(Intent.ACTION_VIEW, Uri.parse("https://org.example/x/pc/" + Uri.encode(page) + "/Quiz%20Duel"))
            .setClass(app, PeerChallengeWebViewActivity::class.java)
    }

    @Test
    fun theChallengePageGetsTheTokenAndItsTestOpens() {
        backend.answer("GET", "/api/v1/peer-challenges/tests/7/link", 200,
            """{"data":{"URL":"https://cms.example/t/7","isNative":0,"onlineTestType":1}}""")
        val activity = Robolectric.buildActivity(PeerChallengeWebViewActivity::class.java, appLink()).setup().get()
        val web = activity.findViewById<WebView>(R.id.web_view)!!
        assertEquals("https://localhost/c/1?token=tok-1", shadowOf(web).lastLoadedUrl)
        assertEquals("Quiz Duel", activity.supportActionBar!!.title.toString())

        // Calls the interface registered under the name mobile the same way page script would call
        // it.
        val bridge = shadowOf(web).getJavascriptInterface("mobile") as PeerChallengeWebViewActivity.JsBridge
        // batchTestId 7 selects the tests/7/link path queued above.
        bridge.attemptTestCallback("""{"batchId":3,"batchTestId":7}""")
        var started: Intent? = null
        // The start happens only after the link answer returns, so this idles the looper and
        // peeks, up to 400 times 25 ms or about 10 seconds, until a start appears; peeking leaves
        // the start in the queue.
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(activity).peekNextStartedActivityForResult()?.intent
            if (started != null) break
            Thread.sleep(25)
        }
        assertEquals(CMSWebviewActivity::class.java.name, started!!.component!!.className)
        assertEquals("https://cms.example/t/7", started.getStringExtra("PARAM_CMS_URL"))
        // The token is sent as the raw Authorization value.
        assertEquals("tok-1", backend.requests().single { it.path().endsWith("/link") }.header("Authorization"))
    }

    @Test
    fun nothingIsShownWhileUsbDebuggingIsOn() {
        // An ADB_ENABLED value of 1 is what marks USB debugging as on.
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        val activity = Robolectric.buildActivity(PeerChallengeWebViewActivity::class.java, appLink()).setup().get()
        assertTrue(ShadowDialog.getLatestDialog()!!.isShowing)
        // The web view never loaded any URL, so the challenge page stays hidden behind the dialog.
        assertNull(shadowOf(activity.findViewById<WebView>(R.id.web_view)!!).lastLoadedUrl)
    }
}
