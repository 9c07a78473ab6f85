/*
 * Pages the coin history with page, loading and morePages shared with the caller. The caller
 * checks isLoading and hasMorePages, sets loading, and calls loadCreditHistory, and
 * resetPagination starts again from page 1. Each page also sends the redeem rule and the total to
 * the view.
 */
package credits

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Loads the user's coin history page by page and redeems coins for SMS, through DataManager. */
class CreditManagementPresenter<V : CreditManagementView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), MvpPresenter<V> {

    private var page = 1
    private var loading = false
    private var morePages = true

    override fun loadCreditHistory() {
        loading = true
        getCompositeDisposable().add(dataManager.getCreditHistory(dataManager.getOrgId(), page)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                val credit = it.credit
                val history = credit?.creditsHistory
                // An empty or missing page ends paging. The page number advances only after a
                // non-empty page, so a failed request asks for the same page again.
                morePages = !history.isNullOrEmpty()
                if (morePages) page++
                if (credit != null) mvpView.setRedeemInfo(credit.coinsPerStep, credit.smsCoinsRatio)
                // The total and the list may be null, for example when the response has no credit
                // object.
                mvpView.showCreditHistory(credit?.totalCredits, history)
            }, {
                // loading is cleared on error even when the view is gone, so a later call is not
                // blocked by it.
                loading = false
                if (!isViewAttached()) return@subscribe
                if (it is RetrofitException) handleApiError(it, null, "API_CREDIT_HISTORY")
            }))
    }

    /**
     * Redeeming leaves the loader and the pagination state untouched. Only onDeducted reports
     * success, and only while the view is attached.
     */
    override fun deductCoins(coins: Int, onDeducted: () -> Unit) {
        getCompositeDisposable().add(dataManager.redeemCoinsForSms(dataManager.getOrgId(), coins)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached()) onDeducted() }, {
                if (!isViewAttached()) return@subscribe
                if (it is RetrofitException) handleApiError(it, null, "API_REDEEM_COINS")
            }))
    }

    override fun isLoading() = loading

    override fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun hasMorePages() = morePages

    override fun resetPagination() {
        page = 1
        morePages = true
    }

    /**
     * Both flags read the cached organization details and count only an exact 1. Missing details
     * give false.
     */
    override fun isCreditsEnabled() = getOrganizationDetails()?.isSmsCostEnabled == 1

    override fun canRedeem() = getOrganizationDetails()?.sendSmsEnabled == 1

    override fun getHelpType() = HelpType.CREDITS
}
