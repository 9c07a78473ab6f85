/*
 * Checks that editing an enquiry sends a PUT for the enquiry's id with the changed notes and the
 * untouched status. The edited enquiry then comes back under the param_enquiry extra with
 * RESULT_OK. The enquiry is built from JSON with Gson and passed in, the save click starts the
 * request, and a loop waits for the screen to finish before the recorded request is read.
 */
package co.valmera.app.ui.tutor.enquiry.edit

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.enquiry.Enquiry
import com.google.gson.Gson
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend

/** Editing an enquiry: the changed enquiry is saved under its id and goes back to the caller. */
@RunWith(RobolectricTestRunner::class)
class EditEnquiryActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        ApplicationProvider.getApplicationContext<ValmeraApplication>().preferenceStore.setAccessToken("token-1")
        // Only the PUT for id 12 is answered, which is the id of the enquiry built in the test.
        backend.answer("PUT", "/api/v1/enquiries/12", 200, """{"message":"ok"}""")
    }

    @After
    fun stop() = backend.shutdown()

    @Test
    fun theEditedEnquiryIsSavedAndReturned() {
        val enquiry = Gson().fromJson("""{"id":12,"name":"Meera","mobile":"9800000004","status":"open"}""", Enquiry::class.java)
        val intent = Intent(ApplicationProvider.getApplicationContext(), EditEnquiryActivity::class.java).putExtra("param_enquiry", enquiry)
        val activity = Robolectric.buildActivity(EditEnquiryActivity::class.java, intent).setup().get()
        // The fields are prefilled from the enquiry that was passed in.
        assertEquals("Meera", activity.findViewById<EditText>(R.id.et_name)!!.text.toString())
        activity.findViewById<EditText>(R.id.et_notes)!!.setText("Wants a demo on Sunday")
        activity.findViewById<android.view.View>(R.id.b_save)!!.performClick()
        // The loop allows up to 400 rounds of idling the main looper and sleeping 25 ms. It exits
        // early once the screen is finishing, and on timeout the checks below fail instead.
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) break
            Thread.sleep(25)
        }

        val put = backend.requests()[0]
        assertEquals("PUT /api/v1/enquiries/12", "${put.method()} ${put.path()}")
        val body = JsonParser.parseString(put.body()).asJsonObject
        assertEquals("Wants a demo on Sunday", body["notes"].asString)
        // The status was never edited, so it must be sent exactly as it came in.
        assertEquals("open", body["status"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result uses the same key as the input extra and must carry id 12 and the new notes.
        val saved = shadowOf(activity).resultIntent.getParcelableExtra<Enquiry>("param_enquiry")!!
        assertEquals(12, saved.id)
        assertEquals("Wants a demo on Sunday", saved.notes)
    }
}
