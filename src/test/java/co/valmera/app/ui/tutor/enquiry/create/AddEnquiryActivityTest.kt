/*
 * Checks the enquiry-creation screen, which opens prefilled from the PARAM_NAME and PARAM_MOBILE
 * extras. A click on b_save either posts the form to the enquiries endpoint and finishes with
 * RESULT_OK, or, for a blank name, sends nothing and stays open. start() must run before open() so
 * that the base URL and access token are set when the screen issues its POST.
 */
package co.valmera.app.ui.tutor.enquiry.create

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import com.google.gson.JsonParser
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
import stubs.backend.Backend

/** Adding an enquiry: the form's enquiry is sent to the backend; a form without a name is refused. */
@RunWith(RobolectricTestRunner::class)
class AddEnquiryActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        ApplicationProvider.getApplicationContext<ValmeraApplication>().preferenceStore.setAccessToken("token-1")
        // Only POST /api/v1/enquiries is answered. If the screen made any earlier request, it
        // would sit at index 0 of requests() and the check below would read the wrong one.
        backend.answer("POST", "/api/v1/enquiries", 200, """{"message":"ok"}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun open(): AddEnquiryActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), AddEnquiryActivity::class.java)
            .putExtra("PARAM_NAME", "Ravi").putExtra("PARAM_MOBILE", "9800000003")
        return Robolectric.buildActivity(AddEnquiryActivity::class.java, intent).setup().get()
    }

    private fun awaitUntil(done: () -> Boolean) {
        // The wait allows at most 400 rounds of idling and a 25 ms sleep, and it returns silently
        // on timeout, leaving the failure to the assertions.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun anEnquiryIsSentToTheBackend() {
        val activity = open()
        // Confirms that the intent extras reached the form before anything is typed.
        assertEquals("Ravi", activity.findViewById<EditText>(R.id.et_name)!!.text.toString())
        activity.findViewById<EditText>(R.id.et_subject)!!.setText("Class 10 maths")
        activity.findViewById<android.view.View>(R.id.b_save)!!.performClick()
        awaitUntil { activity.isFinishing }

        // The first recorded request must be the POST, so the form may send nothing before it.
        val post = backend.requests()[0]
        assertEquals("POST /api/v1/enquiries", "${post.method()} ${post.path()}")
        val body = JsonParser.parseString(post.body()).asJsonObject
        assertEquals("Ravi", body["name"].asString)
        // The mobile comes from the PARAM_MOBILE extra and is sent exactly as given, with no
        // prefix added.
        assertEquals("9800000003", body["mobile"].asString)
        assertEquals("Class 10 maths", body["subject"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun anEmptyNameIsRefused() {
        val activity = open()
        // A name made only of whitespace is refused without any network call, so a single idle
        // suffices before the checks.
        activity.findViewById<EditText>(R.id.et_name)!!.setText("  ")
        activity.findViewById<android.view.View>(R.id.b_save)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(backend.requests().isEmpty())
        assertFalse(activity.isFinishing)
    }
}
