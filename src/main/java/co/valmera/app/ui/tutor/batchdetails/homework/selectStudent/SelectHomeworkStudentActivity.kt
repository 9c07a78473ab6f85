/*
 * Lets a tutor pick students, either for a batch given by a batch code or, in approve mode, for a
 * homework id, and then returns or submits the choice. onCreate reads the launch extras and wires
 * up search, the list and the submit button, then asks the presenter for the first page. The
 * presenter answers through showStudents or showAssignmentDetails, and reaching the end of the
 * list or typing a query asks it for more. A selection is held either as a select-all flag plus
 * excluded ids or as a list of included ids. The adapter keeps its own copies of these ids until
 * submitSelection copies them back, and in approve mode a bottom sheet confirms the counts before
 * the presenter is called.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.selectStudent

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.homework.AssignmentStudentDetailsModel
import co.valmera.app.ui.base.BaseActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import javax.inject.Inject
import java.util.concurrent.TimeUnit
import ve.HomeworkStudentsView
import ve.HomeworkStudentsPresenter
import databinding.ActivitySelectHomeworkStudentBinding

/**
 * Implements HomeworkStudentsView so the injected presenter can push pages of students and the
 * final result back into this screen.
 */
class SelectHomeworkStudentActivity : BaseActivity(), HomeworkStudentsView {

    companion object

    /**
     * Injected and attached in injectDependencies, which onCreate runs before any fetch.
     */
    @Inject
    lateinit var presenter: HomeworkStudentsPresenter<HomeworkStudentsView>
    private lateinit var binding: ActivitySelectHomeworkStudentBinding
    private var querySubject: io.reactivex.subjects.PublishSubject<String>? = null
    private var searchDisposable: io.reactivex.disposables.Disposable? = null
    /**
     * Ids picked one by one; they define the selection only while selectAllMode is false.
     */
    private val selectedIds = ArrayList<Int>()
    /**
     * Ids excluded from a select-all; they count only while selectAllMode is true.
     */
    private val unselectedIds = ArrayList<Int>()
    private var batchCode: String? = null
    private var adapter: StudentSelectAdapter? = null
    /**
     * Total reported by the server in showAssignmentDetails, used by getSelectedCount.
     */
    private var totalStudents = 0
    /**
     * Total passed in by the caller, used by getSelectionCount and by the bottom sheet's assigned
     * figure.
     */
    private var totalStudentsCount = 0
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Kept as fields because submitSelection fills them each time the sheet is shown.
     */
    private var submittedByView: TextView? = null
    private var approvedView: TextView? = null
    private var homeworkId = -1
    /**
     * Mirrors the adapter's latest all-selected report and decides which select-all label is
     * shown.
     */
    private var allItemsSelected = false
    private var selectAllMode = false
    private var isApproveMode = false

    /**
     * Multi-select is on only while the search box holds text. A refresh replaces the list and
     * switches between the empty view and the content, while a later page is appended.
     */
    override fun showStudents(isRefresh: Boolean, studentBaseModelList: ArrayList<StudentBaseModel>) {
        adapter?.setMultiSelect(!TextUtils.isEmpty(binding.searchLayout.searchView.query))
        if (isRefresh) {
            if (studentBaseModelList.size == 0) {
                binding.emptyView.visibility = View.VISIBLE
                binding.contentLayout.visibility = View.GONE
            } else {
                binding.emptyView.visibility = View.GONE
                binding.contentLayout.visibility = View.VISIBLE
            }
            adapter?.replaceStudents(studentBaseModelList)
            adapter?.dispatchAllSelected()
        } else {
            adapter?.addStudents(studentBaseModelList)
        }
    }

    /**
     * Used in approve mode with the server total, e.g. select-all with totalStudents 30 and 4
     * excluded ids gives 26, and without select-all it gives the number of picked ids.
     */
    fun getSelectedCount(): Int {
        return if (selectAllMode) {
            if (unselectedIds.size > 0) {
                totalStudents - unselectedIds.size
            } else {
                totalStudents
            }
        } else {
            selectedIds.size
        }
    }


