/*
 * Drives the parent-editing screen under Robolectric against a local Backend that answers the
 * parent update, then checks the request it received and the result the screen hands back. Each
 * test builds the screen through open(), edits the fields, triggers the menu item with id
 * option_1, and pumps the main looper until the screen finishes or the wait runs out. The Backend,
 * base URL and access token are set up before each test and the Backend is shut down after, so
 * each test sees only its own requests.
 */
package co.valmera.app.ui.tutor.editstudentparent

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.UserBaseModel
import com.google.gson.Gson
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
import org.robolectric.fakes.RoboMenuItem
import stubs.backend.Backend

/**
 * Editing a student's parent: the new name and mobile are saved for the parent and come
 * back to the caller; an empty name is refused.
 */
@RunWith(RobolectricTestRunner::class)
class EditStudentParentActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        ApplicationProvider.getApplicationContext<ValmeraApplication>().preferenceStore.setAccessToken("token-1")
        // Only the PUT for parent 31 is answered, and that id matches the parent built in open().
        backend.answer("PUT", "/api/v1/parents/31", 200, """{"message":"ok"}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun open(): EditStudentParentActivity {
        // The parent is built from JSON through Gson, so the screen starts from the 91-prefixed
        // mobile and signedUp 0.
        val parent = Gson().fromJson("""{"id":31,"name":"Asha","mobile":"919800000001","signedUp":0}""", UserBaseModel::class.java)
        val intent = Intent(ApplicationProvider.getApplicationContext(), EditStudentParentActivity::class.java)
            .putExtra("param_profile", parent).putExtra("param_student_id", 401)
        // setup() takes the activity through create, start and resume, so the fields are already
        // filled when the test reads them.
        return Robolectric.buildActivity(EditStudentParentActivity::class.java, intent).setup().get()
    }

    private fun awaitUntil(done: () -> Boolean) {
        // The loop runs at most 400 rounds, each draining the main looper and then sleeping 25 ms,
        // which is about ten seconds in all. If done() never holds, it returns quietly and the
        // assertions that follow fail instead.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun theNewNameAndMobileAreSavedAndReturned() {
        val activity = open()
        // The stored 919800000001 is shown without its leading 91.
        assertEquals("9800000001", activity.findViewById<EditText>(R.id.et_mobile)!!.text.toString())
        // The trailing space is typed on purpose: the body check below proves the name is trimmed
        // before it is sent.
        activity.findViewById<EditText>(R.id.et_name)!!.setText("Asha Rao ")
        activity.findViewById<EditText>(R.id.et_mobile)!!.setText("9800000002")
        activity.onOptionsItemSelected(RoboMenuItem(R.id.option_1))
        awaitUntil { activity.isFinishing }

        val put = backend.requests()[0]
        assertEquals("PUT /api/v1/parents/31", "${put.method()} ${put.path()}")
        val body = JsonParser.parseString(put.body()).asJsonObject
        assertEquals("Asha Rao", body["name"].asString)
        // The typed 9800000002 goes out with 91 put back in front.
        assertEquals("919800000002", body["mobile"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val saved = shadowOf(activity).resultIntent.getParcelableExtra<UserBaseModel>("param_profile_updated")!!
        assertEquals("Asha Rao", saved.name)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anEmptyNameIsRefused() {
        val activity = open()
        // A name of spaces only counts as empty. One idle is enough here, because the refusal
        // needs no network round trip, and no request may reach the Backend.
        activity.findViewById<EditText>(R.id.et_name)!!.setText("  ")
        activity.onOptionsItemSelected(RoboMenuItem(R.id.option_1))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(backend.requests().isEmpty())
        assertFalse(activity.isFinishing)
    }
}
