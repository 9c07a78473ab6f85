/*
 * Opens GameZopWebViewActivity with and without the EXT_GAME_URL extra. With a URL, the WebView
 * loads it, and the test drives the client's shouldOverrideUrlLoading directly. It calls it once
 * while the current page is on the game host and once after a page from another host was loaded.
 * Without the extra, the screen toasts and finishes.
 */
package co.valmera.app.ui.common.game

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Games: pages of the allowed hosts stay in the app; a missing game URL is refused. */
@RunWith(RobolectricTestRunner::class)
class GameZopWebViewActivityTest {

    @Test
    fun linksFromAnAllowedHostStayInTheApp() {
        val activity = Robolectric.buildActivity(GameZopWebViewActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), GameZopWebViewActivity::class.java)
                .putExtra("EXT_GAME_URL", "https://www.gamezop.com/play")).setup().get()
        val web = activity.findViewById<WebView>(R.id.webView)!!
        assertEquals("https://www.gamezop.com/play", shadowOf(web).lastLoadedUrl)

        val client = shadowOf(web).webViewClient
        // The current page is on gamezop.com, so a link to another host is still taken in. The
        // client returns true and loads the link in this same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://pay.example/checkout"))
        assertEquals("https://pay.example/checkout", shadowOf(web).lastLoadedUrl)

        // Once the current page is off the game host, the link is not loaded here. lastLoadedUrl
        // stays on this page and the no_application_found toast appears.
        web.loadUrl("https://other.example/page")
        client.shouldOverrideUrlLoading(web, "https://other.example/next")
        assertEquals("https://other.example/page", shadowOf(web).lastLoadedUrl)
        assertEquals(activity.getString(R.string.no_application_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aMissingGameUrlIsRefused() {
        // With no extra at all, the screen toasts invalid_link and finishes during setup.
        val activity = Robolectric.buildActivity(GameZopWebViewActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), GameZopWebViewActivity::class.java)).setup().get()
        assertEquals(activity.getString(R.string.invalid_link), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
