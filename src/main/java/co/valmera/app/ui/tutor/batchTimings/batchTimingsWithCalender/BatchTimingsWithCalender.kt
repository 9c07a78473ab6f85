/*
 * Shows one batch's class timings for a chosen day, with a horizontal day strip, a date picker,
 * debounced search, pull-to-refresh, paging, and edit or remove actions from a bottom sheet.
 * Intent extras seed the view model's batch id and this activity's batch fields, and today becomes
 * the selected day. Every day change, search, refresh, resume or successful create, edit or remove
 * calls fetchTimings(true), and the view model's timingsResult then drives showTimings or
 * showEmptyState. The selected day held in the view model is shared by the day strip, the date
 * picker's preset, the create-class extras and the header text. initViewModel must run before
 * initViews, because the observers and the day setup both use the view model.
 */
package co.valmera.app.ui.tutor.batchTimings.batchTimingsWithCalender

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.calendarview.VerticalDayModelSelected
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.custom.ScrollCenterLayoutManager
import co.valmera.app.ui.tutor.createclass.CreateClassActivity
import co.valmera.app.ui.tutor.createclass.UpdateClassActivity
import viewmodel.BatchTimingsViewModel
import common.Status
import bottomsheet.BottomSheetActionListener
import bottomsheet.BottomSheetHelper
import calendar.VerticalDayAdapter
import utils.DateUtils
import utils.ErrorLogger
import utils.ImageLoader
import decoration.ItemSpacingDecoration
import databinding.ActivityBatchTimingsWithCalenderBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import utils.isTrue
import dialogs.ConfirmDialog
import dialogs.DatePickerFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.ArrayList

/**
 * Also acts as the click target for timing rows and for bottom-sheet choices, so both the list and
 * the action sheet call back into this class.
 */
