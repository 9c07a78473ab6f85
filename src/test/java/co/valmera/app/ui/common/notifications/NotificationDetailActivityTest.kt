/*
 * Checks the details screen of a sent notification against a stub backend; the notification itself
 * arrives in the intent. open() builds a NotificationData with id n9 and two comma-separated
 * recipients, and starts the activity in "SENT" mode. The delete menu item must send DELETE to
 * that id's path. A 200 answer finishes the screen with RESULT_OK, while a 403 keeps it open and
 * shows a toast.
 */
package co.valmera.app.ui.common.notifications

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.notifications.NotificationData
import co.valmera.app.ui.common.notifications.details.NotificationDetailActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import utils.AppConstants

/** A sent notification's details: its recipients; delete sends the request and closes, a refused delete says so. */
@RunWith(RobolectricTestRunner::class)
class NotificationDetailActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Hands the condition and this test's backend to the shared waitFor helper.
     */
    private fun idleUntil(done: () -> Boolean) = waitFor(backend, done)

    private fun open(): NotificationDetailActivity {
        val data = NotificationData().apply {
            _id = "n9"; type = "Holiday"; message = "School closed on Friday"
            // The recipients string holds two names separated by a comma, and the list below has
            // one row per name, so 2 rows.
            recipients = "Batch A,Batch B"; tutorName = "Ravi"
        }
        val intent = Intent(app, NotificationDetailActivity::class.java)
            .putExtra("PARAM_TYPE", "SENT").putExtra("PARAM_NOTIFICATION_DATA", data)
        return Robolectric.buildActivity(NotificationDetailActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsTheRecipientsAndDeleteSendsTheRequest() {
        // Registered before open(), so the answer is in place whenever the delete request arrives.
        backend.answer("DELETE", "/api/v1/orgs/1/notifications/n9", 200, "{}")
        val activity = open()
        assertEquals("Sent", activity.findViewById<TextView>(R.id.header_text)!!.text.toString())
        assertEquals("School closed on Friday", activity.findViewById<TextView>(R.id.message_text)!!.text.toString())
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter!!.itemCount)

        shadowOf(activity).clickMenuItem(R.id.option_delete)
        // The activity finishes only after the server's answer, so the test waits for isFinishing
        // instead of asserting right after the click.
        idleUntil { activity.isFinishing }
        // single() also proves the screen sent no other request, such as a fetch of the
        // notification it was handed.
        assertEquals("DELETE", backend.requests().single().method())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aRefusedDeleteKeepsTheScreen() {
        // A 403 with a message body; the toast asserted below is a fixed text, not the server's
        // message.
        backend.answer("DELETE", "/api/v1/orgs/1/notifications/n9", 403, """{"message":"no"}""")
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.option_delete)
        idleUntil { ShadowToast.getTextOfLatestToast() != null || !backend.requests().isEmpty() && ShadowToast.shownToastCount() > 0 }
        assertEquals("This notification can't be deleted", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // The request was still sent, so the refusal comes from the server and not from the
        // screen.
        assertTrue(backend.requests().isNotEmpty())
    }
}
