/*
 * Hosts a course's content browser, stacking one content fragment per opened folder or item, and
 * runs the purchase of that course. On create it reads the course id, amount and either a folder
 * id or a content model from the intent, then asks the injected presenter for the course overview
 * and, for students, the course coupons. The presenter answers through view callbacks that fill
 * shared fields (overview model, coupon data, selected state, order and gateway ids, installment
 * values), and later steps read those fields when building orders and payment screens. A purchase
 * runs from a payment request, through an optional state picker, to an order request and then to a
 * payment or recommended-bundle screen started for a result. A successful payment result is handed
 * to the presenter as a purchase, after which the order and coupon fields are cleared.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.valmera.app.data.model.bundlerecommendation.SignedPayloadData
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.batchdetail.overview.StatePickerAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import views.ContentView
import content.ContentFragment
import content.ContentHost
import installment.InstallmentBottomSheet
import events.AnalyticsEvent
import utils.isFlagSet
import utils.isInternationalFlagSet
import utils.isInvalid
import utils.isNotNullOrEmpty
import utils.isSet
import utils.isValid
import utils.toFlag
import utils.AppConstants
import utils.DeeplinkNavigator
import databinding.ActivityContentBinding
import javax.inject.Inject

/**
 * Serves as the presenter's view, the host of the content fragments and the installment sheet's
 * listener, so callbacks from all three read and write the same fields below.
 */
class ContentActivity : BaseActivity(), ContentHost, ContentView, InstallmentBottomSheet.InstallmentListener {

    companion object

    /**
     * Read from PARAM_IS_FREE_CONTENT with -1 when that extra is absent, and passed as the third
     * argument of the first showContentFragment call.
     */
    var freeContent: Int? = null
    /**
     * Price used for order requests and payment screens; taken from the intent and overwritten
     * each time a folder or content item is selected.
     */
    private var amount = 0L
    var isDetailView: Boolean? = false
    /**
     * Mirrors the set-default checkbox in the state picker and is sent as isDefault with the
     * purchase after a successful payment.
     */
    var setDefault = false
    /**
     * Set by onPaymentIdsReceived or onCartReceived and cleared after a successful payment result,
     * so each purchase needs a fresh order.
     */
    var orderId : String? = null
    var gatewayOrderId : String? = null
    var timeout : Int? = null
    var couponCode : String? = null
    var contentModel : ContentBaseModel? = null
    var redemptionId : String? = null
    /**
     * 1 only when the coupon label gave both a text and a redeem id, otherwise 0; sent as-is with
     * every order and payment request.
     */
    var isCouponApplied = 0
    /**
     * True only when the overview is a preview with a positive payable amount and its
     * recommended-course flag is 1; while true, purchases go to the bundle screen instead of
     * direct payment.
     */
    var recommendedCourseAvailable = false
    var overviewModel: GetOverviewModel.OverViewModel? = null
    var hasInstallmentAlert = false
    var purchasedViaInstallment = false
    /**
     * Filled only in startCoursePurchase from the paid-installment summary and read by
     * onGatewaysLoaded, so it stays null until that path has run once.
     */
    var installmentNumbers: ArrayList<Int>? = null

    @Inject
    lateinit var presenter: CoursePurchaseMvpPresenter<ContentView>
    private lateinit var binding: ActivityContentBinding
    private var bottomSheetDialog: BottomSheetDialog? = null
    var folderId = -1
    /**
     * Stays -1 until the intent supplies an id; onActivityResult ignores payment results while it
     * fails the isInvalid check.
     */
    var courseId = -1
    var courseName: String? = ""
    /**
     * Starts as an empty state, is replaced by the presenter in onOverviewLoaded and then by each
     * tap in the state picker.
     */
    private var selectedState = GetOverviewModel.States()
    /**
     * Overwritten only when the overview carries a shipment address for a student;
     * onPaymentRequested skips the state picker once it passes isSet.
     */
    var deliveryAddressId: Int? = -1
    /**
     * Holds -1 unless the installment sheet reported an amount; order requests prefer it over
     * amount when it passes isValid.
     */
    var pendingAmount: Long? = -1L

