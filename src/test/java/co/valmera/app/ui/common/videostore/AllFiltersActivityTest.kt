/*
 * Opens the filter screen for filter type 3 with one option already chosen and a list position,
 * loads the options from the stub backend, ticks another and submits. The result must hold both
 * choices and the same position. Loading runs in two steps: create starts the first request, and
 * only after that request is seen is the empty page registered, before the rest of the lifecycle
 * runs.
 */
package co.valmera.app.ui.common.videostore

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity
import co.valmera.app.waitFor
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend

/** Course filters: every option of one filter, the earlier choice kept, a new one ticked and returned. */
@RunWith(RobolectricTestRunner::class)
class AllFiltersActivityTest {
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

    @Test
    fun ticksOptionsAndReturnsTheSelection() {
        backend.answer("GET", "/api/v1/orgs/1/store/filters/3/items", 200, """{"data":[{"id":1,"name":"Physics"},{"id":2,"name":"Biology"}]}""")
        // SELECTED_IDS maps option id 1 to its NameId, so the row with id 1 starts checked;
        // POSITION 2 is only carried through to the result.
        val intent = Intent(app, AllFiltersActivity::class.java).putExtra("EXTRA_TYPE_ID", 3).putExtra("EXTRA_TYPE", "check")
            .putExtra("SELECTED_IDS", hashMapOf(1 to NameId("Physics", 1))).putExtra("POSITION", 2)
        val controller = Robolectric.buildActivity(AllFiltersActivity::class.java, intent).create()
        // Waits up to about ten seconds for the first request, so it receives the two-item answer
        // before the empty answer is added.
        repeat(400) { if (backend.requests().isEmpty()) Thread.sleep(25) }
        // the next page is empty: paging stops there
        backend.answer("GET", "/api/v1/orgs/1/store/filters/3/items", 200, """{"data":[]}""")
        val activity = controller.start().resume().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor { list.adapter!!.itemCount == 2 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Each row is itself a CompoundButton, so its checked state is read from the item view.
        assertEquals(true, (list.findViewHolderForAdapterPosition(0)!!.itemView as CompoundButton).isChecked)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.findViewById<View>(R.id.submit_button)!!.performClick()
        val result = shadowOf(activity).resultIntent
        @Suppress("UNCHECKED_CAST")
        val selected = result.getSerializableExtra("SELECTED_IDS") as HashMap<Int, NameId>
        // Id 1 comes from the earlier choice and id 2 from the tap on row 1.
        assertEquals(setOf(1, 2), selected.keys)
        assertEquals(2, result.getIntExtra("POSITION", -1))
    }
}
