/*
 * Fills the plan form with a validity, a price and a discount and reads the effective price, then
 * saves twice through the options item. The first save uses a validity matching the existing plan,
 * so it must show the error and keep the screen open. The second uses a new value and must finish
 * with the plan as the result.
 */
package co.valmera.app.ui.common.videostore

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.videostore.course.MultipleValidityModel
import co.valmera.app.data.model.videostore.course.PlanValidity
import co.valmera.app.ui.common.videostore.editCourse.AddEditCoursePlanActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/**
 * A tutor adds a validity plan to a course: the effective price is the price less the
 * discount plus the internet handling charges; a validity that already exists in another unit is refused.
 */
@RunWith(RobolectricTestRunner::class)
class AddEditCoursePlanActivityTest {
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Test
    fun pricesAPlanAndRefusesAnEquivalentValidity() {
        // The one existing plan, PlanValidity(24, 2), is what the first save must be found
        // equivalent to; the handling charge of 2 is applied on top of the discounted price.
        val intent = Intent(app, AddEditCoursePlanActivity::class.java)
            .putExtra("PARAM_EXISTING_PLANS_LIST", arrayListOf(PlanValidity(24, 2)))
            .putExtra("PARAM_CURRENCY_SYMBOL", "₹")
            .putExtra("PARAM_INTERNET_HANDLING_CHARGES", 2f)
        val activity = Robolectric.buildActivity(AddEditCoursePlanActivity::class.java, intent).setup().get()
        activity.findViewById<Spinner>(R.id.spinner_date_type)!!.setSelection(0)
        activity.findViewById<EditText>(R.id.et_date_value)!!.setText("2")
        activity.findViewById<EditText>(R.id.et_price)!!.setText("1000")
        activity.findViewById<EditText>(R.id.et_discount)!!.setText("200")
        // 1000 less 200 gives 800, and 816 equals 800 plus 2 percent of 800, so the charge acts as
        // a percentage of the discounted price, shown with two decimals.
        assertEquals("816.00", activity.findViewById<TextView>(R.id.tv_effective_price_amount)!!.text.toString())

        // The save action is sent straight to onOptionsItemSelected as a menu item with the
        // option_1 id, without a toolbar.
        val save = RoboMenuItem(R.id.option_1)
        activity.onOptionsItemSelected(save)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_validity_error)!!.visibility)
        assertEquals(false, activity.isFinishing)

        activity.findViewById<EditText>(R.id.et_date_value)!!.setText("3")
        activity.onOptionsItemSelected(save)
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val plan = result.resultIntent.getParcelableExtra<MultipleValidityModel>("PARAM_DATA")!!
        assertEquals(3, plan.dateValue)
        // Spinner position 0 is expected to come back as date type 3; finalPrice holds the
        // discounted price and finalEffectivePrice the price after charges.
        assertEquals(3, plan.dateType)
        assertEquals(800f, plan.finalPrice)
        assertEquals(816f, plan.finalEffectivePrice)
    }
}
