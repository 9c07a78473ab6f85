/*
 * Opens the student home the way a /br/<code> link does, with OPEN_BATCH_REQUEST carrying the
 * code, against a stub backend. The home loads its bottom tabs from the org tabs answer and shows
 * the input dialog filled with the code. The test replaces the code, confirms it, and checks the
 * join request, its token and the tab selected afterwards.
 */
package co.valmera.app.ui.student.home

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
import config.AppConfig
import dialogs.InputDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import startup.AppStartup
import stubs.backend.Backend
import utils.AppConstants

/**
 * A student's home opened from a /br/<code> link (the login screen passes OPEN_BATCH_REQUEST)
 * shows the join dialog with the code; the student types a code, the join is sent lowercased and
 * the home opens the tab the server names.
 */
@RunWith(RobolectricTestRunner::class)
class StudentHomeJoinBatchDialogTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.run {
            setAccessToken("student-token")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.STUDENT.value)
        }
        // Runs after the preferences are stored and before any activity is built.
        AppStartup.init()
    }

    @After
    fun stop() = backend.shutdown()

    private fun idleUntil(condition: () -> Boolean) = waitFor(backend, condition)

    @Test
    fun theTypedCodeIsJoinedAndTheNamedTabOpens() {
        // The org id is read from the stored preferences, so the queued paths match whichever org
        // the app uses.
        val orgId = app.preferenceStore.orgId
        backend.answer("GET", "/api/v1/orgs/$orgId/tabs", 200, """{"data":{"tabs":[
            {"name":"Notes","screen":"SCREEN_NOTES"},{"name":"Home","screen":"SCREEN_HOME"}]}}""")
        // The path is lowercase even though the typed code is MATH7, so this answer matches only
        // if the code is lowercased before it is sent.
        backend.answer("POST", "/api/v1/orgs/$orgId/batches/math7/join", 200, """{"data":"1"}""")
        val intent = Intent(app, StudentHomeActivity::class.java).putExtra("OPEN_BATCH_REQUEST", "ABC12")
        val activity = Robolectric.buildActivity(StudentHomeActivity::class.java, intent).setup().get()
        val tabs = activity.binding.bottomView
        // Two menu items show that the tabs answer was applied; at this point the selected item id
        // is 0.
        idleUntil { tabs.menu.size() == 2 }
        assertEquals(0, tabs.selectedItemId)

        val dialog = activity.supportFragmentManager.findFragmentByTag(InputDialog.TAG) as DialogFragment
        val code = dialog.requireView().findViewById<EditText>(R.id.et_input)!!
        // The dialog arrives filled with the code from OPEN_BATCH_REQUEST.
        assertEquals("ABC12", code.text.toString())
        code.setText("MATH7")
        dialog.requireView().findViewById<View>(R.id.btn_positive)!!.performClick()

        // The join answer's data is "1", and after the join the home selects item id 1.
        idleUntil { tabs.selectedItemId == 1 }
        val join = backend.requests().single { it.path().endsWith("/join") }
        assertEquals("POST /api/v1/orgs/$orgId/batches/math7/join", "${join.method()} ${join.path()}")
        // The stored token is sent as the whole Authorization value, with no scheme prefix.
        assertEquals("student-token", join.header("Authorization"))
    }
}