    /**
     * Returns the set-default choice, which onActivityResult passes as isDefault to
     * purchaseCourse.
     */
    fun getAmountForPayment(): Boolean {
        return setDefault
    }

    fun getPaymentState(): GetOverviewModel.States {
        return selectedState
    }

    /**
     * Its result is sent as a flag with every analytics event this screen sends.
     */
    override fun isPurchased(): Boolean {
        return overviewModel?.overViewCourseModel?.metadata?.isPurchased.isFlagSet()
    }

    override fun isPurchasedViaInstallment(): Boolean {
        return purchasedViaInstallment
    }

    override fun hasInstallmentAlert(): Boolean {
        return hasInstallmentAlert
    }

    override fun getAmount(): Long? {
        return amount
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityContentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupListeners()

        // Content route: all four extras must be present; the model is shown directly instead of a
        // folder listing.
        if (intent.hasExtra("PARAM_IS_DETAIL_VIEW") && intent.hasExtra("PARAM_COURSE_ID") &&
            intent.hasExtra("PARAM_AMOUNT") && intent.hasExtra("PARAM_CONTENT_MODEL")
        ) {
            amount = intent.getLongExtra("PARAM_AMOUNT", 0L)
            purchasedViaInstallment = intent.getBooleanExtra("PURCHASED_VIA_INSTALLMENT", false)
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            isDetailView = intent.getBooleanExtra("PARAM_IS_DETAIL_VIEW", false)
            contentModel = intent.getSerializableExtra("PARAM_CONTENT_MODEL") as ContentBaseModel?
            presenter.getCourseOverview(courseId, false)
            // Coupons are requested only for students, so other users keep isCouponApplied at 0
            // and null coupon fields.
            if (presenter.isStudent()) {
                presenter.getCourseCoupons(courseId)
            }
            showContentFragmentForModel(courseId, contentModel!!)
            supportActionBar?.title = intent.getStringExtra("PARAM_TITLE")
        } else if (intent.hasExtra("PARAM_FOLDER_ID") && intent.hasExtra("PARAM_AMOUNT") &&
            intent.hasExtra("PARAM_COURSE_ID")
        ) {
            // Folder route: folder id, amount and course id are required, while the installment
            // and free-content extras fall back to false and -1.
            amount = intent.getLongExtra("PARAM_AMOUNT", 0L)
            purchasedViaInstallment = intent.getBooleanExtra("PURCHASED_VIA_INSTALLMENT", false)
            folderId = intent.getIntExtra("PARAM_FOLDER_ID", -1)
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            freeContent = intent.getIntExtra("PARAM_IS_FREE_CONTENT", -1)
            showContentFragment(folderId, courseId, freeContent ?: -1)
            supportActionBar?.title = intent.getStringExtra("PARAM_TITLE")
            presenter.getCourseOverview(courseId, false)
            if (presenter.isStudent()) {
                presenter.getCourseCoupons(courseId)
            }
        } else {
            // Neither set of extras was complete, so the screen cannot load anything and closes
            // after a toast.
            showToast(R.string.error_loading_try_again)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The toolbar's home arrow goes through onBackPressed so it follows the same task-root
     * handling as the system back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Leaving the last content screen opens the course details when nothing is below this activity
        if (supportFragmentManager.backStackEntryCount == 1) {
            // Every fragment is added to the back stack, so a count of 1 means only the fragment
            // added in onCreate remains. courseName is filled only by onOverviewLoaded, so earlier
            // the deeplink carries an empty or null name.
            if (isTaskRoot) {
                val model = DeeplinkModel().apply {
                    screen = "COURSE_DETAILS"
                    paramOne = courseId.toString()
                    paramTwo = courseName
                }
                startActivity(DeeplinkNavigator.getDeeplinkIntent(this, model))
                finish()
            } else {
                finish()
            }
            return
        }
        // Deeper screens pop one content fragment and return to the previous folder.
        super.onBackPressed()
    }

    /**
     * Relies on orderId, gatewayOrderId and timeout stored by onPaymentIdsReceived; the
     * installment id falls back to -1, and an unset timeout is sent as the text "null" because
     * Int?.toString() gives that.
     */
    private fun startOnlinePayment() {
        val installmentId = overviewModel?.overViewCourseModel?.installments?.installmentId ?: -1
        val installmentNumbers = overviewModel?.overViewCourseModel?.installments?.paidInstallmentSummary?.installmentNumbers
        this.startActivityForResult(
            Intent(this, CommonOnlinePayActivity::class.java)
                .putExtra("PARAM_AMOUNT", amount)
                .putExtra("PARAM_ID", orderId)
                .putExtra("PARAM_ID_LABEL", "orderId")
                .putExtra("PARAM_IS_COUPON_APPLIED", isCouponApplied)
                .putExtra("PARAM_COUPON_CODE", couponCode)
                .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                .putExtra("PARAM_COURSE_ID", courseId.toString())
                .putExtra("PARAM_COURSE_NAME", courseName)
                .putExtra("PARAM_STATE", selectedState.name)
                .putExtra("INSTALLMENT_ID", installmentId)
                .putExtra("INSTALLMENT_NUMBERS", installmentNumbers)
                .putExtra("PARAM_GATEWAY_ORDER_ID", gatewayOrderId)
                .putExtra("PARAM_TIMEOUT", timeout.toString())
                .putExtra("PARAM_IS_TB_COURSE", overviewModel?.overViewCourseModel?.metadata?.isTbTest.isFlagSet())
            , 6009
        )
    }

    /**
     * Continues after order ids arrive: with a recommended course it opens the bundle screen for
     * result 3842, otherwise the presenter shows the order details with the current coupon,
     * address and installment values.
     */
    private fun startCoursePurchase() {
        if (recommendedCourseAvailable) {
            // The whole course overview is serialized to JSON so the bundle screen gets it without
            // loading it again.
            val data = Gson().toJson(overviewModel?.overViewCourseModel)
            this.startActivityForResult(
                Intent(this, RecommendBundleCourseActivity::class.java)
                    .putExtra("COURSE_ID", courseId)
                    .putExtra("ORDER_ID", orderId)
                    .putExtra("PARAM_IS_COUPON_APPLIED", isCouponApplied)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_STATE", selectedState.name)
                    .putExtra("COURSE_OVERVIEW_MODEL", data), 3842)
        } else {
            val installmentId = overviewModel?.overViewCourseModel?.installments?.installmentId ?: -1
            // Only overwrites the field when the summary has numbers, so a value from an earlier
            // call is kept otherwise.
            overviewModel?.overViewCourseModel?.installments?.paidInstallmentSummary?.installmentNumbers?.let {
                installmentNumbers = it
            }
            presenter.showOrderDetails(
                courseId, redemptionId, amount,
                couponCode, isCouponApplied, orderId, deliveryAddressId, installmentId,
                installmentNumbers
            )
        }
    }

    /**
     * Sends the same extras as startOnlinePayment, but the gateway order id, key, notes, prefill
     * data, config and timeout come from the received cart instead of the stored fields.
     */
    private fun startRazorpayPayment(cartBody: DataCart?) {
        val installmentId = overviewModel?.overViewCourseModel?.installments?.installmentId ?: -1
        val installmentNumbers = overviewModel?.overViewCourseModel?.installments?.paidInstallmentSummary?.installmentNumbers
        this.startActivityForResult(
            Intent(this, CommonOnlinePayActivity::class.java)
                .putExtra("PARAM_AMOUNT", amount)
                .putExtra("PARAM_ID", orderId)
                .putExtra("PARAM_ID_LABEL", "orderId")
                .putExtra("PARAM_IS_COUPON_APPLIED", isCouponApplied)
                .putExtra("PARAM_COUPON_CODE", couponCode)
                .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                .putExtra("PARAM_COURSE_ID", courseId.toString())
                .putExtra("PARAM_COURSE_NAME", courseName)
                .putExtra("PARAM_STATE", selectedState.name)
                .putExtra("INSTALLMENT_ID", installmentId)
                .putExtra("INSTALLMENT_NUMBERS", installmentNumbers)
                .putExtra("PARAM_GATEWAY_ORDER_ID", cartBody?.gatewayOrderId)
                .putExtra("PARAM_GATEWAY_KEY", cartBody?.gatewayKey)
                .putExtra("PARAM_GATEWAY_NOTES", cartBody?.gatewayNotes)
                .putExtra("PARAM_PREFILL_DATA", cartBody?.prefillData)
                .putExtra("PARAM_GATEWAY_CONFIG", cartBody?.gatewayConfig)
                .putExtra("PARAM_TIMEOUT", cartBody?.gatewayTimeout.toString())
                .putExtra("PARAM_IS_TB_COURSE", overviewModel?.overViewCourseModel?.metadata?.isTbTest.isFlagSet())
            , 6009
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 6009: online payment screen, 3842: recommended bundle screen
        if (requestCode == 6009 && resultCode == RESULT_OK) {
            // A successful result without data, or while courseId fails the isInvalid check, is
            // dropped without a purchase call or event.
            if (courseId.isInvalid() || data == null) {
                return
            }
            val isDefault = getAmountForPayment()
            val state = getPaymentState()
            val installmentNumbers =
                overviewModel?.overViewCourseModel?.installments?.paidInstallmentSummary?.installmentNumbers
            val installmentId = overviewModel?.overViewCourseModel?.installments?.installmentId
            // Missing result extras become empty strings and 0; state name and key come from the
            // state current when the result arrives, not when payment started.
            presenter.purchaseCourse(
                data.getStringExtra("PARAM_ID") ?: "",
                data.getStringExtra("PARAM_RAZORPAY_ID") ?: "",
                data.getLongExtra("PARAM_AMOUNT", 0L),
                isDefault, state.name, state.key,
                isCouponApplied, redemptionId, couponCode,
                installmentNumbers, installmentId
            )
            presenter.sendDetailedEvent(
                AnalyticsEvent.SUBSCRIBE_COURSE.eventId, courseId,
                isPurchased().toFlag(), null, null, null,
                data.getStringExtra("PARAM_RAZORPAY_ID"), null
            )
            // Clears the consumed order and coupon so a later purchase cannot reuse them; the
            // recommended flag stays false until an overview sets it again.
            orderId = null
            redemptionId = null
            couponCode = null
            isCouponApplied = 0
            recommendedCourseAvailable = false
        } else if (requestCode == 3842 && resultCode == RESULT_OK) {
            // The bundle screen finished the purchase itself, so this activity reports success to
            // its caller and closes.
            finishWithSuccess()
        } else if (requestCode == 6009 && resultCode == RESULT_CANCELED) {
            // A cancelled payment only sends a failure event; order and coupon fields are kept for
            // a retry.
            presenter.sendDetailedEvent(
                AnalyticsEvent.PAYMENT_FAILED.eventId, courseId,
                isPurchased().toFlag(), null, null, null, null, null
            )
        }
    }


    override fun onCouponsLoaded(couponsRes: CourseCouponsModel?) {

        // A null response leaves the coupon fields unchanged.
        couponsRes?.data?.let {
            couponCode = it.label?.text
            redemptionId = it.label?.redeemId

            // Both values are needed to count as applied; if either is missing both are cleared to
            // empty strings and the flag set to 0.
            if (redemptionId != null && couponCode != null) {
                isCouponApplied = 1
            } else {
                isCouponApplied = 0
                redemptionId = ""
                couponCode = ""
            }
        }
    }

    /**
     * Runs when the overview loads; it rebuilds the state picker whenever states are present,
     * which replaces any earlier dialog.
     */
    override fun onOverviewLoaded(model: GetOverviewModel.OverViewModel?, selectedState: GetOverviewModel.States) {
        this.selectedState = selectedState
        overviewModel = model
        courseName = model?.overViewCourseModel?.details?.name
        model?.overViewCourseModel?.states?.let {
            showStatePicker(it)
        }

        val isPreview = model?.overViewCourseModel?.priceDetails?.isPreview == AppConstants.YesNo.YES.value
        // Example: preview YES with totalPayableAmount 0 leaves recommendedCourseAvailable at its
        // previous value, so only a paid preview can change it.
        if (isPreview && model!!.overViewCourseModel!!.priceDetails!!.totalPayableAmount > 0L) {
            this.recommendedCourseAvailable =
                model.overViewCourseModel?.metadata?.isRecommendedCourseAvailable == 1
        }

        val installmentAlertState = model?.overViewCourseModel?.installments?.installmentAlertState
        // The flag needs alert state 2 and an alert body; nothing in this class sets it back to
        // false.
        if (installmentAlertState == 2 &&
            model?.overViewCourseModel?.installments?.installmentAlert != null
        ) {
            hasInstallmentAlert = true
        }

        // Overrides the intent's installment flag only when the overview carries one.
        model?.overViewCourseModel?.installments?.purchasedViaInstallment?.let {
            this.purchasedViaInstallment = it.isFlagSet()
        }

        if (model?.overViewCourseModel?.userShipmentAddress != null && presenter.isStudent()) {
            deliveryAddressId = model.overViewCourseModel?.userShipmentAddress!!.deliveryAddressId
        }
    }

    /**
     * Builds the order from the default gateway code in the response. On the installment path it
     * sends no delivery address and adds the installment id and numbers; otherwise it sends the
     * full amount and the delivery address.
     */
    override fun onGatewaysLoaded(gatewaysPayloadResponse: GatewaysPayloadResponse) {

        val isInstallmentFlagSet =
            overviewModel?.overViewCourseModel?.installments?.installmentId != -1 &&
                    overviewModel?.overViewCourseModel?.installments?.purchasedViaInstallment.isFlagSet()

        if (isInstallmentFlagSet) {
            val installmentId = overviewModel?.overViewCourseModel?.installments?.installmentId
            // Example: after onInstallmentPaid(500), pendingAmount 500 is ordered instead of the
            // course amount; after resetPendingAmount the -1 fails isValid and amount is used.
            val newAmount = if(pendingAmount.isValid()) pendingAmount else amount
            presenter.getOrderIdV2(
                gatewaysPayloadResponse.data?.response?.defaultGatewayCode, courseId, redemptionId, newAmount, couponCode,
                isCouponApplied, null, selectedState.name, installmentId, installmentNumbers
            )
        } else {
            presenter.getOrderIdV2(
                gatewaysPayloadResponse.data?.response?.defaultGatewayCode, courseId, redemptionId,
                amount, couponCode, isCouponApplied,
                deliveryAddressId, selectedState.name
            )
        }
    }

    /**
     * Single entry point for ordering, reached from onPaymentRequested or the state picker's
     * confirm button.
     */
    private fun proceedToPayment() {
        // PMS-enabled courses for international organizations stop here and only ask the presenter
        // for the online course payment message.
        if (overviewModel?.overViewCourseModel?.metadata?.isPmsEnabled.isFlagSet() &&
            presenter.getOrganizationDetails()?.isInternational.isInternationalFlagSet()
        ) {
            presenter.showMessage(
                presenter.getOrganizationDetails()?.orgId, "online_course_payment"
            )
            return
        }

        val isInstallmentFlagSet =
            overviewModel?.overViewCourseModel?.installments?.installmentId != -1 &&
                    overviewModel?.overViewCourseModel?.installments?.purchasedViaInstallment.isFlagSet()

        // Same installment split as onGatewaysLoaded, but without a gateway code, state name or
        // installment numbers.
        if (isInstallmentFlagSet) {
            val installmentId = overviewModel?.overViewCourseModel?.installments?.installmentId
            val newAmount = if(pendingAmount.isValid()) pendingAmount else amount
            presenter.getOrderId2(
                courseId, redemptionId, newAmount, couponCode,
                isCouponApplied, null, installmentId
            )
        } else {
            presenter.getOrderId2(
                courseId, redemptionId,
                amount, couponCode, isCouponApplied,
                deliveryAddressId
            )
        }
    }

    /**
     * Uses add, not replace, so earlier fragments stay underneath and back pops one level;
     * subFolderId defaults to -1 when no value is passed.
     */
    private fun showContentFragment(
        folderId: Int, courseId: Int, subFolderId: Int = -1
    ) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            .add(
                R.id.frame_layout, ContentFragment.newInstance(
                    folderId, courseId, subFolderId
                ), "ContentFragment"
            ).addToBackStack("ContentFragment")
            .commit()
    }

    /**
     * Same stacking as showContentFragment, but the fragment is built from an already loaded
     * content model.
     */
    private fun showContentFragmentForModel(
        courseId: Int, folderModel: ContentBaseModel
    ) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            .add(
                R.id.frame_layout, ContentFragment.newInstanceForContent(
                    courseId, folderModel
                ), "ContentFragment"
            ).addToBackStack("ContentFragment")
            .commit()
    }

