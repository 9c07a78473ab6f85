/*
 * Adds a YouTube video to batch 7 as a tutor, with the video-details GET and the batch-video POST
 * stubbed in setup. open() starts the add-resource screen with PARAM_FREE_RESOURCE false and a
 * BatchList for batch 7. The same action button is pressed twice. The first press checks the link,
 * which makes the details layout visible with the fetched title and duration. The second press
 * saves the video, after which the POST body and the result code are read.
 */
package co.valmera.app.ui.tutor.batchdetails.resources

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity
import co.valmera.app.waitFor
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
import utils.AppConstants

/**
 * A tutor adds a YouTube video to a batch: the link is checked and the video's details
 * shown, then the video is saved with the title as edited. A link that is not YouTube's is refused
 * without asking the server.
 */
@RunWith(RobolectricTestRunner::class)
class AddResourceActivityTest {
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
        // The duration PT4M13S uses the ISO 8601 duration form (4 minutes, 13 seconds), which the
        // screen is expected to show as "4:13".
        backend.answer("GET", "/api/v1/youtube/videos/dQw4w9WgXcQ", 200, """{"data":{"snippet":{"title":"Vectors, part 1",
            "thumbnails":{"medium":{"url":"https://img.example/v.jpg"}},"liveBroadcastContent":"none"},"contentDetails":{"duration":"PT4M13S"}}}""")
        backend.answer("POST", "/api/v1/batches/7/videos", 200, """{"message":"added"}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    private fun open(): AddResourceActivity {
        // batchId 7 here matches the /batches/7/videos path of the stubbed POST.
        val batch = BatchList().apply { batchId = 7; batchCode = "B7"; name = "Physics XI" }
        val intent = Intent(app, AddResourceActivity::class.java).putExtra("PARAM_FREE_RESOURCE", false).putExtra("param_batch_details", batch)
        return Robolectric.buildActivity(AddResourceActivity::class.java, intent).setup().get()
    }

    @Test
    fun aCheckedLinkIsSavedToTheBatchWithItsEditedTitle() {
        val activity = open()
        // A youtu.be short link. The key after the slash is the one in the stubbed GET path and in
        // the saved videoKey.
        activity.findViewById<EditText>(R.id.et_enter_link)!!.setText("https://youtu.be/dQw4w9WgXcQ")
        activity.findViewById<View>(R.id.action_button)!!.performClick()
        // The details layout becoming visible marks the end of the link check; the duration and
        // title are read only after that.
        idleUntil { activity.findViewById<View>(R.id.details_layout)!!.visibility == View.VISIBLE }
        assertEquals("4:13", activity.findViewById<android.widget.TextView>(R.id.duration_text)!!.text.toString())
        val title = activity.findViewById<EditText>(R.id.et_enter_title)!!
        assertEquals("Vectors, part 1", title.text.toString())

        // The title is changed between the check and the save, so the assertion below shows that
        // the edited text is sent, not the fetched one.
        title.setText("Vectors - introduction")
        activity.findViewById<View>(R.id.action_button)!!.performClick()
        idleUntil { activity.isFinishing }
        // first {} throws if no request was made to the batch-video path.
        val saved = JsonParser.parseString(backend.requests().first { it.path() == "/api/v1/batches/7/videos" }.body()).asJsonObject
        assertEquals("Vectors - introduction", saved["title"].asString)
        assertEquals("dQw4w9WgXcQ", saved["videoKey"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aLinkThatIsNotYoutubesIsRefused() {
        val activity = open()
        activity.findViewById<EditText>(R.id.et_enter_link)!!.setText("https://example.com/video")
        activity.findViewById<View>(R.id.action_button)!!.performClick()
        // A single idle is enough here, since no network answer is awaited. The empty request list
        // and the details layout still GONE show that the link was refused on the device.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(backend.requests().isEmpty())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.details_layout)!!.visibility)
    }
}
