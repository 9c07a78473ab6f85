/*
 * Backs the home screens by loading server data through DataManager and publishing each result in
 * its own LiveData. It also offers thin wrappers over BaseViewModel for the user, permissions,
 * event logging and logout. Each request subscribes on the io scheduler, is observed on the ui
 * scheduler and is added to one CompositeDisposable, which onCleared clears. Several requests post
 * Resource.loading first, then a success or an error. The background calls (fetchInitialData's
 * three, acceptTermsAndConditions, syncCachedData and fetchCustomerFeedback) only log failures and
 * never post an error. tabIndexLiveData is shared by fetchBatchDetails and joinBatchByCode, so its
 * observer gets the answers of both.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.data.model.base.TutorBaseModel
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.InAppRoadblockResponseModel
import co.valmera.app.data.model.dynamiccards.CardResponseModel
import co.valmera.app.data.model.feedback.CustomerFeedbackResponseModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.tabs.BottomTabsResponse
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.Gson
import data.DataManager
import events.Event
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import scheduler.SchedulerProvider
import javax.inject.Inject
// student home
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadData
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel
import co.valmera.app.data.model.videostore.overview.CouponApplyResponseModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import common.ApiError
import utils.createRetrofitException

/**
 * The homes' view model (tutor, student and parent): the tabs the server gives, the toolbar's
 * items, and what the home offers once open (roadblocks, terms to accept, the feedback survey, a
 * batch code's tab).
 */
class ParentHomeViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val base: BaseViewModel
) : ViewModel(base) {

    /**
     * Holds every subscription of this model; onCleared clears it so no callback runs after the
     * model is gone.
     */
    private val disposables = CompositeDisposable()
    /**
     * Also read by isCallHelpEnabled, which stays false until a successful answer has arrived.
     */
    private val bottomTabsLiveData = MutableLiveData<Resource<BottomTabsResponse>>()
    /**
     * Set only from the stored org details, never from a request.
     */
    private val toolbarItemsLiveData = MutableLiveData<Event<ArrayList<ToolbarItem>>>()
    /**
     * Set by fetchInitialData from the org details' category-selection setting.
     */
    private val openCategoryLiveData = MutableLiveData<Boolean>()
    private val appSharingLiveData = MutableLiveData<Event<AppSharingData>>()
    /**
     * Carries the string from the server's data. After a failed join, the error also carries the
     * batch code.
     */
    private val tabIndexLiveData = MutableLiveData<Resource<String>>()
    /**
     * Posted only when the answer holds a feedback model; otherwise observers get nothing.
     */
    private val customerFeedbackLiveData = MutableLiveData<Resource<CustomerFeedbackResponseModel>>()
    /**
     * Only successes reach this LiveData. Failures are logged, so observers never see loading or
     * error here.
     */
    private val roadblockLiveData = MutableLiveData<Resource<InAppRoadblockResponseModel>>()
    /**
     * Posted only when the answer's data is not null.
     */
    private val termsAndConditionsLiveData = MutableLiveData<Resource<CardResponseModel>>()

    fun getDataManager(): DataManager = dataManager

    fun getBottomTabsLiveData(): LiveData<Resource<BottomTabsResponse>> = bottomTabsLiveData

    fun getToolbarItemsLiveData(): LiveData<Event<ArrayList<ToolbarItem>>> = toolbarItemsLiveData

    fun getOpenCategoryLiveData(): LiveData<Boolean> = openCategoryLiveData

    fun getAppSharingLiveData(): LiveData<Event<AppSharingData>> = appSharingLiveData

    fun getTabIndexLiveData(): LiveData<Resource<String>> = tabIndexLiveData

    fun getCustomerFeedbackLiveData(): LiveData<Resource<CustomerFeedbackResponseModel>> = customerFeedbackLiveData

    fun getRoadblockLiveData(): LiveData<Resource<InAppRoadblockResponseModel>> = roadblockLiveData

    fun getTermsAndConditionsLiveData(): LiveData<Resource<CardResponseModel>> = termsAndConditionsLiveData

    fun isTutor(): Boolean = base.isTutor()

    /**
     * Falls back to an empty UserBaseModel when base builds none, so callers never get null.
     */
    fun getCurrentUser(): UserBaseModel = base.buildUserModel() ?: UserBaseModel()

    /**
     * Builds a new model on each call, with only tutorId set.
     */
    fun getTutorDetails(): TutorBaseModel = TutorBaseModel().apply { tutorId = dataManager.getTutorId() }

    fun getOrganizationDetails(): OrganizationDetails? = base.getOrganizationDetails()

    /**
     * Spreads the varargs back into the base call.
     */
    fun checkPermissions(vararg permissions: String): Array<AppPermission> = base.getPermissionEnums2(*permissions)

    /** A caretaker acts for a tutor, with the permissions the tutor gave. */
    fun isLimitedPermission(): Boolean = dataManager.getCaretakerTutorId() != -1

    /** Faculty teach the org's batches; they do not add them. */
    fun shouldHideAddButton(): Boolean = base.isFaculty()

    /** The call button is offered when the tabs came with a number to call. */
    fun isCallHelpEnabled(): Boolean = bottomTabsLiveData.value?.data?.data?.callHelp != null

    /** The toolbar's items and the interest-category screen (from the org's details), then roadblocks, terms to accept and the survey. */
    fun fetchInitialData() {
        // Both the toolbar items and the category flag come from the stored org details, with no
        // request.
        fetchToolbarItems()
        openCategoryLiveData.value = utils.ViewUtils.isTrue(getOrganizationDetails()?.toShowCategorySelection)
        // One org id is read and used for all three requests below.
        val orgId = dataManager.getOrgId()
        // The three requests start together and none waits for another, so their answers may
        // arrive in any order.
        disposables.add(
            dataManager.fetchRoadblocks(orgId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ roadblockLiveData.value = Resource.success(it) }, { utils.ErrorLogger.logException(it) })
        )
        // If the answer has no data, nothing is posted, so the screen shows no terms to accept.
        disposables.add(
            dataManager.fetchTermsAndConditions(orgId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ answer ->
                    answer.data?.let { termsAndConditionsLiveData.value = Resource.success(it) }
                }, { utils.ErrorLogger.logException(it) })
        )
        // The same request as fetchCustomerFeedback, with the same rule for posting.
        disposables.add(
            dataManager.getCustomerFeedback(orgId, null)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ answer ->
                    if (answer.customerFeedbackModel != null) customerFeedbackLiveData.value = Resource.success(answer)
                }, { utils.ErrorLogger.logException(it) })
        )
    }

    fun fetchToolbarItems() {
        // When the org details or their toolbar items are null, nothing is posted and observers
        // keep the last value.
        getOrganizationDetails()?.toolbarItems?.let { toolbarItemsLiveData.value = Event(true, it) }
    }

    fun acceptTermsAndConditions() {
        // The answer is ignored and only a failure is logged. termsAndConditionsLiveData keeps its
        // last value.
        disposables.add(
            dataManager.acceptTermsAndConditions(dataManager.getOrgId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({}, { utils.ErrorLogger.logException(it) })
        )
    }

    /** Sends what was kept while offline. */
    fun syncCachedData() {
        // Fire and forget: nothing is posted either way.
        disposables.add(
            dataManager.syncData()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({}, { utils.ErrorLogger.logException(it) })
        )
    }

    /** The tab a batch code opens (0: the batch's details). */
    fun fetchBatchDetails(batchCode: String?) {
        // A null code returns before anything is posted, not even loading.
        batchCode ?: return
        tabIndexLiveData.value = Resource.loading()
        // The server decides which tab the code opens; the string is passed on as it comes.
        disposables.add(
            dataManager.checkBatchCode(dataManager.getOrgId(), batchCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ tabIndexLiveData.value = Resource.success(it.data) },
                    { tabIndexLiveData.value = Resource.error(common.ApiError(utils.createRetrofitException(it, null))) })
        )
    }

    /** The home tabs the server gives the user; kept for the next start. */
    fun fetchBottomTabs() {
        // Loading is posted before the request, so the screen can show progress at once.
        bottomTabsLiveData.value = Resource.loading()
        disposables.add(
            dataManager.fetchBottomTabs(dataManager.getOrgId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // The whole response is serialized with a new Gson and saved before the
                    // LiveData is updated, so an observer that reads the saved JSON already finds
                    // the new tabs.
                    dataManager.setBottomTabsJson(Gson().toJson(it))
                    bottomTabsLiveData.value = Resource.success(it)
                }, {
                    // Unlike the other calls here, the error is a plain Error holding the
                    // throwable's message, not an ApiError.
                    bottomTabsLiveData.value = Resource.error(Error(it.message, it))
                })
        )
    }

    // student home
    private val stickyCardLiveData = MutableLiveData<Resource<DynamicCardCommonResponseModel>>()
    /**
     * The dismiss answer has its own LiveData; stickyCardLiveData is not changed by dismissing.
     */
    private val stickyCardDismissLiveData = MutableLiveData<Resource<BaseResponseModel>>()
    /**
     * Holds the data part of the gateways answer.
     */
    private val paymentGatewaysLiveData = MutableLiveData<Resource<GatewaysPayloadData>>()
    private val couponApplyLiveData = MutableLiveData<Resource<CouponApplyResponseModel>>()
    private val couponRemoveLiveData = MutableLiveData<Resource<BaseResponseModel>>()
    /**
     * Holds the cart in the data part of createCart's answer.
     */
    private val cartLiveData = MutableLiveData<Resource<DataCart>>()
    /**
     * Filled by startChatWithTutor.
     */
    private val chatDetailsLiveData = MutableLiveData<Resource<String>>()

    fun getStickyCardResponse(): LiveData<Resource<DynamicCardCommonResponseModel>> = stickyCardLiveData

    fun getStickyCardDismissResponse(): LiveData<Resource<BaseResponseModel>> = stickyCardDismissLiveData

    fun getPaymentGatewaysResponse(): LiveData<Resource<GatewaysPayloadData>> = paymentGatewaysLiveData

    fun getCouponApplyResponse(): LiveData<Resource<CouponApplyResponseModel>> = couponApplyLiveData

    fun getCouponRemoveResponse(): LiveData<Resource<BaseResponseModel>> = couponRemoveLiveData

    fun getCartResponse(): LiveData<Resource<DataCart>> = cartLiveData

    /** The id of the conversation with the tutor, once it exists. */
    fun getChatDetailsResponse(): LiveData<Resource<String>> = chatDetailsLiveData

    /**
     * Turns any throwable into an ApiError through createRetrofitException, with null as its
     * second argument. Every error path of the student home part uses it.
     */
    private fun apiError(it: Throwable) = ApiError(createRetrofitException(it, null))

    /** The course card pinned over the home. */
    fun fetchStickyCard() {
        // No loading is posted first; the LiveData only ever gets a success or an error.
        disposables.add(
            dataManager.fetchStickyCard(dataManager.getOrgId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ stickyCardLiveData.value = Resource.success(it) },
                    { stickyCardLiveData.value = Resource.error(apiError(it)) })
        )
    }

    /**
     * Goes to the server with the org id only.
     */
    fun dismissStickyCard() {
        disposables.add(
            dataManager.dismissStickyCard(dataManager.getOrgId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ stickyCardDismissLiveData.value = Resource.success(it) },
                    { stickyCardDismissLiveData.value = Resource.error(apiError(it)) })
        )
    }

    /** The gateways for the checkout deeplink's batch (paramThree). */
    fun fetchPaymentGateways(checkoutDeeplink: DeeplinkModel?) {
        // Loading is posted before the request.
        paymentGatewaysLiveData.value = Resource.loading()
        // A null deeplink sends a null batch id.
        disposables.add(
            dataManager.getPaymentGateways(dataManager.getOrgId(), checkoutDeeplink?.paramThree)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ paymentGatewaysLiveData.value = Resource.success(it.data) },
                    { paymentGatewaysLiveData.value = Resource.error(apiError(it)) })
        )
    }

    fun applyCoupon(couponCode: String?, courseIds: ArrayList<String>?) {
        couponApplyLiveData.value = Resource.loading()
        // Gson stores a null couponCode as JSON null, so the key is always sent. Code "SAVE10"
        // with ids 12 and 15 gives {"couponCode":"SAVE10","courseIds":["12","15"]}.
        val body = JsonObject().apply {
            addProperty("couponCode", couponCode)
            // Null courseIds give an empty array, not a missing key.
            add("courseIds", JsonArray().apply { courseIds?.forEach { add(it) } })
        }
        disposables.add(
            dataManager.applyCoupon(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ couponApplyLiveData.value = Resource.success(it) },
                    { couponApplyLiveData.value = Resource.error(apiError(it)) })
        )
    }

    fun removeCoupon(couponCode: String?) {
        // Unlike applyCoupon, no loading is posted first.
        val body = JsonObject().apply { addProperty("couponCode", couponCode) }
        disposables.add(
            dataManager.removeCoupon(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ couponRemoveLiveData.value = Resource.success(it) },
                    { couponRemoveLiveData.value = Resource.error(apiError(it)) })
        )
    }

    /** The order to pay for: what the cart holds, the gateway and method, the org's colour for the payment page. */
    fun createCart(
        batchId: String?, gatewayCode: String?, courseIds: ArrayList<Int>?, redemptionId: String?, amount: Long?,
        couponCode: String?, isCouponApplied: Int?, deliveryAddressId: Int?, returnUrl: String?,
        installmentId: Int?, installmentNumbers: ArrayList<Int>?, methodCode: String?, colorCode: String?
    ) {
        // Loading is posted before the body is built and sent.
        cartLiveData.value = Resource.loading()
        // Each nullable value goes in with addProperty, so a null value is sent as JSON null and
        // its key is still present.
        val body = JsonObject().apply {
            addProperty("batchId", batchId)
            addProperty("gatewayCode", gatewayCode)
            // Null courseIds give [].
            add("courseIds", JsonArray().apply { courseIds?.forEach { add(it) } })
            addProperty("redemptionId", redemptionId)
            addProperty("amount", amount)
            addProperty("couponCode", couponCode)
            addProperty("isCouponApplied", isCouponApplied)
            addProperty("deliveryAddressId", deliveryAddressId)
            addProperty("returnUrl", returnUrl)
            addProperty("installmentId", installmentId)
            // Unlike courseIds, the key is left out entirely when the list is null.
            installmentNumbers?.let { numbers -> add("installmentNumbers", JsonArray().apply { numbers.forEach { add(it) } }) }
            addProperty("methodCode", methodCode)
            addProperty("colorCode", colorCode)
        }
        // A success publishes only the data part of the answer.
        disposables.add(
            dataManager.createCart(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ cartLiveData.value = Resource.success(it.data) },
                    { cartLiveData.value = Resource.error(apiError(it)) })
        )
    }

    fun startChatWithTutor() {
        // Loading is posted first; the answer's data is the chat id.
        chatDetailsLiveData.value = Resource.loading()
        disposables.add(
            dataManager.startChatWithTutor(dataManager.getOrgId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ chatDetailsLiveData.value = Resource.success(it.data) },
                    { chatDetailsLiveData.value = Resource.error(apiError(it)) })
        )
    }

    /** Asks to join the batch of the code; the answer comes like a batch code's tab (a 404 carries the code back). */
    fun joinBatchByCode(batchCode: String) {
        // Uses the same LiveData as fetchBatchDetails, so its observer gets joins and code checks
        // alike.
        tabIndexLiveData.value = Resource.loading()
        // The batch code goes with every error, whatever the status.
        disposables.add(
            dataManager.joinBatchByCode(dataManager.getOrgId(), batchCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ tabIndexLiveData.value = Resource.success(it.data) },
                    { tabIndexLiveData.value = Resource.error(apiError(it), batchCode) })
        )
    }

    /**
     * The same request as in fetchInitialData. Calling both can post twice if both answers hold
     * feedback.
     */
    fun fetchCustomerFeedback() {
        disposables.add(
            dataManager.getCustomerFeedback(dataManager.getOrgId(), null)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ answer ->
                    if (answer.customerFeedbackModel != null) customerFeedbackLiveData.value = Resource.success(answer)
                }, { utils.ErrorLogger.logException(it) })
        )
    }

    /**
     * Passes all five values to base unchanged.
     */
    fun logFunnelEvent(eventId: Int?, value: String?, screenName: String?, action: String?, label: String?) =
        base.logEvent(eventId, value, screenName, action, label)

    /** Ends the session (the server is told). */
    fun logout() = base.logout(true)

    /**
     * Pending requests are cleared before the parent's cleanup runs.
     */
    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
