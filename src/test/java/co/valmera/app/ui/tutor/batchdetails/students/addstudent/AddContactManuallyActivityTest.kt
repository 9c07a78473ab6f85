/*
 * Adds a typed-in student to batch B7 as the add-students screen opens it, for an org whose
 * details set saveUserInfoType to 1. Setup also stubs the students POST. submit() starts the
 * screen, types a name and the given mobile number and taps save. A ten-digit number must lead to
 * one POST with the contact and RESULT_OK. A five-digit number must send nothing.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addmanually.AddContactManuallyActivity
import com.google.gson.JsonParser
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
import stubs.backend.Backend
import utils.AppConstants

/**
 * A student typed in, as the add-students screen opens it: an org that saves numbers
 * requires a valid one; a valid student is sent to the batch and returned.
 */
@RunWith(RobolectricTestRunner::class)
class AddContactManuallyActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.TUTOR.value)
            // saveUserInfoType 1 is the org setting under which the number must be valid.
            setOrgDetailsJson("""{"id":1,"name":"Valmera Academy","saveUserInfoType":1}""")
        }
        backend.answer("POST", "/api/v1/batches/B7/students", 200, """{"data":{}}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun submit(mobile: String): AddContactManuallyActivity {
        // param_add_type 4 is the mode the add-students screen uses when opening this screen.
        val intent = Intent(app, AddContactManuallyActivity::class.java).putExtra("PARAM_BATCH_CODE", "B7").putExtra("param_add_type", 4)
        val activity = Robolectric.buildActivity(AddContactManuallyActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.et_name)!!.setText("Meena Rao")
        activity.findViewById<EditText>(R.id.et_mobile)!!.setText(mobile)
        // Saving is triggered inside submit(), so each test only waits or checks afterwards.
        shadowOf(activity).clickMenuItem(R.id.option_1)
        return activity
    }

    @Test
    fun aValidStudentIsSentAndReturned() {
        val activity = submit("9845012345")
        // Idles up to 400 times with 25 ms sleeps. return@repeat ends only the current pass, so
        // the loop keeps idling after the activity finishes.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) return@repeat
            Thread.sleep(25)
        }
        // The student is the first entry of the body's contacts array; single() fails unless
        // exactly one request was made.
        val contact = JsonParser.parseString(backend.requests().single().body()).asJsonObject["contacts"].asJsonArray[0].asJsonObject
        assertEquals("Meena Rao", contact["name"].asString)
        assertEquals("9845012345", contact["mobile"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun anInvalidNumberIsRefused() {
        // "12345" has five digits, too short to pass the number check.
        submit("12345")
        shadowOf(Looper.getMainLooper()).idle()
        // A short sleep after idling lets a wrongly sent request arrive before the empty check.
        Thread.sleep(100)
        assertTrue(backend.requests().isEmpty())
    }
}
