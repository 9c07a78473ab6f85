/*
 * Displays a faculty permission's header line above one list of allowed and disallowed items, with
 * a back arrow that closes the screen. onCreate inflates the binding, sets up the toolbar, reads
 * the permission object from the intent and then builds the list. Both the lateinit binding and
 * the non-null reads depend on that order. The do and don't lists are flattened into text models
 * tagged true or false and given to a single adapter.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions

import android.os.Bundle
import android.view.MenuItem

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionTextModel
import co.valmera.app.ui.base.BaseActivity

import adapters.FacultyPermissionAdapter

import databinding.ActivityStoreFacultyPermissionBinding

class StoreFacultyPermissionActivity : BaseActivity() {

    private lateinit var binding: ActivityStoreFacultyPermissionBinding
    private var permissionTexts: ArrayList<FacultyPermissionTextModel> = ArrayList()
    private var adapter: FacultyPermissionAdapter? = null
    private var facultyPermission: FacultyPermissionModel? = null

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.store_faculty_permission)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityStoreFacultyPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()

        // The launching intent must carry this parcelable extra, because the non-null reads that
        // follow throw if it is absent.
        facultyPermission = intent.getParcelableExtra("param_faculty_permission")

        binding.headerText.text = facultyPermission!!.line1

        setupPermissionLists()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up navigation finishes the activity, and the event is still passed on to the
            // superclass.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupPermissionLists() {
        // doList entries come first, tagged true, then dontList entries tagged false: 3 do items
        // and 2 don't items give 5 rows, the first 3 true. Items are appended to the field without
        // clearing it, so this runs once per onCreate.
        facultyPermission?.doList!!.forEach {
            permissionTexts.add(FacultyPermissionTextModel(it, true))
        }

        facultyPermission?.dontList!!.forEach {
            permissionTexts.add(FacultyPermissionTextModel(it, false))
        }

        binding.recyclerView.run {
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@StoreFacultyPermissionActivity)
            addItemDecoration(DividerItemDecoration(this@StoreFacultyPermissionActivity, DividerItemDecoration.VERTICAL))
            // Inside run, the unqualified adapter is the RecyclerView's property. The activity's
            // field is therefore set through the qualified name first and then assigned to the
            // view.
            this@StoreFacultyPermissionActivity.adapter = FacultyPermissionAdapter(this@StoreFacultyPermissionActivity, permissionTexts)
            adapter = this@StoreFacultyPermissionActivity.adapter
        }
    }
}
