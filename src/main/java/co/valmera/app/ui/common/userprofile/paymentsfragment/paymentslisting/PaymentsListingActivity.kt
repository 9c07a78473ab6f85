/*
 * Shows one category of a user's fee instalments (due, upcoming or paid) as a list, and opens a
 * bottom sheet of details and actions when a row is tapped. onCreate reads the launch extras, asks
 * the presenter to fetch instalments, and the presenter's onInstalmentsLoaded callback fills the
 * adapter with the chosen category. Tapping a row inflates a new sheet whose layout and bindings
 * depend on whether the row is paid and whether the presenter reports a tutor view. Both sheets
 * share one set of view fields, so the matching init method must run before each bind. Most
 * actions start another screen with a request code; when one of those codes comes back, or when an
 * ezcred payment was started, the activity sets RESULT_OK and finishes.
 */
package co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import co.valmera.app.R
import co.valmera.app.data.model.payments.feerecord.FeeRecord
import co.valmera.app.data.model.payments.transactions.FeeTransaction
import co.valmera.app.data.model.studentprofile.payments.PaymentsResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.student.payfee.PayFeeActivity
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity

import com.google.android.material.bottomsheet.BottomSheetDialog

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import javax.inject.Inject

import qb.PaymentsListingPresenter
import qb.PaymentsListingView

import utils.AppConstants
import utils.CurrencyFormatter
import utils.DateUtils2
import utils.DateUtils3

import databinding.ActivityPaymentsListingBinding

class PaymentsListingActivity : BaseActivity(), PaymentsListingView {
    companion object {
        /**
         * Builds the launch intent. userId and categoryId are nullable and are read back with
         * getIntExtra using -1 as the default, and instalmentType picks which list
         * onInstalmentsLoaded shows.
         */
        fun createIntent(
            context: Context,
            position: Int,
            title: String,
            instalmentType: String,
            userId: Int?,
            categoryId: Int?
        ): Intent {
            val intent = Intent(context, PaymentsListingActivity::class.java)
            intent.putExtra("EXTRA_POSITION", position)
            intent.putExtra("EXTRA_TITLE", title)
            intent.putExtra("PARAM_USER_ID", userId)
            intent.putExtra("PARAM_CATEGORY_ID", categoryId)
            intent.putExtra("EXTRA_INSTALMENTS", instalmentType)
            return intent
        }
    }

    /**
     * Assigned in onCreate before any other member touches the layout.
     */
    private lateinit var binding: ActivityPaymentsListingBinding

    @Inject
    lateinit var presenter: PaymentsListingPresenter<PaymentsListingView>

    /**
     * lateinit and created in setupRecyclerView, so it exists only after onCreate has reached that
     * call.
     */
    lateinit var adapter: FeeTransactionAdapter
    private var paidDetailsSheet: BottomSheetDialog? = null
    private var unpaidDetailsSheet: BottomSheetDialog? = null

    /**
     * These view fields are shared by the paid and unpaid sheets: each init method points them at
     * its own new view, so they always belong to the sheet inflated most recently.
     * initPaidDetailsSheet does not reset the unpaid-only fields such as tvDate or llEdit, so
     * those keep their older views.
     */
    private var tvName: TextView? = null
    private var tvInstallment: TextView? = null
    private var tvDate: TextView? = null
    private var tvAmount: TextView? = null
    private var tvDueDate: TextView? = null
    private var tvNotes: TextView? = null
    private var tvRecordPayment: TextView? = null
    private var tvSendReminder: TextView? = null
    private var tvPayFees: TextView? = null
    private var llPayFeesWithEzCred: LinearLayout? = null
    private var tvPaymentMode: TextView? = null
    private var tvReceiptDate: TextView? = null
    private var tvDownloadReceipt: TextView? = null
    private var tvViewRecord: TextView? = null
    private var llEdit: View? = null
    /**
     * Set when the ezcred option is tapped, before the active check, so the next onResume finishes
     * the screen even when only the inactive toast was shown.
     */
    private var paymentInitiated = false

