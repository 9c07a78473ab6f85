/*
 * Lets the user pick live courses from a paged, searchable list and returns the checked courses to
 * the caller as an activity result. onCreate reads the entity id and any preselected courses from
 * the intent, then wires up search, the list and the observer. setupRecyclerView requests the
 * first page using the preselected ids. Later pages load when the list comes to rest at its end,
 * and search text reloads from the first page through loadCourses(true). The view model's LiveData
 * delivers a pair of a refresh flag and a CourseListModel, and the model's list is passed to the
 * adapter's updateList.
 */
package co.valmera.app.ui.common.liveClasses.courseList

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.ui.base.BaseActivity

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import common.Status
import utils.isInvalidId
import utils.isTrue
import utils.isValidId
import databinding.ActivityCourseListLiveBinding

class CourseListLiveActivity : BaseActivity(), CourseListLiveAdapter.OnCourseSelectionListener {

    companion object {}

    private lateinit var binding: ActivityCourseListLiveBinding
    /**
     * Constant sent unchanged with every course request to the view model.
     */
    private val sourceType = 1
    /**
     * Never null once onCreate has run, since a missing extra is replaced by an empty list. It is
     * read only when building the first request.
     */
    private var preselectedCourses: ArrayList<LiveCourseModel>? = null
    private lateinit var viewModel: CourseListLiveViewModel
    private lateinit var courseListLiveAdapter: CourseListLiveAdapter

    /**
     * Stays -1 when the intent has no PARAM_ENTITY_ID, and isValidId then keeps it out of the
     * first request.
     */
    private var entityId = -1

    /**
     * Pending debounced search, cancelled on every text change.
     */
    private var searchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCourseListLiveBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViewModel()
        setupToolbar()

        entityId = intent.getIntExtra("PARAM_ENTITY_ID", -1)

        if (intent.hasExtra("PARAM_COURSE_LIST")) {
            preselectedCourses = intent.getParcelableArrayListExtra("PARAM_COURSE_LIST")
            // c starts enabled only when courses were preselected. If the extra is absent this
            // line is skipped and c keeps its layout state until onCourseCheckChanged enables it.
            binding.c.isEnabled = !preselectedCourses.isNullOrEmpty()
        }

        if (preselectedCourses == null) {
            preselectedCourses = arrayListOf()
        }

        // setupRecyclerView creates the lateinit adapter that loadCourses, getSelectedCourses and
        // handleCourseListResult read, so nothing that touches the adapter may run before it.
        setupSearch()

        setupRecyclerView()

        observeViewModel()

