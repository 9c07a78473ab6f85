/*
 * Tests choosing push recipients against a stub backend in two activities. The recipients screen
 * shows batches with a count of the picked ones. The details screen handles one recipient type and
 * can select all, filter by search, or act as a single-choice picker. Each test stubs the
 * recipients endpoint, waits for the list size, lays the RecyclerView out so its holders exist,
 * clicks, and reads the result intent. The details screen sends the type as a query parameter,
 * while the main screen sends none.
 */
package co.valmera.app.ui.common.notifications

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity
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
import utils.AppConstants

/**
 * A push's recipients: two batches picked and handed back; all of one type picked on the details screen,
 * also under a search; a search typed before the recipients arrive; one course chosen in picker mode.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationRecipientsActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
    /**
     * Values 3, 4 and 5 are the ids a selection hands back, matched against RecipientModel.value.
     */
    private val batches = """[{"name":"Physics XI","value":3},{"name":"Maths XII","value":4},{"name":"Chemistry XI","value":5}]"""

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(done: () -> Boolean) = waitFor(backend, done)

    private fun RecyclerView.laidOut(): RecyclerView {
        // A 1000 by 2000 px layout is tall enough for every row used here, so holders at positions
        // 0 to 2 exist.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
        return this
    }

    @Test
    fun twoBatchesArePickedAndHandedBack() {
        backend.answer("GET", "/api/v1/orgs/1/notifications/recipients", 200, """{"data":{"responseData":{
            "batchData":$batches,"courseData":[{"name":"NEET crash course","value":9}],
            "appDownloads":[{"name":"Everyone who installed the app","value":1}]}}}""")
        val activity = Robolectric.buildActivity(NotificationRecipientsActivity::class.java,
            Intent(app, NotificationRecipientsActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_batches)!!
        idleUntil { list.adapter?.itemCount == 3 }
        list.laidOut()
        // Clicks go to ll_recipient_parent inside each row, not to the row's root view.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_recipient_parent)!!.performClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ll_recipient_parent)!!.performClick()
        // The counter shows how many are picked, here 2 of 3.
        assertEquals("2 selected", activity.findViewById<TextView>(R.id.tv_batches_selected)!!.text.toString())

        activity.findViewById<View>(R.id.btn_done)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val picked = shadowOf(activity).resultIntent.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_BATCHES_ARRAY")!!
        // Compared as a set, so the order of the result list does not matter.
        assertEquals(setOf(3, 4), picked.map { it.value }.toSet())
        // The main screen asks for all recipient types at once, with no type parameter.
        assertEquals(null, backend.requests().single().query("type"))
    }

    @Test
    fun theDetailsScreenSelectsAllOfOneType() {
        backend.answer("GET", "/api/v1/orgs/1/notifications/recipients", 200, """{"data":{"responseData":{"batchData":$batches}}}""")
        // PARAM_RECIPIENT_TYPE "batch" is sent as the type query, and the response's batchData
        // fills the list.
        val intent = Intent(app, RecipientDetailsActivity::class.java).putExtra("PARAM_RECIPIENT_TYPE", "batch")
        val activity = Robolectric.buildActivity(RecipientDetailsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.e)!!
        idleUntil { list.adapter?.itemCount == 3 }
        assertEquals("batch", backend.requests().single().query("type"))
        // The header pairs the plural label with the list size.
        assertEquals("Batches (3)", activity.findViewById<TextView>(R.id.h)!!.text.toString())

        activity.findViewById<View>(R.id.i)!!.performClick()
        activity.findViewById<View>(R.id.b)!!.performClick()
        // The details screen returns 143, not RESULT_OK, as its result code.
        assertEquals(143, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // PARAM_ALL_SELECTED is 1, and the full list comes back alongside it.
        assertEquals(1, result.getIntExtra("PARAM_ALL_SELECTED", 0))
        assertEquals(3, result.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_ARRAY")!!.size)
    }

    @Test
    fun selectAllUnderASearchAlsoSelectsTheRecipientsItHides() {
        backend.answer("GET", "/api/v1/orgs/1/notifications/recipients", 200, """{"data":{"responseData":{"batchData":$batches}}}""")
        val intent = Intent(app, RecipientDetailsActivity::class.java).putExtra("PARAM_RECIPIENT_TYPE", "batch")
        val activity = Robolectric.buildActivity(RecipientDetailsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.e)!!
        idleUntil { list.adapter?.itemCount == 3 }
        // setQuery with submit false filters as the text changes; "Maths" matches one of three.
        activity.findViewById<SearchView>(R.id.d)!!.setQuery("Maths", false)
        assertEquals(1, list.adapter!!.itemCount)

        activity.findViewById<View>(R.id.i)!!.performClick()
        activity.findViewById<View>(R.id.b)!!.performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals(1, result.getIntExtra("PARAM_ALL_SELECTED", 0))
        // The result holds all three ids, including the two hidden by the search, so the
        // all-selected result covers the full list rather than the filtered one.
        assertEquals(setOf(3, 4, 5), result.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_ARRAY")!!.map { it.value }.toSet())
    }

    @Test
    fun aSearchTypedBeforeTheRecipientsArriveWaitsForThem() {
        // No answer is registered, so the recipients never arrive while the search is typed.
        val intent = Intent(app, RecipientDetailsActivity::class.java).putExtra("PARAM_RECIPIENT_TYPE", "batch")
        val activity = Robolectric.buildActivity(RecipientDetailsActivity::class.java, intent).setup().get()
        // Waits until the request is out, so the search runs while it is pending.
        idleUntil { backend.requests().isNotEmpty() }
        activity.findViewById<SearchView>(R.id.d)!!.setQuery("Maths", false)
        // Passing means a search over an empty list leaves the screen open.
        assertEquals(false, activity.isFinishing)
    }

    @Test
    fun thePickerHandsBackTheCourseChosen() {
        backend.answer("GET", "/api/v1/orgs/1/notifications/recipients", 200, """{"data":{"responseData":{
            "courseData":[{"name":"NEET crash course","value":9},{"name":"JEE mains","value":10}]}}}""")
        val intent = Intent(app, RecipientDetailsActivity::class.java).putExtra("PARAM_RECIPIENT_TYPE", "course")
            .putExtra("IS_USED_AS_PICKER", true)
        val activity = Robolectric.buildActivity(RecipientDetailsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.e)!!
        idleUntil { list.adapter?.itemCount == 2 }
        // Position 1 is the second course, value 10.
        list.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ll_recipient_parent)!!.performClick()

        activity.findViewById<View>(R.id.b)!!.performClick()
        // In picker mode the done click finishes the screen at once.
        assertEquals(true, activity.isFinishing)
        assertEquals(143, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(10, result.getIntExtra("PARAM_SELECTED_ID", 0))
        assertEquals("JEE mains", result.getStringExtra("PARAM_SELECTED_NAME"))
    }
}
