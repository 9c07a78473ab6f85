/*
 * Turns a UTIL_BROWSER deeplink into an intent through DeeplinkNavigator and launches
 * BottomSheetBaseActivity with it. It checks that the sheet's WebView loaded the link's URL and
 * that closing the sheet finishes the host activity.
 */
package co.valmera.app.ui.base

import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import q8.UtilBrowserBottomSheet
import utils.DeeplinkNavigator

/** The in-app browser: a UTIL_BROWSER deeplink opens the sheet with its URL in the WebView. */
@RunWith(RobolectricTestRunner::class)
class BottomSheetBaseActivityTest {

    @Test
    fun utilBrowserShowsTheSheetWithTheUrl() {
        val intent = DeeplinkNavigator.getDeeplinkIntent(
            ApplicationProvider.getApplicationContext(),
            DeeplinkModel(screen = "UTIL_BROWSER", paramOne = "https://example.org/terms")
        )!!
        val activity = Robolectric.buildActivity(BottomSheetBaseActivity::class.java, intent).setup().get()
        // Idling commits the sheet's fragment transaction; without it the lookup by class name
        // below finds nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val sheet = activity.supportFragmentManager.findFragmentByTag(UtilBrowserBottomSheet::class.java.name) as UtilBrowserBottomSheet
        // The WebView is looked up in the sheet's dialog, where its content view lives.
        val webView = sheet.requireDialog().findViewById<WebView>(R.id.web_view)
        assertEquals("https://example.org/terms", shadowOf(webView).lastLoadedUrl)

        sheet.requireDialog().findViewById<android.view.View>(R.id.iv_close)!!.performClick()
        // Idling lets the dismissal run through to the activity before isFinishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
