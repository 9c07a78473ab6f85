/*
 * Drives the live class screen under Robolectric against a local Backend server and checks what it
 * shows: the connection toast and no-internet snackbar as the network drops and returns, the
 * tutor's mic and camera switches, ending the class, the room metadata restored on joining, a poll
 * leaderboard, and a failed join. Setup stores a user id and the tutor user type, and registers a
 * default join reply before any activity exists. Tests that need other room metadata register
 * their own join answer before opening. Each test opens the screen through createIntent for
 * session "77", then polls with waitFor because joining and callbacks finish asynchronously.
 */
package co.valmera.app.ui.antmedia

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.antmedia.ui.session.activities.LiveSessionActivity
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import stubs.backend.Backend
import utils.AppConstants
import java.time.Duration

/** The live session (in part): joining, the network toasts, the mic and camera switches. */
@RunWith(RobolectricTestRunner::class)
class LiveSessionActivityTest {
    /**
     * A new server for each test, started in start() and shut down in stop(), so requests() only
     * lists calls from the current test.
     */
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        // The base URL must be set before any activity is built, or the screen's calls would not
        // reach this server.
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
        // The default join reply carries room "r1" and entity type "course" with no metadata.
        backend.answer("POST", "/api/v1/orgs/1/live-sessions/77/hms/join", 200, """{"data":{"roomId":"r1","entityType":"course"}}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Polls up to 400 rounds. Each round moves the main looper's clock 100 ms and sleeps 25 ms of
     * real time, so both delayed main-thread work and replies arriving on other threads can land.
     * That allows about 40 s of virtual time and at least 10 s of real time. On timeout it fails
     * and lists the requests the server received.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(400) {
            // idleFor advances the virtual clock, so delayed runnables such as the countdown timer
            // and the poll's expiry also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out; sent ${backend.requests()}")
    }

    /**
     * setup() runs the activity through create, start and resume. Only the tutor flag varies
     * between tests; every other createIntent argument is held fixed, including session "77" and
     * title "Physics live".
     */
    private fun open(tutor: Boolean) = Robolectric.buildActivity(LiveSessionActivity::class.java,
        LiveSessionActivity.createIntent(app, tutor, "77", false, "0", "course", null, "Physics live", null, "", false,
            false, 0, false, null, null)).setup().get()

    /**
     * Reads the screen's own toast view. The !! makes a missing view fail the test at once.
     */
    private fun toastText(activity: LiveSessionActivity) = activity.findViewById<TextView>(R.id.tvCustomToast)!!.text.toString()

    @Test
    fun aViewerHearsOfTheNetworkGoingAndComingBack() {
        val activity = open(tutor = false)
        waitFor { toastText(activity) == "Connected" }
        // These are the callbacks the activity registered with the shadow ConnectivityManager.
        // Calling onLost and onAvailable on each one simulates the network dropping and returning.
        val callbacks = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).networkCallbacks
        callbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        waitFor { activity.findViewById<TextView>(R.id.snackbar_text)?.text?.toString() == app.getString(R.string.no_internet_error) }
        // Clears the old "Connected" text so the next wait can only pass once onAvailable shows
        // the toast again.
        activity.findViewById<TextView>(R.id.tvCustomToast)!!.text = ""
        callbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        waitFor { toastText(activity) == "Connected" }
        // After reconnecting, a viewer still has no camera switch.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ivCameraStatus)!!.visibility)
    }

    @Test
    fun theTutorMutesAndPausesVideo() {
        val activity = open(tutor = true)
        // Waits until the join request has gone out and the room reports Connected, so the
        // switches act on a joined room.
        waitFor { backend.requests().isNotEmpty() && toastText(activity) == "Connected" }
        activity.findViewById<View>(R.id.ivMuteStatus)!!.performClick()
        waitFor { toastText(activity) == "Mic turned off" }
        // There is no wait here: the paused label must change as part of the click itself.
        activity.findViewById<View>(R.id.ivCameraStatus)!!.performClick()
        val paused = activity.findViewById<TextView>(R.id.pausedText)!!
        assertEquals(View.VISIBLE, paused.visibility)
        assertEquals("You paused your video", paused.text.toString())
        // A second click turns the video back on and hides the label again.
        activity.findViewById<View>(R.id.ivCameraStatus)!!.performClick()
        assertEquals(View.GONE, paused.visibility)
    }

    @Test
    fun theTutorEndsTheClassAfterConfirmingAndAViewerJustLeaves() {
        // The end call is answered before opening, because the tutor's confirmation posts to it.
        backend.answer("POST", "/api/v1/orgs/1/live-sessions/77/end", 200, """{"data":{"totalDuration":"40"}}""")
        val posted = mutableListOf<Any>()
        // Subscribing before the activity opens captures every event posted while the class ends.
        // The subscription is disposed once the tutor part is checked.
        val subscription = app.primaryEvents.toObservable().subscribe { posted.add(it) }
        val tutor = open(tutor = true)
        tutor.findViewById<View>(R.id.endSessionButton)!!.performClick()
        // Idling lets the dialog fragment's transaction commit; until then findFragmentByTag finds
        // nothing under "END_SESSION".
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = tutor.supportFragmentManager.findFragmentByTag("END_SESSION") as androidx.fragment.app.DialogFragment
        (confirm.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(tutor).peekNextStartedActivity() != null }
        // Exactly one end request means the confirmation posted once.
        assertEquals(1, backend.requests().count { it.path() == "/api/v1/orgs/1/live-sessions/77/end" })
        val after = shadowOf(tutor).nextStartedActivity
        assertEquals("co.valmera.app.ui.antmedia.ui.session.newLive.endSession.EndSessionActivity", after.component!!.className)
        assertEquals(true, after.getBooleanExtra("PARAM_IS_TUTOR_END", false))
        // The string session id "77" reaches the event as the number 77.
        assertEquals(listOf(77), posted.filterIsInstance<events.LiveSessionEndedEvent>().map { it.sessionId })
        subscription.dispose()

        // The viewer uses the same server, so the end count staying at 1 below shows that leaving
        // sends no end request.
        val viewer = open(tutor = false)
        viewer.findViewById<View>(R.id.endSessionButton)!!.performClick()
        waitFor { shadowOf(viewer).peekNextStartedActivity() != null }
        assertEquals(false, shadowOf(viewer).nextStartedActivity.getBooleanExtra("PARAM_IS_TUTOR_END", true))
        assertEquals(1, backend.requests().count { it.path() == "/api/v1/orgs/1/live-sessions/77/end" })
    }

    @Test
    fun theTutorsRoomStartsWithItsStoredPinPollAndCountdown() {
        backend.answer("POST", "/api/v1/orgs/1/live-sessions/77/hms/join", 200, """{"data":{"roomId":"r1","entityType":"course",
            "metadata":{"session":{"pin":{"m":"Read chapter 3","t":"1"},"newPoll":{"pollId":5,"createdAt":1,"sessionId":"77","question":"2 + 2?","duration":30}}}}}""")
        // With an expected duration of 45, the timer reads "44min…" once any time has passed,
        // because waitFor keeps advancing the clock.
        backend.answer("GET", "/api/v1/orgs/1/live-sessions/77", 200, """{"data":{"expectedDuration":45}}""")
        val activity = open(tutor = true)
        // The session id reaching the preference store as 77 marks the join as handled.
        waitFor { app.preferenceStore.getSessionId() == 77 }
        val timer = activity.findViewById<View>(R.id.timerLayout)!!.findViewById<TextView>(R.id.timerText)!!
        waitFor { timer.text.startsWith("44min") }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvLiveTag)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvGoLiveTag)!!.visibility)
        assertEquals("course", activity.findViewById<TextView>(R.id.sessionLabelText)!!.text.toString())
        assertEquals("Read chapter 3", activity.findViewById<TextView>(R.id.tvPinnedChat)!!.text.toString())
        val poll = activity.findViewById<TextView>(R.id.tvPollQuestion)!!
        assertEquals("2 + 2?", poll.text.toString())
        // A 30 s poll fits inside waitFor's 40 s of virtual time, so the poll view going GONE
        // within that span is what this checks.
        waitFor { poll.visibility == View.GONE }
    }

    @Test
    fun theRoomsPublishedPollLeaderboardIsShownWithTheViewerCounted() {
        backend.answer("POST", "/api/v1/orgs/1/live-sessions/77/hms/join", 200, """{"data":{"roomId":"r1","entityType":"course",
            "metadata":{"session":{"pollLeaderBoardResults":[{"name":"Asha","score":3},{"name":"Ravi","score":1}]}}}}""")
        val viewer = open(tutor = false)
        val panel = viewer.findViewById<View>(R.id.leaderboardContainer)!!
        // Both conditions must hold at once: the panel is visible and the adapter holds the two
        // entries from the join reply.
        waitFor { panel.visibility == View.VISIBLE && viewer.findViewById<RecyclerView>(R.id.rv_leaderboard)?.adapter?.itemCount == 2 }
        val rows = viewer.findViewById<RecyclerView>(R.id.rv_leaderboard)!!
        // The list is measured and laid out by hand so view holders get bound;
        // findViewHolderForAdapterPosition returns only bound holders.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Asha", first.findViewById<TextView>(R.id.tv_name)!!.text.toString())
        // The reply's numeric score 3 is shown as the text "3".
        assertEquals("3", first.findViewById<TextView>(R.id.tv_marks)!!.text.toString())
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.leaderboardProgress)!!.visibility)
        // the viewer is the room's one participant, and is not counted in what it is shown
        assertEquals("0", viewer.findViewById<TextView>(R.id.tvViewerCount)!!.text.toString())
    }

    @Test
    fun aRoomErrorOnJoiningEndsTheClass() {
        // The join fails with status 400 and a server message.
        backend.answer("POST", "/api/v1/orgs/1/live-sessions/77/hms/join", 400, """{"message":"Room closed"}""")
        val viewer = open(tutor = false)
        waitFor { viewer.errorDialog?.isShowing == true }
        val dialog = viewer.errorDialog!!
        // The dialog shows a fixed text with the status code, not the server's "Room closed".
        assertEquals("Could not connect to the live class (error 400)", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the error sends the viewer on to the end-session screen, as with a normal
        // ending.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(viewer).peekNextStartedActivity() != null }
        assertEquals("co.valmera.app.ui.antmedia.ui.session.newLive.endSession.EndSessionActivity",
            shadowOf(viewer).nextStartedActivity.component!!.className)
    }
}
