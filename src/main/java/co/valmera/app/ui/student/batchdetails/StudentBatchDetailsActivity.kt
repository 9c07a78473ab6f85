/*
 * Shows a student's view of one batch: a header with the batch name, subject and course above a
 * tabbed ViewPager whose pages are per-feature fragments. Start-up is a chain of callbacks.
 * onCreate reads the batch code and asks the presenter for the batch, onBatchDetailsLoaded
 * requests the tab order, and onTabsOrderLoaded builds the views, so the pager exists only after
 * both loads return. The server's tab order decides which pages appear and in what order; without
 * it a fixed order is used. An optional open-tab extra selects a starting page or, for videos,
 * asks the presenter to play a linked video, and announcement previews report back through
 * activity results.
 */
package co.valmera.app.ui.student.batchdetails

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.list.ResourceStatusResponseModel
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import studymaterial.StudyMaterialFragment
import javax.inject.Inject
import announcements.AnnouncementsFragment
import tests.TestsFragment
import co.valmera.app.ui.base.BaseFragment
import homework.HomeworkFragment
import attendance.AttendanceFragment
import adapters.HomePagerAdapter
import utils.AppConstants
import utils.DeeplinkNavigator.DeeplinkHandler
import utils.MediaConstants
import batch.BatchDetailsView
import batch.BatchDetailsPresenter
import databinding.StudentBatchDetailsBinding
import overview.OverviewFragment
import resources.ResourcesFragment
import live.LiveVideosFragment
import utils.decodeParam
import utils.isGreaterThan
import utils.isNegative
import utils.isNotNullAndNotEmpty
import utils.isVideoActive
import utils.needsDecoding

/**
 * Implements the presenter's view and each fragment's listener interface, so the presenter and the
 * fragments call back into this activity; many of those callbacks are left empty here.
 */
