/*
 * Pages through a coupon's redemptions with three fields of state: whether a request is loading,
 * whether more pages remain, and the offset of the next page. Each request sends REDEEMS_QUERY
 * with the code, PAGE_SIZE and the current offset, and each reply advances the offset by the
 * number of rows received.
 */
package mvp

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * A coupon's redemptions through DataManager, PAGE_SIZE a page; a shorter page is the last.
 */
class CouponUsagePresenter<V : MvpView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), CouponUsageMvpPresenter<V> {

    private var loading = false
    private var more = true
    private var offset = 0

    override fun fetchRedemptions(isFirstLoad: Boolean, couponCode: String?) {
        // A first load starts over. With PAGE_SIZE 10, pages of 10 and then 4 rows move offset
        // from 0 to 10 to 14, and leave more false after the second page.
        if (isFirstLoad) {
            offset = 0
            more = true
        }
        // Both callbacks clear this flag, and callers read isLoading to avoid sending the next
        // page while one is in flight.
        loading = true
        val body = JsonObject().apply {
            addProperty("query", REDEEMS_QUERY)
            add("variables", JsonObject().apply {
                addProperty("code", couponCode)
                addProperty("limit", PAGE_SIZE)
                addProperty("offset", offset)
            })
        }
        getCompositeDisposable().add(dataManager.getCouponRedemptions(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                // A reply without data counts as an empty page, which ends paging.
                val page = it.data?.redeems?.size ?: 0
                offset += page
                more = page >= PAGE_SIZE
                if (isViewAttached()) mvpView.onUsageLoaded(isFirstLoad, it)
            }, {
                loading = false
                // On failure, offset and more stay as they were, so calling again asks for the
                // same page.
                if (isViewAttached() && it is RetrofitException) handleApiError(it, null, "API_COUPON_REDEMPTIONS")
            }))
    }

    override fun isLoading() = loading

    override fun hasMorePages() = more

    companion object {
        const val PAGE_SIZE = 10
        const val REDEEMS_QUERY = "query (\$code: String!, \$limit: Int, \$offset: Int) {\n" +
                " redeems(couponCode: \$code, limit: \$limit, offset: \$offset) {\n" +
                "  user { id name mobile imageUrl }\n" +
                "  courses { id name price }\n" +
                "  redeemedAt initialAmount discountAmount discountedAmount\n" +
                " }\n" +
                " redeems_total: redeemCount(couponCode: \$code)\n" +
                "}"
    }
}
