/*
 * Walks through the feedback survey: the activity fetches a question, shows it in a bottom sheet,
 * and posts each picked option to that question's answers endpoint. Picking an option with a
 * childQuestionId fetches that question next, sending the id as the questionId query. Picking an
 * option with no child ends the survey with a dialog showing the option's responseText. The test
 * re-answers the GET between steps so that the second fetch returns question 6.
 */
package co.valmera.app.ui.common.chatV2

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

/** The feedback survey: the server's question, an answer leading to a second one, the last answer ends it with a thank-you. */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Delegates to the shared waitFor helper, passing this test's backend.
     */
    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    /**
     * Lays out the sheet's option list so its holders exist, taps the option text at the position,
     * then taps the sheet's apply button to submit.
     */
    private fun pick(sheet: FeedbackBottomSheet, position: Int) {
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rv_options)!!
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_option)!!.performClick()
        sheet.requireView().findViewById<Button>(R.id.btn_apply_filter)!!.performClick()
    }

    @Test
    fun answersGoToTheServerAndTheLastOneThanksTheUser() {
        // Question 5: option 11 leads to question 6, while option 12 has no child and would end
        // the survey.
        backend.answer("GET", "/api/v1/orgs/1/feedback", 200, """{"data":{"id":5,"heading":"How did you hear of us?",
            "subHeading":"","isMultiselect":0,"type":"single","options":[
            {"id":11,"name":"A friend","responseText":"","childQuestionId":6},
            {"id":12,"name":"An ad","responseText":"Thanks!","childQuestionId":null}]}}""")
        // Each question's answers go to a path holding its own id, so both 5 and 6 are answered
        // here in advance.
        backend.answer("POST", "/api/v1/orgs/1/feedback/5/answers", 200, "{}")
        backend.answer("POST", "/api/v1/orgs/1/feedback/6/answers", 200, "{}")
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, Intent(app, FeedbackActivity::class.java)).setup().get()
        // The sheet's view exists only after the GET answer has been handled and the sheet shown.
        waitFor { activity.bottomSheet?.view != null }
        val sheet = activity.bottomSheet!!
        assertEquals("How did you hear of us?", sheet.requireView().findViewById<TextView>(R.id.tv_heading)!!.text.toString())

        // "A friend" leads to question 6
        backend.answer("GET", "/api/v1/orgs/1/feedback", 200, """{"data":{"id":6,"heading":"Which friend?",
            "subHeading":"","isMultiselect":0,"type":"single","options":[
            {"id":21,"name":"A tutor","responseText":"Glad they told you!","childQuestionId":null}]}}""")
        pick(sheet, 0)
        waitFor { sheet.requireView().findViewById<TextView>(R.id.tv_heading)!!.text.toString() == "Which friend?" }
        // The second fetch names the child question of option 11 in its questionId query.
        assertEquals("6", backend.requests().last { it.method() == "GET" }.query("questionId"))

        // Option 21 has no child question, so this pick is expected to end the survey.
        pick(sheet, 0)
        // the thank-you dialog (the sheet is a dialog too)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_message) != null }
        val answers = backend.requests().filter { it.method() == "POST" }
        // One POST per pick, each carrying only the picked option id: 11 for question 5, then 21
        // for question 6.
        assertEquals(listOf("""{"optionIds":[11]}""", """{"optionIds":[21]}"""), answers.map { it.body() })
        assertEquals("/api/v1/orgs/1/feedback/6/answers", answers.last().path())
        // The closing text is the responseText of the last picked option.
        assertEquals("Glad they told you!", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message)!!.text.toString())
    }
}
