/*
 * Builds FeeRecordActivity and fills it as a tutor would: students and a fee structure come back
 * as faked activity results, the name and discount are typed, and the joining date is picked in a
 * dialog. Done then starts PaymentsInstallmentsActivity with the built FeeRecord, whose amounts
 * and due dates are checked. start() stores a token and org details and answers org lookups with
 * tax 18 before the activity is built. idle() drains the main looper so dialogs appear and their
 * callbacks run before the next step.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.payments.feerecord.FeeRecord
import co.valmera.app.data.model.payments.structure.FeeStructure
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity
import com.google.gson.Gson
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

/**
 * Creating a fee record: two students and a three-instalment structure with a discount
 * make a record whose discount is split 34/33/33 and whose due dates count from the joining date.
 */
@RunWith(RobolectricTestRunner::class)
class FeeRecordActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        app.preferenceStore.setOrgDetailsJson("""{"currencySymbol":"₹","isInternational":0}""")
        backend.answer("GET", "/api/v1/orgs/*", 200, """{"data":{"id":3,"tax":18,"orgEMIAllowed":0,"ezEMIAvailable":-1}}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun twoStudentsAndAStructureMakeARecordWithTheDiscountSplit() {
        val activity = Robolectric.buildActivity(FeeRecordActivity::class.java, Intent(app, FeeRecordActivity::class.java)).setup().get()
        // Done with no students chosen only shows the student_select toast.
        activity.findViewById<View>(R.id.b_done)!!.performClick()
        assertEquals(app.getString(R.string.student_select), ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.ll_select_student)!!.performClick()
        val students = arrayListOf(StudentBaseModel().apply { studentId = 1 }, StudentBaseModel().apply { studentId = 2 })
        // receiveResult hands the picker's reply back as if it had returned RESULT_OK with
        // students 1 and 2 selected and none unselected.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent()
            .putParcelableArrayListExtra("param_selected_items", students)
            .putParcelableArrayListExtra("param_unselected_items", arrayListOf<StudentBaseModel>())
            .putExtra("param_selection_text", "2 students"))

        activity.findViewById<View>(R.id.ll_select_fee_structure)!!.performClick()
        // A 9000 structure in three 3000 instalments; each instalment's triggerDate and
        // triggerDateValue decide the due date checked at the end.
        val structure = Gson().fromJson("""{"id":4,"name":"Annual","amount":9000,"taxType":0,"instalments":[
            {"instalmentAmount":3000,"triggerDate":1,"triggerDateValue":0},
            {"instalmentAmount":3000,"triggerDate":2,"triggerDateValue":1},
            {"instalmentAmount":3000,"triggerDate":3,"triggerDateValue":10}]}""", FeeStructure::class.java)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("param_selected_item", structure))

        activity.findViewById<EditText>(R.id.et_name)!!.setText("Annual fee 2027")
        // A discount of 100 off 9000 gives the discountedAmount of 8900 asserted below.
        activity.findViewById<EditText>(R.id.et_discount)!!.setText("100")
        activity.findViewById<TextView>(R.id.tv_select_date)!!.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // updateDate takes a zero-based month, so 0 is January: joining date 31 January 2027.
            updateDate(2027, 0, 31)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        // Every required field is now filled, so Done starts the instalments screen instead of
        // showing a toast.
        activity.findViewById<View>(R.id.b_done)!!.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PaymentsInstallmentsActivity::class.java.name, started.component!!.className)
        val record = started.getParcelableExtra<FeeRecord>("param_fee_record")!!
        assertEquals(4, record.structureId)
        assertEquals(8900.0, record.discountedAmount, 0.0)
        assertEquals(2, record.localSelectedStudents.size)
        // The 100 discount splits 34/33/33: 3000-34=2966 and 3000-33=2967 twice, summing to 8900.
        assertEquals(listOf(2966.0, 2967.0, 2967.0), record.instalments.map { it.discountedAmount })
        // The second date is 28 February because February 2027 has no 31st; substring(0, 10) keeps
        // only the date part.
        assertEquals(listOf("2027-01-31", "2027-02-28", "2027-02-10"), record.instalments.map { it.dueDate.substring(0, 10) })
    }
}
