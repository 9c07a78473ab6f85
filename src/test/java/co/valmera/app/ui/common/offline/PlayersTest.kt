/*
 * Drives the offline player, the online player, the watch-progress service and the PDF viewer
 * under Robolectric against a local Backend. Each test first points AppConfig at that backend and
 * stores an access token. It then scripts the server's answers with backend.answer before the
 * screen or service is built, since they may call out as soon as they start. Assertions read
 * window flags, player state, the requests the backend recorded and the rows kept in the
 * preference store. Waits go through the shared waitFor helper bound to this backend.
 */
package co.valmera.app.ui.common.offline

import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.db.offlinePlayer.ContentItem
import co.valmera.app.ui.common.jwplayer.updatesubscriberservice.SubscriberUpdateService
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.valmera.app.ui.common.pdfview.PdfViewerActivity
import co.valmera.app.waitFor
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.text.PDFTextStripper
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.concurrent.thread

/** Playing a downloaded video, the watch-progress service, the PDF viewer. */
@RunWith(RobolectricTestRunner::class)
class PlayersTest {
    /**
     * A fresh backend per test, started in start and shut down in stop, so scripted answers and
     * recorded requests never carry over between tests.
     */
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // Requests made by the screens and the service carry this token; the progress test checks
        // that it arrives unchanged as the Authorization header.
        app.preferenceStore.setAccessToken("token-1")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Binds the shared waitFor to this test's backend, so every wait below is a one-argument call.
     */
    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    @Test
    fun aDownloadedVideoOpensInTheSecurePlayerAndIsPrepared() {
        val url = "${backend.url()}videos/v1.m3u8"
        // A one-segment HLS playlist with an end tag, enough for the player to read a finished
        // stream.
        backend.answer("GET", "/videos/v1.m3u8", 200, "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n")
        val request = DownloadRequest.Builder(url, Uri.parse(url)).build()
        // Registering a completed download for this URI in the offline manager's map makes the
        // activity treat the video as downloaded, without running a real download.
        app.getOfflineManager().downloads[Uri.parse(url)] = Download(request, Download.STATE_COMPLETED, 0, 0, 100, 0, 0)
        // This is the model package's ContentItem, not the database ContentItem imported above;
        // its path is the same URI the download was registered under.
        val content = model.ContentItem(id = "v1", contentName = "Lecture 1", path = url, status = 3)

        val activity = Robolectric.buildActivity(ExoPlayerActivity::class.java,
            ExoPlayerActivity.createIntent(app, content, null, 0)).setup().get()
        // Kotlin's infix and binds tighter than !=, so this checks that the FLAG_SECURE bit is set
        // on the window.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        val player = activity.findViewById<PlayerView>(R.id.player_view)!!.player!!
        assertEquals(Uri.parse(url), player.currentMediaItem!!.localConfiguration!!.uri)
        // Any state past IDLE shows that the activity prepared the player rather than only
        // creating it.
        assertNotEquals(Player.STATE_IDLE, player.playbackState)
        assertEquals("Lecture 1", activity.findViewById<TextView>(R.id.tv_video_title)!!.text.toString())
    }

    @Test
    fun anOnlineVideoPlaysWithItsWatermarkAndStopsForAHarmfulApp() {
        val url = "${backend.url()}videos/o1.m3u8"
        backend.answer("GET", "/videos/o1.m3u8", 200, "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n")
        // The package is stored as a JSON array in the blocked list and is also installed on the
        // shadow package manager below, so it is both listed and present on the device.
        app.getSharedPreferences("blocked_packages", android.content.Context.MODE_PRIVATE).edit()
            .putString("packages", """["com.example.recorder"]""").commit()
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.example.recorder" })
        val content = co.valmera.app.data.model.videostore.content.ContentBaseModel().apply { this.url = url; name = "Intro" }

        val activity = Robolectric.buildActivity(OnlineExoPlayerActivity::class.java,
            OnlineExoPlayerActivity.createIntent(app, content, 1, false, -1L, null)).setup().get()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertEquals(Uri.parse(url), activity.player!!.currentMediaItem!!.localConfiguration!!.uri)
        // The warning dialog comes up asynchronously, so the test waits for it before checking
        // that playback is held.
        waitFor { org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null }
        // playWhenReady false means the player will not play while the warning is up.
        assertEquals(false, activity.player!!.playWhenReady)
        val shown = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(shown.message.toString().contains("com.example.recorder"))
    }

