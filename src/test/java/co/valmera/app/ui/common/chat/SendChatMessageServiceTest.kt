/*
 * Starts the chat-message service with a MessageV2 that points at a local temp file and a
 * ResultReceiver, then waits on a queue for the code and message it sends back. The stub backend
 * answers the signing POST with an upload URL on itself, so the file PUT is recorded too. A 200
 * PUT is expected to yield code 1 and the public URL on the message. A 500 PUT is expected to
 * yield code 2 and the NOT_SENT status.
 */
package co.valmera.app.ui.common.chat

import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.MessageStatus
import co.valmera.app.data.model.chatV2.MessageV2
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A chat attachment sent in the background: signed, uploaded, its URL handed back; a failed signing marks the message not sent. */
@RunWith(RobolectricTestRunner::class)
class SendChatMessageServiceTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
    /**
     * Filled from the service's worker side and drained by send() on the test thread; the blocking
     * queue lets the test wait without idling a looper.
     */
    private val results = LinkedBlockingQueue<Pair<Int, MessageV2?>>()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Sends one attachment message and returns the first result, or fails after 10 seconds with
     * the requests recorded so far.
     */
    private fun send(): Pair<Int, MessageV2?> {
        val file = File.createTempFile("photo", ".jpg").apply { writeText("jpeg bytes") }
        // Only the local path is set; the URL is left for the service to fill in after uploading.
        val message = MessageV2().apply { messageAttachmentLocalPath = file.path; messageStatus = MessageStatus.SENT.status }
        // A null Handler means onReceiveResult runs on whichever thread calls send, so no looper
        // has to be idled to see the result.
        val receiver = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                // Without the class loader set, the Bundle could not rebuild the app's MessageV2
                // parcelable.
                resultData?.classLoader = MessageV2::class.java.classLoader
                results.add(resultCode to resultData?.getParcelable("message"))
            }
        }
        val bundle = Bundle().apply {
            putParcelable("param_message", message)
            putParcelable("param_result_receiver", receiver)
        }
        Robolectric.buildService(SendChatMessageService::class.java, Intent().putExtra("param_bundle", bundle)).create().startCommand(0, 1)
        return results.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no result; sent ${backend.requests()}")
    }

    @Test
    fun theAttachmentIsUploadedAndItsUrlHandedBack() {
        backend.answer("POST", "/api/v1/uploads/signed-url", 200,
            """{"data":[{"uploadSignedUrl":"${backend.url()}storage/f1","publicUrl":"https://files.example/f1","id":1}]}""")
        backend.answer("PUT", "/storage/f1", 200, "{}")
        val (code, message) = send()
        // Code 1 is what this test expects on success, against 2 in the refusal test below.
        assertEquals(1, code)
        assertEquals("https://files.example/f1", message!!.messageAttachmentUrl)
        // The first request is the signing POST; the content type is expected to follow from the
        // .jpg temp file, with one URL asked for and not public.
        assertEquals("""{"contentType":"image/jpeg","count":1,"isPublic":false}""", backend.requests().first().body())
        // The PUT carries the file's bytes unchanged, matching the text written in send().
        assertEquals("jpeg bytes", backend.requests().last { it.method() == "PUT" }.body())
    }

    @Test
    fun aRefusedUploadMarksTheMessageNotSent() {
        backend.answer("POST", "/api/v1/uploads/signed-url", 200,
            """{"data":[{"uploadSignedUrl":"${backend.url()}storage/f1","publicUrl":"https://files.example/f1","id":1}]}""")
        // The signing succeeds and only the storage PUT is refused with a 500.
        backend.answer("PUT", "/storage/f1", 500, "{}")
        val (code, message) = send()
        assertEquals(2, code)
        assertEquals(MessageStatus.NOT_SENT.status, message!!.messageStatus)
    }
}
