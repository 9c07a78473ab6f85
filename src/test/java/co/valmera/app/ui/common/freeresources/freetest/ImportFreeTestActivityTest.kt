/*
 * Walks through importing a library test. ImportFreeTestActivity lists the test library from a
 * local Backend, and a folder click reloads it with parentFolderId. Picking a test and pressing
 * add starts ImportTestTimelineActivity for a result. That screen collects a time window and an
 * attempt count through dialogs before POSTing to the free-resources tests path. The view-walking
 * helpers pick the shown list and add button by id, because the same ids can occur more than once
 * in the view tree. The last test drives TestFolderAdapter directly to check where appended rows
 * are inserted.
 */
package co.valmera.app.ui.common.freeresources.freetest

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ui.common.freeresources.freetest.addtests.ImportFreeTestActivity
import co.valmera.app.ui.common.freeresources.freetest.addtests.ImportTestTimelineActivity
import co.valmera.app.ui.common.freeresources.freetest.addtests.TestFolderAdapter
import co.valmera.app.data.model.freeresources.TestFolderListItem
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
 * Importing a library test into the free tests: the tutor opens a library folder, picks a
 * test, gives it a time window and two attempts and saves it; a window that ends before it starts
 * and zero attempts are refused.
 */
@RunWith(RobolectricTestRunner::class)
class ImportFreeTestActivityTest {
    private lateinit var backend: Backend
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit()
            .putInt("PREF_KEY_ORG_ID", 1).putInt("PREF_KEY_USER_TYPE", AppConstants.UserType.TUTOR.value).commit()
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

