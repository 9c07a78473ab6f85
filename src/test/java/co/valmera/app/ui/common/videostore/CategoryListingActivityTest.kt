/*
 * Runs CategoryListingActivity under Robolectric against a stub Backend. Each test starts a fresh
 * backend, points AppConfig at its URL, and shuts it down afterwards. The single test answers the
 * category request with two entries and waits for the list to fill. It then types search text to
 * narrow the list and to empty it, clears the search, and taps the first row to check which
 * activity opens. All waits go through the shared waitFor helper bound to this backend.
 */
package co.valmera.app.ui.common.videostore

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BottomSheetBaseActivity
import co.valmera.app.ui.common.videostore.categoryListing.CategoryListingActivity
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

/** Store categories: the sub-categories of a category, search, and a tap opens the category's deeplink. */
@RunWith(RobolectricTestRunner::class)
class CategoryListingActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        // The base URL must point at the stub before the activity is built, because the category
        // request the test waits for is sent to it.
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Binds the shared waitFor to this test's backend so each call passes only the condition.
     */
    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    @Test
    fun listsSearchesAndOpensACategory() {
        backend.answer("GET", "/api/v1/orgs/1/store/categories/7", 200, """{"data":{"categoryList":[
            {"id":71,"name":"Physics","deeplink":{"screen":"UTIL_BROWSER","paramOne":"https://store.example/physics"}},
            {"id":72,"name":"Chemistry"}]}}""")
        val activity = Robolectric.buildActivity(CategoryListingActivity::class.java,
            CategoryListingActivity.newIntent(app, 7, "home")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_categories)!!
        // Two rows, one each for Physics and Chemistry from the answered list.
        waitFor { list.adapter!!.itemCount == 2 }

        activity.findViewById<EditText>(R.id.et_search)!!.setText("chem")
        // The expected count of 1 shows that "chem" matches "Chemistry" despite the case
        // difference.
        waitFor { list.adapter!!.itemCount == 1 }
        activity.findViewById<EditText>(R.id.et_search)!!.setText("xyz")
        // "xyz" matches no category, so the no-results layout is shown.
        waitFor { activity.findViewById<View>(R.id.layout_no_results)!!.visibility == View.VISIBLE }
        activity.findViewById<EditText>(R.id.et_search)!!.setText("")
        // Clearing the search restores both rows.
        waitFor { list.adapter!!.itemCount == 2 }

        // Measuring and laying out binds the rows, so findViewHolderForAdapterPosition(0) returns
        // a holder instead of null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Row 0 is Physics, the entry with a UTIL_BROWSER deeplink, and tapping it starts
        // BottomSheetBaseActivity.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(BottomSheetBaseActivity::class.java.name, next.component!!.className)
    }
}