    /**
     * The approve-mode counterpart of showStudents: it also updates the header with the server
     * total, replacing the caller's count set in onCreate. A null model changes nothing, and a
     * null student list updates only the count.
     */
    override fun showAssignmentDetails(isRefresh: Boolean, assignmentStudentDetailsModel: AssignmentStudentDetailsModel?) {
        adapter?.setMultiSelect(!TextUtils.isEmpty(binding.searchLayout.searchView.query))
        assignmentStudentDetailsModel?.let { model ->
            totalStudents = model.totalStudents
            binding.studentsCountText.setText(getString(R.string.students_count, totalStudents))
            model.students?.let {
                if (isRefresh) {
                    if (it.size == 0) {
                        binding.emptyView.visibility = View.VISIBLE
                        binding.contentLayout.visibility = View.GONE
                    } else {
                        binding.emptyView.visibility = View.GONE
                        binding.contentLayout.visibility = View.VISIBLE
                    }
                    adapter?.replaceStudents(it)
                    adapter?.dispatchAllSelected()
                } else {
                    adapter?.addStudents(it)
                }
            }
        }
    }


    /**
     * -1 is the value of Activity.RESULT_OK, so the caller sees success with no data.
     */
    override fun finishWithResult() {
        setResult(-1)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectHomeworkStudentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        injectDependencies()
        setupToolbar()
        // Only the first matching branch runs, so if both extras are present the batch code wins
        // and homeworkId stays -1.
        when {
            intent.hasExtra("EXTRA_BATCH_CODE") -> {
                batchCode = intent.getStringExtra("EXTRA_BATCH_CODE")
            }
            intent.hasExtra("EXTRA_HOMEWORK_ID") -> {
                homeworkId = intent.getIntExtra("EXTRA_HOMEWORK_ID", -1)
            }
            else -> finish()
        }

        // These optional extras restore a selection made earlier, in the same keys that
        // submitSelection writes back.
        if (intent.hasExtra("EXTRA_IS_ALL_SELECTED")) {
            selectAllMode = intent.getBooleanExtra("EXTRA_IS_ALL_SELECTED", false)
        }

        if (intent.hasExtra("EXTRA_SELECTED_ITEMS")) {
            val addAll = intent.getIntegerArrayListExtra("EXTRA_SELECTED_ITEMS") ?: ArrayList()
            selectedIds.addAll(addAll)
        }

        if (intent.hasExtra("EXTRA_UNSELECTED_ITEMS")) {
            val addAll = intent.getIntegerArrayListExtra("EXTRA_UNSELECTED_ITEMS") ?: ArrayList()
            unselectedIds.addAll(addAll)
        }

        if (intent.hasExtra("EXTRA_TOTAL_STUDENTS_COUNT")) {
            totalStudentsCount = intent.getIntExtra("EXTRA_TOTAL_STUDENTS_COUNT", 0)
        }

        if (intent.hasExtra("EXTRA_IS_APPROVE")) {
            isApproveMode = intent.getBooleanExtra("EXTRA_IS_APPROVE", false)
        }

        binding.searchLayout.searchContainer.setOnClickListener { showSearchView(it) }
        setupSearch()
        setupRecyclerView()
        binding.submitButton.setOnClickListener { onSubmitClick(it) }
        // Approve mode shows the header's select-all text instead of the menu item and asks for
        // the first page with no query.
        if (isApproveMode) {
            binding.approveHeader.visibility = View.VISIBLE
            binding.selectAllText.setOnClickListener { onSelectAllClick(it) }
            setupApproveBottomSheet()
            binding.studentsCountText.setText(getString(R.string.students_count, totalStudentsCount))
            binding.submitButton.setText(getString(R.string.approve))
            presenter.fetchApproveStudents(homeworkId, true, null)
        } else {
            presenter.fetchStudents(batchCode!!, true, null)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val item = menu.findItem(R.id.option_1)
        // In approve mode the header's select-all text replaces this menu item.
        if (isApproveMode) {
            item.isVisible = false
        }
        // invalidateOptionsMenu in the selection listener re-runs this so the title tracks
        // allItemsSelected.
        item?.title = getString(if (allItemsSelected) R.string.unselect_all_caps else R.string.select_all_caps)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.option_1 -> {
                toggleSelectAll()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun injectDependencies() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    fun setupRecyclerView() {
        adapter = StudentSelectAdapter(ArrayList()).apply {
            setSelectionListener(object : StudentSelectAdapter.OnSelectionChangedListener {
                // The adapter reports whether everything is selected, and both the menu title and
                // the header text are refreshed from that.
                override fun onAllSelectedChanged(isAllSelected: Boolean) {
                    allItemsSelected = isAllSelected
                    invalidateOptionsMenu()
                    binding.selectAllText.setText(getString(if (allItemsSelected) R.string.unselect_all_caps else R.string.select_all_caps))
                }
            })
        }
        // The adapter is seeded with the restored ids and mode before it is attached to the list.
        selectedIds.forEach { adapter?.getSelectedIds()?.add(it) }
        unselectedIds.forEach { adapter?.getDeselectedIds()?.add(it) }
        adapter?.setSelectAll(selectAllMode)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Despite its name this is the last visible position, e.g. with 20 items, position
                // 19 means the last row is on screen, because 20 == 19 + 1.
                val visibleItemCount = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                val totalItemCount = recyclerView.adapter?.itemCount
                // A next page is requested only when the end is reached, no load is running and
                // the presenter reports more.
                if (totalItemCount == visibleItemCount + 1 && !presenter.isLoading() && presenter.hasMore()) {
                    // Approve mode trims the query, while normal mode passes it as typed.
                    if (isApproveMode) presenter.fetchApproveStudents(homeworkId, false, binding.searchLayout.searchView.query?.toString()?.trim())
                    else {
                        val query = binding.searchLayout.searchView.query
                        presenter.fetchStudents(batchCode!!, false, query?.toString())
                    }
                }
            }
        })

    }

