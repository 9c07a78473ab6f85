/*
 * Covers the batch settings screen for batch B7, with a tutor logged in as user 10, the settings
 * GET and the archive PUT stubbed. open() builds the screen with a given batch owner id and waits
 * until the faculty list has an adapter. In the archive test the owner taps archive, which sends a
 * first PUT with confirm 0 and shows a dialog. The dialog's positive button then sends a second
 * PUT with confirm 1, after which the activity finishes with result code 12322. In the other test
 * the owner id differs from the user id, and a permission switch tap sends no PUT.
 */
package co.valmera.app.ui.tutor.batchdetails.settings

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.waitFor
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
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import utils.AppConstants

/**
 * A batch's settings: the owner archives the batch: the server first counts what it still
 * holds, then the confirmed archive closes the batch's screens (12322). A faculty member may not
 * change the faculty permissions.
 */
@RunWith(RobolectricTestRunner::class)
class BatchSettingsActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
    /**
     * Both the count request and the confirmed archive go to this path; the tests tell them apart
     * by the confirm field in the body.
     */
    private val archive = "/api/v1/batches/B7/archive"

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.TUTOR.value)
            // User id 10 matches the owner in the stubbed settings and the ownerId passed in the
            // archive test, so that test runs as the batch's owner.
            saveUserId(10)
            setOrgDetailsJson("""{"id":1,"name":"Valmera Academy"}""")
        }
        backend.answer("GET", "/api/v1/batches/B7/settings", 200, """{"data":{"owners":[{"tutorId":10,"name":"Asha","mobile":"919845012345"}],
            "coowners":[{"tutorId":11,"name":"Ravi","mobile":"919876543210"}],"info":{"isArchive":0},
            "settings":[{"name":"Take attendance","type":"ATTENDANCE","value":1}]}}""")
        // The same answer serves both archive PUTs, reporting zero homework, online tests and
        // offline tests still held.
        backend.answer("PUT", archive, 200, """{"data":{"assignmentCount":0,"onlineTestCount":0,"offlineTestCount":0}}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    private fun open(ownerId: Int): BatchSettingsActivity {
        // ownerId is the only field that differs between the two tests' batches: 10 (the user) or
        // 99 (someone else).
        val batch = BatchList().apply { batchCode = "B7"; batchId = 7; name = "Physics XI"; this.ownerId = ownerId }
        val intent = Intent(app, BatchSettingsActivity::class.java).putExtra("param_batch_details", batch)
        val activity = Robolectric.buildActivity(BatchSettingsActivity::class.java, intent).setup().get()
        // The faculty list getting an adapter marks the settings as loaded.
        idleUntil { activity.findViewById<RecyclerView>(R.id.rv_coowner_settings)?.adapter != null }
        return activity
    }

    @Test
    fun theOwnerArchivesTheBatchAfterTheServersCount() {
        val activity = open(ownerId = 10)
        activity.findViewById<android.view.View>(R.id.ll_archive_batch)!!.performClick()
        // The dialog's positive button appears only after the first PUT has been answered, so the
        // wait also covers that round trip.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.btn_positive) != null }
        val check = JsonParser.parseString(backend.requests().first { it.path() == archive }.body()).asJsonObject
        assertEquals(1, check["isArchive"].asInt)
        assertEquals(0, check["confirm"].asInt)

        (ShadowDialog.getLatestDialog() as Dialog).findViewById<Button>(R.id.btn_positive)!!.performClick()
        idleUntil { activity.isFinishing }
        // last {} picks the confirming PUT, which follows the count request on the same path.
        val confirmed = JsonParser.parseString(backend.requests().last { it.path() == archive }.body()).asJsonObject
        assertEquals(1, confirmed["confirm"].asInt)
        assertEquals(12322, shadowOf(activity).resultCode)
    }

    @Test
    fun aFacultyMemberCannotChangeThePermissions() {
        val activity = open(ownerId = 99)
        val list = activity.findViewById<RecyclerView>(R.id.rv_coowner_settings)!!
        // A layout pass binds the faculty rows so row 0's switch can be found.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.widget.Switch>(R.id.switch_batch_tab)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // PUT requests to any path are counted, so a settings update sent for any reason would
        // fail the test.
        assertEquals(0, backend.requests().count { it.method() == "PUT" })
    }
}
