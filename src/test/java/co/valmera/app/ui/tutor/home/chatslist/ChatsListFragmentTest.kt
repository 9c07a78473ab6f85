/*
 * Hosts ChatsListFragment in HostActivity and checks it against the Backend's chat endpoints. It
 * covers the conversations listed, the request's Authorization header, the ChatWindowActivity
 * intent a row starts, the conversationType StudentGroupsActivity asks for, and a reload after a
 * group-created socket event. start() stores a token, user 42 and the tutor type before any
 * activity is built. idleUntil alternates looper idling with 25 ms sleeps up to 400 times and
 * returns without failing, leaving the following assertions to report a timeout.
 */
package co.valmera.app.ui.tutor.home.chatslist

import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
import config.AppConfig
import events.GroupCreatedSocketEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants
import java.time.Duration

/** The conversations list as a home hosts it: the chat server's conversations, and one opened. */
@RunWith(RobolectricTestRunner::class)
class ChatsListFragmentTest {

    /** A home's stand-in: hosts the list the way DynamicScreenActivity does. */
    class HostActivity : AppCompatActivity(), ChatsListFragment.ChatsListFragmentListener {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so the views inflated from here on use it.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            // A generated id gives the transaction a container to add the fragment into.
            val container = FrameLayout(this).apply { id = android.view.View.generateViewId() }
            setContentView(container)
            // commitNow attaches the fragment synchronously, so rvChats exists when setup()
            // returns.
            supportFragmentManager.beginTransaction().add(container.id, ChatsListFragment.newInstance(true)).commitNow()
        }

        override fun shouldSubscribeTabs() = false
    }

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

    private fun idleUntil(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun showsTheServersConversationsAndOpensOne() {
        backend.answer("GET", "/chat/v1/conversations", 200, """{"data":{"title":"Chats","conversationList":[
            {"_conversationId":"c-1","conversationName":"Ravi","conversationType":1,"lastMessageDetails":{"lastMessageText":"See you"}},
            {"_conversationId":"c-2","conversationName":"Physics doubts","conversationType":2,"lastMessageDetails":{"lastMessageText":"ok"}}]}}""")
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvChats)!!
        idleUntil { (list.adapter?.itemCount ?: 0) == 2 }
        assertEquals(2, list.adapter!!.itemCount)
        // The list load is the request with listType "all".
        val sent = backend.requests().first { it.path() == "/chat/v1/conversations" && it.query("listType") == "all" }
        // The header holds the stored token as is, with no prefix.
        assertEquals("token-1", sent.header("Authorization"))

        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // Position 1 is "Physics doubts", conversation c-2.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ChatWindowActivity::class.java.name, opened.component!!.className)
        assertEquals("c-2", opened.getStringExtra("PARAM_CONVERSATION_ID"))
        // Besides the id, the whole conversation is passed as a parcel.
        val conversation = opened.getParcelableExtra<Conversation>("Conversation_Parcel")
        assertNotNull(conversation)
        assertEquals("Physics doubts", conversation!!.conversationName)
    }

    @Test
    fun studentGroupsListsTheGroupConversations() {
        backend.answer("GET", "/chat/v1/conversations", 200, """{"data":{"conversationList":[
            {"_conversationId":"c-2","conversationName":"Physics doubts","conversationType":2}]}}""")
        val activity = Robolectric.buildActivity(StudentGroupsActivity::class.java).setup().get()
        idleUntil { backend.requests().any { it.path() == "/chat/v1/conversations" } }
        // The groups screen asks only for conversationType 2.
        assertEquals("2", backend.requests().first { it.path() == "/chat/v1/conversations" }.query("conversationType"))
        assertEquals(activity.getString(R.string.title_student_groups), activity.supportActionBar!!.title)
    }

    @Test
    fun aNewGroupReloadsTheList() {
        backend.answer("GET", "/chat/v1/conversations", 200, """{"data":{"conversationList":[
            {"_conversationId":"c-1","conversationName":"Ravi","conversationType":1}]}}""")
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvChats)!!
        idleUntil { (list.adapter?.itemCount ?: 0) == 1 }
        // Kept as a lambda so the count can be taken again after the event.
        val allLoads = { backend.requests().count { it.path() == "/chat/v1/conversations" && it.query("listType") == "all" } }
        val before = allLoads()

        // A group-created event for c-9 is sent on the app's socket bus.
        app.getSocketEventBus().send(GroupCreatedSocketEvent("c-9"))
        // The event is expected to start an activity; this waits for that before time moves on.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Advances the main looper's clock by a second, so work posted with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idleUntil { allLoads() > before }
        assertTrue(allLoads() > before)
    }
}
