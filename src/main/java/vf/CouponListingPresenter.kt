/*
 * Loads the coupon list a page at a time and changes or deletes single coupons, each as a GraphQL
 * body built by CouponQueries and sent through DataManager. fetchCoupons keeps page, loading and
 * more across calls, so the view checks isLoading and hasMoreData before asking for the next page.
 * A first-page call disposes the last list request and resets page and more. Status changes and
 * deletions share send, and results reach the view only while it is attached.
 */
package vf

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import coupon.CouponQueries
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * The tutor's coupons, page by page and by search, and their status changes and deletion, through
 * DataManager (GraphQL).
 */
class CouponListingPresenter<V : CouponListingView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /**
     * Next page to request; starts at 1 and advances only after a page arrives.
     */
    private var page = 1
    private var loading = false
    private var more = true
    private var listRequest: Disposable? = null

    fun isLoading() = loading

    fun hasMoreData() = more

    /** [isFirstPage] starts again from page 1 (a refresh or a new search). */
    fun fetchCoupons(isFirstPage: Boolean, search: String?) {
        if (isFirstPage) {
            // Disposing the earlier request drops its callback, so a page for an older search
            // cannot land after the new first page.
            listRequest?.dispose()
            page = 1
            more = true
        }
        loading = true
        val variables = JsonObject().apply {
            addProperty("page", page)
            addProperty("limit", CouponQueries.PAGE_SIZE)
            addProperty("search", search)
        }
        getCompositeDisposable().add(dataManager.getCouponList(CouponQueries.body(CouponQueries.LIST, variables))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                // A full page of PAGE_SIZE items means another may follow; a shorter page or a
                // missing list turns paging off.
                more = (it.data?.list?.size ?: 0) >= CouponQueries.PAGE_SIZE
                page++
                if (!isViewAttached()) return@subscribe
                mvpView.onCouponsLoaded(isFirstPage, it, search ?: "")
            }, {
                loading = false
                // Only non-Retrofit errors are printed here; Retrofit ones go to handleApiError
                // below once the view is known to be attached.
                if (it !is RetrofitException) it.printStackTrace()
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                if (it is RetrofitException) handleApiError(it, null, "API_COUPON_LIST")
            }).also { listRequest = it })
    }

    fun updateCouponStatus(code: String?, activate: Boolean) {
        val variables = JsonObject().apply {
            addProperty("code", code)
            addProperty("isActive", activate)
        }
        send(CouponQueries.body(CouponQueries.statusMutation("message"), variables), false, activate)
    }

    fun deleteCoupon(code: String?) {
        send(CouponQueries.body(CouponQueries.DELETE, JsonObject().apply { addProperty("code", code) }), true, false)
    }

    /**
     * Success and failure both report to the view: a null response marks failure, and isDelete
     * with activate tell which action it answers.
     */
    private fun send(body: JsonObject, isDelete: Boolean, activate: Boolean) {
        getCompositeDisposable().add(dataManager.updateCoupon(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (isViewAttached()) mvpView.onCouponStatusUpdated(it, isDelete, activate)
            }, {
                if (isViewAttached()) mvpView.onCouponStatusUpdated(null, isDelete, activate)
            }))
    }
}
