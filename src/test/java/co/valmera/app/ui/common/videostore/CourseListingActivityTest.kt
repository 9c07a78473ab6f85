/*
 * Runs CourseListingActivity against a stub Backend that answers the courses, filters and
 * sub-categories requests. The activity is opened with a tab category 3 and a query string naming
 * categories 4 and 5. The test then checks the query parameters of the requests it sends. A
 * sub-category chip narrows the categoryId parameter, and a checkbox ticked in the filter sheet
 * adds a languageId parameter and shows the filter indicator. courseRequests isolates the listing
 * requests from the other calls the screen makes.
 */
package co.valmera.app.ui.common.videostore

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity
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

/** Browse and filter courses: a tab's courses, a sub-category chip, a filter from the sheet. */
@RunWith(RobolectricTestRunner::class)
class CourseListingActivityTest {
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
     * Keeps only the listing requests, whose path ends in /store/courses, so the filters and
     * sub-categories calls do not count.
     */
    private fun courseRequests() = backend.requests().filter { it.path().endsWith("/store/courses") }

    @Test
    fun listsCoursesAndFiltersThem() {
        backend.answer("GET", "/api/v1/orgs/1/store/courses", 200, """{"data":{"totalCount":2,"courses":[
            {"id":31,"name":"Mechanics crash course","price":999,"totalPayableAmount":49900},
            {"id":32,"name":"Optics","price":499,"totalPayableAmount":29900}]}}""")
        backend.answer("GET", "/api/v1/orgs/1/store/filters", 200, """{"data":{"filters":[
            {"typeId":1,"title":"Language","key":"languageId","type":"checkbox","options":[{"id":1,"name":"Hindi"},{"id":2,"name":"English"}]}]}}""")
        // This payload has no data wrapper, unlike the other two answers.
        backend.answer("GET", "/api/v1/orgs/1/store/sub-categories", 200, """{"catGroupedWithSubcat":[{"id":4,"name":"Mechanics"},{"id":5,"name":"Optics"}]}""")
        // Extras are set by their string keys; PARAM_QUERY_PARAM carries both the tab id and the
        // category list [4,5] as a query string.
        val intent = android.content.Intent(app, CourseListingActivity::class.java)
            .putExtra("PARAM_TAB_CATEGORY_ID", "3")
            .putExtra("PARAM_QUERY_PARAM", "tabCategoryId=3&categoryId=[4,5]")
            .putExtra("PARAM_TAB_CATEGORY_NAME", "Physics")
        val activity = Robolectric.buildActivity(CourseListingActivity::class.java, intent).setup().get()
        val courses = activity.findViewById<RecyclerView>(R.id.rv_courses)!!
        // Uses at least 2 rather than exactly 2, because the listing may ask for more pages after
        // the first.
        waitFor { courses.adapter!!.itemCount >= 2 }
        // the next pages are empty: paging stops there
        backend.answer("GET", "/api/v1/orgs/1/store/courses", 200, """{"data":{"totalCount":2,"courses":[]}}""")
        // The first listing request asks for page 1 of tab 3.
        val first = courseRequests().first()
        assertEquals("3", first.query("tabCategoryId"))
        assertEquals("1", first.query("page"))
        // The filters request is scoped to the same tab.
        assertEquals("3", backend.requests().first { it.path().endsWith("/store/filters") }.query("tabCategoryId"))

        // a sub-category chip narrows the listing to it
        val chips = activity.findViewById<RecyclerView>(R.id.rv_categories)!!
        // One chip for each answered sub-category: Mechanics (4) and Optics (5).
        waitFor { chips.adapter!!.itemCount == 2 }
        chips.measure(0, 0); chips.layout(0, 0, 1000, 300)
        chips.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping chip 0 (id 4) narrows categoryId from [4,5] to [4] in a new listing request.
        waitFor { courseRequests().any { it.query("categoryId") == "[4]" } }

        // the filter sheet: tick Hindi, apply
        waitFor { activity.findViewById<View>(R.id.filter_layout)!!.visibility == View.VISIBLE }
        // The filter icon is tapped only after the filter layout is visible.
        activity.findViewById<View>(R.id.iv_filter)!!.performClick()
        // Idling the main looper commits the sheet's fragment transaction, so findFragmentByTag
        // finds it.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("GENERIC_FILTER_BOTTOM_SHEET") as DialogFragment
        val box = sheet.requireView().findViewById<LinearLayout>(R.id.filters_container)!!
        (box.getChildAt(1) as CheckBox).performClick()
        sheet.requireView().findViewById<View>(R.id.btn_apply)!!.performClick()
        // Hindi has option id 1, so the applied filter sends languageId=[1].
        waitFor { courseRequests().any { it.query("languageId") == "[1]" } }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.filter_indicator)!!.visibility)
    }
}
