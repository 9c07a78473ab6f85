/*
 * Runs a Razorpay checkout for an amount passed in the launching intent and reports the outcome to
 * the caller as an activity result. onCreate injects and attaches the presenter, copies intent
 * extras into fields and picks one of three intent shapes before calling startCheckout.
 * startCheckout builds the options JSON from those fields and from the presenter's user and
 * organisation data. Razorpay then calls onPaymentSuccess or onPaymentError; each logs course
 * analytics when a course id was sent, sets the result and finishes. The presenter is detached in
 * onDestroy.
 */
package co.valmera.app.ui.common.utils

import android.content.Intent
import android.os.Build
import android.os.Bundle
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.signup.AnalyticsHelper
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import javax.inject.Inject
import analytics.AnalyticsTracker
import co.valmera.app.ui.base.BasePresenter
import mvp.BaseView
import org.json.JSONObject
import config.AppConfig
import utils.ViewUtils
import utils.AppLogger

class CommonOnlinePayActivity : BaseActivity(), PaymentResultListener {

    /**
     * Must be injected and attached before startCheckout runs, because the prefill and notes read
     * user and organisation details from it.
     */
    @Inject
    lateinit var presenter: BasePresenter<BaseView>
    private var gatewayConfig: String? = null
    private var gatewayKey: String? = null
    private var gatewayNotes: String? = null
    private var gatewayOrderId: String? = null
    private var prefillData: String? = null
    private var orgImageUrl: String? = null
    private var razorpayKey: String? = null
    /**
     * Stays 0 if the chosen shape's amount extra is missing or has the wrong type.
     */
    private var amount: Long = 0
    private var timeout: String? = null
    private var paymentId: String? = null
    private var paymentIdLabel: String? = null
    private var courseId: String? = null
    private var courseName: String? = null
    /**
     * Stays null unless INSTALLMENT_ID was sent. Once it is non-null, analytics marks the payment
     * as an instalment.
     */
    private var installmentId: Int? = null
    private var installmentNumbers: java.util.ArrayList<Int>? = null
    /**
     * Raw JSON text for the Razorpay notes; set only in the third intent shape.
     */
    private var utilNotesData: String? = null
    private var tbCourse: Boolean? = null

    companion object {
        private val TAG: String = CommonOnlinePayActivity::class.java.simpleName
    }

