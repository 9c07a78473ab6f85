/*
 * Runs EditCourseActivity against a stub Backend that answers the course overview and the PUT that
 * saves it. The first test removes the only plan, adds one through a faked editor result, and
 * saves. Because the overview has an active instalment, the save waits for a confirmation dialog,
 * and the test then checks the PUT body. The second test drives the real plan editor in a dollar
 * currency and checks the title it builds from price, discount and the course's handling charges.
 */
package co.valmera.app.ui.common.videostore

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.videostore.course.MultipleValidityModel
import co.valmera.app.ui.common.videostore.editCourse.AddEditCoursePlanActivity
import co.valmera.app.ui.common.videostore.editCourse.EditCourseActivity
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
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

/** A tutor edits a course plan: removes a plan, adds one, saves after the instalment warning. */
@RunWith(RobolectricTestRunner::class)
class EditCourseActivityTest {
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
     * Lays out the list so the row at this position has a bound holder, then returns its view.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun editsPlansAndSavesAfterTheInstalmentWarning() {
        // Supplies one plan, a category with sub-category 31, and an active instalment id of 7.
        backend.answer("GET", "/api/v1/courses/5/overview", 200, """{"data":{"course":{"details":{"name":"Physics"},
            "multipleValidity":[{"id":1,"title":"6 months","price":1000,"discount":100,"finalPrice":900,"dateValue":6,"dateType":2}],
            "categories":[{"id":3,"name":"Science","subCat":[{"id":31,"name":"Mechanics"}]}],
            "installments":{"activeInstallmentId":7}}}}""")
        backend.answer("PUT", "/api/v1/courses/5", 200, """{"message":"Course updated"}""")
        val activity = Robolectric.buildActivity(EditCourseActivity::class.java, EditCourseActivity.createIntent(app, 5)).setup().get()
        val plans = activity.findViewById<RecyclerView>(R.id.rv_plans)!!
        waitFor { plans.adapter!!.itemCount == 1 }

        row(plans, 0).findViewById<View>(R.id.iv_remove_plan)!!.performClick()
        // Removal waits for the dialog's positive button; only then is the row gone.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive)!!.performClick()
        assertEquals(0, plans.adapter!!.itemCount)

        activity.findViewById<View>(R.id.btn_add_plan)!!.performClick()
        // Adding a plan starts AddEditCoursePlanActivity for a result.
        val editor = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AddEditCoursePlanActivity::class.java.name, editor.intent.component!!.className)
        val plan = MultipleValidityModel("12 months", 1800f, 300f, 12, 2, 0, 1500f)
        // Fakes the editor's OK result; PARAM_IS_EDIT false makes the plan an addition, so the
        // list grows back to 1.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK,
            Intent().putExtra("PARAM_DATA", plan).putExtra("PARAM_IS_EDIT", false))
        assertEquals(1, plans.adapter!!.itemCount)

        // the course sells in instalments: nothing is sent before the tutor confirms
        activity.findViewById<View>(R.id.btn_save)!!.performClick()
        // No PUT is sent before the dialog is confirmed.
        assertEquals(0, backend.requests().count { it.method() == "PUT" })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive)!!.performClick()
        waitFor { activity.isFinishing }
        // The last request is the PUT; its body keeps instalment id 7, holds only the new plan,
        // and keeps sub-category 31 from the overview.
        val body = JsonParser.parseString(backend.requests().last().body()).asJsonObject
        assertEquals(7, body["activeInstallmentId"].asInt)
        assertEquals("12 months", body["multipleValidity"].asJsonArray[0].asJsonObject["title"].asString)
        assertEquals(1, body["multipleValidity"].asJsonArray.size())
        assertEquals("[31]", body["categories"].asJsonArray[0].asJsonObject["subCategoryIds"].toString())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aNewPlanIsPricedInTheOrgsCurrencyWithTheCoursesHandlingCharges() {
        // The currency symbol set here shows up in the editor's price label and in the plan title.
        app.preferenceStore.setCurrencySymbol("$")
        backend.answer("GET", "/api/v1/courses/5/overview", 200, """{"data":{"course":{"details":{"name":"Physics"},
            "priceDetails":{"handlingCharges":2}}}}""")
        backend.answer("PUT", "/api/v1/courses/5", 200, """{"message":"Course updated"}""")
        val activity = Robolectric.buildActivity(EditCourseActivity::class.java, EditCourseActivity.createIntent(app, 5)).setup().get()
        // Waits for the overview so the handling charge of 2 is known when the editor opens.
        waitFor { activity.getOverviewModel() != null }

        activity.findViewById<View>(R.id.btn_add_plan)!!.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(AddEditCoursePlanActivity::class.java, started).setup().get()
        assertEquals("Price ($)", editor.findViewById<TextView>(R.id.tv_price_label)!!.text.toString())
        // Spinner position 0 produces "Year" in the title.
        editor.findViewById<Spinner>(R.id.spinner_date_type)!!.setSelection(0)
        editor.findViewById<EditText>(R.id.et_date_value)!!.setText("6")
        editor.findViewById<EditText>(R.id.et_price)!!.setText("1000")
        editor.findViewById<EditText>(R.id.et_discount)!!.setText("200")
        // option_1 finishes the editor with its result, which is handed back to the edit screen
        // below.
        editor.onOptionsItemSelected(RoboMenuItem(R.id.option_1))
        shadowOf(activity).receiveResult(started, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)

        activity.findViewById<View>(R.id.btn_save)!!.performClick()
        waitFor { activity.isFinishing }
        val plan = JsonParser.parseString(backend.requests().last().body()).asJsonObject["multipleValidity"].asJsonArray[0].asJsonObject
        // Worked example: price 1000 less discount 200 is 800; 800 plus the handling charge of 2
        // percent is 816, giving "6 Year for $816.00".
        assertEquals("6 Year for $816.00", plan["title"].asString)
    }
}