    /**
     * Called by a fragment when a folder is opened; the new title and amount replace the current
     * ones before the child fragment is pushed.
     */
    override fun onFolderSelected(folderId: Int, amount: Long, courseId: Int, title: String) {
        supportActionBar?.title = title
        this.amount = amount
        showContentFragment(folderId, courseId)
    }

    override fun onContentSelected(
        courseId: Int, folderItem: ContentBaseModel?, amount: Long, title: String
    ) {
        supportActionBar?.title = title
        this.amount = amount
        showContentFragmentForModel(courseId, folderItem!!)
    }

    /**
     * Gateway 2 with a payload opens its redirect URL in a web view screen; any other gateway or a
     * missing payload starts the payment screen. The cart-add event is sent in every case.
     */
    override fun onSignedPayload(body: SignedPayloadData?) {
        if (body?.payload != null) {
            // Gateway 2 is paid through a web view
            if (body.gatewayId == 2) {

                DeeplinkNavigator.navigate(this, DeeplinkModel().apply {
                    screen = "UTIL_WEBVIEW"
                    paramOne = body.payload.redirect_url
                    paramTwo = "0"
                }, presenter.getDataManager().userType)
            } else {
                startOnlinePayment()
            }

        } else {
            startOnlinePayment()
        }

        presenter.sendDetailedEvent(
            AnalyticsEvent.CART_ADD.eventId, courseId,
            isPurchased().toFlag(), null, null, null, null, null
        )
    }

