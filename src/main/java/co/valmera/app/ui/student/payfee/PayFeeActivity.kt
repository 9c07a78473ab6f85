/*
 * Shows the fee transactions passed in through the intent, lets the student drop rows, and pays
 * their total through Razorpay Checkout. The summary step sums each transaction's taxed amount,
 * loads the handling-fee settings from the first transaction into the presenter and labels the pay
 * button; it runs again after each removal, after a payment error and when the presenter reports
 * loaded data. Pressing pay converts the total to paise, grossing it up when the student bears the
 * handling fee, and opens checkout. The success callback hands those same paise figures, the
 * gateway and the transaction ids to the presenter, whose onFeePaid closes the screen with
 * RESULT_OK.
 */
package co.valmera.app.ui.student.payfee

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import co.valmera.app.R
import co.valmera.app.data.model.payments.transactions.FeeTransaction
import co.valmera.app.ui.base.BaseActivity
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import ee.MvpPresenter
import ee.PayFeeView
import javax.inject.Inject
import org.json.JSONObject
import utils.AppConstants
import utils.AppLogger
import utils.DateUtils2
import databinding.ActivityPayFeeBinding

class PayFeeActivity : BaseActivity(), PayFeeView, PaymentResultListener,
    PayFeeAdapter.PayFeeListener {

    @Inject
    lateinit var presenter: MvpPresenter<PayFeeView>

    lateinit var binding: ActivityPayFeeBinding

    /**
     * Replaced in onCreate by the intent's list before the adapter is first built, so this
     * activity and the adapter hold the same ArrayList.
     */
    private var transactionsList: ArrayList<FeeTransaction> = ArrayList()
    private var totalAmount: Double = 0.0
    private var handlingFee: Double = 0.0
    /**
     * Set by startPayment and read later by onPaymentSuccess, so the success callback reports the
     * amounts that checkout was opened with.
     */
    private var totalPaise: Long = 0L
    private var handlingFeePaise: Long = 0

    /**
     * Set from the first transaction's payer type on each summary update; when true the student
     * pays the handling fee on top of the total.
     */
    private var handlingFeeByStudent: Boolean = false

    /**
     * Lazy so that it captures transactionsList only after onCreate has assigned the intent's
     * list; building it earlier would bind the empty initial list.
     */
    private val adapter by lazy { PayFeeAdapter(transactionsList, this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPayFeeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupPresenter()
        // Without the extra there is nothing to pay, so the screen reports an error and closes.
        if (intent.hasExtra("PARAM_TRANSACTIONS")) {
            transactionsList = intent.getParcelableArrayListExtra("PARAM_TRANSACTIONS") ?: ArrayList()
            updateFeeSummary()
            Checkout.preload(applicationContext)
            setupViews()
        } else {
            showToastRes(R.string.error_loading_data)
            finish()
        }
    }

    private fun setupPresenter() {
        getAppComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.pay_fees)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViews() {
        setupToolbar()
        binding.rvFeesList.adapter = adapter
        binding.rvFeesList.layoutManager = LinearLayoutManager(this)
        val item_animator = binding.rvFeesList.itemAnimator
        // Turning off change animations stops rows from cross-fading when they are rebound.
        if (item_animator is SimpleItemAnimator) item_animator.supportsChangeAnimations = false
        binding.btnPayFee.setOnClickListener(this::onPayButtonClicked)
    }

    override fun onFeeDataLoaded() {
        updateFeeSummary()
    }

    private fun updateFeeSummary() {
        /* update amount */
        totalAmount = transactionsList.map {
            DateUtils2.getAmountWithTax(
                it.discountedAmount,
                it.taxType,
                it.taxValue,
            )
        }.sum()
        handlingFee = 0.0
        // Handling-fee settings come from the first transaction only, so the list must not be
        // empty here; onTransactionRemoved closes the screen rather than removing the last row.
        val feeTransaction = transactionsList[0]
        presenter.setHandlingFeePercentage(feeTransaction.handlingFeePercentage)
        if (feeTransaction.handlingFeePayerType == AppConstants.HandlingFeePayer.findValueByType(
                AppConstants.HandlingFeePayer.BY_STUDENT
            )
        ) {
            binding.layoutHandlingFee.visibility = View.VISIBLE
            handlingFeeByStudent = true
        } else {
            binding.layoutHandlingFee.visibility = View.GONE
            handlingFeeByStudent = false
        }
        // The label shows the taxed total without any handling fee, which is added only when
        // payment starts.
        binding.btnPayFee.text = getString(R.string.label_pay_x, presenter.getDataManager().getCurrencySymbol(), totalAmount)
    }

    override fun onPaymentSuccess(razorpayPaymentID: String) {
        try {
            // The base amount is recovered as total minus handling fee, both in paise from the
            // latest startPayment call.
            presenter.submitFeePayment(
                totalPaise - handlingFeePaise,
                handlingFeePaise,
                presenter.getPaymentGateway(),
                razorpayPaymentID,
                getTransactionIds(transactionsList)
            )
        } catch (e: Exception) {
            AppLogger.logError(PayFeeActivity::class.java.simpleName, "Exception in Razorpay onPaymentSuccess", e)
        }
    }

    override fun onPaymentError(i: Int, error: String) {
        try {
            showToast("Payment failed: ($i) $error")
            // Re-rendering resets the label and the handling-fee row; the paise fields keep their
            // old values until the next startPayment.
            updateFeeSummary()
        } catch (e: Exception) {
            AppLogger.logError(PayFeeActivity::class.java.simpleName, "Exception in Razorpay onPaymentError", e)
        }
    }

    private fun startPayment() {
        /* Validation of amount */
        if (totalAmount == 0.0) {
            showToast(getString(R.string.label_Invalid_Amount))
            return
        }

        if (handlingFeeByStudent) {
            val grossAmount = computeGrossAmount(
                amount = totalAmount,
                handlingFeePercentage = presenter.getHandlingFeePercentage(),
            )
            // For a total of 1000.0 at 2 percent the gross is 1020.408..., so totalPaise is 102041
            // and handlingFeePaise is 102041 - 100000 = 2041; the two parts always add back to
            // totalPaise.
            totalPaise = Math.round(grossAmount * 100)
            handlingFeePaise = totalPaise - Math.round(totalAmount * 100)
            // The handling fee is already inside totalPaise, so no separate convenience fee is
            // passed.
            openCheckout(
                amount = totalPaise,
                convFee = 0L,
            )
        } else {
            handlingFeePaise = 0
            totalPaise = Math.round(totalAmount * 100)
            openCheckout(totalPaise, handlingFeePaise)
        }
    }

    private fun openCheckout(amount: Long, convFee: Long) {

        val checkout = Checkout()
        try {
            val options = JSONObject()
            options.put("name", getString(R.string.app_name))
            options.put("currency", "INR")
            // Checkout charges the sum of both arguments in paise; both callers pass a zero
            // convFee.
            options.put("amount", amount + convFee)

            val readOnly = JSONObject()
            readOnly.put("email", true)
            readOnly.put("contact", true)
            options.put("readonly", readOnly)

            val theme = JSONObject()
            theme.put("color", String.format("#%06X", 0x6005A))
            options.put("theme", theme)

            val prefill = JSONObject()
            prefill.put("email", presenter.getUserEmail())
            prefill.put("contact", presenter.getUserMobile())
            options.put("prefill", prefill)

            val notes = JSONObject()
            // Only the first transaction's id goes in as the instalment id, even when several
            // transactions are paid together.
            notes.put("instalmentId", transactionsList[0].id)
            notes.put("orgId", presenter.getOrganizationDetails()?.orgId)
            notes.put("userId", presenter.getCurrentUser().id)
            notes.put("orgCode", presenter.getOrganizationDetails()?.orgCode)
            notes.put("deviceType", "Android - ${Build.VERSION.SDK_INT}")
            options.put("notes", notes)

            checkout.setImage(R.drawable.ic_logo_full)
            checkout.setFullScreenDisable(true)
            checkout.open(this, options)
        } catch (e: Exception) {
            showToast(getString(R.string.error_in_payment) + e.message)
            e.printStackTrace()
        }
    }

    override fun onTransactionRemoved(position: Int) {
        // With one row left, removing it would leave nothing to pay and break the summary's
        // first-element read, so the screen closes instead.
        if (transactionsList.size < 2) {
            finish()
        } else {
            // The adapter removes the row from the shared list, so the summary below already sees
            // the shorter list.
            adapter.removeItem(position)
            updateFeeSummary()
        }
    }

    override fun onFeePaid() {
        showToast(getString(R.string.label_Fee_paid_successfully))
        // RESULT_OK with an empty intent tells the caller that the fee was paid.
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        presenter?.onDetach()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // Amount that leaves [amount] after [handlingFeePercentage] percent of it is deducted
    private fun computeGrossAmount(
        amount: Double,
        handlingFeePercentage: Double,
    ): Double {
        // For 1000.0 at 2 percent: 100000 / 98 = 1020.408..., and 2 percent of that is 20.408...,
        // leaving 1000.0; the percentage must stay below 100 for a positive result.
        return (amount * 100) / (100 - handlingFeePercentage)
    }

    private fun getTransactionIds(transactions: ArrayList<FeeTransaction>): ArrayList<Int> {
        // Keeps the list order, with one id per transaction.
        val list = ArrayList<Int>()
        transactions.forEach {
            list.add(it.id)
        }
        return list
    }

    private fun onPayButtonClicked(view: View) = startPayment()

    companion object
}
