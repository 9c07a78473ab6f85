/*
 * Covers recommending a course. Sending with no recipients must not post. The recipients picker
 * loads users from the stub, two rows are ticked, the picker's result is handed back by hand, and
 * the send posts the title and the chosen ids. The picker is built in stages, so the stub's answer
 * for the users path can be swapped between create and the rest of the lifecycle. rowAt lays a
 * list out before fetching a row, because only laid-out rows have view holders.
 */
package co.valmera.app.ui.common.videostore

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.videostore.recommendCourse.RecommendCourseActivity
import co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity
import co.valmera.app.waitFor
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

/** Recommend a course: pick two students on the recipients screen, write title and message, send. */
@RunWith(RobolectricTestRunner::class)
class RecommendCourseActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
    }

    @After
    fun stop() = backend.shutdown()

    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    /**
     * Measures the list and lays it out in a 1000 by 2000 box on every call. A row's view holder
     * exists only after layout, and the !! fails the test if the position is not laid out.
     */
    private fun rowAt(list: RecyclerView, position: Int): View {
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun recommendsACourseToTwoStudents() {
        backend.answer("GET", "/api/v1/orgs/1/courses/5/recommend/users", 200, """{"data":{"totalCount":3,"userList":[
            {"id":11,"name":"Asha"},{"id":12,"name":"Ravi"},{"id":13,"name":"Meera"}]}}""")
        backend.answer("POST", "/api/v1/orgs/1/courses/5/recommend", 200, """{"message":"Recommended"}""")
        val activity = Robolectric.buildActivity(RecommendCourseActivity::class.java,
            RecommendCourseActivity.createIntent(app, 5, "Physics", "Try this", null)).setup().get()

        // Sending before any recipient is picked must not reach the backend: no POST may be
        // recorded.
        activity.findViewById<View>(R.id.submit_button)!!.performClick()
        assertEquals(0, backend.requests().count { it.method() == "POST" })

        activity.findViewById<View>(R.id.select_recipients)!!.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Only create() runs here. The loop below waits up to 400 × 25 ms (about 10 s) for the
        // first users request before the answer is replaced, so the first page still gets the
        // three users.
        val pickerController = Robolectric.buildActivity(RecommendReceiptActivity::class.java, pick.intent).create()
        repeat(400) { if (backend.requests().isEmpty()) Thread.sleep(25) }
        // the next page is empty: paging stops there
        backend.answer("GET", "/api/v1/orgs/1/courses/5/recommend/users", 200, """{"data":{"totalCount":3,"userList":[]}}""")
        // The lifecycle is finished after the swap. The count of exactly 3 confirms that the empty
        // answer added no rows.
        val picker = pickerController.start().resume().visible().get()
        val users = picker.findViewById<RecyclerView>(R.id.rv_users)!!
        waitFor { users.adapter!!.itemCount == 3 }
        // Rows 0 and 2 are the users with ids 11 and 13, the ids later expected in userIds.
        rowAt(users, 0).performClick()
        rowAt(users, 2).performClick()
        picker.findViewById<View>(R.id.btn_done)!!.performClick()
        val picked = shadowOf(picker)
        // The picker's result is fed back by hand. The recipients list must then hold the two
        // picked users.
        shadowOf(activity).receiveResult(pick.intent, picked.resultCode, picked.resultIntent)
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recipients_list)!!.adapter!!.itemCount)

        activity.findViewById<EditText>(R.id.message_input)!!.setText("Strong basics for class 12")
        activity.findViewById<View>(R.id.submit_button)!!.performClick()
        waitFor { activity.isFinishing }
        // last() is the recommend POST because it is the final request made. userIds keeps the
        // pick order, and toString on a JsonElement gives compact JSON, hence "[11,13]".
        val body = JsonParser.parseString(backend.requests().last().body()).asJsonObject
        assertEquals("Try this", body["title"].asString)
        assertEquals("[11,13]", body["userIds"].toString())
        // This checks the picker's result code, not the recommend screen's.
        assertEquals(Activity.RESULT_OK, picked.resultCode)
    }
}
