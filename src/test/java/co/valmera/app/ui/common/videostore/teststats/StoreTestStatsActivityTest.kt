/*
 * Tests the screen that shows a student's stats for a course test, opened with course, content and
 * batch-test ids, the attempt count and a CMS url as extras. The stats come from the stub at a
 * path built from course 3, content 11 and test bt-7. The test waits until the last rank appears,
 * then checks the number formatting, grade case, rank change, attempts left, section visibility
 * and the solution buttons. A reattempt is started for result. Even when the reattempt comes back
 * cancelled, the stats screen finishes with RESULT_OK.
 */
package co.valmera.app.ui.common.videostore.teststats

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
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
 * A student's result of a course test, opened as the course's content list opens it: the
 * first and the last attempt, the rank change between them, attempts left and the reattempt.
 */
@RunWith(RobolectricTestRunner::class)
class StoreTestStatsActivityTest {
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
     * Reads a TextView's text; the !! fails the test if the id is not in the layout.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun firstAndLastAttemptAreShownAndAReattemptOpensTheTest() {
        // The first attempt has sections but no solutionUrl, while the last attempt has a
        // solutionUrl. So the sections show, the first solution button is hidden, and the last one
        // opens its url.
        backend.answer("GET", "/api/v1/courses/3/contents/11/tests/bt-7/stats", 200, """{"data":{
            "firstAttempt":{"scoredMarks":12,"maxMarks":20,"avgMarks":10.5,"rank":5,"yourGrade":"b","timeTaken":"20 min",
                "sections":[{"sectionName":"Algebra","scoredMarks":7,"maxMarks":10}]},
            "lastAttempt":{"scoredMarks":17.5,"maxMarks":20,"rank":2,"yourGrade":"a","solutionUrl":"https://cms.example/solutions/7"}}}""")
        val intent = Intent(app, StoreTestStatsActivity::class.java)
            .putExtra("PARAM_COURSE_ID", 3).putExtra("PARAM_BATCH_TEST_ID", "bt-7").putExtra("PARAM_CONTENT_ID", 11)
            .putExtra("PARAM_TEST_NAME", "Algebra weekly").putExtra("PARAM_NO_OF_ATTEMPTS", 2)
            .putExtra("PARAM_IS_TEST_NATIVE", 0).putExtra("PARAM_CMS_URL", "https://cms.example/tests/7")
        val activity = Robolectric.buildActivity(StoreTestStatsActivity::class.java, intent).setup().get()
        // Waits inline until the last rank reads "2", which means the response has been applied.
        // The loop does not fail on timeout.
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (text(activity, R.id.tv_last_rank) == "2") break
            Thread.sleep(25)
        }

        // Scores are shown with two decimals (12 → "12.00", 17.5 → "17.50") and grades in upper
        // case (b → B, a → A).
        assertEquals("12.00", text(activity, R.id.tv_first_score))
        assertEquals("B", text(activity, R.id.tv_first_grade))
        assertEquals("17.50", text(activity, R.id.tv_last_score))
        assertEquals("A", text(activity, R.id.tv_last_grade))
        // The rank change is the first rank minus the last rank: 5 − 2 = 3.
        assertEquals("3", text(activity, R.id.tv_rank_change))
        // The expected text is the attempts-left string formatted with 2, the same value passed as
        // PARAM_NO_OF_ATTEMPTS.
        assertEquals(activity.getString(R.string.you_have_more_attemots_left, 2), text(activity, R.id.tv_attempts_left))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_sections)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_first_solution)!!.visibility)

        // The solution opens in CMSWebviewActivity, with the last attempt's solutionUrl as its
        // PARAM_CMS_URL.
        activity.findViewById<View>(R.id.btn_last_solution)!!.performClick()
        val solution = shadowOf(activity).nextStartedActivity
        assertEquals(CMSWebviewActivity::class.java.name, solution.component!!.className)
        assertEquals("https://cms.example/solutions/7", solution.getStringExtra("PARAM_CMS_URL"))

        // The reattempt carries the PARAM_CMS_URL from the intent. Its RESULT_CANCELED answer
        // still ends with this screen finishing with RESULT_OK.
        activity.findViewById<View>(R.id.btn_reattempt)!!.performClick()
        val reattempt = shadowOf(activity).nextStartedActivityForResult
        assertEquals("https://cms.example/tests/7", reattempt.intent.getStringExtra("PARAM_CMS_URL"))
        shadowOf(activity).receiveResult(reattempt.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
