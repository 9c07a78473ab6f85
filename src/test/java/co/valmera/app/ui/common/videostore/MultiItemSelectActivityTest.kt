/*
 * Runs MultiItemSelectActivity against a stub Backend. It loads the sub-categories of category 9
 * and lets the tutor pick rows and add a new sub-category through a dialog. Done returns the
 * picked items and a position as an OK result. The test also shows that Done with nothing picked
 * leaves the screen open. The new sub-category, answered with id 93, ends up picked along with the
 * one tapped by hand.
 */
package co.valmera.app.ui.common.videostore

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity
import co.valmera.app.waitFor
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import stubs.backend.Backend

/** A tutor edits a course: picks the course's sub-categories of a category and adds a new one. */
@RunWith(RobolectricTestRunner::class)
class MultiItemSelectActivityTest {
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
    fun picksSubCategoriesAndAddsOne() {
        backend.answer("GET", "/api/v1/orgs/1/store/sub-categories", 200,
            """{"catGroupedWithSubcat":[{"id":91,"name":"Kinematics"},{"id":92,"name":"Optics"}]}""")
        backend.answer("POST", "/api/v1/orgs/1/store/categories/9/sub-categories", 200, """{"data":[{"id":93,"name":"Waves"}]}""")
        val activity = Robolectric.buildActivity(MultiItemSelectActivity::class.java,
            MultiItemSelectActivity.createIntent(app, ArrayList(), ArrayList(), 1, 9, 2, "Physics")).setup().get()
        lateinit var rows: RecyclerView
        // The list view may not exist yet, so the lookup is null-safe; once it shows two rows it
        // is kept in rows.
        waitFor { activity.findViewById<RecyclerView>(R.id.recycler_view)?.also { rows = it }?.adapter?.itemCount == 2 }
        // The first request asks for the sub-categories of category 9.
        assertEquals("9", backend.requests().first().query("categoryIds"))

        // nothing picked: Done keeps the screen open
        activity.findViewById<View>(R.id.btn_done)!!.performClick()
        assertFalse(activity.isFinishing)

        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        // Picks row 1, Optics with id 92, through its item container.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_container)!!.performClick()

        // option_1 opens the add dialog; idling commits its fragment so the tag lookup finds it.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.option_1))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("TAG_ADD_SUBC")!!.requireView()
        dialog.findViewById<EditText>(R.id.et_input)!!.setText("Waves")
        // Posts "Waves"; the answer assigns id 93, and the list grows to three rows.
        dialog.findViewById<View>(R.id.btn_positive)!!.performClick()
        waitFor { rows.adapter!!.itemCount == 3 }
        assertEquals("Waves", JsonParser.parseString(backend.requests().last().body()).asJsonObject["name"].asString)

        activity.findViewById<View>(R.id.btn_done)!!.performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val picked = result.resultIntent.getParcelableArrayListExtra<NameId>("param_selected_items")!!
        // Both the tapped row and the newly added sub-category are returned as picked.
        assertEquals(listOf(92, 93), picked.map { it.id })
        // PARAM_POS returns the 2 passed to createIntent.
        assertEquals(2, result.resultIntent.getIntExtra("PARAM_POS", -1))
    }
}
