/*
 * Lets a user buy either SMS credits or live-stream hours by typing a count or tapping quick-add
 * buttons; the boolean "live" intent extra picks the mode. The presenter loads pricing and returns
 * it through showSmsDetails or showLiveStreamData. Those methods store the data in a field, reset
 * the form and call the matching summary method, which recomputes cost, tax and total after every
 * change. The recharge button checks the count, turns the total into a Long and opens the payment
 * screen. onActivityResult passes the returned payment id to the presenter, and the presenter's
 * success callback closes the screen with RESULT_OK.
 */
package co.valmera.app.ui.tutor.smsrecharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import java.util.Locale
import javax.inject.Inject
import kotlin.math.ceil
import kotlin.math.roundToLong
import androidx.core.content.ContextCompat
import li.Presenter
import li.SmsRechargeView
import utils.displayAsHtml
import utils.gone
import utils.isGreaterThan
import utils.isValidValue
import utils.orFalse
import utils.toVisibility
import utils.CurrencyFormatter
import utils.DeeplinkNavigator
import databinding.ActivitySmsRechargeBinding

/**
 * Acts as the SmsRechargeView for the injected presenter. It keeps one mode per instance: isLive
 * decides which pricing field, summary method and presenter call each handler uses.
 */
class SmsRechargeActivity : BaseActivity(), SmsRechargeView  {

