/*
 * Exercises the notification inbox over a stub backend. The activity's ViewPager adapter holds the
 * tab fragments, with page 0 for received and page 2 for scheduled. Each test stubs the list
 * endpoint and the read-mark endpoint for n1, then waits for the received list to fill before
 * acting. Opening an unread item must send a PUT to its read path and start the screen its
 * deeplink names, and the scheduled tab fetches with its own type and opens items in the details
 * screen. Mark-all sends a PUT for the unread item, then fetches the list again, which must end
 * the refresh spinner.
 */
package co.valmera.app.ui.common.notifications

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.dynamicscreen.DynamicScreenActivity
import co.valmera.app.ui.common.notifications.details.NotificationDetailActivity
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity
import co.valmera.app.waitFor
import com.google.android.material.tabs.TabLayout
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants
import java.time.Duration

/** The notification inbox: received notifications with the unread count, one opened and marked read; the scheduled tab. */
@RunWith(RobolectricTestRunner::class)
class NotificationPanelActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
        app.preferenceStore.saveUserId(42)
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
        // Org details turn on the panel and the create permission; the three tabs asserted below
        // are counted with both flags set.
        app.preferenceStore.setOrgDetailsJson("""{"isNotificationPanel":1,"createNotificationsPermission":1}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(done: () -> Boolean) = waitFor(backend, done)

    /**
     * Measures at exactly 1000 by 4000 px and lays out, so the RecyclerView binds its children.
     * Without this layout pass, findViewHolderForAdapterPosition has no holders to return.
     */
    private fun RecyclerView.laidOut(): RecyclerView {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 4000)
        return this
    }

    @Test
    fun listsReceivedAndScheduledNotificationsAndMarksOneRead() {
        // unreadCount 1 drives the "1 new notification" text, and scheduledCount 3 is what the
        // scheduled tab's title shows. n1 is unread and carries a deeplink given as an escaped
        // JSON string.
        backend.answer("GET", "/api/v1/orgs/1/notifications", 200, """{"data":{"unreadCount":1,"scheduledCount":3,"notificationsData":[
            {"_id":"n1","type":"Timetable","message":"Class moved to 5 pm","isRead":0,
             "deeplink":"{\"screen\":\"DYNAMIC_SCREEN\",\"paramOne\":\"SCREEN_TIMETABLE\"}"},
            {"_id":"n2","type":"Fees","message":"Fee due","isRead":1}]}}""")
        backend.answer("PUT", "/api/v1/orgs/1/notifications/n1/read", 200, "{}")
        val activity = Robolectric.buildActivity(NotificationPanelActivity::class.java,
            Intent(app, NotificationPanelActivity::class.java)).setup().get()

        val pager = activity.findViewById<ViewPager>(R.id.view_pager_notifications)!!
        // getItem(0) must return the fragment already attached, since requireView() throws for a
        // fragment without a view.
        val pages = pager.adapter as adapters.HomePagerAdapter
        val received = pages.getItem(0).requireView()
        val list = received.findViewById<RecyclerView>(R.id.recycler_view)!!
        idleUntil { list.adapter!!.itemCount == 2 }
        // The received tab's GET carries type=received in lowercase.
        assertEquals("received", backend.requests().first { it.method() == "GET" }.query("type"))
        // With a count of 1 the text is singular.
        assertEquals("1 new notification", received.findViewById<TextView>(R.id.new_count_text)!!.text.toString())
        assertEquals(3, activity.findViewById<TabLayout>(R.id.tab_layout)!!.tabCount)

        // the unread one is opened: marked read on the server, its deeplink's screen opened
        list.laidOut()
        // Position 0 is n1, the unread item with the deeplink.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { backend.requests().any { it.method() == "PUT" } }
        // nextStartedActivity removes the recorded intent, so a second call would return the next
        // one.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(DynamicScreenActivity::class.java.name, opened.component!!.className)

        // the scheduled tab: its count in the tab's title, its items open the details screen
        pager.currentItem = 2
        // The scheduled fetch is matched in either case of the type value.
        idleUntil { backend.requests().any { it.query("type") == "SCHEDULED" || it.query("type") == "scheduled" } }
        // The title takes the form "Scheduled(3)", with no space, from scheduledCount.
        idleUntil { activity.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(2)!!.text.toString() == "Scheduled(3)" }
        val scheduled = pages.getItem(2).requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        idleUntil { scheduled.adapter!!.itemCount == 3 }
        scheduled.laidOut()
        scheduled.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(NotificationDetailActivity::class.java.name, details.component!!.className)
        // The details screen learns which tab it came from through PARAM_TYPE.
        assertEquals("SCHEDULED", details.getStringExtra("PARAM_TYPE"))
    }

    @Test
    fun markAllAsReadMarksTheUnreadOnesAndReloads() {
        // No scheduledCount here, and only n1 is unread, so exactly one PUT is expected.
        backend.answer("GET", "/api/v1/orgs/1/notifications", 200, """{"data":{"unreadCount":1,"notificationsData":[
            {"_id":"n1","type":"Timetable","message":"Class moved to 5 pm","isRead":0},
            {"_id":"n2","type":"Fees","message":"Fee due","isRead":1}]}}""")
        backend.answer("PUT", "/api/v1/orgs/1/notifications/n1/read", 200, "{}")
        val activity = Robolectric.buildActivity(NotificationPanelActivity::class.java,
            Intent(app, NotificationPanelActivity::class.java)).setup().get()
        val pages = activity.findViewById<ViewPager>(R.id.view_pager_notifications)!!.adapter as adapters.HomePagerAdapter
        val received = pages.getItem(0).requireView()
        idleUntil { received.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter!!.itemCount == 2 }
        // Requests are counted before the click, so the later check passes only on a GET sent
        // after mark-all.
        val gets = backend.requests().count { it.method() == "GET" }

        received.findViewById<View>(R.id.mark_all_read_text)!!.performClick()
        idleUntil { backend.requests().any { it.method() == "PUT" } }
        // single() would fail on a second PUT, so n2, already read, must not be marked.
        assertEquals("/api/v1/orgs/1/notifications/n1/read", backend.requests().single { it.method() == "PUT" }.path())
        // the list is fetched again, which ends the spinner
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idleUntil { backend.requests().count { it.method() == "GET" } > gets }
        // The spinner is checked only after the refetch, since it may keep refreshing until the
        // list reloads.
        idleUntil { !received.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)!!.isRefreshing }
    }
}