    /**
     * Must run before anything uses the presenter: it injects the fields and attaches this
     * activity as the view that receives onInstalmentsLoaded and onNoData.
     */
    fun injectDependencies() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    private var userId: Int = -1
    private var categoryId: Int = -1
    /**
     * Matched in onInstalmentsLoaded against the literal values due, upcoming and paid. Any other
     * value keeps the current list.
     */
    private var instalmentsType: String = "due"
    private var transactions: ArrayList<FeeTransaction> = arrayListOf()
    /**
     * Parses the server timestamps in bindUnpaidDueDetailsContent. The trailing Z is a quoted
     * literal, so the zone comes from the GMT setting and not from the text.
     */
    private var dateFormat: SimpleDateFormat? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentsListingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        injectDependencies()

        setSupportActionBar(binding.toolbar)
        // The title extra also turns on the up arrow, which onOptionsItemSelected handles as back.
        if (intent.hasExtra("EXTRA_TITLE")) {
            supportActionBar?.setTitle(intent.getStringExtra("EXTRA_TITLE"))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        if (intent.hasExtra("EXTRA_INSTALMENTS")) {
            instalmentsType = intent.getStringExtra("EXTRA_INSTALMENTS") ?: "due"
        }
        // A missing id, or a null one passed to createIntent, arrives here as -1.
        userId = intent.getIntExtra("PARAM_USER_ID", -1)
        categoryId = intent.getIntExtra("PARAM_CATEGORY_ID", -1)
        presenter.fetchInstalments(userId, categoryId)

        // GMT makes the parsed instant treat the server time as UTC. A time zone taken from the
        // device would shift the due date by its offset.
        dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }

