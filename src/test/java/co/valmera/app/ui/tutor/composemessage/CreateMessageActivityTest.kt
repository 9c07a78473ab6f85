/*
 * Drives the compose screen as a tutor posting a batch announcement, with a stub backend that
 * answers every test's SMS-count call. open() starts the screen for batch 12, pickDocuments() goes
 * through the attach sheet and answers the document picker with local files, and send() presses
 * the send menu item. The screen is expected to finish once it has handed the announcement to
 * SendNewNoticeService. The upload test then runs that service by hand and follows its signed-URL
 * request, file PUT and announcement POST on the stub.
 */
package co.valmera.app.ui.tutor.composemessage

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity
import co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.SendNewNoticeService
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import utils.AppConstants
import java.io.File

/**
 * Posting an announcement to a batch the way the batch screen opens the compose screen:
 * a picked document is uploaded by SendNewNoticeService and the announcement reaches the batch;
 * plus the screen's rules (no empty message, the SMS flag, the attachment limits).
 */
@RunWith(RobolectricTestRunner::class)
class CreateMessageActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
        app.preferenceStore.saveUserId(7)
        backend.answer("POST", "/api/v1/sms/count", 200, """{"data":{"smsLength":1,"smsPercentage":10,"showInfoMessage":0}}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Batch id 12 is the one expected in the announcements path and in the bundle the service
     * receives.
     */
    private fun open(): CreateMessageActivity {
        val intent = Intent(app, CreateMessageActivity::class.java)
            .putExtra("param_message_type", "type_announcement")
            .putExtra("PARAM_BATCH_CODE", "PHY-12")
            .putExtra("PARAM_BATCH_ID", 12)
            .putExtra("PARAM_BATCH_NAME", "Physics 12")
        return Robolectric.buildActivity(CreateMessageActivity::class.java, intent).setup().get()
    }

    /**
     * Size is what the attachment limits judge: a 10-byte file is expected to be left out and a
     * 2048-byte one kept.
     */
    private fun document(name: String, size: Int): File =
        File(app.cacheDir, name).apply { writeBytes(ByteArray(size) { 'a'.code.toByte() }) }

    /** Attach sheet → document → the system's document picker, answered with [files]. */
    private fun pickDocuments(activity: CreateMessageActivity, vararg files: File) {
        activity.findViewById<android.view.View>(R.id.ll_attach)!!.performClick()
        activity.attachSheet.findViewById<TextView>(R.id.tv_attach_doc)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val data = Intent()
        val uris = files.map { Uri.fromFile(it) }
        // The first URI seeds the ClipData and the rest are added as items, the shape a
        // multi-select picker returns. At least one file is needed, since uris[0] throws on an
        // empty list.
        data.clipData = ClipData.newRawUri("docs", uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        // Delivers the result to the activity as if the picker had returned it; the idle then runs
        // whatever the activity posts while handling it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun send(activity: CreateMessageActivity) {
        // option_1 is the send action; idling lets the work it posts run before the caller checks.
        shadowOf(activity).clickMenuItem(R.id.option_1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anAnnouncementWithADocumentIsUploadedAndPostedToTheBatch() {
        // The signed upload URL points back at the stub, so the file's upload arrives there as PUT
        // /storage/d1.
        backend.answer("POST", "/api/v1/uploads/signed-url", 200,
            """{"data":[{"uploadSignedUrl":"${backend.url()}storage/d1","publicUrl":"https://files.example/d1","id":1}]}""")
        backend.answer("PUT", "/storage/d1", 200, "{}")
        backend.answer("POST", "/api/v1/batches/12/announcements", 200, """{"message":"ok"}""")
        val activity = open()
        assertEquals(activity.getString(R.string.make_announcement), activity.supportActionBar!!.title.toString())

        pickDocuments(activity, document("syllabus.pdf", 2048))
        assertEquals(1, activity.docAttachments.size)
        activity.findViewById<EditText>(R.id.message_edit_text)!!.setText("Exam on Monday")
        send(activity)

        assertTrue(activity.isFinishing)
        val started = shadowOf(app).nextStartedService
        assertEquals(SendNewNoticeService::class.java.name, started.component!!.className)
        // Robolectric does not run started services by itself, so the service is built from the
        // intent the screen sent and given one start command (flags 0, start id 1).
        Robolectric.buildService(SendNewNoticeService::class.java, started).create().startCommand(0, 1)
        val posted = waitFor("POST", "/api/v1/batches/12/announcements")

        val put = backend.requests().single { it.method() == "PUT" }
        // The PUT body is the whole 2048-byte file. The announcement carries the publicUrl from
        // the signed-url reply, and the Authorization header holds the stored token as is, with no
        // scheme prefix.
        assertEquals(2048, put.body().length)
        val body = JsonParser.parseString(posted.body()).asJsonObject
        assertEquals("Exam on Monday", body["description"].asString)
        assertEquals("https://files.example/d1", body["attachments"].asJsonArray[0].asJsonObject["url"].asString)
        assertEquals("token-1", posted.header("Authorization"))
    }

    @Test
    fun aBroadcastOpensTheRecipientPicker() {
        // A broadcast carries no batch extras; the screen is expected to open
        // SelectRecipientActivity for a result as soon as it is created.
        val intent = Intent(app, CreateMessageActivity::class.java).putExtra("param_message_type", "type_broadcast")
        val activity = Robolectric.buildActivity(CreateMessageActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SelectRecipientActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun anEmptyMessageIsNotSent() {
        val activity = open()
        // Whitespace-only text counts as empty, so the screen stays open and starts no service.
        activity.findViewById<EditText>(R.id.message_edit_text)!!.setText("   ")
        send(activity)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun theSmsBoxFollowsTheOrgSettingAndItsFlagGoesWithTheAnnouncement() {
        // The box's initial state comes from this preference when the screen is created, so
        // changing it between the two open() calls affects only the second screen. The box's state
        // travels to the service as PARAM_SEND_SMS inside param_bundle.
        app.preferenceStore.setSendSmsEnabled(1)
        val activity = open()
        val sms = activity.findViewById<CheckBox>(R.id.sms_check_box)!!
        assertTrue(sms.isChecked)
        activity.findViewById<EditText>(R.id.message_edit_text)!!.setText("Holiday tomorrow")
        send(activity)
        assertTrue(shadowOf(app).nextStartedService.getBundleExtra("param_bundle")!!.getBoolean("PARAM_SEND_SMS"))

        app.preferenceStore.setSendSmsEnabled(0)
        val other = open()
        assertFalse(other.findViewById<CheckBox>(R.id.sms_check_box)!!.isChecked)
        other.findViewById<EditText>(R.id.message_edit_text)!!.setText("Holiday tomorrow")
        send(other)
        val bundle: Bundle = shadowOf(app).nextStartedService.getBundleExtra("param_bundle")!!
        assertFalse(bundle.getBoolean("PARAM_SEND_SMS"))
        assertEquals(12, bundle.getInt("PARAM_BATCH_ID"))
    }

    @Test
    fun filesOutsideTheSizeLimitsAreLeftOutAndNoMoreThanTenAreAttached() {
        val activity = open()
        // The 10-byte file is refused and does not count. The ten 2048-byte files that follow
        // therefore fill the list exactly to its limit of 10. A further try at the document option
        // then starts no picker and shows the limit toast instead.
        pickDocuments(activity, document("empty.pdf", 10))
        assertEquals(0, activity.docAttachments.size)

        pickDocuments(activity, *Array(10) { document("notes$it.pdf", 2048) })
        assertEquals(10, activity.docAttachments.size)

        activity.findViewById<android.view.View>(R.id.ll_attach)!!.performClick()
        activity.attachSheet.findViewById<TextView>(R.id.tv_attach_doc)!!.performClick()
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(activity.getString(R.string.cant_send_more_than_attachments, 10), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Polls up to 400 times, idling the main looper and sleeping 25 ms each round, so it gives up
     * after about 10 s (400 × 25 ms) plus idle time. The failure message lists every request the
     * stub saw.
     */
    private fun waitFor(method: String, path: String): stubs.backend.Backend.Request {
        repeat(400) {
            backend.requests().firstOrNull { it.method() == method && it.path() == path }?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        throw AssertionError("no $method $path; sent ${backend.requests()}")
    }
}
