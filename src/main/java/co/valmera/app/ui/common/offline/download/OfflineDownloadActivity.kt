/*
 * Shows the downloaded offline courses in a two-column grid, with debounced search,
 * pull-to-refresh, a storage-usage sheet and an error screen with retry. On creation it checks the
 * data manager's cache expiry to decide whether the list can be built at once. If the cache has
 * expired and a network is reported, it first preloads a small image through Glide as a
 * connectivity probe, and builds the list only when that load succeeds. Data flows through the
 * presenter: this activity calls loadCourses, refreshCourses, openCourse and removeExpiredCourse,
 * and the presenter answers through the OfflineDownloadView callbacks such as showCourses,
 * openCourseFiles, showContent and onRefreshComplete. The flags isTestImageLoading and
 * isCacheExpired gate the reload in onResume so it does not bypass the probe path.
 */
package co.valmera.app.ui.common.offline.download

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import analytics.AnalyticsTracker
import config.AppConfig
import model.ContentItem
import model.OfflineCourseItem
import mvp.OfflineDownloadPresenter
import mvp.OfflineDownloadView
import utils.ViewUtils
import utils.StorageUtils
import databinding.ActivityOfflineDownloadBinding
import databinding.BottomSheetStorageBinding
import co.valmera.app.ui.common.offline.manager.DownloadTracker
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class OfflineDownloadActivity : BaseActivity(), OfflineDownloadView {

    @Inject
    lateinit var presenter: OfflineDownloadPresenter<OfflineDownloadView>
    private var searchSubject: PublishSubject<String>? = null
    private var disposable: Disposable? = null
    private lateinit var binding: ActivityOfflineDownloadBinding
    private var adapter: OfflineCourseAdapter? = null
    /**
     * Set once in onCreate; while true, the list is not built at creation and onResume does not
     * reload courses.
     */
    private var isCacheExpired = false
    /**
     * True while the connectivity probe is in flight, so onResume skips its reload; either Glide
     * listener callback clears it.
     */
    private var isTestImageLoading = false
    /**
     * Set only when the probe fails with a first cause of timeout, unknown host or refused
     * connection; the retry button passes it to refreshCourses.
     */
    private var isNetworkError = false
    /**
     * Taken from the application object in onCreate and handed to the presenter when the user
     * retries.
     */
    private var offlineManager: DownloadTracker? = null
    /**
     * The search container stays hidden from onCreate until showCourses receives a non-empty list.
     */
    lateinit var commonSearchNewUiLayout: ConstraintLayout
    lateinit var etSearch: AppCompatEditText
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOfflineDownloadBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        // Must run before the presenter is read on the next statement, because the lateinit
        // presenter is only assigned by injection.
        injectDependencies()

        offlineManager = (application as ValmeraApplication).getOfflineManager()
        // Expired only when cacheExpiry is positive and the time since lastUpdateTime exceeds it;
        // e.g. with an expiry of 86,400,000 ms and a last update 90,000,000 ms ago it is expired,
        // and an expiry of 0 never expires.
        isCacheExpired =
            presenter.getDataManager().cacheExpiry > 0 && System.currentTimeMillis() -
                    presenter.getDataManager()
                        .lastUpdateTime > presenter.getDataManager().cacheExpiry
        commonSearchNewUiLayout = findViewById<ConstraintLayout>(R.id.layout_search_container)!!
        etSearch = findViewById<AppCompatEditText>(R.id.et_search)!!
        commonSearchNewUiLayout.visibility = View.GONE
        // Three paths: a fresh cache builds the list now and onResume loads it; an expired cache
        // with no network shows the error layout; an expired cache with a network runs the probe.
        if (!isCacheExpired)
            setupRecyclerView()
        else if (!isNetworkAvailable()) {
            showErrorLayout()
        } else {
            isTestImageLoading = true
            loadTestImage()
        }
    }

    /**
     * The 3-second timeout and DiskCacheStrategy.NONE keep a cached copy from letting the probe
     * succeed without a working connection; preload fetches the image without binding it to any
     * view.
     */
    private fun loadTestImage() {
        println("loadTestImage")
        showLoading()
        // Load a test image to see if the device has network connectivity
        val imageUrl = AppConfig.baseUrl() + "assets/production/important_dont_delete/android_net_check.png"
        Glide.with(this)
                .load(imageUrl)
                .timeout(3000)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(object : RequestListener<Drawable> {

                    override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                    ): Boolean {
                        println("onResourceReady()")
                        // The list setup and presenter call are launched on the main dispatcher
                        // because they touch views.
                        CoroutineScope(Dispatchers.Main).launch {
                            onRefreshComplete()
                            setupRecyclerView()
                            // The flag is read before it is reset below, so each successful probe
                            // triggers exactly one course load.
                            if (isTestImageLoading)
                                presenter.loadCourses()
                            isTestImageLoading = false
                        }

                        // Returning true tells Glide the result was handled, so the preload target
                        // is not notified.
                        return true
                    }

                    override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                    ): Boolean {
                        println("onLoadFailed()")
                        CoroutineScope(Dispatchers.Main).launch {
                            onRefreshComplete()
                            // Only a first cause of timeout, unknown host or refused connection
                            // marks the failure as a network error. Every failure shows the error
                            // layout so the user can retry.
                            e?.causes?.let { causes ->
                                if (ViewUtils.isGreaterThan(causes.size, 0)){
                                    when (causes[0]) {

                                        is SocketTimeoutException,
                                        is UnknownHostException,
                                        is ConnectException -> {
                                            println("GlideError: SocketTimeoutException")
                                            isNetworkError = true
                                            showErrorLayout()
                                        }
                                    }
                                }
                            }
                            showErrorLayout()

                        }
                        // On failure the flag is cleared right away, outside the launched
                        // coroutine, while on success it is cleared inside it.
                        isTestImageLoading = false
                        // Returning false leaves Glide to carry on with its own failure handling.
                        return false
                    }

                })
                .preload()
    }

    /**
     * Hides the list container and shows the error view. Retry logs an analytics event, then asks
     * the presenter to refresh only if a network is reported; otherwise it shows a message. Close
     * finishes every activity in the task affinity.
     */
    private fun showErrorLayout() {
        binding.swipeRefresh.visibility = View.GONE
        binding.errorLayout.root.visibility = View.VISIBLE
        binding.errorLayout.retryButton.setOnClickListener {
            AnalyticsTracker.Analytics.trackEvent("offline_downloads_internet_error_state", HashMap(), this)
            if (isNetworkAvailable()) {
                presenter.refreshCourses(offlineManager, isNetworkError)
            } else {
                showMessage(getString(R.string.network_connection_failed))
            }
        }
        binding.errorLayout.closeButton.setOnClickListener {
            finishAffinity()
        }

    }


    override fun onCoursesUpdated(courses: ArrayList<ContentItem>) {
    }

    /**
     * All visibility follows the list size: with zero courses the empty layout shows, and content,
     * search, sort and the refresh container are hidden. The title gets the summed fileCount, e.g.
     * courses with 2, 5 and 1 files give 8.
     */
    override fun showCourses(courses: ArrayList<OfflineCourseItem>) {
        binding.contentLayout.visibility = ViewUtils.getVisibility(courses.size > 0)
        binding.emptyLayout.visibility = ViewUtils.getVisibility(courses.size <= 0)
        commonSearchNewUiLayout.visibility = ViewUtils.getVisibility(courses.size > 0)
        binding.sortContainer.sortButton.visibility = ViewUtils.getVisibility(courses.size > 0)
        adapter?.setCourses(courses)
        supportActionBar?.title = String.format(getString(R.string.my_downloads_with_size), courses.sumOf { it.fileCount })
        binding.swipeRefresh.visibility = ViewUtils.getVisibility(courses.size > 0)
    }


    /**
     * Each call wires search and creates a fresh, empty adapter; it is reached from onCreate, from
     * probe success and from showContent.
     */
    private fun setupRecyclerView() {
        setupSearch()
        adapter = OfflineCourseAdapter(this, arrayListOf(), arrayListOf(), object : OfflineCourseAdapter.OnCourseActionListener {
            override fun onCountChanged(count: Int) {
                // The adapter reports the count left after filtering; zero shows the empty-search
                // view and hides the list.
                binding.emptySearchLayout.root.visibility = ViewUtils.getVisibility(count <= 0)
                binding.swipeRefresh.visibility = ViewUtils.getVisibility(count > 0)
            }

            override fun onCourseSelected(courseData: OfflineCourseItem) {

                presenter.openCourse(courseData.courseId, courseData.courseName)
            }
        })

        val layoutManager = GridLayoutManager(this, 2) // Specify 2 columns
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter

        // Clearing the search text emits an empty query, which resets the filter after the
        // debounce; the spinner is stopped immediately rather than waiting for onRefreshComplete.
        binding.swipeRefresh.setOnRefreshListener {
            hideKeyboard()
            etSearch.text?.clear()
            loadCourses()
            binding.swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Attaching the view lets the presenter's callbacks reach this activity.
     */
    private fun injectDependencies() {
        getAppComponent().inject(this)
        presenter.attachView(this)
    }

    /**
     * The watcher is added before the subject is created, so any text change before the subject
     * exists is dropped by the safe call.
     */
    private fun setupSearch() {
        etSearch.hint = getString(R.string.search_courses)
        // Add TextWatcher for search
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                binding.noResultsText.visibility = View.GONE
            }


            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchSubject?.onNext(s.toString().trim())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        searchSubject = PublishSubject.create()
        // Debounce emits a query only after 750 ms without changes; typing "math" quickly yields
        // one "math" filter. The result is observed on the main thread because it drives the
        // adapter, and the subscription is disposed in onDestroy.
        disposable = searchSubject
            ?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { query ->
                    if (query == "") {
                        adapter?.filter?.filter("")
                    } else {
                        adapter?.filter?.filter(query)
                    }
                },
                { error ->
                    error.printStackTrace()
                }
            )
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.offline_downloads)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Called by the presenter to stop the pull-to-refresh spinner.
     */
    override fun onRefreshComplete() {
        binding.swipeRefresh?.isRefreshing = false
    }

    private fun loadCourses() {
        presenter.loadCourses()
    }

    /**
     * Files are checked in order, and the first with a positive expiry in the past shows a
     * snackbar and returns without opening the files screen. The Okay action asks the presenter to
     * remove that item by id. Only the course name, when present, is passed to the next activity.
     */
    override fun openCourseFiles(files: ArrayList<ContentItem>, courseName: String?) {
        files.forEach { contentItem ->
            val expiryDateCourse = contentItem.expiryDateCourse
            // Null or zero expiry counts as not expiring; e.g. an expiry of 1,000 ms since epoch
            // blocks opening, while 0 lets the loop continue.
            if (ViewUtils.isNotNull(expiryDateCourse) && expiryDateCourse!! > 0 && expiryDateCourse < System.currentTimeMillis()) {
                val courseExpiryFragmentSnackBar =
                    Snackbar.make(findViewById<View>(android.R.id.content)!!, getString(R.string.this_course_has_expired), Snackbar.LENGTH_SHORT)
                val view = courseExpiryFragmentSnackBar.view
                val snackTV = view.findViewById<View>(R.id.snackbar_text) as? TextView
                snackTV?.setTextColor(ContextCompat.getColor(this, R.color.white))
                courseExpiryFragmentSnackBar.setAction(getString(R.string.okay)) {
                    presenter.removeExpiredCourse(contentItem.id)
                }
                courseExpiryFragmentSnackBar.show()
                return
            }
        }

        val intent = Intent(this, OfflineDownloadFilesActivity::class.java)
        courseName?.let {
            intent.putExtra("PARAM_COURSE_NAME", it)
        }
        startActivity(intent)
    }

    override fun showLoading() {
        binding.swipeRefresh?.isRefreshing = true
    }

    /**
     * Restores the list container, hides the error view, rebuilds the adapter and loads courses.
     */
    override fun showContent() {
        binding.swipeRefresh.visibility = View.VISIBLE
        binding.errorLayout.root.visibility = View.GONE
        setupRecyclerView()
        presenter.loadCourses()
    }

    override fun onStorageSheetDismissed() {
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        // Locale.ROOT keeps the uppercase title from varying with the device locale.
        menu.findItem(R.id.option_1).title = getString(R.string.storage).uppercase(Locale.ROOT)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        if (item.itemId == R.id.option_1) {
            showStorageSheet()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The progress bar shows cache size as a percentage of total storage; e.g. 16 GB used of 64 GB
     * gives 25.
     */
    private fun showStorageSheet() {
        val bottomSheet = BottomSheetDialog(this)
        val storageBinding = BottomSheetStorageBinding.inflate(layoutInflater)

        // Set compound drawables programmatically
        storageBinding.usedStorageText.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_video_storage, 0, 0, 0
        )
        storageBinding.availableStorageText.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_storage_unused, 0, 0, 0
        )

        val application = application as ValmeraApplication
        try {
            val percent = application.getCacheSize() * 100 / StorageUtils.totalStorage()
            storageBinding.storageProgress.progress = percent.toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            bottomSheet.dismiss()
        }

        storageBinding.usedStorageText.text = String.format(
            getString(R.string.storage_used), StorageUtils.formatSize(
                application.getCacheSize()
            )
        )
        storageBinding.availableStorageText.text = String.format(
            getString(R.string.available_storage),
            StorageUtils.formatSize(StorageUtils.totalStorage())
        )
        storageBinding.downloadLimitText.text = String.format(
            getString(R.string.you_can_download_content_upto), StorageUtils.formatSize(
                StorageUtils.totalStorage()
            )
        )

        storageBinding.closeButton.setOnClickListener { bottomSheet.dismiss() }
        storageBinding.okButton.setOnClickListener { bottomSheet.dismiss() }

        // Set the content view
        bottomSheet.setContentView(storageBinding.root)
        bottomSheet.show()
    }

    /**
     * Disposing the search subscription stops debounced filter callbacks after destruction; the
     * activity also sets RESULT_OK as its result.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        setResult(Activity.RESULT_OK)
    }

    /**
     * Any RESULT_OK from a started activity reloads the courses, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            loadCourses()
        }
    }

    /**
     * Reloads on every resume except while the probe is pending or the cache has expired; in those
     * cases probe success or showContent loads the list instead.
     */
    override fun onResume() {
        super.onResume()
        if (!isTestImageLoading && !isCacheExpired)
            presenter.loadCourses()
    }


}
