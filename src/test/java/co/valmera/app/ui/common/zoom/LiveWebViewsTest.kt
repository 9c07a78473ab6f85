/*
 * Drives the Zoom web-view screen and the free live-class screen under Robolectric against a local
 * Backend, checking how each responds to calls from the page and from the platform. Every test
 * starts a fresh Backend, points AppConfig at it and stores user 42 as a tutor, and all of this
 * must happen before any activity is built. The Zoom tests get the page's JavaScript bridge
 * through the web view's shadow and call it as the page would. They then idle the main looper so
 * that queued work has run before the asserts.
 */
package co.valmera.app.ui.common.zoom

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.freeLiveWebview.FreeLiveWebViewActivity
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
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import utils.AppConstants

/** Live classes in a web view: Zoom and the free live class. */
@RunWith(RobolectricTestRunner::class)
class LiveWebViewsTest {
    /**
     * Started in start() and shut down in stop(). Each test registers its own replies on it before
     * building an activity.
     */
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Runs every task queued on the main looper, so that work posted by a bridge call or a click
     * has finished before the test reads the views.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first search for the first EditText in a view tree, returning null when there is none.
     * The link dialog's input is found by its type, with no id involved.
     */
    private fun firstEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstEditText(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Builds and sets up the Zoom activity with a fixed page URL in PARAM_ZOOM_URL. The first test
     * checks that the web view loaded exactly this URL.
     */
    private fun zoom(): ZoomWebViewActivity = Robolectric.buildActivity(ZoomWebViewActivity::class.java,
        Intent(app, ZoomWebViewActivity::class.java).putExtra("PARAM_ZOOM_URL", "https://zoom.example.test/live")).setup().get()

    /**
     * Fetches the object registered under the JavaScript name "mobile" and casts it to
     * JsInterface. The cast throws if anything else is registered under that name.
     */
    private fun bridge(activity: ZoomWebViewActivity) =
        shadowOf(activity.findViewById<WebView>(R.id.webView)!!).getJavascriptInterface("mobile") as ZoomWebViewActivity.JsInterface

    @Test
    fun savesTheZoomLinkThePageAsksFor() {
        // Registered before the activity is built, so the save that the dialog triggers gets a
        // success reply.
        backend.answer("POST", "/api/v1/orgs/1/zoom/link", 200, """{"status":"success","message":"Zoom link saved"}""")
        val activity = zoom()
        assertEquals("https://zoom.example.test/live", shadowOf(activity.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl)
        bridge(activity).showFabButton("1")
        idle()
        val fab = activity.findViewById<View>(R.id.fab)!!
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        firstEditText(dialog.window!!.decorView)!!.setText("https://zoom.us/j/123")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Each round idles the looper and then sleeps 25 ms, up to about ten seconds in all. This
        // gives the save time to reach the Backend and finish the activity. Once the activity is
        // finishing, a round skips its sleep.
        repeat(400) { idle(); if (activity.isFinishing) return@repeat; Thread.sleep(25) }
        // single() fails unless exactly one request reached the Backend. Its body must hold only
        // the link typed into the dialog.
        assertEquals("""{"zoomLink":"https://zoom.us/j/123"}""", backend.requests().single().body())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun opensAMeetingOnlyWithTheZoomApp() {
        val activity = zoom()
        // The Zoom app package is not installed yet, so opening a meeting link finishes the
        // activity and does not load the link.
        bridge(activity).openZoomLink("https://zoom.us/j/123")
        idle()
        assertTrue(activity.isFinishing)

        // Registering the package with the shadow package manager makes a fresh activity load the
        // link in its own web view.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "us.zoom.videomeetings" })
        val second = zoom()
        bridge(second).openZoomLink("https://zoom.us/j/456")
        idle()
        assertEquals("https://zoom.us/j/456", shadowOf(second.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl)
    }

    /**
     * PermissionRequest double that asks for video and audio capture from the given origin and
     * records whether the client granted or denied it.
     */
    private class Request(private val from: String) : PermissionRequest() {
        var granted: Array<String>? = null
        var denied = false
        override fun getOrigin(): Uri = Uri.parse(from)
        override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
        override fun grant(resources: Array<String>) { granted = resources }
        override fun deny() { denied = true }
    }

    @Test
    fun freeLiveGivesCameraAndMicOnlyToTheSessionsOrigin() {
        // Both runtime permissions are granted first, so the requests below differ only in their
        // origin.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(FreeLiveWebViewActivity::class.java,
            FreeLiveWebViewActivity.createIntent(app, "https://live.example.test/room/1", false)).setup().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.webView)!!)
        assertEquals("https://live.example.test/room/1", web.lastLoadedUrl)
        val other = Request("https://other.example.test")
        web.webChromeClient!!.onPermissionRequest(other)
        assertTrue(other.denied)
        // Same scheme and host but another port must also be denied, so the match covers the port
        // as well as the host.
        val otherPort = Request("https://live.example.test:8443")
        web.webChromeClient!!.onPermissionRequest(otherPort)
        assertTrue(otherPort.denied)
        // The session's own origin, with the default port, is granted both requested resources.
        val session = Request("https://live.example.test")
        web.webChromeClient!!.onPermissionRequest(session)
        assertEquals(2, session.granted!!.size)

        // Back does not finish the screen at once. It shows a confirmation dialog, and the
        // activity finishes only after that dialog's positive button is clicked.
        activity.onBackPressed()
        idle()
        assertTrue(!activity.isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
