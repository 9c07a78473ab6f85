/*
 * Runs the student home screen. The screen is a ViewPager of tab fragments, driven by a bottom
 * navigation bar built from a server tab list, plus a dismissible sticky course card and an
 * in-place purchase flow. onCreate creates the binding and view model, then observeViewModel
 * registers the LiveData observers that carry out most state changes. bottomTabs, the pager pages
 * and the menu item ids share one index space, so tab i is page i and menu id i.
 * handlePaymentDeeplink stores the checkout state; the coupon, gateway and cart observers then
 * read it in turn until the payment activity's result returns. Lifecycle hooks and page changes
 * send resume, pause and stop events on the application's bus.
 */
package co.valmera.app.ui.student.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import analytics.AnalyticsTracker.Analytics

import events.AnalyticsEvent

import attendance.AttendanceFragment

import common.ApiError
import co.valmera.app.ui.base.HomeBaseActivity
import co.valmera.app.ui.base.BaseFragment
import common.Status

import batches.BatchesFragment

import startup.AppStartup

import chatsearch.ChatSearchFragment

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.CardResponseModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonDataModel
import co.valmera.app.data.model.dynamiccards.revampModels.RecentCourseInfoCardModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.ui.common.appSharability.data.AnalyticsEventData
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.chatV2.FeedbackActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.gson.Gson

import common.BlockedPackagesStorage
import common.CheckoutListener
import config.GrowFragment

import databinding.ActivityStudentHomeBinding

import dialoglisteners.InputDialogListener

import dialogs.FullScreenDialog
import dialogs.InputDialog

import events.PlayerActionEvent
import events.RefreshStoreEvent

import utils.isGreaterThan
import utils.isNotNullOrEmpty
import utils.isOne
import utils.isValidIndex
import utils.toVisibility

import home.HomeFragment

import java.util.Locale

import org.json.JSONObject

import payment.PaymentMethodBottomSheet

import permissions.AppPermission

import placeholder.EmptyFragment

import profile.ProfileFragment

import reports.ReportsFragment

import sharedialog.ShareDialog

import sharing.SharingListener

import storeold.StoreOldFragment

import timetable.TimetableFragment

import toolbar.ToolbarListener

import tracking.VisitTracker

import utils.AppConstants
import utils.AppLogger
import utils.DeeplinkNavigator
import utils.ErrorLogger
import utils.ImageLoader

import viewmodel.ParentHomeViewModel
import adapters.HomePagerAdapter

/**
 * Implements the callback interfaces of its fragments, toolbar, share dialog, checkout and
 * blocked-package storage, so child screens report back to this activity rather than to each
 * other.
 */
