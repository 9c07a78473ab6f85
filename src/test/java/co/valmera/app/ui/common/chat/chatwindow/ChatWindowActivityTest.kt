/*
 * Opens the chat window with the extras the chats list sends, has the stub serve the
 * conversation's messages, then types text into the input and taps send. The stub exposes a chat
 * socket and records each frame as a SOCKET request, so a sent message can be read back as JSON.
 * The second test closes the app's connection after the conversation loads and before the tap, and
 * expects a connection-error toast.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.chatV2.Conversation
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
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import utils.AppConstants

/** A conversation opened as the chats list opens it: a typed message goes out on the chat socket. */
@RunWith(RobolectricTestRunner::class)
class ChatWindowActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        // A user id and tutor type are stored before the activity is built, since the screen reads
        // them from the preference store when it starts.
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
    }

    @After
    fun stop() {
        // Closes the chat connection before the stub goes down, so no socket lingers into the next
        // test.
        app.getDataManager().disconnect()
        backend.shutdown()
    }

    /**
     * Alternates idling the main looper and sleeping 25 ms, for up to 400 rounds; it returns
     * silently on timeout, so the assertions that follow are what fail.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /** The conversation with Ravi, as the chats list opens it, its messages loaded; [text] typed and sent. */
    private fun send(text: String, beforeSending: () -> Unit = {}) {
        // The messages endpoint for c-2 grants canReply, so the send control is usable, and
        // returns one earlier message from user 7.
        backend.answer("GET", "/chat/v1/conversations/c-2/messages", 200, """{"data":{
            "conversationDetails":{"_conversationId":"c-2","conversationName":"Ravi","conversationType":1,"isReplyTurnedOff":0,
              "permissions":{"canReply":1}},
            "messages":[{"_messageId":"m-1","messageText":"Hello","userId":7,"messageType":1,"_conversationId":"c-2"}]}}""")
        val conversation = Conversation().apply { conversationId = "c-2"; conversationName = "Ravi"; conversationType = 1 }
        // These four extras mirror how the chats list starts this screen; PARAM_IS_ONLINE is
        // false.
        val intent = Intent(app, ChatWindowActivity::class.java)
            .putExtra("Conversation_Parcel", conversation)
            .putExtra("PARAM_IS_ONLINE", false)
            .putExtra("Participant_Parcel", DbParticipant(name = "Ravi"))
            .putExtra("PARAM_CONVERSATION_ID", "c-2")
        val activity = Robolectric.buildActivity(ChatWindowActivity::class.java, intent).setup().get()
        // Typing must wait until the presenter holds the loaded conversation, which happens only
        // after the GET answer is handled on the main looper.
        idleUntil { activity.presenter.getConversation2() != null }
        // A hook that runs between loading and typing, used by the second test to drop the
        // connection at that exact point.
        beforeSending()
        activity.findViewById<EditText>(R.id.etMessage)!!.setText(text)
        activity.findViewById<View>(R.id.layoutSend)!!.performClick()
    }

    @Test
    fun aTypedMessageReachesTheChatServer() {
        // Opens the socket endpoint on the stub before the activity connects.
        backend.socket("/chat/socket")
        send("When is the next class?")
        // Waits for a recorded socket frame whose event is message, skipping any other frames sent
        // on the socket.
        idleUntil { backend.requests().any { it.method() == "SOCKET" && it.body().contains("\"event\":\"message\"") } }

        // The frame is a JSON object with event and data; the data carries the typed text and the
        // conversation id given in the extras.
        val frame = JsonParser.parseString(backend.requests().first { it.method() == "SOCKET" && it.body().contains("\"event\":\"message\"") }.body()).asJsonObject
        assertEquals("message", frame["event"].asString)
        assertEquals("When is the next class?", frame["data"].asJsonObject["messageText"].asString)
        assertEquals("c-2", frame["data"].asJsonObject["_conversationId"].asString)
    }

    @Test
    fun aMessageSentWhileTheSocketIsClosedIsReportedNotSent() {
        backend.socket("/chat/socket")
        // Disconnecting only after the conversation has loaded means the tap meets a closed socket
        // rather than one that has not opened yet.
        send("Are you there?") { app.getDataManager().disconnect() }
        // Read straight after the click with no idling, so the toast is expected to be shown
        // synchronously by the click handling.
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast())
    }
}
