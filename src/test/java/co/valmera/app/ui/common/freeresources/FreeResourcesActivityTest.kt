/*
 * Opens FreeResourcesActivity with org 1 and the tutor type written into shared preferences, and
 * answers the folders, videos and tags endpoints. It then follows the hub through its ViewPager
 * tabs. The folder tab's list is reached through HomePagerAdapter.getItem(0). The tag filter
 * leaves for SelectTagsActivity as a request for a result and returns as a tags query on the next
 * folders request.
 */
package co.valmera.app.ui.common.freeresources

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants

/**
 * The free resources hub through the screen, its view model, DataManager, Retrofit and the
 * backend stand-in: the three tabs, the folders and videos listed, and the tag filter they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class FreeResourcesActivityTest {
    private lateinit var backend: Backend
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit()
            .putInt("PREF_KEY_ORG_ID", 1).putInt("PREF_KEY_USER_TYPE", AppConstants.UserType.TUTOR.value).commit()
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Drains the main looper and polls up to 400 times, 25 ms apart (about 10 s), then fails
     * listing the requests seen.
     */
    private fun await(what: String, done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what; requests ${backend.requests()}")
    }

    /**
     * Lays the list out at 1080 × 4000 before reading a row, because view holders exist only after
     * layout.
     */
    private fun RecyclerView.rowTitle(position: Int): String {
        measure(0, 0); layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_title)!!.text.toString()
    }

    /**
     * Builds a folders reply whose ids count up from 1 in argument order, each folder tagged
     * Physics with id 5. For example, folders("Algebra", "Optics") gives ids 1 and 2.
     */
    private fun folders(vararg names: String) = """{"data":{"folders":[${names.mapIndexed { i, n -> """{"id":${i + 1},"name":"$n","tags":[{"id":5,"name":"Physics"}]}""" }.joinToString(",")}]}}"""

    @Test
    fun hubListsFoldersAndVideosAndFiltersByTag() {
        backend.answer("GET", "/api/v1/orgs/1/free-resources/folders", 200, folders("Algebra", "Optics"))
        backend.answer("GET", "/api/v1/orgs/1/free-resources/videos", 200, """{"data":{"list":[{"id":9,"title":"Light","key":"abc","type":"YOUTUBE"}]}}""")
        backend.answer("GET", "/api/v1/orgs/1/free-resources/tags", 200, """{"data":{"list":[{"id":7,"name":"Maths"},{"id":5,"name":"Physics"}]}}""")
        val activity = Robolectric.buildActivity(FreeResourcesActivity::class.java, Intent(app, FreeResourcesActivity::class.java)).setup().get()

        val pager = activity.findViewById<ViewPager>(R.id.view_pager)!!
        assertEquals(listOf("Study Material", "Videos", "Free Tests"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        val folderList = (pager.adapter as adapters.HomePagerAdapter).getItem(0).requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        await("the folders") { folderList.adapter?.itemCount == 2 }
        assertEquals("Optics", folderList.rowTitle(1))
        // The unfiltered load sends no tags parameter at all.
        assertNull(backend.requests().last { it.path().endsWith("/folders") }.query("tags"))

        // Moving to the Videos tab is what leads to the videos request awaited next.
        pager.currentItem = 1
        await("the videos") { backend.requests().any { it.path().endsWith("/videos") } }

        // The filter: the org's tags go to the tag picker, the picked tag comes back and the pages reload with it.
        shadowOf(activity).clickMenuItem(R.id.option_1)
        // Polls until a started-for-result activity has been recorded, then takes it.
        await("the tag picker") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectTagsActivity::class.java.name, picker.intent.component!!.className)
        val tags = picker.intent.getParcelableArrayListExtra<NameId>("param_selectable_list")!!
        // The picker gets the tags as ids 5 then 7, although the server's reply listed 7 first.
        assertEquals(listOf(5, 7), tags.map { it.id })
        // Marks Physics, id 5, as picked and hands the list back under PARAM_ITEMS with RESULT_OK.
        tags[0].setIsSelected(true)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags))
        // The reloaded folders request must carry tags=5.
        await("the filtered folders") { backend.requests().any { it.path().endsWith("/folders") && it.query("tags") == "5" } }
    }
}
