/*
 * Runs the parent home screen: a ViewPager of tab fragments paired with a bottom navigation menu,
 * both built from a tab list the view model loads. onCreate binds the layout, creates the view
 * model, starts the initial fetch and observes its LiveData; a successful tabs response reaches
 * setupTabs, which builds or reuses one fragment per tab, adds up to five menu items with remote
 * icons, attaches the pager and then calls setupNavigation to link menu selection and page
 * changes. Menu item ids are assigned as indices into bottomTabs, and several methods rely on id,
 * tab index and pager position being the same number. Launch-intent extras fill batchCode, tabName
 * and message, which are read later when fragments are created and when a start tab is chosen.
 * Lifecycle callbacks send pause, resume or stop player events through the application's event
 * channel.
 */
package co.valmera.app.ui.parent.home

import analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import attendance.AttendanceFragment
import co.valmera.app.ui.base.HomeBaseActivity
import co.valmera.app.ui.base.BaseFragment
import common.Status
import batches.BatchesFragment
import chatsearch.ChatSearchFragment
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import databinding.ActivityStudentHomeBinding
import events.PlayerActionEvent
import config.GrowFragment
import listeners.HomeListener
import org.json.JSONObject
import adapters.HomePagerAdapter
import viewmodel.ParentHomeViewModel
import placeholder.EmptyFragment
import profile.ProfileFragment
import reports.ReportsFragment
import storeold.StoreOldFragment
import timetable.TimetableFragment
import toolbar.ToolbarListener
import utils.AppConstants
import utils.AppLogger
import utils.DeeplinkNavigator
import utils.ErrorLogger
import utils.ViewUtils

/**
 * Acts as the callback target for several fragments and the toolbar; most callbacks look up the
 * pager's current page and act only when it is the expected fragment type.
 */
