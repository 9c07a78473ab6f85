package co.valmera.app.ui.base

import adapters.HomePagerAdapter
import android.content.Intent
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting.PaymentsListingActivity
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import databinding.ActivityStudentHomeBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import permissions.AppPermission
import utils.DeeplinkNavigator
import viewmodel.ParentHomeViewModel

/**
 * What the tutor, student and parent homes share: the tab pager, the tabs the server gives, the
 * toolbar and button, a notification's intent, and the global socket events while the home is open.
 */
abstract class HomeBaseActivity : BaseActivity() {

    val pagerAdapter by lazy { HomePagerAdapter(supportFragmentManager) }
    private var socketEvents: Disposable? = null

    abstract fun getViewBinding(): ActivityStudentHomeBinding

    abstract fun getViewModel(): ParentHomeViewModel

    abstract fun getBottomTabs(): ArrayList<BottomTabs>?

    /** The home's tabs: from the server, unless the home takes them from the start's cache. */
    open fun loadBottomTabs() = getViewModel().fetchBottomTabs()

    /** Reads what a notification asked for (a tab, a message, a batch) from the intent. */
    open fun handleNotificationIntent() {}

    open fun onSocketEvent(gse: GlobalSocketEvent) {}

    open fun onFabClicked() {}

    open fun getOrganizationDetails(): OrganizationDetails? = getViewModel().getOrganizationDetails()

    open fun checkPermissions(vararg permissions: String): Array<AppPermission> = getViewModel().checkPermissions(*permissions)

    /** Toolbar, button, the intent, the tabs, then the socket events for as long as the home lives. */
    fun setupUi() {
        setSupportActionBar(getViewBinding().toolbar)
        getViewBinding().fab.setOnClickListener { onFabClicked() }
        handleNotificationIntent()
        loadBottomTabs()
        socketEvents = (application as ValmeraApplication).getSocketEventBus().toObservable()
            .ofType(GlobalSocketEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSocketEvent(it) }, { utils.ErrorLogger.logException(it) })
    }

    /** The position of the tab showing [screen], or -1. */
    fun getTabIndex(screen: String, tabs: ArrayList<BottomTabs>): Int =
        tabs.indexOfFirst { it.screen.equals(screen, ignoreCase = true) }

    /** Shows the chats tab, when the server gave one. */
    fun openChatsTab() {
        val index = getBottomTabs()?.let { getTabIndex("SCREEN_CHATS", it) } ?: -1
        if (index >= 0 && getViewBinding().viewPagerHome.currentItem != index) getViewBinding().viewPagerHome.currentItem = index
    }

    /** Another tab is showing: its own menu items replace the last one's. */
    fun onPageChanged() = invalidateOptionsMenu()

    /** An SMS reminder: the SMS credits screen. */
    fun handleSmsReminder() = startActivity(Intent(this, SmsRechargeActivity::class.java))

    /** A fee paid online: the fee records. */
    fun handleFeesPaidOnline() = DeeplinkNavigator.navigate(this, DeeplinkModel().apply { screen = "SCREEN_FEE_MANAGEMENT" })

    /** An offline payment: the user's dues. */
    fun openOfflinePayment() = startActivity(
        PaymentsListingActivity.createIntent(this, 0, getString(R.string.home_dues), "due", getViewModel().getCurrentUser().id, null))

    /** The toolbar asked for its items again. */
    fun handleActionRequest() = getViewModel().fetchToolbarItems()

    // student home
    /** A page was selected: the pages that show lists reload them (each home knows its pages). */
    open fun refreshPagerFragments() {}

    /** The user asked to log out. */
    open fun onLogout() = logout()

    /** Ends the session and starts the app again, at the login. */
    fun logout() {
        getViewModel().logout()
        startActivity(Intent(this, KSplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    override fun onDestroy() {
        socketEvents?.dispose()
        super.onDestroy()
    }
}