    /**
     * Filled by getAppComponent().inject in injectDependencies, so nothing may touch it earlier in
     * onCreate.
     */
    @Inject
    lateinit var presenter: Presenter<SmsRechargeView>
    lateinit var binding: ActivitySmsRechargeBinding
    /**
     * Stays null until showSmsDetails runs; the SMS quick-add, summary and recharge paths read it
     * with !!.
     */
    var smsDetails: SmsDetailsModel.SmsDetailsData? = null
    /**
     * Stays null until showLiveStreamData runs; the live-mode handlers dereference its data with
     * !!.
     */
    var liveStreamData: LiveStreamResponseModel? = null
    /**
     * Read once from the "live" extra in onCreate, defaulting to false, which means SMS mode.
     */
    var isLive = false

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySmsRechargeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before the support check below, because that check is the first use of the
        // injected presenter.
        injectDependencies()
        // In redirect mode the screen never shows its form. It opens the organization's help
        // deeplink, if one exists, and finishes either way.
        if (presenter.shouldRedirectToSupport()) {
            presenter.getOrganizationDetails()?.helpAndSupport?.deeplink?.let {
                DeeplinkNavigator.openDeeplink(
                    this,
                    it,
                    presenter.getCurrentUser().type
                )
            }
            finish()
        } else {
            // Listeners and the toolbar depend on the mode, so the mode is read before
            // setupListeners runs.
            isLive = intent.getBooleanExtra("live", false)
            setupListeners()
            // Without permission the activity finishes at once and no pricing data is fetched.
            if (presenter.hasRechargePermission()) {
                if (isLive) {
                    presenter.fetchLiveStreamData()
                } else {
                    presenter.fetchSmsDetails()
                }
            } else {
                showToast(getString(R.string.no_permission))
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Detaches the presenter before the activity is torn down, so late presenter results don't
        // reach a destroyed view.
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow, enabled in setupToolbar, behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun injectDependencies() {
        getAppComponent().inject(this)
        // Attaches this activity as the view so the presenter can call showSmsDetails,
        // showLiveStreamData and the success callbacks.
        presenter.onAttach(this)
    }

    /**
     * Sets a back arrow and a title that depends on the mode, taken from the live flag passed in.
     */
    fun setupToolbar(live: Boolean) {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
            if (live) {
                setTitle(getString(R.string.recharge_live))
            } else {
                setTitle(getString(R.string.sms_recharge_header))
            }
        }
    }

    fun setupListeners() {
        setupToolbar(isLive)
        // Each quick-add button adds a multiple of the minimum to the count already entered. For
        // example, with 3 typed and minimumSMS 100, the first button gives 103. The live multiples
        // are 1, 2 and 4 and the SMS multiples are 1, 2 and 5, which match the labels set in
        // showLiveStreamData and showSmsDetails.
        binding.tvQuickAddFirst.setOnClickListener {
            if (isLive) {
                binding.etRechargeCount.text = (this.getAmount() + liveStreamData?.data?.minimumLive!!).toString()
                updateLiveSummary()
            } else {
                binding.etRechargeCount.text = (this.getAmount() + smsDetails!!.minimumSMS).toString()
                updateSmsSummary()
            }
        }
        binding.tvQuickAddSecond.setOnClickListener {
            if (isLive) {
                binding.etRechargeCount.text =
                    (this.getAmount() + (liveStreamData?.data?.minimumLive!! * 2)).toString()
                updateLiveSummary()
            } else {
                binding.etRechargeCount.text = (this.getAmount() + (smsDetails!!.minimumSMS * 2)).toString()
                updateSmsSummary()
            }
        }
        binding.tvQuickAddThird.setOnClickListener {
            if (isLive) {
                binding.etRechargeCount.text =
                    (this.getAmount() + (liveStreamData?.data?.minimumLive!! * 4)).toString()
                updateLiveSummary()
            } else {
                binding.etRechargeCount.text = (this.getAmount() + (smsDetails!!.minimumSMS * 5)).toString()
                updateSmsSummary()
            }
        }
        // Clearing the count makes getAmount return 0, so the summary redraws with zero cost and
        // greys out the clear button.
        binding.tvClear.setOnClickListener {
            binding.etRechargeCount.text = null
            if (isLive) {
                updateLiveSummary()
            } else {
                updateSmsSummary()
            }
        }

        binding.btnRecharge.setOnClickListener {
            // A zero or empty count is rejected before any price is computed.
            if (this.getAmount() == 0L) {
                showError(R.string.select_non_zero_value)
            } else {
                if (isLive) {
                    // The live minimum is negativeCredits plus minimumLive, with missing
                    // negativeCredits counted as 0. For example, 3 negative credits and
                    // minimumLive 5 require at least 8.
                    val minimumcredits =
                        (liveStreamData?.data?.negativeCredits?.toLong() ?: 0L) +
                            liveStreamData?.data?.minimumLive!!
                    Log.d("mincredits", minimumcredits.toString())
                    if (this.getAmount() < minimumcredits) {
                        showErrorMessage(getString(R.string.minimun_recharge_should_be_of, minimumcredits))
                    } else {
                        // Rounds the cost, rounds the tax, adds them and multiplies by 100. For
                        // example, 10 hours at perLiveCost 50 with tax 18 gives 500.00 + 90.00 =
                        // 590.00, which is sent as 59000.
                        var amount = this.getAmount().toFloat()
                        val actualAMountText = (amount * liveStreamData?.data?.perLiveCost!!)
                        amount = roundToTwoDecimals(actualAMountText)

                        val gstAmountText = (amount * (liveStreamData?.data?.tax!!) / 100)
                        var gstAmount = roundToTwoDecimals(gstAmountText)

                        gstAmount += amount

                        startPayment(
                            (gstAmount * 100).roundToLong(),
                            this.getAmount(),
                            "Live Recharge"
                        )
                    }
                } else {
                    // Unlike the live path, the SMS path neither rounds the cost nor multiplies by
                    // 100. updateSmsSummary shows the same product divided by 100, so the Long
                    // sent here is the displayed total times 100. For example, 1000 SMS at
                    // perSmsCost 20 with tax 18 gives 20000 + 3600 = 23600.
                    var amount = this.getAmount().toFloat()
                    val actualAMountText = (amount * (smsDetails!!.perSmsCost!!))
                    amount = actualAMountText
                    val gstAmountText = (amount * (smsDetails?.tax!!) / 100)
                    var gstAmount = roundToTwoDecimals(gstAmountText)

                    gstAmount += amount

                    startPayment(
                        (gstAmount).roundToLong(),
                        this.getAmount(),
                        "SMS Recharge"
                    )
                }
            }
        }
    }

    /**
     * Uses the same rounding order as the live branch of the recharge button, so the figure on the
     * button matches the live amount that is sent for payment.
     */
    fun updateLiveSummary() {
        binding.tvTotalCount.text = this.getAmount().toString()
        var amount = this.getAmount().toFloat()
        var actualAMountText = (amount * liveStreamData?.data?.perLiveCost!!)
        amount = roundToTwoDecimals(actualAMountText)

        actualAMountText = (amount * (liveStreamData?.data?.tax!!) / 100)
        val gstAmount = roundToTwoDecimals(actualAMountText)
        CurrencyFormatter.getDefaultInstance()
            .also { currencyFormatter ->
                binding.tvCost.text =
                    currencyFormatter.formatAmount(amount.toString())
                binding.tvGstAmount.text =
                    currencyFormatter.formatAmount(gstAmount.toString())
                binding.tvTotalAmount.text =
                    currencyFormatter.formatAmount((amount + gstAmount).toString())
                binding.btnRecharge.text =
                    getString(
                        R.string.recharge_for,
                        currencyFormatter.formatAmount(
                            roundToTwoDecimals(amount + gstAmount).toString(),
                            2
                        )
                    )
            }
        // The clear button is greyed out when nothing is entered and gets the primary colour
        // otherwise.
        if (this.getAmount() == 0L) {
            binding.tvClear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        } else {
            binding.tvClear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    /**
     * Cost is the count times perSmsCost divided by 100. With 1000 SMS at 20 this gives 200, and
     * 18 percent tax adds 36.00, for a total of 236.
     */
    fun updateSmsSummary() {
        binding.tvTotalCount.text = this.getAmount().toString()
        var amount = this.getAmount().toFloat() * (smsDetails!!.perSmsCost!!)
        amount /= 100
        val gstAmount = roundToTwoDecimals(((amount * (smsDetails?.tax!!)) / 100))
        CurrencyFormatter.getDefaultInstance()
            .also { currencyFormatter ->
                binding.tvCost.text =
                    currencyFormatter.formatAmount(amount.toString(), 0)
                binding.tvGstAmount.text =
                    currencyFormatter.formatAmount(gstAmount.toString())
                binding.tvTotalAmount.text =
                    currencyFormatter.formatAmount((amount + gstAmount).toString())
                binding.btnRecharge.text =
                    getString(
                        R.string.recharge_for,
                        currencyFormatter.formatAmount(
                            (amount + gstAmount).toString(),
                            2
                        )
                    )
            }
        if (this.getAmount() == 0L) {
            binding.tvClear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        } else {
            binding.tvClear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }

        // The days-left estimate is hidden first and only shown again when the organization
        // enables SMS cost, the count passes isValidValue and the average consumption is above 0.
        binding.tvSmsDaysLeft.gone()
        val organizationDetails = presenter.getOrganizationDetails()
        val isEstimateCardVisible = organizationDetails?.isSmsCostEnabled.orFalse()
        if (isEstimateCardVisible && binding.etRechargeCount.text.toString().isValidValue()) {
            val isValidConsumption =
                smsDetails != null && smsDetails?.averageSmsConsumed.isGreaterThan(0)
            binding.tvSmsDaysLeft.apply {
                visibility = isValidConsumption.toVisibility()
                if (isValidConsumption) {
                    // Days are the count divided by the average SMS used, rounded up. For example,
                    // 1000 SMS at 30 per day gives 33.3, shown as 34. The fallback of 1 only
                    // applies if the average is null.
                    val days =
                        ceil(
                            this@SmsRechargeActivity.binding.etRechargeCount.text.toString()
                                .toDouble() / (smsDetails?.averageSmsConsumed
                                ?: 1)
                        ).toInt()
                        .toString()
                    text =
                        getString(R.string.sms_recharge_estimated_days, days).displayAsHtml(days)
                }
            }
        }
    }

    /**
     * Formatting uses Latin digits and a dot, whatever the device locale, so toFloat can parse it
     * back; a comma decimal, such as "12,35", would still be swapped for a dot.
     */
    fun roundToTwoDecimals(amount: Float): Float =
        String.format(Locale.US, "%.2f", amount)
            .replace(",", ".")
            .toFloat()

    /**
     * Returns 0 for an empty field and otherwise parses the whole text as a Long; text that is not
     * a whole number makes toLong throw NumberFormatException.
     */
    fun getAmount() =
        if (TextUtils.isEmpty(binding.etRechargeCount.text)) 0L else binding.etRechargeCount.text.toString()
            .toLong()


    /**
     * The count goes in as a String under PARAM_ID. onActivityResult reads it back from the result
     * intent and uses it as the recharge count, and request code 6009 is how the result is
     * matched.
     */
    fun startPayment(amount: Long, smsCount: Long, additionalFiled: String) {
        Log.d("amount", amount.toString())
        startActivityForResult(
            Intent(this, CommonOnlinePayActivity::class.java)
                .putExtra("PARAM_AMOUNT", amount)
                .putExtra("PARAM_ID", smsCount.toString())
                .putExtra("PARAM_ID_LABEL", additionalFiled),
            6009
        )
    }

    /**
     * The intent parameter shadows the activity's own intent, so every intent read below comes
     * from the payment screen's result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 6009 && resultCode == Activity.RESULT_OK) {
            // A successful result without a payment id shows an error and records nothing.
            val paymentId = intent?.getStringExtra("PARAM_RAZORPAY_ID") ?: run {
                showError(R.string.error_occured)
                return
            }
            // Uses the count returned by the payment screen if it parses, and otherwise the count
            // currently typed in the field.
            val smsCount =
                intent.getStringExtra("PARAM_ID")?.toLongOrNull() ?: this.getAmount()
            // The amount comes from the result's PARAM_AMOUNT and defaults to 0 if that extra is
            // absent.
            if (isLive)
                presenter.rechargeLiveStream(
                    paymentId,
                    intent.getLongExtra("PARAM_AMOUNT", 0L),
                    smsCount
                )
            else
                presenter.rechargeSms(
                    paymentId,
                    intent.getLongExtra("PARAM_AMOUNT", 0L),
                    smsCount
                )
        }
    }

    /**
     * Stores the pricing first because updateSmsSummary and the click handlers read the field, not
     * the argument. It then resets every total to zero and empties the count before drawing the
     * first summary.
     */
    override fun showSmsDetails(data: SmsDetailsModel.SmsDetailsData?) {
        this.smsDetails = data
        binding.tvBalanceLabel.text = getString(R.string.sms_left)
        binding.tvBalance.text = data!!.smsLeft.toString()
        binding.tvQuickAddFirst.text = String.format("+ %d", data.minimumSMS)
        binding.tvQuickAddSecond.text = String.format("+ %d", 2 * (data.minimumSMS))
        binding.tvQuickAddThird.text = String.format("+ %d", 5 * (data.minimumSMS))
        binding.tvInfo.text = data.text
        binding.tvTotalCount.text = "0"
        binding.tvTotalAmount.text = "0"
        binding.tvCost.text = "0"
        binding.tvGstAmount.text = "0"
        binding.etRechargeCount.text = null
        binding.btnRecharge.text = getString(R.string.recharge)
        binding.tvTotalLabel.text = getString(R.string.total_sms)
        // The tax row is shown only for a positive tax, with its percentage filled into the label.
        if (data.tax!! > 0) {
            binding.layoutGst.visibility = View.VISIBLE
            binding.tvGstPercent.text = getString(R.string.gst_percent, data.tax)
        } else {
            binding.layoutGst.visibility = View.GONE
        }
        updateSmsSummary()
    }

    /**
     * Mirrors showSmsDetails for live mode. Its balance is a duration string and its quick-add
     * labels are 1, 2 and 4 times minimumLive.
     */
    override fun showLiveStreamData(liveStreamData: LiveStreamResponseModel) {
        this.liveStreamData = liveStreamData
        binding.tvBalanceLabel.text = getString(R.string.duration_left)
        binding.tvBalance.text = liveStreamData.data?.durationLeft
        binding.tvQuickAddFirst.text = String.format("+ %d", liveStreamData.data?.minimumLive)
        binding.tvQuickAddSecond.text = String.format("+ %d", 2 * (liveStreamData.data?.minimumLive!!))
        binding.tvQuickAddThird.text = String.format("+ %d", 4 * (liveStreamData.data?.minimumLive!!))
        binding.tvInfo.text = liveStreamData.data?.text
        binding.tvTotalCount.text = "0"
        binding.tvTotalAmount.text = "0"
        binding.tvCost.text = "0"
        binding.tvGstAmount.text = "0"
        binding.etRechargeCount.text = null
        binding.btnRecharge.text = getString(R.string.recharge)
        binding.tvTotalLabel.text = getString(R.string.total_duration_in_hrs)
        // When tax is null the tax row keeps its current visibility, because this block is
        // skipped.
        liveStreamData.data?.tax?.toFloat()?.let {
            binding.layoutGst.visibility = (it > 0).toVisibility()
            if (it > 0) {
                binding.tvGstPercent.text = getString(R.string.gst_percent, it)
            }
        }
        updateLiveSummary()
    }

    /**
     * Returns RESULT_OK with an empty intent so the caller can tell that a recharge completed,
     * then closes.
     */
    override fun onSmsRechargeSuccess() =
        showToast(getString(R.string.sms_recharge_success)).run {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }

    /**
     * Returns RESULT_OK with an empty intent after a live recharge, like the SMS success callback.
     */
    override fun onLiveRechargeSuccess() =
        showToast(getString(R.string.live_stream_recharge_success)).run {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
}
