/*
 * Runs the background attachment upload service from a Bundle shaped like the homework screen's
 * and drives it against a local stub backend. Every test first answers the signing POST with an
 * upload URL that points back at the stub, so the file PUT also lands on the stub and is recorded.
 * The success test waits for the homework POST and checks that the public URL was merged into its
 * attachments, then waits for the local broadcast named by the API tag. The failure test refuses
 * the PUT and polls the shown notifications until the failure text appears.
 */
package co.valmera.app.ui.common.attachment

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import com.google.gson.JsonParser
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
import java.io.File

/**
 * The background upload, started the way the homework screen starts it: the document is
 * signed and uploaded, then the request goes to the API its tag names; a refused file is left out,
 * a refused request is reported in the notification.
 */
@RunWith(RobolectricTestRunner::class)
class AttachmentUploadServiceTest {
    /**
     * A fresh stub per test, created in start() and shut down in stop(), so recorded requests
     * never carry over between tests.
     */
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        // Points the app's API calls at the stub; this must run before the service is built, or
        // its requests go elsewhere.
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        // The signed URL is built from backend.url(), so the later PUT to /storage/h1 reaches this
        // same stub, and publicUrl is what the homework body must end up carrying.
        backend.answer("POST", "/api/v1/uploads/signed-url", 200,
            """{"data":[{"uploadSignedUrl":"${backend.url()}storage/h1","publicUrl":"https://files.example/h1","id":1}]}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun upload() {
        // 4096 bytes of 'w', so the PUT body length can be checked as exactly 4096 in the first
        // test.
        val doc = File(app.cacheDir, "worksheet.pdf").apply { writeBytes(ByteArray(4096) { 'w'.code.toByte() }) }
        val bundle = Bundle().apply {
            // The tag picks both the endpoint, the batch assignments POST for batchId 12 given in
            // the JSON below, and the local broadcast action the first test listens for.
            putString("PARAM_API_TAG", "API_CREATE_TUTOR_HW")
            putString("PARAM_NOTIF_TITLE", "Homework 3")
            putStringArrayList("PARAM_DOCS", arrayListOf(doc.path))
            putString("PARAM_JSON_OBJECT", """{"title":"Homework 3","batchId":12,"attachments":[]}""")
        }
        // Builds the service with the Bundle under PARAM_BUNDLE and delivers one start command;
        // the work goes on off the test thread, hence the polling below.
        Robolectric.buildService(AttachmentUploadService::class.java, Intent().putExtra("PARAM_BUNDLE", bundle)).create().startCommand(0, 1)
    }

    @Test
    fun theDocumentIsUploadedThenTheHomeworkIsCreated() {
        backend.answer("PUT", "/storage/h1", 200, "{}")
        backend.answer("POST", "/api/v1/batches/12/assignments", 200, """{"message":"ok"}""")
        val heard = mutableListOf<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { heard.add(intent.action!!) }
        }, IntentFilter("API_CREATE_TUTOR_HW"))

        upload()
        // Blocks for at most 10 seconds (400 × 25 ms) until the homework POST is recorded, which
        // also implies the signing and PUT steps have run.
        val posted = waitFor("POST", "/api/v1/batches/12/assignments")
        val body = JsonParser.parseString(posted.body()).asJsonObject
        assertEquals("Homework 3", body["title"].asString)
        // The empty attachments array sent in the Bundle must come out holding exactly one entry
        // whose url is the signing answer's publicUrl.
        assertEquals("https://files.example/h1", body["attachments"].asJsonArray.single().asJsonObject["url"].asString)
        assertEquals(4096, backend.requests().single { it.method() == "PUT" }.body().length)
        // Local broadcasts reach the receiver only when the main looper runs, so it is idled until
        // the action is heard, for about 2.5 seconds at most (100 × 25 ms).
        repeat(100) { if (heard.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        assertEquals(listOf("API_CREATE_TUTOR_HW"), heard)
    }

    @Test
    fun aRefusedFileStopsTheRequestAndIsReported() {
        // A 500 on the storage PUT is the refusal; the signing POST from start() still succeeds.
        backend.answer("PUT", "/storage/h1", 500, "{}")
        upload()

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var text: String? = null
        // Polls for at most 5 seconds (200 × 25 ms), reading the big text of the latest
        // notification until it equals the failure string.
        for (i in 0 until 200) {
            text = shadowOf(manager).allNotifications.lastOrNull()?.extras?.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT)?.toString()
            if (text == app.getString(R.string.failed_to_upload)) break
            Thread.sleep(25)
        }
        assertEquals(app.getString(R.string.failed_to_upload), text)
        // The upload failed, so the homework request must never have been sent.
        assertTrue(backend.requests().none { it.path() == "/api/v1/batches/12/assignments" })
    }

    /**
     * Returns the first recorded request matching method and path, checking every 25 ms for about
     * 10 seconds, and otherwise fails with the requests seen so far.
     */
    private fun waitFor(method: String, path: String): Backend.Request {
        repeat(400) {
            backend.requests().firstOrNull { it.method() == method && it.path() == path }?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no $method $path; sent ${backend.requests()}")
    }
}
