/*
 * Opens the multi-item picker with three batches, one already flagged as selected, taps another
 * row and presses Done. The result list must hold the flagged batch and the tapped one, in list
 * order.
 */
package co.valmera.app.ui.common.utils.multiitemselector

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.ui.base.Selectable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The multi-item picker with its fragment on BaseFragment, opened the way
 * EnquiryDetailsActivity opens it: batches already flagged stay picked, a tapped one is added,
 * and Done returns both.
 */
@RunWith(RobolectricTestRunner::class)
class SelectMultiItemActivityTest {

    /**
     * Builds a batch whose selected flag is set from picked; that flag marks it as already chosen
     * when the picker opens.
     */
    private fun batch(code: String, name: String, picked: Boolean = false) =
        BatchBaseModel().apply { setBatchCode(code); setName(name); setIsSelected(picked) }

    @Test
    fun returnsTheFlaggedAndTheTappedItems() {
        val batches = arrayListOf(batch("B1", "Physics"), batch("B2", "Chemistry", picked = true), batch("B3", "Maths"))
        val intent = Intent(ApplicationProvider.getApplicationContext(), SelectMultiItemActivity::class.java)
            .putParcelableArrayListExtra("param_selectable_list", batches)
        val activity = Robolectric.buildActivity(SelectMultiItemActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // this findViewHolderForAdapterPosition would return null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("Maths", row.findViewById<TextView>(R.id.tv_name)!!.text.toString())
        row.findViewById<android.view.View>(R.id.item_container)!!.performClick()
        activity.findViewById<Button>(R.id.btn_done)!!.performClick()

        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val picked = shadow.resultIntent.getParcelableArrayListExtra<Selectable>("param_selected_items")!!
        // B2 comes from its flag and B3 from the tap at position 2; the comparison is ordered, so
        // the result is expected in adapter order.
        assertEquals(listOf("B2", "B3"), picked.map { it.itemId })
    }
}