    /**
     * Stores the ids that startOnlinePayment later puts into the payment screen, then continues
     * the purchase flow.
     */
    override fun onPaymentIdsReceived(
        paymentId: String?,
        gatewayOrderId: String?,
        timeout: Int?
    ) {
        this.orderId = paymentId
        this.gatewayOrderId = gatewayOrderId
        this.timeout = timeout
        startCoursePurchase()
    }

    /**
     * For international organizations only the returned message is shown, and no event or payment
     * screen follows.
     */
    override fun onCartCreated(it: String?) {
        val isInternational =
            presenter.getOrganizationDetails()?.isInternational.isFlagSet()

        if (isInternational)
            it?.let {
                showToast(it)
            }
        else {
            presenter.sendDetailedEvent(
                AnalyticsEvent.CART_ADD.eventId, courseId,
                isPurchased().toFlag(), null, null, null, null, null
            )
            startOnlinePayment()
        }
    }

    override fun onEventTracked(eventName: String, isTracked: Boolean) {
    }

    /**
     * The cart's order id replaces any stored one before choosing between the bundle screen
     * (result 3842) and the gateway routing.
     */
    override fun onCartReceived(it: DataCart?) {
        orderId = it?.orderId
        if (recommendedCourseAvailable) {
            val gson = Gson()
            val data = gson.toJson(overviewModel?.overViewCourseModel)
            this.startActivityForResult(
                Intent(this, RecommendBundleCourseActivity::class.java)
                    .putExtra("COURSE_ID", courseId)
                    .putExtra("ORDER_ID", orderId)
                    .putExtra("PARAM_IS_COUPON_APPLIED", isCouponApplied)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_STATE", selectedState.name)
                    .putExtra("COURSE_OVERVIEW_MODEL", data), 3842
            )
        } else {
            routeToGateway(it)
        }
    }

