/*
 * Opens the YouTube player through the same deeplink intent the resource list builds. The test
 * finds the player's WebView and plays the part of the iframe page by calling the library's
 * JavaScript bridge directly. Once playback is reported and watched time is logged, tearing down
 * the activity must start YoutubeAnalyticsService. The test then runs that service itself and
 * checks the POST body and the Authorization header. A second test turns on USB debugging and
 * expects a dialog and no service start.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.ytcustom

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.youtubeanalytics.YoutubeAnalyticsService
import co.valmera.app.waitFor
import com.google.gson.JsonParser
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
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
import org.robolectric.shadows.ShadowLog
import stubs.backend.Backend
import utils.DeeplinkNavigator
import kotlin.concurrent.thread

/** Watching a YouTube resource. */
@RunWith(RobolectricTestRunner::class)
class YTPlayerActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * This one-argument member differs from the imported two-argument waitFor, so the call inside
     * it resolves to the top-level function and not to itself.
     */
    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    /** The resource list's tap on a video: its UTIL_VIDEO deeplink. */
    private fun videoIntent() = DeeplinkNavigator.getDeeplinkIntent(app, DeeplinkModel().apply {
        screen = "UTIL_VIDEO"; paramOne = "dQw4w9WgXcQ"; paramTwo = "YOUTUBE_HTML"; paramThree = "true"; paramFour = "12"; paramSource = "BATCH"
    })!!

    /**
     * Depth-first search: the view itself if it is a WebView, otherwise the first WebView found
     * among a group's children in index order, otherwise null.
     */
    private fun webView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun theVideoLoadsAndTheWatchedTimeIsPostedOnExit() {
        backend.answer("POST", "/api/v1/content/youtube-analytics", 200, """{"success":true}""")
        val controller = Robolectric.buildActivity(YTPlayerActivity::class.java, videoIntent()).setup()
        val page = webView(controller.get().window.decorView)!!
        // what the iframe page's script reports through the library's bridge
        val bridge = shadowOf(page).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        // The bridge is told the API is ready and then that the player is ready. The wait below
        // expects the player to load the video by key after these calls.
        bridge.sendYouTubeIFrameAPIReady()
        bridge.sendReady()
        // The player loads a javascript: URL to start the video, so matching the URL's prefix
        // checks that the deeplink's video key reached the page.
        waitFor { shadowOf(page).lastLoadedUrl?.startsWith("javascript:loadVideo('dQw4w9WgXcQ'") == true }
        bridge.sendStateChange("PLAYING")
        // ShadowLog keeps android.util.Log output, so the test waits for an entry under the
        // "Duration Watched" tag after the PLAYING state change.
        waitFor { ShadowLog.getLogsForTag("Duration Watched").isNotEmpty() }

        // Pausing, stopping and destroying the activity is what must start the analytics service;
        // nextStartedService returns the intent it was started with.
        controller.pause().stop().destroy()
        val started = shadowOf(app).nextStartedService!!
        assertEquals(YoutubeAnalyticsService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(YoutubeAnalyticsService::class.java, started).create().get()
        // onHandleIntent runs on a separate thread that is joined, so the service's request has
        // finished before the stub's requests are read.
        thread { service.onHandleIntent(started) }.join()
        val sent = backend.requests().single { it.path() == "/api/v1/content/youtube-analytics" }
        val body = JsonParser.parseString(sent.body()).asJsonObject
        assertEquals("dQw4w9WgXcQ", body["videoId"].asString)
        assertEquals("BATCH", body["source"].asString)
        // Only a watched time of at least 1 is asserted, since the exact amount depends on how
        // much real time passed during the test.
        assertTrue(body["duration"].asString.toLong() >= 1)
        // The stored access token is expected as the whole Authorization header value, with no
        // scheme prefix.
        assertEquals("token-1", sent.header("Authorization"))
    }

    @Test
    fun nothingPlaysWhileUsbDebuggingIsOn() {
        // USB debugging is turned on before the activity is built, so it is already set when the
        // screen is created.
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        val controller = Robolectric.buildActivity(YTPlayerActivity::class.java, videoIntent()).setup()
        assertTrue(ShadowDialog.getLatestDialog()!!.isShowing)
        controller.pause().stop().destroy()
        // No analytics service is started on teardown when playback never began.
        assertNull(shadowOf(app).nextStartedService)
    }
}
