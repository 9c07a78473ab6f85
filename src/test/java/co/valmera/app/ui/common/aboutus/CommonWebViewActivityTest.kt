/*
 * Launches CommonWebViewActivity and CommonRefreshWebViewActivity under Robolectric and inspects
 * the WebView shadow's last loaded URL, registered JavaScript interface and last evaluated script.
 * link() builds an app link whose last path segment is the Base64 of a target URL; the path before
 * it selects the mode. A {hash} in the target is replaced by the stored access token. Tests cover
 * the toolbar modes, refusal of another host, the redirect to login when signed out, the bridge's
 * deeplink and payment result, and events pushed into the page.
 */
package co.valmera.app.ui.common.aboutus

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import events.CouponCreatedEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The in-app web pages: app links with the {hash} token, the page's bridge, app events pushed in. */
@RunWith(RobolectricTestRunner::class)
class CommonWebViewActivityTest {
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    /**
     * NO_WRAP keeps the Base64 on one line, and Uri.encode escapes the "+", "/" and "=" that
     * Base64 can produce, so the value survives as a single path segment.
     */
    private fun link(path: String, url: String) = Intent(Intent.ACTION_VIEW,
        Uri.parse("https://localhost/x/$path/" + Uri.encode(Base64.encodeToString(url.toByteArray(), Base64.NO_WRAP))))

    /**
     * Stores the token that {hash} becomes; the signed-out test skips this.
     */
    private fun signIn() = app.preferenceStore.setAccessToken("token-1")

    @Test
    fun anAppLinkLoadsItsPageWithTheToken() {
        signIn()
        val activity = Robolectric.buildActivity(CommonWebViewActivity::class.java,
            link("webview", "https://localhost/a?t={hash}")).setup().get()
        val web = activity.findViewById<VideoEnabledWebView>(R.id.webView)!!
        // "{hash}" is replaced by "token-1" before the page loads.
        assertEquals("https://localhost/a?t=token-1", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.app_bar_layout)!!.visibility)

        // /wv/hnav/ hides the toolbar
        val full = Robolectric.buildActivity(CommonWebViewActivity::class.java, link("wv/hnav", "https://localhost/b")).setup().get()
        assertEquals("https://localhost/b", shadowOf(full.findViewById<VideoEnabledWebView>(R.id.webView)!!).lastLoadedUrl)
        assertEquals(View.GONE, full.findViewById<View>(R.id.app_bar_layout)!!.visibility)

        // a page on another host is not opened, and the token goes nowhere
        val other = Robolectric.buildActivity(CommonWebViewActivity::class.java, link("webview", "https://pages.example/a?t={hash}")).setup().get()
        // For an app link, the other host is refused and the activity finishes, although
        // createIntent below loads that same host.
        assertTrue(other.isFinishing)
        // orEmpty covers the case where nothing was loaded at all.
        assertFalse(shadowOf(other.findViewById<VideoEnabledWebView>(R.id.webView)!!).lastLoadedUrl.orEmpty().contains("token-1"))
    }

    @Test
    fun aSignedOutAppLinkGoesToLogin() {
        // With no token stored, an app link starts login and closes itself.
        val activity = Robolectric.buildActivity(CommonWebViewActivity::class.java, link("webview", "https://pages.example/a")).setup().get()
        assertEquals(LoginLandingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theBridgeRunsDeeplinksAndReportsPayments() {
        signIn()
        val activity = Robolectric.buildActivity(CommonWebViewActivity::class.java,
            CommonWebViewActivity.createIntent(app, "https://pages.example/a")).setup().get()
        // The page's bridge is registered under the name "mobile".
        val bridge = shadowOf(activity.findViewById<VideoEnabledWebView>(R.id.webView)!!).getJavascriptInterface("mobile")
            as CommonWebViewActivity.JsBridge

        // The argument is a screen name, then a URL-encoded URL after the comma; the new screen
        // receives the decoded URL as PARAM_URL.
        bridge.onDeeplinkExecuted("UTIL_WEBVIEW,https%3A%2F%2Fpages.example%2Fnext")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, opened.component!!.className)
        assertEquals("https://pages.example/next", opened.getStringExtra("PARAM_URL"))

        // A payment-success state becomes the WEB_VIEW_CALLBACK result extra, and the activity
        // finishes.
        bridge.setTestState("INSTALLMENT_PAYMENT_SUCCESS")
        assertEquals("INSTALLMENT_PAYMENT_SUCCESS", shadowOf(activity).resultIntent.getStringExtra("WEB_VIEW_CALLBACK"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theRefreshPageHearsAppEvents() {
        signIn()
        val activity = Robolectric.buildActivity(CommonRefreshWebViewActivity::class.java,
            Intent(app, CommonRefreshWebViewActivity::class.java).putExtra("PARAM_URL", "https://pages.example/r?h={hash}")).setup().get()
        val web = shadowOf(activity.findViewById<VideoEnabledWebView>(R.id.webView)!!)
        assertEquals("https://pages.example/r?h=token-1", web.lastLoadedUrl)

        // The event is delivered asynchronously, so the loop idles the looper and sleeps up to 100
        // rounds of 20 ms until a script has been evaluated.
        app.uiEvents.send(CouponCreatedEvent())
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (web.lastEvaluatedJavascript != null) return@repeat
            Thread.sleep(20)
        }
        // The event reaches the page as its name, COUPON_CREATED, passed to onMobileUpdate.
        assertEquals("javascript:onMobileUpdate('COUPON_CREATED')", web.lastEvaluatedJavascript)
    }
}
