/*
 * Robolectric tests of EndSessionActivity for live session 77, opened for student 43 with the
 * org's live-class survey turned on. When the tutor ended the class, the screen shows that status
 * and an Exit button. It then fetches the survey from the Backend, shows it in
 * FeedbackLiveClassDialogFragment and posts the answers. When the student left, the primary button
 * starts SessionPreviewActivity with the session id, or with the batch paramList passed on
 * unchanged.
 */
package co.valmera.app.ui.antmedia

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.antmedia.ui.session.activities.SessionPreviewActivity
import co.valmera.app.ui.antmedia.ui.session.newLive.endSession.EndSessionActivity
import co.valmera.app.ui.antmedia.ui.session.newLive.endSession.FeedbackLiveClassDialogFragment
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants
import java.time.Duration

/** After the class: how it ended, the rating survey sent back, rejoining a class one left. */
@RunWith(RobolectricTestRunner::class)
class EndSessionActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.saveUserId(43)
        app.preferenceStore.setUserType(AppConstants.UserType.STUDENT.value)
        // The survey setting is on, so a tutor-ended session fetches the survey; the rejoin tests
        // register no survey answer.
        app.preferenceStore.setOrgDetailsJson("""{"liveClassSurveyEnabled":1}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Unlike the shared waitFor, this moves the main looper's clock on by 50 ms each round, so
     * delayed posts also run, for up to 400 rounds.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out; sent ${backend.requests()}")
    }

    /**
     * Only tutorEnded, entityType and paramList vary; the other createIntent arguments stay fixed,
     * including 77, the session id used in the Backend paths and the rejoin extra.
     */
    private fun open(tutorEnded: Boolean, entityType: String = "course", paramList: String? = null) = Robolectric.buildActivity(EndSessionActivity::class.java,
        EndSessionActivity.createIntent(app, "Physics live", false, false, tutorEnded, "0", 77, "course", 1, paramList,
            "COURSE", entityType, null, false, null, "", "", false, null)).setup().get()

    @Test
    fun theEducatorEndedAndTheRatingIsSentBack() {
        // Two questions: a required rating, and a free input whose ratingTexts supply the title
        // shown for a rating.
        backend.answer("GET", "/api/v1/orgs/1/live-sessions/77/survey", 200, """{"data":{"surveyId":"s1","questions":[
            {"id":"q1","type":"rating","name":"Rate the class","isRequired":true},
            {"id":"q2","type":"input","ratingTexts":["Sorry to hear","Good","Great"]}]}}""")
        backend.answer("POST", "/api/v1/orgs/1/live-sessions/77/survey", 200, """{"message":"ok"}""")
        val activity = open(tutorEnded = true)
        assertEquals("The educator has ended the session", activity.findViewById<TextView>(R.id.tvStatus)!!.text.toString())
        assertEquals("Exit", activity.findViewById<Button>(R.id.btnPrimary)!!.text.toString())

        // The survey dialog appears only after the fetched survey comes back, so the test waits
        // for its fragment tag.
        waitFor { activity.supportFragmentManager.findFragmentByTag(FeedbackLiveClassDialogFragment.getTag()) != null }
        val survey = activity.supportFragmentManager.findFragmentByTag(FeedbackLiveClassDialogFragment.getTag())!!.requireView()
        assertEquals("Rate the class", survey.findViewById<TextView>(R.id.tvSurveyName)!!.text.toString())
        survey.findViewById<RatingBar>(R.id.ratingBar)!!.rating = 5f
        // A rating of 5 shows "Great", the last of the three ratingTexts.
        assertEquals("Great", survey.findViewById<TextView>(R.id.tvRatingTitle)!!.text.toString())
        survey.findViewById<EditText>(R.id.etRatingFeedback)!!.setText("Loved it")
        survey.findViewById<View>(R.id.btnSubmit)!!.performClick()
        waitFor { backend.requests().any { it.method() == "POST" } }
        val answers = JsonParser.parseString(backend.requests().first { it.method() == "POST" }.body()).asJsonObject
        assertEquals("s1", answers["surveyId"].asString)
        // The answers follow question order: the rating as the text "5", then the typed feedback.
        assertEquals(listOf("5", "Loved it"), answers["answers"].asJsonArray.map { it.asJsonObject["answerText"].asString })
    }

    @Test
    fun aStudentWhoLeftCanRejoin() {
        val activity = open(tutorEnded = false)
        assertEquals("You left the session", activity.findViewById<TextView>(R.id.tvStatus)!!.text.toString())
        activity.findViewById<View>(R.id.btnPrimary)!!.performClick()
        val rejoin = shadowOf(activity).nextStartedActivity
        assertEquals(SessionPreviewActivity::class.java.name, rejoin.component!!.className)
        // The session id reaches the preview screen as a string extra.
        assertEquals("77", rejoin.getStringExtra("LIVE_SESSION_ID"))
    }

    @Test
    fun aStudentWhoLeftABatchsClassRejoinsItsSession() {
        val list = """{"entityType":"batch","entityIds":["B7"],"sessionId":88,"batchCode":"B7"}"""
        val activity = open(tutorEnded = false, entityType = "batch", paramList = list)
        activity.findViewById<View>(R.id.btnPrimary)!!.performClick()
        val rejoin = shadowOf(activity).nextStartedActivity
        assertEquals(SessionPreviewActivity::class.java.name, rejoin.component!!.className)
        // With a batch entityType, the paramList JSON is passed on as PARAM_LIST exactly as given.
        assertEquals(list, rejoin.getStringExtra("PARAM_LIST"))
    }
}
