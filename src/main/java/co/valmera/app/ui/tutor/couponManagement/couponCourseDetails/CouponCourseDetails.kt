/*
 * Android screen in the coupon flow where a tutor picks which courses a coupon covers, or only
 * views the eligible courses. The coupon arrives as JSON in an intent extra, and the coupon-type
 * string decides the layout, whether checkboxes show, and what Next does. Courses come from the
 * presenter using the search term, queryParams and filterParams, and return through
 * onCoursesLoaded, which either replaces or appends them. Each user action is appended as a JSON
 * object to eventTracker, and that log is what leaves this screen: either as appliedFiltersCourses
 * on the coupon or through updateCouponCourses. onCreate must set showCheckboxes in
 * setupScreenForType before setupCourseList builds the adapter.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import analytics.AnalyticsTracker
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import courses.CouponCoursesPresenter
import courses.CouponCoursesView
import databinding.CouponCourseDetailsBinding
import events.CouponCreatedEvent
import genericfilter.GenericFilter
import genericfilter.GenericFilterBottomSheet
import genericfilter.GenericFiltersResponse
import javax.inject.Inject
import java.util.concurrent.TimeUnit
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

@Suppress("DEPRECATION")
class CouponCourseDetails : BaseActivity(), CouponCourseAdapter.SelectionListener, CouponCoursesView {

    /**
     * Decoded from PARAM_COUPON_BUNDLE in onCreate; buildCouponModel changes and returns this same
     * instance rather than a new one.
     */
    private var coupon: CouponCreateModel? = null
    private var courseAdapter: CouponCourseAdapter? = null
    /**
     * Last debounced search term, reused by filter application and pagination so they keep the
     * current search.
     */
    var searchTerm: String? = null
    /**
     * Receives every trimmed text change; it is created after the text listener is attached, so
     * the listener uses a safe call.
     */
    private var searchSubject: io.reactivex.subjects.PublishSubject<String>? = null
    private var searchDisposable: io.reactivex.disposables.Disposable? = null
    private var filterSheet: GenericFilterBottomSheet? = null

    @Inject
    lateinit var presenter: CouponCoursesPresenter<CouponCoursesView>

    /**
     * Set by setupScreenForType and read once by setupCourseList to turn adapter selection on or
     * off.
     */
    private var showCheckboxes: Boolean = false
    private var isCourseEdit = false
    /**
     * Used only in course-edit mode, where it replaces the coupon's own minimum as the adapter's
     * threshold.
     */
    private var minimumCartValue: Float? = null
    private var couponCode: String? = null
    private var skipMenuItem: MenuItem? = null

    private lateinit var binding: CouponCourseDetailsBinding
    private var selectedCoupon: CouponCreateModel? = null
    /**
     * Fixed query values sent with fetches; onCreate sets tab category "1" and an empty filter id.
     */
    private var queryParams = HashMap<String, String>()
    private var isEditingCoupon = false
    val gson = Gson()

    /**
     * These three tab fields are only read into the search analytics map.
     */
    private var tabCategoryId: Int? = -1
    private var tabCategoryName: String? = null
    private var tabQueryParam: String? = ""

    /**
     * Maps a filter key to a bracketed value string, for example priceRange to "[500,2000000]"; it
     * is seeded from the minimum cart value and rebuilt by updateFilterIndicator.
     */
    private var filterParams = HashMap<String, String>()
    private var selectedFilters = ArrayList<GenericFilter>()
    /**
     * Ordered log of {event, data} objects; nothing in this class clears it, so it grows for the
     * life of the activity.
     */
    private val eventTracker = JsonArray()

    private var couponType: String = ""
    private var minCartValue: String? = "0"
    /**
     * Upper price bound, initially "2000000"; onFiltersLoaded replaces it with the last value of
     * the price-range options.
     */
    private var maxPriceRange: String? = "2000000"
    /**
     * In the skipped case, appliedFiltersCourses is cleared so no course choices go with the
     * coupon; otherwise a SUBMIT event is logged first and the whole eventTracker array is
     * attached. Returns null if the coupon extra failed to decode.
     */
    fun buildCouponModel(isSkippedCase: Boolean = false): CouponCreateModel? {
        if (isSkippedCase) {
            coupon?.appliedFiltersCourses = null
        } else {
            sendEvent("SUBMIT", "true")
            coupon?.appliedFiltersCourses = eventTracker
        }
        return coupon
    }

    /**
     * Toggles by comparing the label text with the localized select-all string, then flips the
     * label so the next tap does the opposite.
     */
    private fun onSelectAllClickedSpecificEdit(view: View) {
        if (binding.tvSelectAll.text.toString().contentEquals(getString(R.string.select_all))) {
            sendEvent("SELECT_ALL", "true")
            binding.tvSelectAll.text = getString(R.string.deselect_all)
            courseAdapter?.selectAll()
        } else {
            sendEvent("DESELECT_ALL", "true")
            binding.tvSelectAll.text = getString(R.string.select_all)
            courseAdapter?.setSelectedCount(0)
            courseAdapter?.clearSelection()
        }
    }

    /**
     * Same toggle as the specific-edit handler; it is bound for the public specific-courses type.
     */
    private fun onSelectAllClickedPublic(view: View) {
        if (binding.tvSelectAll.text.toString().contentEquals(getString(R.string.select_all))) {
            sendEvent("SELECT_ALL", "true")
            binding.tvSelectAll.text = getString(R.string.deselect_all)
            courseAdapter?.selectAll()
        } else {
            sendEvent("DESELECT_ALL", "true")
            binding.tvSelectAll.text = getString(R.string.select_all)
            courseAdapter?.setSelectedCount(0)
            courseAdapter?.clearSelection()

        }
    }

    /**
     * Same toggle again; it is bound for the private specific-courses type.
     */
    private fun onSelectAllClickedPrivate(view: View) {
        if (binding.tvSelectAll.text.toString().contentEquals(getString(R.string.select_all))) {
            sendEvent("SELECT_ALL", "true")
            binding.tvSelectAll.text = getString(R.string.deselect_all)
            courseAdapter?.selectAll()
        } else {
            sendEvent("DESELECT_ALL", "true")
            binding.tvSelectAll.text = getString(R.string.select_all)
            courseAdapter?.setSelectedCount(0)
            courseAdapter?.clearSelection()
        }
    }


    /**
     * Matches couponType exactly, whereas setupScreenForType uses contains; a type matching no
     * branch, such as the details screen, makes Next do nothing.
     */
    fun onNextClicked(view: View) {
        when (couponType) {
            "SPECIFIC_COURSE_EDIT" -> {
                // Course edit sends only the event log and the coupon code, not the coupon model;
                // couponCode is read only when PARAM_COUPON_COURSE_EDIT is true, so otherwise
                // nothing is sent.
                couponCode?.let {
                    sendEvent("SUBMIT", "true")
                    presenter.updateCouponCourses(eventTracker, it)
                }

            }

            "PRIVATE_STUDENT_SPECIFIC_COURSES" -> {
                // Private coupons are not created here; the serialized model and the edit flag go
                // on to student selection.
                val intent = Intent(this, CouponStudentSelection::class.java)
                selectedCoupon = buildCouponModel()
                intent.putExtra("PARAM_COUPON_BUNDLE", gson.toJson(selectedCoupon))
                intent.putExtra("PARAM_EDIT_COUPON", isEditingCoupon)
                startActivity(intent)
            }

            "PUBLIC_STUDENT_SPECIFIC_COURSES",
            "PUBLIC_STUDENT_ALL_COURSES" -> {
                // Public coupons are created directly, and the result comes back through
                // onCouponCreated.
                presenter.createCoupon(buildCouponModel(), isEditingCoupon)
            }

            "PRIVATE_STUDENT_ALL_COURSES" -> {
                val intent = Intent(this, CouponStudentSelection::class.java)
                selectedCoupon = buildCouponModel()
                intent.putExtra("PARAM_COUPON_BUNDLE", gson.toJson(selectedCoupon))
                intent.putExtra("PARAM_EDIT_COUPON", isEditingCoupon)
                startActivity(intent)
            }

        }
    }

    /**
     * Passes the current selectedFilters so the sheet reopens showing earlier choices.
     */
    fun onFilterClicked(view: View) {
        filterSheet?.setFilters(selectedFilters)
        filterSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CouponCourseDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The presenter must be injected and attached before setupCourseList and setupFilterSheet
        // call it.
        initPresenter()
        setupToolbar()
        // If the extra is missing, Gson returns null, and later coupon uses tolerate that with
        // safe calls.
        coupon = gson.fromJson(
            intent.getStringExtra("PARAM_COUPON_BUNDLE"),
            CouponCreateModel::class.java
        )
        // toInt drops the fraction, so a minimum of 499.9 gives "499" and priceRange
        // "[499,2000000]", logged as an initial FILTER event.
        coupon?.let { couponData ->
            // Pre-populate filters with minimum cart value
            couponData.minimumCartValueAllowed?.toInt()?.toString()?.let { minCartVal ->
                this.minCartValue = minCartVal
                filterParams["priceRange"] = "[$minCartVal,2000000]"
                sendPriceRangeEvent(minCartVal)

            }
        }
        couponType = intent.getStringExtra("PARAM_COUPON_TYPE") ?: ""
        isEditingCoupon = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)
        // Titles are applied in order, so course-edit mode overrides the edit-coupon title.
        if (isEditingCoupon) supportActionBar?.setTitle(getString(R.string.edit_coupon_code))
        isCourseEdit = intent.getBooleanExtra("PARAM_COUPON_COURSE_EDIT", false)
        if (isCourseEdit) {
            supportActionBar?.setTitle(getString(R.string.edit_course_list))
            minimumCartValue = intent.getStringExtra("PARAM_MINIMUM_CART_VALUE")?.toFloatOrNull()
            couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        }

        // Must run before setupCourseList because it sets showCheckboxes and may reset
        // filterParams for the first fetch.
        setupScreenForType(couponType)
        setupCourseList()
        bindFilterButton()
        setupSearch()
        setupFilterSheet()

        queryParams["tabCategoryId"] = "1"
        queryParams["filterId"] = ""

        binding.btnNext.setOnClickListener { onNextClicked(it) }

    }

    /**
     * The first matching branch wins; a type matching none keeps the default layout with no
     * checkboxes and no select-all handler.
     */
    private fun setupScreenForType(type: String) {
        when {
            type.contains("COUPON_DETAILS_SCREEN") -> {
                binding.layoutHeader.visibility = View.GONE
                binding.layoutSelectAll.visibility = View.GONE
                binding.layoutFooter.visibility = View.GONE
                showCheckboxes = false
                supportActionBar?.setTitle(getString(R.string.eligible_courses))
                // Reads the minimum from the intent instead of the coupon. filterParams is cleared
                // so only priceRange remains. maxPriceRange still holds its initial value here,
                // because fetchFilters is requested later in onCreate.
                minCartValue = intent.getStringExtra("PARAM_MINIMUM_CART_VALUE") ?: "0"
                filterParams.clear()
                filterParams["priceRange"] = "[${minCartValue},${maxPriceRange}]"
                sendPriceRangeEvent("${minCartValue}")
            }

            // No checkboxes, because the coupon covers all courses.
            type.contains("PUBLIC_STUDENT_ALL_COURSES") -> {
                binding.btnNext.text = getString(R.string.finish)
                binding.layoutSelectAll.visibility = View.GONE
                showCheckboxes = false
            }

            type.contains("SPECIFIC_COURSE_EDIT") -> {
                binding.btnNext.text = getString(R.string.finish)
                binding.tvCoursesLabel.text = getString(R.string.all_courses)
                binding.layoutAllCoursesInfo.visibility = View.GONE
                minCartValue = intent.getStringExtra("PARAM_MINIMUM_CART_VALUE") ?: "0"
                // A select-all handler is bound only in the three checkbox modes.
                binding.tvSelectAll.setOnClickListener(::onSelectAllClickedSpecificEdit)
                showCheckboxes = true
                filterParams.clear()
                filterParams["priceRange"] = "[${minCartValue},${maxPriceRange}]"
                sendPriceRangeEvent("${minCartValue}")
            }

            type.contains("PRIVATE_STUDENT_ALL_COURSES") -> {
                binding.btnNext.text = getString(R.string.label_next)
                binding.layoutSelectAll.visibility = View.GONE
                showCheckboxes = false
            }

            type.contains("PUBLIC_STUDENT_SPECIFIC_COURSES") -> {
                binding.btnNext.text = getString(R.string.finish)
                binding.tvCoursesLabel.text = getString(R.string.all_courses)
                binding.layoutAllCoursesInfo.visibility = View.GONE
                binding.tvSelectAll.setOnClickListener(::onSelectAllClickedPublic)
                showCheckboxes = true
            }

            type.contains("PRIVATE_STUDENT_SPECIFIC_COURSES") -> {
                binding.btnNext.text = getString(R.string.label_next)
                binding.tvCoursesLabel.text = getString(R.string.all_courses)
                binding.layoutAllCoursesInfo.visibility = View.GONE
                binding.tvSelectAll.setOnClickListener(::onSelectAllClickedPrivate)
                showCheckboxes = true
            }
        }
    }
    /**
     * data is stringified JSON, so "500" gives data
     * {"tabCategoryId":"1","priceRange":"[500,2000000]"}; the upper bound here is always 2000000,
     * not maxPriceRange.
     */
    private fun sendPriceRangeEvent(minCartValue: String) {
        val item = JsonObject()
        item.addProperty("event", "FILTER")
        val dataObj = JsonObject()
        dataObj.addProperty("tabCategoryId", "1")
        dataObj.addProperty("priceRange", "[$minCartValue,2000000]")
        item.addProperty("data", dataObj.toString())
        eventTracker.add(item)
    }

    /**
     * Strips the first and last character of each value, so "[500,3000]" is logged as "500,3000"
     * and "[3,7]" as "3,7".
     */
    private fun sendFilterEvent(filterParams: HashMap<String, String>?) {
        val item = JsonObject()
        item.addProperty("event", "FILTER")
        val dataObj = JsonObject()
        dataObj.addProperty("tabCategoryId", "1")
        filterParams?.entries?.forEach {
            dataObj.addProperty(it.key, it.value.substring(1, it.value.length - 1))
        }
        item.addProperty("data", dataObj.toString())
        eventTracker.add(item)

    }

    /**
     * Plain events carry a string in data rather than nested JSON.
     */
    private fun sendEvent(event: String, data: String) {
        val item = JsonObject()
        item.addProperty("event", event)
        item.addProperty("data", data)
        eventTracker.add(item)
    }
    /**
     * Injection has to come before onAttach because presenter is lateinit.
     */
    private fun initPresenter() {
        appComponent.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Sets the default title, which onCreate and setupScreenForType may overwrite.
     */
    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.create_coupon_code))
    }

    /**
     * Null means failure; on success it opens the coupon details screen for the edited code in
     * editable mode.
     */
    override fun onCouponCoursesUpdated(model: CouponBaseModel?) {
        if (model != null) {
            showMessage(getString(R.string.coupon_course_updated))
            val intent = Intent(this, CouponDetails::class.java)
            intent.putExtra("PARAM_COUPON_CODE", couponCode)
            intent.putExtra("PARAM_IS_EDITABLE", true)
            startActivity(intent)
        } else {
            showMessageRes(R.string.something_went_wrong)
        }
    }

    /**
     * Analytics are logged only for new coupons, and tutor_id is added only when the presenter
     * reports a tutor. The CouponCreatedEvent is sent for both create and edit.
     */
    override fun onCouponCreated(model: CouponBaseModel?) {
        model?.let {
            val eventParams = HashMap<String, Any?>()
            eventParams["coupon_code"] = coupon?.code.toString()
            eventParams["screen_name"] = "course"
            if (presenter.isTutor()) eventParams["tutor_id"] = presenter.dataManager.tutorId
            if (isEditingCoupon) {
                showMessage(getString(R.string.coupon_updated_successfully))
            } else {
                AnalyticsTracker.logEvent("coupon_created", eventParams, this)
                showMessage(getString(R.string.coupon_created_successfully))
            }
            (applicationContext as ValmeraApplication).uiEvents.send(CouponCreatedEvent())
            val intent = Intent(this, CouponDetails::class.java)
            intent.putExtra("PARAM_COUPON_CODE", coupon?.code.toString())
            intent.putExtra("PARAM_IS_EDITABLE", true)
            startActivity(intent)
        } ?: showMessage(getString(R.string.something_went_wrong))
    }

    /**
     * Each typed change goes through a 750 ms debounce, so typing "ma" then "mat" within that
     * window fetches only "mat".
     */
    private fun setupSearch() {
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchSubject?.onNext(s.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })

        // Built after the listener is attached; changes before this line are dropped by the
        // null-safe call.
        searchSubject = io.reactivex.subjects.PublishSubject.create()
        searchDisposable = searchSubject
            ?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            ?.subscribe({ term ->
                // Search analytics params; built but not sent anywhere
                val params = HashMap<String, String>().apply {
                    put("ACTION", "Courses Search")
                    put("searchTerm", term)
                    // Side effects inside apply: searchTerm is stored for later fetches, and a
                    // SEARCH event is logged once per debounced term.
                    searchTerm = term
                    sendEvent("SEARCH", term)
                    tabCategoryId?.let { put("tabCategoryId", it.toString()) }
                    tabCategoryName?.let { put("tabCategoryName", it) }
                    tabQueryParam?.let { put("tabQueryParam", it) }
                }
                // Passes true here, while the first load and paging pass false; onCoursesLoaded's
                // updateAdapter flag decides between replacing and appending.
                presenter.fetchCourses(true, term, queryParams, filterParams, null)
            }, { it.printStackTrace() })
    }
    override fun onDestroy() {
        // Disposing stops debounced terms from reaching a destroyed activity.
        searchDisposable?.let { if (!it.isDisposed) it.dispose() }
        super.onDestroy()
    }
    /**
     * When filters are applied, the copy is replaced, filterParams is rebuilt, and the event is
     * logged after the rebuild so it reflects the new params. Courses are then refetched with the
     * current search term.
     */
    private fun setupFilterSheet() {
        filterSheet = GenericFilterBottomSheet().apply {
            setFilterListener(object : GenericFilterBottomSheet.FilterListener {
                override fun onFiltersApplied(filters: ArrayList<GenericFilter>) {
                    selectedFilters.clear()
                    selectedFilters.addAll(filters)
                    updateFilterIndicator(selectedFilters)
                    sendFilterEvent(filterParams)
                    presenter.fetchCourses(true, searchTerm, queryParams, filterParams, null)
                }
            })
        }

        // The response arrives in onFiltersLoaded, which fills selectedFilters and maxPriceRange.
        presenter.fetchFilters(1)
    }

    /**
     * A group with selected items becomes its key set in bracket form with spaces removed, so keys
     * 3 and 7 give "[3,7]" in HashSet order. A range group counts only when its max is nonzero and
     * differs from its bounds, so bounds 0–5000 with 500–5000 chosen give "[500,5000]", while
     * 0–5000 removes the key.
     */
    private fun updateFilterIndicator(filters: java.util.ArrayList<GenericFilter>) {
        var isAnyFilterApplied = false

        for (group in filters) {
            if (group.selectedItems.isNotEmpty()) {
                val selected = HashSet(group.selectedItems.keys).toString()
                filterParams[group.key] = selected.replace(" ", "")
                isAnyFilterApplied = true
            } else if (group.type.equals("range", ignoreCase = true)) {
                val hasMax = group.selectedMax != 0
                val isDifferent = group.selectedMin != group.min || group.selectedMax != group.max
                if (hasMax && isDifferent) {
                    val rangeValue = "[${group.selectedMin},${group.selectedMax}]"
                    filterParams[group.key] = rangeValue
                    isAnyFilterApplied = true
                } else {
                    filterParams.remove(group.key)
                }
            } else {
                filterParams.remove(group.key)
            }
        }

        // The icon tint and dot show whether any group ended up in filterParams.
        if (isAnyFilterApplied) {
            binding.ivFilter.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary))
            binding.viewFilterApplied.visibility = View.VISIBLE
        } else {
            binding.ivFilter.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.colorSecondaryText))
            binding.viewFilterApplied.visibility = View.INVISIBLE
        }
    }

    /**
     * Replaces selectedFilters with the server groups. For the first group titled PRICE RANGE, the
     * last option's name is split on commas and the last piece is kept, so "10000,50000" gives
     * "50000". Any exception falls back to "2000000".
     */
    override fun onFiltersLoaded(genericFiltersModel: GenericFiltersResponse) {
        selectedFilters.clear()
        val список = genericFiltersModel.data?.filters
        if (список != null) {
            if (список.size > 0) {
                selectedFilters.addAll(список)
            }
            try {
                // Upper bound of the price range is the last value of the last option
                for (key in список) {
                    if (key.title.equals("PRICE RANGE", ignoreCase = true)) {
                        val options = key.options
                        if (options != null) {
                            val priceValue = options[options.lastIndex].name
                            maxPriceRange = priceValue.split(",").toTypedArray()[priceValue.split(",").toTypedArray().lastIndex]
                        }
                        break
                    }
                }
            } catch (e: Exception) {
                maxPriceRange = "2000000"
            }
        }
    }

    private fun bindFilterButton() {
        binding.layoutFilter.setOnClickListener { v: View ->
            onFilterClicked(v)
        }
    }

    /**
     * The adapter is created with selection on or off and a minimum cart value: the intent float
     * in course-edit mode, otherwise the coupon's value. The first page is then requested.
     */
    private fun setupCourseList() {
        courseAdapter = CouponCourseAdapter(this, ArrayList(), this).apply {
            setSelectionEnabled(showCheckboxes)
        }
        if (isCourseEdit) minimumCartValue?.let { courseAdapter?.setMinimumCartValue(it.toFloat()) } else courseAdapter?.setMinimumCartValue(coupon?.minimumCartValueAllowed)
        presenter.fetchCourses(false, searchTerm, queryParams, filterParams, null)

        binding.rvCourses.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = courseAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    val totalItemCount = recyclerView.adapter?.itemCount

                    // Load the next page once the last item is visible
                    if (lastVisibleItem + 1 == totalItemCount && !presenter.isLoading() && presenter.hasMoreData()) {
                        presenter.fetchCourses(false, searchTerm, queryParams, filterParams, null)
                    }
                }
            })
        }
    }

    /**
     * A replace resets the label to select-all, then shows the list or the empty state; a null
     * list leaves the view unchanged. Otherwise the page is appended.
     */
    override fun onCoursesLoaded(updateAdapter: Boolean, response: CourseListModel) {
        if (updateAdapter) {
            binding.tvSelectAll.text = getString(R.string.select_all)
            val allCourses = response.courseList.courses
            if (allCourses != null) {
                if (allCourses.size > 0) {
                    binding.rvCourses.visibility = View.VISIBLE
                    binding.layoutNoCourses.visibility = View.GONE
                    courseAdapter?.setCourses(allCourses)
                } else {
                    binding.rvCourses.visibility = View.GONE
                    binding.layoutNoCourses.visibility = View.VISIBLE
                }
            }
        } else {
            courseAdapter?.addCourses(response.courseList.courses)
        }
    }

    /**
     * This class never reads the adapter's selection directly; course choices leave this screen
     * only as these CHECK and UNCHECK events in eventTracker.
     */
    override fun onCourseChecked(id: String) {
        sendEvent("CHECK", id)
    }

    override fun onCourseUnchecked(id: String) {
        sendEvent("UNCHECK", id)
    }

    /**
     * Opens the course detail screen; the selection is not changed.
     */
    override fun onCourseClicked(courseBaseModel: CourseBaseModel) {
        startActivity(Intent(this, OnlineBatchDetailActivity::class.java)
            .putExtra("PARAM_COURSE_NAME", courseBaseModel.name)
            .putExtra("PARAM_COURSE_ID", courseBaseModel.id)

        )
    }

    /**
     * The single menu option is retitled as skip; onPrepareOptionsMenu decides whether it is
     * visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        skipMenuItem = menu.findItem(R.id.option_1)
        skipMenuItem?.title = getString(R.string.skip)
        return true
    }

    /**
     * Skip is shown only for the two specific-course types, so skipping is reachable only from
     * those.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val skipItem = menu?.findItem(R.id.option_1)
        if (couponType == "PRIVATE_STUDENT_SPECIFIC_COURSES" ||
            couponType == "PUBLIC_STUDENT_SPECIFIC_COURSES"
        ) {
            skipItem?.isVisible = true
        } else {
            skipItem?.isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.option_1 -> showSkipDialog(couponType)
            // The toolbar's up arrow acts like the back button.
            android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * The dialog cannot be cancelled: the positive button only dismisses it so the user stays to
     * pick courses, and the negative button carries on without courses.
     */
    private fun showSkipDialog(couponType: String) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.coupon_skip_courses))
            .setCancelable(false)
            .setPositiveButton(
                getString(R.string.assign_courses),
                DialogInterface.OnClickListener(::dismissDialog)
            )
            .setNegativeButton(
                getString(R.string.skip_anyway)
            ) { dialog, which -> onSkipAnywayClicked(couponType, dialog, which) }
            .create()
            .apply {
                if (!isShowing) show()
            }
    }

    /**
     * Since skip is reachable only for the two specific types, the else branch handles the public
     * specific-courses coupon. Both paths build the model with the skip flag, so no course events
     * are attached.
     */
    private fun onSkipAnywayClicked(
        couponType: String,
        dialog: DialogInterface?,
        which: Int
    ) {
        if (couponType == "PRIVATE_STUDENT_SPECIFIC_COURSES") {
            val intent = Intent(this, CouponStudentSelection::class.java)
            selectedCoupon = buildCouponModel(true)
            intent.putExtra("PARAM_COUPON_BUNDLE", gson.toJson(selectedCoupon))
            intent.putExtra("PARAM_EDIT_COUPON", isEditingCoupon)
            startActivity(intent)
        } else {
            presenter.createCoupon(buildCouponModel(true), isEditingCoupon)
        }
        dialog?.dismiss()
    }

    /**
     * Positive-button handler; it dismisses the dialog and nothing else.
     */
    private fun dismissDialog(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }

}
