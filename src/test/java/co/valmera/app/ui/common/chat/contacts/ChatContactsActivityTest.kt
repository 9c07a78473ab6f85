/*
 * Opens the contacts screen against a stub that lists two contacts and waits for the list adapter
 * to hold both. It then taps the first contact twice: before the camera permission is granted no
 * chat window may start, and after granting one must start, carrying user 7. The contacts screen
 * is expected to finish once the chat is opened.
 */
package co.valmera.app.ui.common.chat.contacts

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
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

/** Starting a chat from the contacts: the chat server's contacts; one opens its chat once the camera is allowed. */
@RunWith(RobolectricTestRunner::class)
class ChatContactsActivityTest {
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

    @Test
    fun aContactOpensItsChatOnceTheCameraIsAllowed() {
        // Two contacts in this order, so adapter position 0 is user 7, Ravi.
        backend.answer("GET", "/chat/v1/contacts", 200, """{"data":[{"userId":7,"name":"Ravi","batchData":"Physics 11"},
            {"userId":8,"name":"Meera","batchData":"Chemistry 12"}]}""")
        val activity = Robolectric.buildActivity(ChatContactsActivity::class.java,
            Intent(app, ChatContactsActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_contacts)!!
        // Each round idles the main looper so the network answer is applied to the adapter, with
        // 25 ms sleeps between checks.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.adapter!!.itemCount == 2) return@repeat
            Thread.sleep(25)
        }
        assertEquals(2, list.adapter!!.itemCount)
        // Exactly one request is expected, and it carries the stored token as its Authorization
        // header.
        assertEquals("token-1", backend.requests().single().header("Authorization"))
        // A manual measure and layout lets the RecyclerView create view holders, without which
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)

        // With no camera permission, the first tap must not start ChatWindowActivity; starting
        // nothing at all also passes.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue("no chat without the camera",
            shadowOf(app).nextStartedActivity?.component?.className != ChatWindowActivity::class.java.name)

        // Robolectric's shadow application grants the permission, so the second tap takes the
        // granted path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(ChatWindowActivity::class.java.name, chat.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals(7, (chat.getParcelableExtra<DbParticipant>("Participant_Parcel"))!!.userId)
        assertTrue(activity.isFinishing)
    }
}