    /**
     * Closing the installment alert also closes this screen, but only when it was opened in
     * detail-view mode.
     */
    override fun onShowInstallmentAlertDone() {
        if (isDetailView == true) {
            finish()
        }
    }

    /**
     * Example: a non-international user with no state name and a deliveryAddressId of -1 sees the
     * state picker first; any one of the three conditions goes straight to payment.
     */
    override fun onPaymentRequested(msg: String?, showMsg: Boolean) {
        val isInternational =
            presenter.getOrganizationDetails()?.isInternational.isFlagSet()

        if (isInternational || selectedState.name.isNotNullOrEmpty() || deliveryAddressId.isSet())
            proceedToPayment()
        else
            showBottomSheet()
    }

    /**
     * Puts the installment amount back to -1 so later orders use the course amount again.
     */
    override fun resetPendingAmount() {
        pendingAmount = -1L
    }

    /**
     * A null or unknown gateway code falls back to the default payment screen. The two deeplink
     * gateways open their deeplink only when the cart has one, and the cart-add event is sent
     * either way.
     */
    private fun routeToGateway(it: DataCart?) {
        when (it?.gatewayCode) {
            AppConstants.PaymentGateway.RAZORPAY.value -> {
                startRazorpayPayment(it)
            }
            AppConstants.PaymentGateway.TAZAPAY.value -> {
                it?.deepLink?.let { deepLink ->
                    DeeplinkNavigator.navigate(this, deepLink, presenter.getDataManager().userType)
                }
            }
            AppConstants.PaymentGateway.RAPIDPAY.value -> {
                it?.deepLink?.let { deepLink ->
                    DeeplinkNavigator.navigate(this, deepLink, presenter.getDataManager().userType)
                }
            }
            else -> {
                startRazorpayPayment(it)
            }
        }

        presenter.sendDetailedEvent(
            AnalyticsEvent.CART_ADD.eventId, courseId, isPurchased().toFlag(),
            null, null, null, null, null
        )
    }

