package co.valmera.app.ui.tutor.couponManagement.couponHelp

import android.view.View
import co.valmera.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The coupon FAQ. No screen of the app opens CouponHelp (the coupon list's help item opens a
 * web page), so the test opens it by its manifest entry: a question's answer opens on tap and closes again.
 */
@RunWith(RobolectricTestRunner::class)
class CouponHelpTest {
    @Test
    fun anAnswerOpensOnTapAndClosesAgain() {
        val activity = Robolectric.buildActivity(CouponHelp::class.java).setup().get()
        val answer = activity.findViewById<View>(R.id.faq2Answer)!!
        assertEquals(View.GONE, answer.visibility)

        activity.findViewById<View>(R.id.faq2Expand)!!.performClick()
        assertEquals(View.VISIBLE, answer.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.faq1Answer)!!.visibility)

        activity.findViewById<View>(R.id.faq2Collapse)!!.performClick()
        assertEquals(View.GONE, answer.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.faq2Expand)!!.visibility)
    }
}
