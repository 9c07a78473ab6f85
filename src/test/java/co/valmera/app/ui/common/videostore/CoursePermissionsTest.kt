/*
 * Exercises two permission screens built directly from intents, with no backend. The
 * resell-permissions tests create ResellPermissionModel entries and toggle their switches. In one
 * the toggle sticks and Done returns the edited list as an OK result; in the other a read-only
 * flag makes the switch snap back. The faculty test passes a FacultyPermissionModel and checks
 * that allowed items are listed before forbidden ones.
 */
package co.valmera.app.ui.common.videostore

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionModel
import co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions.StoreFacultyPermissionActivity
import co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Resell permissions and a faculty's permissions: what the tutor may toggle, what the screen returns. */
@RunWith(RobolectricTestRunner::class)
class CoursePermissionsTest {
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    /**
     * Builds a permission whose label is the same text as its key.
     */
    private fun permission(key: String, status: Int) = ResellPermissionModel().apply {
        this.key = key; this.status = status; label = key
    }

    /**
     * Lays the list out first so the row's holder exists, then returns that row's permission
     * switch.
     */
    private fun switchAt(list: RecyclerView, position: Int): Switch {
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.permission_switch)!!
    }

    @Test
    fun theOwnerTogglesAPermissionAndDoneReturnsTheList() {
        // The final argument is 1 here, and the toggle sticks; the read-only test passes 0.
        val intent = CourseResellPermissionsActivity.createIntent(app, 5, "Physics", "Resell", arrayListOf(permission("share", 0), permission("discount", 1)), 1)
        val controller = Robolectric.buildActivity(CourseResellPermissionsActivity::class.java, intent).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_permissions)!!
        // Turns "share" from status 0 to 1; "discount" is already 1, so both come back as 1.
        switchAt(list, 0).performClick()
        activity.findViewById<TextView>(R.id.btn_done)!!.performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The edited list returns under PARAM_PERMISSIONS_LIST in the result intent.
        val returned = result.resultIntent.getParcelableArrayListExtra<ResellPermissionModel>(CourseResellPermissionsActivity.PARAM_PERMISSIONS_LIST)!!
        assertEquals(listOf(1, 1), returned.map { it.status })
    }

    @Test
    fun readOnlyPermissionsSnapBack() {
        val intent = CourseResellPermissionsActivity.createIntent(app, 5, "Physics", "", arrayListOf(permission("share", 0)), 0)
        val activity = Robolectric.buildActivity(CourseResellPermissionsActivity::class.java, intent).setup().get()
        val switch = switchAt(activity.findViewById(R.id.rv_permissions)!!, 0)
        // The click checks the switch at first; idling the looper runs the pending work that
        // unchecks it again.
        switch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, switch.isChecked)
    }

    @Test
    fun facultyPermissionsListAllowedThenForbidden() {
        val permission = FacultyPermissionModel().apply {
            // Two allowed entries and one forbidden entry.
            line1 = "Faculties can"; doList = listOf("Add content", "Go live"); dontList = listOf("Change price")
        }
        val activity = Robolectric.buildActivity(StoreFacultyPermissionActivity::class.java,
            Intent(app, StoreFacultyPermissionActivity::class.java).putExtra("param_faculty_permission", permission)).setup().get()
        assertEquals("Faculties can", activity.findViewById<TextView>(R.id.header_text)!!.text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // 3 rows, 2 from doList plus 1 from dontList; allowed entries come first, so position 2 is
        // "Change price".
        assertEquals(3, list.adapter!!.itemCount)
        // A forbidden row marks its icon with the not_allowed description.
        assertEquals(app.getString(R.string.not_allowed),
            list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<android.view.View>(R.id.iv_allowed)!!.contentDescription)
    }
}