    override fun onShowInstallmentAlert() {
        showInstallmentAlert()
    }

    /**
     * The sheet needs overview data, so before onOverviewLoaded the state is null and nothing is
     * shown unless an alert model exists.
     */
    private fun showInstallmentAlert() {

        val installmentAlertState = overviewModel?.overViewCourseModel?.installments?.installmentAlertState

        // No alert sheet for alert states 0 and 3
        if (installmentAlertState == 0 || installmentAlertState == 3) {
            return
        }

        val model = overviewModel?.overViewCourseModel?.installments?.installmentAlert
        if (model != null) {
            InstallmentBottomSheet.newInstance(model, this)
                .show(supportFragmentManager, "PaymentInstallmentBottomSheet")
        }
    }

    /**
     * Called by the installment sheet with the amount to pay. It is ignored in alert state 3 or
     * when the course was not bought through installments; otherwise the amount becomes
     * pendingAmount and a normal payment request follows.
     */
    override fun onInstallmentPaid(amount: Long) {

        val installmentAlertState = overviewModel?.overViewCourseModel?.installments?.installmentAlertState

        if (installmentAlertState == 3) {
            return
        }

        val isInstallmentFlagSet =
            overviewModel?.overViewCourseModel?.installments?.purchasedViaInstallment.isFlagSet()

        if (isInstallmentFlagSet) {
            this.pendingAmount = amount
            onPaymentRequested("course_content", true)
        }
    }

