/*
 * Runs a course purchase screen's network calls, each feeding one result callback on the attached
 * ContentView. The calls load the course overview, load coupon and price data through a GraphQL
 * query, load payment gateways, create a cart or checkout order, fetch a signed payload and
 * finally subscribe the cart once a payment transaction id exists. Every call is added to the
 * shared CompositeDisposable, runs on the io scheduler and delivers on the ui scheduler. Private
 * builders turn the arguments into Gson JSON bodies. A failed purchase is packed into a Bundle so
 * handleApiResponse can replay it.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.os.Bundle
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.ViewUtils
import views.ContentView
import javax.inject.Inject

/**
 * Generic over the view type so any ContentView can be driven. The injected DataManager,
 * SchedulerProvider and CompositeDisposable are also handed to BasePresenter, so the base class
 * and this class share one disposable container.
 */
class BatchDetailPresenterImpl<V : ContentView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CoursePurchaseMvpPresenter<V> {

    companion object {
        const val DEFAULT_PAGE_SIZE = 8
    }

    /**
     * GraphQL document sent as the "query" field by buildOverviewQuery, with $token, $courseId,
     * $primaryCourseId and $isBundlingCourse filled by buildQueryVariables. It asks for region,
     * language, the price of one course, at most one student coupon id and the claimed redeems for
     * that course. The mapper block after the query sets hashCoupon to true when that single
     * coupon exists, and takes only the first redeem's coupon and id. It passes these to
     * courseOverview and, when a redeem id exists, copies it onto data.label and onto the first
     * coupon entry.
     */
    private var overviewQuery: String = "" +
            "query (\$token: String!, \$courseId:String!, \$primaryCourseId: String, \$isBundlingCourse: Boolean) {\n" +
            " withAuth(token:\$token) {\n" +
            "user {\n" +
            "  region\n" +
            "  language\n" +
            "  coursePrice(courseIds: [\$courseId], primaryCourseId: \$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n" +
            "   id\n" +
            "   handlingFactor\n" +
            "   ifFeeHandledByTutor\n" +
            "   redeemableAmount\n" +
            "   discount\n" +
            "   price\n" +
            "   name\n" +
            "  }\n" +
            "  student{\n" +
            "     hashCoupons : coupons(limit:1,offset: 0){\n" +
            "       id\n" +
            "      }\n" +
            "   }\n" +
            "  redeems(courseIds: [\$courseId], state: CLAIMED){ \n" +
            "    id\n" +
            "   coupon{\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     userLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "      totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
            "      redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
            "     isApplicableToAllCourses\n" +
            "    }\n" +
            "   }\n" +
            " }}}\n" +
            "mapper<safejs-  \n" +
            "const hashCoupon = data.withAuth.user.student.hashCoupons.length > 0;\n" +
            "const coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? [data.withAuth.user.redeems[0].coupon] : null;\n" +
            "const redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0].id : null;\n" +
            "data = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon, null, 0, data.withAuth.user.region, data.withAuth.user.language);\n" +
            "if (redeemId) {\n" +
            "data.label.redeemId = redeemId ;\n" +
            "data.coupons[0].coupon.redeemId = redeemId }\n" +
            "-js>\n"

