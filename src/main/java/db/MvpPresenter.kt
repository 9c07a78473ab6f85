package db

import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import mvp.BasePresenter2
import permissions.AppPermission

/** The settings screen's presenter (SettingsPresenter). */
interface MvpPresenter<V : SettingsView> : BasePresenter2<V> {
    /** Fetches the org's details again, then tells the screen it is ready. */
    fun fetchSettings(showLoader: Boolean)

    /** Signs out: the server first, then BasePresenter's logout path. */
    fun logout()

    fun canShowGuestLogin(): Boolean

    fun isNotificationEnabled(): Boolean

    fun isPipEnabled(): Boolean

    fun setPipEnabled(enabled: Boolean)

    fun isPipAllowed(): Boolean

    fun setPipAllowed(allowed: Boolean)

    fun isAutoPlayEnabled(): Boolean

    fun setAutoPlayEnabled(enabled: Boolean)

    fun isBackgroundPlayEnabled(): Boolean

    fun setBackgroundPlayEnabled(enabled: Boolean)

    /** The user's promotional-notifications choice (AppConstants.YesNo; INVALID when the org has none). */
    fun getOptionState(): Int

    fun setOptionEnabled(enabled: Boolean)

    fun isActiveOrg(): Boolean

    fun isTutorUser(): Boolean

    /** Whether the org runs itself (AppConstants.YesNo): custom grading is for the others. */
    fun getRequiredOption(): Int

    fun canDeleteUsers(): Boolean

    fun getAppSettings(): AppSettings

    fun setLoggedIn(loggedIn: Boolean)

    fun getPermissionRequest(permission: String): Array<AppPermission>

    /** The org's details when it offers an app package to install, else null. */
    fun getApkInstallDetails(): OrganizationDetails?

    fun getUserType(): Int
}
