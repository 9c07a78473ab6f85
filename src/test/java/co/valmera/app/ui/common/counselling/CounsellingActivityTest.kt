/*
 * Drives CounsellingActivity under Robolectric against a local Backend that answers the videos
 * endpoint. It checks the heading, the number of rows and the page number that each request sends.
 * Every test starts a fresh Backend and points AppConfig at it before any activity is built, so
 * the activity's requests reach it.
 */
package co.valmera.app.ui.common.counselling

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend

/** Counselling videos: the server's heading and its first page of videos; pull-to-refresh starts again at page 1. */
@RunWith(RobolectricTestRunner::class)
class CounsellingActivityTest {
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
     * Binds the shared waitFor helper to this test's backend, so each call only has to pass the
     * condition.
     */
    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    @Test
    fun showsThePagedVideos() {
        backend.answer("GET", "/api/v1/orgs/1/counselling/videos", 200, """{"data":{"heading":"<b>Choose your course</b>",
            "videos":[{"title":"Which stream?","url":"https://videos.example/1"},{"title":"After school","url":"https://videos.example/2"}]}}""")
        val activity = Robolectric.buildActivity(CounsellingActivity::class.java,
            Intent(app, CounsellingActivity::class.java)).setup().get()
        val heading = activity.findViewById<TextView>(R.id.tv_heading)!!
        waitFor { heading.text.isNotEmpty() }
        // The heading arrives as HTML, and only its text is expected on screen, with the bold tags
        // gone.
        assertEquals("Choose your course", heading.text.toString())
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rv_videos)!!.adapter!!.itemCount)
        // The first load asks for page 1.
        assertEquals("1", backend.requests()[0].query("page"))

        // Passing false continues paging, and the next request carries page 2.
        activity.loadVideos(false)
        waitFor { backend.requests().size == 2 }
        assertEquals("2", backend.requests()[1].query("page"))
        // Passing true starts again, as a pull-to-refresh would, and the third request goes back
        // to page 1.
        activity.loadVideos(true)
        waitFor { backend.requests().size == 3 }
        assertEquals("1", backend.requests()[2].query("page"))
    }
}
