/*
 * Tests the student picker for fee records against a stub backend. Students and batches are
 * queued, the list fills and the batch filter appears, and then one row is tapped and the option_1
 * menu item is clicked. The activity's result must carry only the picked student and a selection
 * text made from that student's name.
 */
package co.valmera.app.ui.fees

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.ui.tutor.feemanagement.feerecord.studentlist.StudentListActivity
import co.valmera.app.waitFor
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

/** Choosing students for a fee record: the org's students, one picked, returned with its name. */
@RunWith(RobolectricTestRunner::class)
class StudentPickerTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // Only a user id is stored here; this test sets no access token and no user type.
        app.preferenceStore.saveUserId(42)
    }

    @After
    fun stop() = backend.shutdown()

    @Test
    fun returnsTheStudentPicked() {
        // There are two students with ids 1 and 2, so adapter position 1 holds the second student,
        // Ravi.
        backend.answer("GET", "/api/v1/orgs/1/students", 200, """{"data":{"count":2,"users":[
            {"studentId":1,"name":"Asha","mobile":"9000000001"},{"studentId":2,"name":"Ravi","mobile":"9000000002"}]}}""")
        backend.answer("GET", "/api/v1/orgs/1/batches", 200, """{"data":{"totalBatches":[{"batchId":3,"name":"Maths"}]}}""")
        val activity = Robolectric.buildActivity(StudentListActivity::class.java,
            Intent(app, StudentListActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.students_list)!!
        // An item count of 2 shows that the students answer has been bound to the list.
        waitFor(backend) { list.adapter!!.itemCount == 2 }
        // the batch filter appears once there are batches
        waitFor(backend) { activity.findViewById<View>(R.id.filter_button)!!.visibility == View.VISIBLE }

        // Robolectric gives the list no size on its own; measuring and laying it out at 1000 by
        // 2000 creates the row views, and without them findViewHolderForAdapterPosition returns
        // null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_container)!!.performClick()
        // The result read next is checked only after this option_1 menu item is clicked.
        shadowOf(activity).clickMenuItem(R.id.option_1)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // studentId 2 at position 1 shows that the tapped row was returned, not the first one, and
        // the selection text is that student's name.
        val picked = result.getParcelableArrayListExtra<StudentBaseModel>("param_selected_items")!!
        assertEquals(listOf(2), picked.map { it.studentId })
        assertEquals("Ravi", result.getStringExtra("param_selection_text"))
    }
}