    /**
     * Despite its name, this loads payment gateways for the given delivery address and gateway
     * code and hands them to onGatewaysLoaded.
     */
    override fun showMessage(deliveryAddressId: Int?, gatewayCode: String?) {

        // Returning before showProgress means a detached view never gets a spinner that no
        // callback could hide.
        if (!isViewAttached()) return

        mvpView.showProgress()
        compositeDisposable.add(
            dataManager.getPaymentGateways(dataManager.accessToken, deliveryAddressId, gatewayCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // The response can arrive after the view detached, so attachment is checked
                    // again before touching mvpView.
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideProgress()
                    mvpView.onGatewaysLoaded(it)
                }) {
                    // A failure that is not a RetrofitException, or one with a null errorMessage,
                    // only hides the progress and shows no error.
                    if (isViewAttached()) {
                        mvpView.hideProgress()
                        (it as? RetrofitException)?.errorMessage?.let { message -> mvpView.showError(message) }
                    }
                }
        )
    }

    /**
     * Creates a checkout order from buildCheckoutRequest, which, unlike the cart order, carries
     * gatewayCode and state. The response's data goes to onCartReceived.
     */
    override fun getOrderIdV2(
        gatewayCode: String?,
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        state: String?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ) {
        if (!isViewAttached()) return
        mvpView.showProgress()
        compositeDisposable.add(
            dataManager.createCheckoutOrder(
                dataManager.accessToken, buildCheckoutRequest(
                    courseId,
                    redemptionId,
                    currentAmount,
                    couponCode,
                    isCouponApplied,
                    deliveryAddressId,
                    installmentId,
                    installmentNumbers,
                    gatewayCode,
                    state
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideProgress()
                    mvpView.onCartReceived(it.data)
                }) {
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideProgress()
                    (it as? RetrofitException)?.let {
                        it.errorMessage?.let { message -> mvpView.showError(message) }
                    }
                }
        )
    }

    /**
     * Creates a cart order from buildPaymentRequest with includeOrderId false, and with orderId
     * and installmentNumbers null. On success it passes the order id, gateway order id and gateway
     * timeout to the view.
     */
    override fun getOrderId2(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        installmentId: Int?
    ) {
        if (!isViewAttached()) return
        mvpView.showProgress()
        compositeDisposable.add(
            dataManager.createCartOrder(
                dataManager.accessToken, buildPaymentRequest(
                    false,
                    courseId,
                    redemptionId,
                    currentAmount,
                    couponCode,
                    isCouponApplied,
                    null,
                    deliveryAddressId,
                    installmentId,
                    null
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideProgress()
                    mvpView.onPaymentIdsReceived(it.data.orderId, it.data.gatewayOrderId, it.data.gatewayTimeout)
                }) {
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideProgress()
                    (it as? RetrofitException)?.let {
                        it.errorMessage?.let { message -> mvpView.showError(message) }
                    }
                }
        )
    }

    /**
     * Same body as getOrderId2 but with includeOrderId true, so orderId and paymentType "orderId"
     * are added before asking for a signed payload.
     */
    override fun showOrderDetails(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ) {
        if (!isViewAttached()) return
        mvpView.showProgress()
        compositeDisposable.add(
            dataManager.getSignedPayload(
                dataManager.accessToken,
                buildPaymentRequest(
                    true,
                    courseId,
                    redemptionId,
                    currentAmount,
                    couponCode,
                    isCouponApplied,
                    orderId,
                    deliveryAddressId,
                    installmentId,
                    installmentNumbers
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({

                    if (!isViewAttached()) return@subscribe
                    mvpView.hideProgress()
                    // A successful response with null data is still treated as a failure and shows
                    // the generic some_error text.
                    if (it.data != null) {
                        val data = it.data
                        mvpView.onSignedPayload(data)
                    } else {
                        // getViewContext may return null, in which case showErrorMessage receives
                        // null instead of the string.
                        mvpView.showErrorMessage(mvpView.getViewContext()?.getString(R.string.some_error))
                    }
                }) {
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideProgress()
                    val retrofitException = it as? RetrofitException
                    // Any failure reaches showErrorMessage; for a non-Retrofit error the argument
                    // is null.
                    mvpView.showErrorMessage(retrofitException?.errorMessage)
                }
        )
    }

    /**
     * Final step after payment: subscribes the cart using the order id and payment transaction id.
     * On failure it stores its arguments for a retry through handleApiResponse.
     */
    override fun purchaseCourse(
        orderId: String,
        razorpayTransactionId: String,
        amount: Long,
        setDefault: Boolean,
        selectedState: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        installmentNumbers: ArrayList<Int>?,
        installmentId: Int?
    ) {

        mvpView.showProgress()

        compositeDisposable.add(
            dataManager.subscribeCart(dataManager.accessToken,
                    buildSubscribeRequest(orderId, razorpayTransactionId,
                            amount, selectedState, isCouponApplied, redemptionId, couponCode, installmentNumbers, installmentId))
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({

                        if (!isViewAttached()) return@subscribe
                        mvpView.hideProgress()
                        // The default state is saved only after the subscription succeeds, so a
                        // failed purchase leaves the stored default unchanged.
                        if (setDefault) {
                            dataManager.setDefaultState(selectedStateKey, selectedState)
                        }
                        // When the response flags showMessage, its messageText is shown as an
                        // error and the screen does not finish. Otherwise finishWithSuccess ends
                        // the flow.
                        if (ViewUtils.isFlagSet(it?.subscribeCartDataModel?.showMessage)) {
                            it.subscribeCartDataModel?.messageText?.let { it1 -> mvpView.showError(it1) }
                        } else {
                            mvpView.finishWithSuccess()
                        }

                    }, {
                        if (!isViewAttached()) return@subscribe
                        mvpView.hideProgress()
                        // Keys and the "API_PURCHASE_COURSE" tag here match what handleApiResponse
                        // reads back, so a key renamed here must also be renamed there.
                        val bundle = Bundle()
                        bundle.putString("PARAM_ORDER_ID", orderId)
                        bundle.putString("PARAM_TRANSACTION_ID", razorpayTransactionId)
                        bundle.putLong("PARAM_AMOUNT", amount)
                        bundle.putBoolean("PARAM_SET_DEF", setDefault)
                        bundle.putString("PARAM_SELECTED_STATE_NAME", selectedState)
                        bundle.putString("PARAM_SELECTED_STATE_KEY", selectedStateKey)
                        bundle.putInt("PARAM_IS_COUPON_APPLIED", isCouponApplied)
                        bundle.putString("PARAM_REDEMPTION_ID", redemptionId)
                        bundle.putString("PARAM_COUPON_CODE", couponCode)
                        handleApiError(it as? RetrofitException, bundle, "API_PURCHASE_COURSE")
                    })
        )
    }

    /**
     * Loads the REST course overview and passes it to the view together with the default state
     * stored by purchaseCourse.
     */
    override fun getCourseOverview(courseId: Int, refresh: Boolean) {
        mvpView.showProgress()
        compositeDisposable.add(
            dataManager.getCourseOverview(courseId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideProgress()
                    val states = dataManager.getDefaultState()
                    mvpView.onOverviewLoaded(it.overviewModel, states)
                }) {
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideProgress()
                    val retrofitException = it as? RetrofitException
                    // An error code of 406 only hides the progress and skips handleApiError. Every
                    // other code, or a non-Retrofit error (null exception), goes to handleApiError
                    // with the course id.
                    if (retrofitException?.errorCode != 406) {
                        val bundle = Bundle()
                        bundle.putInt("PARAM_COURSE_ID", courseId)
                        handleApiError(retrofitException, bundle, "API_GET_OVERVIEW")
                    }
                }
        )
    }

    /**
     * Replays a failed call from its Bundle. Only the "API_PURCHASE_COURSE" tag is handled, so any
     * other tag or a null bundle does nothing.
     */
    override fun handleApiResponse(bundle: Bundle?, callFrom: String?) {
        when (callFrom) {
            "API_PURCHASE_COURSE" -> {
                bundle?.apply {
                    // Missing order id, transaction id and state name fall back to "". The state
                    // key, redemption id and coupon code fall back to null, the amount and coupon
                    // flag to 0, and setDefault to false.
                    purchaseCourse(
                        getString("PARAM_ORDER_ID", ""),
                        getString("PARAM_TRANSACTION_ID", ""),
                        getLong("PARAM_AMOUNT"),
                        getBoolean("PARAM_SET_DEF"),
                        getString("PARAM_SELECTED_STATE_NAME", ""),
                        getString("PARAM_SELECTED_STATE_KEY"),
                        getInt("PARAM_IS_COUPON_APPLIED"),
                        getString("PARAM_REDEMPTION_ID"),
                        getString("PARAM_COUPON_CODE")
                    )
                }
            }
        }
    }

    /**
     * Sends the GraphQL overview query and reports the mapped result through onCouponsLoaded or an
     * error message.
     */
    override fun getCourseCoupons(courseId: Int) {
        if (!isViewAttached()) return
        mvpView.showProgress()
        compositeDisposable.add(
            dataManager.getCourseCoupons(
                buildOverviewQuery(courseId)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideProgress()
                    // A null response also reaches onCouponsLoaded, so the view must accept null.
                    if (it == null || it.errors == null) {
                        mvpView.onCouponsLoaded(it)
                    } else if (!(it.errors?.get(0)?.message ?: "null").equals("null", true)) {
                        mvpView.showError(it.errors?.get(0)?.message ?: "null")
                    }
                }) {
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideProgress()
                    // Transport failures always show the generic text, read from the application
                    // context so it works without the view's context.
                    mvpView.onError(ValmeraApplication.appContext.getString(R.string.something_went_wrong))
                }
        )
    }

    /**
     * Shared body for cart creation and signed payload requests. The includeOrderId flag is the
     * only difference between the two callers.
     */
    fun buildPaymentRequest(includeOrderId: Boolean, courseId: Int, redemptionId: String?,
                            currentAmount: Long?, couponCode: String?, isCouponApplied: Int,
                            orderId: String?, deliveryAddressId: Int?, installmentId: Int?,
                            installmentNumbers: ArrayList<Int>?) =
        JsonObject().apply {
            // The course list is always a one-element array holding this course.
            add("courseList", buildCourseListPayload(courseId))
            // Gson's addProperty stores a null value as JSON null, so redemptionId, currentAmount
            // and couponCode keys are present even when null.
            addProperty("redemptionId", redemptionId)
            addProperty("currentAmount", currentAmount)
            addProperty("couponCode", couponCode)
            addProperty("isCouponApplied", isCouponApplied)
            // The address and installment ids are added only when ViewUtils.hasValue accepts them;
            // otherwise the keys are left out.
            if (ViewUtils.hasValue(deliveryAddressId))
                addProperty("deliveryAddressId", deliveryAddressId)
            if (ViewUtils.hasValue(installmentId)) {
                addProperty("installmentId", installmentId)
            }
            // A null list leaves out installmentNumbers, while an empty list yields an empty
            // array. For example, [1, 2] becomes [1,2].
            installmentNumbers?.apply {
                add("installmentNumbers", JsonArray().apply {
                    for(installmentNumber in installmentNumbers) {
                        add(installmentNumber)
                    }
                })
            }
            // orderId is written even if null whenever includeOrderId is true, and it always comes
            // with paymentType "orderId".
            if (includeOrderId) {
                addProperty("orderId", orderId)
                addProperty("paymentType", "orderId")
            }
        }

    /**
     * Checkout variant of buildPaymentRequest: it adds gatewayCode when ViewUtils.isNotEmpty
     * accepts it, always adds state, and never includes an orderId.
     */
    fun buildCheckoutRequest(courseId: Int, redemptionId: String?, currentAmount: Long?,
                             couponCode: String?, isCouponApplied: Int, deliveryAddressId: Int?,
                             installmentId: Int?, installmentNumbers: ArrayList<Int>?, gatewayCode: String?, state: String?) =
        JsonObject().apply {
            add("courseList", buildCourseListPayload(courseId))
            addProperty("redemptionId", redemptionId)
            addProperty("currentAmount", currentAmount)
            addProperty("couponCode", couponCode)
            addProperty("isCouponApplied", isCouponApplied)
            if (ViewUtils.isNotEmpty(gatewayCode)) {
                addProperty("gatewayCode", gatewayCode)
            }
            if (ViewUtils.hasValue(deliveryAddressId)) {
                addProperty("deliveryAddressId", deliveryAddressId)
            }
            if (ViewUtils.hasValue(installmentId)) {
                addProperty("installmentId", installmentId)
            }
            installmentNumbers?.apply {
                add("installmentNumbers", JsonArray().apply {
                    for(installmentNumber in installmentNumbers) {
                        add(installmentNumber)
                    }
                })
            }
            // checkoutPayload is always the number 1 in this body and is the key that sets it
            // apart from the cart body.
            addProperty("checkoutPayload", 1)
            addProperty("state", state)
        }

    /**
     * For example, courseId 42 gives the array [42].
     */
    fun buildCourseListPayload(courseId: Int) = JsonArray().apply { add(courseId) }

    /**
     * Produces the request body {"query": overviewQuery, "variables": {...}} that getCourseCoupons
     * sends.
     */
    fun buildOverviewQuery(courseId: Int) = JsonObject().apply {
        addProperty("query", overviewQuery)
        add("variables", buildQueryVariables(courseId))
    }

    /**
     * Reads the access token at call time, so the variables carry whatever token DataManager holds
     * then.
     */
    fun buildQueryVariables(courseId: Int) = JsonObject().apply {
        addProperty("token", dataManager.accessToken)
        // The query declares the course id as a String, so 42 is sent as "42" for both courseId
        // and primaryCourseId. isBundlingCourse is always false.
        addProperty("courseId", courseId.toString())
        addProperty("primaryCourseId", courseId.toString())
        addProperty("isBundlingCourse", false)
    }

    /**
     * Body for the final cart subscription. Null strings are stored as JSON null, while
     * totalAmount and isCouponApplied are always numbers.
     */
    fun buildSubscribeRequest(orderId: String?, paymentTransactionId: String?, totalAmount: Long,
                              state: String?, isCouponApplied: Int, redemptionId: String?, couponCode: String?,
                              installmentNumbers: ArrayList<Int>?, installmentId: Int?
    ) = JsonObject().apply {
        addProperty("orderId", orderId)
        addProperty("paymentTransactionId", paymentTransactionId)
        addProperty("totalAmount", totalAmount)
        addProperty("state", state)
        addProperty("isCouponApplied", isCouponApplied)
        addProperty("redemptionId", redemptionId)
        addProperty("couponCode", couponCode)
        // Installment fields are written only as a pair. With installmentId 3 and numbers [1, 2]
        // both appear, but with id 3 and null numbers neither is written.
        if (installmentId != null && installmentNumbers != null) {
            addProperty("installmentId", installmentId)
            add("installmentNumbers", JsonArray().apply {
                for(installmentNumber in installmentNumbers) {
                    add(installmentNumber)
                }
            })
        }
    }
}
