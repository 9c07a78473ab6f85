/*
 * Reads the org's SMS and live-stream credit details and records recharges, all keyed by getOrgId.
 * All four requests go through load, which shows loading, runs on io and delivers on ui. If the
 * view is still attached, load hides loading and then either runs the call's own callback or
 * passes a RetrofitException to handleApiError with the API name. A recharge sends the checkout's
 * payment id, amount and count.
 */
package li

import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.ViewUtils
import javax.inject.Inject

/**
 * Presenter of SmsRechargeActivity: the SMS or live-stream credit balance and prices, and the
 * recharge confirmed to the server after a paid checkout.
 */
class Presenter<V : SmsRechargeView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    fun getCurrentUser(): UserBaseModel = buildUserModel()

    /** In-app payments are off for the org: recharges go through its help and support instead. */
    fun shouldRedirectToSupport(): Boolean {
        // With no organization details this returns false, so the in-app recharge path is used.
        val org = getOrganizationDetails() ?: return false
        // Any value that ViewUtils.isTrue rejects, a missing one included, sends the user to
        // support.
        return !ViewUtils.isTrue(org.isPaymentEnabled)
    }

    /** Only a tutor who owns the account (not a faculty member) recharges. */
    fun hasRechargePermission() = isTutor() && !isFaculty()

    fun fetchSmsDetails() = load(dataManager.fetchSmsDetails(dataManager.getOrgId()), "API_SMS_DETAILS") {
        // Only smsDetailsData is passed on, and it may be null.
        mvpView.showSmsDetails(it.smsDetailsData)
    }

    fun fetchLiveStreamData() = load(dataManager.fetchLiveStreamCredits(dataManager.getOrgId()), "API_LIVE_CREDITS") {
        mvpView.showLiveStreamData(it)
    }

    fun rechargeSms(paymentId: String, amount: Long, count: Long) =
        load(dataManager.rechargeSms(dataManager.getOrgId(), body(paymentId, amount, count)), "API_SMS_RECHARGE") {
            mvpView.onSmsRechargeSuccess()
        }

    fun rechargeLiveStream(paymentId: String, amount: Long, count: Long) =
        load(dataManager.rechargeLiveStream(dataManager.getOrgId(), body(paymentId, amount, count)), "API_LIVE_RECHARGE") {
            mvpView.onLiveRechargeSuccess()
        }

    /**
     * The SMS and live-stream recharges send the same body shape.
     */
    private fun body(paymentId: String, amount: Long, count: Long) = JsonObject().apply {
        addProperty("paymentId", paymentId)
        addProperty("amount", amount)
        addProperty("count", count)
    }

    /**
     * onDone runs only on success and only while the view is attached.
     */
    private fun <T : Any> load(call: Observable<T>, apiName: String, onDone: (T) -> Unit) {
        mvpView.showLoading()
        getCompositeDisposable().add(call
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                onDone(it)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // Errors of other types only hide the loader.
                if (it is RetrofitException) handleApiError(it, null, apiName)
            }))
    }
}