    /**
     * Gathers every shown RecyclerView with id list in a depth-first walk of the window and
     * returns the last one found. It then gives that list an exact 480 × 800 layout so its rows
     * have view holders.
     */
    private fun rows(activity: Activity): RecyclerView {
        val lists = ArrayList<RecyclerView>()
        fun walk(v: View) { if (v is RecyclerView && v.id == R.id.list && v.isShown) lists.add(v); if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
        walk(activity.window.decorView)
        return lists.last().apply { measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)); layout(0, 0, 480, 800) }
    }

    /** Time sheet row [row] → the date, then the time. */
    private fun pickTime(sheetRow: View, year: Int, month: Int, day: Int, hour: Int) {
        // The row opens a DatePickerDialog, and confirming it opens a TimePickerDialog. Each is
        // reached as the latest dialog, so the looper is idled after each confirm. The month is
        // zero-based as in DatePicker, and minutes are always set to 0.
        sheetRow.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(year, month, day); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(hour, 0); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun timeline(): ImportTestTimelineActivity {
        // Uses the same test t-22 in folder f1 that the first test reaches through the library.
        val item = co.valmera.app.data.model.freeresources.TestFolderListItem().apply { id = "t-22"; name = "Kinematics quiz"; type = "test" }
        val intent = Intent(app, ImportTestTimelineActivity::class.java).putExtra("param_test_folder_list_item", item)
            .putExtra("param_test_parent_folder_id", "f1")
        return Robolectric.buildActivity(ImportTestTimelineActivity::class.java, intent).setup().get()
    }

    @Test
    fun aLibraryTestIsPickedAndSavedWithATimeWindowAndTwoAttempts() {
        // The first library reply holds one folder, f1, with one test in it.
        backend.answer("GET", "/api/v1/orgs/1/test-library", 200,
            """{"data":{"total":1,"testFolderList":[{"id":"f1","name":"Physics","type":"folder","folderCount":0,"testCount":1}]}}""")
        val library = Robolectric.buildActivity(ImportFreeTestActivity::class.java, Intent(app, ImportFreeTestActivity::class.java)).setup().get()
        await("the library") { rows(library).adapter!!.itemCount == 1 }
        // Registered only after the root list shows, so the reload for the folder receives the
        // test row.
        backend.answer("GET", "/api/v1/orgs/1/test-library", 200,
            """{"data":{"total":1,"testFolderList":[{"id":"t-22","name":"Kinematics quiz","type":"test"}]}}""")
        rows(library).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Waits both for the request with parentFolderId=f1 and for the list to show its single
        // test row.
        await("the folder's tests") { backend.requests().any { it.query("parentFolderId") == "f1" } && rows(library).adapter!!.itemCount == 1 }
        // Clicking the test row selects it, and lastAdd then takes the shown add button under
        // fragment_container.
        rows(library).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val add = rows(library).rootView.findViewById<View>(R.id.fragment_container)!!
        lastAdd(add).performClick()
        val next = shadowOf(library).nextStartedActivityForResult.intent
        assertEquals(ImportTestTimelineActivity::class.java.name, next.component!!.className)
        // The parent folder id travels on to the timeline screen.
        assertEquals("f1", next.getStringExtra("param_test_parent_folder_id"))

        backend.answer("POST", "/api/v1/orgs/1/free-resources/tests", 200, """{"message":"added"}""")
        val screen = Robolectric.buildActivity(ImportTestTimelineActivity::class.java, next).setup().get()
        screen.findViewById<View>(R.id.ll_time)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        // The window runs from day 10 at 9:00 to day 12 at 18:00.
        pickTime(sheet.findViewById(R.id.tv_start_time)!!, 2027, 0, 10, 9)
        pickTime(sheet.findViewById(R.id.tv_end_time)!!, 2027, 0, 12, 18)
        sheet.findViewById<View>(R.id.btn_done)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<View>(R.id.ll_attempts)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val count = ShadowDialog.getLatestDialog()
        count.findViewById<EditText>(R.id.et_attempts)!!.setText("2")
        count.findViewById<View>(R.id.btn_done)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The count typed into the dialog, 2, is shown on the screen.
        assertEquals("2", screen.findViewById<TextView>(R.id.tv_attempts)!!.text.toString())

        screen.findViewById<View>(R.id.btn_save)!!.performClick()
        // Waits for the POST and for the result dialog's OK button.
        await("the saved test") { backend.requests().any { it.method() == "POST" } && ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_ok) != null }
        val body = JsonParser.parseString(backend.requests().single { it.method() == "POST" }.body()).asJsonObject
        assertEquals("t-22", body["testId"].asString)
        assertEquals("f1", body["parentFolderId"].asString)
        assertEquals(2, body["noOfAttempts"].asInt)
        // Two days and nine hours is 172800 + 32400 = 205200, so the epoch fields are expected in
        // seconds.
        assertEquals(2 * 24 * 3600 + 9 * 3600L, body["epochEndTime"].asLong - body["epochStartTime"].asLong)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    /**
     * Uses the same depth-first walk as rows(), here for shown views with id add_button, and
     * returns the last one found.
     */
    private fun lastAdd(root: View): View {
        val found = ArrayList<View>()
        fun walk(v: View) { if (v.id == R.id.add_button && v.isShown) found.add(v); if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
        walk(root)
        return found.last()
    }

    @Test
    fun aWindowEndingBeforeItStartsAndZeroAttemptsAreRefused() {
        val screen = timeline()
        screen.findViewById<View>(R.id.ll_time)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        pickTime(sheet.findViewById(R.id.tv_start_time)!!, 2027, 0, 12, 9)
        // The end is set two days before the start.
        pickTime(sheet.findViewById(R.id.tv_end_time)!!, 2027, 0, 10, 9)
        sheet.findViewById<View>(R.id.btn_done)!!.performClick()
        assertEquals(app.getString(R.string.end_time_after_start_time), ShadowToast.getTextOfLatestToast())
        // The sheet stays open and the screen's start time stays empty, so none of the refused
        // window is applied.
        assertTrue(sheet.isShowing)
        assertEquals("", screen.findViewById<TextView>(R.id.tv_start_time)!!.text.toString())

        sheet.dismiss()
        screen.findViewById<View>(R.id.ll_attempts)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val count = ShadowDialog.getLatestDialog()
        count.findViewById<EditText>(R.id.et_attempts)!!.setText("0")
        count.findViewById<View>(R.id.btn_done)!!.performClick()
        assertEquals(app.getString(R.string.enter_valid_attempts), ShadowToast.getTextOfLatestToast())
        // Zero attempts is refused, and the attempts field keeps the unlimited string it started
        // with.
        assertEquals(app.getString(R.string.unlimited), screen.findViewById<TextView>(R.id.tv_attempts)!!.text.toString())
        assertFalse(backend.requests().any { it.method() == "POST" })
    }

    @Test
    fun aFurtherPageOfTestsIsInsertedAfterTheRowsShown() {
        // The adapter starts with a single folder row at position 0.
        val adapter = TestFolderAdapter(arrayListOf(TestFolderListItem().apply { id = "f1"; type = "folder" }), object : TestFolderAdapter.AdapterListener {
            override fun isSelectionEnabled() = true
            override fun onItemClick(item: TestFolderListItem) {}
        })
        val inserted = ArrayList<Pair<Int, Int>>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted.add(positionStart to itemCount) }
        })
        adapter.addItems(arrayListOf(TestFolderListItem().apply { id = "t1"; type = "test" }, TestFolderListItem().apply { id = "t2"; type = "test" }))
        // Appending two tests gives one insert notice at position 1 for 2 rows, placing them after
        // the existing row.
        assertEquals(listOf(1 to 2), inserted)
    }
}
