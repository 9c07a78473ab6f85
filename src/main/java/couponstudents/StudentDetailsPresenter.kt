package couponstudents

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import coupon.CouponQueries
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** The students a private coupon is given to, page by page, through DataManager (GraphQL). */
class StudentDetailsPresenter<V : CouponStudentView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    private var page = 1
    private var loading = false
    private var more = true

    fun isLoading() = loading

    fun hasMorePages() = more

    fun fetchCouponStudents(isFirst: Boolean, couponCode: String?) {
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
        getCompositeDisposable().add(dataManager.getCouponItems(CouponQueries.body(CouponQueries.STUDENTS, variables))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                more = (it.data?.coupon?.users?.size ?: 0) >= CouponQueries.PAGE_SIZE
                page++
                if (isViewAttached()) mvpView.onCouponStudentsFetched(isFirst, it)
            }, {
                loading = false
                if (it !is RetrofitException) it.printStackTrace()
                if (isViewAttached() && it is RetrofitException) handleApiError(it, null, "API_COUPON_STUDENTS")
            }))
    }
}
