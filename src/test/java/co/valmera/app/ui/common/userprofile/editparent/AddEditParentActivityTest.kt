/*
 * Drives the parent editor against a stub backend. A helper opens it for an existing or a new
 * parent, fills two fields and clicks, and each test then checks which request reached the
 * backend. The login state is stored before any activity is built. The PUT answer for parent 31
 * serves the edit case, while the add case registers its own POST answer. An empty name must end
 * with no request at all.
 */
package co.valmera.app.ui.common.userprofile.editparent

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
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
 * Editing a student's parent from a profile: the parent's name and number are saved to
 * its profile; an empty name is refused without asking the server.
 */
@RunWith(RobolectricTestRunner::class)
class AddEditParentActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // A tutor login with an access token is stored before any activity starts.
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.TUTOR.value)
        }
        backend.answer("PUT", "/api/v1/parents/31", 200, """{"message":"saved"}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * With existing true, the intent carries parent 31 with its current name and number, so the
     * save is an update of that parent. Without them only student id 401 goes, so the save adds a
     * parent under that student. The name argument goes into one field and a fixed number into
     * another before the click.
     */
    private fun save(name: String, existing: Boolean = true): AddEditParentActivity {
        val intent = Intent(app, AddEditParentActivity::class.java).putExtra("EXTRA_STUDENT_ID", 401)
        if (existing) intent.putExtra("EXTRA_PARENT_ID", 31).putExtra("EXTRA_USER_NAME", "Sunita").putExtra("EXTRA_USER_NUMBER", "9845012345")
        val activity = Robolectric.buildActivity(AddEditParentActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.e)!!.setText(name)
        activity.findViewById<EditText>(R.id.f)!!.setText("9845012345")
        activity.findViewById<android.view.View>(R.id.c)!!.performClick()
        return activity
    }

    @Test
    fun theEditedParentIsSaved() {
        val activity = save("Sunita Rao")
        // Polls up to 400 times at 25 ms, idling the main looper so the response can be handled
        // and the activity can finish with its result.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) return@repeat
            Thread.sleep(25)
        }
        val sent = JsonParser.parseString(backend.requests().single().body()).asJsonObject
        assertEquals("Sunita Rao", sent["name"].asString)
        assertEquals("9845012345", sent["mobile"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aNewParentIsAddedUnderTheStudent() {
        backend.answer("POST", "/api/v1/students/401/parents", 200, """{"message":"added"}""")
        save("Ravi Rao", existing = false)
        waitFor(backend) { backend.requests().isNotEmpty() }
        assertEquals("/api/v1/students/401/parents", backend.requests().single().path())
    }

    @Test
    fun anEmptyNameIsRefused() {
        save("")
        // The empty-request check comes after the looper has idled and a short sleep, so a
        // request, had one been sent, would already have reached the backend.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
        assertTrue(backend.requests().isEmpty())
    }
}
