/*
 * Drives the purchase of a course with recommended add-on courses through DataManager. The view
 * first gets the default state, then the bundles, then the price for the chosen set. submitBundle
 * creates the cart order, and verifyPayment records the gateway's payment, after which the view
 * finishes. Each call is subscribed on io and answered on ui with an attached-view check, and
 * every failure goes through onFailure.
 */
package recommendbundle

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * Buying a course with recommended add-on courses, through DataManager: the add-ons, the price of
 * the chosen set (with the coupon), the bundle's order, and recording the payment.
 */
class RecommendBundlePresenter<V : RecommendBundleView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun loadInitialData() {
        // Synchronous: the stored default state goes straight to the view, with no request.
        if (isViewAttached()) mvpView.onStateSelected(dataManager.getDefaultState())
    }

    fun fetchBundles(courseId: String) {
        if (!isViewAttached()) return
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getCourseBundles(courseId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    mvpView.onBundleSelected(it)
                }, { onFailure(it) })
        )
    }

    /** selectedCourses null: the course alone. */
    fun fetchCoupons(courseId: String, selectedCourses: HashSet<Int>?) {
        if (!isViewAttached()) return
        val body = JsonObject().apply {
            // A null set sends an empty courseIds array; no loading indicator is shown for this
            // call.
            add("courseIds", JsonArray().apply { selectedCourses?.forEach { add(it) } })
        }
        compositeDisposable.add(
            dataManager.getBundlePrice(courseId, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (isViewAttached()) mvpView.onCouponsLoaded(it)
                }, { onFailure(it) })
        )
    }

    fun submitBundle(
        selectedCourses: HashSet<Int?>, orderId: String?, redemptionId: String?, amount: Long?,
        couponCode: String?, couponApplied: Int
    ) {
        if (!isViewAttached()) return
        mvpView.showLoading()
        val body = JsonObject().apply {
            // Null ids are dropped, so {3, null, 7} sends [3, 7].
            add("courseList", JsonArray().apply { selectedCourses.filterNotNull().forEach { add(it) } })
            // Gson writes a null value as JSON null, so the orderId, redemptionId, currentAmount
            // and couponCode keys are present even when empty.
            addProperty("orderId", orderId)
            addProperty("redemptionId", redemptionId)
            addProperty("currentAmount", amount)
            addProperty("couponCode", couponCode)
            addProperty("isCouponApplied", couponApplied)
        }
        compositeDisposable.add(
            dataManager.createCartOrder(dataManager.accessToken, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // The order's data is also passed whole as a JSON string, next to its orderId.
                    mvpView.onOrderCreated(it.data.orderId, Gson().toJson(it.data))
                }, { onFailure(it) })
        )
    }

    fun verifyPayment(
        orderId: String, paymentId: String, amount: Long, state: String?, couponApplied: Int,
        redemptionId: String?, couponCode: String?
    ) {
        if (!isViewAttached()) return
        mvpView.showLoading()
        val body = JsonObject().apply {
            addProperty("orderId", orderId)
            addProperty("paymentTransactionId", paymentId)
            addProperty("totalAmount", amount)
            // state may be null and is then sent as JSON null.
            addProperty("state", state)
            addProperty("isCouponApplied", couponApplied)
            addProperty("redemptionId", redemptionId)
            addProperty("couponCode", couponCode)
        }
        compositeDisposable.add(
            dataManager.subscribeCart(dataManager.accessToken, body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // Any content of the reply is ignored; the view just finishes.
                    mvpView.finishWithResult()
                }, { onFailure(it) })
        )
    }

    /**
     * With a view attached, this hides loading. A message reaches the view only for a
     * RetrofitException with a non-blank errorMessage; any other failure is silent.
     */
    private fun onFailure(error: Throwable) {
        if (!isViewAttached()) return
        mvpView.hideLoading()
        (error as? RetrofitException)?.errorMessage?.takeIf { it.isNotBlank() }?.let { mvpView.onError(it) }
    }
}
