/*
 * Shows a course's resell permissions as a list of switches and, in editable mode, returns the
 * edited list to the caller. A caller builds the Intent with createIntent. onCreate reads the
 * extras, injects dependencies and then builds the toolbar and the list. ResellPermissionsAdapter
 * owns the displayed list and updates each model's status when type is 1. When type is not 1, it
 * calls back onPermissionChanged, which for type 0 warns the user with a highlight, a toast and a
 * short vibration. Only the Done button, shown just in type 1, sets RESULT_OK with the adapter's
 * list under PARAM_PERMISSIONS_LIST.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.base.BaseActivity
import databinding.ActivityCourseResellPermissionsBinding
import decoration.DividerItemDecoration2
import androidx.core.content.ContextCompat
import utils.ViewUtils

class CourseResellPermissionsActivity : BaseActivity(), ResellPermissionsAdapter.CourseResellListener {


    private lateinit var binding: ActivityCourseResellPermissionsBinding
    /**
     * 1 makes the switches editable and shows Done. 0 makes taps warn the user. The default 0 also
     * applies when the extra is missing.
     */
    private var type = 0
    private var permissionsList: ArrayList<ResellPermissionModel>? = null
    private var adapter: ResellPermissionsAdapter? = null
    private var title: String? = null
    private var courseId: Int = 0
    private var courseName: String? = null

    companion object {
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val PARAM_COURSE_NAME = "PARAM_COURSE_NAME"
        const val PARAM_TITLE = "PARAM_TITLE"
        const val PARAM_PERMISSIONS_LIST = "PARAM_PERMISSIONS_LIST"
        const val PARAM_TYPE = "PARAM_TYPE"

        fun createIntent(
            context: Context,
            courseId: Int,
            courseName: String,
            title: String,
            courseResellList: ArrayList<ResellPermissionModel>,
            type: Int
        ): Intent {
            return Intent(context, CourseResellPermissionsActivity::class.java)
                .putExtra(PARAM_COURSE_ID, courseId)
                .putExtra(PARAM_COURSE_NAME, courseName)
                .putExtra(PARAM_TITLE, title)
                .putExtra(PARAM_TYPE, type)
                .putExtra(PARAM_PERMISSIONS_LIST, courseResellList)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCourseResellPermissionsBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        // Stays null when the extra is absent, and the list then stays empty.
        permissionsList = intent.getParcelableArrayListExtra(PARAM_PERMISSIONS_LIST)
        courseId = intent.getIntExtra(PARAM_COURSE_ID, 0)
        type = intent.getIntExtra(PARAM_TYPE, 0)
        courseName = intent.getStringExtra(PARAM_COURSE_NAME)
        // Without this extra, title stays null and setupToolbar falls back to the edit_permissions
        // string.
        if (intent.hasExtra(PARAM_TITLE)) {
            title = intent.getStringExtra(PARAM_TITLE)
        }
        attachPresenter()
        setupRecyclerView()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow goes back without setting a result, so edits made in type 1 reach the
            // caller only through Done.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun onNavigationClick(view: View) {
        // Type 1 is the editable mode: hand the edited list back to the caller
        if (type == 1) {
            val data = Intent()
            // Sends the adapter's own list, holding the statuses the switches changed, not the
            // permissionsList read in onCreate.
            data.putExtra(PARAM_PERMISSIONS_LIST, adapter?.getPermissions())
            setResult(Activity.RESULT_OK, data)
            finish()
        } else {
            onBackPressed()
        }
    }

    private fun attachPresenter() {
        getAppComponent().inject(this)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // An empty title counts as missing: both "" and null show edit_permissions.
        supportActionBar?.setTitle(title?.takeIf { it.isNotEmpty() } ?: getString(R.string.edit_permissions))
    }

    private fun setupRecyclerView() {
        // The toolbar is set up here, before the list, so the title and up arrow exist before the
        // rows are shown.
        setupToolbar()
        // The adapter starts with its own empty list; setPermissions below copies the received
        // items into it.
        adapter = ResellPermissionsAdapter(this, arrayListOf(), this, type = type)
        binding.rvPermissions.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.rvPermissions.adapter = adapter
        val itemDecoration =
            DividerItemDecoration2(ContextCompat.getDrawable(this, R.drawable.divider)!!)
        binding.rvPermissions.addItemDecoration(itemDecoration)

        permissionsList?.let {
            adapter?.setPermissions(it)
        }

        binding.btnDone.apply {
            // Done exists only in editable mode; in other modes the user leaves through the up
            // arrow.
            visibility = if (type == 1) View.VISIBLE else View.GONE
            setOnClickListener {
                onNavigationClick(it)
            }
        }
    }


    /**
     * The adapter calls this for a switch tap whenever type is not 1. Only type 0 reacts, so other
     * types ignore the tap.
     */
    override fun onPermissionChanged(permissionModel: ResellPermissionModel) {
        // Type 0 cannot change permissions: warn the user instead
        if (type == 0) {
            ViewUtils.highlight(binding.tvHeader)
            Toast.makeText(
                this,
                getString(R.string.owner_change_permission_disclaimer),
                Toast.LENGTH_SHORT
            ).show()

            (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).apply {
                // VibrationEffect exists from API 26 (O). Older devices use the plain duration
                // overload, and both vibrate for 100 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrate(100)
                }
            }
        }
    }

}
