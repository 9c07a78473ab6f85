/*
 * Drives the add-from-contacts screen against a stub backend and a fake contacts provider that
 * start() registers. pickBoth() opens the screen for batch B7, ticks both contact rows, presses
 * done and waits for the POST to arrive. Each test first sets the stub's reply to that POST. It
 * then checks either the refusal dialog and the error-list screen it opens, or the students handed
 * back when nothing is refused.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.student.ContactErrorModel
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity
import co.valmera.app.ui.tutor.batchdetails.students.bau.StudentErrorListInfoActivity
import co.valmera.app.waitFor
import com.google.gson.JsonParser
import config.AppConfig
import errorlist.ErrorListDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants

/**
 * Adding students to a batch from the phone's contacts: the ticked contacts are sent; the
 * contacts the server refuses are shown with its reasons and lead to the full error list; with no
 * refusals the screen returns the students added.
 */
@RunWith(RobolectricTestRunner::class)
class AddStudentFromContactsActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
    /**
     * Carries the batch code from PARAM_BATCH_CODE ("B7"), not PARAM_BATCH_ID 7; pickBoth() waits
     * for a request on exactly this path.
     */
    private val add = "/api/v1/batches/B7/students"

    /**
     * Answers every query with two rows of three values, built on the caller's projection.
     * MatrixCursor.addRow throws when the value count and the column count differ, so the screen
     * must ask for exactly three columns: the first gets the name, the second the number and the
     * third null.
     */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(p).apply {
                addRow(arrayOf("Ravi", "98765 43210", null))
                addRow(arrayOf("Asha", "98450 12345", null))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /**
     * The stub must be running before its url() goes to AppConfig. The token, logged-in mode and
     * tutor type give the screen a signed-in tutor. "com.android.contacts" is the contacts
     * authority, so the screen's contact queries reach Contacts.
     */
    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.TUTOR.value)
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    /**
     * Idling after setup() lets the contact load posted to the main looper finish. A RecyclerView
     * has no view holders until it is measured and laid out, so the layout step is needed before
     * rows can be clicked. The method returns once the POST is seen, not once its reply is
     * handled.
     */
    private fun pickBoth(): AddStudentFromContactsActivity {
        val intent = Intent(app, AddStudentFromContactsActivity::class.java).putExtra("PARAM_BATCH_CODE", "B7").putExtra("PARAM_BATCH_ID", 7)
        val activity = Robolectric.buildActivity(AddStudentFromContactsActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.rv_contacts)!!
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.findViewById<android.view.View>(R.id.btn_done)!!.performClick()
        idleUntil { backend.requests().any { it.path() == add } }
        return activity
    }

    @Test
    fun refusedContactsAreShownWithTheServersReasons() {
        backend.answer("POST", add, 200, """{"data":{"errorModel":{"heading":"1 contact not added","description":"Fix and retry",
            "cta1":{"text":"View errors","type":"VIEW"},"cta2":{"text":""},
            "errorList":[{"name":"Ravi","mobile":"9876543210","error":"Already a student of another tutor"}]}}}""")
        val activity = pickBoth()

        val sent = JsonParser.parseString(backend.requests().first { it.path() == add }.body()).asJsonObject
        // The cursor gives these two contacts in the opposite order, so this expects the screen to
        // reorder the ticked contacts before sending.
        assertEquals(listOf("Asha", "Ravi"), sent["contacts"].asJsonArray.map { it.asJsonObject["name"].asString })
        assertEquals(1, sent["source"].asInt)

        // The fragment is added asynchronously, so dialog is captured inside the condition.
        // Waiting for its view, not just the fragment, ensures the error list is inflated before
        // it is read.
        lateinit var dialog: DialogFragment
        idleUntil {
            (activity.supportFragmentManager.findFragmentByTag(ErrorListDialogFragment::class.java.name) as? DialogFragment)
                ?.also { dialog = it }?.view != null
        }
        val errors = dialog.requireView().findViewById<RecyclerView>(R.id.rv_errors)!!
        errors.measure(0, 0); errors.layout(0, 0, 1000, 1000)
        assertEquals("Already a student of another tutor",
            errors.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_error)!!.text.toString())

        // The first call to action is expected to open StudentErrorListInfoActivity with the
        // refused contacts as ContactErrorModel items. Idling first lets the click's posted work
        // run before nextStartedActivity is read.
        dialog.requireView().findViewById<android.view.View>(R.id.btn_cta1)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(StudentErrorListInfoActivity::class.java.name, next.component!!.className)
        assertEquals("Ravi", next.getParcelableArrayListExtra<ContactErrorModel>("extra_param_error_list")!![0].name)
    }

    @Test
    fun withNoRefusalsTheAddedStudentsAreReturned() {
        // An empty duplicateStudents list means no refusals, so the screen should finish by itself
        // with RESULT_OK and return both ticked contacts as the added students.
        backend.answer("POST", add, 200, """{"data":{"duplicateStudents":[]}}""")
        val activity = pickBoth()
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val added = shadowOf(activity).resultIntent.getParcelableArrayListExtra<StudentBaseModel>("param_added_students")!!
        assertEquals(2, added.size)
    }
}
