/*
 * Tests the course faculties screen as seen by a tutor. Setup writes org id 1 and the tutor user
 * type straight into the "valmera_pref" shared preferences before the activity is built. idleUntil
 * alternates draining the main looper with short sleeps, so both posted UI work and replies from
 * the stub can land. The test loads two faculties for course 9, removes the second after the
 * confirm dialog, and checks the PUT body for that faculty.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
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
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import utils.AppConstants

/**
 * A course's faculties: the list loads for the course given, and removing one after the
 * confirm sends isActive 0 for that faculty.
 */
@RunWith(RobolectricTestRunner::class)
class StoreFacultiesActivityTest {
    private lateinit var backend: Backend
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        // commit() writes synchronously, so the values are in place before the activity reads them
        // on creation.
        app.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit()
            .putInt("PREF_KEY_ORG_ID", 1).putInt("PREF_KEY_USER_TYPE", AppConstants.UserType.TUTOR.value).commit()
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Each round runs the pending main-looper tasks, checks the condition, then sleeps 25 ms.
     * After 400 rounds (about 10 s) it returns without failing, so a timeout shows up as the next
     * assertion failing.
     */
    private fun idleUntil(check: () -> Boolean) {
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun facultiesLoadAndOneIsRemovedAfterConfirm() {
        backend.answer("GET", "/api/v1/courses/9/faculties", 200, """{"data":{
            "faculties":{"text":"Faculties of Physics","list":[{"id":41,"name":"Asha Rao","isActive":1},{"id":42,"name":"Ben Das","isActive":1}]},
            "permission":{"text":"View permissions"}}}""")
        backend.answer("PUT", "/api/v1/courses/9/faculties", 200, """{"message":"Faculty removed"}""")
        val intent = Intent(app, StoreFacultiesActivity::class.java).putExtra("param_course_id", 9)
        val activity = Robolectric.buildActivity(StoreFacultiesActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_faculties)!!
        // Both rows must load. The header text is taken from faculties.text in the response.
        idleUntil { list.adapter!!.itemCount == 2 }
        assertEquals("Faculties of Physics", activity.findViewById<TextView>(R.id.tv_faculties_course)!!.text.toString())
        // Layout is needed so that a view holder exists for position 1.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)

        // Position 1 is the second faculty, id 42.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_faculty_delete)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive)!!.performClick()
        // Runs the work posted by the dialog click before polling for the request.
        shadowOf(Looper.getMainLooper()).idle()
        idleUntil { backend.requests().any { it.method() == "PUT" } }

        val put = backend.requests().first { it.method() == "PUT" }
        assertEquals("/api/v1/courses/9/faculties", put.path())
        // Spaces are stripped so that body formatting does not matter. The id and isActive must
        // still appear together in that order, and the body is printed as the failure message.
        assertTrue(put.body(), put.body().replace(" ", "").contains("""{"id":42,"isActive":0}"""))
    }
}