        setupRecyclerView()
    }

    fun setupRecyclerView() {
        // The adapter is given EXTRA_POSITION, or -1 when that extra is missing.
        adapter = FeeTransactionAdapter(intent.getIntExtra("EXTRA_POSITION", -1))
        adapter.listener = (object : FeeTransactionAdapter.ClickListener {
            override fun onItemClick(feeTransaction: FeeTransaction) {
                try {
                    // Three cases: a paid row gets the paid sheet; an unpaid row in tutor view
                    // gets the due sheet with edit, record and reminder actions; any other unpaid
                    // row gets the upcoming sheet with pay actions. Both unpaid cases use the same
                    // layout.
                    if (feeTransaction.isPaid == AppConstants.YesNo.YES.value) {
                        // A new sheet is inflated on every tap, and it replaces the earlier dialog
                        // reference and view fields.
                        initPaidDetailsSheet()
                        bindPaidDetailsContent(feeTransaction)
                        paidDetailsSheet?.show()
                    } else {
                        if (presenter.isTutorView()) {
                            initUnpaidDetailsSheet()
                            bindUnpaidDueDetailsContent(feeTransaction)
                            unpaidDetailsSheet?.show()
                        }
                        else {
                            initUnpaidDetailsSheet()
                            bindUnpaidUpcomingDetailsContent(feeTransaction)
                            unpaidDetailsSheet?.show()

                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        })
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
    }

    /**
     * Inflates the paid layout and rebinds the shared fields to it. bindPaidDetailsContent must
     * run afterwards so that it writes to these new views.
     */
    private fun initPaidDetailsSheet() {
        paidDetailsSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_paid_details, null)
        tvName = view.findViewById(R.id.tv_name)
        tvInstallment = view.findViewById(R.id.tv_installment)
        tvPaymentMode = view.findViewById(R.id.tv_payment_mode)
        tvAmount = view.findViewById(R.id.tv_amount)
        tvReceiptDate = view.findViewById(R.id.tv_receipt_date)
        tvNotes = view.findViewById(R.id.tv_notes)
        tvDownloadReceipt = view.findViewById(R.id.tv_download_receipt)
        tvViewRecord = view.findViewById(R.id.tv_view_record)
        paidDetailsSheet?.setContentView(view)
    }

    /**
     * Inflates the one layout used by both unpaid bindings. Each binding then hides the controls
     * that do not apply to its case.
     */
    private fun initUnpaidDetailsSheet() {
        unpaidDetailsSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_unpaid_upcoming_details, null)
        tvName = view.findViewById(R.id.tv_name)
        llEdit = view.findViewById(R.id.ll_edit)
        tvInstallment = view.findViewById(R.id.tv_installment)
        tvDate = view.findViewById(R.id.tv_date)
        tvAmount = view.findViewById(R.id.tv_amount)
        tvDueDate = view.findViewById(R.id.tv_due_date)
        tvNotes = view.findViewById(R.id.tv_notes)
        tvRecordPayment = view.findViewById(R.id.tv_record_payment)
        tvSendReminder = view.findViewById(R.id.tv_send_reminder)
        tvPayFees = view.findViewById(R.id.tv_pay_fees)
        llPayFeesWithEzCred = view.findViewById(R.id.ll_pay_fees_with_ez_cred)
        unpaidDetailsSheet?.setContentView(view)
    }

    /**
     * A blank or null receiptUrl shows a toast. Otherwise, on Android 10 and later or with storage
     * permission granted, it starts the download service. Without the permission on older versions
     * it only asks for it, using request code 3, and does not start the download.
     */
    fun downloadReceipt(transaction: FeeTransaction) {
        if (!TextUtils.isEmpty(transaction.receiptUrl)) {
            // Storage permission is only needed below Android 10
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestAppPermissions(3, *presenter.getPermissionsFor(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            } else {
                val intent = Intent(this, DownloadPaymentReceiptService::class.java)
                // The URL sits inside a nested bundle under param_bundle rather than as a direct
                // extra.
                val bundle = Bundle()
                bundle.putString("param_download_url", transaction.receiptUrl)
                intent.putExtra("param_bundle", bundle)
                startService(intent)
                showLongToast(R.string.receipt_being_downloaded_check_notification)
            }
        } else {
            showToast(R.string.receipt_not_available_currently)
        }
    }

    private fun bindPaidDetailsContent(transaction: FeeTransaction) {
        // In student view the name shows the transaction name. In tutor view it shows the
        // student's name, and the installment line adds the transaction name before the number.
        if (!presenter.isTutorView()) {
            tvName?.text = transaction.transactionName
            tvInstallment?.text = String.format(Locale.getDefault(), getString(R.string.installment_number),  transaction.instalmentNumber)
        } else {
            tvName?.text = transaction.student.name
            tvInstallment?.text = String.format(Locale.getDefault(), getString(R.string.installment_name_number), transaction.transactionName, transaction.instalmentNumber)
        }

        tvPaymentMode?.text = String.format(Locale.getDefault(), getString(R.string.paid_by_paymentmode), transaction.paymentMode)
        // The amount is whatever DateUtils2.calculateTotal returns for the discounted amount, tax
        // type and tax value, converted to a string and formatted as currency.
        tvAmount?.text = CurrencyFormatter.getInstance().formatAmount(DateUtils2.calculateTotal(transaction.discountedAmount, transaction.taxType, transaction.taxValue).toString())
        tvReceiptDate?.text = DateUtils3.formatDate(transaction.receiptDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.displayFormat)
        // Notes are shown only when remarks are not empty; otherwise the row is collapsed with
        // GONE.
        if (!TextUtils.isEmpty(transaction.remarks)) {
            tvNotes?.visibility = View.VISIBLE
            tvNotes?.text = String.format(Locale.getDefault(), "%s%s", getString(R.string.notes_with_colon), transaction.remarks)
        } else {
            tvNotes?.visibility = View.GONE
        }
        tvDownloadReceipt?.setOnClickListener {
            if (presenter.isTutorView()) {
                downloadReceipt(transaction)
            } else {
                downloadReceipt(transaction)
            }
            paidDetailsSheet?.dismiss()
        }
        // View record is a tutor-only action. It opens the installments screen with a FeeRecord
        // that carries only the userFeeId.
        if (!presenter.isTutorView()) {
            tvViewRecord?.visibility = View.GONE
        } else {
            tvViewRecord?.visibility = View.VISIBLE
            tvViewRecord?.setOnClickListener {
                val feeRecord = FeeRecord()
                feeRecord.id = transaction.userFeeId
                val intent = Intent(this, PaymentsInstallmentsActivity::class.java)
                intent.putExtra("param_fee_record", feeRecord)
                // Request code 13222 is one of the codes that make onActivityResult close this
                // screen.
                startActivityForResult(intent, 13222)
                paidDetailsSheet?.dismiss()
            }
        }
    }


    /**
     * Binds the upcoming sheet for a non-tutor unpaid row: tutor-only controls are hidden and the
     * pay actions are shown.
     */
    private fun bindUnpaidUpcomingDetailsContent(transaction: FeeTransaction) {
        tvName?.text = transaction.transactionName
        tvInstallment?.text = String.format(Locale.getDefault(), getString(R.string.installment_number), transaction.instalmentNumber)
        tvDate?.visibility = View.GONE
        tvAmount?.text = CurrencyFormatter.getInstance().formatAmount(DateUtils2.calculateTotal(transaction.discountedAmount, transaction.taxType, transaction.taxValue).toString())
        tvDueDate?.text = DateUtils3.formatDate(transaction.dueDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.displayFormat)
        if (!TextUtils.isEmpty(transaction.remarks)) {
            tvNotes?.visibility = View.VISIBLE
            tvNotes?.text = String.format(Locale.getDefault(), "%s%s", getString(R.string.notes_with_colon), transaction.remarks)
        } else {
            tvNotes?.visibility = View.GONE
        }
        llEdit?.visibility = View.GONE
        tvRecordPayment?.visibility = View.GONE
        tvSendReminder?.visibility  = View.GONE
        // The default label is set first. The ezcred branch then changes it to the full-fee
        // wording when the transaction has ezcred active.
        tvPayFees?.text = getString(R.string.pay_fees)

        if(transaction.ezEMIActive == AppConstants.YesNo.YES.value){
            tvPayFees?.text = getString(R.string.pay_full_fees)
            llPayFeesWithEzCred?.visibility = View.VISIBLE
            llPayFeesWithEzCred?.setOnClickListener {
                unpaidDetailsSheet?.dismiss()
                paymentInitiated = true

                // Even an inactive instalment has already dismissed the sheet and set
                // paymentInitiated before this check.
                if(transaction.isActive == AppConstants.YesNo.YES.value){
                    presenter.payWithEzCred(transaction.id)
                }
                else{
                    showToast(R.string.you_can_pay_fees_active_instalments_only)
                }
            }
        }
        else{
            llPayFeesWithEzCred?.visibility = View.GONE
        }
        tvPayFees?.visibility  = View.VISIBLE
        tvPayFees?.setOnClickListener {
            if(transaction.isActive == AppConstants.YesNo.YES.value){
                val intent = Intent(this, PayFeeActivity::class.java)
                // PayFeeActivity takes a list of transactions, so this single transaction is
                // wrapped in a list of one. Request code 776 closes this screen when it returns.
                val list = ArrayList<FeeTransaction>()
                list.add(transaction)
                intent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", list)
                startActivityForResult(intent, 776)
            }
            else{
                showToast(R.string.you_can_pay_fees_active_instalments_only)
            }

            // The sheet is dismissed whether the payment screen opened or only the toast was
            // shown.
            unpaidDetailsSheet?.dismiss()
        }
    }

    /**
     * Binds the tutor's view of an unpaid row: a relative due date, plus edit, record payment and
     * reminder actions. The pay button is hidden.
     */
    private fun bindUnpaidDueDetailsContent(transaction: FeeTransaction) {
        tvName?.text = transaction.student.name
        tvInstallment?.text = String.format(Locale.getDefault(), getString(R.string.installment_name_number), transaction.transactionName, transaction.instalmentNumber)

        // tvDate is null when the inflated layout has no tv_date view, and then the due date is
        // not parsed. A due date that cannot be parsed throws the ParseException that the click
        // listener catches.
        if (tvDate != null) {
            val date = dateFormat?.parse(transaction.dueDate)!!
            // Uses day resolution, so a due date two days from now reads as a phrase like in 2
            // days, not as hours.
            tvDate?.text = DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS)
        }

        // As in the other bindings, the total here uses the transaction's own tax type and tax
        // value.
        tvAmount?.text = CurrencyFormatter.getInstance().formatAmount(DateUtils2.calculateTotal(transaction.discountedAmount, transaction.taxType, transaction.taxValue).toString())
        tvDueDate?.text = DateUtils3.formatDate(transaction.dueDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.displayFormat)
        if (!TextUtils.isEmpty(transaction.remarks)) {
            tvNotes?.visibility = View.VISIBLE
            tvNotes?.text = String.format(Locale.getDefault(), "%s%s", getString(R.string.notes_with_colon), transaction.remarks)
        } else {
            tvNotes?.visibility = View.GONE
        }
        // Edit opens the same installments screen as view record, also with request code 13222.
        llEdit?.setOnClickListener {
            val feeRecord = FeeRecord()
            feeRecord.id = transaction.userFeeId
            val intent = Intent(this, PaymentsInstallmentsActivity::class.java)
            intent.putExtra("param_fee_record", feeRecord)
            startActivityForResult(intent, 13222)
            unpaidDetailsSheet?.dismiss()
        }
        // Recording a payment needs an active instalment. An inactive one only shows a toast, but
        // the sheet is still dismissed.
        tvRecordPayment?.setOnClickListener {
            if(transaction.isActive == AppConstants.YesNo.YES.value){
                val intent = Intent(this, RecordPaymentActivity::class.java)
                intent.putExtra("param_fee_transaction", transaction)
                startActivityForResult(intent, 4521)
            } else {
                showToast(R.string.make_instalment_active_first)

            }
            unpaidDetailsSheet?.dismiss()
        }
        tvSendReminder?.setOnClickListener {
            if (transaction.isActive == AppConstants.YesNo.YES.value) {
                // The category id passed here comes from the presenter's getCategoryId, not from
                // this activity's categoryId field.
                presenter.sendReminder(transaction.userFeeId, transaction.id, presenter.getCategoryId())
            } else {
                showToast(R.string.make_instalment_active_first)
            }

            unpaidDetailsSheet?.dismiss()
        }
        tvPayFees?.visibility = View.GONE
    }

    /**
     * Picks the list for instalmentsType. A null response or a null list keeps the previous
     * transactions, which start empty.
     */
    override fun onInstalmentsLoaded(data: PaymentsResponseModel.Data.ResponseData?) {
        when (instalmentsType) {
            "due" -> data?.instalmentData?.dueInstalments?.let {
                transactions = it
            }
            "upcoming" -> data?.instalmentData?.upcomingInstalments?.let {
                transactions = it
            }
            "paid" -> data?.instalmentData?.paidInstalments?.let {
                transactions = it
            }
        }

        // Appends to the adapter's list, then redraws every row.
        adapter.instalments.addAll(transactions)
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // These request codes close the screen with RESULT_OK for any result code the child
        // returns, including a cancel, so the caller can refresh.
        if (requestCode == 776 || requestCode == 991 || requestCode == 4521 || requestCode == 13222) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Leaves the list as it is when the presenter reports no data.
     */
    override fun onNoData() {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs on the first start, when the flag is still false. Once the ezcred
        // option has been tapped, the next resume finishes with RESULT_OK.
        if(paymentInitiated){
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
