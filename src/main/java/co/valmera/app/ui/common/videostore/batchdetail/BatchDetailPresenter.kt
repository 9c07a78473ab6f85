/*
 * Runs a course or batch screen's network calls over RxJava. Each public operation builds a Gson
 * JsonObject with the builder methods at the bottom and sends it through DataManager with the
 * access token. The call runs on the io scheduler, and the result is delivered on the ui scheduler
 * to mvpView. Every subscription goes into the CompositeDisposable that is also handed to
 * BasePresenter. Retryable failures are packed into a Bundle under a tag string and passed to
 * handleApiError. handleApiResponse reads the same keys back for the same tag and calls the
 * originating method again.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.os.Bundle
import batchview.OnlineBatchDetailView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.ViewUtils
import java.net.HttpURLConnection
import javax.inject.Inject

/**
 * BatchDetailPresenter is an MVP presenter that manages the business logic of the Batch Detail screen.
 * It handles data fetching, purchase processing, permission updates, and API error routing for the batch detail view.
 */
class BatchDetailPresenter<V : OnlineBatchDetailView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    OnlineBatchDetailMvpPresenter<V> {

    /**
     * Sends deleteCourse for courseId. On success it shows the server message and calls
     * onCourseDeleted. A 406 failure is dropped silently. Any other failure, including a
     * non-Retrofit error that casts to null, goes to handleApiError with tag API_DEL_COURSE, whose
     * bundle handleApiResponse uses to repeat this call with the same id.
     */
    override fun loadBatchDetail(courseId: Int) {
        // Returns before showLoading when no view is attached, so no request starts without a
        // screen to report to.
        if (!isViewAttached()) return
        mvpView.showLoading()

        // The subscription is kept in the shared CompositeDisposable so it can be disposed
        // together with the presenter's other requests.
        compositeDisposable.add(
            dataManager.deleteCourse(dataManager.getAccessToken(), courseId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // The view may have detached while the request ran on the io scheduler, so
                    // every callback checks again before touching mvpView.
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    mvpView.showToast(it.message)
                    mvpView.onCourseDeleted()
                }, {
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideLoading()
                    // The as? cast yields null for errors that are not RetrofitException. Since
                    // null?.errorCode == 406 is false, those errors still reach handleApiError,
                    // with a null error argument.
                    val error = it as? RetrofitException
                    // HTTP 406 responses end here with only the loading indicator hidden, and no
                    // retry bundle is built.
                    if (error?.errorCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        return@subscribe
                    }
                    // The keys written here must match the ones read under the API_DEL_COURSE
                    // branch of handleApiResponse.
                    val bundle = Bundle()
                    bundle.putInt("PARAM_COURSE_ID", courseId)
                    handleApiError(error, bundle, "API_DEL_COURSE")
                })
        )
    }

    /**
     * Posts courseStatusPayload to markCourseFeatured and passes the server message to
     * onFeaturedStatusUpdated. For example, courseId 12 and status 1 send
     * {"courseId":12,"status":1}.
     */
    override fun updateCourseCount(courseId: Int, status: Int) {
        compositeDisposable.add(
            dataManager.markCourseFeatured(dataManager.getAccessToken(), courseStatusPayload(courseId, status))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // Only the message text is handed to the view here; no toast is shown by the
                    // presenter.
                    mvpView.onFeaturedStatusUpdated(it.message)
                }, {
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideLoading()
                    val error = it as? RetrofitException
                    if (error?.errorCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        return@subscribe
                    }
                    // Both courseId and status are stored so the API_MARK_FEATURED branch can
                    // rebuild the identical payload.
                    val bundle = Bundle()
                    bundle.putInt("PARAM_COURSE_ID", courseId)
                    bundle.putInt("PARAM_STATUS", status)
                    handleApiError(error, bundle, "API_MARK_FEATURED")
                })
        )
    }

    /**
     * Reports a completed payment to subscribeCart with the body from buildPurchasePayload. On
     * success it may save the chosen state as the default, then either shows the server's message
     * and stops or calls onCoursePurchased. Every failure, 406 included, is stored for retry under
     * API_PURCHASE_COURSE.
     */
    override fun purchaseCourse(
        orderId: String,
        razorpayTransactionId: String,
        totalAmount: Long,
        shouldSetDefaultState: Boolean,
        selectedState: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ) {
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.subscribeCart(
                dataManager.getAccessToken(), buildPurchasePayload(
                    orderId, razorpayTransactionId, totalAmount, selectedState,
                    isCouponApplied, redemptionId, couponCode, installmentId, installmentNumbers
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // The default state is saved only after the server accepts the purchase. It is
                    // saved before the showMessage check, so it is stored even when that branch
                    // returns early.
                    if (shouldSetDefaultState)
                        dataManager.setDefaultState(
                            selectedStateKey,
                            selectedState
                        )
                    // When the response asks for a message, the toast takes the place of the
                    // success callback and onCoursePurchased is not called. A null messageText
                    // shows nothing at all.
                    if (ViewUtils.isTrue(it.subscribeCartDataModel?.showMessage)) {
                        it.subscribeCartDataModel?.messageText?.let { it1 -> mvpView.showToast(it1) }
                        return@subscribe
                    }
                    mvpView.onCoursePurchased()
                }, {
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideLoading()
                    // This error path has no 406 filter. The bundle carries the values that
                    // handleApiResponse reads back under API_PURCHASE_COURSE.
                    val bundle = Bundle()
                    bundle.putString("PARAM_ORDER_ID", orderId)
                    bundle.putString("PARAM_TRANSACTION_ID", razorpayTransactionId)
                    bundle.putLong("PARAM_AMOUNT", totalAmount)
                    bundle.putBoolean("PARAM_SET_DEF", shouldSetDefaultState)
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
     * Sends courseInstallmentPayload to updateActiveInstallment and reports success with
     * onActiveInstallmentUpdated(true). The failure path never calls it with false; it only stores
     * a retry under API_UPDATE_ACTIVE_INSTALLMENT unless the code is 406.
     */
    override fun setItemEnabled(courseId: Int, activeInstallmentId: Int) {
        if (!isViewAttached()) return
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.updateActiveInstallment(
                dataManager.getAccessToken(),
                courseInstallmentPayload(courseId, activeInstallmentId)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    mvpView.onActiveInstallmentUpdated(true)
                }, {
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideLoading()
                    val error = it as? RetrofitException
                    if (error?.errorCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        return@subscribe
                    }
                    val bundle = Bundle()
                    bundle.putInt("PARAM_COURSE_ID", courseId)
                    bundle.putInt("PARAM_ACTIVE_INSTALLMENT_ID", activeInstallmentId)
                    handleApiError(error, bundle, "API_UPDATE_ACTIVE_INSTALLMENT")
                })
        )
    }

    /**
     * Requests a signed payload for a single-course cart via getSignedPayload. It uses
     * buildCartPayload with isOrderIdSet true, so orderId and paymentType are included. It uses
     * the progress dialog instead of the loading indicator, and failures go to
     * onSignedPayloadError without any retry bundle.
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
        mvpView.showProgressDialog()
        compositeDisposable.add(
            dataManager.getSignedPayload(
                dataManager.getAccessToken(),
                buildCartPayload(
                    true, courseId, redemptionId, currentAmount,
                    couponCode, isCouponApplied, orderId, deliveryAddressId,
                    installmentId, installmentNumbers
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideProgressDialog()
                    // A response with null data is treated as a failure. The message comes from
                    // R.string.some_error and is null when getViewContext returns null.
                    if (it.data != null) {
                        mvpView.onSignedPayloadReceived(it.data!!)
                    } else {
                        mvpView.onSignedPayloadError(mvpView.getViewContext()?.getString(R.string.some_error))
                    }
                }, {
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideProgressDialog()
                    // Non-Retrofit errors pass a null message to the view.
                    mvpView.onSignedPayloadError((it as? RetrofitException)?.errorMessage)
                })
        )
    }

    /**
     * Sends the permission list, flattened by buildSharedPermPayload, to updateSharedPermissions
     * for courseId. On success it shows the server message and calls onCourseUpdated.
     */
    override fun showResellPermissions(
        courseId: Int,
        sharedPermissions: ArrayList<ResellPermissionModel>
    ) {
        if (!isViewAttached()) return
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.updateSharedPermissions(
                dataManager.getAccessToken(), courseId,
                buildSharedPermPayload(sharedPermissions)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideLoading()
                    mvpView.showToast(it.message)
                    mvpView.onCourseUpdated()
                }, {
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideLoading()
                    val error = it as? RetrofitException
                    if (error?.errorCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        return@subscribe
                    }
                    val bundle = Bundle()
                    bundle.putInt("PARAM_COURSE_ID", courseId)
                    // The list goes into the bundle as parcelables. handleApiResponse
                    // force-unwraps it under API_UPDATE_SHARED_PERM, so this key is always written
                    // together with that tag.
                    bundle.putParcelableArrayList("PARAM_SHARED_PERM", sharedPermissions)
                    handleApiError(error, bundle, "API_UPDATE_SHARED_PERM")
                })
        )
    }

    /**
     * Fetches payment gateways, filtered by the optional gatewayId and gatewayCode, and hands the
     * whole response to onGatewaysReceived. Failures are not retried. Only a RetrofitException
     * with a non-null errorMessage produces a toast; other errors just close the progress dialog.
     */
    override fun showMessage(gatewayId: Int?, gatewayCode: String?) {
        if (!isViewAttached()) return
        mvpView.showProgressDialog()
        compositeDisposable.add(
            dataManager.getPaymentGateways(dataManager.getAccessToken(), gatewayId, gatewayCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideProgressDialog()
                    mvpView.onGatewaysReceived(it)
                }, {
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideProgressDialog()
                    (it as? RetrofitException)?.errorMessage?.let { it1 ->
                        mvpView.showToast(it1)
                    }
                })
        )
    }

    /**
     * Posts courseStatusPayload to updateCourseStatus. It uses the same payload shape as
     * updateCourseCount but sends it to a different DataManager call.
     */
    override fun updateItemType(courseId: Int, status: Int) {
        if (!isViewAttached()) return
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.updateCourseStatus(dataManager.getAccessToken(), courseStatusPayload(courseId, status))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideLoading()
                    mvpView.showToast(it.message)
                    // The elvis branch runs only when publishUnpublishModel is null, because the
                    // let block returns Unit, which is non-null. A present model therefore leads
                    // to onPublishStatusUpdated(isOpenModal) and a missing one to onCourseUpdated,
                    // never both.
                    it.publishUnpublishModel?.let {
                        mvpView.onPublishStatusUpdated(it.isOpenModal)
                    } ?: mvpView.onCourseUpdated()
                }, {
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideLoading()
                    val error = it as? RetrofitException
                    if (error?.errorCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        return@subscribe
                    }
                    val bundle = Bundle()
                    bundle.putInt("PARAM_COURSE_ID", courseId)
                    bundle.putInt("PARAM_STATUS", status)
                    handleApiError(error, bundle, "API_UPDATE_COURSE_STATUS")
                })
        )
    }

    /**
     * Creates a cart order via createCartOrder with buildCartPayload(false, ...), so no orderId,
     * paymentType or installmentNumbers are sent. Success forwards the order id, gateway order id
     * and gateway timeout from it.data to onOrderCreated.
     */
    override fun getOrderId3(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        installmentId: Int?
    ) {
        if (!isViewAttached()) return
        mvpView.showProgressDialog()
        compositeDisposable.add(
            dataManager.createCartOrder(
                dataManager.getAccessToken(),
                buildCartPayload(
                    false, courseId, redemptionId, currentAmount, couponCode,
                    isCouponApplied, null, deliveryAddressId, installmentId, null
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideProgressDialog()
                    mvpView.onOrderCreated(
                        it.data.orderId,
                        it.data.gatewayOrderId,
                        it.data.gatewayTimeout
                    )
                }, {
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideProgressDialog()
                    (it as? RetrofitException)?.errorMessage?.let { it1 ->
                        mvpView.showToast(it1)
                    }
                })
        )
    }

    /**
     * Creates a checkout order via createCheckoutOrder using buildCheckoutPayload, which also
     * carries gatewayCode and state, and passes it.data unchanged to onCheckoutOrderCreated.
     * Errors only produce a toast when a Retrofit message exists.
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
        mvpView.showProgressDialog()
        compositeDisposable.add(
            dataManager.createCheckoutOrder(
                dataManager.getAccessToken(),
                buildCheckoutPayload(
                    courseId, redemptionId, currentAmount, couponCode,
                    isCouponApplied, deliveryAddressId,
                    installmentId, installmentNumbers, gatewayCode, state
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideProgressDialog()
                    mvpView.onCheckoutOrderCreated(it.data)
                }, {
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideProgressDialog()
                    (it as? RetrofitException)?.errorMessage?.let { it1 ->
                        mvpView.showToast(it1)
                    }
                })
        )
    }

    /**
     * Fetches tab settings for courseId and hands them to onCourseTabsSettingsReceived.
     */
    override fun showEmptyState(courseId: Int) {
        if (!isViewAttached()) return
        compositeDisposable.add(
            dataManager.getCourseTabsSettings(dataManager.getAccessToken(), courseId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideLoading()
                    mvpView.onCourseTabsSettingsReceived(it)
                }, {
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideLoading()
                    val error = it as? RetrofitException
                    // The test is inverted compared with the other methods, with the same effect:
                    // anything other than 406, including non-Retrofit errors, is stored for retry
                    // under API_GET_BATCH_TAB.
                    if (error?.errorCode != HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        val bundle = Bundle()
                        bundle.putInt("PARAM_COURSE_ID", courseId)
                        handleApiError(error, bundle, "API_GET_BATCH_TAB")
                    }
                })
        )
    }

    /**
     * Replays a failed request from the Bundle and tag built in the error paths above. Each tag
     * maps to the method that wrote it and reads the same keys. Nothing happens if bundle or tag
     * is null or the tag is unknown. Missing Int, Long and Boolean keys read as 0 or false.
     */
    override fun handleApiResponse(bundle: Bundle?, tag: String?) {
        if (bundle != null && tag != null) {
            when (tag) {
                "API_GET_BATCH_TAB" -> {
                    val batchPayload: Int = bundle.getInt("PARAM_COURSE_ID")
                    showEmptyState(batchPayload)
                }

                "API_UPDATE_ACTIVE_INSTALLMENT" -> {
                    val batchPayload: Int = bundle.getInt("PARAM_COURSE_ID")
                    val activeInstallmentId: Int = bundle.getInt("PARAM_ACTIVE_INSTALLMENT_ID")
                    setItemEnabled(batchPayload, activeInstallmentId)
                }

                "API_DEL_COURSE" -> {
                    val batchPayload: Int = bundle.getInt("PARAM_COURSE_ID")
                    loadBatchDetail(batchPayload)
                }

                "API_MARK_FEATURED" -> {
                    val batchPayload: Int = bundle.getInt("PARAM_COURSE_ID")
                    val status: Int = bundle.getInt("PARAM_STATUS")
                    updateCourseCount(batchPayload, status)
                }

                "API_PURCHASE_COURSE" -> {
                    // The empty-string defaults also apply when the stored value is null, giving
                    // non-null values for purchaseCourse's non-nullable String parameters. The
                    // nullable ones are read without a default.
                    val orderId = bundle.getString("PARAM_ORDER_ID", "")
                    val transactionId = bundle.getString("PARAM_TRANSACTION_ID", "")
                    val totalAmount = bundle.getLong("PARAM_AMOUNT")
                    val shouldSetDefaultState = bundle.getBoolean("PARAM_SET_DEF")
                    val selectedState = bundle.getString("PARAM_SELECTED_STATE_NAME", "")
                    val selectedStateKey = bundle.getString("PARAM_SELECTED_STATE_KEY")
                    val isCouponApplied = bundle.getInt("PARAM_IS_COUPON_APPLIED")
                    val redemptionId = bundle.getString("PARAM_REDEMPTION_ID")
                    val couponCode = bundle.getString("PARAM_COUPON_CODE")

                    purchaseCourse(
                        orderId,
                        transactionId,
                        totalAmount,
                        shouldSetDefaultState,
                        selectedState,
                        selectedStateKey,
                        isCouponApplied,
                        redemptionId,
                        couponCode
                    )
                }

                "API_UPDATE_COURSE_STATUS" -> {
                    val batchPayload: Int = bundle.getInt("PARAM_COURSE_ID")
                    val status: Int = bundle.getInt("PARAM_STATUS")
                    updateItemType(batchPayload, status)
                }

                "API_UPDATE_SHARED_PERM" -> {
                    val batchPayload: Int = bundle.getInt("PARAM_COURSE_ID")
                    // The !! throws if PARAM_SHARED_PERM is absent. showResellPermissions always
                    // writes it alongside this tag.
                    val sharedPermissions: ArrayList<ResellPermissionModel> =
                        bundle.getParcelableArrayList("PARAM_SHARED_PERM")!!
                    showResellPermissions(batchPayload, sharedPermissions)
                }

                "API_GET_BATCH_TAB_ORDER" -> {
                    // This tag is produced by fetchBatchTabOrder and is keyed by batch code rather
                    // than course id.
                    val batchCode = bundle.getString("PARAM_BATCH_CODE", "")
                    fetchBatchTabOrder(batchCode)
                }
            }
        }
    }

    /**
     * Loads tab settings for the batch identified by batchCode and hands them to
     * onBatchTabsSettingsReceived. Failures other than 406 are stored for retry, with the code,
     * under API_GET_BATCH_TAB_ORDER.
     */
    fun fetchBatchTabOrder(batchCode: String) {
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getBatchTabsSettings(dataManager.getAccessToken(), batchCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideLoading()
                    mvpView.onBatchTabsSettingsReceived(it)
                }, {
                    if (!isViewAttached())
                        return@subscribe
                    mvpView.hideLoading()
                    val error = it as? RetrofitException
                    if (error?.errorCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        return@subscribe
                    }
                    val bundle = Bundle()
                    bundle.putString("PARAM_BATCH_CODE", batchCode)
                    handleApiError(error, bundle, "API_GET_BATCH_TAB_ORDER")
                })
        )
    }

    /**
     * Payload helpers that need no presenter state.
     */
    companion object {
        /**
         * Used by both updateCourseCount and updateItemType; courseId 12 and status 1 give
         * {"courseId":12,"status":1}.
         */
        fun courseStatusPayload(courseId: Int, status: Int): JsonObject = JsonObject().apply {
            addProperty("courseId", courseId)
            addProperty("status", status)
        }

        /**
         * For example, courseId 7 and activeInstallmentId 3 give
         * {"courseId":7,"activeInstallmentId":3}.
         */
        fun courseInstallmentPayload(
            courseId: Int,
            activeInstallmentId: Int
        ): JsonObject = JsonObject().apply {
            addProperty("courseId", courseId)
            addProperty("activeInstallmentId", activeInstallmentId)
        }

    }

    /**
     * Builds the body for createCheckoutOrder. The nullable strings and currentAmount are always
     * added, and Gson stores a null value as JSON null. gatewayCode, deliveryAddressId and
     * installmentId are added only when the ViewUtils checks accept them. installmentNumbers is
     * added whenever the list is non-null, even if it is empty.
     */
    fun buildCheckoutPayload(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?,
        gatewayCode: String?,
        state: String?
    ): JsonObject = JsonObject().apply {
        add("courseList", buildCourseList(courseId))
        addProperty("redemptionId", redemptionId)
        addProperty("currentAmount", currentAmount)
        addProperty("couponCode", couponCode)
        addProperty("isCouponApplied", isCouponApplied)
        if (ViewUtils.isNotEmpty(gatewayCode)) addProperty("gatewayCode", gatewayCode)
        if (ViewUtils.isValid(deliveryAddressId)) addProperty("deliveryAddressId", deliveryAddressId)
        if (ViewUtils.isValid(installmentId)) addProperty("installmentId", installmentId)
        if (installmentNumbers != null) {
            add("installmentNumbers", JsonArray().apply {
                installmentNumbers.forEach { add(it) }
            })
        }
        // checkoutPayload is always 1 and state is always present, even when null.
        addProperty("checkoutPayload", 1)
        addProperty("state", state)
    }

    /**
     * Builds the subscribeCart body. Installment data is all-or-nothing: installmentId and
     * installmentNumbers are added only when both are non-null. So installmentId 3 with a null
     * list sends neither, while id 3 with [1, 2] adds installmentId 3 and installmentNumbers
     * [1,2].
     */
    fun buildPurchasePayload(
        orderId: String?,
        razorpayTransactionId: String?,
        totalAmount: Long,
        selectedState: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ): JsonObject = JsonObject().apply {
        addProperty("orderId", orderId)
        addProperty("paymentTransactionId", razorpayTransactionId)
        addProperty("totalAmount", totalAmount)
        addProperty("state", selectedState)
        addProperty("isCouponApplied", isCouponApplied)
        addProperty("redemptionId", redemptionId)
        addProperty("couponCode", couponCode)
        if (installmentId != null && installmentNumbers != null) {
            addProperty("installmentId", installmentId)
            add("installmentNumbers", JsonArray().apply {
                installmentNumbers.forEach { add(it) }
            })
        }
    }

    /**
     * Shared by showOrderDetails (isOrderIdSet true) and getOrderId3 (false). It carries the same
     * cart fields as the checkout body but without gatewayCode, checkoutPayload and state.
     */
    fun buildCartPayload(
        isOrderIdSet: Boolean,
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ): JsonObject = JsonObject().apply {
        add("courseList", buildCourseList(courseId))
        addProperty("redemptionId", redemptionId)
        addProperty("currentAmount", currentAmount)
        addProperty("couponCode", couponCode)
        addProperty("isCouponApplied", isCouponApplied)
        if (ViewUtils.isValid(deliveryAddressId))
            addProperty("deliveryAddressId", deliveryAddressId)
        if (ViewUtils.isValid(installmentId))
            addProperty("installmentId", installmentId)
        if (installmentNumbers != null) {
            add("installmentNumbers", JsonArray().apply {
                installmentNumbers.forEach { add(it) }
            })
        }
        // When true, it appends orderId, which becomes JSON null if orderId is null, and the fixed
        // paymentType value orderId.
        if (isOrderIdSet) {
            addProperty("orderId", orderId)
            addProperty("paymentType", "orderId")
        }
    }

    /**
     * Flattens the list into one object keyed by each model's key, with its status as the value. A
     * duplicate key keeps the last status because JsonObject replaces an existing member, and an
     * empty list gives {}.
     */
    fun buildSharedPermPayload(
        sharedPermissions: ArrayList<ResellPermissionModel>
    ): JsonObject = JsonObject().apply {
        sharedPermissions.forEach { p ->
            addProperty(p.key, p.status)
        }
    }

    /**
     * Wraps one id in an array, so courseId 42 gives [42]. This is the single-course courseList
     * that both cart builders send.
     */
    fun buildCourseList(courseId: Int): JsonArray {
        return JsonArray().apply {
            add(courseId)
        }
    }

}
