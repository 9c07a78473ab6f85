/*
 * Robolectric tests of the build-info activity, run with the valmera.buildInfo system property
 * set. openPanel sets the activity up and clicks to show the fields, and the tests fill those
 * fields and click to save. A numeric org id updates AppConfig's org id, org code and API version
 * and writes build_config.json in filesDir. A non-numeric one sets an error on the field and
 * changes nothing. After each test the property is cleared and AppConfig is put back.
 */
package co.valmera.app.buildinfo

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ValmeraBuildInfo
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The hidden build-info screen: an org id saved from it is the one the app uses, and kept. */
@RunWith(RobolectricTestRunner::class)
class ValmeraBuildInfoTest {
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
    /**
     * Read once when the test object is made, so restore() can put back the base URL that was in
     * effect before.
     */
    private val baseUrl = AppConfig.baseUrl()

    @Before
    fun allow() {
        // Set before each test so the screen offers the panel.
        System.setProperty("valmera.buildInfo", "true")
    }

    @After
    fun restore() {
        System.clearProperty("valmera.buildInfo")
        // Saving changes AppConfig's global values, so org, API version and base URL are reset
        // here, or later tests would see them.
        AppConfig.setOrg("1", "valmera")
        AppConfig.setApiVersion("1")
        AppConfig.setBaseUrl(baseUrl)
    }

    private fun openPanel(): ValmeraBuildInfo {
        // setup() creates, starts and resumes the activity before the click.
        val activity = Robolectric.buildActivity(ValmeraBuildInfo::class.java, Intent(app, ValmeraBuildInfo::class.java)).setup().get()
        activity.findViewById<View>(R.id.c)!!.performClick()
        return activity
    }

    @Test
    fun aSavedOrgIdIsUsedAndKept() {
        val activity = openPanel()
        activity.findViewById<EditText>(R.id.k)!!.setText("77")
        activity.findViewById<EditText>(R.id.j)!!.setText("org77")
        activity.findViewById<EditText>(R.id.g)!!.setText("3")
        activity.findViewById<View>(R.id.e)!!.performClick()
        // The saved values are checked only after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("77", AppConfig.getOrgId())
        assertEquals("org77", AppConfig.getOrgCode())
        assertEquals("3", AppConfig.apiVersion())
        val saved = File(app.filesDir, "build_config.json").readText()
        // The file's text is passed as the failure message, so a mismatch shows what was written.
        assertTrue(saved, saved.contains("\"orgId\":\"77\""))
    }

    @Test
    fun anOrgIdThatIsNotANumberIsRefused() {
        val activity = openPanel()
        val orgId = activity.findViewById<EditText>(R.id.k)!!
        orgId.setText("7a")
        activity.findViewById<View>(R.id.e)!!.performClick()
        assertEquals("Please provide valid Org Id (Numbers only)", orgId.error.toString())
        // The refused id leaves the org id as restore() last set it, and no file is written.
        assertEquals("1", AppConfig.getOrgId())
        assertFalse(File(app.filesDir, "build_config.json").exists())
    }
}
