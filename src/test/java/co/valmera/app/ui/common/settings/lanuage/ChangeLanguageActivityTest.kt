/*
 * Opens the language list and taps its second row. It then checks that language hi and country IN
 * are stored, that they are applied to the app's resources, and that the screen closes. The
 * default Locale is saved first and restored in finally, since applying a language can change the
 * JVM-wide default that later tests share.
 */
package co.valmera.app.ui.common.settings.lanuage

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import utils.LanguagePrefs
import java.util.Locale

/** Changing the app's language: the pick is kept and applied. */
@RunWith(RobolectricTestRunner::class)
class ChangeLanguageActivityTest {
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Test
    fun aPickedLanguageIsKeptAndApplied() {
        val default = Locale.getDefault()
        try {
            val activity = Robolectric.buildActivity(ChangeLanguageActivity::class.java).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.rv_languages)!!
            // Pending main-looper work runs first, so the adapter has its rows.
            shadowOf(Looper.getMainLooper()).idle()
            // Measuring and laying out makes the RecyclerView create the row views the click
            // needs.
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            assertEquals("hi", LanguagePrefs(app).getLanguage())
            assertEquals("IN", LanguagePrefs(app).getCountry())
            assertEquals("hi", app.resources.configuration.locales[0].language)
            assertTrue(activity.isFinishing)
        } finally {
            Locale.setDefault(default)
        }
    }
}
