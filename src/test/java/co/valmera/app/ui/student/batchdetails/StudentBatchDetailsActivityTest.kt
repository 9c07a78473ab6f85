/*
 * Opens a student's batch screen from a batch code and a tab name, with the stub backend serving
 * the batch and then its tabs. The pager is built from those tabs. The test waits until the pager
 * shows the named tab, then checks the request order, the page titles and the batch name in the
 * title.
 */
package co.valmera.app.ui.student.batchdetails

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend
import utils.AppConstants

/**
 * A student opens a batch: the batch, then the server's tab order: overview first, the
 * active tabs by their order under the server's labels, a hidden tab left out; the tab a link
 * names is shown.
 */
@RunWith(RobolectricTestRunner::class)
class StudentBatchDetailsActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // Sets up a logged-in student with a token and user id 20; the batch and tabs calls are
        // made as this user.
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.STUDENT.value)
            saveUserId(20)
        }
        // Both answers are queued in start, so every test in this class finds the batch B7 and its
        // tabs already in place.
        backend.answer("GET", "/api/v1/batches/B7", 200, """{"data":{"batchId":7,"batchCode":"B7","name":"Physics XI","ownerId":10}}""")
        // The tabs arrive out of order and one is inactive: sorted by order they are Notices (1)
        // and Assignments (2), and Tests (3) is left out because isActive is 0.
        backend.answer("GET", "/api/v1/batches/B7/tabs", 200, """{"data":{"tabs":[
            {"tabId":3,"label":"Assignments","order":2,"isActive":1},
            {"tabId":1,"label":"Notices","order":1,"isActive":1},
            {"tabId":4,"label":"Tests","order":3,"isActive":0}]}}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    @Test
    fun theServersTabOrderIsShownAndTheLinkedTabSelected() {
        // param_open_tab names the tab to show by its server label, "Assignments".
        val intent = Intent(app, StudentBatchDetailsActivity::class.java).putExtra("PARAM_BATCH_CODE", "B7")
            .putExtra("param_open_tab", "Assignments")
        val activity = Robolectric.buildActivity(StudentBatchDetailsActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)!!
        // Overview takes index 0 and Notices index 1, so index 2 is Assignments; this waits for
        // both the adapter and the selection the extra asks for.
        idleUntil { pager.adapter != null && pager.currentItem == 2 }

        // Index 1 is the second request, so the tabs call must come after exactly one earlier
        // call, the batch fetch.
        assertEquals("GET /api/v1/batches/B7/tabs", backend.requests()[1].let { "${it.method()} ${it.path()}" })
        // Reads every page title from the adapter in pager order, from 0 up to count.
        val titles = (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() }
        assertEquals(listOf("Overview", "Notices", "Assignments"), titles)
        assertEquals("Physics XI", activity.findViewById<android.widget.TextView>(R.id.title)!!.text.toString())
    }
}