class StudentBatchDetailsActivity : BaseActivity(), BatchDetailsView,
        OverviewFragment.OverviewFragmentListener, AnnouncementsFragment.AnnouncementsFragmentListener,
        TestsFragment.TestsFragmentListener, ResourcesFragment.ResourcesFragmentListener,
        StudyMaterialFragment.StudyMaterialFragmentListener, HomeworkFragment.HomeworkFragmentListener,
        AttendanceFragment.AttendanceFragmentListener {

    /**
     * Tab requested by the launching intent's "param_open_tab" extra. It may be a fragment tag, a
     * fixed name, a position number or a tab title, as matched in selectOpenTab, and stays null
     * when the extra is missing.
     */
    private var openTab : String? = null
    lateinit var binding : StudentBatchDetailsBinding

    /**
     * Injected in injectDependencies. It stays uninitialised if onCreate finishes early for a
     * missing batch code, which is why onDestroy checks isInitialized.
     */
    @Inject
    lateinit var presenter : BatchDetailsPresenter<BatchDetailsView>

    companion object

    /**
     * Set only when the loaded settings list at least one tab, and those tabs are already sorted
     * by order. While it is null, setupViewPager falls back to the fixed tab layout.
     */
    private var tabsOrderSettings: BatchTabsOrderSettings? = null
    /**
     * Flag kept for the listener interface through isTabsLoaded and setTabsLoaded; this class
     * itself never sets it.
     */
    private var tabsLoaded = false
    /**
     * Kept so refreshOverview can ask the overview page to load.
     */
    private var overviewFragment : OverviewFragment? = null
    /**
     * Kept so activity results and openAnnouncementsTab can reach the announcements page; it stays
     * null when that page was never created.
     */
    private var announcementsFragment: AnnouncementsFragment? = null
    private var studyMaterialFragment : StudyMaterialFragment? = null
    lateinit var pagerAdapter: HomePagerAdapter
    /**
     * Updated on each page selection and true only while the homework page is showing; it is
     * reported through isHomeworkTabSelected.
     */
    private var isHomeworkTabSelected = false

    /**
     * Taken from the "PARAM_BATCH_CODE" extra in onCreate. It is used to fetch the batch and to
     * play a video from a videos link.
     */
    var batchCode: String? = null

    /**
     * Handles the presenter's resource status result. An active video with a non-empty key opens
     * through the deeplink handler as a util video screen, and an active video with no key does
     * nothing. An inactive one shows the server message, or the fallback string when the message
     * is null.
     */
    override fun onResourceStatus(resourceStatusResponseModel: ResourceStatusResponseModel) {
        if (isVideoActive(resourceStatusResponseModel.resourceStatusData.videoStatus)) {
            if (resourceStatusResponseModel.youtubeKey.isNotNullAndNotEmpty()) {
                DeeplinkHandler.handleDeeplink(this, DeeplinkModel().apply {
                    screen = "UTIL_VIDEO"
                    paramOne = resourceStatusResponseModel.youtubeKey
                    paramTwo = MediaConstants.ResourceType.YOUTUBE_HTML.type
                    paramThree = "false"
                }, null as Int?)
            }
        } else {
            val msg = resourceStatusResponseModel.message
                ?: getString(R.string.inactive_resource_fallback_message)
            showMessage(msg)
        }
    }

    /**
     * Both stay null until onBatchDetailsLoaded. The pager is built only after that callback
     * chain, so its fragments are created once these are set.
     */
    private var batch : BatchList? = null
    private var batchTimings: ArrayList<Timing>? = null

    /**
     * Every back exit, from the system or from the toolbar button, ends here, so the caller always
     * sees RESULT_OK with an empty intent.
     */
    private fun finishWithResult() {
        setResult(RESULT_OK, Intent())
        finish()
    }

    private fun setBatchHeader() {
        // The predicate trims every character at or below a space from both ends, such as tabs and
        // newlines. With no batch, each field gets null text.
        binding.title.text = batch?.name?.trim { it <= ' ' }
        binding.subject.text = batch?.subjectName
        binding.course.text = batch?.courseName
    }

    override fun isTabsLoaded(): Boolean {
        return tabsLoaded
    }

    override fun setTabsLoaded(status: Boolean) {
        this.tabsLoaded = status
    }

    private fun injectDependencies() {
        // Must run before any presenter call; onCreate calls it only after a batch code is found.
        appComponent().inject(this)
        presenter.attachView(this)
    }

    /**
     * Builds the pages in one of two layouts. With server tab settings, the overview always comes
     * first and the remaining active tabs follow in sorted order; otherwise a fixed order is used.
     * For each page, an existing fragment is looked up at that page's position and reused if it
     * has the expected type. A new fragment is created only when the lookup gives nothing of that
     * type.
     */
    private fun setupViewPager() {
        pagerAdapter = HomePagerAdapter(supportFragmentManager)
        if (tabsOrderSettings?.data?.tabs?.size.isGreaterThan(0)) {
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_overview))
            overviewFragment = (HomePagerAdapter.findFragment(
                supportFragmentManager,
                binding.viewPager.id,
                pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_overview))
            ) as? OverviewFragment)
                ?: OverviewFragment.newInstance(batch, batchTimings)
            pagerAdapter.addFragment(overviewFragment)

            // A null isActive counts as active; only an explicit 0 skips the tab. A tabId that
            // matches none of the branches below adds no page.
            tabsOrderSettings?.data?.tabs?.forEach { tabModel ->
                //checking if active or not
                if (tabModel.isActive != null && tabModel.isActive == 0)
                    return@forEach
                if (tabModel.tabId == AppConstants.TabId.ANNOUNCEMENTS.value) {
                    announcementsFragment =
                        (HomePagerAdapter.findFragment(
                            supportFragmentManager,
                            binding.viewPager.id,
                            pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_announcements))
                        ) as? AnnouncementsFragment)
                            ?: batch?.let {
                                AnnouncementsFragment.newInstance(it.batchCode, it.batchId, it.ownerId, null, null)
                            }

                    // addTitle and addFragment are called in pairs, so each title and its fragment
                    // keep the same index.
                    pagerAdapter.addTitle(tabModel.label)
                    pagerAdapter.addFragment(announcementsFragment)
                } else if(tabModel.tabId == AppConstants.TabId.STUDY_MATERIAL.value){
                    studyMaterialFragment = (HomePagerAdapter.findFragment(
                        supportFragmentManager,
                        binding.viewPager.id,
                        pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_study_material))
                    ) as? StudyMaterialFragment)
                        ?: StudyMaterialFragment.newInstance(batch, null, false, 0)
                    pagerAdapter.addTitle(tabModel.label)
                    pagerAdapter.addFragment(studyMaterialFragment)
                } else if(tabModel.tabId == AppConstants.TabId.ASSIGNMENTS.value){
                    val homeworkFragment= (HomePagerAdapter.findFragment(
                        supportFragmentManager,
                        binding.viewPager.id,
                        pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_homework))
                    ) as? HomeworkFragment) ?: batch?.let {
                        HomeworkFragment.newInstance(it.batchCode, it.name, it.batchId, -1, null)
                    }
                    pagerAdapter.addTitle(tabModel.label)
                    pagerAdapter.addFragment(homeworkFragment)
                } else if(tabModel.tabId == AppConstants.TabId.TESTS.value){
                    val batchDetailsTestsFragment = (HomePagerAdapter.findFragment(
                        supportFragmentManager,
                        binding.viewPager.id,
                        pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_tests))
                    ) as? TestsFragment) ?: TestsFragment.newInstance(batch, null)
                    pagerAdapter.addTitle(tabModel.label)
                    pagerAdapter.addFragment(batchDetailsTestsFragment)
                } else if(tabModel.tabId == AppConstants.TabId.VIDEOS.value){
                    // The videos page is added only when the presenter has videos enabled.
                    // Otherwise the tab is left out entirely, title included.
                    if (presenter.isVideosEnabled) {
                        val resourcesFragment =
                            HomePagerAdapter.findFragment(
                                supportFragmentManager,
                                binding.viewPager.id,
                                pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_resources))
                            ) as? ResourcesFragment ?: ResourcesFragment.newInstance(batch, null, false, 0)
                        pagerAdapter.addTitle(tabModel.label)
                        pagerAdapter.addFragment(resourcesFragment)
                    }
                }
                else if(tabModel.tabId == AppConstants.TabId.ATTENDANCE.value){
                    val mAttendanceFragment = (HomePagerAdapter.findFragment(
                        supportFragmentManager,
                        binding.viewPager.id,
                        pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_attendance))
                    ) as? AttendanceFragment)
                        ?: batch?.run {
                            AttendanceFragment.newInstance(batchCode, batchId, null)
                                .apply {
                                    setListener(this@StudentBatchDetailsActivity)
                                }
                        }
                    pagerAdapter.addTitle(tabModel.label)
                    pagerAdapter.addFragment(mAttendanceFragment)
                }
                else if(tabModel.tabId == AppConstants.TabId.LIVE_VIDEOS.value){
                    val liveVideosFragment =
                        (HomePagerAdapter.findFragment(
                            supportFragmentManager,
                            binding.viewPager.id,
                            pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_live))
                        ) as? LiveVideosFragment)
                            ?: batch?.run {
                                LiveVideosFragment.newInstance(batchId, AppConstants.BatchTabSource.BATCH.value)
                            }
                    pagerAdapter.addTitle(tabModel.label)
                    pagerAdapter.addFragment(liveVideosFragment)
                }


            }

        } else {
            // All titles are added before any fragment, so each positionOf lookup below runs
            // against the full title list. With videos enabled, the pages are overview 0,
            // attendance 1, homework 2, announcements 3, tests 4, resources 5, study material 6
            // and live 7. Without videos, study material and live move to 5 and 6.
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_overview))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_attendance))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_homework))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_announcements))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_tests))
            // This condition must match the one guarding the resources fragment below, or titles
            // and fragments would pair off by one.
            if (presenter.isVideosEnabled) {
                pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_resources))
            }
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_study_material))
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_live))

            overviewFragment = (HomePagerAdapter.findFragment(
                supportFragmentManager,
                binding.viewPager.id,
                pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_overview))
            ) as? OverviewFragment)
                ?: OverviewFragment.newInstance(batch, batchTimings)

            pagerAdapter.addFragment(overviewFragment)

            val mAttendanceFragment = (HomePagerAdapter.findFragment(
                supportFragmentManager,
                binding.viewPager.id,
                pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_attendance))
            ) as? AttendanceFragment)
                ?: batch?.run {
                    AttendanceFragment.newInstance(batchCode, batchId, null)
                        .apply {
                            setListener(this@StudentBatchDetailsActivity)
                        }
                }
            pagerAdapter.addFragment(mAttendanceFragment)
            val homeworkFragment = (HomePagerAdapter.findFragment(
                supportFragmentManager,
                binding.viewPager.id,
                pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_homework))
            ) as? HomeworkFragment) ?: batch?.let {
                HomeworkFragment.newInstance(it.batchCode, it.name, it.batchId, -1, null)
            }
            pagerAdapter.addFragment(homeworkFragment)
            announcementsFragment =
                (HomePagerAdapter.findFragment(
                    supportFragmentManager,
                    binding.viewPager.id,
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_announcements))
                ) as? AnnouncementsFragment)
                    ?: batch?.let {
                        AnnouncementsFragment.newInstance(it.batchCode, it.batchId, it.ownerId, null, null)
                    }
            pagerAdapter.addFragment(announcementsFragment)
            val batchDetailsTestsFragment = (HomePagerAdapter.findFragment(
                supportFragmentManager,
                binding.viewPager.id,
                pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_tests))
            ) as? TestsFragment)
                ?: TestsFragment.newInstance(batch, null)
            pagerAdapter.addFragment(batchDetailsTestsFragment)

            if (presenter.isVideosEnabled) {
                val resourcesFragment =
                    HomePagerAdapter.findFragment(
                        supportFragmentManager,
                        binding.viewPager.id,
                        pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_resources))
                    ) as? ResourcesFragment ?: ResourcesFragment.newInstance(batch, null, false, 0)
                pagerAdapter.addFragment(resourcesFragment)
            }
            studyMaterialFragment = (HomePagerAdapter.findFragment(
                supportFragmentManager,
                binding.viewPager.id,
                pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_study_material))
            ) as? StudyMaterialFragment)
                ?: StudyMaterialFragment.newInstance(batch, null, false, 0)

            pagerAdapter.addFragment(studyMaterialFragment)

            val liveVideosFragment =
                (HomePagerAdapter.findFragment(
                    supportFragmentManager,
                    binding.viewPager.id,
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_live))
                ) as? LiveVideosFragment)
                    ?: batch?.run {
                        LiveVideosFragment.newInstance(batchId, AppConstants.BatchTabSource.BATCH.value)
                    }
            pagerAdapter.addFragment(liveVideosFragment)
        }

        binding.viewPager.adapter = pagerAdapter
        // A limit equal to the page count keeps every page's fragment alive once created, so
        // switching tabs does not tear pages down.
        binding.viewPager.offscreenPageLimit = pagerAdapter.count
        binding.tabLayout.setupWithViewPager(binding.viewPager)

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Pages load lazily: a page loads its data the first time it is selected, unless
                // it already has. Every page must extend BaseFragment, because the cast throws
                // otherwise.
                val fragment = pagerAdapter.getItem(position) as BaseFragment
                if (!fragment.isDataLoaded) fragment.loadData()
                isHomeworkTabSelected = fragment is HomeworkFragment
            }

        })

        // Parents opening a videos link stop here: no tab is selected and no video is played.
        openTab?.let {
            if (it.equals("VIDEOS", ignoreCase = true) &&
                presenter.getDataManager().getUserType() == AppConstants.UserType.PARENT.value
            ) {
                return
            }

            // Posted so that the tab switch runs after the pager has taken its new adapter.
            postSelectOpenTab()

            //check VIDEOS
            if (it.equals("VIDEOS", ignoreCase = true)) {
                // The video key comes from the "PARAM_THREE" extra and is decoded first when
                // needsDecoding says so. With a key and a batch code, the presenter is asked to
                // play it. With an empty key or no batch code, an invalid-link toast is shown, and
                // with no extra at all nothing happens.
                intent.getStringExtra("PARAM_THREE")?.let {
                    val youtubeKey = if (it.needsDecoding()) it.decodeParam() else it
                    if (!youtubeKey.isNullOrEmpty() && !batchCode.isNullOrEmpty()) {
                        batchCode?.let { code ->
                            presenter.playVideo(
                                youtubeKey,
                                code
                            )
                        }
                        return
                    }
                    showToast(R.string.invalid_link_message)
                }
            }
        }
    }

    private fun postSelectOpenTab() {
        // pagerAdapter is lateinit, so this guard avoids an access error if the method runs before
        // setupViewPager has assigned it.
        if (::pagerAdapter.isInitialized) {
            binding.viewPager.post {
                selectOpenTab()
            }
        }
    }

    /**
     * Checks run in order and the first match wins. Most compare against fragment tags or fixed
     * names. Study material and live compare against their own position as text, so in the fixed
     * layout with videos enabled an open tab of "6" selects study material.
     */
    private fun selectOpenTab() {
        val ot = openTab
        ot?.let {
            if (it == OverviewFragment.tag()) {
                binding.viewPager.currentItem =
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_overview))
            } else if (it == AttendanceFragment.TAG) {
                binding.viewPager.currentItem =
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_attendance))
            } else if (it == "AnnouncementHistoryFragment") {
                binding.viewPager.currentItem =
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_announcements))
            } else if(it == "BatchDetailsTestsFragment") {
                binding.viewPager.currentItem =
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_tests))
            } else if(it == "ResourcesFragment") {
                binding.viewPager.currentItem =
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_resources))
            }
            else if(it == "HomeworkFragment") {
                binding.viewPager.currentItem =
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_homework))
            } else if(it == pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_study_material)).toString()){
                binding.viewPager.currentItem =
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_study_material))
            } else if(it == pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_live)).toString()){
                binding.viewPager.currentItem =
                    pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_live))
            }
            else {
                // The last fallback treats the value as a tab title after upper-casing it, so
                // "tests" selects only a page titled "TESTS". A title that is not found, or a
                // position past the last page, leaves the current page unchanged.
                val pos : Int = pagerAdapter.positionOf(it.uppercase())
                if(pos.isNegative() || pos >= pagerAdapter.count) return
                binding.viewPager.currentItem = pos
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        binding.backButton.setOnClickListener {
            onBackPressed()
        }
    }

    @SuppressLint("RestrictedApi")
    private fun initViews() {
        // Progress and error views are hidden before the pages are built; this runs only from
        // onTabsOrderLoaded.
        binding.progressBar.visibility = View.INVISIBLE
        binding.errorLayout.visibility = View.GONE
        setupToolbar()
        setupViewPager()
        setBatchHeader()
    }

    /**
     * Batch extras are added only once the batch has loaded; the student flag is always set.
     * Request code 9433 has no branch in onActivityResult.
     */
    override fun openBatchTiming() {
        val intent = Intent(this, BatchTimingActivity::class.java).apply {
            batch?.run {
                putExtra("PARAM_BATCH_CODE", batchCode)
                putExtra("PARAM_COURSE_ID", courseId)
                putExtra("PARAM_BATCH_ID", batchId)
            }
            putExtra("PARAM_IS_STUDENT", true)
        }
        startActivityForResult(intent, 9433)
    }

    /**
     * Loads only if the overview has not loaded yet; an overview that has already loaded is not
     * reloaded here.
     */
    override fun refreshOverview() {
        overviewFragment?.let {
            if (!it.isDataLoaded) it.loadData()
        }
    }

    override fun onRetry() {

    }

    override fun onDataCleared() {
        //do nothing
    }

    /**
     * No jump happens when the announcements page was never created, for example when the server
     * settings leave that tab out or mark it inactive.
     */
    override fun openAnnouncementsTab() {
        if (announcementsFragment != null) {
            binding.viewPager.currentItem =
                pagerAdapter.positionOf(getString(R.string.view_pager_batch_details_announcements))
        }
    }

    override fun onTabSelectionChanged(position: Int, isPlaced: Boolean) {
        //do nothing
    }

    /**
     * Stores and sorts the settings only when they list tabs, in ascending order (an order of 2
     * comes before 5). Any exception, such as a null order reaching the !! operators, is printed
     * and swallowed. initViews runs either way, so the screen is always built.
     */
    override fun onTabsOrderLoaded(tabsOrderSettings: BatchTabsOrderSettings) {
       try {
           if (tabsOrderSettings.data.tabs.size > 0) {
               this.tabsOrderSettings = tabsOrderSettings
               tabsOrderSettings.data?.tabs?.let {
                   it.sortWith { item1, item2 -> item1.order!!.minus(item2.order!!) }
               }
           }
       }catch (e: Exception) {
           e.printStackTrace()
       }
        initViews()
    }

    override fun onPaused() {

    }

    /**
     * Second step of start-up: the batch and its timings are stored, then the tab order is
     * requested for the same batch code. That answer arrives in onTabsOrderLoaded.
     */
    override fun onBatchDetailsLoaded(batch: BatchList) {
        this.batch = batch
        this.batchTimings = batch.timings
        this.batch?.let {
            presenter.loadTabsOrder(it.batchCode)
        }
    }

    override fun onDaysLoaded(list: ArrayList<Day>?, showTransitionAnimation: Boolean) {
        //do nothing
    }

    override fun isScreenActive(): Boolean = true

    override fun isHomeworkTabSelected(): Boolean = isHomeworkTabSelected

    override fun onNetworkError() {

    }

    override fun onLoadingStarted() {

    }

    override fun setSwipeEnabled(enable: Boolean) {

    }

    override fun setRefreshing(refreshing: Boolean) {

    }

    override fun setProgressVisible(visible: Boolean) {

    }

    /**
     * Request 765 comes from openAnnouncementPreview. Result 767 makes the announcements page
     * reload its list, and 768 tells it a notice was updated. Other codes are ignored, as is any
     * result while the announcements page is absent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            765 -> {
                when (resultCode) {
                    767 -> {
                        val newlyAddedItem = data?.getParcelableExtra<NoticeHistoryItem>(
                            "param_notice_item"
                        )
                        announcementsFragment?.refreshAnnouncements()
                    }
                    768 -> {
                        val announcementUpdated = data?.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                        announcementsFragment?.onNoticeUpdated()
                    }
                }
            }

        }
    }

    /**
     * Overridden so the system back press also finishes through finishWithResult.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = StudentBatchDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without a batch code, the screen shows an error and finishes before injection, so the
        // presenter is never set up.
        if (intent?.getStringExtra("PARAM_BATCH_CODE") != null) {
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
            if (intent.hasExtra("param_open_tab")
                && intent.getStringExtra("param_open_tab") != null
            ) {
                openTab = intent.getStringExtra("param_open_tab")
            }
            injectDependencies()
            batchCode?.let {
                // Online, the batch is fetched only when the presenter reports access; offline, it
                // is fetched without that check. Online without access, nothing is fetched and the
                // pager is never built.
                if (presenter.isOnline()) {
                    if (presenter.hasAccess()) {
                        presenter.fetchBatch(it)
                    }
                } else {
                    presenter.fetchBatch(it)
                }
            }

        } else {
            showErrorMessage(R.string.error_in_displaying_batch)
            finish()
        }
    }

    override fun onDestroy() {
        // Guards the lateinit presenter, which is unset when onCreate finished early.
        if (::presenter.isInitialized) {
            presenter.detachView()
        }
        super.onDestroy()
    }

    /**
     * Returns an empty string until the batch has loaded.
     */
    override fun getBatchCreatedDate(): String = batch?.createdDate ?: ""

    /**
     * The preview starts with request 765 so that its result is routed back to the announcements
     * page in onActivityResult.
     */
    override fun openAnnouncementPreview(item: NoticeHistoryItem?) {
       val intent = Intent(this, AnnouncementPreviewActivity::class.java).apply {
            putExtra("param_notice_item", item)
            batch?.let {
                putExtra("PARAM_BATCH_CODE", it.batchCode)
                putExtra("PARAM_BATCH_ID", it.batchId)
            }
        }
        startActivityForResult(intent, 765)
    }


}
