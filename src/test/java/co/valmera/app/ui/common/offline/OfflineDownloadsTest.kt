/*
 * Tests the downloads screens and their helpers over the app's offline stores. seed() writes three
 * finished video rows, two in Maths and one in Physics, on a worker thread. The two activities
 * then show a list of courses with item counts and one course's files with search. Other tests
 * call the adapter's comparators, the presenter's course grouping, row binding, the licence check
 * and the download tracker directly, with model.ContentItem imported as Content beside the
 * database ContentItem. The last test writes download states into media3's index and checks that a
 * tap sends pause or resume to the download service.
 */
package co.valmera.app.ui.common.offline

import android.content.Intent
import android.net.Uri
import androidx.media3.exoplayer.offline.DefaultDownloadIndex
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.db.offlinePlayer.ContentItem
import co.valmera.app.ui.common.offline.download.OfflineContentAdapter
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity
import co.valmera.app.ui.common.offline.download.OfflineDownloadFilesActivity
import co.valmera.app.ui.common.offline.player.OfflineDrmHelper
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants
import model.ContentItem as Content

/** My downloads and a course's downloaded files, over the offline index; pausing and resuming a download; the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class OfflineDownloadsTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Up to 400 rounds of 25 ms, about ten seconds. Each round runs queued main-looper tasks,
     * checks the condition, then sleeps so background threads can progress.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /**
     * Builds a database row with status 3 and the video content type, whose path is under the stub
     * backend.
     */
    private fun row(id: String, name: String, course: String, created: String) = ContentItem(id).apply {
        contentName = name
        // The course id comes from the name's length, so "Maths" gives 5 and "Physics" gives 7,
        // one distinct id per course.
        courseId = course.length
        courseName = course
        type = AppConstants.ContentType.VIDEO.value.toString()
        path = "${backend.url()}videos/$id.m3u8"
        status = 3
        createdAt = created
        // Durations scale with id length: "v1" gives 120000 ms and "v22" gives 180000.
        totalDuration = 60_000L * id.length
    }

    /** Room refuses the main thread: the index is written from another one, as the app does. */
    private fun seed() = kotlin.concurrent.thread {
        listOf(
            row("v1", "Algebra basics", "Maths", "2026-12-01"),
            row("v22", "Trigonometry", "Maths", "2026-12-03"),
            row("v3", "Motion", "Physics", "2026-12-02")
        ).forEach { app.preferenceStore.saveOfflineContent(it) }
    }.join()

    @Test
    fun myDownloadsListsEachCourseAndOpensItsFiles() {
        seed()
        val activity = Robolectric.buildActivity(OfflineDownloadActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor { list.adapter?.itemCount == 2 }
        // The title counts files, 3, while the list has one row per course, 2.
        assertEquals("My downloads (3)", activity.supportActionBar!!.title)
        // measure(0, 0) passes UNSPECIFIED specs, and the layout call then places the children so
        // holders exist.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Maths", first.findViewById<TextView>(R.id.tv_course_name)!!.text.toString())
        // Maths holds v1 and v22.
        assertEquals("2 items", first.findViewById<TextView>(R.id.tv_item_count)!!.text.toString())

        first.performClick()
        // The start may be posted, so the test waits for a recorded intent before taking it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(OfflineDownloadFilesActivity::class.java.name, opened.component!!.className)
        // The files screen receives the course by name, not by id.
        assertEquals("Maths", opened.getStringExtra("PARAM_COURSE_NAME"))
    }

    @Test
    fun aCoursesFilesAreListedSearchedAndSorted() {
        seed()
        val intent = Intent(app, OfflineDownloadFilesActivity::class.java).putExtra("PARAM_COURSE_NAME", "Maths")
        val activity = Robolectric.buildActivity(OfflineDownloadFilesActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.content_list)!!
        waitFor { list.adapter?.itemCount == 2 }
        // Only the two Maths files are listed, and their count appears in brackets.
        assertEquals("(2)", activity.findViewById<TextView>(R.id.count_text)!!.text.toString())
        assertEquals("Maths", activity.supportActionBar!!.title)

        // Lowercase "trigo" must match "Trigonometry", so the search ignores case.
        activity.findViewById<EditText>(R.id.search_edit_text)!!.setText("trigo")
        waitFor { list.adapter?.itemCount == 1 }
    }

    @Test
    fun downloadsSortAndSearchByTheirRules() {
        val a = Content(id = "1", contentName = "beta", createdAt = "2026-12-01", totalDuration = 5)
        val b = Content(id = "2", contentName = "Alpha", createdAt = "2026-12-03", totalDuration = 9)
        val c = Content(id = "3", contentName = "gamma", createdAt = "2026-12-02", totalDuration = 1)
        val items = arrayListOf(a, b, c)
        // Most recent createdAt first: b, then c, then a.
        assertEquals(listOf(b, c, a), items.sortedWith(OfflineContentAdapter.RecentFirstComparator()))
        // Name ascending gives Alpha, beta, gamma, and descending gives the reverse.
        assertEquals(listOf(b, a, c), items.sortedWith(OfflineContentAdapter.NameAscComparator()))
        assertEquals(listOf(c, a, b), items.sortedWith(OfflineContentAdapter.NameDescComparator()))
        // LengthComparator puts the longest totalDuration first: 9, then 5, then 1.
        assertEquals(listOf(b, a, c), items.sortedWith(OfflineContentAdapter.LengthComparator()))

        // Two Maths items with course id 4 and one Physics item with course id 7 form two groups.
        val courses = mvp.OfflineDownloadPresenter.groupByCourse(listOf(
            Content(id = "1", courseId = "4", courseName = "Maths"), Content(id = "2", courseId = "7", courseName = "Physics"),
            Content(id = "3", courseId = "4", courseName = "Maths")))
        // For this input Maths comes first with 2 items, then Physics with 1.
        assertEquals(listOf("Maths" to 2, "Physics" to 1), courses.map { it.courseName to it.itemCount })
    }

    @Test
    fun aRowReusedForAFullDownloadHidesTheProgressOfAPartialOne() {
        val partial = Content(id = "1", contentName = "beta", totalDuration = 120, downloadedDuration = 30)
        val full = Content(id = "2", contentName = "Alpha", totalDuration = 120, downloadedDuration = 120, status = 3)
        // The second list is empty and the third argument is null; only row binding is exercised.
        val adapter = OfflineContentAdapter(arrayListOf(partial, full), arrayListOf(), null)
        // The view type of position 0 is used for both binds, so one holder is reused for two
        // rows.
        val holder = adapter.onCreateViewHolder(FrameLayout(app), adapter.getItemViewType(0)) as OfflineContentAdapter.VideoViewHolder
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.binding.downloadProgressBar.visibility)
        adapter.onBindViewHolder(holder, 1)
        // Binding the complete row must hide the bar shown for the partial one, or a recycled row
        // would keep showing progress.
        assertEquals(View.GONE, holder.binding.downloadProgressBar.visibility)
    }

    @Test
    fun aContentWithoutLicenceDetailsNeedsNoLicenceCheck() {
        // no licence url or no key set id: nothing to check, playable
        assertTrue(OfflineDrmHelper.hasValidLicense(null, "a2V5"))
        // An empty key set id returns true even when a licence url is given.
        assertTrue(OfflineDrmHelper.hasValidLicense("${backend.url()}licence", ""))
    }

    @Test
    fun aTapPausesARunningDownloadAndResumesAWaitingOne() {
        val tracker = app.getOfflineManager()
        val running = Uri.parse("${backend.url()}videos/v9.m3u8")
        val waiting = Uri.parse("${backend.url()}videos/v8.m3u8")
        DefaultDownloadIndex(app.databaseProvider).run {
            // media3's Download takes the request, state, start and update times, content length,
            // stop reason and failure reason; -1 leaves the length unknown.
            putDownload(Download(DownloadRequest.Builder(running.toString(), running).build(), Download.STATE_DOWNLOADING, 0, 0, -1, 0, 0))
            putDownload(Download(DownloadRequest.Builder(waiting.toString(), waiting).build(), Download.STATE_QUEUED, 0, 0, -1, 0, 0))
        }
        // The tracker reads the index here, so both downloads must be written before this call for
        // it to know them.
        tracker.loadExistingDownloads()

        // A tap on the downloading item sends ACTION_PAUSE_DOWNLOADS.
        tracker.handleDownloadAction(null, "Motion", running, ".m3u8", null, false, 0, "v9", 1, 1)
        assertEquals(DownloadService.ACTION_PAUSE_DOWNLOADS, shadowOf(app).nextStartedService.action)
        // A tap on the queued item sends ACTION_RESUME_DOWNLOADS.
        tracker.handleDownloadAction(null, "Motion", waiting, ".m3u8", null, false, 0, "v8", 1, 1)
        assertEquals(DownloadService.ACTION_RESUME_DOWNLOADS, shadowOf(app).nextStartedService.action)
    }
}
