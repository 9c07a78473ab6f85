/*
 * Drives the test creation screen for batch 12 through its two steps: first a name and kind, then
 * a date and time, then save. The result hands back the saved test's id from the POST answer. The
 * POST's start time is checked against the same picked moment, formatted by DateUtils. Without a
 * batch extra, the screen shows an error toast and finishes. For an online test, the subject list
 * leads to one chapter request per subject, checked by picking one subject, going back and picking
 * another.
 */
package co.valmera.app.ui.tutor.createtest

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.waitFor
import com.google.gson.Gson
import com.google.gson.JsonParser
import common.Status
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import utils.AppConstants
import utils.DateUtils
import java.util.Calendar

/**
 * Creating a test as a batch's tests tab opens it: a test on paper gets its name and kind,
 * then its date and time, and is saved; the screen hands the saved test back. No batch, no test.
 */
@RunWith(RobolectricTestRunner::class)
class CreateTestActivityTest {
    private lateinit var backend: Backend
    /**
     * The application context, used to store the token and user type and to build intents.
     */
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // Token and tutor user type are stored before any screen is built.
        app.preferenceStore.setAccessToken("tok-1")
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
    }

    @After
    fun stop() = backend.shutdown()

    @Test
    fun aTestOnPaperIsSavedAndHandedBack() {
        // Answer for the save; its batchTestId 88 is what the result must carry.
        backend.answer("POST", "/api/v1/batches/12/tests", 200, """{"data":{"batchTestId":88}}""")
        // The batch is parsed into a BatchList by Gson; its code PHY12 is what the POST must
        // carry.
        val batch = Gson().fromJson("""{"batchId":12,"batchCode":"PHY12","name":"Physics 12","ownerId":7}""", BatchList::class.java)
        val intent = Intent(app, CreateTestActivity::class.java).putExtra("param_batch_details", batch)
        val activity = Robolectric.buildActivity(CreateTestActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.et_test_name)!!.setText("Unit test 2")
        // A test on paper: the offline kind.
        activity.findViewById<View>(R.id.rb_offline)!!.performClick()
        activity.findViewById<View>(R.id.btn_next)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Next moves to the time step, which the action bar title shows.
        assertEquals(activity.getString(R.string.select_test_time), activity.supportActionBar!!.title.toString())

        // Sets the date in the DatePickerDialog the tap shows and confirms it; Calendar months
        // start at 0, as the picker's do.
        activity.findViewById<View>(R.id.tv_date)!!.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2027, 0, 15); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // The same for the time: 14:30 in 24-hour form.
        activity.findViewById<View>(R.id.tv_time)!!.performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(14, 30); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.btn_save)!!.performClick()
        // Up to 400 passes that idle and then sleep 25 ms, stopping once the screen finishes after
        // the save's answer.
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) break
            Thread.sleep(25)
        }

        // The screen also sends GETs, such as the batch's subject list in the last test, so only
        // the POST is read.
        val body = JsonParser.parseString(backend.requests().single { it.method() == "POST" }.body()).asJsonObject
        assertEquals("Unit test 2", body["testName"].asString)
        // Offline is sent as the TestType's numeric value.
        assertEquals(AppConstants.TestType.Offline.value, body["testType"].asInt)
        assertEquals("PHY12", body["batchCode"].asString)
        // The expected moment is built the same way: cleared so seconds and milliseconds are zero,
        // then set to the picked day at 14:30 in the default time zone.
        val picked = Calendar.getInstance().apply { clear(); set(2027, 0, 15, 14, 30) }
        assertEquals(DateUtils.formatDate(picked.timeInMillis), body["startTime"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The returned test carries the id from the answer.
        assertEquals(88, shadowOf(activity).resultIntent.getParcelableExtra<TestBaseModel>("param_test")!!.batchTestId)
    }

    @Test
    fun noBatchNoTest() {
        // No param_batch_details extra.
        val activity = Robolectric.buildActivity(CreateTestActivity::class.java, Intent(app, CreateTestActivity::class.java)).setup().get()
        assertEquals(app.getString(R.string.error_creating_test), ShadowToast.getTextOfLatestToast())
        // The screen finishes right after the error toast.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anotherSubjectGetsItsOwnChapters() {
        // Two subjects, each with its own chapter answer, so the chapter path requested shows
        // which subject was picked.
        backend.answer("GET", "/api/v1/batches/12/subjects", 200, """{"data":[{"id":1,"name":"Physics"},{"id":2,"name":"Chemistry"}]}""")
        backend.answer("GET", "/api/v1/subjects/1/chapters", 200, """{"data":[{"id":11,"name":"Optics"}]}""")
        backend.answer("GET", "/api/v1/subjects/2/chapters", 200, """{"data":[{"id":21,"name":"Acids"}]}""")
        val batch = Gson().fromJson("""{"batchId":12,"batchCode":"PHY12","name":"Physics 12","ownerId":7}""", BatchList::class.java)
        val activity = Robolectric.buildActivity(CreateTestActivity::class.java,
            Intent(app, CreateTestActivity::class.java).putExtra("param_batch_details", batch)).setup().get()
        // The subject list must have loaded before Next is pressed.
        waitFor(backend) { activity.viewModel.getSubjectList().value?.status == Status.SUCCESS }
        activity.findViewById<EditText>(R.id.et_test_name)!!.setText("Unit test 3")
        activity.findViewById<View>(R.id.rb_online)!!.performClick()
        activity.findViewById<View>(R.id.btn_next)!!.performClick()
        // Idles, lays the list out so view holders exist, and taps the row at the given position.
        val pickRow = { row: Int ->
            shadowOf(Looper.getMainLooper()).idle()
            val list = activity.findViewById<RecyclerView>(R.id.rv_items)!!
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        }

        // Physics, id 1.
        pickRow(0)
        waitFor(backend) { activity.viewModel.chapters.value?.status == Status.SUCCESS }
        // Goes back before picking again.
        activity.onBackPressed()
        pickRow(1)
        // Picking Chemistry must request its own chapters, under subject 2.
        waitFor(backend) { backend.requests().any { it.path() == "/api/v1/subjects/2/chapters" } }
    }
}
