package coupon

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import mvp.BaseView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider

/**
 * A coupon's items page by page through DataManager (GraphQL [query]): a page shorter than
 * CouponQueries.PAGE_SIZE is the last. [count] reads how many items a page brought.
 */
abstract class CouponPagesPresenter<V : BaseView>(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val query: String,
    private val apiTag: String,
    private val count: (CouponStudentBaseModel) -> Int
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    private var page = 1
    private var loading = false
    protected var more = true

    fun isLoading() = loading

    protected fun fetchPage(isFirst: Boolean, couponCode: String?, deliver: (CouponStudentBaseModel) -> Unit) {
        if (isFirst) {
            page = 1
            more = true
        }
        val variables = JsonObject().apply {
            addProperty("code", couponCode)
            addProperty("page", page)
            addProperty("limit", CouponQueries.PAGE_SIZE)
        }
        loading = true
        getCompositeDisposable().add(dataManager.getCouponItems(CouponQueries.body(query, variables))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                more = count(it) >= CouponQueries.PAGE_SIZE
                page++
                if (isViewAttached()) deliver(it)
            }, {
                loading = false
                if (it !is RetrofitException) it.printStackTrace()
                if (isViewAttached() && it is RetrofitException) handleApiError(it, null, apiTag)
            }))
    }
}
