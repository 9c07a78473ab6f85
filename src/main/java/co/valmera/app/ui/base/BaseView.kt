/*
 * Declares what a screen exposes to the code that drives it: user-role and login queries,
 * organization and fee details, permission lookups, retry, error and message handling, analytics
 * events and logout. Every member is abstract except the final five, which have empty or false
 * defaults, so implementers only override the ones they need.
 */
package co.valmera.app.ui.base

import android.os.Bundle
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import permissions.AppPermission

interface BaseView {

    fun isSubscribed(): Boolean

    fun getLoginMode(): Int

    fun getTaxRate(): Float

    fun getSubscriptionCount(): Int

    fun setNotificationEnabled(enabled: Boolean)

    fun getSessionId(): Int

    /**
     * Maps raw permission strings to AppPermission values as an array; getPermissionEnumList does
     * the same but returns a List.
     */
    fun getPermissionEnums2(vararg permissions: String): Array<AppPermission>

    fun getMobile(): String?

    fun isLoggedIn(): Boolean

    fun fetchFeeSettings(instituteId: Int)

    fun isDataSynced(): Boolean

    fun getPermissionEnumList(vararg permissions: String): List<AppPermission>

    /**
     * The bundle carries the request context and endpoint names the call to repeat.
     */
    fun onApiRetry(bundle: Bundle, endpoint: String?)

    fun showMessage(bundle: Bundle, message: String?)

    /**
     * Defaults to false, so callers ask for a refetch only explicitly.
     */
    fun getOrgDetails(refetch: Boolean = false)

    fun getOrganizationDetails(): OrganizationDetails?

    fun isInternationalPaymentEnabled(): Boolean

    fun getHelpVideos(): ArrayList<HelpVideoData>?

    fun isParent(): Boolean

    fun isTutor(): Boolean

    fun isStudent(): Boolean

    fun getCaretakerTutorId(): Int

    fun isGuest(): Boolean

    fun isFaculty(): Boolean

    fun isSingleOrgMode(): Boolean

    fun buildUserModel(): UserBaseModel?

    fun refreshDeviceToken(fcmToken: String?)

    fun logout(callApiLogout: Boolean)

    fun getEmail(): String?

    fun getOrgType(): Int

    fun isPremium(): Boolean

    /**
     * Every code is nullable, but embedType and viewName must always be supplied.
     */
    fun sendDetailedEvent(
        eventCode: Int?,
        pageCode: Int?,
        userCode: Int?,
        itemCode: Int?,
        itemName: Int?,
        batchCode: Int?,
        embedType: String,
        viewName: String
    )

    fun selectStudentIfNeeded(): Boolean

    fun loadCachedOrganizationDetails(): OrganizationDetails?

    fun createEzCreditLead(orderPlacementHelper: Int?)

    fun sendLeadEvent(embedCode: Int?, viewName: String, itemType: String, postId: String, source: String)

    /**
     * bundle and apiTag default to null, so callers may pass only the exception.
     */
    fun handleError(retrofitException: RetrofitException?, bundle: Bundle? = null, apiTag: String? = null)

    // home: the login view models' callbacks (screens to open, alerts, analytics, token refresh)
    /** Opens the screen the bundle names, for the screen that observes the view model. */
    fun openScreen(bundle: Bundle?, source: String?) {}

    /**
     * Defaults to doing nothing, so screens without alerts need no override.
     */
    fun showAlert(icon: Int?, message: String?, okBtnTitle: String?, cancelBtnTitle: String?, action: String?) {}

    /** Whether the org's chat runs over the web socket. */
    fun isSocketEnabled(): Boolean = false

    /** The token was refreshed: the request the bundle names may be repeated. */
    fun onTokenRefreshed(data: Bundle?, action: String?) {}

    /**
     * Defaults to a no-op; only screens that record analytics override it.
     */
    fun logEvent(eventName: Int?, value: String?, screenName: String?, action: String?, label: String?) {}
}
