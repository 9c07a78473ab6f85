/*
 * Runs CustomGradingActivity against a local Backend with six grade bands, A to F, in which each
 * band's min equals the max of the band above it. Org id 1 and the tutor user type are written
 * straight into the valmera_pref shared preferences. The GET and PUT grading-settings paths are
 * answered. The tests then edit the min and max EditTexts inside each band's layout. Saving
 * finishes the activity only after a PUT, while refused input keeps the activity open and sends
 * nothing.
 */
package co.valmera.app.ui.common.customgrading

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import com.google.gson.JsonParser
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import utils.AppConstants

/**
 * Custom grade bands from Settings: the org's bands load, a changed top band moves the next
 * band's max with it and the whole set is saved; bands that leave a gap are refused.
 */
@RunWith(RobolectricTestRunner::class)
class CustomGradingActivityTest {
    private lateinit var backend: Backend
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // commit() writes synchronously, so both values are stored before any activity is built.
        app.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit()
            .putInt("PREF_KEY_ORG_ID", 1).putInt("PREF_KEY_USER_TYPE", AppConstants.UserType.TUTOR.value).commit()
        backend.answer("GET", "/api/v1/orgs/1/grading-settings", 200, """{"data":{"A":{"min":90,"max":100},
            "B":{"min":80,"max":90},"C":{"min":70,"max":80},"D":{"min":60,"max":70},"E":{"min":50,"max":60},"F":{"min":0,"max":50}}}""")
        backend.answer("PUT", "/api/v1/orgs/1/grading-settings", 200, """{"message":"Saved"}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Drains the main looper and polls up to 400 times, 25 ms apart (about 10 s). On timeout it
     * fails with the requests seen so far, which shows which call never happened.
     */
    private fun await(what: String, done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what; requests ${backend.requests()}")
    }

    private fun open(): CustomGradingActivity {
        val activity = Robolectric.buildActivity(CustomGradingActivity::class.java, Intent(app, CustomGradingActivity::class.java)).setup().get()
        // Band C's max reading 80 shows that the GET reply has been bound into the fields.
        await("the bands") { field(activity, R.id.layout_grade_c, R.id.et_max).text.toString() == "80" }
        return activity
    }

    /**
     * All bands reuse the same child ids, so the field is looked up inside the band's own view.
     */
    private fun field(activity: CustomGradingActivity, band: Int, id: Int): EditText =
        activity.findViewById<android.view.View>(band)!!.findViewById(id)!!

    @Test
    fun aChangedTopBandMovesTheNextBandsMaxAndAllBandsAreSaved() {
        val activity = open()
        // Lowering A's min from 90 to 85 must set B's max to 85 straight away, so the bands stay
        // contiguous.
        field(activity, R.id.layout_grade_a, R.id.et_min).setText("85")
        assertEquals("85", field(activity, R.id.layout_grade_b, R.id.et_max).text.toString())

        activity.findViewById<android.view.View>(R.id.btn_save)!!.performClick()
        await("the saved bands") { activity.isFinishing }
        val grades = JsonParser.parseString(backend.requests().single { it.method() == "PUT" }.body()).asJsonObject["grades"].asJsonObject
        // The saved grades are keyed from the lowest band to the highest, F first and A last.
        assertEquals(listOf("F", "E", "D", "C", "B", "A"), grades.keySet().toList())
        assertEquals(85, grades["A"].asJsonObject["min"].asInt)
        assertEquals(100, grades["A"].asJsonObject["max"].asInt)
        assertEquals(85, grades["B"].asJsonObject["max"].asInt)
        assertEquals(0, grades["F"].asJsonObject["min"].asInt)
    }

    @Test
    fun bandsThatLeaveAGapAreRefused() {
        val activity = open()
        // C's max of 75 leaves a gap up to B's min of 80, so the save is refused with the
        // continuity toast.
        field(activity, R.id.layout_grade_c, R.id.et_max).setText("75")
        activity.findViewById<android.view.View>(R.id.btn_save)!!.performClick()
        assertEquals(app.getString(R.string.values_should_be_continuous), ShadowToast.getTextOfLatestToast())

        // The gap is closed first, so an empty E min is the only fault left for the next save.
        field(activity, R.id.layout_grade_c, R.id.et_max).setText("80")
        field(activity, R.id.layout_grade_e, R.id.et_min).setText("")
        activity.findViewById<android.view.View>(R.id.btn_save)!!.performClick()
        assertEquals(app.getString(R.string.value_cant_be_empty), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // Neither refused save reaches the server.
        assertTrue(backend.requests().none { it.method() == "PUT" })
    }
}
