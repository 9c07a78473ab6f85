/*
 * Covers the broadcast flow in three parts. The recipient screen, in broadcast mode, loads users
 * and filters from the chat server; a batch picked in its filter sheet is passed to
 * CreateBroadcastActivity as batch ids with a selected count. The filter sheet must still be found
 * by its tag after the activity is recreated. The broadcast screen refuses an empty message, and a
 * typed one is posted with the chosen batch and user ids; it then posts a BroadcastSentEvent and
 * finishes with RESULT_OK.
 */
package co.valmera.app.ui.common.chatV2.createBroadcast

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.ui.common.chat.chatwindow.FilterBottomSheet
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity
import co.valmera.app.waitFor
import com.google.gson.JsonParser
import config.AppConfig
import events.BroadcastSentEvent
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

/** Broadcasting: a batch picked in the recipient filters (a sheet that outlives a rotation), the message sent through the chat server. */
@RunWith(RobolectricTestRunner::class)
class CreateBroadcastActivityTest {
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
     * Lays the list out at a fixed size so view holders exist, then taps the row at the given
     * position.
     */
    private fun RecyclerView.clickRow(position: Int) {
        measure(0, 0); layout(0, 0, 1000, 2000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun aBatchPickedInTheFiltersReachesTheBroadcastScreen() {
        // No users are returned, so any recipient count comes only from the picked batch.
        backend.answer("GET", "/chat/v1/users", 200, """{"data":{"users":[],"totalCount":0}}""")
        // Two batches, 11 then 12; the first row picked later is batch 11.
        backend.answer("GET", "/chat/v1/filters", 200, """{"data":{"batchData":{"list":[{"id":11,"name":"Physics 11"},
            {"id":12,"name":"Chemistry 12"}],"totalCount":2}}}""")
        val intent = Intent(app, SelectRecipientActivity::class.java).putExtra("extra_type", "broadcast")
        val activity = Robolectric.buildActivity(SelectRecipientActivity::class.java, intent).setup().get()
        // the filters the sheet offers are the answer's, kept by the screen
        val filters = SelectRecipientActivity::class.java.getDeclaredField("filters").apply { isAccessible = true }
        // Both conditions are needed: the request being recorded does not mean the answer has been
        // handled and stored yet.
        waitFor { backend.requests().any { it.path() == "/chat/v1/filters" } && filters.get(activity) != null }
        shadowOf(Looper.getMainLooper()).idle()
        // In broadcast mode the filters request is expected to send type=0.
        assertEquals("0", backend.requests().first { it.path() == "/chat/v1/filters" }.query("type"))

        activity.findViewById<View>(R.id.btn_filter)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The screen adds the sheet under this tag, which is also how the recreation test finds
        // it.
        val sheet = activity.supportFragmentManager.findFragmentByTag("FilterBottomSheet") as FilterBottomSheet
        sheet.requireView().findViewById<RecyclerView>(R.id.e)!!.clickRow(0)
        shadowOf(Looper.getMainLooper()).idle()
        sheet.requireView().findViewById<View>(R.id.c)!!.performClick()
        // Done is tapped on the screen once the sheet has applied its choice.
        activity.findViewById<View>(R.id.btn_done)!!.performClick()

        // The broadcast screen is started for a result, so it is read from the started-for-result
        // record and not from the plain started activities.
        val broadcast = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CreateBroadcastActivity::class.java.name, broadcast.component!!.className)
        assertEquals(arrayListOf(11), broadcast.getIntegerArrayListExtra("PARAM_BATCH_IDS"))
        // One picked batch and no users give a selected count of 1.
        assertEquals(1, broadcast.getIntExtra("PARAM_SELECTED_COUNT", 0))
    }

    @Test
    fun theFiltersSheetIsThereAgainAfterTheScreenIsRecreated() {
        // No filters answer is set, since this test only opens and restores the sheet.
        backend.answer("GET", "/chat/v1/users", 200, """{"data":{"users":[],"totalCount":0}}""")
        val intent = Intent(app, SelectRecipientActivity::class.java).putExtra("extra_type", "broadcast")
        val controller = Robolectric.buildActivity(SelectRecipientActivity::class.java, intent).setup()
        controller.get().findViewById<View>(R.id.btn_filter)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Recreation destroys and rebuilds the activity; the fragment manager is expected to
        // restore the sheet under the same tag.
        controller.recreate()
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("FilterBottomSheet") as FilterBottomSheet?)
    }

    @Test
    fun theMessageGoesToTheChosenBatchesAndUsers() {
        backend.answer("POST", "/chat/v1/broadcasts", 200, """{"message":"sent"}""")
        val sent = mutableListOf<Any>()
        // Subscribes to the app's UI event stream, counting only BroadcastSentEvent instances.
        app.uiEvents.toObservable().subscribe { if (it is BroadcastSentEvent) sent.add(it) }
        // The count 2 is passed in as given, alongside one user, 4, and one batch, 11; the request
        // body below carries both lists.
        val intent = Intent(app, CreateBroadcastActivity::class.java)
            .putExtra("PARAM_SELECTED_LIST", arrayListOf(ChatUser().apply { userId = 4; name = "Ravi" }))
            .putExtra("PARAM_SELECTED_COUNT", 2)
            .putIntegerArrayListExtra("PARAM_BATCH_IDS", arrayListOf(11))
        val activity = Robolectric.buildActivity(CreateBroadcastActivity::class.java, intent).setup().get()
        val send = activity.findViewById<View>(R.id.iv_send)!!
        send.performClick()
        // With the message field empty, tapping send must not reach the server at all.
        assertTrue("an empty message is not sent", backend.requests().isEmpty())

        activity.findViewById<EditText>(R.id.et_message)!!.setText("Class at 5 today")
        send.performClick()
        // The activity finishes only after the POST succeeds, so once it is finishing, the single
        // recorded request is the broadcast.
        waitFor { activity.isFinishing }
        val body = JsonParser.parseString(backend.requests().single().body()).asJsonObject
        assertEquals("Class at 5 today", body["message"].asString)
        assertEquals(listOf(11), body["batchIds"].asJsonArray.map { it.asInt })
        assertEquals(listOf(4), body["userIds"].asJsonArray.map { it.asInt })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result intent carries 1 under extra_result_intent, and exactly one event was posted.
        assertEquals(1, shadowOf(activity).resultIntent.getIntExtra("extra_result_intent", 0))
        assertEquals(1, sent.size)
    }
}
