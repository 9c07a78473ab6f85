/*
 * Fetches a coupon's change history. fetchCoupons builds one GraphQL request asking for both the
 * label and the list of changes for a code. It sends the request through DataManager off the UI
 * thread and hands the answer to onCouponHistoryLoaded on the UI thread.
 */
package couponhistory

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** A coupon's change history through DataManager (GraphQL: a label and the list of changes). */
class CouponHistoryPresenterImpl<V : CouponHistoryView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), CouponHistoryPresenter<V> {

    override fun fetchCoupons(couponCode: String?) {
        val body = JsonObject().apply {
            addProperty("query", HISTORY_QUERY)
            // A null couponCode is added as a JSON null value.
            add("variables", JsonObject().apply { addProperty("code", couponCode) })
        }
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getCouponHistory(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onCouponHistoryLoaded(it)
            }, {
                // If the view is detached, nothing happens, not even hideLoading. On failure the
                // view never gets onCouponHistoryLoaded. Errors other than RetrofitException are
                // ignored.
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                if (it is RetrofitException) handleApiError(it, null, "API_COUPON_HISTORY")
            }))
    }

    companion object {
        /**
         * Both fields read the same $code variable, so a single request brings back the label and
         * the list.
         */
        const val HISTORY_QUERY = "query (\$code: String!) {\n" +
                " label: couponHistoryLabel(couponCode: \$code)\n" +
                " list: couponHistory(couponCode: \$code) { title text color updatedAt }\n" +
                "}"
    }
}