    /**
     * The coupon fields are filled only in the first intent shape, and only when the id label is
     * orderId, case ignored; otherwise they stay null.
     */
    private var couponApplied: Int? = null
    private var couponCode: String? = null
    private var redemptionId: String? = null
    private var state: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_online_pay)

        // init presenter
        initPresenter()

        // These extras are read for every intent shape and replace their null defaults only when
        // present.
        if (intent.hasExtra("PARAM_TIMEOUT")) {
            timeout = intent.getStringExtra("PARAM_TIMEOUT")
        }
        if (intent.hasExtra("PARAM_GATEWAY_KEY")) {
            gatewayKey = intent.getStringExtra("PARAM_GATEWAY_KEY")
        }
        if (intent.hasExtra("PARAM_GATEWAY_NOTES")) {
            gatewayNotes = intent.getStringExtra("PARAM_GATEWAY_NOTES")
        }
        if (intent.hasExtra("PARAM_PREFILL_DATA")) {
            prefillData = intent.getStringExtra("PARAM_PREFILL_DATA")
        }
        if (intent.hasExtra("PARAM_GATEWAY_CONFIG")) {
            gatewayConfig = intent.getStringExtra("PARAM_GATEWAY_CONFIG")
        }
        if (intent.hasExtra("PARAM_RAZORPAY_KEY")) {
            razorpayKey = intent.getStringExtra("PARAM_RAZORPAY_KEY")
        }
        if (intent.hasExtra("ORG_IMAGE_URL")) {
            orgImageUrl = intent.getStringExtra("ORG_IMAGE_URL")
        }
        if (intent.hasExtra("PARAM_IS_TB_COURSE")) {
            tbCourse = intent.getBooleanExtra("PARAM_IS_TB_COURSE", false)
        }

        // The shapes are tested in order, so an intent with PARAM_ID and PARAM_ID_LABEL takes this
        // path even if it also carries util data. Here PARAM_AMOUNT must be stored as a long;
        // Bundle returns the default 0 when it was stored as another type.
        if (intent.hasExtra("PARAM_AMOUNT") && intent.hasExtra("PARAM_ID") && intent.hasExtra("PARAM_ID_LABEL")) {
            amount = intent.getLongExtra("PARAM_AMOUNT", 0)
            paymentId = intent.getStringExtra("PARAM_ID")
            paymentIdLabel = intent.getStringExtra("PARAM_ID_LABEL")
            if (paymentIdLabel.equals("orderId", true)) {
                couponApplied = intent.getIntExtra("PARAM_IS_COUPON_APPLIED", 0)
                couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
                redemptionId = intent.getStringExtra("PARAM_REDEMPTION_ID")
            }
            if (intent.hasExtra("PARAM_COURSE_ID")) {
                courseId = intent.getStringExtra("PARAM_COURSE_ID")
            }
            if (intent.hasExtra("PARAM_COURSE_NAME")) {
                courseName = intent.getStringExtra("PARAM_COURSE_NAME")
            }
            if (intent.hasExtra("PARAM_STATE")) {
                state = intent.getStringExtra("PARAM_STATE")
            }
            if (intent.hasExtra("INSTALLMENT_ID")) {
                installmentId = intent.getIntExtra("INSTALLMENT_ID", -1)
            }
            if (intent.hasExtra("INSTALLMENT_NUMBERS")) {
                installmentNumbers = intent.getIntegerArrayListExtra("INSTALLMENT_NUMBERS")
            }
            if (intent.hasExtra("PARAM_GATEWAY_ORDER_ID")) {
                gatewayOrderId = intent.getStringExtra("PARAM_GATEWAY_ORDER_ID")
            }
            startCheckout(amount)
        } else if (intent.hasExtra("PARAM_AMOUNT") && intent.hasExtra("PARAM_UTIL_PAYMENT_DATA")) {
            // In the util shapes the amount arrives as text, so "49900" becomes 49900 paise. A
            // non-numeric string throws NumberFormatException out of onCreate, which has no catch.
            amount = intent.getStringExtra("PARAM_AMOUNT")?.toLong() ?: 0
            paymentIdLabel = intent.getStringExtra("PARAM_ID_LABEL")
            if (intent.hasExtra("PARAM_GATEWAY_ORDER_ID")) {
                gatewayOrderId = intent.getStringExtra("PARAM_GATEWAY_ORDER_ID")
            }
            startCheckout(amount)
        } else if (intent.hasExtra("PARAM_AMOUNT") && intent.hasExtra("PARAM_UTIL_NOTES_DATA")) {
            amount = intent.getStringExtra("PARAM_AMOUNT")?.toLong() ?: 0
            paymentIdLabel = intent.getStringExtra("PARAM_ID_LABEL")
            if (intent.hasExtra("PARAM_GATEWAY_ORDER_ID")) {
                gatewayOrderId = intent.getStringExtra("PARAM_GATEWAY_ORDER_ID")
            }
            // Kept as text and later used as the notes object as-is, ahead of any notes built from
            // fields.
            utilNotesData = intent.getStringExtra("PARAM_UTIL_NOTES_DATA")
            startCheckout(amount)
        } else {
            // Without PARAM_AMOUNT plus one of the required companion extras, no checkout starts;
            // the user sees an error and the activity closes without setting a result.
            showError(getString(R.string.error_loading_try_again))
            finish()
        }
    }


    private fun initPresenter() {
        // inject presenter
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    override fun onDestroy() {
        // Detached before super.onDestroy so the presenter drops its view while the activity still
        // exists.
        presenter.detachView()
        super.onDestroy()
    }

    override fun onPaymentError(i: Int, s: String?) {
        try {
            sendPaymentAnalytics("Purchase failed")
            // The error code is returned as text, so the caller has to read PARAM_ERROR_CODE as a
            // string extra.
            setResult(RESULT_CANCELED, Intent().putExtra("PARAM_ERROR_CODE", i.toString()).putExtra("PARAM_ERROR_JSON", s))
            finish()
        } catch (ex: Exception) {
            AppLogger.e(TAG, "Exception in Razorpay onPaymentError", ex)
        }
    }

    override fun onPaymentSuccess(s: String?) {
        try {
            sendPaymentAnalytics("Purchase successful")
            // The amount is returned in paise as a long. PARAM_ID is null for the two util shapes,
            // because only the first shape sets paymentId.
            setResult(RESULT_OK, Intent().putExtra("PARAM_AMOUNT", amount).putExtra("PARAM_RAZORPAY_ID", s).putExtra("PARAM_ID", paymentId))
            finish()
        } catch (ex: Exception) {
            AppLogger.e(TAG, "Exception in Razorpay onPaymentSuccess", ex)
        }
        // track events only when the developer id is 9183
        if (AppConfig.getOrgId() == "9183") {
            // finish() only asks the activity to close, so this block still runs after the result
            // is set. It lies outside the try, so an exception here is not caught.
            var bundle = Bundle()
            bundle.putString("mobile", presenter.buildUserModel().mobile);
            bundle.putString("username", presenter.buildUserModel().name);
            AnalyticsHelper.getOrCreate(this).logEvent(ValmeraApplication.context, "payment_successful_event", bundle)
        }
    }

    //amount is passed here in paise
    private fun startCheckout(amount: Long) {
        val checkout: Checkout = Checkout()
        try {
            // Key priority is razorpayKey, then gatewayKey, then a fixed literal. isNotEmpty
            // decides, so an empty string falls through to the next choice.
            if (ViewUtils.isNotEmpty(this@CommonOnlinePayActivity.razorpayKey)) {
                checkout.setKeyID(this@CommonOnlinePayActivity.razorpayKey)
            } else if (ViewUtils.isNotEmpty(this@CommonOnlinePayActivity.gatewayKey)) {
                checkout.setKeyID(this@CommonOnlinePayActivity.gatewayKey)
            } else {
                checkout.setKeyID("YOUR_RAZORPAY_KEY_ID")
            }

            val options = JSONObject()
            options.put("name", getString(R.string.app_name))
            options.put("currency", "INR")
            // For example, 49900 here is charged as 499.00 INR.
            options.put("amount", amount)

            val readOnly = JSONObject()
            // Asks the checkout form to keep the email and contact fields read-only, so prefilled
            // values can't be edited there.
            readOnly.put("email", true)
            readOnly.put("contact", true)
            options.put("readonly", readOnly)

            val theme = JSONObject()
            // %06X writes the integer as six upper-case hex digits after '#', zero-padded on the
            // left.
            val color = String.format("#%06X", 393306)
            theme.put("color", color)
            options.put("theme", theme)

            if (ViewUtils.isNotEmpty(this@CommonOnlinePayActivity.prefillData)) {
                // Caller-supplied prefill JSON fully replaces the presenter's email and contact.
                // Malformed JSON throws JSONException, which the catch below handles.
                val prefill = JSONObject(this@CommonOnlinePayActivity.prefillData ?: "")
                options.put("prefill", prefill)
            } else {
                val prefill = JSONObject()
                prefill.put("email", this@CommonOnlinePayActivity.presenter.getEmail())
                prefill.put("contact", this@CommonOnlinePayActivity.presenter.getMobile())
                options.put("prefill", prefill)
            }

            if (ViewUtils.isNotEmpty(this@CommonOnlinePayActivity.gatewayConfig)) {
                options.put("config", JSONObject(this@CommonOnlinePayActivity.gatewayConfig ?: ""))
            }

            if (ViewUtils.isNotEmpty(this@CommonOnlinePayActivity.timeout)) {
                // timeout must be numeric text; otherwise toInt throws NumberFormatException,
                // which the catch below handles.
                options.put("timeout", this@CommonOnlinePayActivity.timeout?.toInt())
            }

            // Notes come from exactly one source, in this order: gatewayNotes, then utilNotesData,
            // then a set built from fields.
            if (ViewUtils.isNotEmpty(this@CommonOnlinePayActivity.gatewayNotes)) {
                options.put("notes", JSONObject(gatewayNotes ?: ""))
            } else if (ViewUtils.isNotEmpty(utilNotesData)) {
                utilNotesData?.let {
                    options.put("notes", JSONObject(it))
                }
            } else {
                val notes = JSONObject()
                // In the util shapes paymentIdLabel can be null, so no id entry is added.
                // org.json's put with a null value removes the key, so null coupon, org or user
                // values are left out.
                paymentIdLabel?.let {
                    notes.put(it, paymentId)
                }
                if (paymentIdLabel.equals("orderId", true)) {
                    notes.put("type", "cart")
                    notes.put("isCouponApplied", couponApplied)
                    notes.put("redemptionId", redemptionId)
                    notes.put("couponCode", couponCode)
                }
                notes.put("orgId", presenter.getOrganizationDetails()?.orgId)
                notes.put("userId", presenter.buildUserModel().id)
                notes.put("orgCode", presenter.getOrganizationDetails()?.orgCode)
                // Produces text such as "Android - 33".
                notes.put("deviceType", "Android - " + Build.VERSION.SDK_INT)
                notes.put("Api-Version", AppConfig.apiVersion())
                state?.let {
                    notes.put("state", it)
                }
                // PARAM_UTIL_PAYMENT_DATA is never stored in a field, so it is read again here. It
                // is attached only when neither notes override is set, which is the second intent
                // shape.
                this.intent.getStringExtra("PARAM_UTIL_PAYMENT_DATA")?.let {
                    notes.put("metadata", it)
                }
                // Only positive ids are sent, so zero or the -1 default is dropped.
                if (installmentId?.let { ViewUtils.isPositive(it) } == true) {
                    notes.put("installmentId", installmentId)
                }
                installmentNumbers?.let {
                    // The list is sent as its toString text, so [1, 2] becomes "[1, 2]".
                    notes.put("installmentNumbers", it.toString())
                }
                options.put("notes", notes)

            }
            if (ViewUtils.isNotEmpty(gatewayOrderId)) {
                options.put("order_id", gatewayOrderId)
            }
            if (ViewUtils.isNotEmpty(this@CommonOnlinePayActivity.orgImageUrl)) {
                options.put("image", this@CommonOnlinePayActivity.orgImageUrl)
            } else {
                // With no image URL, the launcher icon is set on the Checkout object instead of in
                // the options.
                checkout.setImage(R.mipmap.ic_launcher)
            }
            checkout.setFullScreenDisable(true)
            checkout.open(this@CommonOnlinePayActivity, options)
        } catch (e: Exception) {
            // Any failure while building the options or opening checkout shows this error with the
            // exception message appended. The activity stays open with no result set.
            showError(getString(R.string.error_in_payment) + e.message)
            e.printStackTrace()
        }

    }

    private fun sendPaymentAnalytics(type: String) {

        // Nothing is tracked unless PARAM_COURSE_ID was sent, and only the first intent shape
        // reads it.
        courseId?.let {
            val map = hashMapOf<String, Any>()
            map["course_id"] = it.toInt()
            courseName?.let {
                map["course_name"] = it
            }
            map["amount"] = if (amount > 0) {
                // Paise are turned into whole rupees by integer division, so 49950 becomes 499.
                // Zero or negative amounts report 0.
                amount / 100
            } else {
                0L
            }
            map["is_coupon_applied"] = ViewUtils.toBoolean(couponApplied)
            // True whenever INSTALLMENT_ID was sent, whatever its value.
            map["is_installment"] = installmentId != null
            couponCode?.let {
                map["coupon_code"] = it
            }
            map["state"] = state ?: ""
            tbCourse?.let {
                map["TB_course"] = ViewUtils.toInt(it)
            }
            // Any type other than exactly "Purchase failed" is reported as a successful payment.
            val event = if (type == "Purchase failed") {
                "course_payment_failed"
            } else {
                "course_payment_successful"
            }
            AnalyticsTracker.Analytics.trackEvent(event, map, this)
        }

    }
}
