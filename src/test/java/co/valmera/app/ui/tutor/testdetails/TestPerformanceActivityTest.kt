/*
 * Drives the performance screen of test 31 under Robolectric against a stub backend whose stats
 * report 2 students, none appeared, and a maximum of 20 marks. Each test builds the screen from a
 * Gson-made test and batch, waits for the marks list, and lays it out so its rows exist. The first
 * two tests enter marks and submit, then read the single POST body. The second also deletes
 * through the menu and its confirm dialog. The third sets a premium plan with a batch owned by
 * someone else and checks that delete does nothing.
 */
package co.valmera.app.ui.tutor.testdetails

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import utils.AppConstants

/**
 * A test on paper as the batch's test list opens it: with nobody marked yet the marks
 * entry shows; the tutor enters two students' marks (marks above the maximum are refused) and they
 * are uploaded; deleting the test closes the screen with the deletion's result.
 */
@RunWith(RobolectricTestRunner::class)
class TestPerformanceActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("tok-1")
        // Logged in as a tutor with user id 7, which matches ownerId 7 in the default batch, so
        // this user owns the batch unless a test passes other JSON.
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
        app.preferenceStore.saveUserId(7)
        // appearedStudents 0 is the state in which the marks entry shows, and maxMarks 20 is the
        // limit the submit check enforces.
        backend.answer("GET", "/api/v1/batch-tests/31/stats", 200, """{"data":{"appearedStudents":0,"totalStudents":2,"maxMarks":20,
            "students":[{"studentId":11,"name":"Asha","isPresent":1},{"studentId":12,"name":"Ravi","isPresent":1}]}}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Up to 400 rounds of 25 ms, about ten seconds; each round idles the main looper so posted
     * callbacks run, and a timeout lists every request seen to show what the screen did.
     */
    private fun await(what: String, done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what; requests ${backend.requests()}")
    }

    private fun open(batchJson: String = """{"batchId":12,"name":"Physics 12","ownerId":7}"""): TestPerformanceActivity {
        // batchCode PHY-12 is what the delete request later sends back as its batchCode query.
        val test = Gson().fromJson("""{"batchTestId":31,"testType":2,"testName":"Unit test 1","batchCode":"PHY-12",
            "startTime":"2027-01-10T04:30:00.000Z"}""", TestBaseModel::class.java)
        val batch = Gson().fromJson(batchJson, BatchBaseModel::class.java)
        val intent = Intent(app, TestPerformanceActivity::class.java).putExtra("param_test", test).putExtra("param_batch_details", batch)
            .putExtra("param_coowner_settings", BatchCoownerSettings()).putExtra("param_is_ongoing", false)
        return Robolectric.buildActivity(TestPerformanceActivity::class.java, intent).setup().get()
    }

    private fun markRows(activity: TestPerformanceActivity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.rv_marks)!!
        // Exact 480 by 800 specs so the RecyclerView binds both rows before marks() looks them up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return list
    }

    private fun marks(list: RecyclerView, row: Int) = list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<EditText>(R.id.et_marks)!!

    @Test
    fun twoStudentsMarksAreEnteredAndUploaded() {
        backend.answer("POST", "/api/v1/batch-tests/31/marks", 200, """{"message":"ok"}""")
        val activity = open()
        await("the marks entry") { activity.findViewById<View>(R.id.rv_marks)?.let { (it as RecyclerView).adapter?.itemCount == 2 } == true }
        val list = markRows(activity)
        // 25 is above the maximum of 20, so submit shows the between zero and 20 toast and sends
        // nothing.
        marks(list, 0).setText("25")
        marks(list, 1).setText("15.5")
        activity.findViewById<View>(R.id.btn_submit)!!.performClick()
        assertEquals(app.getString(R.string.marks_between_zero_and_x, "20"), ShadowToast.getTextOfLatestToast())
        assertFalse(backend.requests().any { it.method() == "POST" })

        // With 18 and 15.5 both within 0 to 20 the same submit now goes through.
        marks(list, 0).setText("18")
        activity.findViewById<View>(R.id.btn_submit)!!.performClick()
        await("the uploaded marks") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.marks_uploaded_successfully_exclamation) }
        val body = JsonParser.parseString(backend.requests().single { it.method() == "POST" }.body()).asJsonObject
        val rows = body["marks"].asJsonArray.map { it.asJsonObject }
        // Rows arrive in list order, students 11 then 12, with scores as decimals, 18.0 and 15.5.
        assertEquals(listOf(11, 12), rows.map { it["studentId"].asInt })
        assertEquals(listOf(18.0, 15.5), rows.map { it["scoredMarks"].asDouble })
        assertTrue(body["shareMarks"].asBoolean)
        // A successful upload triggers a second stats fetch, so the stats path is hit twice in
        // all.
        await("the stats fetched again") { backend.requests().count { it.path() == "/api/v1/batch-tests/31/stats" } == 2 }
    }

    @Test
    fun anAbsentStudentGoesWithoutMarksAndADeletedTestClosesTheScreen() {
        backend.answer("POST", "/api/v1/batch-tests/31/marks", 200, """{"message":"ok"}""")
        backend.answer("DELETE", "/api/v1/batch-tests/31", 200, """{"message":"deleted"}""")
        val activity = open()
        await("the marks entry") { activity.findViewById<View>(R.id.rv_marks)?.let { (it as RecyclerView).adapter?.itemCount == 2 } == true }
        val list = markRows(activity)
        marks(list, 0).setText("12")
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.cb_absent)!!.performClick()
        activity.findViewById<View>(R.id.btn_submit)!!.performClick()
        await("the uploaded marks") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.marks_uploaded_successfully_exclamation) }
        val ravi = JsonParser.parseString(backend.requests().single { it.method() == "POST" }.body()).asJsonObject["marks"].asJsonArray[1].asJsonObject
        assertEquals(0, ravi["isPresent"].asInt)
        // An absent student is sent with isPresent 0 and no scoredMarks key at all, not a zero.
        assertFalse(ravi.has("scoredMarks"))

        shadowOf(activity).clickMenuItem(R.id.option_delete)
        // Idling lets the confirm dialog show before the last shown AlertDialog is taken and
        // confirmed.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await("the deleted test") { activity.isFinishing }
        // The caller receives result code 4544 after the deletion.
        assertEquals(4544, shadowOf(activity).resultCode)
        assertEquals("PHY-12", backend.requests().single { it.method() == "DELETE" }.query("batchCode"))
    }

    @Test
    fun aTestOfABatchWhoseOwnersPremiumLapsedIsNotDeleted() {
        // The plan type is written straight into the valmera_pref store; the batch's owner, 9, is
        // not the user, 7, and has ownerPremiumStatus 0.
        app.getSharedPreferences("valmera_pref", android.content.Context.MODE_PRIVATE).edit().putString("PREF_KEY_PLAN_TYPE", "premium").commit()
        val activity = open("""{"batchId":12,"name":"Physics 12","ownerId":9,"ownerPremiumStatus":0}""")
        await("the marks entry") { activity.findViewById<View>(R.id.rv_marks) != null }
        shadowOf(activity).clickMenuItem(R.id.option_delete)
        shadowOf(Looper.getMainLooper()).idle()
        // No confirm dialog fragment is shown, the screen stays open, and no DELETE is sent.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag(dialogs.ConfirmDialogFragment.TAG))
        assertFalse(activity.isFinishing)
        assertFalse(backend.requests().any { it.method() == "DELETE" })
    }
}
