/*
 * Checks that DeeplinkNavigator turns a DYNAMIC_SCREEN deeplink into an intent for
 * DynamicScreenActivity. That activity must host TutorBatchesFragment under the tag given as
 * paramOne, with paramTwo as the action bar title. Setup saves an access token and the tutor user
 * type, and the Backend answers the batches path with two batches that the fragment's list must
 * show.
 */
package co.valmera.app.ui.common.dynamicscreen

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import attendance.TutorBatchesFragment
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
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
import utils.AppConstants
import utils.DeeplinkNavigator

/**
 * One home tab as its own screen: a deeplink opens DynamicScreenActivity on a tutor's
 * batches tab, which lists the tutor's batches from the server under the deeplink's title.
 */
@RunWith(RobolectricTestRunner::class)
class DynamicScreenActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        val app = ApplicationProvider.getApplicationContext<ValmeraApplication>()
        app.preferenceStore.setAccessToken("token-1")
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
        backend.answer("GET", "/api/v1/batches", 200,
            """{"data":{"totalBatches":[{"batchId":1,"batchCode":"B1","name":"Physics XI"},{"batchId":2,"batchCode":"B2","name":"Maths XII"}],"batchesCount":2,"archivedBatchesCount":0}}""")
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Unlike the await helpers in the other tests, this loop gives up silently after about 10 s
     * (400 × 25 ms). The assertion that follows is what reports the failure.
     */
    private fun awaitUntil(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun deeplinkOpensTheTutorsBatchesTab() {
        val app = ApplicationProvider.getApplicationContext<ValmeraApplication>()
        DeeplinkNavigator.navigate(app, DeeplinkModel(screen = "DYNAMIC_SCREEN", paramOne = "SCREEN_BATCHES", paramTwo = "My batches"))
        // navigate only starts an activity. The intent Robolectric recorded is then used to build
        // the activity, so the deeplink's values arrive as the navigator put them.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(DynamicScreenActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(DynamicScreenActivity::class.java, intent).setup().get()
        assertEquals("My batches", activity.supportActionBar!!.title)
        // The fragment is looked up by the deeplink's paramOne.
        val page = activity.supportFragmentManager.findFragmentByTag("SCREEN_BATCHES")
        assertTrue(page is TutorBatchesFragment)

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        awaitUntil { list.adapter?.itemCount == 2 }
        // The first batches request asks for page 1.
        assertEquals("1", backend.requests()[0].query("page"))
        // Rows have view holders only after measure and layout, and the second row must exist to
        // read its name.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        assertEquals("Maths XII", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_batch_name)!!.text.toString())
    }
}
