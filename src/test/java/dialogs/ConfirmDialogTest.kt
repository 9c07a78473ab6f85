/*
 * Builds two confirm dialogs on a bare activity and records every listener call as text. The first
 * closes on its positive click. The second hides its negative button, stays open and shows its
 * loader. Both report their request ids, in click order.
 */
package dialogs

import android.app.Activity
import android.view.View
import android.widget.Button
import co.valmera.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The confirm dialog hands its request id back and closes, or waits with a loader for the request. */
@RunWith(RobolectricTestRunner::class)
class ConfirmDialogTest {

    private val heard = mutableListOf<String>()
    private val listener = object : ConfirmDialog.ConfirmDialogListener {
        override fun onPositiveClick(requestId: Int) { heard += "yes $requestId" }
        override fun onNegativeClick(requestId: Int) { heard += "no $requestId" }
    }

    @Test
    fun positiveButtonClosesOrWaits() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val closing = ConfirmDialog(activity, 3, 0, "Delete?", "Gone for good", "Delete", listener, true, "Cancel")
        closing.show()
        closing.findViewById<Button>(R.id.btn_positive)!!.performClick()
        assertFalse(closing.isShowing)

        // An empty negative text with the trailing true gives a dialog whose negative button is
        // GONE and whose positive click keeps it open with the loader VISIBLE.
        val waiting = ConfirmDialog(activity, 4, 0, "Leave?", null, "Leave", listener, false, "", true)
        waiting.show()
        assertEquals(View.GONE, waiting.findViewById<View>(R.id.btn_negative)!!.visibility)
        waiting.findViewById<Button>(R.id.btn_positive)!!.performClick()
        assertTrue(waiting.isShowing)
        assertEquals(View.VISIBLE, waiting.findViewById<View>(R.id.pb_loader)!!.visibility)

        // Both positive clicks reach the listener with their own request ids, in order, whether or
        // not the dialog closed.
        assertEquals(listOf("yes 3", "yes 4"), heard)
    }
}
