/*
 * Lists batch B7's join requests as BatchStudentsFragment opens them, with only an access token
 * stored and both the student list GET and the join-request POST stubbed. Two local helpers pump
 * the main looper while waiting for a request count or a condition. One test accepts Meena's
 * request and checks the POST body and the reloading GET that follows. The other accepts all
 * through a confirm dialog and checks the body and that the dialog closes.
 */
package co.valmera.app.ui.tutor.batchdetails.students

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

/**
 * A batch's join requests, opened the way BatchStudentsFragment opens them: the requests
 * are listed, and accepting one sends that student's answer and reloads the list.
 */
@RunWith(RobolectricTestRunner::class)
class RequestedStudentsActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // Only the token is stored; no login mode or user type is set for this screen.
        ApplicationProvider.getApplicationContext<ValmeraApplication>().preferenceStore.setAccessToken("token-1")
        // The same list answer serves the first load and the reload after accepting, so the list
        // stays at two students.
        backend.answer("GET", "/api/v1/batches/B7/students", 200,
            """{"data":{"students":[{"id":41,"studentId":401,"name":"Ravi"},{"id":42,"studentId":402,"name":"Meena"}],"studentsCount":2}}""")
        backend.answer("POST", "/api/v1/batches/B7/join-requests", 200, """{"message":"ok"}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Pumps the main looper up to 400 times, sleeping 25 ms, until the stub has seen at least
     * count requests. It then idles once more so the response callbacks run. On timeout it returns
     * quietly and leaves the asserts that follow to fail.
     */
    private fun awaitRequests(count: Int) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (backend.requests().size >= count) { shadowOf(Looper.getMainLooper()).idle(); return }
            Thread.sleep(25)
        }
    }

    /**
     * Same pumping loop as awaitRequests but stops when done() holds. It also returns quietly
     * after about ten seconds.
     */
    private fun awaitUntil(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun acceptingARequestSendsItAndReloadsTheList() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), RequestedStudentsActivity::class.java)
            .putExtra("PARAM_BATCH_CODE", "B7").putExtra("PARAM_BATCH_ID", 7).putExtra("PARAM_BATCH_NAME", "Physics")
            .putExtra("PARAM_IS_BATCH_PREMIUM", true)
        val activity = Robolectric.buildActivity(RequestedStudentsActivity::class.java, intent).setup().get()
        awaitUntil { activity.findViewById<RecyclerView>(R.id.rv_students)?.adapter?.itemCount == 2 }
        val list = activity.findViewById<RecyclerView>(R.id.rv_students)!!

        val first = backend.requests()[0]
        // The first request is the list GET filtered to requested students, with status
        // "requested" and isActive "0".
        assertEquals("requested", first.query("status"))
        assertEquals("0", first.query("isActive"))
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        // Position 1 is Meena, whose id is 42 and studentId 402.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Meena", row.findViewById<TextView>(R.id.tv_name)!!.text.toString())

        row.findViewById<android.view.View>(R.id.btn_approve)!!.performClick()
        // Three requests are expected: the first list GET, the accept POST and the reloading GET.
        awaitRequests(3)

        val answer = backend.requests()[1]
        assertEquals("POST /api/v1/batches/B7/join-requests", "${answer.method()} ${answer.path()}")
        val body = JsonParser.parseString(answer.body()).asJsonObject
        // The answer carries the row's studentId (402), not its id (42).
        assertEquals(402, body["studentId"].asInt)
        assertEquals(1, body["accept"].asInt)
        // The third request reloads the same list path.
        assertEquals("GET /api/v1/batches/B7/students", "${backend.requests()[2].method()} ${backend.requests()[2].path()}")
    }

    @Test
    fun acceptingAllSendsOneAnswerAndClosesTheDialog() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), RequestedStudentsActivity::class.java)
            .putExtra("PARAM_BATCH_CODE", "B7").putExtra("PARAM_BATCH_ID", 7).putExtra("PARAM_IS_BATCH_PREMIUM", true)
        val activity = Robolectric.buildActivity(RequestedStudentsActivity::class.java, intent).setup().get()
        awaitUntil { activity.findViewById<RecyclerView>(R.id.rv_students)?.adapter?.itemCount == 2 }

        activity.findViewById<android.view.View>(R.id.accept_all_view)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.btn_positive)!!.performClick()
        // Two requests are expected: the first list GET and the single accept-all POST.
        awaitRequests(2)

        val body = JsonParser.parseString(backend.requests()[1].body()).asJsonObject
        // all 1 marks one answer for every request instead of one per student.
        assertEquals(1, body["all"].asInt)
        assertEquals(1, body["accept"].asInt)
        assertFalse(dialog.isShowing)
    }
}
