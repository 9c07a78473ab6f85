/*
 * Robolectric tests open the announcement preview activity from an intent that carries a notice
 * and the batch extras, against a stub backend. The signed-in user id equals both the notice's
 * creator and the batch owner id, so the edit and delete options are offered. Editing replays the
 * started intent into the compose activity, then runs the send service by hand so its PUT reaches
 * the backend. Deleting confirms the dialog and waits for the DELETE, then for the preview to
 * finish.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.SendNewNoticeService
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants

/**
 * An announcement opened from the batch screen: its text and attachment show; its owner
 * edits the text (through the compose screen, the attachment kept) and deletes it.
 */
@RunWith(RobolectricTestRunner::class)
class AnnouncementPreviewActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
        // User id 7 equals createdByUser and PARAM_BATCH_OWNER_ID, which is what the test expects
        // to bring up both edit and delete.
        app.preferenceStore.saveUserId(7)
        // A fixed answer for POST sms/count, registered for both tests.
        backend.answer("POST", "/api/v1/sms/count", 200, """{"data":{"smsLength":1,"smsPercentage":10,"showInfoMessage":0}}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * id 77 is the path segment of the PUT and DELETE answers; the single attachment is why the
     * adapter count is 1.
     */
    private fun notice() = NoticeHistoryItem().apply {
        id = 77
        description = "Test on Friday"
        tutorName = "Asha"
        createdByUser = 7
        attachments = arrayListOf(Attachment("application/pdf", "k1", "https://files.example/k1/paper.pdf", "paper.pdf"))
    }

    private fun open(): AnnouncementPreviewActivity {
        val intent = Intent(app, AnnouncementPreviewActivity::class.java)
            .putExtra("param_notice_item", notice())
            .putExtra("PARAM_BATCH_CODE", "PHY-12")
            .putExtra("PARAM_BATCH_ID", 12)
            .putExtra("PARAM_BATCH_OWNER_ID", 7)
            .putExtra("PARAM_BATCH_OWNER_PRO_STATUS", AppConstants.YesNo.YES.value)
            .putExtra("PARAM_BATCH_NAME", "Physics 12")
        return Robolectric.buildActivity(AnnouncementPreviewActivity::class.java, intent).setup().get()
    }

    @Test
    fun theOwnerEditsTheTextKeepingTheAttachment() {
        backend.answer("PUT", "/api/v1/announcements/77", 200, """{"message":"ok"}""")
        val preview = open()
        assertEquals("Test on Friday", preview.findViewById<TextView>(R.id.tv_description)!!.text.toString())
        assertEquals(1, preview.attachmentsAdapter.itemCount)
        // A bare RoboMenu lets the test call onCreateOptionsMenu directly and look up the inflated
        // items.
        val menu = org.robolectric.fakes.RoboMenu(preview)
        preview.onCreateOptionsMenu(menu)
        assertNotNull(menu.findItem(R.id.option_edit))
        assertNotNull(menu.findItem(R.id.option_delete))

        shadowOf(preview).clickMenuItem(R.id.option_edit)
        // The editor is started for a result, and the preview finishes right after, as the next
        // assertion checks.
        val edit = shadowOf(preview).nextStartedActivityForResult.intent
        assertEquals(CreateMessageActivity::class.java.name, edit.component!!.className)
        assertEquals("type_announcement_edit", edit.getStringExtra("param_message_type"))
        assertTrue(preview.isFinishing)

        // Building from the recorded intent carries the notice into the editor, whose text field
        // starts with the old description.
        val compose = Robolectric.buildActivity(CreateMessageActivity::class.java, edit).setup().get()
        val text = compose.findViewById<EditText>(R.id.message_edit_text)!!
        assertEquals("Test on Friday", text.text.toString())
        text.setText("Test moved to Saturday")
        shadowOf(compose).clickMenuItem(R.id.option_1)
        // Robolectric records started services without running them, so the test builds
        // SendNewNoticeService from the recorded intent and calls startCommand itself.
        Robolectric.buildService(SendNewNoticeService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

        val put = waitFor("PUT", "/api/v1/announcements/77")
        val body = JsonParser.parseString(put.body()).asJsonObject
        assertEquals("Test moved to Saturday", body["description"].asString)
        // The single attachment's url in the PUT body shows the attachment was kept through the
        // edit.
        assertEquals("https://files.example/k1/paper.pdf", body["attachments"].asJsonArray.single().asJsonObject["url"].asString)
    }

    @Test
    fun theOwnerDeletesIt() {
        backend.answer("DELETE", "/api/v1/announcements/77", 200, """{"message":"ok"}""")
        val preview = open()
        shadowOf(preview).clickMenuItem(R.id.option_delete)
        shadowOf(Looper.getMainLooper()).idle()
        (preview.deleteDialog.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("DELETE", "/api/v1/announcements/77")
        // Polls up to 200 times with 25 ms sleeps and does not throw; the assertion below reports
        // the failure.
        repeat(200) { if (!preview.isFinishing) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        assertTrue(preview.isFinishing)
        // The result code the test expects the preview to set after a delete.
        assertEquals(768, shadowOf(preview).resultCode)
    }

    /**
     * Checks the log before idling, so a request already sent returns at once. It polls up to 400
     * times, about ten seconds, then throws with every recorded request.
     */
    private fun waitFor(method: String, path: String): Backend.Request {
        repeat(400) {
            backend.requests().firstOrNull { it.method() == method && it.path() == path }?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        throw AssertionError("no $method $path; sent ${backend.requests()}")
    }
}