    /**
     * The dialog exists only after onOverviewLoaded found states, so before that this call does
     * nothing; once shown it is forced to full height.
     */
    fun showBottomSheet() {
        bottomSheetDialog?.setOnShowListener { dialog ->
            expandBottomSheet(dialog)
        }
        bottomSheetDialog?.show()
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Builds a fresh dialog on each call. A tap in the list replaces selectedState right away,
     * even if the user later closes the sheet without confirming.
     */
    private fun showStatePicker(states: ArrayList<GetOverviewModel.States>) {
        @SuppressLint("InflateParams")
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_state_picker, null)
        bottomSheetDialog = BottomSheetDialog(this@ContentActivity)

        val rvCountry = view.findViewById<RecyclerView>(R.id.rv_country)!!
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)!!
        val btnConfirm = view.findViewById<Button>(R.id.btn_bottom)!!
        val cbSetDefault = view.findViewById<CheckBox>(R.id.cb_set_def)!!

        val adapter = StatePickerAdapter(
            states, states, selectedState,
            object : StatePickerAdapter.StateSelectListener {
                override fun onStateSelected(countryResponse: GetOverviewModel.States) {
                    selectedState = countryResponse
                }
            })

        cbSetDefault.setOnCheckedChangeListener { buttonView, isChecked ->
            onSetDefaultChecked(buttonView, isChecked)
        }

