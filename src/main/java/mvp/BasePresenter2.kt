/*
 * Declares the presenter half of the MVP contract. onAttach and onDetach are default bodies that
 * only forward to attachView and detachView, so an implementation supplies the latter pair and a
 * screen can use either name. Everything else is abstract: role and session checks, DataManager
 * access, and API error and retry handling, all filled in by the implementing base class.
 */
package mvp

import android.os.Bundle
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.network.retrofit.RetrofitException
import data.DataManager
import permissions.AppPermission

/**
 * The presenter side of the MVP chain: what every presenter offers its screen (session and role
 * queries, org and fee settings, API error handling). co.valmera.app.ui.base.BasePresenter
 * implements it; the screens' presenter contracts extend it.
 */
interface BasePresenter2<V : BaseView> {

    fun attachView(mvpView: V)

    /** The other name screens attach under. */
    fun onAttach(mvpView: V) = attachView(mvpView)

    fun detachView()

    /** The other name screens detach under. */
    fun onDetach() = detachView()

    fun isGuest(): Boolean

    fun isStudent(): Boolean

    fun isTutor(): Boolean

    fun isParent(): Boolean

    fun isLoggedIn(): Boolean

    fun isFaculty(): Boolean

    fun isPremium(): Boolean

    fun isSubscribed(): Boolean

    fun isDataSynced(): Boolean

    fun isInternationalPaymentEnabled(): Boolean

    fun isStudentSingleOrg(): Boolean

    fun selectStudentIfNeeded(): Boolean

    /**
     * Presenters that keep no DataManager of their own reach it through this, as
     * AddEditParentPresenter does.
     */
    fun getDataManager(): DataManager

    fun setNotificationEnabled(enabled: Boolean)

    fun logout(isManualLogout: Boolean)

    fun permissionEnums(vararg permissions: String): MutableList<AppPermission>

    fun permissionEnums2(vararg permissions: String): Array<AppPermission>

    val loginMode: Int

    /**
     * Callers may pass null for params and apiName. AddEditParentPresenter does so for both, and
     * AssignLeadPresenter does so for params.
     */
    fun handleApiError(error: RetrofitException?, params: Bundle?, apiName: String?)

    /**
     * Takes the same Bundle and API name pair that handleApiError and BaseView.showRetry carry.
     */
    fun onApiRetry(params: Bundle?, apiName: String?)

    fun handleApiResponse(params: Bundle?, apiName: String?)

    fun sendLeadEvent(organizationId: Int?, fromState: String?, toState: String?, entity: String?, entityId: String?)

    fun sendDetailedEvent(eventId: Int?, context: Int?, majorCategory: Int?, minorCategory: Int?, eventLabel: Int?, lengthOfContent: Int?, contentId: String?, entityId: String?)

    fun buildUserModel(): UserBaseModel

    fun refreshDeviceToken(brand: String?)

    fun fetchOrgDetails(syncForTutor: Boolean)

    fun fetchFeeSettings(tutorId: Int)

    fun createEzCreditLead(instalmentId: Int?)

    fun getCaretakerTutorId(): Int

    fun getSessionId(): Int

    fun getSubscriptionCount(): Int

    fun getOrgType(): Int

    fun getTaxRate(): Float

    fun getEmail(): String

    fun getMobile(): String

    fun getHelpVideos(): ArrayList<HelpVideoData>

    /**
     * Nullable, since there may be no organization details to return.
     */
    fun getOrganizationDetails(): OrganizationDetails?

    fun loadCachedOrganizationDetails(): OrganizationDetails?
}
