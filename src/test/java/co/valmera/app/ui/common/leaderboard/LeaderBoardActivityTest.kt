/*
 * Opens LeaderBoardActivity for test 5 and batch test 9 as a student of org 1, with the
 * leaderboard GET answering three students out of rank order. The batch page sits inside the view
 * pager. The test waits for that page's list, forces a measure and layout to get view holders, and
 * checks that rows come out by rank. It then presses share and reads the text of the WhatsApp
 * intent.
 */
package co.valmera.app.ui.common.leaderboard

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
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
import utils.AppConstants

/**
 * A test's leaderboard as a test's result opens it: the batch page ranks its students best
 * first, and the share button sends the top ranks to WhatsApp.
 */
@RunWith(RobolectricTestRunner::class)
class LeaderBoardActivityTest {
    private lateinit var backend: Backend
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // Org id and user type are written under raw keys before the activity starts.
        app.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit()
            .putInt("PREF_KEY_ORG_ID", 1).putInt("PREF_KEY_USER_TYPE", AppConstants.UserType.STUDENT.value).commit()
    }

    @After
    fun stop() = backend.shutdown()

    private fun await(what: String, done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what; requests ${backend.requests()}")
    }

    @Test
    fun theBatchPageRanksThreeStudentsAndSharesThemOnWhatsApp() {
        // Students arrive in rank order 3, 1, 2, and one score is fractional. The list order and
        // the 15.50 formatting therefore both come from the app, not from the JSON.
        backend.answer("GET", "/api/v1/tests/5/leaderboard", 200, """{"data":{"stats":[
            {"name":"Ravi","rank":3,"scoredMarks":12,"maxMarks":20},
            {"name":"Asha","rank":1,"scoredMarks":19,"maxMarks":20},
            {"name":"Meera","rank":2,"scoredMarks":15.5,"maxMarks":20}]}}""")
        val intent = Intent(app, LeaderBoardActivity::class.java).putExtra("PARAM_TEST_ID", 5).putExtra("PARAM_BATCH_TEST_ID", 9)
        val activity = Robolectric.buildActivity(LeaderBoardActivity::class.java, intent).setup().get()

        // The list sits inside a pager page and may not exist yet. It is looked up afresh each
        // time, and the wait treats null as zero rows.
        val list = { activity.findViewById<View>(R.id.view_pager_leaderboard)!!.findViewById<RecyclerView>(R.id.rv_leaderboard) }
        await("the batch ranks") { (list()?.adapter?.itemCount ?: 0) == 3 }
        // The batch page asks with type=BATCH and passes the intent's batch test id 9 as
        // batchTestId.
        val batchCall = backend.requests().first { it.path() == "/api/v1/tests/5/leaderboard" && it.query("type") == "BATCH" }
        assertEquals("9", batchCall.query("batchTestId"))
        // Measuring and laying out at exactly 480×800 makes view holders exist for all three rows
        // so their text can be read.
        list()!!.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list()!!.layout(0, 0, 480, 800)
        val names = (0 until 3).map { list()!!.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_name)!!.text.toString() }
        assertEquals(listOf("Asha", "Meera", "Ravi"), names)
        assertEquals("1", list()!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_rank)!!.text.toString())

        val share = activity.findViewById<View>(R.id.share_button)!!
        // Visibility is checked on the share button's parent, the view that is shown or hidden.
        assertEquals(View.VISIBLE, (share.parent as View).visibility)
        share.performClick()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.whatsapp", sent.`package`)
        // The text is a heading plus one line per rank, written as "rank. name scored / max" with
        // two decimals. For example, 15.5 out of 20 becomes "15.50 / 20.00".
        assertEquals("Leaderboard\n1. Asha 19.00 / 20.00\n2. Meera 15.50 / 20.00\n3. Ravi 12.00 / 20.00", sent.getStringExtra(Intent.EXTRA_TEXT))
    }
}
