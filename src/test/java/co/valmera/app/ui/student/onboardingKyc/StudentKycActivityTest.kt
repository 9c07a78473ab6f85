/*
 * Tests the student onboarding survey screen against a stub backend. open starts it with a survey
 * id, as a deeplink would, and waits until the question list holds the expected count and is laid
 * out. Submit stays disabled until every required question has an answer, either a picked option
 * or typed text. Submitting posts the answers and finishes the activity, and each test reads the
 * single POST body.
 */
package co.valmera.app.ui.student.onboardingKyc

import android.content.Intent
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend

/**
 * The student's onboarding survey, opened as a deeplink opens it (the survey id): submit
 * waits for the required question, and the picked answer reaches the backend; a required text
 * question is answered by typing it.
 */
@RunWith(RobolectricTestRunner::class)
class StudentKycActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // Only an access token is stored; no user type or login mode is set.
        ApplicationProvider.getApplicationContext<ValmeraApplication>().preferenceStore.setAccessToken("student-token")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    /** Opens the survey as a deeplink does, once its [questions] are listed and laid out. */
    private fun open(surveyId: String, questions: Int): StudentKycActivity {
        // The survey id is the only extra, matching what a deeplink supplies.
        val intent = Intent(ApplicationProvider.getApplicationContext(), StudentKycActivity::class.java)
            .putExtra("PARAM_SURVEY_ID", surveyId)
        val activity = Robolectric.buildActivity(StudentKycActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvQuestions)!!
        // The item count matching the expected number of questions is the sign that the survey
        // answer was bound.
        idleUntil { list.adapter?.itemCount == questions }
        // Laying out at 1000 by 2000 creates the row views, so findViewHolderForAdapterPosition
        // returns holders instead of null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return activity
    }

    @Test
    fun requiredQuestionGatesSubmitAndTheAnswerIsSent() {
        // q1 is a required single choice with option ids 1 and 2, and q2 is optional text, so only
        // q1 decides whether submit is enabled.
        backend.answer("GET", "/api/v1/surveys/s1", 200, """{"data":{"_id":"s1","headerInfo":{"title":"About you"},
            "questions":[{"_id":"q1","name":"Your class","type":"single_select","isRequired":true,
                          "options":[{"id":1,"text":"Class 9"},{"id":2,"text":"Class 10"}]},
                         {"_id":"q2","name":"Your school","type":"text","isRequired":false,"options":[]}]}}""")
        // Picking option 2 fetches follow-up questions for that option; an empty list keeps the
        // survey at two questions.
        backend.answer("GET", "/api/v1/surveys/s1/questions/q1/options/2/questions", 200, """{"data":{"questions":[]}}""")
        backend.answer("POST", "/api/v1/surveys/s1/answers", 200, """{"message":"Thanks!"}""")
        val activity = open("s1", 2)
        val submit = activity.findViewById<Button>(R.id.btnSubmit)!!
        // Submit starts disabled because the required q1 has no answer yet.
        assertFalse(submit.isEnabled)

        val list = activity.findViewById<RecyclerView>(R.id.rvQuestions)!!
        val options = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<LinearLayout>(R.id.llOptions)!!
        (options.getChildAt(1) as CompoundButton).performClick()
        assertTrue(submit.isEnabled)
        submit.performClick()
        // The activity finishing marks the submit as done, and the POST is read after that.
        idleUntil { activity.isFinishing }

        val sent = backend.requests().single { it.method() == "POST" }
        assertEquals("/api/v1/surveys/s1/answers", sent.path())
        // The body is passed as the failure message so a mismatch shows what was sent; the option
        // id must appear as the string "2".
        assertTrue(sent.body(), sent.body().contains("\"questionId\":\"q1\"") && sent.body().contains("\"optionIds\":[\"2\"]"))
    }

    @Test
    fun aRequiredTextAnswerEnablesSubmitWhileTypedAndIsSent() {
        backend.answer("GET", "/api/v1/surveys/s2", 200, """{"data":{"_id":"s2","headerInfo":{"title":"About you"},
            "questions":[{"_id":"q1","name":"Your school","type":"text","isRequired":true,"options":[]}]}}""")
        backend.answer("POST", "/api/v1/surveys/s2/answers", 200, """{"message":"Thanks!"}""")
        val activity = open("s2", 1)
        val submit = activity.findViewById<Button>(R.id.btnSubmit)!!
        val list = activity.findViewById<RecyclerView>(R.id.rvQuestions)!!
        // This is a required text question with no options, so typing alone decides whether submit
        // is enabled.
        val answer = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.etAnswer)!!
        answer.setText("Green Valley")
        assertTrue(submit.isEnabled)
        // Clearing the text disables submit again, so the button follows every edit, not only the
        // first.
        answer.setText("")
        assertFalse(submit.isEnabled)

        // The body must carry this final text, not the earlier entry.
        answer.setText("Green Valley High")
        submit.performClick()
        idleUntil { activity.isFinishing }
        val sent = backend.requests().single { it.method() == "POST" }.body()
        assertTrue(sent, sent.contains("\"questionId\":\"q1\"") && sent.contains("\"answerText\":\"Green Valley High\""))
    }
}
