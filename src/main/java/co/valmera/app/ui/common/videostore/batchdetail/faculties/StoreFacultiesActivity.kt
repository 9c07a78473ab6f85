/*
 * Shows the faculties of one course as a paged list, with debounced search, adding from
 * recommendations or contacts, and removal. onCreate wires up the views, starts the first fetch
 * and registers three observers on the view model's results. Each successful faculties result goes
 * through populateFaculties, which merges pages into the adapter. Every add or remove ends in a
 * refresh fetch. Any refresh result sets facultyChanged, so leaving the screen returns RESULT_OK
 * to the caller.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.data.model.videostore.overview.faculty.AllFacultiesModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultiesInfoModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyAddedResponseModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionModel
import co.valmera.app.data.model.videostore.overview.faculty.RecommendedFacultyModel
import co.valmera.app.data.model.videostore.overview.faculty.UpdateFacultyModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions.StoreFacultyPermissionActivity
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import common.Status
import databinding.ActivityStoreFacultiesBinding
import dialogs.ConfirmDialog
import utils.ViewUtils
import viewmodel.StoreFacultiesViewModel
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * Serves as the listener for both adapters: delete requests come from the faculties list and
 * selections come from the recommended list in the bottom sheet.
 */
class StoreFacultiesActivity : BaseActivity(),
    StoreFacultiesAdapter.StoreFacultyListener,
    RecommendedFacultiesAdapter.RecommendedFacultiesListener {
    companion object

    private lateinit var binding: ActivityStoreFacultiesBinding
    private lateinit var storeFacultiesAdapter: StoreFacultiesAdapter

    /**
     * Set to true whenever a result arrives with the refresh flag, including refreshes caused by
     * searching or clearing the search, not only by adds and removes.
     */
    private var facultyChanged: Boolean = false
    /**
     * Taken from the first result after start or after a refresh, and reset to null on refresh so
     * the next result replaces it. It is passed to the permission screen as is, so it is still
     * null if tapped before the first load.
     */
    private var facultyPermission: FacultyPermissionModel? = null
    /**
     * Filled only while empty, so the list from the first page is kept as later pages arrive. It
     * is cleared on refresh so the next result can fill it again.
     */
    private var recommendedFaculties = ArrayList<RecommendedFacultyModel>()

    // Variables for Recommended Faculties
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Adapter for the horizontal list inside the bottom sheet; it receives data only when the add
     * button is tapped.
     */
    private var recommendedFacultiesAdapter: RecommendedFacultiesAdapter? = null
    private var bottomSheetView: View? = null

    private lateinit var viewModel: StoreFacultiesViewModel
    /**
     * Stays -1 when the extra is missing, and that value is then sent with every fetch, add and
     * remove.
     */
    private var courseId: Int = -1

    /**
     * Replaced on every keystroke, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private var searchTimer: Timer = Timer()
    /**
     * Created during activity construction, so it posts to the main thread. SearchTimerTask uses
     * it to leave the timer thread.
     */
    private val handler = Handler()
    /**
     * One-shot flag, consumed by the first successful faculties result.
     */
    private var openAddFaculty = false

    /**
     * Order matters: the view model must exist before the setup and observe calls that use it, and
     * courseId must be read before setupFacultiesList issues the first fetch. LiveData delivers
     * only once the activity is started, so openAddFaculty is already set when the first result
     * arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStoreFacultiesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViewModel()
        setupToolbar()
        courseId = intent.getIntExtra("param_course_id", -1)

        binding.tvViewFacultyPermission.setOnClickListener {
            startActivity(Intent(this, StoreFacultyPermissionActivity::class.java).apply {
                this.putExtra("param_faculty_permission", facultyPermission)
            })
        }
        setupBottomSheet()
        setupSearch()
        setupFacultiesList()
        observeFaculties()
        observeAddFaculty()
        observeRemoveFaculty()
        if (intent.hasExtra("param_add_faculty"))
            openAddFaculty = intent.getBooleanExtra("param_add_faculty", false)
    }

    /**
     * On success the data is assumed non-null and holds the message to show. An error only hides
     * the progress indicator.
     */
    private fun observeRemoveFaculty() {
        viewModel.removeFacultyResult().observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    hideProgress()
                    onFacultyRemoved(it.data!!)
                }
                Status.ERROR -> hideProgress()
                Status.LOADING -> showProgress()
                else -> {}
            }
        }
    }

    private fun onFacultyRemoved(message: String) {
        showMessage(message)
        // Refetches with the refresh flag set, so the removed faculty disappears and header state
        // is rebuilt.
        viewModel.fetchFaculties(true, courseId)
    }

    /**
     * The result is a pair: the first element is the refresh flag handed to populateFaculties, and
     * the second is the loaded page.
     */
    private fun observeFaculties() {
        viewModel.facultiesResult().observe(this) {
            when (it.status) {
                Status.ERROR -> hideProgress()
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    populateFaculties(
                        it.data?.first!!,
                        it.data!!.second
                    )
                    // Clicking only after data has loaded means the bottom sheet opens with the
                    // recommendations already filled.
                    if (openAddFaculty) {
                        binding.btnAddFaculty.performClick()
                        openAddFaculty = false
                    }
                    // Ties the add button's visibility to there being no further page, so it
                    // changes once the last page has loaded.
                    binding.btnAddFaculty.visibility = ViewUtils.getVisibility(!viewModel.hasNextPage())
                }
                else -> {}
            }
        }
    }

    private fun setupFacultiesList() {
        binding.rvFaculties.layoutManager = LinearLayoutManager(this)
        binding.rvFaculties.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
        storeFacultiesAdapter = StoreFacultiesAdapter(ArrayList(), this)
        binding.rvFaculties.adapter = storeFacultiesAdapter
        // Initial load without the refresh flag, so results are appended to the empty adapter.
        viewModel.fetchFaculties(false, courseId)
        binding.rvFaculties.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false at the bottom of the list. Combined with the
                // idle state, this means a fling that settles at the end requests the next page
                // once.
                if (!recyclerView.canScrollVertically(1)
                    && newState == RecyclerView.SCROLL_STATE_IDLE
                ) {
                    // The loading flag is cleared in populateFaculties, which prevents duplicate
                    // page requests while one is in flight.
                    if (!viewModel.isLoading()) {
                        if (viewModel.hasNextPage()) viewModel.fetchFaculties(false, courseId)
                    }
                }
            }
        })
    }

    /**
     * Merges one page of results. The flag decides whether the adapter replaces or appends, and
     * whether the permission and recommendation state is reset first.
     */
    private fun populateFaculties(refresh: Boolean, facultiesModel: AllFacultiesModel) {
        // Clears the flag checked by the scroll listener, which allows the next page to be
        // requested.
        viewModel.setLoading(false)
        if (refresh) {
            facultyChanged = true
            facultyPermission = null
            recommendedFaculties.clear()
        }

        // Filled only while empty, so the first text sticks. A refresh after a search does not
        // change either title, even if the server sends different text.
        if (binding.tvFacultiesCourse.text.isEmpty())
            binding.tvFacultiesCourse.text = facultiesModel.facultiesModel?.text

        if (binding.tvViewFacultyPermission.text.isEmpty())
            binding.tvViewFacultyPermission.text = facultiesModel.facultyPermissionModel?.text

        if (facultyPermission == null)
            facultyPermission = facultiesModel.facultyPermissionModel

        if (recommendedFaculties.isEmpty()) {
            facultiesModel.recommendedFacultiesList?.let {
                recommendedFaculties.addAll(it)
            }
        }

        facultiesModel.facultiesModel?.facultiesInfoList?.let {
            storeFacultiesAdapter.updateFaculties(refresh, it)
        }
    }

    /**
     * Injection has to run first, because it provides vmFactory.
     */
    private fun setupViewModel() {
        activityComponent?.inject(this)
        viewModel = ViewModelProvider(this, vmFactory)[StoreFacultiesViewModel::class.java]
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.store_faculties)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Routes the toolbar arrow through onBackPressed, so the changed-faculty result is still
        // delivered.
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun setupSearch() {
        // The non-null assertion fails if the SearchView layout has no search_plate view.
        binding.searchLayout.searchView.findViewById<View>(R.id.search_plate)!!
            .setBackgroundColor(resources.getColor(R.color.white))
        // Tapping the icon or the hint expands the SearchView and hides the placeholder container.
        // The focus listener below reverses this when focus is lost with an empty query.
        binding.searchLayout.ivSearch.setOnClickListener {
            if (binding.searchLayout.searchView.isIconified) {
                binding.searchLayout.searchContainer.visibility = View.GONE
                binding.searchLayout.searchView.isIconified = false
            }
        }
        binding.searchLayout.tvSearchHint.setOnClickListener {
            if (binding.searchLayout.searchView.isIconified) {
                binding.searchLayout.searchContainer.visibility = View.GONE
                binding.searchLayout.searchView.isIconified = false
            }
        }
        binding.searchLayout.searchView.setOnSearchClickListener {
            binding.searchLayout.searchContainer.visibility = View.GONE
        }
        binding.searchLayout.searchView.setOnQueryTextFocusChangeListener { _, b ->
            if (!b) {
                if (binding.searchLayout.searchView.query.toString().isEmpty()) {
                    binding.searchLayout.searchView.onActionViewCollapsed()
                    binding.searchLayout.searchContainer.visibility = View.VISIBLE
                }
            }
        }
        binding.searchLayout.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // An empty query cancels any pending search. It reloads the unfiltered list only
                // when the SearchView has a non-zero width. For example, typing "ab" and then
                // deleting both characters drops the pending "ab" search and refetches without a
                // query.
                if (TextUtils.isEmpty(newText)) {
                    searchTimer.cancel()
                    if (binding.searchLayout.searchView.width > 0) {
                        viewModel.setSearchQuery(null)
                        viewModel.fetchFaculties(true, courseId)
                    }
                } else {
                    // Restart the timer so the search only runs 500 ms after the last keystroke
                    searchTimer.cancel()
                    searchTimer = Timer()
                    // SearchTimerTask runs on the timer's own thread, 500 ms after scheduling,
                    // unless cancelled by a later keystroke.
                    searchTimer.schedule(SearchTimerTask(this@StoreFacultiesActivity, newText), 500)
                }
                return true
            }
        })
    }

    /**
     * Built once and reused: every tap on the add button shows the same dialog and adapter.
     */
    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetView = layoutInflater.inflate(R.layout.layout_bottomsheet_add_faculty, null)
        bottomSheetDialog?.setContentView(bottomSheetView!!)
        val recyclerView = bottomSheetView?.findViewById<RecyclerView>(R.id.rv_recommended_faculties)
        recyclerView?.apply {
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@StoreFacultiesActivity, LinearLayoutManager.HORIZONTAL, false)
        }
        recommendedFacultiesAdapter = RecommendedFacultiesAdapter(ArrayList(), this)
        recyclerView?.adapter = recommendedFacultiesAdapter
        bottomSheetView?.findViewById<TextView>(R.id.tv_add_from_contacts)?.setOnClickListener {
            bottomSheetDialog?.dismiss()
            // Request code 111 is matched in onActivityResult. The course id is read again from
            // the intent, which gives the same value as courseId.
            startActivityForResult(
                Intent(this, AddStudentFromContactsActivity::class.java).apply {
                    putExtra(
                        "param_course_id",
                        intent.getIntExtra("param_course_id", -1)
                    )
                    putExtra("PARAM_ADD_FACULTY", true)
                },
                111
            )
        }
        bottomSheetView?.findViewById<TextView>(R.id.tv_cancel_faculty_contacts)?.setOnClickListener { bottomSheetDialog?.dismiss() }
        binding.btnAddFaculty.setOnClickListener {
            bottomSheetDialog?.show()
            // Pushes the current recommendations each time, so a refresh that replaced them is
            // reflected on the next open.
            showRecommendedFaculties(recommendedFaculties)
        }
    }

    private fun showRecommendedFaculties(list: ArrayList<RecommendedFacultyModel>) {
        recommendedFacultiesAdapter?.replaceFaculties(list)
    }

    /**
     * Wraps the chosen recommendation as a single contact, copying the name only when it is
     * non-null. It asks for confirmation, and on yes sends the add request and closes the sheet.
     * The outcome arrives through observeAddFaculty.
     */
    override fun onFacultySelected(facultyModel: RecommendedFacultyModel) {
        val contact = ContactModel().apply {
            facultyModel.name?.let { this.name = it }
            this.mobile = facultyModel.mobile
            this.email = facultyModel.email
        }
        val contactList = ArrayList<ContactModel>().apply {
            add(contact)
        }
        ConfirmDialog(
            this,
            3,
            R.drawable.ic_publish_dialog,
            getString(R.string.add_faculty_confirmation),
            getString(R.string.add_faculty_msg),
            getString(R.string.yes_please),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(from: Int) {
                    viewModel.addFaculties(courseId, contactList)
                    dismissBottomSheet()
                }

                override fun onNegativeClick(from: Int) {}
            },
            true,
            getString(R.string.cancel)
        ).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the contacts screen triggers a refresh; cancelled or other
        // results are ignored.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            viewModel.fetchFaculties(true, courseId)
        }
    }

    private fun dismissBottomSheet() {
        bottomSheetDialog?.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Finishes directly without going through onBackPressed, so no result is set on this
            // path.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Signals RESULT_OK after any refresh so the caller can reload its own data.
        if (facultyChanged) {
            setResult(Activity.RESULT_OK)
            finish()
        } else super.onBackPressed()
    }

    //----- Observer methods for Faculty API
    private fun observeAddFaculty() {
        // Same pattern as the remove observer: progress shown while loading, and a refresh on
        // success.
        viewModel.addFacultyResult().observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    hideProgress()
                    onFacultyAdded(it.data!!)
                }
                Status.ERROR -> hideProgress()
                Status.LOADING -> showProgress()
                else -> {}
            }
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside it. The listener carries the faculty, and
     * removal starts only on the positive button.
     */
    override fun onFacultyDeleteRequested(facultiesInfoModel: FacultiesInfoModel, from: Int) {
        val confirmDialog = ConfirmDialog(
            this,
            1,
            R.drawable.ic_delete_dialog,
            getString(R.string.remove_confirmation),
            getString(R.string.remove_tutor_from_faculty),
            getString(R.string.yes_remove),
            RemoveFacultyListener(facultiesInfoModel, this),
            true,
            getString(R.string.cancel)
        )
        confirmDialog.setCancelable(false)
        if (!confirmDialog.isShowing) confirmDialog.show()
    }

    private fun onFacultyAdded(addedFacultyModel: FacultyAddedResponseModel) {
        // The message is optional, but the refresh always follows.
        addedFacultyModel.message?.let { showMessage(it) }
        viewModel.fetchFaculties(true, courseId)
    }

    /**
     * Sends a one-item list built from the faculty's id and 0. The non-null assertion throws if
     * the id is null.
     */
    class RemoveFacultyListener(
        private val facultiesInfoModel: FacultiesInfoModel,
        private val activity: StoreFacultiesActivity
    ) : ConfirmDialog.ConfirmDialogListener {
        override fun onPositiveClick(from: Int) {
            activity.viewModel.removeFaculties(
                activity.courseId,
                arrayListOf(UpdateFacultyModel(facultiesInfoModel.id!!, 0))
            )
        }

        override fun onNegativeClick(from: Int) {
        }
    }

    /**
     * Holds the query captured when it was scheduled. run executes on the timer thread, so it
     * posts to the main-thread handler before setting the query and issuing a refresh fetch.
     */
    private class SearchTimerTask(
        private val activity: StoreFacultiesActivity,
        private val newText: String
    ) : TimerTask() {
        override fun run() {
            activity.handler.post {
                activity.viewModel.setSearchQuery(newText)
                activity.viewModel.fetchFaculties(true, activity.courseId)
            }
        }
    }
}
