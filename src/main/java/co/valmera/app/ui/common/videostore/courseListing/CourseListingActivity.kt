/*
 * Shows a paged course list that the user can search, narrow by category chips and filter, and it
 * feeds a presenter that calls back through the CourseView methods. onCreate builds the starting
 * query from either an ACTION_VIEW deep link or launch extras, then runs the setup methods in
 * order. Search text, chip taps, the filter sheet and pull-to-refresh all write to three shared
 * maps, queryParams, multiQueryParams and filterParams, which every presenter.fetchCourses call
 * reads. A first-page fetch clears the adapter, and later pages are appended as the last row
 * scrolls into view. Opening a course sets a flag so that onResume fetches page one again.
 */
package co.valmera.app.ui.common.videostore.courseListing

import analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.videostore.categories.CategoryResponseModel
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import config.AppConfig
import courseadapter.CourseClickListener
import courseadapter.CourseGridAdapter
import courseadapter.CourseLinearAdapter
import courselist.CoursePresenter
import courselist.CourseView
import databinding.ActivityCourseListingBinding
import genericfilter.GenericFilter
import genericfilter.GenericFilterBottomSheet
import genericfilter.GenericFiltersResponse
import utils.AppConstants
import utils.DeeplinkNavigator
import utils.ErrorLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import utils.ViewUtils

/**
 * The activity passes itself to the presenter as the view and to the adapters as the row click
 * listener.
 */
