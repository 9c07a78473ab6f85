/*
 * Robolectric tests fill in the homework form of the add homework activity and submit it against a
 * stub backend. The form is the attachment fragment, found by tag; a topic, a date from the picker
 * and one file are set before submit. A 2048-byte file is expected to be uploaded first: a POST
 * asks for a signed URL, then the raw bytes are PUT there. Only after that is the assignment
 * POSTed with the file's public URL. A one-byte file is expected to stop the submission with a
 * toast and no requests.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.createupdate.create

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import attachments.AttachmentFragment
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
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
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import utils.AppConstants
import java.io.File

/** A tutor creates a homework with an attachment; the file goes up first, then the assignment. */
@RunWith(RobolectricTestRunner::class)
class AddHomeworkActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.TUTOR.value)
        }
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Hands polling to the shared waitFor together with this test's backend.
     */
    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    @Test
    fun theHomeworkIsSentWithItsUploadedAttachment() {
        // The signed URL points back at the stub's storage/f1, so the upload PUT lands here too.
        // publicUrl is the value the assignment body must then carry as its attachment.
        backend.answer("POST", "/api/v1/uploads/signed-url", 200,
            """{"data":[{"uploadSignedUrl":"${backend.url()}storage/f1","publicUrl":"https://files.example/f1.pdf","id":1}]}""")
        backend.answer("PUT", "/storage/f1", 200, "{}")
        backend.answer("POST", "/api/v1/batches/7/assignments", 200, """{"data":{}}""")
        val intent = Intent(app, AddHomeworkActivity::class.java)
            .putExtra("PARAM_BATCH_ID", 7).putExtra("PARAM_BATCH_CODE", "B7").putExtra("PARAM_TOTAL_STU", 3)
        val activity = Robolectric.buildActivity(AddHomeworkActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The looper is idled first so the fragment transaction has run and the tag lookup finds
        // it.
        val form = activity.supportFragmentManager.findFragmentByTag(AttachmentFragment.FRAGMENT_TAG) as AttachmentFragment
        val root = form.requireView()

        root.findViewById<EditText>(R.id.et_topic)!!.setText("Fractions")
        root.findViewById<android.view.View>(R.id.tv_submission_date)!!.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The file holds 2048 bytes of x; the second test shows that a one-byte file is refused.
        val worksheet = File.createTempFile("worksheet", ".pdf").apply { writeText("x".repeat(2048)) }
        form.addFiles(listOf(worksheet.path))
        root.findViewById<Button>(R.id.btn_submit)!!.performClick()

        // The assignment POST comes last in the chain, so waiting for it also waits for the
        // upload.
        idleUntil { backend.requests().any { it.path() == "/api/v1/batches/7/assignments" } }
        val sent = backend.requests().first { it.path() == "/api/v1/batches/7/assignments" }.body()
        assertTrue(sent, sent.contains("\"topic\":\"Fractions\""))
        assertTrue(sent, sent.contains("\"attachment\":\"https://files.example/f1.pdf\""))
        // The PUT body must be the raw file contents, byte for byte.
        assertEquals("x".repeat(2048), backend.requests().first { it.method() == "PUT" }.body())
    }

    @Test
    fun aFileUnder1kbStopsTheWholeSubmission() {
        // No answers are registered in this test, since the expected outcome is that nothing is
        // sent.
        val intent = Intent(app, AddHomeworkActivity::class.java).putExtra("PARAM_BATCH_ID", 7).putExtra("PARAM_BATCH_CODE", "B7")
        val activity = Robolectric.buildActivity(AddHomeworkActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val form = activity.supportFragmentManager.findFragmentByTag(AttachmentFragment.FRAGMENT_TAG) as AttachmentFragment
        form.requireView().findViewById<EditText>(R.id.et_topic)!!.setText("Fractions")
        form.requireView().findViewById<android.view.View>(R.id.tv_submission_date)!!.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        form.addFiles(listOf(File.createTempFile("tiny", ".pdf").apply { writeText("x") }.path))
        form.requireView().findViewById<Button>(R.id.btn_submit)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.file_should_be_1kb_40mb), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // Not even the signed-URL request goes out, so the size check runs before any upload.
        assertTrue(backend.requests().isEmpty())
    }
}