class BatchTimingsWithCalender : BaseActivity(), TimingAdapter.OnTimingClickListener,
    BottomSheetActionListener {

    private lateinit var binding: ActivityBatchTimingsWithCalenderBinding

    private lateinit var viewModel: BatchTimingsViewModel

    /**
     * Receives every search-text change; setupSearch debounces it before anything reaches the view
     * model.
     */
    private var searchSubject: PublishSubject<String>? = null

    /**
     * Holds the debounced search subscription created in setupSearch.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * Stays -1 when the intent has no owner id; it is only forwarded to the create and update
     * screens.
     */
    private var batchOwnerId = -1

    private var calendarAdapter: VerticalDayAdapter? = null

    private var timingsAdapter: TimingAdapter? = null

    private var bottomSheetHelper: BottomSheetHelper? = null

    private var batchCode: String? = null

    private var batchOwnerName: String? = null

    /**
     * Creation timestamp string in the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z'; it bounds both the date
     * picker and the day strip.
     */
    private var batchCreatedDate: String? = null

    /**
     * Short day name in the device locale, such as "Mon", used to build day models.
     */
    private val dayNameFormat = SimpleDateFormat("EEE", Locale.getDefault())

    /**
     * Day key format; selectedDay.date is kept in this form and parsed back with the same pattern
     * elsewhere.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())


    /**
     * Reloads from the first page only when the create screen reports RESULT_OK; a cancelled
     * screen leaves the list as it is.
     */
    private val createClassLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                viewModel.fetchTimings(true)
            }
        }

    /**
     * Same rule as createClassLauncher, for results from the edit screen.
     */
    private val updateClassLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                viewModel.fetchTimings(true)
            }
        }


    /**
     * The ids 1 and 2 match the two entries built in onTimingSelected; any other id does nothing.
     */
    override fun onBottomSheetItemClick(myBottomSheetDTO: MyBottomSheetDTO, extra: String?) {
        when (myBottomSheetDTO.id) {
            1 -> {
                // Reads viewModel.selectedTiming, which onTimingSelected stores before it opens
                // this sheet.
                val intent = Intent(this, UpdateClassActivity::class.java)
                intent.putExtra("PARAM_BATCH_CODE", batchCode)
                intent.putExtra("PARAM_BATCH_ID", viewModel.batchId)
                intent.putExtra("PARAM_BATCH_OWNER_ID", batchOwnerId)
                intent.putExtra("PARAM_TIMING", viewModel.selectedTiming)
                updateClassLauncher.launch(intent)
            }

            2 -> {
                // The sheet is closed before the confirmation dialog opens, so the two never show
                // together.
                bottomSheetHelper?.dismiss()

                ConfirmDialog(
                    context = this,
                    requestId = 1,
                    imageRes = R.drawable.ic_delete_dialog,
                    titleString = getString(R.string.remove_confirmation),
                    subTitleString = getString(R.string.are_you_sure_to_delete_class),
                    yesBtnString = getString(R.string.yes_remove),
                    listener = object : ConfirmDialog.ConfirmDialogListener {
                        override fun onPositiveClick(type: Int) {
                            // Only the positive choice deletes; the result comes back through
                            // loadingStatus, whose success path reloads the list.
                            viewModel.deleteClass()
                        }

                        override fun onNegativeClick(type: Int) {

                        }
                    }
                ).show()
            }
        }
    }

    /**
     * The swipe-refresh spinner is the only loading indicator, shared by both observers and by
     * pull-to-refresh.
     */
    override fun showLoading() {
        binding.swipeRefresh.isRefreshing = true
    }

    override fun hideLoading() {
        binding.swipeRefresh.isRefreshing = false
    }

    private fun setupClickListeners() {
        binding.selectedDateText.setOnClickListener {
            showDatePicker()
        }
        binding.dateCalendarButton.setOnClickListener {
            showDatePicker()
        }
        // Expanding the search view hides the container that holds these search buttons, so the
        // expanded field replaces them.
        binding.searchIcon.setOnClickListener {
            if (binding.searchView.isIconified) {
                binding.searchContainer.visibility = View.GONE
                binding.searchView.isIconified = false
            }
        }
        // This listener replaces the identical one set in setupSearch, because initViews calls
        // setupClickListeners after setupSearch.
        binding.searchToggle.setOnClickListener {
            if (binding.searchView.isIconified) {
                binding.searchContainer.visibility = View.GONE
                binding.searchView.isIconified = false
            }
        }
        binding.searchView.setOnSearchClickListener {
            binding.searchContainer.visibility = View.GONE
        }
        // Collapses the search view only when focus leaves an empty query; typed text keeps it
        // open.
        binding.searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (!hasFocus && binding.searchView.query.toString().isEmpty()) {
                binding.searchView.onActionViewCollapsed()
                binding.searchContainer.visibility = View.VISIBLE
            }
        }
        binding.swipeRefresh.setOnRefreshListener {
            viewModel.fetchTimings(true)
        }
        binding.addClassButton.setOnClickListener {
            onAddClassClick()
        }
    }


    /**
     * Passes batch identity and the selected day to the create screen, both as a number from
     * DateUtils.dayOfWeek and as a localized name.
     */
    private fun onAddClassClick() {
        val intent = Intent(this, CreateClassActivity::class.java)
        intent.putExtra("PARAM_BATCH_ID", viewModel.batchId)
        intent.putExtra("PARAM_BATCH_OWNER_NAME", batchOwnerName)
        intent.putExtra("PARAM_BATCH_CODE", batchCode)
        intent.putExtra("PARAM_BATCH_OWNER_ID", batchOwnerId)
        intent.putExtra("PARAM_DATE_SELECTED", viewModel.selectedDay?.date)
        intent.putExtra(
            "PARAM_DAY_SELECTED",
            DateUtils.dayOfWeek(viewModel.selectedDay?.date, "yyyy-MM-dd")
        )
        // The when maps 0 to Sunday through 6 to Saturday; any other result adds no day-name
        // extra.
        when (DateUtils.dayOfWeek(viewModel.selectedDay?.date, "yyyy-MM-dd")) {
            0 -> {
                intent.putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.sunday))
            }

            1 -> {
                intent.putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.monday))
            }

            2 -> {
                intent.putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.tuesday))
            }

            3 -> {
                intent.putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.wednesday))
            }

            4 -> {
                intent.putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.thursday))
            }

            5 -> {
                intent.putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.friday))
            }

            6 -> {
                intent.putExtra("PARAM_DAY_SELECTED_STR", getString(R.string.saturday))
            }
        }
        createClassLauncher.launch(intent)
    }


    private fun observeViewModel() {

        // Success here reloads the first page so the list reflects the change; an error only stops
        // the spinner.
        viewModel.loadingStatus.observe(this) { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    showLoading()
                }

                Status.SUCCESS -> {
                    hideLoading()
                    viewModel.fetchTimings(true)
                }

                Status.ERROR -> {
                    hideLoading()

                }

                else -> {}
            }
        }

        // resource.data is a pair: first is the has-more flag, second is the page of timings.
        viewModel.timingsResult.observe(this) { resource ->
            when (resource.status) {

                Status.LOADING -> {
                    showLoading()
                }

                Status.SUCCESS -> {
                    hideLoading()
                    val result = resource.data
                    val timingsList = result?.second
                    // A null or empty page goes to showEmptyState(false), which always shows the
                    // no-classes text whatever the search query.
                    if (timingsList.isNullOrEmpty()) {
                        showEmptyState(false)
                    } else {
                        val hasMore = result?.first ?: true
                        showTimings(hasMore, timingsList)
                    }
                }

                Status.ERROR -> {
                    hideLoading()
                    showEmptyState(true)
                }

                else -> {}
            }
        }
    }

    /**
     * With show true the message depends on the search query; with false or null only the text is
     * set and the image visibility stays unchanged.
     */
    private fun showEmptyState(show: Boolean?) {
        binding.emptyStateLayout.visibility = View.VISIBLE
        binding.timingsRecycler.visibility = View.GONE
        if (show.isTrue()) {
            if (!TextUtils.isEmpty(viewModel.searchQuery)) {
                binding.emptyStateText.text = getString(R.string.no_class_found)
                binding.emptyStateImage.visibility = View.GONE
            } else {
                binding.emptyStateImage.visibility = View.VISIBLE
                binding.emptyStateText.text = getString(R.string.no_classes_yet)
            }
        } else {
            binding.emptyStateText.text = getString(R.string.no_classes_yet)
        }
    }


    /**
     * Shows the list first, then decides again from the adapter's item count after the update, so
     * an adapter that ends up empty still shows the empty state.
     */
    private fun showTimings(hasMore: Boolean, timingsList: ArrayList<Timing>?) {
        binding.emptyStateLayout.visibility = View.GONE
        binding.timingsRecycler.visibility = View.VISIBLE
        if (timingsList != null)
            timingsAdapter?.updateEvents(timingsList, hasMore)
        val count = timingsAdapter?.itemCount ?: 0
        binding.emptyStateLayout.visibility = if (count > 0) View.GONE else View.VISIBLE
        binding.timingsRecycler.visibility = if (count > 0) View.VISIBLE else View.GONE
        // The empty-state text is set ahead of time so it already fits the current search if the
        // list later empties.
        if (!TextUtils.isEmpty(viewModel.searchQuery)) {
            binding.emptyStateText.text = getString(R.string.no_class_found)
            binding.emptyStateImage.visibility = View.GONE
        } else {
            binding.emptyStateImage.visibility = View.VISIBLE
            binding.emptyStateText.text = getString(R.string.no_classes_yet)
        }
    }


    /**
     * Presets the picker to the selected day when its key parses, and never allows a date earlier
     * than the batch creation time.
     */
    private fun showDatePicker() {
        val datePicker = DatePickerFragment()

        viewModel.parseToCalendar(
            viewModel.selectedDay?.date,
            "yyyy-MM-dd"
        )?.let { calendar ->
            datePicker.setDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        }

        // The minimum date starts at now, so today itself is selectable.
        datePicker.setMinDate(Calendar.getInstance().timeInMillis)
        // The minimum date is the batch creation time when that lies in the past, else now; with
        // no parsable creation date it stays at now.
        viewModel.parseToCalendar(
            batchCreatedDate,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        )?.let { calendar ->
            if (calendar.timeInMillis < Calendar.getInstance().timeInMillis) {
                datePicker.setMinDate(calendar.timeInMillis)
            } else {
                datePicker.setMinDate(Calendar.getInstance().timeInMillis)
            }
        }

        // month is zero-based, as Calendar.MONTH expects; selectedCal keeps the current time of
        // day, but only the formatted date is used.
        datePicker.setOnDateSetListener { year, month, dayOfMonth ->
            val selectedCal = Calendar.getInstance().apply {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month)
                set(Calendar.DAY_OF_MONTH, dayOfMonth)
            }

            val selectedModel = VerticalDayModelSelected(
                dayNameFormat.format(selectedCal.time),
                selectedCal.get(Calendar.DAY_OF_MONTH),
                dateFormat.format(selectedCal.time),
                false
            )

            // The new day must be stored before setupCalendar runs, because setupCalendar looks up
            // the selection from the view model.
            viewModel.setSelectedDay(selectedModel)

            // Rebuilds the day strip with the new selection and smoothly scrolls to it when an
            // index comes back; null means no scroll.
            val position = setupCalendar()
            if (position != null) binding.calendarRecycler.smoothScrollToPosition(position)

            viewModel.fetchTimings(true)
        }

        datePicker.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * Creates a new day adapter on each call and returns the selected day's index, or null, for
     * the caller to scroll to.
     */
    private fun setupCalendar(): Int? {
        val selectedDate = viewModel.selectedDay?.date.orEmpty()

        binding.selectedDateText.text = viewModel.formatDate(selectedDate)

        // Uses the same pattern as the date picker's lower bound, so both read batchCreatedDate
        // the same way.
        val parsedDate =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).parse(batchCreatedDate)
        // When parsing yields no date, this calendar stays at the current moment.
        val batchCreatedCalendar = Calendar.getInstance().apply {
            parsedDate?.let {
                time = it
            }
        }

        // Builds a 60-day strip starting today and passes along the batch creation calendar.
        val days = ErrorLogger.buildDays(
            startDate = Calendar.getInstance(),
            daysAhead = 60,
            batchCreatedCalendar
        )

        calendarAdapter = VerticalDayAdapter(this, days)
        val index = calendarAdapter?.days?.let { viewModel.findSelectedIndex(it) }
        if (index != null) calendarAdapter?.setSelectedPosition(index)
        // A day tap stores the day, centres it, updates the header and reloads from the first
        // page.
        calendarAdapter?.setOnDayClickListener { pos ->
            val selectedDate = calendarAdapter?.days?.get(pos)
            if (selectedDate != null) viewModel.setSelectedDay(selectedDate)
            binding.calendarRecycler.smoothScrollToPosition(pos)
            binding.selectedDateText.text =
                selectedDate?.date?.let { viewModel.formatDate(it) }
            viewModel.fetchTimings(true)
        }

        binding.calendarRecycler.adapter = calendarAdapter
        return index
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this, viewModelFactory)[BatchTimingsViewModel::class.java]
        getAppComponent().inject(this)
    }

    private fun setupSearch() {
        // search_plate is the AppCompat SearchView's internal query area; it is painted white
        // here.
        val searchPlate =
            binding.searchView.findViewById<View>(androidx.appcompat.R.id.search_plate)
        searchPlate?.setBackgroundColor(resources.getColor(R.color.white))

        binding.searchToggle.setOnClickListener {
            if (binding.searchView.isIconified) {
                binding.searchContainer.visibility = View.GONE
                binding.searchView.isIconified = false
            }
        }
        // With a 750 ms debounce, typing "abc" quickly sends one query, "abc", 750 ms after the
        // last key, and it is handled on the main thread.
        searchSubject = PublishSubject.create()
        disposables = CompositeDisposable()
        disposables?.add(
            searchSubject!!.debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { query ->
                        viewModel.setSearchQuery(query?.trim()?.toString())
                        viewModel.fetchTimings(true)
                    }, Throwable::printStackTrace
                ))

        // Returning false keeps the SearchView's own close behaviour and only restores the
        // container.
        binding.searchView.setOnCloseListener {
            binding.searchContainer.visibility = View.VISIBLE
            false
        }

        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Clearing the field also sends a value, so an empty query after the debounce resets
            // the search and reloads the full list.
            override fun onQueryTextChange(newText: String): Boolean {
                searchSubject?.onNext(newText)
                return true
            }
        })

    }

    /**
     * The binding must exist before initViews uses it, and initViewModel comes first because
     * initViews observes and sets view model state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBatchTimingsWithCalenderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bottomSheetHelper = BottomSheetHelper(supportFragmentManager, this)
        initViewModel()
        initViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reloads the first page on every resume, including the first start and each return from the
     * create or edit screen.
     */
    override fun onResume() {
        super.onResume()
        viewModel.fetchTimings(true)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        this.setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.batch_class)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * batchCreatedDate and the selected day are set before setupCalendar, which needs both to
     * build the strip and find the selection.
     */
    private fun initViews() {

        observeViewModel()

        batchCreatedDate = intent.getStringExtra("PARAM_BATCH_CREATED_DATE")

        viewModel.setBatchId(intent.getIntExtra("PARAM_BATCH_ID", -1))

        batchOwnerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)

        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")

        batchOwnerName = intent.getStringExtra(("PARAM_BATCH_OWNER_NAME"))

        Calendar.getInstance().let {
            viewModel.setSelectedDay(
                VerticalDayModelSelected(
                    dayNameFormat.format(it.time),
                    it.get(Calendar.DAY_OF_MONTH),
                    dateFormat.format(it.time),
                    false
                )
            )
        }

        binding.timingsRecycler.layoutManager = LinearLayoutManager(this)
        timingsAdapter = TimingAdapter(ArrayList(), this)
        binding.timingsRecycler.adapter = timingsAdapter

        // With 20 items, a last visible position of 19 gives 19 + 1 == 20 and requests the next
        // page, but only if canLoadMore allows it.
        binding.timingsRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()

                // Trigger pagination when user scrolls to bottom
                val adapter = binding.timingsRecycler.adapter
                if (adapter != null && lastVisiblePosition + 1 == adapter.itemCount) {
                    if (viewModel.canLoadMore()) {
                        // false asks for the next page rather than a reset to the first.
                        viewModel.fetchTimings(false)
                    }
                }
            }
        })


        // The day strip scrolls sideways with 16 dp of item spacing, converted to pixels.
        binding.calendarRecycler.setHasFixedSize(true)
        binding.calendarRecycler.layoutManager =
            ScrollCenterLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.calendarRecycler.addItemDecoration(
            ItemSpacingDecoration(
                ImageLoader.dpToPx(
                    16f
                ), 0
            )
        )
        // The first positioning jumps without animation, unlike the smooth scrolls after later day
        // changes.
        val position = setupCalendar()
        if (position != null) {
            binding.calendarRecycler.scrollToPosition(position)
        }
        setupToolbar()
        setupSearch()
        setupClickListeners()
    }

    /**
     * Stores the class id and timing before the sheet opens, because the edit and remove handlers
     * read them from the view model later.
     */
    override fun onTimingSelected(position: Int, classDetails: Timing) {
        viewModel.setClassId(classDetails.classId)
        viewModel.setSelectedTiming(classDetails)
        val models: ArrayList<MyBottomSheetDTO> = ArrayList()
        models.add(
            MyBottomSheetDTO(
                title = getString(R.string.edit_class),
                image = R.drawable.ic_edit_pencil_grey,
                id = 1
            )
        )
        models.add(
            MyBottomSheetDTO(
                title = getString(R.string.remove_class), image = R.drawable.ic_chat_delete_new,
                id = 2
            )
        )
        bottomSheetHelper?.showBottomSheet(models, position.toString())
    }



    companion object
}