        // The result is built from adapter items only, so a preselected course that never appears
        // in the loaded pages is not returned. An empty selection shows a toast and keeps the
        // screen open.
        binding.c.setOnClickListener {
            val selectedCourses = getSelectedCourses()
            if (selectedCourses.isEmpty()) {
                Toast.makeText(this, getString(R.string.select_at_least_one_course_msg), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val resultIntent = Intent()
            resultIntent.putParcelableArrayListExtra("PARAM_COURSE_LIST", selectedCourses)
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    /**
     * Paging and search requests send the ids currently checked in the adapter, unlike the first
     * request, which uses the preselected ids.
     */
    private fun loadCourses(isRefresh: Boolean) {
        viewModel.loadCourses(isRefresh, getSelectedCourseIds(true), sourceType)
    }

    /**
     * Items whose courseId is null or whose isSelected is not true are skipped. Duplicate ids are
     * kept as they are.
     */
    private fun getSelectedCourseIds(fromAdapter: Boolean): ArrayList<Int> {
        val selectedCourses = ArrayList<Int>()
        if(fromAdapter) {
            courseListLiveAdapter.items.forEach { item ->
                if (item.isSelected.isTrue()) {
                    item.courseId?.let { selectedCourses.add(it) }
                }
            }
        } else {
            this@CourseListLiveActivity.preselectedCourses?.let {
                it.forEach { item ->
                    if (item.isSelected.isTrue()) {
                        item.courseId?.let { selectedCourses.add(it) }
                    }
                }
            }
        }
        return selectedCourses
    }

    /**
     * The map is keyed by courseId, so each course is returned once, and a null id becomes -1,
     * which fails the validity check. For a repeated id the last occurrence decides. For example,
     * if id 7 is checked at one position and unchecked at a later one, the remove drops it and it
     * is not re-added. Because mutableMapOf keeps insertion order, the remove-then-put also moves
     * a re-selected id to the end of the result.
     */
    private fun getSelectedCourses(): ArrayList<LiveCourseModel> {
        val selectedCourses = mutableMapOf<Int, LiveCourseModel>()
        courseListLiveAdapter.items.forEach { item ->
            val itemCourseId = item.courseId ?: -1
            if (itemCourseId.isInvalidId()) {
                return@forEach
            }

            val isSelected = item.isSelected.isTrue()
            if (selectedCourses.containsKey(itemCourseId)) {
                selectedCourses.remove(itemCourseId)
            }

            if (isSelected) {
                selectedCourses[itemCourseId] = item
            }
        }

        return ArrayList(selectedCourses.values)
    }

    private fun handleCourseListResult(isRefresh: Boolean, data: CourseListModel) {
        // Clearing the flag lets the scroll listener request the next page. A null list leaves the
        // adapter unchanged.
        viewModel.setLoading(false)
        data.liveCourseListModel?.let { list -> courseListLiveAdapter.updateList(isRefresh, list) }
    }

    private fun observeViewModel() {
        viewModel.coursesLiveData.observe(this) { coursesResource ->
            when (coursesResource.status) {
                Status.ERROR -> {
                    hideLoading()
                    val errorMsg = coursesResource.error?.localizedMessage ?: getString(R.string.some_error_occurred)
                    onError(errorMsg)
                }

                Status.LOADING -> {
                    showLoading()
                }

                Status.SUCCESS -> {
                    hideLoading()
                    // The pair's first value is the refresh flag and its second is the model. The
                    // !! operators throw if a SUCCESS arrives without data.
                    handleCourseListResult(coursesResource.data?.first!!, coursesResource.data!!.second)
                }

                else -> {}
            }
        }
    }

    private fun setupViewModel() {
        // Injection must happen before vmFactory is read on the next line.
        appComponent?.inject(this)

        viewModel = ViewModelProvider(this, vmFactory)[CourseListLiveViewModel::class.java]
    }

    private fun setupToolbar() {
        binding.g.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.g)
        supportActionBar?.run {
            title = getString(R.string.go_live)
            setDisplayHomeAsUpEnabled(true)
        }

        binding.g.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setupRecyclerView() {
        binding.f.layoutManager = LinearLayoutManager(this)
        binding.f.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        courseListLiveAdapter = CourseListLiveAdapter(arrayListOf(), this, entityId)
        binding.f.adapter = courseListLiveAdapter

        // Example: with preselected ids [3, 5] and entityId 5, the 5 is removed and re-added at
        // the front, giving [5, 3]. With entityId -1 the request is [3, 5].
        val selectedCourses = getSelectedCourseIds(false)
        val finalSelectedCourses = arrayListOf<Int>()
        if(entityId.isValidId()) {
            selectedCourses.remove(entityId)
            finalSelectedCourses.add(entityId)
        }
        finalSelectedCourses.addAll(selectedCourses)

        viewModel.loadCourses(false, finalSelectedCourses, sourceType)

        binding.f.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // load the next page once the list can no longer scroll down and has come to rest
                if (!recyclerView.canScrollVertically(1) &&
                    newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Skips the request while one is in flight or when no further page exists, so
                    // repeated idle events at the bottom do not load a page twice.
                    if (!viewModel.isLoading() && viewModel.hasNextPage()) {
                        loadCourses(false)
                    }
                }
            }
        })
    }

    private fun setupSearch() {
        binding.e.d.findViewById<View>(R.id.search_plate)!!.setBackgroundColor(resources.getColor(R.color.white))
        // The handlers on c and b both expand d only while it is iconified, and hide e.
        binding.e.c.setOnClickListener {
            if (binding.e.d.isIconified) {
                binding.e.e.visibility = View.GONE
                binding.e.d.isIconified = false
            }
        }

        binding.e.b.setOnClickListener {
            if (binding.e.d.isIconified) {
                binding.e.e.visibility = View.GONE
                binding.e.d.isIconified = false
            }
        }

        binding.e.d.setOnSearchClickListener {
            binding.e.e.visibility = View.GONE
        }

        // Losing focus with an empty query collapses d and shows e again, undoing the handlers
        // above.
        binding.e.d.setOnQueryTextFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                if (binding.e.d.query.toString().isEmpty()) {
                    binding.e.d.onActionViewCollapsed()
                    binding.e.e.visibility = View.VISIBLE
                }
            }
        }

        binding.e.d.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submission to SearchView's default handling. Loading is
            // driven only by text changes.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                searchJob?.cancel()
                // Clearing the text cancels any pending search. It reloads from the first page
                // only when d has a nonzero width.
                if (TextUtils.isEmpty(newText)) {
                    if (binding.e.d.width > 0) {
                        viewModel.setSearchQuery(null)
                        loadCourses(true)
                    }
                } else {
                    // Each keystroke cancels the pending search and launches a new coroutine, so
                    // only the query still current after the 500 ms delay is applied and loaded.
                    searchJob = lifecycleScope.launch {
                        delay(500)

                        viewModel.setSearchQuery(newText)
                        loadCourses(true)
                    }
                }
                return true
            }
        })
    }

    /**
     * Selection is read from the adapter items when c is clicked, so the arguments are unused
     * here. c is never disabled again, and unchecking everything is caught by the empty-selection
     * toast instead.
     */
    override fun onCourseCheckChanged(item: LiveCourseModel, position: Int, isChecked: Boolean) {
        if(!binding.c.isEnabled)
            binding.c.isEnabled = true
    }
}
