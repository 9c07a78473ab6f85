/*
 * Drives the sign-ups screen under Robolectric against a stub backend that answers a two-user
 * sign-ups list and a successful batch add. Each test opens the add-students screen for batch 7,
 * clicks its sign-ups entry and starts the sign-ups screen with the intent that screen asked to
 * launch for a result. The test then ticks rows and submits. It waits until the screen finishes,
 * then compares the parsed body of the last add request with an expected JSON object.
 */
package co.valmera.app.ui.tutor.signups

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity
import co.valmera.app.waitFor
import com.google.gson.JsonObject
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
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

/** App sign-ups added to batches. */
@RunWith(RobolectricTestRunner::class)
class SignUpsActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // The token is stored before any screen opens so the sign-ups fetch carries it; the first
        // test checks it arrives unchanged as the Authorization header.
        app.preferenceStore.setAccessToken("token-1")
        // Two users, ids 41 and 42, so the waits below count on an adapter of exactly two rows;
        // only the first is flagged isNew.
        backend.answer("GET", "/api/v1/signups", 200, """{"data":{"count":2,"users":[
            {"id":41,"name":"Asha","mobile":"98******01","isNew":1},{"id":42,"name":"Ravi","mobile":"98******02"}]}}""")
        backend.answer("POST", "/api/v1/batches/students", 200, """{"message":"Added"}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Polls through the shared waitFor helper, bound to this test's backend, until the condition
     * holds.
     */
    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    /** The sign-ups screen as the batch's add-students screen opens it, its list loaded and laid out. */
    private fun openSignUps(): Pair<SignUpsActivity, RecyclerView> {
        val addIntent = Intent(app, AddStudentsActivity::class.java).putExtra("PARAM_BATCH_ID", 7)
            .putExtra("PARAM_BATCH_CODE", "B7").putExtra("PARAM_BATCH_NAME", "Physics 11").putExtra("param_add_type", 4)
        val addStudents = Robolectric.buildActivity(AddStudentsActivity::class.java, addIntent).setup().get()
        addStudents.findViewById<View>(R.id.layout_add_from_signups)!!.performClick()
        // Reuses the very intent the add-students screen tried to start, so whatever extras it
        // forwards reach the sign-ups screen as they would in the app.
        val intent = shadowOf(addStudents).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(SignUpsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_sign_ups)!!
        idleUntil { list.adapter?.itemCount == 2 }
        // RecyclerView creates no view holders until it is measured and laid out; without this,
        // row() would hit a null holder and throw.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return activity to list
    }

    private fun row(list: RecyclerView, position: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CheckBox>(R.id.cb_select)!!

    /**
     * Takes the last request to the add path, or null if none was sent, and parses its body so
     * assertEquals compares JSON trees rather than text with its key order and spacing.
     */
    private fun addRequest(): JsonObject? = backend.requests().lastOrNull { it.path() == "/api/v1/batches/students" }
        ?.let { JsonParser.parseString(it.body()).asJsonObject }

    @Test
    fun aTickedSignUpIsAddedToTheBatch() {
        val (activity, list) = openSignUps()
        row(list, 0).performClick()
        activity.findViewById<View>(R.id.btn_add_to_batch)!!.performClick()

        idleUntil { activity.isFinishing }
        // Ticking row 0 selects user 41 alone: not all selected, nothing unselected, no new
        // students, and the batch taken from the intent, 7.
        assertEquals(JsonParser.parseString("""{"newStudents":0,"isAllSelected":false,"selected":[41],"unSelected":[],"batchIds":[7]}"""), addRequest())
        assertEquals("token-1", backend.requests().first { it.path() == "/api/v1/signups" }.header("Authorization"))
    }

    @Test
    fun allButTheUntickedGoToThePickedBatches() {
        backend.answer("GET", "/api/v1/batches/permitted", 200, """{"data":[{"batchId":7,"name":"Physics 11"},{"batchId":9,"name":"Maths 12"}]}""")
        val (activity, list) = openSignUps()
        activity.findViewById<View>(R.id.cb_select_all)!!.performClick()
        // After select-all the list is measured and laid out again so the holders are current
        // before row 1 is clicked.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // Unticking row 1 under select-all records user 42 as the one exception instead of listing
        // the selected users.
        row(list, 1).performClick()
        activity.findViewById<View>(R.id.btn_add_to_batches)!!.performClick()

        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item position 1 is the second permitted batch, 9, so the body must carry batchIds [9]
        // rather than the intent's 7.
        dialog.listView.performItemClick(null, 1, 1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.isFinishing }
        assertEquals(JsonParser.parseString("""{"newStudents":0,"isAllSelected":true,"selected":[],"unSelected":[42],"batchIds":[9]}"""), addRequest())
        // The permitted-batches fetch must ask for the canManageStudents permission in its query.
        assertEquals("canManageStudents", backend.requests().first { it.path() == "/api/v1/batches/permitted" }.query("permission"))
    }
}