class ParentHomeActivity : HomeBaseActivity(), BatchesFragment.BatchesFragmentListener,
    TimetableFragment.TimetableFragmentListener,
    ChatsListFragment.ChatsListFragmentListener, ToolbarListener.Callback, HomeListener.Callback,
    ProfileFragment.Callback {

    /**
     * Created in initViewModel, which onCreate runs before anything that fetches or observes.
     */
    lateinit var parentHomeViewModel: ParentHomeViewModel

    /**
     * Set by handleNotificationIntent and passed into BatchesFragment.newInstance when the batches
     * page is built.
     */
    var batchCode: String? = null
    /**
     * Holds a screen name that scheduleInitialTabSelection matches against tab.screen; values that
     * match no tab leave the selection unchanged.
     */
    var tabName: String? = null
    /**
     * Set only for new-message notifications and handed to the chats fragment factory in
     * setupTabs.
     */
    var message: DbMessage? = null

    /**
     * The tabs actually installed, at most five; null until the first successful tabs response, so
     * readers go through ?.
     */
    private var bottomTabs: ArrayList<BottomTabs>? = null

    /**
     * The page that was selected before the current change; onPageSelected reads it to restore
     * that tab's normal icon before overwriting it.
     */
    private var currentPosition = 0

    lateinit var binding: ActivityStudentHomeBinding

    private fun initViewModel() {
        // vmFactory and getAppComponent come from the base activity.
        parentHomeViewModel = ViewModelProvider(this, vmFactory)[ParentHomeViewModel::class.java]
        getAppComponent().inject(this)
    }

    private fun setupNavigation() {

        binding.viewPagerHome.addOnPageChangeListener(pageChangeListener)

        // A start tab is chosen only when tabName is set; a non-empty PARAM_BATCH_CODE extra also
        // triggers a batch details fetch in that case.
        tabName?.let {
            scheduleInitialTabSelection()
            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
                if (ViewUtils.isNotNullOrEmpty(batchCode)) {
                    parentHomeViewModel.fetchBatchDetails(batchCode)
                }
            }
        }

        // The item id equals the tab's index, so bottomTabs[itemId].name gives the page name and
        // the adapter turns it into a pager position; for example id 2 selects the page registered
        // under bottomTabs[2].name. The selected icon is then found by matching the item title to
        // a tab name, and returning true marks the item as selected.
        binding.bottomView.setOnNavigationItemSelectedListener { item ->
            val screenName: String? = bottomTabs?.get(item.itemId)?.name
            val position: Int = pagerAdapter.getPosition(screenName)
            binding.viewPagerHome.setCurrentItem(position, true)

            bottomTabs?.let {
                val selectedTab = it.firstOrNull { tab ->
                    tab.name == item.title
                }
                selectedTab?.selectedImageUrl?.let { url ->
                    loadTabIcon(url, item.itemId)
                }
            }
            if (bottomTabs?.get(item.itemId)?.screen == "SCREEN_STORE") {
                AnalyticsTracker.sendEvent("store_icon_click", HashMap<String, Any>(), this)
            }
            true
        }
        // Adding the listener does not replay the current page, so the page reaction is run by
        // hand when the pager is not on the first page.
        if (binding.viewPagerHome.currentItem > 0) {
            pageChangeListener.onPageSelected(binding.viewPagerHome.currentItem)
        }
        // Keeps the menu in step with the pager, using the pager position directly as the menu
        // item id.
        if (bottomTabs?.get(binding.viewPagerHome.currentItem) != null) {
            binding.bottomView.selectedItemId = binding.viewPagerHome.currentItem
        }
    }

    /**
     * Reacts to every page change, whether from a swipe or from the bottom navigation.
     */
    val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageScrollStateChanged(state: Int) {}
        @SuppressLint("RestrictedApi")
        override fun onPageSelected(position: Int) {
            // Restores the unselected icon of the page being left while currentPosition still
            // points to it; the selected icon for the new page is loaded by the navigation
            // listener.
            bottomTabs?.let { loadTabIcon(it[currentPosition].imageUrl, currentPosition) }
            currentPosition = position
            refreshFragments()
            onPageChanged()
            // Every page is expected to be a BaseFragment; the cast throws otherwise.
            val fragment = pagerAdapter.getItem(position) as BaseFragment
            // Leaving for any page that is not a GrowFragment pauses the player.
            if (!(fragment is GrowFragment)) {
                (getActivityContext()?.applicationContext as? ValmeraApplication)?.getPrimaryEvents()
                    ?.send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))
            }
            // Clears the message badge that onSocketEvent may have set on this tab.
            showBadge(currentPosition, false)
            // The chats page subscribes to tab changes, logs an analytics event and opens the
            // chats tab; the listed non-chat pages hide the FAB, and any other type leaves the FAB
            // as it is.
            when (fragment) {
                is ChatsListFragment -> {
                    fragment.subscribeTabChanges()
                    AnalyticsTracker.sendEvent(
                        "chat_icon_click",
                        hashMapOf<String, Any>("screen_name" to "home"),
                        this@ParentHomeActivity
                    )
                    openChatsTab()
                }
                is ReportsFragment -> {
                    binding.fab.hide()
                }
                is GrowFragment -> {
                    binding.fab.hide()
                }
                is ChatSearchFragment -> {
                    binding.fab.hide()
                }
                is ProfileFragment -> {
                    binding.fab.hide()
                }
                is StoreOldFragment -> {
                    binding.fab.hide()
                }
            }

            // Loads each page at most once, and only once it is attached to the activity.
            if (!fragment.isDataLoaded() && fragment.isAdded) {
                fragment.loadData()
            }
        }
    }

    /**
     * position is an index into the menu; getOrCreateBadge makes the badge on first use, and flag
     * only toggles its visibility.
     */
    private fun showBadge(position: Int, flag: Boolean) {
        val menuItemId = binding.bottomView.menu.getItem(position).itemId
        binding.bottomView.getOrCreateBadge(menuItemId).isVisible = flag
        binding.bottomView.getOrCreateBadge(menuItemId).setBackgroundColor(Color.GREEN)
    }

    /**
     * position is used as a menu item id in findItem, which matches the menu index because ids are
     * assigned as indices; findItem returning null skips the update.
     */
    private fun loadTabIcon(url: String?, position: Int) {
        Glide.with(baseContext).applyDefaultRequestOptions(RequestOptions().override(48)).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                binding.bottomView.menu.findItem(position)?.icon = BitmapDrawable(resources, resource)
            }

            // The second attempt has no failure handler, so if it also fails the item keeps its
            // current icon.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                // retry over plain http
                Glide.with(baseContext).asBitmap().load(url?.replace("https://", "http://")).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        binding.bottomView.menu.findItem(position)?.icon = BitmapDrawable(resources, resource)
                    }
                })
            }

        })
    }

    /**
     * The update is dropped unless the profile page is on screen.
     */
    override fun onWhatsappButtonVisibilityChanged(showOpenWhatsappButton: Boolean) {
        val fragment: BaseFragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment
        if (fragment is ProfileFragment) {
            fragment.setOpenWhatsappButtonVisibility(showOpenWhatsappButton)
        }
    }

    override fun getViewModel(): ParentHomeViewModel {
        return parentHomeViewModel
    }

    override fun onToolbarRefresh() {
        handleActionRequest()
    }

    private fun observeViewModel() {
        // Tabs response: more than five tabs are cut to the first five to fit the menu cap; for
        // seven tabs subList(0, 5) is copied into a new ArrayList, so bottomTabs does not hold a
        // view of the response list.
        getViewModel().getBottomTabsLiveData().observe(this, Observer { response ->
            when (response.status) {
                Status.LOADING -> showLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    val bottomTabs = response.data?.data?.tabs
                    bottomTabs?.let {
                        if (ViewUtils.hasAtLeast(it.size, 5)) {
                            setupTabs(ArrayList(it.subList(0, 5)), response.data?.data?.subscription)
                        } else {
                            setupTabs(it, response.data?.data?.subscription)
                        }
                    }
                }
                Status.ERROR -> hideLoading()
                else -> {
                }
            }
        })

        // The value arrives as text and is parsed to a position; 0 opens batch details and any
        // other number selects the home screen tab.
        getViewModel().getTabIndexLiveData().observe(this, Observer { response ->
            when (response.status) {
                Status.LOADING -> {
                    showLoading()
                }
                Status.SUCCESS -> {
                    hideLoading()
                    response.data?.let {
                        navigateToPosition(Integer.parseInt(it))
                    }
                }
                Status.ERROR -> {
                    hideLoading()
                }
                else -> {
                }
            }
        })

        // Only an explicit true opens the category screen; false or null is ignored.
        getViewModel().getOpenCategoryLiveData().observe(this, Observer {
            if (it == true) {
                openCategoryScreen()
            }
        })

        // The feedback screen opens only on a SUCCESS status.
        getViewModel().getCustomerFeedbackLiveData().observe(this, Observer { response ->
            when (response.status) {
                Status.SUCCESS -> openFeedbackScreen()
                else -> {}
            }
        })
    }

    override fun getViewBinding(): ActivityStudentHomeBinding {
        return binding
    }


    /**
     * After base handling, a chat message event, matched case-insensitively on context "chat" and
     * type "message", badges the chats tab unless it is the page on screen; with chats at index 3
     * and page 1 showing, item 3 gets a badge, while with page 3 showing nothing changes.
     */
    override fun onSocketEvent(gse: GlobalSocketEvent) {
        super.onSocketEvent(gse)
        if (gse.context != null && gse.context.equals("chat", ignoreCase = true) &&
            gse.type != null && gse.type.equals("message", ignoreCase = true)) {
            val chatPosition: Int? = bottomTabs?.let { getTabIndex("SCREEN_CHATS", it) }
            if (ViewUtils.isNotNull(chatPosition) && chatPosition != currentPosition && chatPosition != null) {
                showBadge(chatPosition, true)
            }
        }
    }

    /**
     * Chat tab subscriptions are wanted only while the chats list is the current page.
     */
    override fun shouldSubscribeTabs(): Boolean {
        val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment
        return fragment is ChatsListFragment
    }

    override fun getBottomTabs(): ArrayList<BottomTabs>? {
        return bottomTabs
    }

    /**
     * Runs on every page change and visits all pages, not just the one shown.
     */
    fun refreshFragments() {
        val numberOfPages: Int = pagerAdapter.count
        for (i in 0 until numberOfPages) {
            val fragment: Fragment = pagerAdapter.getItem(i)
            when {
                fragment is BatchesFragment -> {
                    // nothing to refresh for batches
                }
                fragment is ChatsListFragment -> {
                    fragment.clearSearchIfEmpty()
                }

                fragment is TimetableFragment -> {
                    fragment.refreshTimetable()
                }
            }
        }
    }

    /**
     * A non-empty PARAM_TAB_NAME wins, and the notification type is then ignored. Otherwise the
     * type picks a batch code, read with optString from the "batchCode" key of the JSON extra, and
     * a target tab. BATCH_TIMING clears tabName so no tab is preselected, OFFLINE_PAY opens
     * payment at once, and unknown types change nothing. Any exception, such as a JSONException
     * from malformed JSON, is logged and swallowed; fields set before it remain.
     */
    override fun handleNotificationIntent() {
        try {
            if (intent != null) {
                tabName = intent.getStringExtra("PARAM_TAB_NAME")
                if (ViewUtils.isNotNullOrEmpty(tabName))
                    return
                val type = intent.getStringExtra("type")
                if (type != null) {
                    if (type == AppConstants.NotificationType.BATCH_ANNOUNCEMENT.value) {
                        val json = intent.getStringExtra("param_json_object")
                        if (json != null) {
                            val jsonObject = JSONObject(json)
                            batchCode = jsonObject.optString("batchCode")
                        }
                        tabName = "AnnouncementHistoryFragment"
                    } else if (type == AppConstants.NotificationType.OFFLINE_PAY.value) {
                        openOfflinePayment()
                    } else if (type == AppConstants.NotificationType.BATCH_ATTENDANCE.value ||
                        type == AppConstants.NotificationType.CLASS_FEEDBACK.value) {
                        val json = intent.getStringExtra("param_json_object")
                        if (json != null) {
                            val jsonObject = JSONObject(json)
                            batchCode = jsonObject.optString("batchCode")
                        }
                        tabName = AttendanceFragment.TAG
                    } else if (type == AppConstants.NotificationType.TEST_MARKS.value) {
                        val json = intent.getStringExtra("param_json_object")
                        if (json != null) {
                            val jsonObject = JSONObject(json)
                            batchCode = jsonObject.optString("batchCode")
                        }
                        tabName = "BatchDetailsTestsFragment"
                    } else if (type == AppConstants.NotificationType.BATCH_TEST.value) {
                        val json = intent.getStringExtra("param_json_object")
                        if (json != null) {
                            val jsonObject = JSONObject(json)
                            batchCode = jsonObject.optString("batchCode")
                        }
                        tabName = "BatchDetailsTestsFragment"
                    } else if (type == AppConstants.NotificationType.BATCH_TIMING.value) {
                        val json = intent.getStringExtra("param_json_object")
                        if (json != null) {
                            val jsonObject = JSONObject(json)
                            batchCode = jsonObject.optString("batchCode")
                        }
                        tabName = null
                    } else if (type == AppConstants.NotificationType.NEW_MESSAGE.value) {
                        // The parcelable message is passed to the chats fragment when setupTabs
                        // builds it.
                        message = intent.getParcelableExtra("param_message")
                        tabName = AppConstants.HomeTab.CHATS.value
                    } else if (type == AppConstants.NotificationType.RESOURCE_ADDED.value) {
                        val json = intent.getStringExtra("param_json_object")
                        if (json != null) {
                            val jsonObject = JSONObject(json)
                            batchCode = jsonObject.optString("batchCode")
                        }
                        tabName = "ResourcesFragment"
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.log(ParentHomeActivity::class.java.simpleName, "Handle notification ERROR : ")
            e.printStackTrace()
        }
    }

    private fun showHighlightBadge(tabData: BottomTabs) {
        // indexOf relies on BottomTabs equality, so equal duplicates resolve to the first
        // occurrence; the menu index is assumed to equal the tab index.
        val position = bottomTabs?.indexOf(tabData)
        if (position != null) {
            val menuItem = binding.bottomView.menu.getItem(position).itemId
            binding.bottomView.getOrCreateBadge(menuItem).also {
                it.isVisible = true
                it.setBackgroundColor(Color.GREEN)
            }
        }
    }

    /**
     * Opens the free resources screen on top of home when PARAM_ACTIVITY_NAME equals
     * SCREEN_MATERIAL, ignoring case; PARAM_TAB_NAME is also read by handleNotificationIntent.
     */
    private fun openMaterialIfRequested() {
        val openMaterialScreen = intent.getStringExtra("PARAM_ACTIVITY_NAME")
        if (openMaterialScreen != null && openMaterialScreen.equals("SCREEN_MATERIAL", ignoreCase = true)) {
            FreeResourcesActivity.start(
                    this,
                    intent.getStringExtra("PARAM_TAB_NAME"),
                    intent.getStringExtra("PARAM_VIDEO_ID")
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setupUi and any callback that reads it.
        binding = ActivityStudentHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViewModel()
        setupUi()
        parentHomeViewModel.fetchInitialData()
        openMaterialIfRequested()
        // Observers are added after the fetch starts; LiveData hands an observer the latest value
        // once it becomes active, so results set in between are still seen.
        observeViewModel()
    }

    /**
     * Each lifecycle hook sends its player event only when the application is a ValmeraApplication
     * with an event channel.
     */
    override fun onDestroy() {
        super.onDestroy()
        (getActivityContext()?.applicationContext as? ValmeraApplication)?.getPrimaryEvents()
            ?.send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    override fun onPause() {
        super.onPause()
        (getActivityContext()?.applicationContext as? ValmeraApplication)?.getPrimaryEvents()
            ?.send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))
    }

    override fun onResume() {
        super.onResume()
        (getActivityContext()?.applicationContext as? ValmeraApplication)?.getPrimaryEvents()
            ?.send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_RESUME, null))
    }

    override fun onStop() {
        super.onStop()
        (getActivityContext()?.applicationContext as? ValmeraApplication)?.getPrimaryEvents()
            ?.send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_STOP, null))
    }

    /**
     * Each tab must carry a screen, since tab.screen!! throws on null. A fragment already
     * registered in the FragmentManager for this pager is reused; otherwise one is built from the
     * screen, and unknown screens get an EmptyFragment.
     */
    private fun setupTabs(tabs: ArrayList<BottomTabs>?, subscription: FixedModel?) {
        tabs?.let {

            bottomTabs = it
            var menuItemId = 0
            val bottomViewMenu = binding.bottomView.menu

            for (tab in tabs) {
                var fragment = HomePagerAdapter.findFragment(
                    supportFragmentManager,
                    binding.viewPagerHome.id,
                    pagerAdapter.getPosition(tab.name)
                )

                if (fragment == null) {
                    fragment = when (tab.screen!!) {
                        "SCREEN_BATCHES" -> {
                            BatchesFragment.newInstance(batchCode, tabName)
                        }
                        "SCREEN_PROFILE" -> {
                            ProfileFragment.newInstance(getViewModel().getCurrentUser().id, "")
                        }
                        "SCREEN_TIMETABLE" -> {
                            TimetableFragment.newInstance()
                        }
                        "SCREEN_REPORTS_TUTOR" -> {
                            ReportsFragment.newInstance()
                        }
                        "SCREEN_STORE_OLD" -> {
                            StoreOldFragment.newInstance("")
                        }
                        "SCREEN_CHATS" -> {
                            ChatsListFragment.newInstanceWithMessage(message)
                        }
                        "SCREEN_STORE" -> {
                            // Store tabs with cards become a GrowFragment in store mode, with the
                            // search view flag passed as 1 or 0; without cards they become a
                            // ChatSearchFragment.
                            if (tab.hasStoreCards) {
                                GrowFragment.newStoreInstance(
                                    tab.query, null, if (tab.showSearchView) 1 else 0,
                                    tab.refTabCategoryId, false, "SCREEN_STORE"
                                )
                            } else {
                                ChatSearchFragment.newInstance(
                                    tab.query, false
                                )
                            }

                        }
                        "SCREEN_GROW" -> {
                            // Grow and home tabs share one factory and differ only in the screen
                            // string passed in.
                            GrowFragment.newGrowInstance(
                                tab.query, subscription, false, tab.screen
                            )
                        }
                        "SCREEN_HOME" -> {
                            GrowFragment.newGrowInstance(
                                tab.query, subscription, false, tab.screen
                            )
                        }
                        else -> EmptyFragment()
                    }
                }
                // Every tab gets a page, even one beyond the menu cap.
                pagerAdapter.addFragment(fragment, tab.name)
                // The menu stops at five items, but menuItemId advances for every tab, so item ids
                // keep matching tab indices.
                if (bottomViewMenu.size() < 5) {
                    bottomViewMenu.add(0, menuItemId, 0, tab.name).apply {
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    }
                    // Only the first item added gets the selected image, since the pager starts on
                    // its first page; later items get the normal image.
                    loadTabIcon(
                        if (bottomViewMenu.size() == 1) tab.selectedImageUrl else tab.imageUrl,
                        menuItemId
                    )
                    val menuView: BottomNavigationMenuView = binding.bottomView.getChildAt(0) as BottomNavigationMenuView
                    // The new badge goes on the child item view of the item just added.
                    val itemView: BottomNavigationItemView = menuView.getChildAt(bottomViewMenu.size() - 1) as BottomNavigationItemView
                    if (tab.isNew == AppConstants.YesNo.YES.value) {
                        // Inflated without attaching to the menu view, then added to the single
                        // item view.
                        val badge = LayoutInflater.from(this)
                            .inflate(
                                R.layout.view_new_badge,
                                menuView,
                                false
                            )
                        itemView.addView(badge)
                    }
                    if (ViewUtils.isTrue(tab.isHighlighted)) {
                        showHighlightBadge(tab)
                    }
                }
                menuItemId++
            }
            // The adapter is attached only after all pages have been added.
            binding.viewPagerHome.adapter = pagerAdapter

            // Keeping every page alive (five tabs give a limit of five) means refreshFragments and
            // the lazy loading in onPageSelected always work on retained fragments.
            binding.viewPagerHome.offscreenPageLimit = pagerAdapter.count

            binding.tabLayout.setupWithViewPager(binding.viewPagerHome)

            // Must follow adapter attachment, because it reads the pager's current item and may
            // run onPageSelected.
            setupNavigation()

            // Pager position indexes tabs directly, so the start page's screen decides whether the
            // FAB is hidden.
            val screenName = tabs[binding.viewPagerHome.currentItem].screen

            when (screenName) {
                "SCREEN_PROFILE" -> binding.fab.hide()
                "SCREEN_STORE_OLD" -> binding.fab.hide()
                "SCREEN_STORE" -> binding.fab.hide()
                "SCREEN_GROW" -> binding.fab.hide()
                "SCREEN_HOME" -> binding.fab.hide()
            }

            // The pager attaches its pages on its first layout, after this: the page it opens on loads then.
            val firstPage = binding.viewPagerHome.currentItem
            // The post runs after the pager's first layout; the isAdded check skips a page that is
            // still not attached, and exceptions are logged.
            binding.viewPagerHome.post {
                try {
                    val fragment = pagerAdapter.getItem(firstPage) as? BaseFragment
                    if (fragment?.isAdded == true) {
                        fragment.loadData()
                    }
                } catch (ex: Exception) {
                    ErrorLogger.log(ex)
                }
            }
        }
    }

    private fun navigateToPosition(position: Int) {
        if (position == 0) {
            openBatchDetails()
        } else {
            // Sets the target before scheduling, because the posted selection reads tabName only
            // when it runs.
            tabName = "SCREEN_HOME"
            scheduleInitialTabSelection()
        }
    }


    private fun openBatchDetails() {
        val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        // This local tabName is the batch detail tab and defaults to OVERVIEW when the extra is
        // missing or empty.
        val tabName = intent.getStringExtra("PARAM_BATCH_TAB_NAME").let { if (it.isNullOrEmpty()) "OVERVIEW" else it }
        val videoId = intent.getStringExtra("PARAM_VIDEO_ID")
        // No navigation happens without a batch code.
        if (ViewUtils.isNotNullOrEmpty(batchCode)) {
            val model = DeeplinkModel().apply {
                screen = "SCREEN_BATCH_DETAILS"
                paramOne = batchCode
                paramTwo = tabName
                paramThree = videoId
            }
            DeeplinkNavigator.open(this, model, null)
        }
    }

    /**
     * The new name is applied only when the profile page is on screen.
     */
    override fun onNameUpdated(name: String) {
        val fragment: BaseFragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment
        if (fragment is ProfileFragment) {
            fragment.updateName(name)
        }
    }

    private fun openCategoryScreen() {
        // isInitialized works as a one-shot gate: it is cleared before starting the screen, so
        // later true values do not reopen it until something sets the flag again.
        val app = (application as ValmeraApplication)
        if (app.isInitialized) {
            app.isInitialized = false
            startActivity(Intent(getActivityContext(), CategoryActivity::class.java))
        }
    }

    /**
     * Batches shows a warning toast and chats starts a new chat; other pages do nothing, and
     * exceptions are logged.
     */
    override fun onFabClicked() {
        try {
            when (val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)) {
                is BatchesFragment -> {
                    showToast(getString(R.string.label_warning_only_student_can_request_batch))
                }
                is ChatsListFragment -> {
                    fragment.startNewChat()
                }
            }
        } catch (ex: java.lang.Exception) {
            ErrorLogger.log(ex)
        }
    }

    private fun openFeedbackScreen() {
        // isSyncEnabled gates the feedback screen the same one-shot way, cleared before launch.
        val app = (application as ValmeraApplication)
        if (app.isSyncEnabled) {
            app.isSyncEnabled = false
            startActivity(Intent(getActivityContext(), FeedbackActivity::class.java))
        }
    }

    override fun reloadData() {
        // Repeats the initial fetch, whose tabs response runs setupTabs again.
        getViewModel().fetchInitialData()
    }

    /**
     * Posted so it runs after pending pager work, and it reads tabName at run time. A tab is
     * matched on screen ignoring case; a missing SCREEN_STORE falls back to the last
     * SCREEN_STORE_OLD tab. Tabs [BATCHES, CHATS, STORE_OLD] with target SCREEN_STORE give no
     * match, then index 2, which is below the menu size of 3, so item 2 is selected. Setting
     * selectedItemId fires the navigation listener, which moves the pager.
     */
    private fun scheduleInitialTabSelection() {
        binding.viewPagerHome.post {
            val tabs = bottomTabs
            if (tabs.isNullOrEmpty()) {
                ErrorLogger.log(Exception("Error: Can't navigate to specific tab as tabs are empty"))
                return@post
            }

            val targetScreenName = tabName
            var index = tabs.indexOfFirst { tab ->
                tab.screen != null && tab.screen.equals(targetScreenName, ignoreCase = true)
            }

            // fall back to the old store tab when the new one is missing
            if (index == -1 && targetScreenName.equals("SCREEN_STORE", ignoreCase = true)) {
                index = tabs.indexOfLast { tab ->
                    tab.screen != null && tab.screen.equals("SCREEN_STORE_OLD", ignoreCase = true)
                }
            }

            // Indices past the menu size belong to tabs that have no menu item.
            if (index != -1 && index < binding.bottomView.menu.size()) {
                binding.bottomView.selectedItemId = index
            }
        }
    }

}
