/*
 * Hosts the tutor-side batch screen: a tabbed pager of per-batch fragments (overview, students,
 * attendance, homework, announcements, tests, resources, study material, live) and the screens
 * those tabs open. Loading happens as a chain. onCreate asks the view model for the batch. The
 * batch observer stores it with its co-owner settings and asks for the tab order. The tab-order
 * observer sorts that order and only then builds the toolbar, header and tabs. Fragments are kept
 * in fields so that broadcast receivers, FAB clicks and activity results can reach them directly.
 * Child screens report back through onActivityResult by request code, which refreshes fragments,
 * replaces the batch or reopens related screens.
 */
package co.valmera.app.ui.tutor.batchdetails

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.list.ResourceStatusResponseModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity
import co.valmera.app.ui.tutor.batchTimings.batchTimingsWithCalender.BatchTimingsWithCalender
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentsFragment
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentsFragment2
import co.valmera.app.ui.tutor.batchdetails.settings.BatchSettingsActivity
import co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity
import co.valmera.app.ui.tutor.createbatch.CreateBatchActivity
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity
import permissions.AppPermission
import studymaterial.StudyMaterialFragment
import io.reactivex.disposables.Disposable
import viewmodel.BatchDetailsViewModel
import announcements.AnnouncementsFragment
import tests.TestsFragment
import co.valmera.app.ui.base.BaseFragment
import common.Status
import attendance.AttendanceFragment
import homework.HomeworkFragment
import sheets.PremiumPlanSheet
import sharedialog.ShareDialog
import adapters.HomePagerAdapter
import utils.AppConstants
import utils.MediaConstants
import utils.DeeplinkNavigator
import utils.ErrorLogger
import databinding.StudentBatchDetailsBinding
import utils.decodeBase64
import utils.getVisibility
import utils.isBase64
import utils.isNotNullOrEmpty
import utils.isValidInt
import overview.OverviewFragment
import resources.ResourcesFragment
import live.LiveVideosFragment
import events.RefreshEvent
import events.StudentsAddedEvent
import java.util.Locale

/**
 * Implements every tab fragment's listener interface, so fragments call back here for the batch,
 * the archive flag, the premium/archive gate, permission checks and switching tabs.
 */
