/*
 * Drives the landing-screen picker for a push against a stub HTTP backend under Robolectric. Each
 * test's setup points the app's base URL at the backend and stores a token, user id and tutor
 * type. It then registers one answer listing three landing pages: a plain screen, a screen with a
 * parameter list and a URL screen. open() builds the activity and pumps the main looper until the
 * three rows appear. The tests then click a row and the done button and read the activity's result
 * intent.
 */
package co.valmera.app.ui.common.notifications

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.notifications.landing.LandingActivity
import co.valmera.app.ui.common.notifications.landing.LandingModel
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
import stubs.backend.Backend
import utils.AppConstants

/** A push's landing screen: a screen with its first parameter picked and handed back; a URL screen waits for a valid URL. */
@RunWith(RobolectricTestRunner::class)
class LandingActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
        // Row order follows this array: index 0 is Home, index 1 is the batch screen whose
        // paramOne offers ids 3 and 4, and index 2 is the browser screen typed "url".
        // totalNotificationsSent 12 comes back as the result's count.
        backend.answer("GET", "/api/v1/orgs/1/notifications/landing-screens", 200, """{"data":{"totalNotificationsSent":12,"landingPages":[
            {"name":"Home","value":"SCREEN_HOME"},
            {"name":"A batch","value":"SCREEN_BATCH","paramOne":{"label":"Batch","values":[{"id":3,"name":"Physics XI"},{"id":4,"name":"Maths XII"}]}},
            {"name":"A website","value":"UTIL_BROWSER","type":"url"}]}}""")
    }

    /**
     * Shuts the stub server after every test, so the next start() builds a new one with no
     * leftover answers or recorded requests.
     */
    @After
    fun stop() = backend.shutdown()

    private fun open(): LandingActivity {
        // setup() takes the activity through create, start and resume before any rows are awaited.
        val activity = Robolectric.buildActivity(LandingActivity::class.java, Intent(app, LandingActivity::class.java)).setup().get()
        val rows = activity.findViewById<LinearLayout>(R.id.ll_landing_screens)!!
        // Polls up to 400 times with 25 ms sleeps, about ten seconds. Each round idles the main
        // looper so posted work can add rows, and the real-thread sleep gives the backend time to
        // answer.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (rows.childCount == 3) return activity
            Thread.sleep(25)
        }
        // On timeout the message lists what the backend received, which separates a request never
        // sent from rows never drawn.
        throw AssertionError("timed out; sent ${backend.requests()}")
    }

    private fun row(activity: LandingActivity, index: Int) =
        activity.findViewById<LinearLayout>(R.id.ll_landing_screens)!!.getChildAt(index)

    @Test
    fun aScreenWithItsParameterIsPicked() {
        val activity = open()
        // Row 1 is picked without touching its parameter; the asserted paramOne id of 3 is the
        // first value in that row's list.
        row(activity, 1).findViewById<View>(R.id.rlScreenName)!!.performClick()
        activity.findViewById<View>(R.id.btn_done)!!.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        val model = result.getParcelableExtra<LandingModel>("param_landing_model")!!
        assertEquals("SCREEN_BATCH", model.value)
        assertEquals(3, model.paramOne!!.id)
        // 12 is the totalNotificationsSent from the stubbed response, handed back alongside the
        // model.
        assertEquals(12, result.getIntExtra("TOTAL_NOTIFICATION_COUNT", 0))
    }

    @Test
    fun aUrlScreenWaitsForAValidUrl() {
        val activity = open()
        row(activity, 2).findViewById<View>(R.id.rlScreenName)!!.performClick()
        val done = activity.findViewById<View>(R.id.btn_done)!!
        // Choosing the URL row alone leaves done disabled. Text that is not a URL keeps it
        // disabled, and a well-formed https address enables it.
        assertFalse(done.isEnabled)
        val url = row(activity, 2).findViewById<EditText>(R.id.et_url)!!
        url.setText("not a url")
        assertFalse(done.isEnabled)
        url.setText("https://valmera.example/offers")
        assertTrue(done.isEnabled)
        done.performClick()
        val model = shadowOf(activity).resultIntent.getParcelableExtra<LandingModel>("param_landing_model")!!
        assertEquals("UTIL_BROWSER", model.value)
        // For a URL screen the typed address travels in paramOne.name rather than in a separate
        // extra.
        assertEquals("https://valmera.example/offers", model.paramOne!!.name)
    }
}