    @Test
    fun watchProgressIsKeptAndSent() {
        // Written on a worker thread and joined, so the row with course 4 and a 600000 ms duration
        // exists before the service reads it.
        thread { app.preferenceStore.saveOfflineContent(ContentItem("v1").apply { courseId = 4; videoDurationAvailable = 600_000L }) }.join()
        backend.answer("POST", "/api/v1/offline/content/v1/progress", 200, """{"success":true}""")
        // 480000 ms replaces the stored 600000 ms duration; 120000 ms is given as both the last
        // seek and the current watch time.
        val intent = Intent(app, SubscriberUpdateService::class.java)
            .putExtra("PARAM_TYPE", 2).putExtra("PARAM_ID", "v1").putExtra("PARAM_TIME_STAMP", "2026-12-14T10:00:00.000Z")
            .putExtra("PARAM_DURATION", 480_000L).putExtra("PARAM_LAST_SEEK", 120_000L).putExtra("PARAM_CURRENT_WATCH_DURATION", 120_000L)
        val service = Robolectric.buildService(SubscriberUpdateService::class.java, intent).create().get()
        // onHandleIntent is called directly on a joined thread, so both network calls have
        // finished and the row is updated before the assertions run.
        thread { service.onHandleIntent(intent) }.join()

        // Both progress calls go to the same path, so they can be told apart only by their order.
        val sent = backend.requests().filter { it.path() == "/api/v1/offline/content/v1/progress" }
        assertEquals(2, sent.size) // the watch time, then the last seek
        // The first body carries both the new duration 480000 and lastSeek 120000; passing the
        // body as the failure message shows what was actually sent.
        assertTrue(sent[0].body(), sent[0].body().contains("\"videoDurationAvailable\":480000"))
        assertTrue(sent[0].body().contains("\"lastSeek\":120000"))
        assertEquals("token-1", sent[0].header("Authorization"))
        var row: ContentItem? = null
        // Read back on a worker thread, like the write above.
        thread { row = app.preferenceStore.getOfflineContent("v1") }.join()
        assertEquals(480_000L, row!!.videoDurationAvailable)
        // isSynced 1 marks that the row's progress reached the server.
        assertEquals(1, row!!.isSynced)
    }

    /** A one-page PDF as text: no compression, and an ASCII header line, so it survives the stand-in's text answers. */
    private fun smallPdf(): String {
        // Builds the document in memory; the false argument to the content stream turns off
        // compression, so the page text stays plain ASCII.
        val out = ByteArrayOutputStream()
        PDDocument().use { doc ->
            val page = PDPage()
            doc.addPage(page)
            PDPageContentStream(doc, page, PDPageContentStream.AppendMode.OVERWRITE, false).use {
                // Places one line of 12-point Helvetica 72 points from the left and 700 points up;
                // this is the text the viewer test later looks for.
                it.beginText(); it.setFont(PDType1Font.HELVETICA, 12f); it.newLineAtOffset(72f, 700f)
                it.showText("Lesson notes"); it.endText()
            }
            doc.save(out)
        }
        val bytes = out.toByteArray()
        // A saved PDF's header usually has a comment line of bytes above 127. Replacing any
        // negative byte among the first 20 with 'A' lets the header decode as ASCII instead of as
        // replacement characters.
        for (i in 0 until 20) if (bytes[i] < 0) bytes[i] = 'A'.code.toByte()
        return String(bytes, Charsets.US_ASCII)
    }

    @Test
    fun aPdfIsDownloadedAndShownWithTheUsersWatermark() {
        // The document is answered before the viewer starts, because the viewer downloads it as
        // soon as it opens.
        backend.answer("GET", "/docs/notes.pdf", 200, smallPdf())
        val intent = Intent(app, PdfViewerActivity::class.java)
            .putExtra("PARAM_DOC_URL", "${backend.url()}docs/notes.pdf").putExtra("PARAM_DOC_NAME", "Notes")
            .putExtra("userName", "Asha").putExtra("mobileNumber", "9876543210")
            .putExtra("isPdfWatermarkEnabled", 1).putExtra("currentUserType", AppConstants.UserType.STUDENT.value)
        // The extras ask for the watermark with the user's name and mobile number, for a student
        // user.
        val activity = Robolectric.buildActivity(PdfViewerActivity::class.java, intent).setup().get()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)

        var text = ""
        var pages = 0
        waitFor {
            // The stamped copy may be only partly written when it is first seen; a failed load
            // returns false, so the wait polls again instead of failing.
            val stamped = app.cacheDir.listFiles()?.firstOrNull { it.name.startsWith("CPprefix") } ?: return@waitFor false
            try {
                PDDocument.load(stamped).use { pages = it.numberOfPages; text = PDFTextStripper().getText(it) }
                true
            } catch (e: Exception) {
                false
            }
        }
        // One page in and one page out: stamping adds no page.
        assertEquals(1, pages)
        assertTrue(text, text.contains("Lesson notes"))
        // the stamp is turned 45 rad, so the text comes out in pieces: the pieces joined hold it
        val stamp = text.replace(Regex("\\s"), "")
        // The user's name and mobile number must both appear in the joined text.
        assertTrue(text, stamp.contains("Asha") && stamp.contains("9876543210"))
    }
}