class BatchDetailsActivity : BaseActivity(), OverviewFragment.OverviewFragmentListener,
    AnnouncementsFragment.AnnouncementsFragmentListener,
    TestsFragment.TestsFragmentListener, HomeworkFragment.HomeworkFragmentListener,
    StudyMaterialFragment.StudyMaterialFragmentListener,
    ResourcesFragment.ResourcesFragmentListener, AttendanceFragment.AttendanceFragmentListener,
    LiveVideosFragment.LiveVideosFragmentListener,
    View.OnClickListener, BatchStudentsFragment2.BatchStudentsListener, BatchDetailsView {

    companion object

    private lateinit var binding: StudentBatchDetailsBinding
    /**
     * Read from PARAM_BATCH_ID, defaulting to 0 when the extra is missing, and passed on as a
     * string to fetchBatchDetails.
     */
    private var batchId: Int? = null
    /**
     * Null until the batch observer succeeds. Until then, every intent built from it carries null
     * extras and the fragments that need it are not created.
     */
    private var batch: BatchList? = null
    /**
     * Set by fragments through setArchived. While true, isActionAllowed refuses every gated action
     * and shows the archive message.
     */
    private var archived = false
    private var batchCode: String?= null
    /**
     * Tab to open on arrival, taken from param_open_tab. It is consulted on every setupTabs run
     * and never cleared.
     */
    private var openTab: String?=null
    /**
     * When true, the first setupTabs run opens the requested-students screen for users allowed to
     * manage students, then resets the flag.
     */
    private var openJoinTab: Boolean = false
    /**
     * Taken from the loaded batch in setBatchDetails and edited field by field in
     * updateCoownerSettings after the settings screen returns.
     */
    private var coownerSettings: BatchCoownerSettings?=null
    /**
     * Last permission list returned by the settings screen. refreshFragments applies it onto
     * coownerSettings before pushing the settings to the fragments.
     */
    private var coownerSettingsModels: ArrayList<BatchCoownerSettingsModel>?=null
    /**
     * Filled with the batch id, name and code each time a batch is loaded.
     */
    private val batchParams = HashMap<String, Any>()
    private var days: ArrayList<Day>?=null
    private var disposable: Disposable?=null
    private lateinit var viewModel: BatchDetailsViewModel
    /**
     * Holds a tab order only when the server returned a non-empty tab list. While null, setupTabs
     * builds the fixed default tab set.
     */
    private var tabsOrderSettings: BatchTabsOrderSettings? = null
    /**
     * Used only by openTimingsCalendar. A RESULT_OK from the calendar timings screen refreshes the
     * overview tab; any other result is ignored.
     */
    private val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK && null != overviewFragment)
            overviewFragment?.refresh()
    }

    /**
     * Updated on every page change and read by fragments through isHomeworkTabSelected.
     */
    private var homeworkTabSelected = false

    /**
     * Each fragment field stays null until setupTabs runs. It can stay null afterwards when the
     * batch or co-owner settings needed to build that fragment were missing, so every use goes
     * through a null-safe call.
     */
    private var overviewFragment : OverviewFragment? =null
    private var announcementsFragment : AnnouncementsFragment? = null
    private var attendanceFragment : AttendanceFragment? = null
    private var testsFragment : TestsFragment? =null
    private var resourcesFragment : ResourcesFragment? = null
    private var studyMaterialFragment : StudyMaterialFragment? = null
    private var homeworkFragment: HomeworkFragment? = null
    private var studentsFragment: BatchStudentsFragment? = null
    private var liveFragment : LiveVideosFragment? =null

    /**
     * Replaced with a new adapter on every setupTabs run. All position lookups go through
     * whichever adapter is current.
     */
    private var pagerAdapter: HomePagerAdapter? = null

    /**
     * Registered in onCreate for the local "API_CREATE_TUTOR_HW" broadcast. It reloads the
     * homework tab when that tab exists.
     */
    private val homeworkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (homeworkFragment != null)
                homeworkFragment?.reloadHomework()
        }
    }

    /**
     * Registered in onCreate for "announcement_broadcast_event". It makes the announcements tab
     * reload its list.
     */
    private val announcementReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            announcementsFragment?.refreshAnnouncements()
        }
    }

    override fun isHomeworkTabSelected(): Boolean {
        return homeworkTabSelected
    }

    /**
     * Reached only through applyTabsOrder, so the screen is built only after both the batch and
     * the tab order have loaded. days starts as the default list and can later be replaced through
     * setDays.
     */
    fun initViews() {
        setupToolbar()
        setupTabs()
        updateBatchHeader()
        days = Day.getDaysList(true)
    }

    fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
    }

    /**
     * Builds the tab titles and fragments, attaches them to the pager, and then handles the
     * open-tab and join-request intent extras. Each setup*Tab call looks up its fragment by the
     * title's position, so titles must be added before the fragments that depend on them.
     */
    fun setupTabs() {
        pagerAdapter = HomePagerAdapter(supportFragmentManager)

        // Server-defined order. Overview is always the first tab, and the remaining tabs follow
        // the list that applyTabsOrder already sorted by order.
        if (tabsOrderSettings != null && tabsOrderSettings!!.data.tabs.size > 0) {
            // Use dynamic tabs ordering
           pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_overview))
            setupOverviewTab()
            for(tabModel in tabsOrderSettings!!.data.tabs) {
                // A tab whose isActive is null counts as active; only an explicit 0 hides it.
                if (tabModel.isActive==null || tabModel.isActive!=0) {
                    // Tab ids that match none of these branches add neither a title nor a
                    // fragment.
                    when (tabModel.tabId) {
                        AppConstants.TabId.STUDENTS.value -> {
                            pagerAdapter?.addTitle(tabModel.label)
                            setupStudentsTab()
                        }
                        AppConstants.TabId.ATTENDANCE.value -> {
                            pagerAdapter?.addTitle(tabModel.label)
                            // Attendance uses the server label, not the attendance string
                            // resource, to find its position.
                            setupTabFromModel(tabModel)
                        }
                        AppConstants.TabId.ASSIGNMENTS.value -> {
                            pagerAdapter?.addTitle(tabModel.label)
                            setupHomeworkTab()
                        }
                        AppConstants.TabId.ANNOUNCEMENTS.value -> {
                            pagerAdapter?.addTitle(tabModel.label)
                            setupAnnouncementsTab()
                        }
                        AppConstants.TabId.TESTS.value -> {
                            pagerAdapter?.addTitle(tabModel.label)
                            setupTestsTab()
                        }
                        AppConstants.TabId.VIDEOS.value -> {
                            pagerAdapter?.addTitle(tabModel.label)
                            setupResourcesTab()
                        }
                        AppConstants.TabId.STUDY_MATERIAL.value -> {
                            pagerAdapter?.addTitle(tabModel.label)
                            setupStudyMaterialTab()
                        }
                        AppConstants.TabId.LIVE_VIDEOS.value -> {
                            pagerAdapter?.addTitle(tabModel.label)
                            setupLiveTab()
                        }
                    }
                }
            }
        } else {
            // Default order when no tab order is stored. Titles are added in the same sequence as
            // the setup calls below.
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_overview))
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_students))
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_attendance))
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_homework))
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_announcements))
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_tests))
            // hasResources is checked twice, once for the title and once for the fragment, so that
            // the resources title and fragment are added or skipped together.
            if (viewModel.hasResources())
                pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_resources))
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_study_material))
            pagerAdapter?.addTitle(getString(R.string.view_pager_batch_details_live))

            setupOverviewTab()
            setupStudentsTab()
            setupAttendanceTab()
            setupHomeworkTab()
            setupAnnouncementsTab()
            setupTestsTab()
            if (viewModel.hasResources()) setupResourcesTab()
            setupStudyMaterialTab()
            setupLiveTab()
        }
        // Only attaches the adapter when the view binding exists; binding is set at the start of
        // onCreate.
        if (this::binding.isInitialized) {
            pagerAdapter?.let {
                binding.viewPager.adapter = pagerAdapter
                // A page limit equal to the tab count keeps every tab's fragment alive while the
                // user moves between tabs.
                binding.viewPager.offscreenPageLimit = it.count
                binding.tabLayout.setupWithViewPager(binding.viewPager)
            }
            binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // The cast assumes every page is a BaseFragment. onFragmentVisible runs only
                    // for an added fragment that is not yet loaded, so each tab loads lazily on
                    // its first selection.
                    val fragment = pagerAdapter?.getItem(position) as BaseFragment
                    if (fragment.isAdded) {
                        if (!fragment.isLoaded) fragment.onFragmentVisible()
                    }
                    homeworkTabSelected = fragment is HomeworkFragment

                    // Hidden on every page change; setLoadingVisible is the only place shown that
                    // makes it visible again.
                    binding.fabBatchDetails.visibility = View.GONE

                    try {
                        // Tells the attendance fragment whether it is now the visible page. Any
                        // exception is logged instead of crashing the page change.
                        attendanceFragment?.setVisibleToUser((fragment is AttendanceFragment))
                    } catch (e: Exception) {
                        ErrorLogger.logException(e)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }

        // For "videos", the PARAM_THREE extra is decoded from Base64 when it looks encoded, then
        // sent with the batch code to fetchResourceStatus. The result is handled by the
        // resourceStatusLiveData observer.
        if (openTab != null) {
            selectTabFromParams()
            if (openTab == "videos") {
                var calledOnce = intent.getStringExtra("PARAM_THREE")
                if (calledOnce != null) {
                    if (calledOnce.isBase64()) {
                        calledOnce = calledOnce.decodeBase64()
                    }
                    viewModel.fetchResourceStatus(calledOnce, batchCode)
                }
            }
        }

        // The flag is cleared first so that later setupTabs runs, which happen each time the tab
        // order is applied, do not open the screen again. Entry requires ownership (owner id not
        // -1) or a student management permission equal to YES.
        if (openJoinTab) {
            openJoinTab = false
            if ((batch?.ownerId != -1 && viewModel.isOwner(batch?.ownerId))
                || coownerSettings?.studentManagementPermission == AppConstants.YesNo.YES.value
            ) {
                val intent = Intent(this, RequestedStudentsActivity::class.java)
                intent.putExtra("PARAM_BATCH_CODE", batchCode)
                intent.putExtra("PARAM_BATCH_NAME", batch?.name)
                intent.putExtra(
                    "PARAM_BATCH_SHARE_MESSAGE",
                    batch?.shareMessage
                )
                intent.putExtra("PARAM_BATCH_ID", batch?.batchId)
                intent.putExtra("PARAM_BATCH_OWNER_ID", batch?.ownerUserId)

                intent.putExtra("PARAM_IS_ONLINE_BATCH", false)
                intent.putExtra("param_coowner_settings", coownerSettings)
                // isActionAllowed also shows the premium sheet or an error when the owner's plan
                // has lapsed, so opening this screen can show that prompt too.
                intent.putExtra("PARAM_IS_BATCH_PREMIUM", isActionAllowed())
                startActivity(intent)
            }
        }
    }

    /**
     * Same pattern as the other setup methods: first look in the fragment manager for a fragment
     * already attached at this tab's pager position, and create a new one only when none is found.
     * The result is then added to the adapter.
     */
    fun setupOverviewTab() {
        val adapter = pagerAdapter ?: return
        overviewFragment = HomePagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id,
            adapter.getPosition(
                getString(
                    R.string.view_pager_batch_details_overview
                )
            )
        ) as? OverviewFragment
        overviewFragment?: run {
            overviewFragment = OverviewFragment.newInstance(batch, coownerSettings)
        }
        adapter.setFragment(overviewFragment)
    }

    fun setupResourcesTab() {
        val adapter = pagerAdapter ?: return
        resourcesFragment = HomePagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id,
            adapter.getPosition(
                getString(
                    R.string.view_pager_batch_details_resources
                )
            )
        ) as? ResourcesFragment
        resourcesFragment?: run {
            resourcesFragment = ResourcesFragment.newInstance(batch, coownerSettings, false, 0)
        }
        adapter.setFragment(resourcesFragment)
    }

    fun setupStudyMaterialTab() {
        val adapter = pagerAdapter ?: return
        studyMaterialFragment = HomePagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id,
            adapter.getPosition(
                getString(
                    R.string.view_pager_batch_details_study_material
                )
            )
        ) as? StudyMaterialFragment
        studyMaterialFragment?: run {
            studyMaterialFragment = StudyMaterialFragment.create(batch, coownerSettings, false, 0)
        }
        adapter.setFragment(studyMaterialFragment)
    }

    /**
     * Attendance setup for the server-ordered path. The position is looked up by the server label;
     * otherwise it matches setupAttendanceTab.
     */
    fun setupTabFromModel(batchTabsModel: BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel) {
        val adapter = pagerAdapter ?: return
        attendanceFragment = HomePagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id,
            adapter.getPosition(
                batchTabsModel.label
            )
        ) as? AttendanceFragment
        attendanceFragment?: run {
            attendanceFragment = coownerSettings?.let { AttendanceFragment.newInstance(it) }
        }
        adapter.setFragment(attendanceFragment)
    }

    fun setupHomeworkTab() {
        val adapter = pagerAdapter ?: return
        homeworkFragment = HomePagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id,
            adapter.getPosition(
                getString(
                    R.string.view_pager_batch_details_homework
                )
            )
        ) as? HomeworkFragment
        homeworkFragment?: run {
            // Without a loaded batch no homework fragment is created, and setFragment receives
            // null.
            homeworkFragment = batch?.let { HomeworkFragment.newInstance(it.batchCode, it.name, it.batchId, it.ownerId, coownerSettings) }
        }
        adapter.setFragment(homeworkFragment)
    }

    fun setupLiveTab() {
        val adapter = pagerAdapter ?: return
        liveFragment = HomePagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id,
            adapter.getPosition(
                getString(
                    R.string.view_pager_batch_details_live
                )
            )
        ) as LiveVideosFragment?
        liveFragment?: run {
            // The live tab gets the result of hasStudentPermission and the current student count
            // when it is created.
            liveFragment =batch?.let {   LiveVideosFragment.newInstance(it.batchId,AppConstants.BatchTabSource.BATCH.value,it.name,hasStudentPermission(),it.currentStudentsCount) }
        }
        adapter.setFragment(liveFragment)
    }

    fun setupAnnouncementsTab() {
        val adapter = pagerAdapter ?: return
        announcementsFragment = HomePagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id,
            adapter.getPosition(
                getString(
                    R.string.view_pager_batch_details_announcements
                )
            )
        ) as? AnnouncementsFragment
        announcementsFragment?: run {
            announcementsFragment = batch?.let { AnnouncementsFragment.newInstance(it.batchCode, it.batchId, it.ownerId, coownerSettings, it.name) }
        }
        adapter.setFragment(announcementsFragment)
    }

    fun setupTestsTab() {
        val adapter = pagerAdapter ?: return
        testsFragment = HomePagerAdapter.findFragment(supportFragmentManager,
            binding.viewPager.id,
            adapter.getPosition(getString(R.string.view_pager_batch_details_tests))) as? TestsFragment
        testsFragment?: run {
            testsFragment = TestsFragment.newInstance(this.batch, coownerSettings)
        }
        adapter.setFragment(testsFragment)
    }

    fun setupStudentsTab() {
        val adapter = pagerAdapter ?: return
        studentsFragment = HomePagerAdapter.findFragment(supportFragmentManager,
            binding.viewPager.id,
            adapter.getPosition(getString(R.string.view_pager_batch_details_students))) as? BatchStudentsFragment
        studentsFragment?: run {
            // The students fragment is built only when the batch is loaded. It also needs the user
            // role from the view model's user details.
            studentsFragment = batch?.let { b ->
                BatchStudentsFragment.newInstance(b.shareMessage,
                    b.batchCode,
                    b.name,
                    b.batchId,
                    viewModel.getUserDetails().getUserRole(),
                    b.ownerId,
                    false,
                    coownerSettings)
            }
        }
        adapter.setFragment(studentsFragment)
    }

    fun setupAttendanceTab() {
        val adapter = pagerAdapter ?: return
        attendanceFragment = HomePagerAdapter.findFragment(supportFragmentManager, binding.viewPager.id,
            adapter.getPosition(
                getString(
                    R.string.view_pager_batch_details_attendance
                )
            )
        ) as? AttendanceFragment
        attendanceFragment?: run {
            // No attendance fragment is created while co-owner settings are null.
            attendanceFragment = coownerSettings?.let { AttendanceFragment.newInstance(it) }
        }
        adapter.setFragment(attendanceFragment)
    }

    /**
     * Shows the trimmed batch name, hides the info and status layouts, and labels the user as
     * owner or faculty by comparing the batch owner id through the view model.
     */
    fun updateBatchHeader() {
        binding.tvBatchName.text = batch?.name?.trim()
        binding.layoutBatchInfo.visibility = View.GONE
        binding.layoutBatchStatus.visibility = View.GONE
        if (viewModel.isOwner(batch?.ownerId)) binding.tvBatchOwnerLabel.text =
            getString(R.string.owner)
        else binding.tvBatchOwnerLabel.text = getString(R.string.activity_attendance_id_tv_faculty_text)
    }

    override fun getBatch(): BatchList? {
        return batch
    }

    /**
     * Maps openTab to a page. Some values are fragment tags or names, and homework, study material
     * and live are matched by their position written as a number.
     */
    fun selectTabFromParams() {
        // Runs after the pager has handled the adapter set just before, so the currentItem changes
        // apply to the new adapter.
        binding.viewPager.post {
            val adapter = pagerAdapter ?: return@post
            val tab = openTab
            when {
                tab == OverviewFragment.TAG -> binding.viewPager.currentItem =
                    adapter.getPosition(getString(R.string.view_pager_batch_details_overview))
                tab == BatchStudentsFragment2.TAG -> binding.viewPager.currentItem =
                    adapter.getPosition(getString(R.string.view_pager_batch_details_students))
                tab == "TutorAttendanceFragment" -> binding.viewPager.currentItem =
                    adapter.getPosition(getString(R.string.view_pager_batch_details_announcements))
                tab == "AnnouncementHistoryFragment" -> binding.viewPager.currentItem =
                    adapter.getPosition(getString(R.string.view_pager_batch_details_announcements))
                tab == "BatchDetailsTestsFragment" -> binding.viewPager.currentItem =
                    adapter.getPosition(getString(R.string.view_pager_batch_details_tests))
                tab == "ResourcesFragment" -> binding.viewPager.currentItem =
                    adapter.getPosition(getString(R.string.view_pager_batch_details_resources))
                // Example: if homework sits at position 3, openTab "3" selects the homework page.
                tab == adapter.getPosition(getString(R.string.view_pager_batch_details_homework)).toString() -> binding.viewPager.currentItem =
                    adapter.getPosition(getString(R.string.view_pager_batch_details_homework))
                tab == adapter.getPosition(getString(R.string.view_pager_batch_details_study_material)).toString() -> binding.viewPager.currentItem =
                    adapter.getPosition(
                        getString(R.string.view_pager_batch_details_study_material)
                    )
                tab == adapter.getPosition(getString(R.string.view_pager_batch_details_live)).toString() -> binding.viewPager.currentItem =
                    adapter.getPosition(
                    getString(R.string.view_pager_batch_details_live)
                )
                else -> {
                    // Any other value is uppercased and looked up as a title. An index equal to
                    // AppConstants.YesNo.NO.value, or at or beyond the page count, leaves the
                    // current page unchanged.
                    val index = adapter.getPosition(tab?.uppercase(Locale.getDefault()))
                    if (index != AppConstants.YesNo.NO.value && index < adapter.count) binding.viewPager.currentItem =
                        index
                }
            }
        }
    }

    override fun setArchived(isArchived: Boolean) {
        archived = isArchived
    }

    override fun getArchived(): Boolean = archived

    override fun isArchivedBatch(): Boolean {
        return getArchived()
    }

    /**
     * True when the user owns the batch, or when the co-owner student management permission passes
     * isValidInt. With no batch loaded, only the permission check counts.
     */
    fun hasStudentPermission(): Boolean {
        val staffSettings = coownerSettings
        return ((batch?.let { viewModel.isOwner(it.ownerId) } ?: false) || staffSettings?.studentManagementPermission.isValidInt())
    }

    /**
     * Passes the current batch and the OPEN_FROM_SETTINGS flag. The result is always handled under
     * request code 9432 in onActivityResult.
     */
    override fun openUpdateBatch(requestCode: Int, openFromSettings: Boolean) {
        val intent = Intent(this, UpdateBatchActivity::class.java)
        intent.putExtra("param_batch_details", batch)
        intent.putExtra("OPEN_FROM_SETTINGS", openFromSettings)
        startActivityForResult(intent, 9432)
    }

    /**
     * Every back press ends here, returning result code 12322 to the caller.
     */
    fun finishWithResult() {
        setResult(12322, Intent())
        finish()
    }

    /**
     * Gate for user actions. An archived batch shows the archive message and returns false. An
     * unloaded batch returns true. If the owner's premium status is NO, the owner sees the premium
     * sheet and others see an error, and it returns false. Otherwise it returns true.
     */
    override fun isActionAllowed(): Boolean {
        if (!archived) {
            if (batch != null) {
                if (batch!!.ownerPremiumStatus == AppConstants.YesNo.NO.value) {
                    if (viewModel.isOwner(batch?.ownerId)) {
                        PremiumPlanSheet().show(
                            supportFragmentManager,
                            PremiumPlanSheet.TAG
                        )
                    } else
                        showErrorRes(R.string.premium_expired_purchase_again, false)
                    return false
                } else return true
            }
            return true
        } else {
            showMessageRes(R.string.archive_batch)
            return false
        }
    }

    /**
     * Drives the FAB's visibility through getVisibility rather than a progress view.
     */
    override fun setLoadingVisible(isProgressVisible: Boolean) {
        binding.fabBatchDetails.visibility = getVisibility(isProgressVisible)
    }

    /**
     * Three observers drive the screen. A batch success calls setBatchDetails, which requests the
     * tab order. A tab-order success rebuilds the tabs. A resource-status success opens a video or
     * shows a message.
     */
    fun observeViewModel() {
        viewModel.batchLiveData.observe(this, Observer { resource: Resource<BatchList> ->
            when (resource.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    val batch1 = resource.data
                    setBatchDetails(batch1)
                }
                Status.ERROR -> hideLoading()
                else -> {}
            }
        })

        viewModel.resourceStatusLiveData.observe(this, Observer { resource: Resource<ResourceStatusResponseModel> ->
            when (resource.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    // A video status that passes isValidInt opens the YouTube key through the
                    // deeplink navigator, and nothing happens if the key is empty. Any other
                    // status shows the server message or the fallback text.
                    if (resource.data?.resourceStatusData?.videoStatus.isValidInt()) {
                        if (resource.data?.youtubeKey.isNotNullOrEmpty()) {
                            val model = DeeplinkModel()
                            model.screen = "UTIL_VIDEO"
                            model.paramOne = resource.data?.youtubeKey
                            model.paramTwo = MediaConstants.ResourceType.YOUTUBE_HTML.type
                            model.paramThree = "false"

                            DeeplinkNavigator.handle(this, model, null)
                        }
                    } else showMessage(resource.data?.message ?: getString(R.string.inactive_resource_fallback_message))
                }
                Status.ERROR -> {
                    hideLoading()
                    onError(resource.error?.localizedMessage)
                }
                else -> {}
            }
        })

        viewModel.tabsOrderLiveData.observe(this, Observer {  resource: Resource<BatchTabsOrderSettings> ->
            when (resource.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    // A success without data stops here, so the tabs are never built for that
                    // response.
                    val data = resource.data ?: return@Observer
                    applyTabsOrder(data)
                }
                Status.ERROR -> {
                    hideLoading()
                    onError(resource.error?.localizedMessage)
                }
                else -> {}
            }
        })
    }

    /**
     * Blocked by the premium/archive gate. The preview returns under request code 765, where
     * results 767 and 768 notify the announcements tab.
     */
    override fun openAnnouncementPreview(item: NoticeHistoryItem) {
        if (isActionAllowed()) {
            val intent = Intent(this, AnnouncementPreviewActivity::class.java)
            intent.putExtra("param_notice_item", item)
            intent.putExtra("PARAM_BATCH_CODE", batch?.batchCode)
            intent.putExtra("PARAM_BATCH_ID", batch?.batchId)
            intent.putExtra("PARAM_BATCH_OWNER_ID", batch?.ownerId)
            intent.putExtra(
                "PARAM_BATCH_OWNER_PRO_STATUS",
                batch?.ownerPremiumStatus
            )
            intent.putExtra("param_coowner_settings", coownerSettings)
            intent.putExtra("PARAM_BATCH_NAME", batch?.name)
            startActivityForResult(intent, 765)
        }
    }

    /**
     * Sends the FAB click to the fragment on the current page. Pages other than announcements,
     * tests, resources and homework ignore it.
     */
    fun onFabClicked() {
        val current = pagerAdapter?.getItem(binding.viewPager.currentItem)
        when (current) {
            is AnnouncementsFragment ->
                announcementsFragment?.onFabClick()
            is TestsFragment ->
                testsFragment?.onFabClick("FAB")
            is ResourcesFragment ->
                resourcesFragment?.openAddResource()
            is HomeworkFragment ->
                homeworkFragment?.onFabClick()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.fab_batch_details -> onFabClicked()
            R.id.iv_back -> onBackPressed()
            R.id.iv_toolbar_settings -> openBatchSettings()
        }
    }

    /**
     * Only opens settings when the gate allows it. Its results under 1222 can reopen update,
     * timings or edit screens, or close this one.
     */
    override fun openBatchSettings() {
        if (isActionAllowed()) {
            viewModel.isAdmin()
            val intent = Intent(this, BatchSettingsActivity::class.java)
            intent.putExtra("param_batch_details", batch)
            intent.putExtra("param_coowner_settings", coownerSettings)
            startActivityForResult(intent, 1222)
        }
    }

    /**
     * A RESULT_OK carrying a new batch code (request 1231) restarts this screen for that code.
     */
    fun openEditBatch() {
        val intent = Intent(this, CreateBatchActivity::class.java)
        intent.putExtra("param_batch_details", batch)
        startActivityForResult(intent, 1231)
    }

    /**
     * When the view model enables calendar timings, the calendar screen is opened instead, and
     * this method builds nothing else.
     */
    override fun openTimings() {
        if (viewModel.isCalendarTimingsEnabled()) {
            openTimingsCalendar()
            return
        }

        val intent = Intent(this, BatchTimingActivity::class.java)

        intent.putExtra("PARAM_BATCH_CODE", batch?.batchCode)
        intent.putExtra("PARAM_BATCH_NAME", batch?.name)
        intent.putExtra("PARAM_COURSE_ID", batch?.courseId)
        intent.putExtra("PARAM_BATCH_ID", batch?.batchId)
        intent.putExtra("PARAM_BATCH_NAME", batch?.name)
        intent.putExtra("PARAM_BATCH_OWNER_ID", batch?.ownerId)
        intent.putExtra("PARAM_BATCH_OWNER_UID", batch?.ownerUserId)
        intent.putExtra("PARAM_BATCH_OWNER_NAME", batch?.ownerName)

        // Edit permission is resolved in order: 1 for an admin who can edit batches, else 1 for
        // the owner, else the co-owner batchEditPermission, which may be null. Example: an admin
        // without batch edit rights who is not the owner gets the co-owner value.
        var editPerm: Int? = null
        if (viewModel.isAdmin()) {
            if (viewModel.canEditBatches()) {
                editPerm = 1
            }
        }

        if (editPerm == null) {
            editPerm = if (viewModel.isOwner(batch?.ownerId)) 1
            else {
                batch?.batchCoownerSettings?.batchEditPermission
            }
        }

        intent.putExtra("PARAM_HAS_EDIT_PERM", editPerm)
        startActivityForResult(intent, 9433)
    }

    /**
     * Resolves edit permission the same way as openTimings, but launches through launcher, so only
     * RESULT_OK refreshes the overview.
     */
    fun openTimingsCalendar() {
        val intent = Intent(this, BatchTimingsWithCalender::class.java)

        intent.putExtra("PARAM_BATCH_ID", batch?.batchId)
        intent.putExtra("PARAM_BATCH_CREATED_DATE", batch?.createdDate)

        intent.putExtra("PARAM_BATCH_OWNER_NAME", batch?.ownerName)

        intent.putExtra("PARAM_BATCH_CODE", batch?.batchCode)
        intent.putExtra("PARAM_BATCH_OWNER_ID", batch?.ownerId)


        var editPerm: Int? = null
        if (viewModel.isAdmin()) {
            if (viewModel.canEditBatches()) {
                editPerm = 1
            }
        }

        if (editPerm == null) {
            editPerm = if (viewModel.isOwner(batch?.ownerId)) 1
            else {
                batch?.batchCoownerSettings?.batchEditPermission
            }
        }

        intent.putExtra("PARAM_HAS_EDIT_PERM", editPerm)
        launcher.launch(intent)
    }

    /**
     * Jumps to the page titled with the attendance string resource.
     */
    override fun showAttendanceTab() {
        pagerAdapter?.let {
            binding.viewPager.currentItem =
                it.getPosition(getString(R.string.view_pager_batch_details_attendance))
        }
    }

    fun checkOverviewTab() {
        if (pagerAdapter?.getItem(binding.viewPager.currentItem) is OverviewFragment) {

        }
    }

    /**
     * Listens on the application's event stream and shows a share dialog for each AppSharingData
     * event. Errors are logged, and onDestroy disposes the subscription.
     */
    fun subscribeToEvents() {
        disposable = (applicationContext as ValmeraApplication).primaryEvents.toObservable().subscribe({
            when(it) {
                is AppSharingData ->
                    ShareDialog.newInstance(this, it, this).show()
            }
        }, { throwable -> ErrorLogger.logException(Exception(throwable.message)) })
    }

    override fun showAnnouncementsTab() {
        pagerAdapter?.let {
            binding.viewPager.currentItem =
                it.getPosition(getString(R.string.view_pager_batch_details_announcements))
        }
    }

    /**
     * Always stores the days. They are pushed to the overview only on the first call with a
     * non-null list, after the view model formats them.
     */
    override fun setDays(days: ArrayList<Day>?, bFirstTime: Boolean) {
        this.days = days
        if (bFirstTime && days != null)
            overviewFragment?.setDays(viewModel.getDaysForView(days))
    }

    /**
     * Only a non-empty tab list replaces the stored order, so an empty response keeps the previous
     * order or the default tabs. Example: orders 3, 1, 2 are sorted in place to 1, 2, 3.
     */
    fun applyTabsOrder(orderSettings: BatchTabsOrderSettings) {
        try {
            if (true == orderSettings.data?.tabs?.isNotEmpty()) {
                tabsOrderSettings = orderSettings
                // A tab with a null order throws here. The catch keeps the already stored list in
                // whatever order the sort left it.
                orderSettings.data?.tabs?.sortWith { first, second -> first.order!! - second.order!! }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs even when sorting failed or the list was empty, so the screen is still built.
        initViews()
    }

    /**
     * Stores the batch (even null). For a non-null batch it runs the premium/archive gate for its
     * prompt, fills batchParams, copies the co-owner settings, and requests the tab order, which
     * leads to setupTabs.
     */
    fun setBatchDetails(batch: BatchList?) {
        this.batch = batch
        batch?.let {
            isActionAllowed()
            batchParams["batchId"] = it.batchId
            batchParams["batchName"] = it.name
            batchParams["batchCode"] = it.batchCode

            coownerSettings = it.batchCoownerSettings

            // Uses the batch code from the intent, not the one on the loaded batch.
            viewModel.fetchBatchTabsOrder(this.batchCode)
        }
    }

    fun injectDependencies() {
        appComponent.inject(this)
    }

    override fun checkPermissions(vararg pers: String): Array<AppPermission> {
        return viewModel.checkPermissions(*pers)
    }

    override fun getOrganizationDetails(): OrganizationDetails? {
        return viewModel.getOrganization()
    }

    override fun refreshOverviewFragment() {
        if (overviewFragment != null) {
            overviewFragment!!.isLoaded
        }
    }

    /**
     * Opens the add-students screen with add type 4. Its result comes back under request code 101.
     */
    override fun onRetry() {
         val intent = Intent(this, AddStudentsActivity::class.java)
                intent.putExtra("PARAM_BATCH_ID", batch?.batchId)
                intent.putExtra("PARAM_BATCH_CODE", batch?.batchCode)
                intent.putExtra("PARAM_BATCH_NAME", batch?.name)
                intent.putExtra("param_add_type", 4)
                startActivityForResult(intent, 101)
    }

    override fun onAddStudents() {
        onRetry()
    }

    /**
     * True switches the students tab to the requested filter and false to the current filter, then
     * jumps to the students page. Nothing happens when the students fragment was never created.
     */
    override fun setProgressVisible(isProgressVisible: Boolean) {
        studentsFragment?.let { fragment ->
            if (isProgressVisible) {
                fragment.setFilter(AppConstants.StudentsStatus.REQUESTED.value)
            } else {
                fragment.setFilter(AppConstants.StudentsStatus.CURRENT.value)
            }
            pagerAdapter?.let {
                binding.viewPager.currentItem =
                    it.getPosition(getString(R.string.view_pager_batch_details_students))
            }
        }
    }

    override fun onNetworkChanged(isConnected: Boolean) {
    }

    override fun onFilterChanged(isApplied: Boolean) {
    }

    override fun onPaymentChanged() {
    }

    override fun updateStudentCount(count: Int) {
    }

    /**
     * Skips the default back behaviour and always finishes with result 12322.
     */
    override fun onBackPressed() {
        checkOverviewTab()
        finishWithResult()
    }

    /**
     * Dispatches child-screen results by request code. Codes without a branch, and unmatched
     * result codes inside a branch, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            101 -> {
                if(data != null && resultCode == RESULT_OK){
                    // When students were actually added, the students tab switches to current
                    // students, and a StudentsAddedEvent and a RefreshEvent are published on the
                    // application stream.
                    val studentsAdded = data.getParcelableArrayListExtra<Parcelable>("param_added_students")
                    if(studentsAdded != null && studentsAdded.size > 0) {
                        studentsFragment?.setFilter(AppConstants.StudentsStatus.CURRENT.value)
                        (applicationContext as ValmeraApplication).primaryEvents.publish(
                            StudentsAddedEvent(true)
                        )
                        (applicationContext as ValmeraApplication).primaryEvents.publish(
                            RefreshEvent()
                        )
                    }
                    // Runs for any RESULT_OK with data, even when the added list is empty.
                    overviewFragment?.refresh()
                    liveFragment?.refresh()
                }
            }

            9432 -> {
                when (resultCode) {
                    1001 -> openBatchSettings()
                    12311 -> {
                        // Replaces the batch with the returned one, which is null if the extra is
                        // missing. The header, overview, students, announcements and tests tabs
                        // are then updated from it.
                        batch = data?.getParcelableExtra("param_batch_details")
                        updateBatchHeader()
                        overviewFragment?.let {
                            it.updateBatch(batch)
                            overviewFragment?.reload()
                        }
                        if (studentsFragment != null) {
                            batch?.let {
                                studentsFragment?.updateBatchInfo(it.batchCode, it.ownerId)
                            }
                        }
                        if (announcementsFragment != null) {
                            batch?.let {
                                announcementsFragment?.updateBatchInfo(it.batchCode, it.ownerId)
                            }
                        }
                        testsFragment?.updateBatch(batch)
                        // The update screen can ask for the timings screen to open next through
                        // the OPEN_TIMING extra.
                        if (data != null && data.getBooleanExtra("OPEN_TIMING", false))
                            openTimings()
                    }
                }
            }

            // Each result code except 12322 first applies the returned permission list and
            // refreshes the fragments. 12311, 12321 and 12326 then open update, timings or edit
            // respectively.
            1222 -> {
                when (resultCode) {
                    12311 -> {
                        coownerSettingsModels = data?.getParcelableArrayListExtra("param_coowner_settings")
                        refreshFragments()
                        openUpdateBatch(12311, true)
                    }

                    12321 -> {
                        coownerSettingsModels = data?.getParcelableArrayListExtra("param_coowner_settings")
                        refreshFragments()
                        openTimings()
                    }

                    12326 -> {
                        coownerSettingsModels = data?.getParcelableArrayListExtra("param_coowner_settings")
                        refreshFragments()
                        openEditBatch()
                    }
                    // Closing from settings passes result 12322 back to this screen's caller.
                    12322 -> finishWithResult()
                    RESULT_OK -> {
                        coownerSettingsModels = data?.getParcelableArrayListExtra("param_coowner_settings")
                        refreshFragments()
                    }
                }
            }

            // Refreshes the overview whatever result the timings screen returned.
            9433 -> overviewFragment?.refresh()

            765 -> {
                // Announcement results are dropped when no announcements tab exists. The tab is
                // notified only when the returned intent contains a notice item.
                if (announcementsFragment == null) return
                when (resultCode) {
                    767 -> {
                        val item = data?.getParcelableExtra<NoticeHistoryItem>(
                            "param_notice_item"
                        )
                        item?.let { announcementsFragment?.onNoticeAdded() }
                    }
                    768 -> {
                        val item = data?.getParcelableExtra<NoticeHistoryItem>(
                            "param_notice_item"
                        )

                        item?.let { announcementsFragment?.onNoticeUpdated() }
                    }
                }
            }

            // A new batch code from the edit screen starts a fresh instance of this screen and
            // finishes this one. An empty or missing code leaves this screen as it is.
            1231 -> {
                if (resultCode == RESULT_OK){
                    val batchCode = data?.getStringExtra("PARAM_BATCH_CODE")
                    if(!TextUtils.isEmpty(batchCode)){
                        val intent = Intent(this, BatchDetailsActivity::class.java)
                        intent.putExtra("PARAM_BATCH_CODE", batchCode)
                        startActivity(intent)
                        finish()
                    }
                }

            }
        }
    }

    /**
     * Applies the latest permission list onto coownerSettings before pushing it, so every fragment
     * gets the merged values. Attendance is skipped while the settings are null.
     */
    fun refreshFragments() {
        coownerSettingsModels?.apply { updateCoownerSettings(this) }
        overviewFragment?.updateCoownerSettings(coownerSettings)
        studentsFragment?.setCoownerSettings(coownerSettings)
        announcementsFragment?.updateCoownerSettings(coownerSettings)
        coownerSettings?.let { attendanceFragment?.updateCoownerSettings(it) }
        testsFragment?.updateCoownerSettings(coownerSettings)
        resourcesFragment?.updateCoownerSettings(coownerSettings)
        studyMaterialFragment?.updateCoownerSettings(coownerSettings)
        homeworkFragment?.updateCoownerSettings(coownerSettings)
    }

    /**
     * Copies each entry's value into the matching permission field by type. Unknown types are
     * ignored, a repeated type keeps the last value, and nothing changes while coownerSettings is
     * null. Example: an entry with type "TEST" sets testPermission.
     */
    fun updateCoownerSettings(settingsModelList: ArrayList<BatchCoownerSettingsModel>) {
        settingsModelList.forEach {
            when (it.type) {
                "ANNOUNCEMENT" -> coownerSettings?.announcementPermission =
                    it.value
                "STUDENT" -> coownerSettings?.studentManagementPermission =
                    it.value
                "BATCH" -> coownerSettings?.batchEditPermission =
                    it.value
                "ATTENDANCE" -> coownerSettings?.attendancePermission =
                    it.value
                "TEST" -> coownerSettings?.testPermission = it.value
                "ASSIGNMENT" -> coownerSettings?.homeworkManagementPermission =
                    it.value
                "VIDEO" -> coownerSettings?.resourceManagementPermission =
                    it.value
            }
        }
    }

    /**
     * The order of steps matters. The binding and view model are created first. A missing batch
     * code ends the screen before anything else. Then extras are read, receivers registered, the
     * batch fetched, observers attached and click listeners set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = StudentBatchDetailsBinding.inflate(layoutInflater)
        val factory = ViewModelProvider(this, vmFactory)
        viewModel = factory.get(BatchDetailsViewModel::class.java)
        setContentView(binding.root)

        // Returning early skips receiver registration and the event subscription. onDestroy
        // null-checks the disposable.
        if (intent == null || intent.getStringExtra("PARAM_BATCH_CODE") == null) {
            showErrorMessage(getString(R.string.error_in_displaying_batch))
            finish()
            return
        }
        batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        batchId = intent.getIntExtra("PARAM_BATCH_ID", 0)
        if (intent.hasExtra("param_open_tab") && null != intent.getStringExtra("param_open_tab")) {
            openTab = intent.getStringExtra("param_open_tab")
        }
        openJoinTab = intent.getBooleanExtra("PARAM_OPEN_TAB_JOIN", false)

        injectDependencies()

        // Both receivers listen through LocalBroadcastManager and are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(announcementReceiver, IntentFilter("announcement_broadcast_event"))
        LocalBroadcastManager.getInstance(this).registerReceiver(homeworkReceiver, IntentFilter("API_CREATE_TUTOR_HW"))

        // Starts the load chain. The batch observer, attached just below, then requests the tab
        // order.
        viewModel.fetchBatchDetails(batchCode, batchId.toString())

        observeViewModel()
        subscribeToEvents()

        binding.fabBatchDetails.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        binding.ivToolbarSettings.setOnClickListener(this)
    }

    /**
     * Unregisters both receivers and disposes the event subscription before the base class tears
     * down the activity.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(homeworkReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(announcementReceiver)
        disposable?.apply {
            if (!isDisposed) disposable?.dispose()
        }
        super.onDestroy()
    }

    /**
     * Runs the premium/archive gate on every resume to show its prompt again. The returned value
     * is not used, and before the batch loads it only reacts to the archive flag.
     */
    override fun onResume() {
        super.onResume()
        isActionAllowed()
    }
}
