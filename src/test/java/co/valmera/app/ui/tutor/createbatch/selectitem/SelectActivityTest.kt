/*
 * Opens the item picker with two subjects and the extras the class scheduler passes, then checks
 * the result of tapping a row and of adding a subject. Adding goes through the options menu, an
 * input dialog and a POST to /api/v1/subjects, whose answer becomes a third row the test can pick.
 * Rows are found by adapter position after a forced layout, because RecyclerView only has view
 * holders for the rows it has laid out.
 */
package co.valmera.app.ui.tutor.createbatch.selectitem

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.NameId
import co.valmera.app.waitFor
import com.google.gson.JsonParser
import config.AppConfig
import dialogs.InputDialog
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
 * The subject picker as the class scheduler opens it: a tap returns the subject; a tutor
 * adds a new subject for the batch, which joins the list and can be picked.
 */
@RunWith(RobolectricTestRunner::class)
class SelectActivityTest {
    private lateinit var backend: Backend
    /**
     * The application context, used to log in and to build the intent.
     */
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.TUTOR.value)
        }
        // The answer the add dialog's POST gets: Trigonometry, with id 9.
        backend.answer("POST", "/api/v1/subjects", 200, """{"data":{"name":"Trigonometry","id":9}}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    private fun open(): SelectActivity {
        // Targets the activity by class name. The extras give two subjects with ids 1 and 2, the
        // subject add type, id 7 with key batchId, and course key 3.
        val intent = Intent().setClassName(app, "co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity")
            .putParcelableArrayListExtra("param_selectable_list", arrayListOf(NameId("Algebra", 1), NameId("Geometry", 2)))
            .putExtra("param_add_option_type", AppConstants.AddOptionType.Subject)
            .putExtra("param_add_option_id", 7)
            .putExtra("PARAM_ADD_SUBJECT_KEY", "batchId")
            .putExtra("PARAM_COURSE_KEY", 3)
        val activity = Robolectric.buildActivity(SelectActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Measures and lays out the list at 1000 by 2000 so view holders exist for the rows;
     * findViewHolderForAdapterPosition gives null for a row not laid out, and the !! turns that
     * into a failure.
     */
    private fun tapRow(activity: SelectActivity, position: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.rv_items)!!
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aTappedSubjectIsReturned() {
        val activity = open()
        // Row 1 is Geometry, so the result's id is 2.
        tapRow(activity, 1)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val picked = shadowOf(activity).resultIntent.getParcelableExtra<NameId>("param_selected_item")!!
        assertEquals(2, picked.id)
        // The add option type given on opening comes back with the pick.
        assertEquals(AppConstants.AddOptionType.Subject, shadowOf(activity).resultIntent.getSerializableExtra("param_add_option_type"))
    }

    @Test
    fun aNewSubjectIsSavedForTheBatchAndCanBePicked() {
        val activity = open()
        // The menu's add item shows InputDialog, found by its tag once the looper has idled.
        shadowOf(activity).clickMenuItem(R.id.option_add_new)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(InputDialog.TAG) as DialogFragment
        dialog.requireView().findViewById<EditText>(R.id.et_input)!!.setText("Trigonometry")
        dialog.requireView().findViewById<android.view.View>(R.id.btn_positive)!!.performClick()
        // The list grows from 2 rows to 3 once the POST's answer is added.
        idleUntil { activity.findViewById<RecyclerView>(R.id.rv_items)!!.adapter!!.itemCount == 3 }

        val sent = JsonParser.parseString(backend.requests().single().body()).asJsonObject
        assertEquals("Trigonometry", sent["name"].asString)
        // batchId is the key passed as PARAM_ADD_SUBJECT_KEY, with the param_add_option_id value
        // 7; courseKey is the PARAM_COURSE_KEY value 3.
        assertEquals(7, sent["batchId"].asInt)
        assertEquals(3, sent["courseKey"].asInt)
        // Row 2 is the added subject, whose id 9 comes from the answer.
        tapRow(activity, 2)
        assertEquals(9, shadowOf(activity).resultIntent.getParcelableExtra<NameId>("param_selected_item")!!.id)
    }
}
