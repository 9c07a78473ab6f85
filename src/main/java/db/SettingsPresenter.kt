/*
 * Drives the settings screen. On open it fetches the org's details, saves them, and then calls
 * onReady, so the screen reads its switches from those details and from DataManager. Most switches
 * are plain reads and writes through DataManager. The promotional-notifications choice goes to the
 * server first and reaches the saved details only on success. Signing out calls the server's
 * logout, ignores any failure, then runs BasePresenter's performLogout. All three Rx chains work
 * on io, return on the ui scheduler and join the composite disposable.
 */
package db

import co.valmera.app.R
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import config.AppConfig
import data.DataManager
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import scheduler.SchedulerProvider
import update.ApkInstaller
import utils.AppConstants
import utils.ErrorLogger
import utils.ViewUtils
import javax.inject.Inject

/**
 * The settings screen's presenter: the switches kept on this device (through DataManager), the org's
 * details (fetched again on open: update offer, help, privacy policy, who may do what), the
 * promotional-notifications choice (saved on the server) and signing out.
 */
class SettingsPresenter<V : SettingsView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), MvpPresenter<V> {

    override fun fetchSettings(showLoader: Boolean) {
        // With showLoader false no spinner appears, yet both outcomes still call hideLoading.
        if (showLoader) mvpView.showLoading()
        getCompositeDisposable().add(dataManager.fetchOrgDetails(dataManager.getOrgId())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The request can finish after the screen has gone, so mvpView is touched only
                // while attached.
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // The details are saved before onReady so the getters read them; a response
                // without details leaves the saved ones in place.
                it.orgDetailsData?.organizationDetails?.let { org -> saveOrganizationDetails(org) }
                mvpView.onReady()
                if (isUpdateAvailable()) mvpView.showUpdateAvailable()
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // The screen still opens, from the details kept since the last fetch.
                mvpView.onReady()
                // Only Retrofit failures go to handleApiError; any other error just opens the
                // screen without a message.
                if (it is RetrofitException) handleApiError(it, null, "API_ORG_DETAILS")
            }))
    }

    /** An APK build, a newer version than this one, and a package URL. */
    private fun isUpdateAvailable(): Boolean {
        val settings = getAppSettings()
        // All three checks must hold, and evaluation stops at the first false one, starting with
        // the build's is_apk string.
        return ViewUtils.isTrue(mvpView.getContext().getString(R.string.is_apk)) &&
            ViewUtils.isValidVersion(ApkInstaller.getVersionDiff(settings.latestApkVersion, AppConfig.getVersionName())) &&
            ViewUtils.isNotNullOrEmpty(settings.apkUrl)
    }

    override fun logout() {
        // The call is built here with the access token and the device params, but it only runs
        // inside fromAction on the io scheduler.
        val call = dataManager.logoutUser(dataManager.getAccessToken(), createDeviceParams(dataManager.getDeviceToken(), false))
        getCompositeDisposable().add(Completable.fromAction { call.execute() }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .onErrorComplete { ErrorLogger.log(it); true }
            .subscribe {
                if (!isViewAttached()) return@subscribe
                mvpView.onSignOut()
                // The screen gets onSignOut before BasePresenter's performLogout runs with (false,
                // true).
                performLogout(false, true)
            })
    }

    override fun canShowGuestLogin() = isGuest()

    override fun isNotificationEnabled() = dataManager.isNotificationEnabled()

    override fun setNotificationEnabled(enabled: Boolean) {
        // BasePresenter's version runs first; the toggle is redrawn only while a screen is
        // attached.
        super.setNotificationEnabled(enabled)
        if (isViewAttached()) mvpView.refreshNotificationToggle()
    }

    override fun isPipEnabled() = dataManager.isPipEnabled()

    override fun setPipEnabled(enabled: Boolean) {
        dataManager.setPipEnabled(enabled)
        mvpView.refreshPipToggle()
    }

    override fun isPipAllowed() = dataManager.isPipAllowed()

    override fun setPipAllowed(allowed: Boolean) = dataManager.setPipAllowed(allowed)

    override fun isAutoPlayEnabled() = dataManager.isAutoPlayEnabled()

    override fun setAutoPlayEnabled(enabled: Boolean) = dataManager.setAutoPlayEnabled(enabled)

    override fun isBackgroundPlayEnabled() = dataManager.isBackgroundPlayEnabled()

    override fun setBackgroundPlayEnabled(enabled: Boolean) = dataManager.setBackgroundPlayEnabled(enabled)

    /**
     * Missing org details give INVALID, so the screen can tell "no choice" apart from YES or NO.
     */
    override fun getOptionState(): Int =
        getOrganizationDetails()?.isPromotionalNotificationsOn ?: AppConstants.YesNo.INVALID.value

    override fun setOptionEnabled(enabled: Boolean) {
        val value = if (enabled) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value
        // Enabling sends {"isPromotionalNotificationsOn": YES.value}; disabling sends NO.value.
        val body = JsonObject().apply { addProperty("isPromotionalNotificationsOn", value) }
        getCompositeDisposable().add(dataManager.updateUserSettings(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The saved copy changes only after the server accepts, and does so even if the
                // screen has gone.
                getOrganizationDetails()?.let { org ->
                    org.isPromotionalNotificationsOn = value
                    saveOrganizationDetails(org)
                }
                if (isViewAttached()) mvpView.refreshOptionToggle()
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.refreshOptionToggle()
                if (it is RetrofitException) handleApiError(it, null, "API_USER_SETTINGS")
            }))
    }

    override fun isActiveOrg() = getOrganizationDetails()?.isActiveSubscriber == AppConstants.YesNo.YES.value

    override fun isTutorUser() = isTutor()

    override fun getRequiredOption(): Int = getOrganizationDetails()?.isDiy ?: AppConstants.YesNo.INVALID.value

    /** The org's owner may delete users; its faculty may not. */
    override fun canDeleteUsers() = isTutor() && !isFaculty()

    /**
     * Builds a fresh AppSettings on each call: its org fields snapshot the details saved at this
     * moment, while the data saver reads DataManager live.
     */
    override fun getAppSettings() = AppSettings(dataManager, getOrganizationDetails())

    override fun setLoggedIn(loggedIn: Boolean) =
        dataManager.setLoginMode(if (loggedIn) AppConstants.LoginMode.MODE_LOGGED_IN else AppConstants.LoginMode.MODE_LOGGED_OUT)

    override fun getPermissionRequest(permission: String): Array<AppPermission> = permissionEnums2(permission)

    /**
     * Null when there are no saved details or their apkURL is null or empty.
     */
    override fun getApkInstallDetails(): OrganizationDetails? =
        getOrganizationDetails()?.takeIf { ViewUtils.isNotNullOrEmpty(it.apkURL) }

    override fun getUserType() = dataManager.getUserType()
}
