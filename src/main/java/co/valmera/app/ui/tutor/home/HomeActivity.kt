/*
 * Hosts a home screen whose pages sit in a ViewPager driven by a bottom navigation bar, with up to
 * five tabs built from a tabs response that comes either from a startup cache or from a view-model
 * fetch. applyTabsResponse trims the list and hands it to setupTabs. setupTabs builds or reuses
 * one fragment per tab, adds a menu item whose id is the tab's index, then wires the pager so that
 * a bottom-bar tap moves the pager and pageChangeListener reacts to each new page. On each page
 * change the listener swaps menu icons, shows or hides the floating button by fragment type,
 * pauses players outside GrowFragment pages and loads page data lazily. Notification extras read
 * in handleNotificationIntent (batchCode, selectedTabName, pendingMessage) are used later, when
 * fragments are created and the initial tab is selected. The view model feeds tabs, toolbar icons,
 * roadblock images, terms dialogs and one-shot screen launches through LiveData observers
 * registered in onCreate.
 */
package co.valmera.app.ui.tutor.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import analytics.AnalyticsTracker
import co.valmera.app.ui.base.HomeBaseActivity
import co.valmera.app.ui.base.BaseFragment
import common.Status
import attendance.TutorBatchesFragment
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.data.model.tabs.CallHelpModel
import co.valmera.app.ui.common.appSharability.data.AnalyticsEventData
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentsFragment2
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import config.GrowFragment
import databinding.ActivityStudentHomeBinding
import databinding.ToolbarImageBinding
import dialogs.TermsAndConditionsDialog
import utils.ViewUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import listeners.HomeListener
import org.json.JSONObject
import adapters.HomePagerAdapter
import placeholder.EmptyFragment
import events.PlayerActionEvent
import profile.ProfileFragment
import reports.ReportsFragment
import sharedialog.ShareDialog
import sharing.SharingListener
import sheets.PremiumPlanSheet
import startup.AppStartup
import chatsearch.ChatSearchFragment
import storeold.StoreOldFragment
import timetable.TimetableFragment
import toolbar.ToolbarListener
import utils.AppConstants
import utils.AppLogger
import utils.CoachMarkHelper
import utils.DateUtils3
import utils.DeeplinkNavigator
import utils.ErrorLogger
import utils.ImageLoader
import viewmodel.ParentHomeViewModel
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class HomeActivity : HomeBaseActivity(), TutorBatchesFragment.Callback, TimetableFragment.Callback, ChatsListFragment.ChatsListFragmentListener,
        ToolbarListener.Callback, HomeListener.Callback, ProfileFragment.Callback, SharingListener, TermsAndConditionsDialog.Callback {

    /**
     * Assigned in onCreate before any other member touches the views; ToolbarIconTarget also reads
     * it to set bottom-bar icons.
     */
    lateinit var binding: ActivityStudentHomeBinding
    /**
     * Created in setupViewModel, which onCreate calls before setupUi and the observers; every
     * observer and callback below goes through it.
     */
    lateinit var tutorHomeViewModel: ParentHomeViewModel
    /**
     * Call-help data from the latest tabs response that carried one; onPageSelected shows the call
     * button on grow pages only while this is non-null, and onFabClicked hands it to the page.
     */
    private var callHelpModel: CallHelpModel? = null
    /**
     * Batch code read from a batch-request notification's JSON, passed to TutorBatchesFragment
     * when setupTabs creates it.
     */
    private var batchCode: String? = null
    /**
     * Name of the tab to open first. It is set from the PARAM_TAB_NAME extra, from the
     * notification type, or to SCREEN_HOME by openTabByIndex, and selectInitialTab matches it
     * against each tab's screen, ignoring case.
     */
    private var selectedTabName: String? = null
    /**
     * Message parcel from a new-message notification, given to the chats page when setupTabs
     * creates it.
     */
    private var pendingMessage: DbMessage? = null
    /**
     * Pager position of the selected page; since menu item ids equal tab indices, it also serves
     * as a menu item id and index for icons and badges.
     */
    private var currentTabPosition = 0
    /**
     * Tabs now shown, at most five after applyTabsResponse; the tab at index i owns the menu item
     * whose id is i.
     */
    private var bottomTabs: ArrayList<BottomTabs>? = null
    /**
     * Created again on each terms response; it is lateinit, so every use checks isInitialized
     * first.
     */
    lateinit var termsAndConditionsDialog: TermsAndConditionsDialog

    companion object

    /**
     * Central reaction to a page change, whether it comes from a swipe, from a bottom-bar tap
     * (which calls setCurrentItem) or from the manual call in setupViewPagerAndNav.
     */
    val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(i: Int, v: Float, i1: Int) {

        }

        @SuppressLint("RestrictedApi")
        override fun onPageSelected(i: Int) {

            // currentTabPosition still holds the previous page here, so that tab's icon is reset
            // to its unselected imageUrl before the position moves on; the click is logged with
            // the new tab's name and the previous position.
            getBottomTabs()?.let {
                loadMenuIcon(it[currentTabPosition].imageUrl, currentTabPosition)
                trackTabCardClick(it[i].name, currentTabPosition)
            }

            // Updated before refreshFragments and onPageChanged run, so both see the new position.
            currentTabPosition = i
            refreshFragments()
            onPageChanged()

            // Each page is treated as a BaseFragment; getItem returns the fragment at pager
            // position i.
            val activeFrag = (pagerAdapter.getItem(i) as BaseFragment)
            tutorHomeViewModel.shouldHideAddButton()
            // Leaving for any tab that is not a GrowFragment page sends a pause to the player
            // events channel, so playback started inside such a page does not carry on behind
            // another tab.
            if (activeFrag !is GrowFragment) {
                (getActivityContext()?.applicationContext as? ValmeraApplication)?.getPrimaryEvents()?.send(
                    PlayerActionEvent(
                        AppConstants.PlayerAction.PLAYER_ACTION_PAUSE,
                        null
                    )
                )
            }

            // Clears the new-message badge on the page just opened.
            setTabBadgeVisibility(currentTabPosition, false)
            if (activeFrag is TutorBatchesFragment) {
                // && binds tighter than ||, so the add button hides when the user has limited
                // permission and no batch-add permission, or whenever shouldHideAddButton alone is
                // true.
                if (tutorHomeViewModel.isLimitedPermission() && ViewUtils.isFalse(tutorHomeViewModel.getDataManager().getBatchAddPermission())
                    || tutorHomeViewModel.shouldHideAddButton()
                ) binding.fab.hide()
                else {
                    binding.fab.setImageDrawable(resources.getDrawable(R.drawable.ic_add_plus))
                    binding.fab.show()
                }
            } else if (activeFrag is ChatsListFragment) {
                // Opening the chats page subscribes it to tab changes, logs chat_icon_click (with
                // tutor_id only for tutors) and then calls openChatsTab.
                activeFrag.subscribeTabChanges()
                binding.fab.hide()

                val map = HashMap<String, Any>()
                map["screen_name"] = "home"
                if (tutorHomeViewModel.isTutor())
                    map["tutor_id"] = tutorHomeViewModel.getDataManager().getTutorId()
                AnalyticsTracker.logEvent("chat_icon_click", map, this@HomeActivity)

                openChatsTab()
            } else if (activeFrag is ReportsFragment) {
                activeFrag.onTabSelected()
                binding.fab.hide()
            } else if (activeFrag is GrowFragment) {
                // The call button needs all four conditions: call help enabled, the tab's screen
                // being SCREEN_GROW, an organisation not flagged international, and callHelpModel
                // present. Home and store tabs also use GrowFragment pages, so they fall to the
                // screen check and hide the button.
                if (tutorHomeViewModel.isCallHelpEnabled()) {
                    val screen = getBottomTabs()?.get(currentTabPosition)?.screen
                    if (screen == "SCREEN_GROW") {
                        val isOrgInternational = getViewModel().getOrganizationDetails()?.isInternational
                        if (ViewUtils.isFalse(isOrgInternational) && callHelpModel != null) {
                            binding.fab.show()
                            binding.fab.setImageDrawable(resources.getDrawable(R.drawable.ic_call))
                        } else {
                            binding.fab.hide()
                        }
                    } else {
                        binding.fab.hide()
                    }
                } else {
                    binding.fab.hide()
                }
            } else if (activeFrag is ChatSearchFragment) {
                binding.fab.hide()

                // Store tabs without cards are ChatSearchFragment pages, so this is logged as a
                // store click.
                AnalyticsTracker.logEvent("store_icon_click", HashMap<String, Any>(), this@HomeActivity)
            } else if (activeFrag is StoreOldFragment) {
                binding.fab.hide()
            } else if (activeFrag is ProfileFragment) {
                binding.fab.hide()
            } else if (activeFrag is TimetableFragment) {
                binding.fab.setImageDrawable(resources.getDrawable(R.drawable.ic_add_plus))
                binding.fab.show()
            }

            // Lazy load: a page fetches its data the first time it is shown, and only once it is
            // attached; the page the pager opens on is loaded by the post at the end of setupTabs.
            if (!activeFrag.isDataLoaded() && activeFrag.isAdded) activeFrag.loadData()
        }

        override fun onPageScrollStateChanged(i: Int) {}
    }

    override fun checkPermissions(vararg permissions: String) = tutorHomeViewModel.checkPermissions(*permissions)

    /**
     * Called back by the dialog; the guard covers a callback that arrives when no dialog was
     * created in this instance.
     */
    override fun onTermsAccepted() {
        if (::termsAndConditionsDialog.isInitialized)
            termsAndConditionsDialog.dismiss()
        tutorHomeViewModel.acceptTermsAndConditions()
    }

    /**
     * Forwarded only when the profile page is the current one; otherwise the new name is dropped
     * here.
     */
    override fun onNameUpdated(name: String) {
        val activity = (pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment)
        if (activity is ProfileFragment) {
            activity.updateName(name)
        }
    }

    /**
     * Same rule as onNameUpdated: the setting reaches the profile page only while it is showing.
     */
    override fun onCalendarSettingChanged(isCalenderEnable: Boolean) {
        val activity = (pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment)
        if (activity is ProfileFragment) {
            activity.updateCalendarSetting(isCalenderEnable)
        }
    }

    override fun getOrganizationDetails(): OrganizationDetails? {
        return tutorHomeViewModel.getOrganizationDetails()
    }

    /**
     * ViewModelProvider returns the same view model across configuration changes, so its LiveData
     * values outlive recreation of the activity.
     */
    fun setupViewModel() {
        tutorHomeViewModel = ViewModelProvider(this, vmFactory).get(ParentHomeViewModel::class.java)
        getActivityComponent().inject(this)
    }

    /**
     * Every observer uses this activity as lifecycle owner, so callbacks stop once it is
     * destroyed.
     */
    fun observeViewModel() {
        tutorHomeViewModel.getBottomTabsLiveData().observe(this) {
            // Success goes through applyTabsResponse, which also hides the loader; an error only
            // hides the loader and leaves the screen without tabs.
            when (it.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> applyTabsResponse(it.data)
                Status.ERROR -> hideLoading()
            }
        }

        tutorHomeViewModel.getToolbarItemsLiveData().observe(this) {
            if (it.shouldHandle()) addToolbarItems(it.getData())
        }

        tutorHomeViewModel.getOpenCategoryLiveData().observe(this) {
            if (it == true) startCategoryActivity()
        }

        tutorHomeViewModel.getAppSharingLiveData().observe(this) {
            if (it.shouldHandle()) showAppSharing(it.getData())
        }

        // Index 0 opens batch details; any other index selects the home tab. The value is
        // converted with toInt before use.
        tutorHomeViewModel.getTabIndexLiveData().observe(this) {
            when (it.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    it.data?.let { index ->
                        openTabByIndex(index.toInt())
                    }
                }
                Status.ERROR -> hideLoading()
            }
        }

        tutorHomeViewModel.getCustomerFeedbackLiveData().observe(this) {
            when (it.status) {
                // Only a successful feedback result matters; startFeedbackActivity still applies
                // its one-shot flag.
                Status.SUCCESS -> startFeedbackActivity()
                else -> {}
            }
        }

        tutorHomeViewModel.getRoadblockLiveData().observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    // At most one roadblock shows per emission: the first whose category id is not
                    // in the stored id map. Its creative is fetched as a bitmap with submit, which
                    // needs no view, and the listener opens the dialog, so a failed image shows
                    // nothing.
                    it.data?.data?.let { roadblocks ->
                        for (model in roadblocks) {
                            if (getViewModel().getDataManager().getRoadblockIdMap().isEmpty() ||
                                !getViewModel().getDataManager().getRoadblockIdMap().containsKey(model.roadblockCategoryId)
                            ) {
                                Glide.with(this).asBitmap().load(model.creative)
                                    .listener(
                                        RoadblockImageListener(
                                            model,
                                            this
                                        )
                                    ).submit()
                                break
                            }
                        }
                    }
                }
                else -> {}
            }
        }

        tutorHomeViewModel.getTermsAndConditionsLiveData().observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    it.data?.let { meta ->
                        // Re-created, the screen hears the kept terms and then its own fetch: one dialog replaces the other.
                        if (::termsAndConditionsDialog.isInitialized) termsAndConditionsDialog.dismissAllowingStateLoss()
                        // Kept in the field so that onTermsAccepted can dismiss this dialog.
                        termsAndConditionsDialog = TermsAndConditionsDialog(meta, this)
                        termsAndConditionsDialog.show(supportFragmentManager, HomeActivity::class.java.simpleName)
                    }
                }
                else -> {}
            }
        }
    }

    override fun getViewBinding(): ActivityStudentHomeBinding = binding

    /**
     * An explicit PARAM_TAB_NAME wins; the notification type is read only when that name is absent
     * or empty. Example: type BATCH_REQUEST with a param_json_object holding a batchCode sets
     * batchCode and targets BatchStudentsFragment2.TAG, while NEW_MESSAGE keeps the message and
     * targets the chats tab. Unknown types change nothing, and any exception is logged, not
     * thrown.
     */
    @SuppressLint("RtlHardcoded")
    override fun handleNotificationIntent() {
        try {
            intent?.let {
                selectedTabName = it.getStringExtra("PARAM_TAB_NAME")

                if (TextUtils.isEmpty(selectedTabName)) {
                    val type = intent.getStringExtra("type")
                    type?.let {
                        when (it) {
                            AppConstants.NotificationType.BATCH_REQUEST.value -> {
                                val jsonString = intent.getStringExtra("param_json_object")
                                if (jsonString != null) {
                                    // A malformed JSON string throws here and lands in the catch,
                                    // so the tab name stays unset.
                                    batchCode = JSONObject(jsonString).optString("batchCode")
                                }
                                selectedTabName = BatchStudentsFragment2.TAG
                            }
                            AppConstants.NotificationType.SMS_REMINDER.value -> {
                                handleSmsReminder()
                            }
                            AppConstants.NotificationType.FEES_PAID_ONLINE.value -> {
                                handleFeesPaidOnline()
                            }
                            AppConstants.NotificationType.PREMIUM_EXPIRY_REMIND.value -> {
                                // Premium-expiry reminders open the side drawer instead of
                                // choosing a tab.
                                binding.drawerLayout.openDrawer(Gravity.LEFT)
                            }
                            AppConstants.NotificationType.NEW_MESSAGE.value -> {
                                pendingMessage = intent.getParcelableExtra("param_message")
                                selectedTabName = AppConstants.HomeTab.CHATS.value
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            AppLogger.log(HomeActivity::class.java.simpleName, "Handle notification ERROR : ")
            ErrorLogger.logException(ex)
        }
    }

    /**
     * Order matters: the binding exists before setupUi, and the view model before anything reads
     * it. Observers are registered after fetchInitialData, which is fine because LiveData replays
     * its latest value to a new observer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStudentHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupViewModel()
        setupUi()

        tutorHomeViewModel.fetchInitialData()
        openMaterialIfRequested()
        observeViewModel()

        // Cached data is synced only when the application has caching enabled.
        if ((application as ValmeraApplication).isCacheEnabled) getViewModel().syncCachedData()
    }

    /**
     * When the launch intent asks for SCREEN_MATERIAL (ignoring case), the materials screen opens
     * on top, receiving the tab name and video id extras.
     */
    private fun openMaterialIfRequested() {
        val activityName = intent.getStringExtra("PARAM_ACTIVITY_NAME")
        if (activityName != null && activityName.equals("SCREEN_MATERIAL", true)) {
            FreeResourcesActivity.start(this, intent.getStringExtra("PARAM_TAB_NAME"),
                intent.getStringExtra("PARAM_VIDEO_ID"))
        }
    }

    /**
     * The lifecycle callbacks relay player commands on the application's primary events channel:
     * pause on pause and destroy, stop on stop, resume on resume. Nothing is sent if the context
     * is not a ValmeraApplication.
     */
    override fun onDestroy() {
        super.onDestroy()

        (getActivityContext()?.applicationContext as? ValmeraApplication)?.getPrimaryEvents()?.send(
            PlayerActionEvent(
                AppConstants.PlayerAction.PLAYER_ACTION_PAUSE,
                null
            )
        )
    }

    override fun onStop() {
        super.onStop()

        (getActivityContext()?.applicationContext as? ValmeraApplication)?.getPrimaryEvents()?.send(
            PlayerActionEvent(
                AppConstants.PlayerAction.PLAYER_ACTION_STOP,
                null
            )
        )
    }

    override fun onPause() {
        super.onPause()

        (getActivityContext()?.applicationContext as? ValmeraApplication)?.getPrimaryEvents()?.send(
            PlayerActionEvent(
                AppConstants.PlayerAction.PLAYER_ACTION_PAUSE,
                null
            )
        )
    }

    override fun onResume() {
        super.onResume()

        (getActivityContext()?.applicationContext as? ValmeraApplication)?.getPrimaryEvents()?.send(
            PlayerActionEvent(
                AppConstants.PlayerAction.PLAYER_ACTION_RESUME,
                null
            )
        )
    }

    /**
     * A socket event with context chat and type message (both compared ignoring case) lights the
     * badge on the chats tab unless that tab is already showing; a null context or type is
     * ignored.
     */
    override fun onSocketEvent(gse: GlobalSocketEvent) {
        super.onSocketEvent(gse)
        if (gse.context != null) {
            if (gse.context!!.equals("chat", true)) {
                if (gse.type != null) {
                    if (gse.type!!.equals("message", true)) {
                        val index = getBottomTabs()?.let { getTabIndex("SCREEN_CHATS", it) }
                        index?.let {
                            if (it != currentTabPosition)
                                setTabBadgeVisibility(it, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the pager and bottom bar from tabs; a null list does nothing. Each call appends pages
     * and menu items to whatever pagerAdapter and the menu already hold.
     */
    fun setupTabs(tabs: ArrayList<BottomTabs>?, subscription: FixedModel?) {

        if (tabs == null) return

        setBottomTabs(tabs)

        val menu = binding.bottomView.menu
        for ((index, tabItem) in tabs.withIndex()) {
            // After recreation the fragment manager may already hold this tab's page; reusing it
            // avoids a second copy, and a new fragment is built only when none is found.
            var fragment: Fragment? = HomePagerAdapter.findFragment(supportFragmentManager, binding.viewPagerHome.id,
                pagerAdapter.getTabPosition(tabItem.name))

            // A missing or unknown screen value gets an EmptyFragment, so pager positions still
            // line up with tab indices.
            fragment = fragment ?: if (tabItem.screen != null) {
                when (tabItem.screen) {
                    "SCREEN_BATCHES" -> TutorBatchesFragment.newInstance(
                        batchCode,
                        selectedTabName
                    )
                    "SCREEN_PROFILE" -> ProfileFragment.newInstance(
                        tutorHomeViewModel.getCurrentUser().id,
                        ""
                    )
                    "SCREEN_TIMETABLE" -> TimetableFragment.newInstance()
                    "SCREEN_REPORTS" -> ReportsFragment.newInstance()
                    "SCREEN_STORE_OLD" -> {
                        // The store-old page receives PARAM_TAB_ID when the intent has it,
                        // otherwise an empty id.
                        val tabId = if (intent.hasExtra("PARAM_TAB_ID"))
                            intent.getStringExtra("PARAM_TAB_ID") else ""
                        if (tabId != null) StoreOldFragment.newInstance(tabId) else null
                    }
                    "SCREEN_CHATS" -> ChatsListFragment.newInstanceWithMessage(pendingMessage)
                    "SCREEN_STORE" -> {
                        if (tabItem.hasStoreCards)
                            // Store tabs with cards use a GrowFragment page; the search flag is
                            // passed as 1 or 0.
                            GrowFragment.newStoreInstance(tabItem.query, null, if (tabItem.showSearchView) 1 else 0, tabItem.refTabCategoryId, false, "SCREEN_STORE")
                        else ChatSearchFragment.newInstance(
                            tabItem.query, if (intent.hasExtra("PARAM_TAB_ID"))
                                intent.getStringExtra("PARAM_TAB_ID") else "", false
                        )
                    }
                    "SCREEN_GROW" -> {
                        GrowFragment.newInstance(
                            tabItem.query,
                            null,
                            false,
                            tabItem.screen
                        )
                    }
                    "SCREEN_HOME" -> {
                        GrowFragment.newInstance(
                            tabItem.query,
                            subscription,
                            false,
                            tabItem.screen
                        )
                    }
                    else -> {
                        EmptyFragment()
                    }
                }
            } else {
                EmptyFragment()
            }

            pagerAdapter.addFragment(fragment, tabItem.name)
            // The bottom bar holds at most five items. Each item's id is its tab's index, and
            // setSelectedItemId, badges and icon loads all depend on that.
            if (menu.size() < 5) {
                menu.add(0, index, 0, tabItem.name).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                // Only the first item, selected at start, gets its selected icon; every later item
                // loads its plain icon.
                loadMenuIcon(if (menu.size() == 1) tabItem.selectedImageUrl else tabItem.imageUrl, index)

                if (ViewUtils.isTrue(tabItem.isHighlighted)) {
                    showHighlightBadge(tabItem)
                }
            }
        }

        // Tabs flagged isNew get a badge view added straight into the item view at the same index;
        // the bar's first child is cast to its menu view.
        tabs.forEachIndexed { index, item ->
            if (item.isNew == AppConstants.YesNo.YES.value) {
                val menuItem = binding.bottomView.getChildAt(
                    0
                ) as BottomNavigationMenuView

                val itemView = menuItem.getChildAt(index) as BottomNavigationItemView

                LayoutInflater.from(this)
                    .inflate(R.layout.view_new_badge, itemView, false)?.let {
                        itemView.addView(it)
                    }
            }
        }

        binding.viewPagerHome.adapter = pagerAdapter
        // Every page stays alive while swiping, so loaded data and the isDataLoaded flag persist
        // and refreshFragments can reach all pages.
        binding.viewPagerHome.offscreenPageLimit = pagerAdapter.count
        binding.tabLayout.setupWithViewPager(binding.viewPagerHome)
        setupViewPagerAndNav()

        // Sets the floating button for the page the pager opens on. On SCREEN_GROW the button
        // hides only when the organisation is international and there is no call help; any other
        // case shows the call icon, a looser rule than the one onPageSelected uses.
        val activeCard = tabs[binding.viewPagerHome.currentItem].screen
        if (activeCard != null) {
            when (activeCard) {
                "SCREEN_GROW" -> {
                    val isOrgInternational = getViewModel().getOrganizationDetails()?.isInternational
                    if (ViewUtils.isTrue(isOrgInternational) && callHelpModel == null) {
                        binding.fab.hide()
                    } else {
                        binding.fab.setImageDrawable(resources.getDrawable(R.drawable.ic_call))
                        binding.fab.show()
                    }
                }
                "SCREEN_TIMETABLE" -> {
                    binding.fab.show()
                }
                "SCREEN_BATCHES" -> {
                    binding.fab.show()
                }
            }
        }

        // The pager attaches its pages on its first layout, after this: the page it opens on loads then.
        val firstPage = binding.viewPagerHome.currentItem
        binding.viewPagerHome.post {
            try {
                // The position was captured before posting; a page that is not a BaseFragment or
                // not yet attached is skipped.
                val frag = pagerAdapter.getItem(firstPage) as? BaseFragment
                if (frag != null && frag.isAdded) frag.loadData()
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }
    }

    /**
     * isSyncEnabled acts as a one-shot flag: it is cleared before launching, so a later success
     * does not open feedback again.
     */
    private fun startFeedbackActivity() {
        if ((application as ValmeraApplication).isSyncEnabled) {
            (application as ValmeraApplication).isSyncEnabled = false
            startActivity(Intent(getActivityContext(), FeedbackActivity::class.java))
        }
    }

    /**
     * isFirstRun is cleared before launching, so the category screen opens at most once while it
     * stays false.
     */
    private fun startCategoryActivity() {
        if (ValmeraApplication.isFirstRun) {
            ValmeraApplication.isFirstRun = false
            startActivity(Intent(getActivityContext(), CategoryActivity::class.java))
        }
    }

    /**
     * navigateToRequestedTab only posts the selection, so by the time it runs the bottom-bar
     * listener set below is in place and moves the pager.
     */
    private fun setupViewPagerAndNav() {
        binding.viewPagerHome.addOnPageChangeListener(pageChangeListener)
        selectedTabName?.let {
            navigateToRequestedTab()
            // A PARAM_BATCH_CODE extra also triggers a batch-details fetch, but only when a tab
            // name was requested.
            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
                if (ViewUtils.isNotEmpty(batchCode))
                    tutorHomeViewModel.fetchBatchDetails(batchCode)
            }
        }

        // The menu item id indexes bottomTabs, the adapter maps that tab's name to a pager
        // position, and the tab's selected icon is swapped in; returning true marks the item as
        // selected.
        binding.bottomView.setOnNavigationItemSelectedListener { menuItem ->

            binding.viewPagerHome.setCurrentItem(pagerAdapter.getTabPosition(getBottomTabs()?.get(menuItem.itemId)?.name),
                true)

            // The tab is found again by title, so two tabs with the same name resolve to the
            // first.
            val bottomAppBarTab = getBottomTabs()?.firstOrNull { it.name == menuItem.title }

            bottomAppBarTab?.selectedImageUrl?.let {
                loadMenuIcon(it, menuItem.itemId)
            }

            return@setOnNavigationItemSelectedListener true
        }
        // Page 0 is not passed to onPageSelected here; its button is set at the end of setupTabs.
        if (binding.viewPagerHome.currentItem > 0) pageChangeListener.onPageSelected(binding.viewPagerHome.currentItem)
        binding.bottomView.setSelectedItemId(currentTabPosition)
    }

    /**
     * The action depends on the current page: add a batch (logged for tutors), add a timetable
     * entry, start a chat, or show call help when callHelpModel is set. Other pages do nothing,
     * and errors are logged.
     */
    override fun onFabClicked() {
        try {
            val activeFragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)
            if (activeFragment is TutorBatchesFragment) {
                activeFragment.onAddBatchClicked()
                if (tutorHomeViewModel.isTutor()) {
                    val map = HashMap<String, Any>()
                    map["screen_name"] = "batch"
                    map["tutor_id"] = tutorHomeViewModel.getTutorDetails().tutorId
                    AnalyticsTracker.logEvent("batch_listing_add_icon_click", map, this)
                }
            } else if (activeFragment is TimetableFragment) activeFragment.onAddClicked()
            else if (activeFragment is ChatsListFragment) activeFragment.startNewChat()
            else if (activeFragment is GrowFragment) {
                callHelpModel?.let { callHelpModel ->
                    activeFragment.showCallHelp(callHelpModel)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Tabs cached at startup are used first and no fetch is made. The reviewer flag is stored as
     * -1 when the cache has no data or no value, and a positive renderMode is reset to 0. Without
     * a cache, the fetched result arrives through the tabs observer.
     */
    override fun loadBottomTabs() {
        if (AppStartup.getCachedBottomTabs() != null) {
            val cachedData = AppStartup.getCachedBottomTabs()
            tutorHomeViewModel.getDataManager().setIsReviewer(if (cachedData != null && cachedData.data != null) cachedData.data?.isReviewer
                    ?: -1 else -1)
            applyTabsResponse(cachedData)

            if (ValmeraApplication.renderMode > 0)
                ValmeraApplication.renderMode = 0
        } else {
            tutorHomeViewModel.fetchBottomTabs()
        }
    }

    /**
     * Index 0 skips tab selection and opens batch details from the intent; any other index selects
     * the SCREEN_HOME tab.
     */
    private fun openTabByIndex(index: Int) {
        if (index == 0) {
            openBatchDetails()
            return
        }

        selectedTabName = "SCREEN_HOME"
        navigateToRequestedTab()
    }

    /**
     * Opens batch details through a deeplink built from intent extras. The batch tab defaults to
     * OVERVIEW, and without a batch code nothing happens.
     */
    private fun openBatchDetails() {
        val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        var batchTabName = intent.getStringExtra("PARAM_BATCH_TAB_NAME")
        val videoId = intent.getStringExtra("PARAM_VIDEO_ID")
        if (TextUtils.isEmpty(batchTabName)) batchTabName = "OVERVIEW"

        if (!TextUtils.isEmpty(batchCode)) {
            val deeplink = DeeplinkModel()
            deeplink.screen = "SCREEN_BATCH_DETAILS"
            deeplink.paramOne = batchCode
            deeplink.paramTwo = batchTabName
            deeplink.paramThree = videoId

            DeeplinkNavigator.navigate(this, deeplink, null)
        }
    }

    /**
     * Example: a response with seven tabs keeps the first five, matching the menu limit in
     * setupTabs. callHelpModel is replaced only when the response carries call help, so an earlier
     * value survives otherwise.
     */
    private fun applyTabsResponse(tabsResponse: BottomTabsResponse?) {
        hideLoading()

        tabsResponse?.data?.callHelp?.let {
            callHelpModel = it
        }

        tabsResponse?.data?.tabs?.let { tabs ->
            if (ViewUtils.isGreaterThan(tabs.size, 5)) {
                setupTabs(ArrayList(tabs.subList(0, 5)), tabsResponse.data?.subscription)
            } else {
                setupTabs(tabs, tabsResponse.data?.subscription)
            }
        }
    }

    /**
     * A deeplink on the item is followed; an item without one does nothing on tap.
     */
    private fun onToolbarItemClicked(toolbarItem: ToolbarItem) {
        toolbarItem.deeplink?.let {
            DeeplinkNavigator.navigate(this, it, null)
        }

        when (toolbarItem.deeplink?.screen) {
            "SCREEN_MARKETING_COLLATERAL" -> {
            }
        }
    }

    /**
     * Each item with an icon URL gets its own inflated image view appended to the container. Items
     * without an icon are skipped entirely, coach mark included, and a second call adds more views
     * instead of replacing the old ones.
     */
    fun addToolbarItems(toolbarItems: ArrayList<ToolbarItem>?) {
        if (toolbarItems.isNullOrEmpty()) return

        for (item in toolbarItems) {
            if (item.iconUrl.isNullOrEmpty()) continue

            val viewBinding = ToolbarImageBinding.inflate(LayoutInflater.from(this))
            ImageLoader.loadImage(viewBinding.toolbarImage, item.iconUrl)
            binding.toolbarItemsContainer.addView(viewBinding.root)

            viewBinding.toolbarImage.setOnClickListener {
                onToolbarItemClicked(item)
            }
            showCoachMarkIfNeeded(item, viewBinding.toolbarImage)
        }
    }

    /**
     * indexOf relies on BottomTabs equality to find the tab's position, then shows that item's
     * badge in green.
     */
    private fun showHighlightBadge(tabItem: BottomTabs) {
        val index = getBottomTabs()?.indexOf(tabItem)
        index?.let {
            val menu = binding.bottomView.menu
            val badge = binding.bottomView.getOrCreateBadge(
                menu.getItem(it).itemId
            )
            badge.isVisible = true
            badge.backgroundColor = Color.GREEN
        }
    }

    /**
     * Loads the icon scaled to 48 pixels; the menu item is looked up only when the image arrives,
     * so an id with no item is ignored.
     */
    private fun loadMenuIcon(imageUrl: String?, menuItemId: Int) {
        Glide.with(baseContext).applyDefaultRequestOptions(RequestOptions().override(48)).asBitmap().load(imageUrl).into(object : SimpleTarget<Bitmap>() {

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val bitmap = resource
                binding.bottomView.menu.findItem(menuItemId)?.icon = BitmapDrawable(resources, bitmap)
            }

            override fun onLoadFailed(drawable: Drawable?) {
                super.onLoadFailed(drawable)
                // Retry over plain http when the https load fails
                Glide.with(baseContext).asBitmap().load(imageUrl?.let {
                    it.replace("https://", "http://")
                }).into(ToolbarIconTarget(this@HomeActivity, menuItemId))
            }
        })
    }

    /**
     * The balloon is drawn under the icon only when text, CTA text and visibility count are all
     * present.
     */
    private fun showCoachMark(item: ToolbarItem, view: ImageView) {
        val coachMark = item.coachMark ?: return

        if (coachMark.coachMarkText != null && coachMark.ctaText != null && coachMark.visibilityCount != null) {
            CoachMarkHelper.createBalloon(
                this,
                coachMark.coachMarkText,
                coachMark.ctaText,
                coachMark.visibilityCount,
                tutorHomeViewModel.getDataManager()
            ).showAlignBottom(view)
        }
    }

    /**
     * Shows a toolbar coach mark at most visibilityCount times, and after the first showing no
     * more than once per formatted date. The count and date are stored once for all items.
     * Example: visibilityCount 3 and two items with coach marks on a fresh install: the first
     * shows (count 1, today's date) and the second is skipped; on each later date the first shows
     * again until the count reaches 3.
     */
    private fun showCoachMarkIfNeeded(item: ToolbarItem, view: ImageView) {
        val coachMark = item.coachMark ?: return
        if (!coachMark.coachMarkText.isNullOrEmpty() && !coachMark.ctaText.isNullOrEmpty() && coachMark.visibilityCount != null) {
            // A zero or negative visibility count turns the coach mark off.
            if (coachMark.visibilityCount == 0 || coachMark.visibilityCount <= 0) return

            val date = Date()
            val formatter = SimpleDateFormat(DateUtils3.DATE_FORMAT, Locale.getDefault())
            val currentDate = formatter.format(date)
            if (tutorHomeViewModel.getDataManager().getCoachMarkShownCount() == 0) {
                showCoachMark(item, view)
                val date = Date()
                val formatter = SimpleDateFormat(DateUtils3.DATE_FORMAT, Locale.getDefault())
                val currentDate = formatter.format(date)

                getViewModel().getDataManager().setCoachMarkShownCount(getViewModel().getDataManager().getCoachMarkShownCount() + 1)
                tutorHomeViewModel.getDataManager().setCoachMarkShownDate(currentDate)
                Log.d("shown_counter", "shown :" + tutorHomeViewModel.getDataManager().getCoachMarkShownCount())
            } else if (tutorHomeViewModel.getDataManager().getCoachMarkShownCount() < coachMark.visibilityCount && tutorHomeViewModel.getDataManager().getCoachMarkShownDate() != currentDate) {
                showCoachMark(item, view)
                tutorHomeViewModel.getDataManager().setCoachMarkShownCount(tutorHomeViewModel.getDataManager().getCoachMarkShownCount() + 1)
                tutorHomeViewModel.getDataManager().setCoachMarkShownDate(currentDate)
            }
        }
    }

    override fun getBottomTabs() = bottomTabs
    fun setBottomTabs(tabs: ArrayList<BottomTabs>?) {
        bottomTabs = tabs
    }

    /**
     * True only while the chats page is on screen.
     */
    override fun shouldSubscribeTabs(): Boolean {
        return (pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment) is ChatsListFragment
    }

    /**
     * The selection is posted so it runs after the pager and bottom bar are set up; when no tabs
     * are loaded, the request is logged and dropped.
     */
    private fun navigateToRequestedTab() {
        val tabs = getBottomTabs()
        if (tabs == null) {
            ErrorLogger.logException(Exception("Error: Can't navigate to specific tab as tabs are empty"))
            return
        }
        binding.viewPagerHome.post {
            selectInitialTab(tabs)
        }
    }

    /**
     * i is a menu position. The badge is created on first use, reused afterwards, and always
     * green.
     */
    private fun setTabBadgeVisibility(i: Int, isVisibile: Boolean) {
        val menu = binding.bottomView.menu
        val itemId = menu.getItem(i).itemId
        binding.bottomView.getOrCreateBadge(itemId).isVisible = isVisibile
        binding.bottomView.getOrCreateBadge(itemId).backgroundColor = Color.GREEN
    }

    /**
     * Picks the first tab whose screen matches selectedTabName, ignoring case. A SCREEN_STORE
     * request with no match falls back to a SCREEN_STORE_OLD tab, the last one if there are
     * several. Selecting the bottom item moves the pager through the bottom-bar listener, and an
     * index outside the menu is ignored.
     */
    private fun selectInitialTab(tabs: ArrayList<BottomTabs>) {
        if (tabs.isNullOrEmpty()) return
        var index = -1
        for ((i, item) in tabs.withIndex()) {
            if (item.screen != null && item.screen.equals(selectedTabName, true)) {
                index = i
                break
            }
        }

        // Check for store old cards
        if (index == -1 && selectedTabName.equals("SCREEN_STORE", true)) {
            for ((i, item) in tabs.withIndex())
                if (item.screen != null && item.screen.equals(
                        "SCREEN_STORE_OLD",
                        true
                    )
                ) index =
                    i
        }

        if (index != -1 && index < binding.bottomView.menu.size()) binding.bottomView.setSelectedItemId(index)
    }

    override fun onToolbarRefresh() {
        handleActionRequest()
    }

    /**
     * Only the feature name is kept from incoming analytics data before the share dialog shows;
     * the launch is then logged with that name and the template's app name.
     */
    private fun showAppSharing(data: AppSharingData?) {
        if (data == null) return
        data.analyticsEventData =
            AnalyticsEventData(data.analyticsEventData?.featureName, null)
        ShareDialog.create(this, data, this).show()

        trackAchievementLaunch(data.analyticsEventData?.featureName, data.templateType?.appName)
    }

    private fun showInfoSheet() {
        PremiumPlanSheet().show(supportFragmentManager, PremiumPlanSheet.TAG)
    }

    /**
     * Analytics failures are logged and swallowed, so switching tabs carries on.
     */
    private fun trackTabCardClick(tabName: String?, position: Int) {
        try {
            val map = HashMap<String, Any>()
            map["screen_name"] = "home"
            tabName?.let {
                map["tab_name"] = it
            }
            map["position"] = position

            AnalyticsTracker.logEvent("tab_card_click", map, this)
        } catch (ex: Exception) {
            ErrorLogger.logException(ex)
        }
    }

    /**
     * The template's app name is logged under achieved_number, and tutor_id is added only for
     * tutors.
     */
    private fun trackAchievementLaunch(featureName: String?, templateName: String?) {
        try {
            val map = HashMap<String, Any>()
            featureName?.let {
                map["feature_name"] = it
            }
            templateName?.let {
                map["achieved_number"] = it
            }
            map["screen_name"] = "home"

            if (getViewModel().isTutor()) {
                map["tutor_id"] = getViewModel().getDataManager().getTutorId()
            }
            AnalyticsTracker.logEvent("shareability_achievement_app_launch", map, this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    override fun getViewModel(): ParentHomeViewModel = tutorHomeViewModel

    /**
     * Visits every page, since all stay alive: batches and timetable refresh, and the chats page
     * clears an empty search. onPageSelected calls this on every page change.
     */
    fun refreshFragments() {
        try {
            (0 until pagerAdapter.count).forEach {
                val fragment = pagerAdapter.getItem(it)
                when (fragment) {
                    is TutorBatchesFragment -> fragment.refresh()
                    is ChatsListFragment -> fragment.clearSearchIfEmpty()
                    is TimetableFragment -> fragment.refresh()
                }
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ex)
        }
    }
}
