/*
 * Drives AllBatchesActivity against a Backend that answers every /api/v1/batches request with the
 * same two batches, batchesCount 5 and archivedBatchesCount 3. The archived test checks the first
 * page, the count label, and that scrolling appends pages only until the item count reaches the
 * archived count. The other test checks that a search and a reload after a details result keep
 * type, sort and search. awaitRequests and awaitUntil alternate looper idling with 25 ms sleeps
 * for up to 400 rounds and return silently on timeout, leaving the assertions after them to fail.
 */
package co.valmera.app.ui.tutor.home.batcheslist.allbatches

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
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

/**
 * All / archived batches: the archived list loads its first page and count, and a
 * scroll to its end asks for the next page until the server's count is reached.
 */
@RunWith(RobolectricTestRunner::class)
class AllBatchesActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        ApplicationProvider.getApplicationContext<ValmeraApplication>().preferenceStore.setAccessToken("token-1")
        // Every page gets this same answer, so page 2 appends the same two batches and makes four
        // rows.
        backend.answer("GET", "/api/v1/batches", 200,
            """{"data":{"totalBatches":[{"batchId":1,"batchCode":"B1","name":"Physics XI"},{"batchId":2,"batchCode":"B2","name":"Maths XII"}],"batchesCount":5,"archivedBatchesCount":3}}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun awaitRequests(count: Int) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            // One more idle after the count is reached lets the answer's callbacks on the main
            // looper run.
            if (backend.requests().size >= count) { shadowOf(Looper.getMainLooper()).idle(); return }
            Thread.sleep(25)
        }
    }

    private fun awaitUntil(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun archivedBatchesAreListedAndPaged() {
        // With 1 the requests carry type "1"; the second test passes 0 and sees type "0".
        val intent = AllBatchesActivity.createIntent(ApplicationProvider.getApplicationContext(), 1)
        val activity = Robolectric.buildActivity(AllBatchesActivity::class.java, intent).setup().get()
        awaitUntil { activity.findViewById<TextView>(R.id.archived_count)!!.text.isNotEmpty() }

        val first = backend.requests()[0]
        assertEquals("1", first.query("type"))
        assertEquals("1", first.query("page"))
        // The label comes from archivedBatchesCount 3, not batchesCount 5.
        assertEquals("3 archived batches", activity.findViewById<TextView>(R.id.archived_count)!!.text.toString())

        // With the last row on screen the next page is asked for and appended.
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        // A one-pixel scroll fires the list's scroll listener while the last row is on screen.
        list.scrollBy(0, 1)
        awaitRequests(2)
        // Two rows from page 1 plus two from page 2 give 4.
        awaitUntil { list.adapter!!.itemCount == 4 }
        assertEquals("2", backend.requests()[1].query("page"))
        // Laid out again so the appended rows get holders.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals("Maths XII", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_batch_name)!!.text.toString())

        // Four rows reach the server's three archived batches: no third page.
        list.scrollBy(0, 1)
        // Nothing should arrive, so a fixed sleep and then an idle give any stray request time to
        // be recorded.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, backend.requests().size)
    }

    @Test
    fun allBatchesAreSearchedAndReloadedInTheirOwnListAndSort() {
        val intent = AllBatchesActivity.createIntent(ApplicationProvider.getApplicationContext(), 0)
        val activity = Robolectric.buildActivity(AllBatchesActivity::class.java, intent).setup().get()
        awaitRequests(1)
        // The query is not submitted, yet a search request is expected, so the search runs as the
        // text changes.
        activity.findViewById<SearchView>(R.id.search_view)!!.setQuery("Phys", false)
        awaitUntil { backend.requests().any { it.query("search") != null } }
        val search = backend.requests().first { it.query("search") != null }
        // createdAt is the sort sent when none is chosen.
        assertEquals(listOf("0", "createdAt", "Phys"), listOf(search.query("type"), search.query("sortBy"), search.query("search")))

        // Back from a batch's details with its reload result: the same list comes again from its first page.
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = shadowOf(activity).nextStartedActivityForResult
        val before = backend.requests().size
        shadowOf(activity).receiveResult(details.intent, 12322, null)
        // drop(before) looks only at requests sent after the details result.
        awaitUntil { backend.requests().drop(before).any { it.query("page") == "1" } }
        val reload = backend.requests().drop(before).first { it.query("page") == "1" }
        assertEquals(listOf("0", "createdAt", "Phys"), listOf(reload.query("type"), reload.query("sortBy"), reload.query("search")))
    }
}
