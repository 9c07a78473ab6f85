/*
 * Opens the full-screen profile picture screen with the extras its callers pass and checks the
 * image view. With a picture URI the view gets the name as its description and, once loading
 * finishes, a drawable; without a picture both stay null.
 */
package co.valmera.app.ui.common.userprofile

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The full-screen profile picture, opened with the extras its callers pass. */
@RunWith(RobolectricTestRunner::class)
class ProfilePictureViewingActivityTest {

    /**
     * Builds the activity from an intent whose extras the lambda adds; setup() takes it through
     * create, start and resume before any view is read.
     */
    private fun open(extras: Intent.() -> Unit) = Robolectric.buildActivity(
        ProfilePictureViewingActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), ProfilePictureViewingActivity::class.java).apply(extras)
    ).setup().get()

    @Test
    fun showsThePassedPicture() {
        // A real 40 by 30 PNG on disk gives the loader a decodable file behind the file URI.
        val file = File.createTempFile("asha", ".png")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = open { putExtra("USER_PROFILE_IMAGE", Uri.fromFile(file).toString()); putExtra("USER_NAME", "Asha") }
        val image = activity.findViewById<ImageView>(R.id.iv_image)!!
        assertEquals("Asha", image.contentDescription)
        // The image arrives asynchronously, so this polls for up to ten seconds, idling the main
        // looper after each 50 ms sleep so that posted results are applied.
        val end = System.currentTimeMillis() + 10_000
        while (image.drawable == null && System.currentTimeMillis() < end) {
            Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle()
        }
        assertNotNull(image.drawable)
    }

    @Test
    fun withoutPictureTheViewStaysEmpty() {
        val image = open { putExtra("USER_NAME", "Asha") }.findViewById<ImageView>(R.id.iv_image)!!
        assertNull(image.drawable)
        assertNull(image.contentDescription)
    }
}