    fun setupSearch() {
        // Looks up the SearchView's inner search_plate frame and paints it white.
        val searchEditFrame = binding.searchLayout.searchView.findViewById<View>(R.id.search_plate)
        val desiredColor = androidx.core.content.ContextCompat.getColor(this, R.color.white)
        searchEditFrame?.setBackgroundColor(desiredColor)
        binding.searchLayout.searchView.setOnSearchClickListener {
            // searchview clicked
            hideSearchSuggestions(it)
        }

        binding.searchLayout.searchView.setOnCloseListener {
            // Returning false lets SearchView carry out its default close after the hint is shown
            // again.
            return@setOnCloseListener showSearchSuggestions()
        }

        binding.searchLayout.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Each change goes into the subject rather than straight to the presenter, so the
                // debounce below decides when a search runs.
                querySubject?.onNext(newText.trim())
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to SearchView, since the search already runs from
                // the debounced stream.
                return false
            }
        })
        querySubject = io.reactivex.subjects.PublishSubject.create()
        // A fetch runs only after 750 ms without a change, e.g. typing "an" then "ann" within that
        // time gives one refresh for "ann". Results are delivered on the main thread because the
        // presenter then updates views.
        searchDisposable = querySubject?.debounce(750, TimeUnit.MILLISECONDS)?.subscribeOn(io.reactivex.schedulers.Schedulers.io())?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())?.subscribe({ query ->
            if (isApproveMode) presenter.fetchApproveStudents(homeworkId, true, query)
            else presenter.fetchStudents(batchCode!!, true, query)
        }, { it.printStackTrace() })
    }

    fun setupApproveBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        // The sheet is built once, and its counts are filled at submit time.
        val dialogView = layoutInflater.inflate(R.layout.layout_assignment_status_bottom_sheet, null)
        val assignedView: TextView = dialogView.findViewById<TextView>(R.id.tv_assigned)!!
        submittedByView = dialogView.findViewById<TextView>(R.id.tv_submittedBy)
        approvedView = dialogView.findViewById<TextView>(R.id.tv_approved)
        val sendMail: CheckBox = dialogView.findViewById<CheckBox>(R.id.cb_send_sms)!!
        val apply: Button = dialogView.findViewById<Button>(R.id.btn_apply)!!
        // The assigned figure comes from the caller's count and is set only here.
        assignedView.text = "$totalStudentsCount"
        bottomSheetDialog?.setContentView(dialogView)
        apply.setOnClickListener { onApplyClick(sendMail, it) }
    }

    fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.also {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = (getString(R.string.text_select_student))
        }
    }

    /**
     * While a search is active only the adapter's selection is toggled; otherwise the whole mode
     * flips, so all students, including unloaded pages, count as selected.
     */
    fun toggleSelectAll() {
        if (adapter?.isMultiSelect() == true) {
            adapter?.selectAllStudents(!allItemsSelected)
        } else {
            selectAllMode = !allItemsSelected
            updateSelectAllState(selectAllMode)
        }
    }

    /**
     * In approve mode this only opens the confirmation sheet, and the presenter call happens in
     * onApplyClick.
     */
    fun submitSelection() {
        // Without select-all, at least one picked id is required.
        if (!selectAllMode && adapter?.getSelectedIds()?.isEmpty() == true) {
            showToast(R.string.please_select_student)
            return
        }
        val intent = Intent()
        // The adapter's ids are copied into the fields first, because getSelectedCount,
        // getSelectionCount and onApplyClick all read the fields.
        selectedIds.clear(); adapter?.getSelectedIds()?.forEach { selectedIds.add(it) }
        unselectedIds.clear(); adapter?.getDeselectedIds()?.forEach { unselectedIds.add(it) }

        if (isApproveMode) {
            val selectedCount = getSelectedCount()
            submittedByView?.text = "$totalStudents"
            approvedView?.text = "$selectedCount"
            bottomSheetDialog?.show()
        } else {
            // In normal mode the result holds the mode and both id lists, so a later launch can
            // pass them back in.
            if (getSelectionCount() > 0) {
                // Set results
                intent.putExtra("EXTRA_IS_ALL_SELECTED", selectAllMode)
                intent.putExtra("EXTRA_SELECTED_ITEMS", selectedIds)
                intent.putExtra("EXTRA_UNSELECTED_ITEMS", unselectedIds)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else showToast(R.string.please_select_student)
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateSelectAllState(selectAll: Boolean) {
        // The labels follow allItemsSelected as it stands at call time, not the selectAll
        // argument.
        if (allItemsSelected) {
            binding.toolbar.menu.findItem(R.id.option_1).title = getString(R.string.unselect_all_caps)
            binding.selectAllText.text = getString(R.string.unselect_all_caps)
        } else {
            binding.toolbar.menu.findItem(R.id.option_1).title = getString(R.string.select_all_caps)
            binding.selectAllText.text = getString(R.string.select_all_caps)
        }
        adapter?.selectAllStudents(selectAll)
    }

    /**
     * Used in normal mode with the caller's total, e.g. select-all with totalStudentsCount 25 and
     * 5 excluded ids gives 20, and without select-all it gives the number of picked ids.
     */
    fun getSelectionCount(): Int {
        return if (selectAllMode) {
            if (unselectedIds.size > 0) totalStudentsCount - unselectedIds.size else totalStudentsCount
        } else if (selectedIds.size == totalStudentsCount) totalStudentsCount
        else selectedIds.size
    }

    private fun showSearchView(view: View) {
        // Expands the search only while it is collapsed, hiding the hint at the same time.
        if (binding.searchLayout.searchView.isIconified) {
            binding.searchLayout.searchHint.visibility = View.GONE
            binding.searchLayout.searchView.isIconified = false
        }
    }

    private fun hideSearchSuggestions(view: View) {
        binding.searchLayout.searchHint.visibility = View.GONE
    }

    private fun showSearchSuggestions(): Boolean {
        binding.searchLayout.searchHint.visibility = View.VISIBLE
        return false
    }

    fun onSubmitClick(view: View) {
        submitSelection()
    }

    private fun onSelectAllClick(view: View) {
        toggleSelectAll()
    }

    /**
     * Sends the lists copied by submitSelection, and the checkbox becomes the last argument, 1 if
     * checked and 0 if not.
     */
    private fun onApplyClick(sendMail: CheckBox, view: View) {
        bottomSheetDialog?.dismiss()
        presenter.approveSelection(homeworkId, selectedIds,unselectedIds,selectAllMode, if (sendMail.isChecked) 1 else 0)
    }

}
