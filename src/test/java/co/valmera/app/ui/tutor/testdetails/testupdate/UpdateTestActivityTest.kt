/*
 * Drives the two-step edit screen for test 31 of batch 12 under Robolectric against a stub
 * backend. The first step takes the name and Next moves to the timings step, which changes the
 * action bar title. There a date is picked and Save sends one PUT, after which the screen finishes
 * with the new start time as its result. A blank name stops at the first step with a toast and no
 * request.
 */
package co.valmera.app.ui.tutor.testdetails.testupdate

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.TestBaseModel
import com.google.gson.Gson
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
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import utils.AppConstants

/**
 * Editing a test on paper as the test's performance screen opens it: the name, then a new
 * date (the time of day kept) are saved and the screen hands the new time back; a test needs a name.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateTestActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("tok-1")
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
    }

    @After
    fun stop() = backend.shutdown()

    private fun open(): UpdateTestActivity {
        // Start time 04:30 UTC; the date change below must keep that time of day.
        val test = Gson().fromJson("""{"batchTestId":31,"testType":2,"testName":"Unit test 1","startTime":"2027-01-10T04:30:00.000Z"}""",
            TestBaseModel::class.java)
        val batch = Gson().fromJson("""{"batchId":12,"name":"Physics 12","ownerId":7}""", BatchBaseModel::class.java)
        // Students 11 and 12 are selected and none unselected; the PUT must echo the selected ids.
        val intent = Intent(app, UpdateTestActivity::class.java).putExtra("param_batch_details", batch).putExtra("param_test", test)
            .putExtra("param_students_in_test", 2).putIntegerArrayListExtra("param_selected_student_ids", arrayListOf(11, 12))
            .putIntegerArrayListExtra("param_unselected_student_ids", arrayListOf())
        return Robolectric.buildActivity(UpdateTestActivity::class.java, intent).setup().get()
    }

    @Test
    fun aNewDateIsSavedAndHandedBack() {
        backend.answer("PUT", "/api/v1/batches/12/tests/31", 200, """{"message":"updated"}""")
        val activity = open()
        activity.findViewById<EditText>(R.id.et_test_name)!!.setText("Unit test 1 (revised)")
        // Idling after Next lets the switch to the timings step finish before the title is read.
        activity.findViewById<View>(R.id.btn_next)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.edit_test_timings), activity.supportActionBar!!.title.toString())

        activity.findViewById<View>(R.id.tv_date)!!.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2027, 0, 15); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.btn_save)!!.performClick()
        // Polls up to 400 times at 25 ms for the save to answer and the screen to finish; it falls
        // through on timeout and the asserts report the failure.
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) break
            Thread.sleep(25)
        }

        val body = JsonParser.parseString(backend.requests().single { it.method() == "PUT" }.body()).asJsonObject
        // Only the day changed; the 04:30:00.000Z time of day survives the date pick.
        assertEquals("2027-01-15T04:30:00.000Z", body["startTime"].asString)
        assertEquals("Unit test 1 (revised)", body["testName"].asString)
        assertEquals(listOf(11, 12), body["selectedIds"].asJsonArray.map { it.asInt })
        // The caller receives result code 5022 and the new start time under param_test_time.
        assertEquals(5022, shadowOf(activity).resultCode)
        assertEquals("2027-01-15T04:30:00.000Z", shadowOf(activity).resultIntent.getStringExtra("param_test_time"))
    }

    @Test
    fun aTestNeedsAName() {
        val activity = open()
        // A whitespace-only name counts as missing: a toast, the title stays on the first step,
        // and no PUT is sent.
        activity.findViewById<EditText>(R.id.et_test_name)!!.setText("  ")
        activity.findViewById<View>(R.id.btn_next)!!.performClick()
        assertEquals(app.getString(R.string.enter_test_name), ShadowToast.getTextOfLatestToast())
        assertEquals(activity.getString(R.string.edit_test), activity.supportActionBar!!.title.toString())
        assertFalse(backend.requests().any { it.method() == "PUT" })
    }
}