class StudentHomeActivity : HomeBaseActivity(), BatchesFragment.BatchesFragmentListener,
    TimetableFragment.TimetableFragmentListener,
    ChatsListFragment.ChatsListFragmentListener, ToolbarListener.Callback, HomeFragment.HomeListener,
    ProfileFragment.Callback,
    SharingListener,
    CheckoutListener, BlockedPackagesStorage {

    /**
     * True once a sticky card has been rendered and not yet dismissed, replaced or paid for.
     * onPageSelected reads it to bring the card back after it was hidden on the batches page.
     */
    private var stickyCardShown = false
    /**
     * Taken from a notification payload in handleNotificationIntent and handed to
     * BatchesFragment.newInstance. It only reaches that fragment if it is set before
     * setupBottomNav creates the batches page.
     */
    private var batchCode: String? = null
    /**
     * Screen key to open once tabs exist. It may name a tab, matched ignoring case in
     * selectTabFromScreen, or a screen inside batches that is passed to BatchesFragment. A
     * non-null value makes setupPagerAndNav schedule a tab selection.
     */
    private var selectedScreen: String? = null
    /**
     * Handed to ChatsListFragment.newInstanceWithMessage when the chats page is created in
     * setupBottomNav.
     */
    private var pendingChatMessage: DbMessage? = null
    /**
     * Tab list after trimming to MAX_TAB_COUNT. Lookups such as bottomTabs?.get(item.itemId)
     * depend on menu ids, pager pages and this list sharing indices.
     */
    private var bottomTabs: ArrayList<BottomTabs>? = null
    /**
     * Page index selected last. onPageSelected reads it before overwriting it, so it can restore
     * the previous tab's plain icon.
     */
    private var selectedTabIndex = 0

    lateinit var binding: ActivityStudentHomeBinding
    /**
     * Assigned in initViewModel. checkPermissions, getOrganizationDetails and every observer go
     * through it, so none of them may run before onCreate has called initViewModel.
     */
    lateinit var studentHomeViewModel: ParentHomeViewModel

    /**
     * The course being bought, parsed by Gson from a deeplink's paramFour (the sticky card's cta2
     * or a checkout deeplink). Its amount, coupon, course list and name feed createCart, the
     * payment intent extras and analytics. It is null when that JSON is null.
     */
    private var courseInfo: RecentCourseInfoCardModel? = null
    /**
     * Filled from a successful coupon-apply response. While courseInfo has a coupon code, an empty
     * value makes handleGatewayPayload abandon payment.
     */
    private var redemptionId: String? = null
    /**
     * Coupon code taken from the checkout deeplink's paramFive. clearPendingCoupon asks the view
     * model to remove it after a cart succeeds or when checkout falls back.
     */
    private var pendingCouponCode: String? = null
    /**
     * Batch id from the checkout deeplink's paramThree. It is the first argument to createCart.
     */
    private var batchId: String? = null
    /**
     * Fallback deeplink (the card's primary CTA). openPendingDeeplink opens it when the coupon,
     * gateway or cart step fails.
     */
    private var pendingDeeplink: DeeplinkModel? = null
    /**
     * Checkout deeplink kept so the coupon-apply observer can pass it to fetchPaymentGateways once
     * the coupon is applied.
     */
    private var returnDeeplink: DeeplinkModel? = null
    /**
     * Last successful cart. The payment result callback builds the follow-up URL from its
     * completeUrl or errorUrl.
     */
    private var cart: DataCart? = null
    /**
     * Funnel action from the launching intent, reset to "default" when null or empty. It is sent
     * with the store funnel event in the navigation listener.
     */
    private var funnelAction: String? = "default"

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity starts. It receives the return from the payment activity launched in
     * openOnlinePayment. RESULT_OK refreshes the store, hides the card and opens the course
     * overview web view at cart.completeUrl with the gateway payment id appended; for example
     * "u?x=1" with id "p1" gives "u?x=1&gatewayPaymentId=p1". RESULT_CANCELED refreshes and opens
     * cart.errorUrl instead. Any other result code does nothing.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val deeplinkModel = DeeplinkModel()
            deeplinkModel.screen = "COURSE_OVERVIEW_WEBVIEW"
            if (result.resultCode == Activity.RESULT_OK) {
                // The bus event is skipped quietly when the application context is not a
                // ValmeraApplication.
                getActivityContext()?.let {
                    val valmeraApplication: ValmeraApplication =
                        it.applicationContext as? ValmeraApplication ?: return@let
                    valmeraApplication.getRxBus()?.send(RefreshStoreEvent())
                }
                // The purchase completed, so the card is hidden and the flag cleared; otherwise
                // onPageSelected would show the card again on the next page change.
                binding.stickyCard.cardContainer.visibility = View.GONE
                stickyCardShown = false
                // Payment id extra set by the payment activity on success.
                val razorpayId = result.data?.getStringExtra("PARAM_RAZORPAY_ID")
                deeplinkModel.paramOne = "${cart?.completeUrl}&gatewayPaymentId=$razorpayId"
                DeeplinkNavigator.navigate(this, deeplinkModel, null)
            } else if (result.resultCode == Activity.RESULT_CANCELED) {
                getActivityContext()?.let {
                    val valmeraApplication: ValmeraApplication =
                        it.applicationContext as? ValmeraApplication ?: return@let
                    valmeraApplication.getRxBus()?.send(RefreshStoreEvent())
                }
                deeplinkModel.paramOne = cart?.errorUrl
                DeeplinkNavigator.navigate(this, deeplinkModel, null)
            }
        }

    /**
     * Spreads the vararg into the view model call and returns its per-permission results
     * unchanged.
     */
    override fun checkPermissions(vararg permissions: String): Array<AppPermission> {
        return studentHomeViewModel.checkPermissions(*permissions)
    }

    /**
     * Uses the tab response cached by AppStartup when there is one. In that case it shows the
     * loader unless it is already visible, stores the reviewer flag and builds the tabs at once;
     * applyTabsResponse then hides the loader. With no cache it asks the view model to fetch, and
     * the bottom tabs observer in observeViewModel completes the setup.
     */
    override fun loadBottomTabs() {
        val cachedResponse = AppStartup.getCachedBottomTabs()
        if (cachedResponse != null) {
            if (!isLoadingDialogShowing()) {
                showLoading()
            }
            // The reviewer flag is stored before the tabs are built, with -1 when the response
            // omits it.
            studentHomeViewModel.getDataManager().setIsReviewer(cachedResponse.data?.isReviewer ?: -1)
            applyTabsResponse(cachedResponse)
            // Only a positive renderMode is reset to 0 on this cached path; zero or negative
            // values stay.
            if (ValmeraApplication.renderMode > 0) ValmeraApplication.renderMode = 0
        } else {
            studentHomeViewModel.fetchBottomTabs()
        }
    }

    /**
     * Visits every page the adapter holds, not just the visible one. Chats pages clear an empty
     * search and timetable pages reload; other page types are left alone. It runs on every page
     * change.
     */
    override fun refreshPagerFragments() {
        val count = pagerAdapter.count
        for (i in 0 until count) {
            val fragment = pagerAdapter.getItem(i)
            when (fragment) {
                is ChatsListFragment -> fragment.clearSearchIfEmpty()
                is TimetableFragment -> fragment.refreshTimetable()
            }
        }
    }

    /**
     * Forwards the flag only when the current page is the profile page; every other page ignores
     * it.
     */
    override fun setRefreshEnabled(enabled: Boolean) {
        when (val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment) {
            is ProfileFragment -> fragment.setRefreshEnabled(enabled)
        }
    }

    /**
     * The one page listener. setupPagerAndNav attaches it and also calls it directly for a
     * non-zero starting page. Only onPageSelected does any work.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPx: Int) {}

        @SuppressLint("RestrictedApi")
        override fun onPageSelected(position: Int) {
            bottomTabs?.let {
                // selectedTabIndex still holds the previous page here, so this sets that tab back
                // to its plain icon. A tab's selected icon is loaded in the navigation listener in
                // setupPagerAndNav.
                loadTabIcon(it[selectedTabIndex].imageUrl, selectedTabIndex)
                trackTabCardClick(it[position].name, position)
            }
            selectedTabIndex = position
            refreshPagerFragments()
            onPageChanged()
            // Any page that is not a GrowFragment page pauses playback through the app bus.
            val fragment = pagerAdapter.getItem(position) as BaseFragment
            if (fragment !is GrowFragment) {
                getActivityContext()?.let {
                    val valmeraApplication: ValmeraApplication =
                        it.applicationContext as? ValmeraApplication ?: return@let
                    valmeraApplication.getRxBus()
                        ?.send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))
                }
            }
            // Clears the badge on the tab just opened, such as the chat badge set in
            // onSocketEvent.
            setTabHighlight(selectedTabIndex, false)
            // The card is visible only if it was rendered and not since removed, and it is never
            // shown over the batches page.
            binding.stickyCard.cardContainer.visibility =
                (stickyCardShown && fragment !is BatchesFragment).toVisibility()

            when (fragment) {
                is BatchesFragment -> {
                    // On the batches page the FAB is hidden only when the stored batch FAB flag
                    // equals one.
                    if (getViewModel().getDataManager().getBatchFabHidden().isOne()) binding.fab.hide() else binding.fab.show()
                }

                is ChatsListFragment -> {
                    fragment.subscribeTabChanges()
                    binding.fab.hide()
                    Analytics.logEvent(
                        "chat_icon_click",
                        HashMap<String, Any>().apply { this["screen_name"] = "home" },
                        this@StudentHomeActivity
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
            // Pages load lazily: data is requested on selection only when the fragment is attached
            // and reports no data loaded yet.
            if (!fragment.isDataLoaded() && fragment.isAdded) {
                fragment.loadData()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Shows a green badge on the menu item at the tab's position in bottomTabs. The position is
     * found with indexOf, so it relies on BottomTabs equality. A null list returns before any
     * change. setupBottomNav calls this right after adding the item, so the item exists.
     */
    fun highlightTabBadge(bottomTab: BottomTabs) {
        val index = bottomTabs?.indexOf(bottomTab)
        val menu = binding.bottomView.menu
        if (index == null) return
        val item = menu.getItem(index)
        val badge = binding.bottomView.getOrCreateBadge(item.itemId)
        badge.setVisible(true)
        badge.setBackgroundColor(Color.GREEN)
    }

    override fun onLogout() {
        logout()
    }

    /**
     * Requests a cart built from courseInfo and the ids collected during checkout, with two
     * arguments passed as null. The organisation colour is sent without "#", so "#1A2B3C" becomes
     * "1A2B3C". handleGatewayPayload (default gateway, no method) and onPaymentMethodSelected call
     * it. The cart observer picks the payment route from the result.
     */
    fun startPayment(selectedGateway: String?, selectedMethod: String?) {
        val model = courseInfo
        getViewModel().createCart(
            batchId,
            selectedGateway,
            model?.courseList,
            redemptionId,
            model?.currentAmount,
            model?.couponCode,
            model?.isCouponApplied,
            model?.deliveryAddressId,
            model?.returnUrl,
            null,
            null,
            selectedMethod,
            getViewModel().getDataManager().getOrgColorCode()?.replace("#", "")
        )
    }

    /**
     * Reads launch extras once in onCreate. A batch join request opens the code dialog prefilled
     * with that extra, and a failure is logged. The funnel action falls back to "default". An
     * activity name equal to SCREEN_MATERIAL, ignoring case, opens free resources with the tab and
     * video extras.
     */
    fun readIntentExtras() {
        if (intent.hasExtra("OPEN_BATCH_REQUEST")) {
            try {
                showBatchCodeDialog(intent.getStringExtra("OPEN_BATCH_REQUEST"))
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }
        val activityName = intent.getStringExtra("PARAM_ACTIVITY_NAME")
        funnelAction = intent.getStringExtra("LAST_FUNNEL_ACTION")
        if (funnelAction.isNullOrEmpty()) funnelAction = "default"
        if (activityName != null && activityName.equals("SCREEN_MATERIAL", true))
            FreeResourcesActivity.start(
                this,
                intent.getStringExtra("PARAM_TAB_NAME"),
                intent.getStringExtra("PARAM_VIDEO_ID")
            )
    }

    /**
     * Builds one pager page per tab and, up to MAX_TAB_COUNT, one menu item per tab whose id is
     * its index. A fragment already held by the FragmentManager for that pager id and index is
     * reused, so after recreation the restored instance stays; only missing pages are created from
     * the screen key. It then attaches the adapter, keeps all pages alive, links the tab layout,
     * wires navigation, sets the FAB for a batches start page and posts the first-page load.
     */
    fun setupBottomNav(bottomTabs: ArrayList<BottomTabs>, subscription: FixedModel?) {
        this.bottomTabs = bottomTabs
        val menu: Menu = binding.bottomView.menu
        bottomTabs.forEachIndexed { index, tabs ->
            var fragment: Fragment? = HomePagerAdapter.findFragment(
                supportFragmentManager, binding.viewPagerHome.id,
                index
            )
            // Unknown screen keys get an EmptyFragment, so page positions still match bottomTabs
            // indices. SCREEN_STORE gives a grow store page only when the tab has store cards, and
            // a chat search page otherwise. SCREEN_GROW and SCREEN_HOME build the same home
            // instance, each with its own screen key.
            if (fragment == null)
                fragment =
                    when (tabs.screen) {
                        "SCREEN_BATCHES" -> BatchesFragment.newInstance(
                            batchCode,
                            selectedScreen
                        )

                        "SCREEN_PROFILE" -> ProfileFragment.newInstance(
                            studentHomeViewModel.getCurrentUser().id, ""
                        )

                        "SCREEN_TIMETABLE" -> TimetableFragment.newInstance()
                        "SCREEN_REPORTS" -> ReportsFragment.newInstance()
                        "SCREEN_STORE_OLD" -> StoreOldFragment.newInstance("")
                        "SCREEN_CHATS" -> ChatsListFragment.newInstanceWithMessage(
                            pendingChatMessage
                        )

                        "SCREEN_STORE" ->
                            if (tabs.hasStoreCards) {
                                GrowFragment
                                    .StoreGrowFactory.newStoreInstance(
                                        tabs.query,
                                        null,
                                        if (tabs.showSearchView) 1 else 0,
                                        tabs.refTabCategoryId,
                                        false,
                                        "SCREEN_STORE"
                                    )
                            } else {
                                ChatSearchFragment.newInstance(tabs.query, false)
                            }

                        "SCREEN_GROW" ->
                            GrowFragment.StoreGrowFactory.newHomeInstance(
                                tabs.query,
                                subscription,
                                false,
                                tabs.screen
                            )

                        "SCREEN_HOME" ->
                            GrowFragment.StoreGrowFactory.newHomeInstance(
                                tabs.query,
                                subscription,
                                false,
                                tabs.screen
                            )

                        else -> EmptyFragment()
                    }
            // Every tab gets a page. applyTabsResponse has already cut the list to MAX_TAB_COUNT,
            // so pages and menu items come out equal in number.
            pagerAdapter.addFragment(fragment, tabs.name)
            // menu.size() grows by one per added item. After an add, menu.size() - 1 is the new
            // item's position, and menu.size() == 1 marks the first tab.
            if (menu.size() < MAX_TAB_COUNT) {
                menu.add(
                    Menu.NONE, index,
                    Menu.NONE, tabs.name
                ).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

                // The first tab starts out selected, so it gets its selected icon.
                loadTabIcon(if (menu.size() == 1) tabs.selectedImageUrl else tabs.imageUrl, index)

                // The "new" badge is added to the item view of the tab just added.
                val menuView: ViewGroup? = binding.bottomView.getChildAt(0) as? BottomNavigationMenuView

                // The badge layout is inflated without attaching and added to the item view at the
                // new item's position. If the first child is not a BottomNavigationMenuView, the
                // safe casts yield null and no badge is added.
                if (tabs.isNew == AppConstants.YesNo.YES.value) {
                    val badge = LayoutInflater.from(this)
                        .inflate(R.layout.view_new_badge, menuView, false)
                    (menuView?.getChildAt(menu.size() - 1) as? BottomNavigationItemView)?.addView(
                        badge
                    )
                }

                // isHighlighted equal to one adds the green navigation badge as well. That badge
                // is separate from the inflated "new" view.
                if (tabs.isHighlighted.isOne()) {
                    highlightTabBadge(tabs)
                }
            }
        }
        binding.viewPagerHome.adapter = pagerAdapter
        // A limit equal to the page count keeps every page in memory, so each page keeps its
        // loaded state when the user swipes away.
        binding.viewPagerHome.offscreenPageLimit = pagerAdapter.count
        binding.tabLayout.setupWithViewPager(binding.viewPagerHome)
        setupPagerAndNav()

        val currentTabs = this.bottomTabs
        // Indexes bottomTabs with the pager position, relying on shared indices. Later page
        // changes make the same FAB decision in onPageSelected.
        if (currentTabs != null && currentTabs[binding.viewPagerHome.currentItem].screen == "SCREEN_BATCHES") {
            if (getViewModel().getDataManager().getBatchFabHidden().isOne()) {
                binding.fab.hide()
            } else {
                binding.fab.show()
            }
        }
        // The first page is loaded explicitly, for the same reason, once the pager has attached it
        // (on its first layout, after this). A failure is logged rather than breaking setup.
        val firstPage = binding.viewPagerHome.currentItem
        // firstPage is captured before posting, so the load targets the page that is current now
        // even if the selection changes before the post runs.
        binding.viewPagerHome.post {
            try {
                (pagerAdapter.getItem(firstPage) as? BaseFragment)?.loadData()
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }
    }

    /**
     * Records a store visit only for the exact key "visited_store", which the navigation listener
     * passes.
     */
    fun trackStoreVisit(showTabCard: String?) {
        if (showTabCard == "visited_store") {
            VisitTracker.track(this, "visited_store", null)
        }
    }

    /**
     * Fills the sticky card from a card model and returns without changes when the model or its
     * card is null. The course JSON in cta2's deeplink paramFour becomes courseInfo, taking the
     * card title as its name when the JSON has none. A parse failure only prints the trace, and
     * the card is still shown. Each colour call is given a fallback colour.
     */
    private fun renderStickyCard(dataModel: DynamicCardCommonDataModel?) {
        val card = dataModel?.card ?: return
        try {
            courseInfo =
                Gson().fromJson(
                    card.cta2?.deeplink?.paramFour,
                    RecentCourseInfoCardModel::class.java
                )
            if (courseInfo?.courseName.isNullOrEmpty()) {
                courseInfo?.courseName = card.title
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The flag is set as the card appears so onPageSelected can restore it later. Alpha 0.97
        // leaves it almost opaque.
        stickyCardShown = true
        binding.stickyCard.cardContainer.visibility = View.VISIBLE
        binding.stickyCard.cardContainer.alpha = 0.97f
        ImageLoader.setBackgroundColor(
            binding.stickyCard.cardContainer,
            dataModel.bgColor,
            "#E5E5E5"
        )

        binding.stickyCard.tvTitle.text = card.title
        ImageLoader.setTextColor(
            binding.stickyCard.tvTitle, card.titleColor, ImageLoader.getColor(
                this,
                R.color.white
            )
        )
        ImageLoader.loadImage(binding.stickyCard.ivCourse, card.imageUrl, R.drawable.course_placeholder)
        card.emblem1?.let {
            with(binding.stickyCard.tvEmblem) {
                text = it.text
                ImageLoader.setTextColor(
                    this, it.color,
                    ImageLoader.getColor(
                        this@StudentHomeActivity,
                        R.color.color_3C4852
                    )
                )
            }
        }
        // Button visibility follows cta, while its text and colours come from cta2. Without cta2
        // the button keeps its layout text and colours.
        binding.stickyCard.btnBuyNow.visibility = (card.cta != null).toVisibility()
        card.cta2?.let { cta ->
            binding.stickyCard.btnBuyNow.text = cta.text
            ImageLoader.setTextColor(binding.stickyCard.btnBuyNow, cta.color, ImageLoader.getColor(this, R.color.white))
            ImageLoader.setBackgroundTint(
                ErrorLogger.getDrawable(
                    R.drawable.shape_rectangle_filled_primary_r4,
                    this
                ),
                binding.stickyCard.btnBuyNow,
                cta.bgColor,
                ImageLoader.getColor(this, R.color.colorPrimary)
            )
        }

        // The listeners capture this card and are replaced on each render. The close button only
        // asks the view model to dismiss.
        binding.stickyCard.btnBuyNow.setOnClickListener {
            onStickyCardBuyNowClick(card)
        }
        binding.stickyCard.cardContainer.setOnClickListener { onStickyCardClick(card) }
        binding.stickyCard.ivClose.setOnClickListener { onStickyCardClose() }
    }

    /**
     * Nothing is hidden here. The card goes away when the dismiss observer sees success, so a
     * failed dismiss leaves it on screen.
     */
    private fun onStickyCardClose() {
        studentHomeViewModel.dismissStickyCard()
    }

    /**
     * Takes the tab-index result as an int. 0 opens batch details from the intent extras; any
     * other value, for example 1, selects the home tab after layout.
     */
    private fun handleTabSelection(skipResult: Int) {
        if (skipResult == 0)
            openBatchDetailsFromIntent()
        else {
            selectedScreen = "SCREEN_HOME"
            selectTabAfterLayout()
        }
    }

    /**
     * Exposes the same instance as studentHomeViewModel, so calls through either name reach one
     * view model.
     */
    override fun getViewModel(): ParentHomeViewModel = studentHomeViewModel

    /**
     * Hides the loader, then builds tabs from at most MAX_TAB_COUNT entries; seven tabs become the
     * first five. subList is a view, so it is copied into a new ArrayList. A null response or tab
     * list leaves the screen without tabs.
     */
    private fun applyTabsResponse(response: BottomTabsResponse?) {
        hideLoading()
        response?.data?.tabs?.let { tabs ->
            if (tabs.size.isGreaterThan(MAX_TAB_COUNT)) {
                setupBottomNav(ArrayList(tabs.subList(0, MAX_TAB_COUNT)), response.data?.subscription)
            } else setupBottomNav(tabs, response.data?.subscription)
        }
    }

    /**
     * Decides how to pay once gateways are known. If the course has a coupon but no redemption id
     * was obtained, checkout stops: the coupon is removed and the fallback deeplink opened.
     * Otherwise showModal equal to one opens a method picker, whose choice returns through
     * onPaymentMethodSelected. Any other value pays with the default gateway code and no method.
     */
    private fun handleGatewayPayload(data: GatewaysPayloadData?) {
        if (courseInfo?.couponCode.isNotNullOrEmpty() && redemptionId.isNullOrEmpty()) {
            openPendingDeeplink()
            return
        }
        if (data?.response?.showModal.isOne())
            PaymentMethodBottomSheet(this, data?.response?.methods).show(
                supportFragmentManager,
                "PaymentMethodBottomSheet"
            )
        else {
            startPayment(data?.response?.defaultGatewayCode, null)
        }
    }

    /**
     * Opens batch details only when the intent has a non-empty batch code. A missing or empty tab
     * name becomes OVERVIEW, and the video id may be null.
     */
    fun openBatchDetailsFromIntent() {
        val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        var tabName = intent.getStringExtra("PARAM_BATCH_TAB_NAME")
        val videoId = intent.getStringExtra("PARAM_VIDEO_ID")
        if (tabName.isNullOrEmpty()) tabName = "OVERVIEW"
        if (batchCode.isNotNullOrEmpty())
            DeeplinkNavigator.navigate(
                this, DeeplinkModel().apply {
                    screen = "SCREEN_BATCH_DETAILS"
                    paramOne = batchCode
                    paramTwo = tabName
                    paramThree = videoId
                }, null
            )
    }

    /**
     * After the base handling, a chat message event badges the chats tab; context and type are
     * compared ignoring case. Nothing happens when the chats tab is the selected page or
     * isValidIndex rejects the index. onPageSelected clears the badge when that tab is opened.
     */
    override fun onSocketEvent(gse: GlobalSocketEvent) {
        super.onSocketEvent(gse)
        if (gse.context != null && gse.context.equals("chat", true) &&
            gse.type != null && gse.type.equals("message", true)
        ) {
            val chatTabIndex = bottomTabs?.let { getTabIndex("SCREEN_CHATS", it) }
            if (chatTabIndex.isValidIndex() && chatTabIndex != selectedTabIndex && chatTabIndex != null)
                setTabHighlight(chatTabIndex, true)
        }
    }

    /**
     * Treats the application's isInitialized flag as one-shot: the flag is cleared before the
     * category screen starts, so repeated emissions open it only once.
     */
    private fun openCategoryIfPending() {
        if ((this.application as ValmeraApplication).isInitialized) {
            (this.application as ValmeraApplication).isInitialized = false
            startActivity(Intent(getActivityContext(), CategoryActivity::class.java).putExtra("IS_FROM_STUDENT", true))
        }
    }

    /**
     * Fallback when checkout cannot go on. It first removes any applied coupon, then opens the
     * stored fallback deeplink; with no fallback it only removes the coupon.
     */
    private fun openPendingDeeplink() {
        clearPendingCoupon()
        pendingDeeplink?.run {
            DeeplinkNavigator.navigate(this@StudentHomeActivity, this, null)
        }
    }

    /**
     * Treats the application's isSyncEnabled flag as one-shot, clearing it before opening the
     * feedback screen.
     */
    private fun openFeedbackIfPending() {
        if ((this.application as ValmeraApplication).isSyncEnabled) {
            (this.application as ValmeraApplication).isSyncEnabled = false
            startActivity(Intent(this.getActivityContext(), FeedbackActivity::class.java))
        }
    }

    /**
     * Starts the payment activity through activityResultLauncher so its result reaches that
     * callback. Only the first course id is sent, and both it and the timeout are passed as
     * strings.
     */
    private fun openOnlinePayment(cart: DataCart?) {
        val intent = Intent(this, CommonOnlinePayActivity::class.java)
            .putExtra("PARAM_AMOUNT", courseInfo?.currentAmount)
            .putExtra("PARAM_ID", cart?.orderId)
            .putExtra("PARAM_ID_LABEL", "orderId")
            .putExtra("PARAM_IS_COUPON_APPLIED", courseInfo?.isCouponApplied)
            .putExtra("PARAM_COUPON_CODE", courseInfo?.couponCode)
            .putExtra("PARAM_REDEMPTION_ID", redemptionId)
            .putExtra("PARAM_COURSE_ID", courseInfo?.courseList?.firstOrNull().toString())
            .putExtra("PARAM_COURSE_NAME", courseInfo?.courseName)
            .putExtra("PARAM_GATEWAY_ORDER_ID", cart?.gatewayOrderId)
            .putExtra("PARAM_GATEWAY_KEY", cart?.gatewayKey)
            .putExtra("PARAM_GATEWAY_NOTES", cart?.gatewayNotes)
            .putExtra("PARAM_PREFILL_DATA", cart?.prefillData)
            .putExtra("PARAM_GATEWAY_CONFIG", cart?.gatewayConfig)
            .putExtra("PARAM_TIMEOUT", cart?.gatewayTimeout.toString())
        activityResultLauncher.launch(intent)
    }

    /**
     * Removes the coupon only when the course has a coupon and the checkout deeplink supplied one.
     * The coupon-remove observer handles the result by hiding the loader or showing the error.
     */
    private fun clearPendingCoupon() {
        if (courseInfo?.couponCode.isNotNullOrEmpty() && pendingCouponCode.isNotNullOrEmpty())
            getViewModel().removeCoupon(pendingCouponCode)
    }

    override fun getOrganizationDetails(): OrganizationDetails? = studentHomeViewModel.getOrganizationDetails()

    /**
     * bottomTabs is captured now, but the selection runs in a post to the pager's queue, after the
     * current layout pass has added the menu items.
     */
    private fun selectTabAfterLayout() {
        with(bottomTabs) {
            binding.viewPagerHome.post {
                selectTabFromScreen(this, this@StudentHomeActivity)
            }
        }
    }

    /**
     * Saves the list as one JSON array string under "packages" in a private preferences file. Each
     * call replaces the earlier list, and apply writes in the background.
     */
    override fun saveBlockedPackages(blockedPackages: ArrayList<String>) {
        // Keep the blocked package list locally.
        val sharedPref = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE)
        val packagesJson = Gson().toJson(blockedPackages)
        sharedPref.edit().putString("packages", packagesJson).apply()
    }

    /**
     * Registers every observer once, from onCreate, with this activity as lifecycle owner. Most
     * follow one pattern: LOADING shows the loader unless it is already showing, SUCCESS hides it
     * and acts, and ERROR hides it and shows the error or falls back.
     */
    fun observeViewModel() {
        studentHomeViewModel.getBottomTabsLiveData().observe(this, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    if (!isLoadingDialogShowing())
                        showLoading()
                }
                Status.SUCCESS -> {
                    applyTabsResponse(resource.data)
                }
                Status.ERROR -> {
                    hideLoading()
                }
                else -> {}
            }
        })
        // At most one roadblock is requested per emission: the first eligible one has its creative
        // loaded as a bitmap, and the loop ends right away.
        studentHomeViewModel.getRoadblockLiveData().observe(this, Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    resource.data?.data?.let { roadblocks ->
                        // Show only the first roadblock whose category is not in the stored map yet.
                        for (roadblock in roadblocks) {
                            // An empty stored map means every category is still eligible.
                            if (getViewModel().getDataManager().getRoadblockIdMap().isNotEmpty()
                                && getViewModel().getDataManager().getRoadblockIdMap()
                                    .containsKey(roadblock.roadblockCategoryId)
                            ) {
                                continue
                            }
                            Glide.with(this).asBitmap().load(roadblock.creative)
                                .listener(object : RequestListener<Bitmap> {
                                    override fun onResourceReady(
                                        bitmap: Bitmap,
                                        model: Any,
                                        target: Target<Bitmap>?,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        FullScreenDialog.newInstance(
                                            roadblock,
                                            bitmap,
                                            getViewModel().getDataManager()
                                        ).show(supportFragmentManager, "FullScreenDialog")
                                        // Returning true marks the result as handled by this
                                        // listener; the bitmap is shown through the dialog
                                        // instead.
                                        return true
                                    }

                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Bitmap>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        // A failed image is consumed without showing anything.
                                        return true
                                    }
                                }).submit()
                            // The loop stops right after submitting, so a failed image does not
                            // move on to the next roadblock.
                            break
                        }
                    }
                }
                else -> {}
            }
        })
        // On success, opens chat details with the response as paramFour and a source marking it as
        // coming from an app link.
        studentHomeViewModel.getChatDetailsResponse().observe(this, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> showLoading()
                Status.ERROR -> hideLoading()
                Status.SUCCESS -> {
                    hideLoading()
                    DeeplinkNavigator.navigate(
                        this, DeeplinkModel().apply {
                            screen = "CHAT_DETAILS"
                            paramFour = resource.data
                            paramSource = "PARAM_IS_FROM_ON_APP_LINK"
                        }, null
                    )
                }
                else -> {}
            }
        })
        studentHomeViewModel.getOpenCategoryLiveData().observe(this, Observer {
            if (it == true)
                openCategoryIfPending()
        })
        // Acted on only when shouldHandle returns true.
        studentHomeViewModel.getToolbarItemsLiveData().observe(this, Observer {
            if (it.shouldHandle())
                reorderToolbarItems(it.data)
        })
        studentHomeViewModel.getAppSharingLiveData().observe(this, Observer {
            if (it.shouldHandle())
                showShareDialog(it.data)
        })
        // The result arrives as a number passed to handleTabSelection. On an API error the HTTP
        // code decides: 400 shows the message, 404 reopens the batch code dialog prefilled with
        // resource.data, and any other code shows the message and falls back to the home tab.
        studentHomeViewModel.getTabIndexLiveData().observe(this, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    if (!isLoadingDialogShowing())
                        showLoading()
                }
                Status.SUCCESS -> {
                    hideLoading()
                    resource.data?.let { handleTabSelection(it.toInt()) }
                }
                Status.ERROR -> {
                    hideLoading()

                    resource.error?.let { throwable ->
                        (throwable as ApiError).retrofitException?.let { error ->
                            when (error.errorCode) {
                                400 -> {
                                    showError(error.errorMessage)
                                }
                                404 -> {
                                    resource.data?.let { showBatchCodeDialog(it) }
                                }
                                else -> {
                                    showError(error.errorMessage)
                                    selectedScreen = "SCREEN_HOME"
                                    selectTabAfterLayout()
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        })
        studentHomeViewModel.getCustomerFeedbackLiveData()
            .observe(this, Observer { resource ->
                when (resource.status) {
                    Status.SUCCESS -> openFeedbackIfPending()
                    else -> {}
                }
            })
        // The fetch starts before the observer is attached. LiveData hands the latest value to an
        // observer when it becomes active, so an early response is not missed.
        studentHomeViewModel.fetchStickyCard()
        stickyCardShown = false
        // Every success first hides the card and clears the flag, then renders only when the
        // payload has data, so an empty response removes an earlier card.
        studentHomeViewModel.getStickyCardResponse()
            .observe(this, Observer { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        binding.stickyCard.cardContainer.visibility = View.GONE
                        stickyCardShown = false
                        if (resource.data?.data != null) {
                            renderStickyCard(resource.data?.data)
                        }
                    }
                    Status.ERROR -> {
                        binding.stickyCard.cardContainer.visibility = View.GONE
                        stickyCardShown = false
                    }
                    else -> {}
                }
            })
        // After a successful dismiss, a non-empty server message is shown as a toast before the
        // card is hidden.
        studentHomeViewModel.getStickyCardDismissResponse().observe(this, Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    stickyCardShown = false
                    if (resource.data?.message.isNotNullOrEmpty()) {
                        resource.data?.message?.let { showToast(it) }
                    }
                    binding.stickyCard.cardContainer.visibility = View.GONE
                }
                else -> {}
            }
        })
        // A success whose body has an errors list still counts as failure: the first error's
        // message is toasted and checkout falls back to the pending deeplink. A clean success
        // stores redemptionId and fetches gateways for the checkout deeplink; that result goes to
        // handleGatewayPayload.
        studentHomeViewModel.getCouponApplyResponse().observe(this, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    if (!isLoadingDialogShowing()) {
                        showLoading()
                    }
                }
                Status.SUCCESS -> {
                    hideLoading()
                    resource.data?.let { responseModel ->
                        responseModel.errors?.let { errors ->
                            if (errors[0].message.isNotNullOrEmpty()) {
                                errors[0].message?.let { showToast(it) }
                            }
                            openPendingDeeplink()
                            return@Observer
                        }
                    }
                    redemptionId = resource.data?.data?.redemptionId
                    getViewModel().fetchPaymentGateways(returnDeeplink)
                }
                Status.ERROR -> {
                    hideLoading()
                    openPendingDeeplink()
                    if (resource.error is ApiError)
                        (resource.error as ApiError).retrofitException?.let { showToast(it.errorMessage) }
                }
                else -> {}
            }
        })
        // A successful gateway list goes to handleGatewayPayload. An error falls back to the
        // pending deeplink and toasts any API message.
        studentHomeViewModel.getPaymentGatewaysResponse().observe(this, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    if (!isLoadingDialogShowing())
                        showLoading()
                }
                Status.SUCCESS -> {
                    hideLoading()
                    handleGatewayPayload(resource.data)
                }
                Status.ERROR -> {
                    hideLoading()
                    openPendingDeeplink()
                    if (resource.error is ApiError)
                        (resource.error as ApiError).retrofitException?.let { showToast(it.errorMessage) }
                }
                else -> {}
            }
        })
        studentHomeViewModel.getCouponRemoveResponse().observe(this, Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    hideLoading()
                }
                Status.ERROR -> {
                    hideLoading()
                    if (resource.error is ApiError)
                        (resource.error as ApiError).retrofitException?.let { showToast(it.errorMessage) }
                }
                else -> {}
            }
        })
        // On success the cart is stored for the payment result callback and the coupon removal is
        // requested. The gateway code then picks the route: two gateway codes open the cart's own
        // deeplink with the user type, while the remaining named code and any unknown code start
        // the in-app payment activity. On an API error, HTTP 400 falls back to the pending
        // deeplink and other codes toast and remove the coupon.
        studentHomeViewModel.getCartResponse().observe(this, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    if (!isLoadingDialogShowing()) {
                        showLoading()
                    }
                }
                Status.SUCCESS -> {
                    hideLoading()
                    cart = resource.data
                    clearPendingCoupon()
                    when (cart?.gatewayCode) {
                        AppConstants.PaymentGateway.RAZORPAY.value -> {
                            openOnlinePayment(cart)
                        }
                        AppConstants.PaymentGateway.TAZAPAY.value -> {
                            cart?.deepLink?.let {
                                DeeplinkNavigator.navigate(this, it, getViewModel().getCurrentUser().type)
                            }
                        }
                        AppConstants.PaymentGateway.RAPIDPAY.value -> {
                            cart?.deepLink?.let {
                                DeeplinkNavigator.navigate(this, it, getViewModel().getCurrentUser().type)
                            }
                        }
                        else -> {
                            openOnlinePayment(cart)
                        }
                    }
                }
                Status.ERROR -> {
                    hideLoading()
                    if (resource.error is ApiError && (resource.error as ApiError).retrofitException != null) {
                        if ((resource.error as ApiError).retrofitException?.errorCode == 400) {
                            openPendingDeeplink()
                        } else {
                            (resource.error as ApiError).retrofitException?.let { showToast(it.errorMessage) }
                            clearPendingCoupon()
                        }
                    }
                }
                else -> {}
            }
        })
    }

    /**
     * Logs the tab click with screen name, position and, when present, tab name. Any exception is
     * reported instead of thrown, so the page change still completes.
     */
    private fun trackTabCardClick(tabName: String?, position: Int) {
        try {
            with(HashMap<String, Any>()) {
                this["screen_name"] = "home"
                tabName?.let { this["tab_name"] = it }
                this["position"] = position

                Analytics.logEvent("tab_card_click", this, this@StudentHomeActivity)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    override fun getViewBinding(): ActivityStudentHomeBinding = binding

    /**
     * Shows a text input prefilled with batchCode. OK with empty text leaves the dialog open;
     * otherwise the code is lowercased with the default locale ("AB12" becomes "ab12") and sent to
     * joinBatchByCode. Both buttons clear the field before dismissing.
     */
    fun showBatchCodeDialog(batchCode: String?) {
        val addOptionDialog = InputDialog.newInstance(
            getString(R.string.enter_batch_code),
            getString(R.string.cancel),
            getString(R.string.ok),
            getString(R.string.fragment_overview_id_tv_batch_code_text),
            false,
            batchCode
        )
        addOptionDialog.setListener(object : InputDialogListener {
            override fun onNegativeClick(text: String) {
                addOptionDialog.setText("")
                addOptionDialog.dismiss()
            }

            override fun onPositiveClick(text: String) {
                if (text.isNotEmpty()) {
                    addOptionDialog.setText("")
                    hideKeyboard()
                    studentHomeViewModel.joinBatchByCode(text.lowercase(Locale.getDefault()))
                    addOptionDialog.dismiss()
                }
            }
        })
        addOptionDialog.show(supportFragmentManager, InputDialog.TAG)
    }

    /**
     * Takes the view model from vmFactory, then injects this activity's dependencies. onCreate
     * calls it before any code that touches studentHomeViewModel.
     */
    fun initViewModel() {
        studentHomeViewModel = ViewModelProvider(this, vmFactory).get(ParentHomeViewModel::class.java)
        activityComponent.inject(this)
    }

    /**
     * Called at the end of setupBottomNav. It attaches the page listener. When a target screen is
     * pending, it schedules the tab selection and, given a non-empty batch code extra, fetches
     * that batch's details. The navigation listener moves the pager to the page named by the
     * tapped tab and loads that tab's selected icon; for the store tab it also logs the visit,
     * funnel and click events. Returning true marks the item selected.
     */
    fun setupPagerAndNav() {
        binding.viewPagerHome.addOnPageChangeListener(pageChangeListener)
        if (selectedScreen != null) {
            selectTabAfterLayout()
            if (intent.hasExtra("PARAM_BATCH_CODE")) {
                val batchCodeExtra = intent.getStringExtra("PARAM_BATCH_CODE")
                if (batchCodeExtra.isNotNullOrEmpty()) {
                    getViewModel().fetchBatchDetails(batchCodeExtra)
                }
            }
        }

        binding.bottomView.setOnNavigationItemSelectedListener { item ->

            binding.viewPagerHome.setCurrentItem(
                pagerAdapter.getTabPosition(bottomTabs?.get(item.itemId)?.name),
                true
            )

            bottomTabs?.firstOrNull { it.name == item.title }?.selectedImageUrl?.let {
                loadTabIcon(it, item.itemId)
            }

            if (bottomTabs?.get(item.itemId)?.screen == "SCREEN_STORE") {
                trackStoreVisit("visited_store")

                getViewModel().logFunnelEvent(
                    AnalyticsEvent.STORE_OVERVIEW.eventId,
                    null,
                    null,
                    null,
                    funnelAction
                )
                Analytics.logEvent("store_icon_click", HashMap<String, Any>(), this)
            }
            true
        }

        // A listener added now does not see the current page being selected, so a non-zero current
        // page is replayed by hand. Page 0 is covered by the posted first-page load in
        // setupBottomNav.
        if (binding.viewPagerHome.currentItem > 0) {
            pageChangeListener.onPageSelected(binding.viewPagerHome.currentItem)
        }
        // Menu ids equal tab indices, so this selects the item for selectedTabIndex; setting
        // selectedItemId runs the navigation listener like a tap.
        binding.bottomView.selectedItemId = selectedTabIndex
    }

    /**
     * True only when the current page is a chats list. The range check covers a pager with no
     * pages, where currentItem is 0 and count is 0.
     */
    override fun shouldSubscribeTabs(): Boolean {
        val currentItemPosition = binding.viewPagerHome.currentItem
        if (currentItemPosition >= 0 && currentItemPosition < pagerAdapter.count) {
            return when (pagerAdapter.getItem(currentItemPosition) as? BaseFragment) {
                is ChatsListFragment -> true
                else -> false
            }
        }
        return false
    }

    override fun getBottomTabs(): ArrayList<BottomTabs>? = bottomTabs

    /**
     * Finds the first tab whose screen equals selectedScreen, ignoring case. A SCREEN_STORE
     * request with no such tab falls back to the last SCREEN_STORE_OLD tab. Setting the menu item
     * id lets the navigation listener change the page. No match, or an index past the menu size,
     * changes nothing. A null or empty list is logged.
     */
    private fun selectTabFromScreen(list: ArrayList<BottomTabs>?, activity: StudentHomeActivity) {
        list.takeUnless { it.isNullOrEmpty() }?.apply {
            var index =
                indexOfFirst { it.screen != null && it.screen.equals(activity.selectedScreen, true) }
            if (index == -1 && activity.selectedScreen.equals("SCREEN_STORE", true)) {
                forEachIndexed { i, it ->
                    if (it.screen != null && it.screen.equals("SCREEN_STORE_OLD", true))
                        index = i
                }
            }
            if (index != -1 && index < activity.binding.bottomView.menu.size()) {
                activity.binding.bottomView.selectedItemId = index
            }
        } ?: ErrorLogger.logException(Exception("Error: Can't navigate to specific tab as tabs are empty"))
    }

    /**
     * Since menu ids equal positions, the item at this position is the tab of the same index. The
     * badge colour is set to green on every call.
     */
    private fun setTabHighlight(position: Int, need: Boolean) {
        val itemId = binding.bottomView.menu.getItem(position).itemId
        binding.bottomView.getOrCreateBadge(itemId).setVisible(need)
        binding.bottomView.getOrCreateBadge(itemId).setBackgroundColor(Color.GREEN)
    }

    /**
     * Logs an event built from courseInfo. Missing values go through toString, and the coupon code
     * is added only when a coupon is applied. has_coupon and is_installment are sent as "true" or
     * "false". Errors are reported, not thrown.
     */
    fun trackStickyCardEvent(event: String) {
        try {
            with(HashMap<String, Any>()) {
                if (courseInfo?.courseList?.size.isGreaterThan(0)) {
                    this["course_id"] = courseInfo?.courseList?.get(0).toString()
                }
                this["course_name"] = courseInfo?.courseName.toString()
                this["course_price"] = courseInfo?.currentAmount.toString()
                this["has_coupon"] = courseInfo?.isCouponApplied.isOne().toString()
                if (courseInfo?.isCouponApplied.isOne()) {
                    this["coupon_code"] = courseInfo?.couponCode.toString()
                }
                this["is_installment"] = courseInfo?.installmentId.isOne().toString()
                this["screen_name"] = "sticky_card".lowercase(Locale.ROOT)

                Analytics.logEvent(event, this, this@StudentHomeActivity)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Works out the start screen from the launching intent. selectedScreen is first overwritten
     * with the tab extra, even when that is null, and a non-empty value ends the method. Otherwise
     * a notification type with a JSON payload picks a batch code and a screen inside batches, or
     * opens offline payment; BATCH_TIMING sets the batch code but clears the screen. Unknown types
     * change nothing, and bad JSON is caught, logged and printed.
     */
    override fun handleNotificationIntent() {
        try {
            if (intent != null) {
                this.selectedScreen = intent.getStringExtra("PARAM_TAB_NAME")
                if (selectedScreen.isNotNullOrEmpty()) {
                    return
                }
                val notificationType = intent.getStringExtra("type")
                val jsonObjectStr = intent.getStringExtra("param_json_object")
                if (notificationType != null && jsonObjectStr != null) {
                    when (notificationType) {
                        AppConstants.NotificationType.BATCH_ANNOUNCEMENT.value -> {
                            batchCode = JSONObject(jsonObjectStr).optString("batchCode")
                            selectedScreen = "AnnouncementHistoryFragment"
                        }
                        AppConstants.NotificationType.OFFLINE_PAY.value -> {
                            openOfflinePayment()
                        }
                        AppConstants.NotificationType.BATCH_ATTENDANCE.value,
                        AppConstants.NotificationType.CLASS_FEEDBACK.value -> {
                            batchCode = JSONObject(jsonObjectStr).optString("batchCode")
                            selectedScreen = AttendanceFragment.TAG
                        }
                        AppConstants.NotificationType.TEST_MARKS.value -> {
                            batchCode = JSONObject(jsonObjectStr).optString("batchCode")
                            selectedScreen = "BatchDetailsTestsFragment"
                        }
                        AppConstants.NotificationType.BATCH_TEST.value -> {
                            batchCode = JSONObject(jsonObjectStr).optString("batchCode")
                            selectedScreen = "BatchDetailsTestsFragment"
                        }
                        AppConstants.NotificationType.BATCH_TIMING.value -> {
                            batchCode = JSONObject(jsonObjectStr).optString("batchCode")
                            selectedScreen = null
                        }
                        AppConstants.NotificationType.RESOURCE_ADDED.value -> {
                            batchCode = JSONObject(jsonObjectStr).optString("batchCode")
                            selectedScreen = "ResourcesFragment"
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.log(
                StudentHomeActivity::class.java.simpleName,
                "Handle notification ERROR : "
            )
            e.printStackTrace()
        }
    }

    /**
     * Loads an icon into the menu item whose id is itemId, that is, the tab index. A null URL is
     * ignored. The bitmap is requested at 48 by 48 pixels; on failure one more attempt replaces
     * https with http, and that attempt has no failure handler. Each callback looks the item up
     * again and skips it when the item is missing.
     */
    private fun loadTabIcon(iconUrl: String?, itemId: Int) {
        if (iconUrl == null) return

        Glide.with(baseContext)
            .applyDefaultRequestOptions(RequestOptions().override(48))
            .asBitmap()
            .load(iconUrl)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val menu = binding.bottomView.menu
                    val menuItem = menu.findItem(itemId)

                    menuItem?.icon = BitmapDrawable(resources, resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // Retry the icon over plain http when the first load fails.
                    Glide.with(baseContext)
                        .asBitmap()
                        .load(iconUrl.replace("https://", "http://"))
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                val menu = binding.bottomView.menu
                                val menuItem = menu.findItem(itemId)

                                menuItem?.icon = BitmapDrawable(resources, resource)
                            }
                        })
                }
            })
    }

    /**
     * The binding and view model are assigned first because everything after, including
     * getViewBinding, reads those lateinit fields. Initial data is requested before the observers
     * attach; LiveData still delivers the latest value. The chat-with-tutor extra then starts that
     * flow, and the application's fetchCustomerFeedback flag requests feedback, whose success
     * opens the feedback screen once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStudentHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViewModel()
        setupUi()
        studentHomeViewModel.fetchInitialData()
        readIntentExtras()
        observeViewModel()
        if (intent.getBooleanExtra("IS_CHAT_WITH_TUTOR_FLOW", false)) {
            getViewModel().startChatWithTutor()
        }

        if ((application as ValmeraApplication).fetchCustomerFeedback)
            getViewModel().fetchCustomerFeedback()
    }

    /**
     * Sends a pause on destroy. Like the other lifecycle hooks, it sends nothing when the context
     * is missing or its application context is not the app's own Application class.
     */
    override fun onDestroy() {
        super.onDestroy()
        getActivityContext()?.let {
            val valmeraApplication: ValmeraApplication =
                it.applicationContext as? ValmeraApplication ?: return@let
            valmeraApplication.getRxBus()
                ?.send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))
        }
    }

    /**
     * Pauses playback whenever the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        getActivityContext()?.let {
            val valmeraApplication: ValmeraApplication =
                it.applicationContext as? ValmeraApplication ?: return@let
            valmeraApplication.getRxBus()
                ?.send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_PAUSE, null))
        }
    }

    /**
     * Resumes playback on every return to the foreground, pairing with the pause in onPause.
     */
    override fun onResume() {
        super.onResume()
        getActivityContext()?.let {
            val valmeraApplication: ValmeraApplication =
                it.applicationContext as? ValmeraApplication ?: return@let
            valmeraApplication.getRxBus()
                ?.send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_RESUME, null))
        }
    }

    /**
     * Sends a stop when the activity is no longer visible, after the pause from onPause.
     */
    override fun onStop() {
        super.onStop()
        getActivityContext()?.let {
            val valmeraApplication: ValmeraApplication =
                it.applicationContext as? ValmeraApplication ?: return@let
            valmeraApplication.getRxBus()
                ?.send(PlayerActionEvent(AppConstants.PlayerAction.PLAYER_ACTION_STOP, null))
        }
    }

    /**
     * Only refetches; the sticky card observer redraws or hides the card.
     */
    override fun refreshStickyCard() {
        studentHomeViewModel.fetchStickyCard()
    }

    /**
     * Adds analytics data keyed by the milestone id before showing the dialog, with this activity
     * as both host and sharing listener. Null data shows nothing.
     */
    private fun showShareDialog(appSharingData: AppSharingData?) {
        appSharingData?.let {
            it.analyticsEventData = AnalyticsEventData(it.milestoneId, null)
            ShareDialog.create(this, it, this).show()
        }
    }

    /**
     * Passes the new name only to the profile page when it is current; other pages ignore it.
     */
    override fun onNameUpdated(name: String) {
        when (val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem) as BaseFragment) {
            is ProfileFragment -> fragment.updateName(name)
        }
    }

    /**
     * Routes the FAB tap to the current page: batches pages run their FAB action and chats pages
     * start a new chat. Other pages ignore the tap, and errors are logged.
     */
    override fun onFabClicked() {
        try {
            val params = HashMap<String, Any>()
            when (val fragment = pagerAdapter.getItem(binding.viewPagerHome.currentItem)) {
                is BatchesFragment -> {
                    params["fromScreen"] = "BATCHES"
                    fragment.onFabClick()
                }
                is ChatsListFragment -> {
                    params["fromScreen"] = "CHAT"
                    fragment.startNewChat()
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * The method picker in handleGatewayPayload returns here; its gateway and method codes go
     * straight to startPayment.
     */
    override fun onPaymentMethodSelected(methodModel: GatewayMethodModel) {
        startPayment(methodModel.gatewayCode, methodModel.methodCode)
    }

    /**
     * Starts checkout, from the sticky card's buy button or through this CheckoutListener
     * override. Both deeplinks are always stored, but only a PAYMENT_CHECKOUT checkout deeplink
     * starts the flow: paramFive is the coupon to remove later, paramThree the batch id and
     * paramFour the course JSON. With a coupon it applies that first, and the apply observer then
     * fetches gateways; without one it fetches gateways directly.
     */
    override fun handlePaymentDeeplink(deeplink: DeeplinkModel?, checkoutDeeplink: DeeplinkModel?) {
        pendingDeeplink = deeplink
        returnDeeplink = checkoutDeeplink
        if (checkoutDeeplink != null && checkoutDeeplink.screen == "PAYMENT_CHECKOUT") {
            pendingCouponCode = checkoutDeeplink.paramFive
            batchId = checkoutDeeplink.paramThree
            val model = Gson().fromJson(checkoutDeeplink.paramFour, RecentCourseInfoCardModel::class.java)
            courseInfo = model
            if (model?.couponCode.isNotNullOrEmpty()) {
                getViewModel().applyCoupon(courseInfo?.couponCode, courseInfo?.courseStringArray)
            } else {
                getViewModel().fetchPaymentGateways(checkoutDeeplink)
            }
        }
    }

    /**
     * When cta2 has a deeplink, the course is bought in place through handlePaymentDeeplink, with
     * cta's deeplink as the fallback. Otherwise the tap just opens cta's deeplink, as a card tap
     * would. With neither deeplink nothing happens.
     */
    private fun onStickyCardBuyNowClick(cardData: CardResponseModel) {
        val deeplinkModel = cardData.cta2?.deeplink
        if (deeplinkModel != null) {
            trackStickyCardEvent("course_sticky_card_buy_now_click")
            handlePaymentDeeplink(cardData.cta?.deeplink, deeplinkModel)
            return
        }
        cardData.cta?.deeplink?.let {
            trackStickyCardEvent("course_overview_sticky_card")
            DeeplinkNavigator.navigate(this@StudentHomeActivity, it, null)
        }
    }

    /**
     * Opens the primary CTA deeplink and logs the overview event; a card without one ignores taps.
     */
    private fun onStickyCardClick(cardData: CardResponseModel) {
        cardData.cta?.deeplink?.let { deeplinkModel ->
            trackStickyCardEvent("course_overview_sticky_card")
            DeeplinkNavigator.navigate(this@StudentHomeActivity, deeplinkModel, null)
        }
    }

    override fun onToolbarRefresh() {

    }

    fun reorderToolbarItems(list: ArrayList<ToolbarItem>?) {

    }

    /**
     * MAX_TAB_COUNT caps both the tabs taken from a response and the items added to the bottom
     * menu.
     */
    companion object {
        private const val MAX_TAB_COUNT = 5
    }
}
