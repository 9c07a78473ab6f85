/*
 * Starts the group screen with two users who were already picked, checks the participant count
 * label, enters a name and taps done. The stub answers the conversation POST with id c-9. The
 * screen is then expected to send one request naming the group and both participants, finish with
 * RESULT_OK, and post a GroupCreatedSocketEvent for c-9 on the app's socket event bus.
 */
package co.valmera.app.ui.common.chatV2.createGroup

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.ChatUser
import config.AppConfig
import events.GroupCreatedSocketEvent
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

/** Creating a group with the two participants picked before: the chat server gets the group, the chats list hears of it. */
@RunWith(RobolectricTestRunner::class)
class CreateGroupActivityTest {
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
     * Builds a ChatUser with the given id and name and a fixed userType of 1.
     */
    private fun user(id: Int, name: String) = ChatUser().apply { userId = id; this.name = name; userType = 1 }

    @Test
    fun aNamedGroupOfTwoIsCreated() {
        // isExisting 0 marks c-9 as a new conversation, which is the case in which the created
        // event is expected.
        backend.answer("POST", "/chat/v1/conversations", 200, """{"data":{"_conversationId":"c-9","isExisting":0}}""")
        val created = mutableListOf<String>()
        // Collects the conversation id of every GroupCreatedSocketEvent posted while the test
        // runs.
        app.getSocketEventBus().toObservable().subscribe { if (it is GroupCreatedSocketEvent) created.add(it.conversationId) }
        // A HashMap keyed by user id, passed as a serializable extra, so the order of the
        // participants is not fixed.
        val picked = hashMapOf(4 to user(4, "Ravi"), 5 to user(5, "Meera"))
        val intent = Intent(app, CreateGroupActivity::class.java)
            .putExtra(CreateGroupActivity.PARAM_UI_TYPE, 1)
            .putExtra(CreateGroupActivity.PARAM_PARTICIPANT_LIST, picked)
        val activity = Robolectric.buildActivity(CreateGroupActivity::class.java, intent).setup().get()
        // The label is the selected_participants string formatted with the map's size, 2.
        assertEquals(activity.getString(R.string.selected_participants, 2),
            activity.findViewById<android.widget.TextView>(R.id.tv_participants_count)!!.text.toString())

        activity.findViewById<EditText>(R.id.et_group_name)!!.setText("Physics doubts")
        activity.findViewById<View>(R.id.btn_done)!!.performClick()
        // Each round idles the main looper so the POST answer is handled, sleeping 25 ms between
        // rounds.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) return@repeat
            Thread.sleep(25)
        }
        val sent = backend.requests().single()
        assertEquals("POST", sent.method())
        val body = com.google.gson.JsonParser.parseString(sent.body()).asJsonObject
        // Type 2 is what this create request is expected to send for a named group.
        assertEquals(2, body["type"].asInt)
        assertEquals("Physics doubts", body["name"].asString)
        // Compared as a set because the HashMap gives the participants in no set order.
        assertEquals(setOf(4, 5), body["participants"].asJsonArray.map { it.asInt }.toSet())
        assertEquals("token-1", sent.header("Authorization"))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Exactly one created event, carrying the id from the POST answer.
        assertEquals(listOf("c-9"), created)
    }
}
