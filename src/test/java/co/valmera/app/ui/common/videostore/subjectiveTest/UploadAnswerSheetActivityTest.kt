/*
 * Tests the answer-sheet upload screen as a student. On start the activity shows a bottom sheet
 * tagged "UploadImageBottomSheet". Choosing the gallery starts an ACTION_GET_CONTENT picker for
 * result, and the test answers it with a real cache file as clip data. The first test follows the
 * upload all the way: a signed-URL request, a PUT of the file bytes to the URL it returns on the
 * stub, the submit of the attachments, and a preview deeplink that opens the web view. The second
 * test checks that once a count of one sheet is reached, a further gallery pick starts no picker
 * and views g and c switch visibility.
 */
package co.valmera.app.ui.common.videostore.subjectiveTest

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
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
import utils.AppConstants

/**
 * A subjective test's answer sheets: a photo picked from the gallery is uploaded, the sheets
 * are submitted for the student's test and the answers' preview opens.
 */
@RunWith(RobolectricTestRunner::class)
class UploadAnswerSheetActivityTest {
    private lateinit var backend: Backend
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit()
            .putInt("PREF_KEY_ORG_ID", 1).putInt("PREF_KEY_USER_TYPE", AppConstants.UserType.STUDENT.value).commit()
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Unlike the other polling helpers, this one throws on timeout and includes the requests
     * recorded so far, which shows where a stalled flow stopped.
     */
    private fun await(what: String, done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what; requests ${backend.requests()}")
    }

    @Test
    fun aPhotoFromTheGalleryIsUploadedAndSubmitted() {
        // The signed URL points back at the stub so the file PUT gets recorded. publicUrl is the
        // value the submit must carry as the attachment url.
        backend.answer("POST", "/api/v1/uploads/signed-url", 200,
            """{"data":[{"uploadSignedUrl":"${backend.url()}storage/p1","publicUrl":"https://files.example/p1","id":1}]}""")
        backend.answer("PUT", "/storage/p1", 200, "{}")
        backend.answer("POST", "/api/v1/tests/t-4/students/st-9/answer-sheets", 200,
            """{"data":{"previewDeeplink":{"screen":"UTIL_WEBVIEW","paramOne":"https://cms.example/answers/9"}}}""")
        // FILES_COUNT is given as a String. In TEST_DETAILS, testId and studentTestId build the
        // submit path, and contentId must appear in the body.
        val intent = Intent(app, UploadAnswerSheetActivity::class.java).putExtra("FILES_COUNT", "3")
            .putExtra("TEST_DETAILS", """{"testId":"t-4","studentTestId":"st-9","contentId":11}""")
        val activity = Robolectric.buildActivity(UploadAnswerSheetActivity::class.java, intent).setup().get()
        // Idles so the bottom sheet's fragment transaction has run before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = activity.supportFragmentManager.findFragmentByTag("UploadImageBottomSheet") as UploadAnswersBottomSheet
        sheet.requireView().findViewById<View>(R.id.tv_gallery)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // 4096 bytes, each of value 7. That length is checked later against the PUT body.
        val photo = File(app.cacheDir, "page1.jpg").apply { writeBytes(ByteArray(4096) { 7 }) }
        // The picked file is returned through clipData, not through data.
        val data = Intent().apply { clipData = ClipData.newRawUri("photos", Uri.fromFile(photo)) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data)
        shadowOf(Looper.getMainLooper()).idle()
        // Drops the picker from the recorded starts, so the later peek sees only the preview
        // launch.
        shadowOf(activity).clearNextStartedActivities() // the picker
        // The expected text is the plural resource for a count of 1, formatted with 1.
        assertEquals(app.resources.getQuantityString(R.plurals.x_answer_sheet, 1, 1), activity.findViewById<TextView>(R.id.n)!!.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.o)!!.visibility)

        activity.findViewById<View>(R.id.d)!!.performClick()
        await("the submitted sheets") { backend.requests().any { it.path() == "/api/v1/tests/t-4/students/st-9/answer-sheets" } }
        val body = JsonParser.parseString(backend.requests().single { it.path().endsWith("/answer-sheets") }.body()).asJsonObject
        assertEquals(11, body["contentId"].asInt)
        assertEquals("https://files.example/p1", body["attachments"].asJsonArray.single().asJsonObject["url"].asString)
        // The PUT body's length matches the file's 4096 bytes, so the whole file was sent.
        assertEquals(4096, backend.requests().single { it.method() == "PUT" }.body().length)
        // The preview is a plain start, not a start for result.
        await("the answers' preview") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(CommonWebViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theAddButtonGivesWayToTheLimitOnceTheSheetsAreFull() {
        // A count of "1" with no stub answers registered; this test never submits.
        val intent = Intent(app, UploadAnswerSheetActivity::class.java).putExtra("FILES_COUNT", "1")
        val activity = Robolectric.buildActivity(UploadAnswerSheetActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("UploadImageBottomSheet") as UploadAnswersBottomSheet
        sheet.requireView().findViewById<View>(R.id.tv_gallery)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        val photo = File(app.cacheDir, "page2.jpg").apply { writeBytes(ByteArray(2048) { 1 }) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri("p", Uri.fromFile(photo)) })
        // Clicking c opens a new bottom sheet. The last one in the fragment manager is taken,
        // since the earlier sheet may still be listed.
        activity.findViewById<View>(R.id.c)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val again = activity.supportFragmentManager.fragments.filterIsInstance<UploadAnswersBottomSheet>().last()
        again.requireView().findViewById<View>(R.id.tv_gallery)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the one allowed sheet, g must be visible, c gone and no picker started.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.g)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.c)!!.visibility)
        assertTrue(shadowOf(activity).peekNextStartedActivityForResult() == null)
    }
}
