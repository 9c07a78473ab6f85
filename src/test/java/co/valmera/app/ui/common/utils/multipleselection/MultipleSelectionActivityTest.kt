/*
 * Opens the batch picker with three selectable batches, one preselected, and the announcement
 * type. It checks the count header, the hidden options layout and the three rows, then ticks a row
 * and presses Done. The result carries the preselected and ticked batches under the same key that
 * passed the preselection in, plus the unchanged full list.
 */
package co.valmera.app.ui.common.utils.multipleselection

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.ui.base.Selectable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The multi-batch picker through BaseActivity, opened the way CreateMessageActivity opens
 * it: it lists the batches, keeps the preselected one, and returns what the user ticked.
 */
@RunWith(RobolectricTestRunner::class)
class MultipleSelectionActivityTest {

    private fun batch(code: String, name: String) = BatchBaseModel().apply { setBatchCode(code); setName(name) }

    @Test
    fun returnsThePreselectedAndTheTickedBatches() {
        val batches = arrayListOf<Selectable>(batch("B1", "Physics"), batch("B2", "Chemistry"), batch("B3", "Maths"))
        // The preselection is a separate object with code B1, not one of the listed instances;
        // results are compared by itemId, so either copy satisfies the check.
        val intent = Intent(ApplicationProvider.getApplicationContext(), MultipleSelectionActivity::class.java)
            .putExtra("extra_selectable_items", batches)
            .putExtra("extra_selected_items", arrayListOf<Selectable>(batch("B1", "Physics")))
            .putExtra("extra_type", "TYPE_MULTI_ANNOUNCEMENT")
        val activity = Robolectric.buildActivity(MultipleSelectionActivity::class.java, intent).setup().get()

        // A non-null view-model factory shows that setup through BaseActivity provided it.
        assertNotNull(activity.vmFactory)
        assertEquals("3 batches", activity.findViewById<TextView>(R.id.tv_batches_count)!!.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_options)!!.visibility)
        val list = activity.findViewById<RecyclerView>(R.id.rv_items)!!
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(3, list.childCount)

        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick() // tick Maths
        activity.findViewById<Button>(R.id.btn_done)!!.performClick()

        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val picked = shadow.resultIntent.getParcelableArrayListExtra<Selectable>("extra_selected_items")!!
        // Compared as a set because only membership is expected, not order: B1 from the
        // preselection and B3 from the tick on position 2.
        assertEquals(setOf("B1", "B3"), picked.map { it.itemId }.toSet())
        assertEquals(3, shadow.resultIntent.getParcelableArrayListExtra<Selectable>("extra_selectable_items")!!.size)
    }
}
