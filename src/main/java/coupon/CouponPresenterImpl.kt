/*
 * Serves the discount and code steps of coupon creation. Both lookups send the same GraphQL coupon
 * query built by couponQuery and answer the view on the UI thread. The percentage and date checks
 * run locally without any request. Every network callback first checks that the view is still
 * attached, so a screen closed mid-request gets no callback.
 */
package coupon

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import java.util.Calendar
import javax.inject.Inject

/**
 * The coupon creation presenter through DataManager: a coupon looked up by code (for editing, and
 * to tell whether a code is taken), and the discount step's rules (a percentage lies in 1..100; a
 * start not before now, an end not before the start).
 */
class CouponPresenterImpl<V : CouponView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), CouponPresenter<V> {

    /**
     * On failure the view gets onCouponFetched(null), and hideLoading undoes the showLoading
     * above; both happen only while the view is attached.
     */
    override fun fetchCouponDetails(couponCode: String) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getCoupon(couponQuery(couponCode))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onCouponFetched(it)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onCouponFetched(null)
            }))
    }

    /** A code is taken when a coupon with it exists. */
    override fun checkCouponCode(code: String) {
        // Shows no loading state. An error that is not a RetrofitException is dropped silently.
        getCompositeDisposable().add(dataManager.getCoupon(couponQuery(code))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                // A response whose data or coupon is null counts as free, so the code is reported
                // available with a null message.
                if (it.data?.coupon != null) mvpView.onCouponCodeNotAvailable(it) else mvpView.onCouponCodeAvailable(null)
            }, {
                if (isViewAttached() && it is RetrofitException) handleApiError(it, null, "API_CHECK_COUPON_CODE")
            }))
    }

    override fun validatePercentAmount(amount: Int) {
        // Both bounds are inclusive: 1 and 100 pass, 0 and 101 fail. The view always gets a
        // non-null Boolean here.
        mvpView.onPercentAmountValidated(amount in 1..100)
    }

    /**
     * Compares with the moment of the call. For example, today at 09:00 gives true once the clock
     * is past 09:00 plus whatever seconds date carries.
     */
    override fun isStartTimeBeforeNow(date: Calendar, hour: Int, minute: Int): Boolean =
        at(date, hour, minute).before(Calendar.getInstance())

    override fun isEndTimeBeforeStart(date: Calendar, start: Calendar, hour: Int, minute: Int): Boolean =
        at(date, hour, minute).before(start)

    /**
     * Works on a clone so the caller's Calendar is left unchanged. Only hour and minute are set,
     * so date keeps its own seconds and milliseconds.
     */
    private fun at(date: Calendar, hour: Int, minute: Int) = (date.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
    }

    /**
     * Builds {"query": COUPON_QUERY, "variables": {"code": code}}, the body both lookups send.
     */
    private fun couponQuery(code: String) = JsonObject().apply {
        addProperty("query", COUPON_QUERY)
        add("variables", JsonObject().apply { addProperty("code", code) })
    }

    companion object {
        const val COUPON_QUERY = "query (\$code: String!) {\n" +
                " coupon(code: \$code) {\n" +
                "  id name code startDateTime endDateTime amount maxAmount couponType discountType creditMode\n" +
                "  isActive isLifetime isExpired isVisible totalLimit userLimit redeemCount minimumCartValueAllowed isApplicableToAllCourses\n" +
                " }\n" +
                "}"
    }
}