        btnConfirm.setOnClickListener {
            onStateConfirmClick(cbSetDefault, it)
        }

        rvCountry.layoutManager = LinearLayoutManager(
            this@ContentActivity, LinearLayoutManager.VERTICAL, false
        )
        rvCountry.adapter = adapter

        ivClose.setOnClickListener {
            onBottomSheetCloseClick(it)
        }

        bottomSheetDialog?.setContentView(view)
    }

    private fun onBottomSheetCloseClick(view: View) {
        bottomSheetDialog?.dismiss()
    }

    /**
     * Only a state with a non-empty name saves the checkbox value and moves on to payment; either
     * way the sheet is dismissed.
     */
    private fun onStateConfirmClick(cbSetDefault: CheckBox, view: View) {
        if (selectedState.name != "") {
            setDefault = cbSetDefault.isChecked
            proceedToPayment()
            bottomSheetDialog?.dismiss()
        } else {
            showToast(getString(R.string.select_your_state))
            bottomSheetDialog?.dismiss()
        }
    }

    private fun onSetDefaultChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        setDefault = isChecked
    }

    /**
     * Looks up the material bottom sheet container by its framework id and forces it expanded, so
     * the whole state list is visible without dragging.
     */
    private fun expandBottomSheet(dialog: DialogInterface) {
        val d = dialog as BottomSheetDialog
        val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
        val behavior = bottomSheet?.let {
            BottomSheetBehavior.from(it)
        }
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Injection must come before attachView, and both run in onCreate before the intent is read,
     * because the presenter is used right after.
     */
    private fun setupListeners() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    /**
     * Used after a completed bundle purchase so the calling screen receives RESULT_OK.
     */
    override fun finishWithSuccess() {
        setResult(RESULT_OK)
        finish()
    }
}
