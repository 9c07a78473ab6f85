/*
 * Sets up the student list, its paging and the two add buttons in onCreate, then reacts only
 * through LiveData from SignUpsViewModel: one stream fills or resets the list, one rewrites a
 * row's number after unmasking, one offers the batch picker, and two report an add. Which students
 * are ticked is read from the adapter's selected and deselected maps, and selectAll decides which
 * of the two matters. Paging keeps its own page counter here and asks the view model whether more
 * pages exist and whether a load is running. A successful add sets RESULT_OK and closes the
 * screen.
 */
package co.valmera.app.ui.tutor.signups

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.signups.SignUpsStudentModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import common.Status
import databinding.ActivitySignUpsBinding

/**
 * Students who installed the app (AddStudentsActivity opens it with PARAM_BATCH_ID and
 * PARAM_BATCH_NAME): the tutor ticks some (or all, less the unticked) and adds them to this batch
 * or to batches picked from a list; a tap on a picture unmasks that student's mobile number.
 */
class SignUpsActivity : BaseActivity(), SignUpsStudentAdapter.SelectionListener {

    private lateinit var binding: ActivitySignUpsBinding
    private lateinit var viewModel: SignUpsViewModel
    private lateinit var adapter: SignUpsStudentAdapter
    /**
     * Handed to the adapter at construction; hasSelection compares the deselected count with its
     * size, and onUserClick finds a row's index in it.
     */
    private val users = ArrayList<SignUpsStudentModel>()
    /**
     * Stays -1 when the opener gave no PARAM_BATCH_ID; the single-batch button is then hidden, so
     * addToThisBatch only runs with a real id.
     */
    private var batchId = -1
    /**
     * Mirrors the select-all checkbox on each click; while true, the deselected map rather than
     * the selected one defines who is left out.
     */
    private var selectAll = false
    /**
     * The last page asked for; it starts at 1 for the first load and is raised before each further
     * request.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignUpsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.app_signups)
        supportActionBar?.subtitle = intent.getStringExtra("PARAM_BATCH_NAME")
        batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
        viewModel = ViewModelProvider(this, vmFactory).get(SignUpsViewModel::class.java)

        adapter = SignUpsStudentAdapter(users, this, true)
        binding.rvSignUps.layoutManager = LinearLayoutManager(this)
        binding.rvSignUps.adapter = adapter
        binding.rvSignUps.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false only at the list's bottom, and the view model's
                // hasMorePages and isLoading must also allow a request.
                if (!recyclerView.canScrollVertically(1) && viewModel.hasMorePages() && !viewModel.isLoading())
                    viewModel.fetchSignUps(false, ++page, null)
            }
        })
        binding.cbSelectAll.setOnClickListener {
            selectAll = binding.cbSelectAll.isChecked
            adapter.selectAllUsers(selectAll)
        }
        binding.btnAddToBatch.visibility = if (batchId == -1) View.GONE else View.VISIBLE
        binding.btnAddToBatch.setOnClickListener { if (hasSelection()) addToThisBatch() }
        binding.btnAddToBatches.setOnClickListener { if (hasSelection()) viewModel.fetchBatchList() }

        observeState()
        viewModel.fetchSignUps(true, page, null)
    }

    private fun observeState() {
        viewModel.getSignUpsData().observe(this) { resource ->
            if (resource.status == Status.SUCCESS) {
                // When the first value is true the old rows are cleared before this page is added;
                // otherwise the page is appended.
                if (resource.data?.first == true) adapter.clearUsers()
                resource.data?.third?.signUps?.usersList?.let { adapter.addUsers(it) }
            } else showError(resource)
        }
        viewModel.getUnmaskedStudentData().observe(this) { resource ->
            if (resource.status == Status.SUCCESS) {
                resource.data?.let { (index, student) ->
                    if (!student.unMaskedMobile.isNullOrEmpty()) student.mobile = student.unMaskedMobile
                    adapter.notifyItemChanged(index)
                }
            } else showError(resource)
        }
        viewModel.getBatchListData().observe(this) { resource ->
            if (resource.status == Status.SUCCESS) {
                // ids and names are mapped from the same list in the same order, so dialog entry i
                // matches ids[i].
                resource.data?.data?.let { batches -> showBatchPicker(batches.map { it.batchId }, batches.map { it.name }) }
            } else showError(resource)
        }
        viewModel.getSingleBatchMessage().observe(this) { onStudentsAdded(it) }
        viewModel.getMultiBatchMessage().observe(this) { onStudentsAdded(it) }
    }

    private fun showError(resource: Resource<*>) {
        // LOADING passes silently; only ERROR shows a message, falling back to some_error when the
        // error carries none.
        if (resource.status == Status.ERROR) showMessage(resource.error?.message ?: getString(R.string.some_error))
    }

    private fun hasSelection(): Boolean {
        // With select-all on, nothing counts as selected once every loaded row is unticked, e.g.
        // 20 rows and 20 deselected; otherwise the selected map needs at least one entry.
        val none = if (selectAll) adapter.getDeselectedContacts().size >= users.size else adapter.getSelectedContacts().isEmpty()
        if (none) showMessage(R.string.select_students)
        return !none
    }

    /** Ticked rows go as a list; with select-all on, the batch gets all sign-ups less the unticked ones. */
    private fun addToThisBatch() {
        // Only the multi-batch call carries the select-all flag and the deselected keys, so
        // select-all goes there with a one-element list holding this batch.
        if (selectAll) addToBatches(arrayListOf(batchId))
        else viewModel.addStudentsToSingleBatch(0, ArrayList(adapter.getSelectedContacts().keys), batchId)
    }

    private fun addToBatches(batchIds: ArrayList<Int>) {
        viewModel.addStudentsToMultipleBatches(
            0, selectAll, ArrayList(adapter.getSelectedContacts().keys), ArrayList(adapter.getDeselectedContacts().keys), batchIds
        )
    }

    private fun showBatchPicker(ids: List<Int>, names: List<String?>) {
        // Shared with the multi-choice listener, which sets an entry per tap; every entry starts
        // unticked.
        val checked = BooleanArray(ids.size)
        AlertDialog.Builder(this)
            .setTitle(R.string.select_batches)
            .setMultiChoiceItems(names.map { it ?: "" }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(R.string.add) { _, _ ->
                val picked = ids.filterIndexed { i, _ -> checked[i] }
                // Pressing Add with nothing ticked just closes the dialog without a request.
                if (picked.isNotEmpty()) addToBatches(ArrayList(picked))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun onStudentsAdded(resource: Resource<String>) {
        // Returns before the success path for LOADING or ERROR, so the screen stays open and only
        // an error shows a message.
        if (resource.status != Status.SUCCESS) return showError(resource)
        showMessage(resource.data ?: getString(R.string.students_added))
        // Setting RESULT_OK before finish tells the opener that students were added.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onUserClick(model: SignUpsStudentModel) {
        // Finds the row by identity rather than equality; indexOfFirst gives -1 if this model is
        // not in users.
        viewModel.unmaskStudentMobile(users.indexOfFirst { it === model }, model)
    }

    override fun onDotsClick(view: View, model: SignUpsStudentModel) {
        // The row's dots act the same as a tap: they unmask the number.
        onUserClick(model)
    }

    override fun onSelectAllChanged(selectAll: Boolean) {
        // Keeps the checkbox in step when the adapter itself changes select-all.
        binding.cbSelectAll.isChecked = selectAll
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
