/*
 * Tests a student's homework screen against the stub backend; open builds it for homework 5 in
 * batch 7 and waits for the topic from the submission answer. One test picks a document from the
 * attachment dialog and lets the app fetch a signed URL, PUT the file to it and submit. It then
 * checks the submitted attachment and the uploaded size. The other test picks an image, which
 * opens the doodle editor, and returns edited paths with a request for more images, then checks
 * that the answer count still includes the edited image.
 */
package co.valmera.app.ui.student.batchdetails.homework

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
import com.google.gson.JsonParser
import com.xprep.library.doodling.DoodleActivity
import com.xprep.library.doodling.models.SelectedFile
import config.AppConfig
import dialogs.ConfirmDialog
import org.junit.After
import org.junit.Assert.assertEquals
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

/** A student opens a pending assignment, attaches a document and submits it; edited images stay when more are asked for. */
@RunWith(RobolectricTestRunner::class)
class StudentHomeworkDetailActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
    /**
     * The same path serves the GET that loads the assignment and the POST that submits it; the
     * tests tell them apart by method.
     */
    private val submission = "/api/v1/assignments/5/submission"

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.STUDENT.value)
        }
        // A pending assignment with no answers yet; tutorRemarks is the text the remarks view must
        // show.
        backend.answer("GET", submission, 200,
            """{"data":{"topic":"Fractions","tutorName":"Asha","status":"pending","statusColor":"#FFB300","statusValueToShow":"Pending",
               "tutorRemarks":"Show your working","submissionDate":1000,"canSubmit":true,"answers":[]}}""")
        backend.answer("POST", submission, 200, """{"message":"submitted"}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    private fun open(): StudentHomeworkDetailActivity {
        val intent = Intent(app, StudentHomeworkDetailActivity::class.java).putExtra("PARAM_HOMEWORK_ID", 5).putExtra("PARAM_BATCH_ID", 7)
        val activity = Robolectric.buildActivity(StudentHomeworkDetailActivity::class.java, intent).setup().get()
        // Waiting for the topic from the GET answer makes sure the screen has loaded before any
        // tap.
        idleUntil { activity.findViewById<TextView>(R.id.tv_topic)!!.text.toString() == "Fractions" }
        return activity
    }

    @Test
    fun anAttachedDocumentIsUploadedAndSubmitted() {
        // The signed URL points back at the stub backend, so the upload that follows reaches the
        // PUT answer queued next; publicUrl is the value the submission must reference.
        backend.answer("POST", "/api/v1/uploads/signed-url", 200,
            """{"data":[{"uploadSignedUrl":"${backend.url()}storage/d1","publicUrl":"https://files.example/d1","id":1}]}""")
        backend.answer("PUT", "/storage/d1", 200, "{}")
        val activity = open()
        assertEquals("Show your working", activity.findViewById<TextView>(R.id.tv_tutor_remarks)!!.text.toString())

        activity.findViewById<View>(R.id.btn_add_attachment)!!.performClick()
        // ll_doc chooses documents in the dialog the add button opens; the picker it starts is
        // read from the shadow instead of being shown.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_doc)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Writes 4096 bytes, each 7, to the cache so the file exists and has a known size.
        val doc = File(app.cacheDir, "answer.pdf").apply { writeBytes(ByteArray(4096) { 7 }) }
        // The document comes back in clipData, the same form a multi-select picker returns.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri("docs", Uri.fromFile(doc)) })
        // Idling the main looper lets the code that handles the picked file run before submit is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.b_submit)!!.performClick()
        // A ConfirmDialog showing is the sign that submission is done, and the POST body is read
        // only after it.
        idleUntil { ShadowDialog.getLatestDialog() is ConfirmDialog }
        val body = JsonParser.parseString(backend.requests().single { it.method() == "POST" && it.path() == submission }.body()).asJsonObject
        assertEquals("https://files.example/d1", body["answers"].asJsonArray.single().asJsonObject["attachment"].asString)
        // Each byte is 7, a one-byte character, so the PUT body's string length equals the file's
        // 4096 bytes, which shows the whole file was sent.
        assertEquals(4096, backend.requests().single { it.method() == "PUT" }.body().length)
    }

    @Test
    fun imagesEditedBeforeAskingForMoreAreKept() {
        val activity = open()
        activity.findViewById<View>(R.id.btn_add_attachment)!!.performClick()
        // ll_image chooses images; a picked image then goes to an editor before it is attached.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_image)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        val image = File(app.cacheDir, "page1.png").apply { writeBytes(ByteArray(2048) { 1 }) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri("images", Uri.fromFile(image)) })
        shadowOf(Looper.getMainLooper()).idle()
        val editor = shadowOf(activity).nextStartedActivityForResult
        // The next started activity must be the doodle editor.
        assertEquals(DoodleActivity::class.java.name, editor.intent.component!!.className)

        // The editor returns the edited file together with IS_MORE_IMAGES_REQUEST true, the case
        // where the student asks to add more images.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, Intent()
            .putParcelableArrayListExtra("EDITED_IMAGE_PATHS", arrayListOf(SelectedFile(image.absolutePath, Uri.fromFile(image))))
            .putExtra("IS_MORE_IMAGES_REQUEST", true))
        // "(1)" counts the edited image, so asking for more images did not drop it.
        assertEquals("Your answer (1)", activity.findViewById<TextView>(R.id.tv_your_answer)!!.text.toString())
    }
}