class CourseListingActivity : BaseActivity(), CourseView,
    CourseClickListener {

    companion object

    private lateinit var binding: ActivityCourseListingBinding

    /**
     * Filled by attachPresenter, so no presenter call may run before that point in onCreate.
     */
    @Inject
    lateinit var presenter: CoursePresenter<CourseView>

    /**
     * Only one of the two course adapters is created, picked by useGridAdapter, and the other
     * stays null, so each use branches on that flag.
     */
    private var linearAdapter: CourseLinearAdapter? = null
    private var gridAdapter: CourseGridAdapter? = null
    private var categoryAdapter: CategoryAdapter? = null

    /**
     * Starts at -1, and setupFilters also sends -1 when this is null; it is overwritten only by a
     * digits-only extra or a tabCategoryId link parameter.
     */
    private var tabCategoryId: Int? = -1
    private var couponName: String? = ""
    private var couponDiscount: String? = ""
    private var tabQueryParam: String? = ""
    private var tabCategoryName: String? = null
    private var screenName: String? = null
    /**
     * The query key written by both deep-link category sets and chip selections.
     */
    private var categoryParamKey = "categoryId"
    /**
     * Set after a deep link with a query is parsed, so the first back press opens login instead of
     * the previous screen.
     */
    private var pendingLoginRedirect = false

    /**
     * Ids of the chips that are toggled on; when it empties, the link's own category set is
     * restored.
     */
    private var selectedCategoryIds = HashSet<String>()
    /**
     * Flat string parameters for fetchCourses, where sets are stored as their toString with spaces
     * removed, for example "[3,7]" in set iteration order.
     */
    private var queryParams = HashMap<String, String>()
    /**
     * Sets parsed from a link, kept apart from queryParams so the original category set can be put
     * back after chip or reset changes.
     */
    private var multiQueryParams = HashMap<String, HashSet<String>>()
    /**
     * Rebuilt by updateFilterParams from the selections in filters.
     */
    private var filterParams = HashMap<String, String>()
    private var filterSheet: GenericFilterBottomSheet? = null
    var filters = arrayListOf<GenericFilter>()
    private var pendingFilters = arrayListOf<GenericFilter>()
    private var refreshOnResume = false
    private var useGridAdapter = false
    private var searchEditText: EditText? = null
    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null

    /**
     * Runs from hideLoading's delayed post.
     */
    private fun hideRefreshIndicator() {
        binding.swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Bound to pull-to-refresh, it clears chip and filter selections and restores categoryId to
     * the link's set or drops it. Clearing the search text last goes through the text watcher and
     * the search debounce, which sends the first-page fetch with the reset parameters.
     */
    private fun resetFilters() {
        selectedCategoryIds.clear()
        categoryAdapter?.selectedIds?.clear()
        categoryAdapter?.notifyDataSetChanged()
        if (multiQueryParams.containsKey(categoryParamKey)) {
            multiQueryParams[categoryParamKey]?.let {
                queryParams[categoryParamKey] = it.toString().replace(" ", "")
            }
        } else {
            queryParams.remove(categoryParamKey)
        }
        filterParams.clear()
        filters.forEach {
            it.selectedItems.clear()
            // updateFilterParams treats a selectedMax of 0 as no range chosen.
            it.selectedMin = 0
            it.selectedMax = 0
        }
        updateFilterParams(filters)
        searchEditText?.setText("")
    }

    /**
     * Hands the current filters to the sheet before showing it, so it opens with the present
     * selections.
     */
    private fun onFilterClicked(view: View) {
        filterSheet?.setFilters(filters)
        filterSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
    }

    @SuppressLint("SetTextI18n")
    override fun showCourses(isFirstPage: Boolean, courseListModel: CourseListModel) {

        if (isFirstPage) {
            if (useGridAdapter) gridAdapter?.clearCourses() else linearAdapter?.clearCourses()
        }
        if (useGridAdapter) gridAdapter?.addCourses(courseListModel.courseList.courses) else linearAdapter?.addCourses(courseListModel.courseList.courses)
        binding.tvTotalCount.text = String.format(
            getString(R.string.courses_total_count),
            courseListModel.courseList.totalCount
        )
        if (tabCategoryName.isNullOrEmpty() && !TextUtils.isEmpty(courseListModel.courseList.categoryIdHeader)) {
            supportActionBar?.title = courseListModel.courseList.categoryIdHeader
        }
        if (if (useGridAdapter) ViewUtils.isGreaterThan(gridAdapter?.courses?.size, 0) else ViewUtils.isGreaterThan(linearAdapter?.courses?.size, 0)) {
            binding.rvCourses.visibility = View.VISIBLE
            binding.emptyView.visibility = View.GONE
        } else {
            binding.rvCourses.visibility = View.GONE
            binding.emptyView.visibility = View.VISIBLE
        }
    }

    override fun showLoading() {
        // The check avoids setting the refresh state again while it is already showing.
        if (!binding.swipeRefreshLayout.isRefreshing) {
            binding.swipeRefreshLayout.isRefreshing = true
        }
    }

    /**
     * A null list leaves the layout as it is, and an empty one hides it. For example, 12
     * categories use two horizontal rows and 8 use one.
     */
    override fun showCategories(categories: ArrayList<CategoryResponseModel.CategoryResponse>?) {
        categories?.let {
            if (it.size > 0) {
                binding.layoutCategories.visibility = View.VISIBLE
                categoryAdapter?.addCategories(it)
                val myRecyclerView = binding.rvCategories
                if (it.size > 10) {
                    if (myRecyclerView.layoutManager is StaggeredGridLayoutManager) {
                        (myRecyclerView.layoutManager as StaggeredGridLayoutManager).spanCount = 2
                    }
                } else {
                    if (myRecyclerView.layoutManager is StaggeredGridLayoutManager) {
                        (myRecyclerView.layoutManager as StaggeredGridLayoutManager).spanCount = 1
                    }
                }
            } else {
                binding.layoutCategories.visibility = View.GONE
            }
        }
    }

    /**
     * Returns the part between the first and second "?", so "a/b?x=1&y=2" gives "x=1&y=2" and "a?"
     * gives an empty string. Null, empty, or a URL without "?" gives null.
     */
    fun extractQueryFromUrl(url: String?): String? {
        return if (TextUtils.isEmpty(url)) {
            null
        } else {
            if (url?.contains("?") == true) {
                val parts = url?.split("?")
                parts?.get(1)
            } else {
                null
            }
        }
    }

    /**
     * finish drops this screen, so back from login does not come here.
     */
    fun redirectToLogin() {
        startActivity(Intent(this@CourseListingActivity, LoginLandingActivity::class.java))
        finish()
    }

    /**
     * Values merge into the existing maps and nothing is cleared first. For example,
     * "categoryId=[3, 7]&tabCategoryId=5" stores the set {3,7}, puts "5" in queryParams and sets
     * tabCategoryId to 5.
     */
    fun parseDeepLinkParams(queryParam: String) {
        // The base url only gives Uri a full address to parse the query from
        val dummyUri = Uri.parse("${AppConfig.baseUrl()}?$queryParam")
        if (dummyUri.queryParameterNames.size > 0) {

            for (queryParamKey in dummyUri.queryParameterNames) {

                // Single values are kept as plain params
                // Bracketed or comma separated values are kept as sets
                val queryParamValue = dummyUri.getQueryParameter(queryParamKey)
                queryParamValue?.let {
                    if (it.contains("[") || it.contains(",")) {
                        // Trims, then strips brackets and spaces, so " [3, 7] " becomes "3,7". A
                        // trailing comma as in "[3,]" leaves an empty string in the set.
                        val mutValue = it.trim().replace("[", "").replace("]", "")
                            .replace(" ", "")
                        val values = mutValue.split(",")
                        multiQueryParams[queryParamKey] = HashSet(values)
                    } else {
                        queryParams[queryParamKey] = it
                    }
                }
            }
        }
        // toInt throws on a value that is not a number; on the ACTION_VIEW path, onCreate's catch
        // then shows an error and closes the screen.
        if (queryParams.containsKey("tabCategoryId"))
            tabCategoryId = queryParams["tabCategoryId"]?.toInt()
        // Flattens every set into queryParams so fetches send it, for example {3,7} becomes
        // "[3,7]".
        for (item in multiQueryParams.entries) {
            val key: String = item.key
            val value: HashSet<String> = item.value
            queryParams[key] = value.toString().replace(" ", "")
        }
    }

    /**
     * The first fetch sends no search text. Both adapter kinds are laid out in the same vertical
     * LinearLayoutManager, which the scroll listener relies on in its cast.
     */
    private fun setupCourseList() {
        presenter.fetchCourses(true, null, queryParams, filterParams, null)
        if (useGridAdapter)
            gridAdapter = CourseGridAdapter(this, ArrayList(), this) else linearAdapter = CourseLinearAdapter(this, ArrayList(), this)
        if (useGridAdapter) gridAdapter?.setTutor(presenter.isTutor()) else linearAdapter?.setTutor(presenter.isTutor())
        val layout = binding.rvCourses
        layout.adapter = if (useGridAdapter) gridAdapter else linearAdapter
        layout.layoutManager = LinearLayoutManager(layout.context, RecyclerView.VERTICAL, false)
        layout.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                val adapter = recyclerView.adapter
                // Fires once the last row is visible, for example index 19 of 20 items. onScrolled
                // repeats while scrolling, so the isLoading and hasMore checks keep duplicate or
                // extra page requests out.
                if (adapter != null && lastVisibleItem + 1 == adapter.itemCount) {
                    if (!presenter.isLoading() && presenter.hasMore())
                        presenter.fetchCourses(false, searchEditText?.text.toString(), queryParams, filterParams, null)
                }
            }
        })
    }

    /**
     * Must run before any presenter read; onCreate calls it right after setContentView and before
     * reading the grid flag.
     */
    private fun attachPresenter() {
        appComponent.inject(this)
        presenter.onAttach(this)
    }

    /**
     * The sheet result replaces the activity's filter list, rebuilds filterParams and refetches
     * page one. The available filters arrive later through onGenericFiltersLoaded. This runs after
     * the parameters are parsed, so a tabCategoryId from a link is used.
     */
    private fun setupFilters() {
        filterSheet = GenericFilterBottomSheet()
        filterSheet?.setFilterListener(object : GenericFilterBottomSheet.FilterListener {
            override fun onFiltersApplied(filters: ArrayList<GenericFilter>) {
                this@CourseListingActivity.filters.clear()
                this@CourseListingActivity.filters.addAll(filters)
                updateFilterParams(this@CourseListingActivity.filters)
                presenter.fetchCourses(true, searchEditText?.text.toString(), queryParams, filterParams, null)
            }
        })
        presenter.fetchFilters(tabCategoryId ?: -1)
    }

    private fun setupSearch() {
        binding.layoutSearch.searchContainer.visibility = View.VISIBLE
        searchEditText = findViewById(R.id.et_search)
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The watcher uses a safe call, and text changes before the subject is created below
            // are dropped.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchSubject?.onNext(s.toString().trim())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        searchSubject = PublishSubject.create()
        // Only a value followed by 750 ms without typing passes, so typing "math" quickly gives
        // one fetch. Results are observed on the main thread because the handler calls the
        // presenter, which updates views.
        searchDisposable = searchSubject
            ?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // An analytics failure is only logged, and the fetch below still runs.
                try {
                    val params = HashMap<String, Any>()
                    params["search_query"] = it
                    AnalyticsTracker.trackEvent("content_market_search_course", params, this)
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
                presenter.fetchCourses(true, it, queryParams, filterParams, null)
            }, { it.printStackTrace() })
    }

    /**
     * The indicator is cleared 500 ms after loading ends, not at once.
     */
    override fun hideLoading() {
        if (binding.swipeRefreshLayout.isRefreshing) {
            Handler().postDelayed({
                hideRefreshIndicator()
            }, 500)
        }
    }

    private fun setupCategories() {

        // Uses the same literal as categoryParamKey; sub-categories are requested only for ids
        // that came in a link.
        if (multiQueryParams.containsKey("categoryId"))
            multiQueryParams["categoryId"]?.toList()?.let { presenter.fetchSubCategories(ArrayList(it)) }

        categoryAdapter = CategoryAdapter(arrayListOf())
        categoryAdapter?.setListener(object : CategoryAdapter.OnCategoryClickListener {
            override fun onCategoryClick(subCategory: CategoryResponseModel.CategoryResponse) {
                categoryAdapter?.notifyDataSetChanged()

                if (selectedCategoryIds.contains(subCategory.id.toString())) {
                    selectedCategoryIds.remove(subCategory.id.toString())
                } else {
                    selectedCategoryIds.add(subCategory.id.toString())
                }

                // An empty selection falls back to the link's set or removes the key. A non-empty
                // selection replaces it, so choosing 4 and 9 sends "[4,9]" in place of the link's
                // ids.
                if (selectedCategoryIds.size == 0) {
                    if (multiQueryParams.containsKey(categoryParamKey)) {
                        multiQueryParams[categoryParamKey]?.let {
                            queryParams[categoryParamKey] = it.toString().replace(" ", "")
                        }
                    } else {
                        queryParams.remove(categoryParamKey)
                    }
                } else {
                    queryParams[categoryParamKey] = selectedCategoryIds.toString().replace(" ", "")
                }

                presenter.fetchCourses(true, searchEditText?.text.toString(), queryParams, filterParams, null)
            }
        })

        val myRecyclerView = binding.rvCategories
        myRecyclerView.adapter = categoryAdapter
        // Starts with two horizontal rows; showCategories changes the span count once the
        // categories arrive.
        myRecyclerView.layoutManager = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.HORIZONTAL
        )
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        if (!TextUtils.isEmpty(tabCategoryName)) {
            supportActionBar?.title = tabCategoryName
        } else {
            supportActionBar?.title = getString(R.string.courses)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Refresh does not fetch directly; resetFilters reaches the fetch through the search
        // watcher.
        binding.swipeRefreshLayout.setOnRefreshListener { resetFilters() }
        binding.ivFilter.setOnClickListener { view -> onFilterClicked(view) }
    }

    /**
     * Walks the activity's own filters list. A filter with chosen items sends their key set, and a
     * range filter sends "[min,max]" only if a max is chosen and the range differs from the full
     * bounds. For example, bounds 0..5000 with 500..2000 chosen gives "[500,2000]", while 0..5000
     * removes the key. Any filter type other than these removes its key.
     */
    fun updateFilterParams(filters: ArrayList<GenericFilter>) {
        for (filter in this.filters) {
            if (filter.selectedItems.isNotEmpty()) {
                val selected = HashSet(filter.selectedItems.keys)
                filterParams[filter.key] = selected.toString().replace(" ", "")
            } else if (filter.type.equals("range", true)) {
                if (filter.selectedMax != 0 &&
                    (filter.selectedMin != filter.min || filter.selectedMax != filter.max)
                ) {
                    filterParams[filter.key] = "[${filter.selectedMin},${filter.selectedMax}]"
                } else {
                    filterParams.remove(filter.key)
                }
            } else {
                filterParams.remove(filter.key)
            }
        }

        // The tint and the indicator dot show whether any filter parameter is active.
        if (filterParams.size > 0) {
            binding.ivFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
            binding.filterIndicator.visibility = View.VISIBLE
        } else {
            binding.ivFilter.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondaryText))
            binding.filterIndicator.visibility = View.INVISIBLE
        }
    }

    override fun onCourseClicked(course: CourseBaseModel) {
        try {
            val params = HashMap<String, Any?>()
            params["course_id"] = course.id
            course.name?.let { params["course_name"] = it }
            // The amount is divided by 100, so 49900 is reported as 499.0.
            params["final_amount"] = (course.totalPayableAmount / 100f)
            params["course_price"] = course.price

            // Students get PURCHASED or NEW, and other users get IMPORTED or NON-IMPORTED only for
            // courses where isOwn is 0, so own courses carry no status.
            if (presenter.isStudent()) {
                params["course_status"] =
                    if (course.isPurchased == AppConstants.YesNo.YES.value) "PURCHASED" else "NEW"
            } else if (course.isOwn?.toInt() == 0) {
                params["course_status"] =
                    if (course.isReselling != null && course.isReselling?.toInt() == AppConstants.YesNo.YES.value) "IMPORTED" else "NON-IMPORTED"
            }

            tabCategoryId?.let { params["tab_category_id"] = it.toString() }
            tabCategoryName?.let { params["tab_category_name"] = it }
            tabQueryParam?.let { params["tab_query_param"] = it }
            screenName?.let { params["screen_name"] = it }
            AnalyticsTracker.trackEvent("course_overview_from_listing", params, this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

        // Makes onResume reload page one when the user comes back from course details.
        refreshOnResume = true
        val deeplinkModel = DeeplinkModel()
        deeplinkModel.screen = "COURSE_DETAILS"
        deeplinkModel.paramOne = course.id.toString()
        deeplinkModel.paramTwo = course.name
        deeplinkModel.paramSource = "courseListing"
        DeeplinkNavigator.navigate(this, deeplinkModel)
    }

    override fun onBackPressed() {
        // The flag is cleared after the redirect, although redirectToLogin has already finished
        // this screen.
        if (pendingLoginRedirect) {
            redirectToLogin()
            pendingLoginRedirect = false
            return
        }
        super.onBackPressed()
        ViewUtils.isNotNullOrEmpty(couponName)
    }

    /**
     * The grid flag must be read before setupCourseList builds the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCourseListingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        attachPresenter()

        useGridAdapter = ViewUtils.isEnabled(presenter.getDataManager().getGridLayoutFlag())

        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            try {
                // A deep link needs a student or tutor session and a query string; otherwise the
                // user is sent to login.
                if (!presenter.isStudent() && !presenter.isTutor()) {
                    redirectToLogin()
                } else {
                    val data = intent?.data
                    val url = data?.toString()
                    val queryParam = extractQueryFromUrl(url)
                    if (!TextUtils.isEmpty(queryParam)) {
                        parseDeepLinkParams(queryParam!!)
                        pendingLoginRedirect = true
                    } else {
                        redirectToLogin()
                    }
                }
            } catch (e: Exception) {
                // Any failure while parsing the link shows an error and closes the screen before
                // any setup runs.
                ErrorLogger.logException(e)
                showError(R.string.error_loading)
                finish()
                return
            }
        } else {
            // Without a link, both the tab id and query extras are required, and the screen closes
            // otherwise.
            if (!intent.hasExtra("PARAM_TAB_CATEGORY_ID") || !intent.hasExtra("PARAM_QUERY_PARAM")) {
                finish()
                return
            }

            tabQueryParam = intent.getStringExtra("PARAM_QUERY_PARAM")
            // Only a digits-only id is parsed, so "12" gives 12, while "abc" keeps the current
            // value.
            if (!TextUtils.isEmpty(intent.getStringExtra("PARAM_TAB_CATEGORY_ID")) && TextUtils.isDigitsOnly(
                    intent.getStringExtra("PARAM_TAB_CATEGORY_ID")
                )
            ) {
                intent.getStringExtra("PARAM_TAB_CATEGORY_ID")
                    ?.let { tabCategoryId = Integer.parseInt(it) }
            }

            tabCategoryName = intent.getStringExtra("PARAM_TAB_CATEGORY_NAME")
            // The query extra is parsed the same way as a link's query; without it, only the tab
            // category id is sent.
            if (!TextUtils.isEmpty(tabQueryParam)) {
                tabQueryParam?.let { parseDeepLinkParams(it) }
            } else {
                queryParams["tabCategoryId"] = tabCategoryId.toString()
            }
        }

        // Search is set up before the category and list setup, whose listeners read
        // searchEditText. Filters are set up after the list.
        setupToolbar()
        setupSearch()
        setupCategories()
        setupCourseList()
        setupFilters()
        onSetupComplete()

        // && binds tighter than ||. The icon hides when the store setting is on and the filter
        // setting is off, or for a non-admin tutor when the store setting is off.
        if (ViewUtils.isEnabled(presenter.getDataManager().getStoreSetting()) && ViewUtils.isDisabled(presenter.getDataManager().getFilterSetting()) ||
            presenter.isTutor() && !presenter.isAdmin() && ViewUtils.isDisabled(presenter.getDataManager().getStoreSetting())
        ) {
            binding.ivFilter.visibility = View.INVISIBLE
        }

        if (intent.hasExtra("PARAM_COUPON_NAME")) {
            couponName = intent.getStringExtra("PARAM_COUPON_NAME")
            couponDiscount = intent.getStringExtra("PARAM_COUPON_DISCOUNT")
        }

        // The search source opens the keyboard on the search box, and any other non-empty source
        // is kept as screenName for analytics.
        if (intent.hasExtra("PARAM_CLICKED_SOURCE") && intent.getStringExtra("PARAM_CLICKED_SOURCE")
                .equals("PARAM_SEARCH", true)
        ) {
            showKeyboard()
            this.searchEditText?.requestFocus()
        } else if (intent.hasExtra("PARAM_CLICKED_SOURCE") && ViewUtils.isNotNullOrEmpty(
                intent.getStringExtra(
                    "PARAM_CLICKED_SOURCE"
                )
            )
        ) {
            screenName = intent.getStringExtra("PARAM_CLICKED_SOURCE")
        }
    }

    fun onSetupComplete() {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Sends the current search text and parameters, so the reload keeps the user's narrowing.
        if (refreshOnResume) {
            presenter.fetchCourses(true, searchEditText?.text.toString(), queryParams, filterParams, null)
            refreshOnResume = false
        }
    }

    override fun onGenericFiltersLoaded(genericFiltersModel: GenericFiltersResponse) {
        // The list is cleared first. If the response has no filter data, filters stays empty and
        // the layout's visibility is left unchanged.
        filters.clear()
        genericFiltersModel.data?.filters?.let {
            if (it.size > 0) {
                binding.filterLayout.visibility = View.VISIBLE
                filters.addAll(it)
            } else {
                binding.filterLayout.visibility = View.GONE
            }
        }
    }
}
