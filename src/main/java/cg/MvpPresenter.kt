/*
 * Each method builds GraphQL variables, wraps them with a query from CouponQueries.body, sends
 * them through DataManager on the io scheduler and answers on the ui scheduler, only while the
 * view is attached. Only the details fetch shows and hides loading and routes errors to the API
 * error handling. The mutations report a failure by passing a null model with the same flags as on
 * success, so the screen tells the two apart by the null.
 */
package cg

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import coupon.CouponQueries
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * One coupon's details and the changes made from its details screen (status, delete, usage limit,
 * usage per student, minimum order value), through DataManager (GraphQL). A limit of -1 is no limit.
 */
class MvpPresenter<V : CouponDetailsView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    fun fetchCouponDetails(code: String?) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getCouponDetails(CouponQueries.body(CouponQueries.DETAILS, JsonObject().apply { addProperty("code", code) }))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.bindCouponDetails(it)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // Errors that are not a RetrofitException only hide the loading indicator.
                if (it is RetrofitException) handleApiError(it, null, "API_COUPON_DETAILS")
            }))
    }

    /**
     * The success flag false marks this as a status change, and activate is echoed back as str, on
     * success and on failure alike.
     */
    fun updateCouponStatus(code: String?, activate: Boolean) {
        val variables = JsonObject().apply {
            addProperty("code", code)
            addProperty("isActive", activate)
        }
        getCompositeDisposable().add(dataManager.updateCoupon(CouponQueries.body(CouponQueries.statusMutation("result"), variables))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached()) mvpView.onStatusUpdated(it, false, activate) },
                { if (isViewAttached()) mvpView.onStatusUpdated(null, false, activate) }))
    }

    /**
     * true marks a delete; str is always false here.
     */
    fun deleteCoupon(code: String?) {
        getCompositeDisposable().add(dataManager.updateCoupon(CouponQueries.body(CouponQueries.DELETE, JsonObject().apply { addProperty("code", code) }))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached()) mvpView.onStatusUpdated(it, true, false) },
                { if (isViewAttached()) mvpView.onStatusUpdated(null, true, false) }))
    }

    /**
     * The type codes 0, 1 and 2 passed by these three methods match the ones onUsageUpdateResult
     * expects.
     */
    fun updateMinimumOrderValue(code: String?, value: Float) =
        update(code, JsonObject().apply { addProperty("minimumCartValueAllowed", value) }, 0)

    fun updateCouponUsageLimit(code: String?, limit: Int) =
        update(code, JsonObject().apply { addProperty("totalLimit", limit) }, 1)

    fun updateUsagePerStudent(code: String?, limit: Int) =
        update(code, JsonObject().apply { addProperty("userLimit", limit) }, 2)

    /**
     * The variables take the form {"code", "input": {field: value}}, e.g.
     * updateCouponUsageLimit("X", -1) sends {"code":"X","input":{"totalLimit":-1}}, where -1 means
     * no limit.
     */
    private fun update(code: String?, input: JsonObject, updateType: Int) {
        val variables = JsonObject().apply {
            addProperty("code", code)
            add("input", input)
        }
        getCompositeDisposable().add(dataManager.updateCoupon(CouponQueries.body(CouponQueries.UPDATE, variables))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached()) mvpView.onUsageUpdateResult(it, updateType) },
                { if (isViewAttached()) mvpView.onUsageUpdateResult(null, updateType) }))
    }
}
