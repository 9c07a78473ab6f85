/*
 * Shows a paged, searchable and filterable student list for a coupon and records each user action
 * as a JSON event in appliedFilters, which is sent when the coupon is saved or its students are
 * updated. Intent extras choose the mode: create, edit coupon, edit the student list of an
 * existing coupon code, or a details view that hides several views and the checkboxes. Data moves
 * through the presenter: fetchStudents asks for pages, onStudentsFetched fills the adapter,
 * onFiltersLoaded fills the filter list, and onCouponSaved or onStudentsUpdated open
 * CouponDetails. Search text is debounced through an Rx subject, and scrolling to the last row
 * asks for the next page.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import ag.CouponStudentSelectionModel
import ag.CouponStudentSelectionView
import ag.MvpPresenter
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import analytics.AnalyticsTracker
import genericfilter.GenericFilter
import genericfilter.GenericFilterBottomSheet
import genericfilter.GenericFiltersResponse
import databinding.ActivityCouponStudentSelectionBinding
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class CouponStudentSelection : BaseActivity(), CouponStudentSelectionView,
    CouponStudentAdapter.SelectionListener {

    /**
     * Injected in injectDependencies, which must run before any presenter call; onCreate therefore
     * injects before fetchStudents and setupFilters.
     */
    @Inject
    lateinit var presenter: MvpPresenter<CouponStudentSelectionView>

    private lateinit var binding: ActivityCouponStudentSelectionBinding

    /**
     * Set only from the first refresh result and kept afterwards, so it stays the unfiltered total
     * used as the cap in getSelectableCount.
     */
    private var totalStudents: Int = 0
    /**
     * Holds the total of the latest refresh, so it follows search and filter changes, while
     * totalStudents does not.
     */
    private var selectedCount: Int = 0
    /**
     * Only tells the first refresh result apart from later ones; it goes from 0 to 1 and is not
     * raised further.
     */
    private var loadCount = 0
    private var filterBottomSheet: GenericFilterBottomSheet? = null
    private var filters: ArrayList<GenericFilter> = ArrayList()
    /**
     * Maps a filter key to a bracketed value string such as "[a,b]" or "[5,20]", built by
     * updateSelectedFilters and passed to every student fetch.
     */
    private var selectedFilters: HashMap<String, String> = HashMap()
    private val jsonConverter = Gson()
    /**
     * Event log of {event, data} objects that grows for the whole screen session; it is not
     * cleared here, so every search, filter, check and select-all event is sent on submit.
     */
    private var appliedFilters = JsonArray()
    private var couponCreateModel: CouponCreateModel? = null
    private var searchText: String? = null
    /**
     * Assigned after the text watcher is attached, which is why the watcher emits through a safe
     * call.
     */
    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null
    private var aboutSheet: BottomSheetDialog? = null

    private var isEditCoupon: Boolean = false

    private var isCourseEdit = false

    private var couponCode: String? = null

    private var isCouponDetailsScreen: Boolean = false

    private var showCheckboxes: Boolean = true

    companion object

    private var adapter: CouponStudentAdapter? = null

    /**
     * Order matters: the binding must exist before setContentView, injection before any fetch, and
     * trackDefaultFilter logs the first FILTER event before any user action. Titles set here
     * overwrite the one from setupToolbar, and the details-screen title wins because it is applied
     * last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCouponStudentSelectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        injectDependencies()
        setupToolbar()
        fetchStudents()
        trackDefaultFilter()
        setupFilterButton()
        setupSearch()
        setupFilters()
        // When the extra is missing, Gson returns null, so couponCreateModel stays null and
        // buildCouponModel returns null.
        couponCreateModel =
            jsonConverter.fromJson(
                intent.getStringExtra("PARAM_COUPON_BUNDLE"),
                CouponCreateModel::class.java
            )
        isEditCoupon = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)
        isCouponDetailsScreen = intent.getBooleanExtra("COUPON_DETAILS_SCREEN", false)
        if (isEditCoupon) supportActionBar?.title = getString(R.string.edit_coupon_code)

        isCourseEdit = intent.getBooleanExtra("PARAM_COUPON_COURSE_EDIT", false)
        if (isCourseEdit) {
            supportActionBar?.title = getString(R.string.edit_student_list)
            binding.o.text = getString(R.string.select_student)
            couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        }
        if (isCouponDetailsScreen) {
            binding.c.visibility = View.GONE
            binding.q.visibility = View.VISIBLE
            binding.q.text = getString(R.string.student_list)
            binding.m.visibility = View.GONE
            binding.e.visibility = View.GONE
            showCheckboxes = false
            supportActionBar?.title = getString(R.string.eligible_students)
        }
        // Must follow the mode checks, because the adapter reads showCheckboxes once when it is
        // created.
        setupRecyclerView()
        binding.n.setOnClickListener { onSelectAllClicked(it) }
        binding.b.setOnClickListener { onSubmitClicked(it) }
    }

    /**
     * Disposes the debounced search stream so that a pending search cannot call the presenter
     * after the activity is destroyed.
     */
    override fun onDestroy() {
        if (searchDisposable != null && !searchDisposable!!.isDisposed) {
            searchDisposable?.dispose()
        }
        super.onDestroy()
    }

    private fun fetchStudents() {
        presenter.fetchStudents(true, searchText, selectedFilters)
    }

    /**
     * A refresh replaces the adapter items, while any other result appends a page. Example: the
     * first refresh with totalCount 40 sets totalStudents and selectedCount to 40, and a later
     * filtered refresh with totalCount 12 sets selectedCount to 12 while totalStudents stays 40.
     * Each refresh also resets the toggle text to the select-all string.
     */
    override fun onStudentsFetched(
        isRefresh: Boolean,
        couponSelectionModel: CouponStudentSelectionModel,
    ) {
        if (isRefresh) {
            if (loadCount == 0) {
                loadCount = loadCount.plus(1)
                totalStudents = couponSelectionModel.data?.totalCount ?: 0
                selectedCount = totalStudents
            } else {
                selectedCount = couponSelectionModel.data?.totalCount ?: 0
            }
            val selectedItems = adapter?.selectedCount ?: 0
            adapter?.setItems(couponSelectionModel.data?.students)
            binding.n.text = getString(R.string.select_all)
            binding.o.text = getString(R.string.eligible_students)
            if (isCouponDetailsScreen)
                binding.q.text = getString(R.string.student_list_num, totalStudents)
        } else {
            adapter?.addItems(couponSelectionModel.data?.students)
        }
    }

    private fun setupRecyclerView() {
        binding.k.let {
            adapter = CouponStudentAdapter(this) { showAboutSheet() }
            adapter?.showCheckboxes = showCheckboxes
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
            // Requests the next page once the last row is visible. For example, with 20 items the
            // end is reached when position 19 is visible. The isLoading and hasNextPage checks
            // stop repeated scroll events from starting duplicate or useless requests.
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastPosition = layoutManager.findLastVisibleItemPosition()

                    val endHasReached = recyclerView.adapter?.let {
                        lastPosition + 1 == it.itemCount
                    } ?: run { false }

                    if (endHasReached && !presenter.isLoading() && presenter.hasNextPage()) {
                        presenter.fetchStudents(false, searchText, selectedFilters)
                    }
                }
            })
        }
    }

    /**
     * Returns "" for a null or empty list, the single element for one item, and otherwise joins
     * with ", ", so ["A","B","C"] gives "A, B, C".
     */
    private fun joinNames(list: ArrayList<String>?): String {
        var joinedNames = ""
        if (list != null) {
            if (list.size == 0) {
                return ""
            }
            if (list.size == 1) {
                return list[0] ?: ""
            }
            if (list.size >= 2) {
                for (i in 0..list.size - 2) {
                    joinedNames += "${list[i]}, "
                }
                joinedNames += list[list.size - 1]
            }
        }
        return joinedNames
    }

    private fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.attachView(this)
    }

    private fun setupToolbar() {
        binding.r.apply {
            setNavigationIcon(R.drawable.ic_arrow_back)
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.title = getString(R.string.create_coupon_code)
        }
    }

    private fun setupFilterButton() {
        binding.s.apply { setOnClickListener { onFilterClicked(it) } }
    }

    /**
     * Saves with clearFilters set to true, so the model is sent with appliedFiltersUsers null, and
     * no SUBMIT event is logged.
     */
    private fun onSkipAnyway(dialog: DialogInterface?, button: Int) {
        presenter.saveCoupon(buildCouponModel(true), isEditCoupon)
        dialog?.dismiss()
    }

    private fun dismissDialog(dialog: DialogInterface?, button: Int) {
        dialog?.dismiss()
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of the two buttons: the positive
     * one only closes the dialog and the negative one skips student selection and saves.
     */
    private fun showSkipDialog() {
        val dialog = AlertDialog.Builder(this).apply {
            setMessage(getString(R.string.coupon_skip_students))
            setCancelable(false)
            setPositiveButton(getString(R.string.select_student_caps)) { dialogInterface, which ->
                this@CouponStudentSelection.dismissDialog(dialogInterface, which)
            }
            setNegativeButton(getString(R.string.skip_anyway)) { dialogInterface, which ->
                this@CouponStudentSelection.onSkipAnyway(dialogInterface, which)
            }
        }.create()
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    private fun onFilterClicked(view: View) {
        filterBottomSheet?.setFilters(filters)
        filterBottomSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
    }

    /**
     * The current text of the toggle is its state: a match with the select-all string selects
     * every student, anything else deselects them. The select branch sets the adapter count after
     * selectAll runs, and the deselect branch computes it before deselectAll runs.
     */
    private fun onSelectAllClicked(view: View) {
        if (binding.n.text.toString().contentEquals(getString(R.string.select_all))) {
            addEvent("SELECT_ALL", "true")
            binding.n.text = getString(R.string.deselect_all)
            adapter?.selectAll()
            adapter?.selectedCount = getSelectableCount()
        } else {
            addEvent("DESELECT_ALL", "true")
            binding.n.text = getString(R.string.select_all)
            adapter?.selectedCount = getUnselectedCount()
            adapter?.deselectAll()
        }
    }

    /**
     * In course-edit mode the event log is sent with the coupon code, and nothing happens when the
     * code is null. Otherwise the whole coupon model is saved.
     */
    private fun onSubmitClicked(view: View) {
        if (isCourseEdit) {
            if (couponCode != null) {
                addEvent("SUBMIT", "true")
                presenter.updateCouponStudents(appliedFilters, couponCode!!)
            }
        } else
            presenter.saveCoupon(buildCouponModel(), isEditCoupon)
    }

    /**
     * Changes the shared couponCreateModel in place. Without clearFilters, SUBMIT is logged first,
     * so that event is inside the array attached to the model.
     */
    private fun buildCouponModel(clearFilters: Boolean = false): CouponCreateModel? {
        if (clearFilters) {
            couponCreateModel?.appliedFiltersUsers = null
        } else {
            addEvent("SUBMIT", "true")
            couponCreateModel?.appliedFiltersUsers = appliedFilters
        }
        return couponCreateModel
    }

    /**
     * Example: selectedCount 12 and adapter count 5 give 7; abs keeps the result non-negative when
     * the adapter count is larger.
     */
    private fun getUnselectedCount(): Int {
        val selectedItems = adapter?.selectedCount ?: 0
        return abs(selectedCount - selectedItems)
    }

    /**
     * Adds the two counts but never goes above totalStudents. For example, 30 + 15 = 45 with a
     * total of 40 returns 40.
     */
    private fun getSelectableCount(): Int {
        val selectedItems = adapter?.selectedCount ?: 0
        val result = selectedCount + selectedItems
        return if (result > totalStudents) totalStudents else result
    }

    /**
     * Applying filters replaces the list, rebuilds selectedFilters, logs a FILTER event and
     * fetches again from the first page with the current search text.
     */
    private fun setupFilters() {
        filterBottomSheet = GenericFilterBottomSheet()
        presenter.loadFilters()
        filterBottomSheet?.setFilterListener(object : GenericFilterBottomSheet.FilterListener {
            override fun onFiltersApplied(newFilters: ArrayList<GenericFilter>) {
                filters.clear()
                filters.addAll(newFilters)
                updateSelectedFilters(filters)
                applyFilters(selectedFilters)
                presenter.fetchStudents(true, searchText, selectedFilters)
            }
        })
    }

    /**
     * Reads the bracketed strings under courseId, batchId and appDownloadId. The data property
     * holds the inner object as a JSON string, not as a nested object, matching
     * trackDefaultFilter.
     */
    private fun applyFilters(filters: HashMap<String, String>?) {
        if (filters != null) {
            val courseId = parseIdArray(filters["courseId"])
            val batchId = parseIdArray(filters["batchId"])
            val appDownloadId = parseIdArray(filters["appDownloadId"])

            val filterBody = JsonObject()
            val dataBody = JsonObject()
            dataBody.addProperty(
                "appDownloads",
                resolveAppDownloadsType(appDownloadId)
            )
            dataBody.add("courses", courseId)
            dataBody.add("batches", batchId)
            filterBody.addProperty("event", "FILTER")
            filterBody.addProperty("data", dataBody.toString())
            appliedFilters.add(filterBody)
        }
    }

    private fun addEvent(event: String, data: String) {
        val filterBody = JsonObject()
        filterBody.addProperty("event", event)
        filterBody.addProperty("data", data)
        appliedFilters.add(filterBody)
    }

    private fun trackDefaultFilter() {
        val filterBody = JsonObject()
        val dataBody = JsonObject()
        dataBody.addProperty("appDownloads", resolveAppDownloadsType(null))
        filterBody.addProperty("event", "FILTER")
        filterBody.addProperty("data", dataBody.toString())
        appliedFilters.add(filterBody)
    }

    // Turns a bracketed, comma separated id list into a JSON array of strings
    private fun parseIdArray(idArray: String?): JsonArray {
        val results = JsonArray()
        if (idArray != null && idArray.isNotEmpty()) {
            // Drops the first and last characters and splits on commas, so "[a,b]" gives
            // ["a","b"]. Nothing is trimmed, and "[]" gives one empty string.
            val ids = idArray.substring(1, idArray.length - 1).split(",").toTypedArray()
            for (i in ids.indices) {
                results.add(ids[i])
            }
        }
        return results
    }

    // The last selected app-download id decides the reported type
    private fun resolveAppDownloadsType(ids: JsonArray?): String {
        var results = "APP_DOWNLOADS"
        // Each element's toString is the quoted JSON form, and the substring strips the quotes.
        // Only the last element counts: ["1","2"] ends at "2" and gives NEW_APP_DOWNLOADS, while
        // null or empty input keeps APP_DOWNLOADS.
        ids?.forEach { results = it.toString().substring(1, it.toString().length - 1) }
        return if (results == "2") "NEW_APP_DOWNLOADS"
        else "APP_DOWNLOADS"
    }

    /**
     * Every text change emits the trimmed text. The debounce passes only text that stays unchanged
     * for 750 ms, so typing "abc" quickly logs one SEARCH event and makes one refresh fetch.
     * Results are observed on the main thread, and an error is printed, which ends the stream.
     */
    private fun setupSearch() {
        binding.f.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                searchSubject?.onNext(s.toString().trim())
            }
        })

        searchSubject = PublishSubject.create()
        searchDisposable = searchSubject!!.debounce(750, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                searchText = it
                addEvent("SEARCH", it)
                presenter.fetchStudents(true, searchText, selectedFilters)
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Reads the field list (the caller passes that same list). Selected items become the key set
     * as "[a,b]" with spaces removed, in HashSet order. A range filter is removed when selectedMax
     * is 0 or the selection spans the full min to max, otherwise it is stored as "[min,max]". Any
     * other filter is removed.
     */
    private fun updateSelectedFilters(filters: ArrayList<GenericFilter>) {
        for (filter in this.filters) {
            when {
                filter.selectedItems.isNotEmpty() -> {
                    selectedFilters[filter.key] =
                        filter.selectedItems.keys.toHashSet().toString().replace(" ", "")
                }
                filter.type.equals("range", ignoreCase = true) -> {
                    if (filter.selectedMax == 0 || (filter.selectedMin == filter.min && filter.selectedMax == filter.max)) {
                        selectedFilters.remove(filter.key)
                    } else {
                        selectedFilters[filter.key] =
                            "[" + filter.selectedMin + "," + filter.selectedMax + "]"
                    }
                }
                else -> selectedFilters.remove(filter.key)
            }
        }
    }

    /**
     * Replaces the filter list; when data or its filters are null or empty, the list stays empty
     * until the next load.
     */
    override fun onFiltersLoaded(genericFiltersModel: GenericFiltersResponse) {
        this.filters.clear()
        genericFiltersModel.data?.let {
            it.filters?.let { safeFilters ->
                if (safeFilters.size > 0) filters.addAll(safeFilters)
            }
        }
    }

    /**
     * A null model only shows an error toast. Analytics fire only when a coupon is created, not on
     * edit. The details screen gets the code from couponCreateModel, not from the response.
     */
    override fun onCouponSaved(model: CouponBaseModel?) {
        model?.let {
            val couponMap: HashMap<String, Any> = HashMap()
            model.data?.coupon?.code?.let { coupon -> couponMap["coupon_code"] = coupon }
            couponMap["screen_name"] = "course"
            if (presenter.isTutorLoggedIn()) {
                couponMap["tutor_id"] = presenter.getUser().tutorId
            }
            if (isEditCoupon) {
                showToast(R.string.coupon_updated_successfully)
            } else {
                showToast(R.string.coupon_created_successfully)
                AnalyticsTracker.trackEvent(
                    "coupon_created",
                    couponMap,
                    this@CouponStudentSelection
                )
            }
            val intent = Intent(this, CouponDetails::class.java)
            intent.putExtra("PARAM_COUPON_CODE", "${couponCreateModel?.code}")
            intent.putExtra("PARAM_IS_EDITABLE", true)
            startActivity(intent)
        } ?: run { showToast(R.string.something_went_wrong) }
    }

    /**
     * Opens the details screen with the code from the intent extra, because this path is reached
     * only in course-edit mode.
     */
    override fun onStudentsUpdated(model: CouponBaseModel?) {
        model?.let {
            showToast(getString(R.string.coupon_students_updated_successfully))
            val intent = Intent(this, CouponDetails::class.java)
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            intent.putExtra("PARAM_IS_EDITABLE", true)
            startActivity(intent)
        } ?: run { showToast(R.string.something_went_wrong) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1)?.title = getString(R.string.skip)
        return true
    }

    /**
     * The skip option is hidden in course-edit and details modes, leaving it for coupon creation
     * and editing.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.option_1)?.isVisible = !(isCourseEdit || isCouponDetailsScreen)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        with(item) {
            when (item.itemId) {
                android.R.id.home -> {
                    // The toolbar home arrow acts like the back button.
                    onBackPressed()
                    return true
                }
                R.id.option_1 -> {
                    showSkipDialog()
                    return true
                }
                else -> {
                    super.onOptionsItemSelected(this)
                    return super.onOptionsItemSelected(this)
                }
            }
        }
    }

    /**
     * Each checkbox change is logged with the student id, so the server can replay CHECK and
     * UNCHECK events in order.
     */
    override fun onStudentSelected(id: String) {
        addEvent("CHECK", id)
    }

    override fun onStudentUnselected(id: String) {
        addEvent("UNCHECK", id)
    }

    override fun onSelectionChanged(count: Int) {

    }

    private fun dismissAboutSheet(view: View) {
        aboutSheet?.dismiss()
    }

    /**
     * Builds a new sheet on each call, invoked from the adapter's callback given in
     * setupRecyclerView. It fills in the name and the course and batch lists from the adapter's
     * current selection through joinNames.
     */
    private fun showAboutSheet() {
        aboutSheet = BottomSheetDialog(this)
        layoutInflater.inflate(R.layout.coupon_about_student, null).apply {
            aboutSheet?.setContentView(this)
            val cancel = findViewById<Button>(R.id.cancel)!!
            val studentName = findViewById<TextView>(R.id.studentName)!!
            val courses = findViewById<TextView>(R.id.courses)!!
            val batches = findViewById<TextView>(R.id.batches)!!
            studentName.text = adapter?.getSelectedName()
            val sc = adapter?.getSelectedCourseIds()
            val sb = adapter?.getSelectedBatchIds()
            courses.text = joinNames(sc)
            batches.text = joinNames(sb)
            cancel.setOnClickListener {
                dismissAboutSheet(it)
            }
        }
        aboutSheet?.show()
    }
}
