/*
 * Opens FullScreenActivity with a deeplink JSON whose paramOne is the image URL and whose paramTwo
 * holds a comma-separated nested deeplink, then taps the image to see what it starts.
 */
package co.valmera.app.ui.common.fullscreen

import android.content.Intent
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The full-screen promo: a tap on the image runs its nested deeplink, only when that has a second parameter. */
@RunWith(RobolectricTestRunner::class)
class FullScreenActivityTest {

    /**
     * The nested string is placed into paramTwo unescaped, so it must not contain quotes or the
     * JSON breaks.
     */
    private fun open(nested: String) = Robolectric.buildActivity(FullScreenActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), FullScreenActivity::class.java)
            .putExtra("PARAM_DEEP_LINK", """{"screen":"X","paramOne":"https://img.example/p.png","paramTwo":"$nested"}"""))
        .setup().get()

    @Test
    fun aTapRunsTheNestedDeeplink() {
        // Three comma parts: the UTIL_WEBVIEW screen, its URL and a second parameter. The tap
        // opens CommonWebViewActivity with that URL in PARAM_URL.
        val promo = open("UTIL_WEBVIEW,https://pages.example/offer,0")
        promo.findViewById<ImageView>(R.id.imageView)!!.performClick()
        val opened = shadowOf(promo).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, opened.component!!.className)
        assertEquals("https://pages.example/offer", opened.getStringExtra("PARAM_URL"))

        // With only two parts there is no second parameter, so the tap starts nothing.
        val plain = open("UTIL_WEBVIEW,https://pages.example/offer")
        plain.findViewById<ImageView>(R.id.imageView)!!.performClick()
        assertNull(shadowOf(plain).nextStartedActivity)
    }
}
