/*
 * Edits one instalment in a form and returns it to the caller as an activity result. onCreate
 * reads the tax percent and type. If an instalment extra is present, it switches to edit mode and
 * fills the amount, remarks and due date from it. The total with tax is recomputed after every
 * amount change. The due date comes from a DatePickerFragment whose minimum is the
 * param_fee_record_doj date when that parses. save() checks the amount and the due date, writes
 * them and the remarks into the instalment, and returns it with RESULT_ADDED or RESULT_EDITED;
 * when editing it also returns param_list_pos.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments.addedit

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import co.valmera.app.R
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment
import co.valmera.app.ui.base.BaseActivity
import databinding.ActivityAddEditInstallmentBinding
import dialogs.DatePickerFragment
import java.util.Calendar
import utils.AppConstants
import utils.CurrencyFormatter
import utils.DateUtils2
import utils.DateUtils3

/**
 * Adds an instalment to a fee record, or edits one (opened by PaymentsInstallmentsActivity with
 * param_instalment and param_list_pos): amount (at least 1), due date (not before the date of
 * joining), remarks; the total with tax follows the amount. Answers RESULT_ADDED or RESULT_EDITED.
 */
class AddEditInstallmentActivity : BaseActivity() {

    private lateinit var binding: ActivityAddEditInstallmentBinding
    /**
     * A new instalment for add mode; edit mode replaces it with the one passed in.
     */
    private var instalment = FeeRecordInstalment()
    private var isEdit = false
    private var taxPercent = 0f
    private var taxType = AppConstants.TaxType.NO_TAX
    /**
     * Starts at the current moment, so the picker opens on today until a date is loaded or chosen.
     */
    private val dueDate: Calendar = Calendar.getInstance()
    /**
     * Tracks whether dueDate holds a loaded or chosen date, since the Calendar itself always has
     * some value.
     */
    private var hasDueDate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddEditInstallmentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A negative tax percent is clamped to 0: -5 becomes 0.
        taxPercent = intent.getFloatExtra("param_tax_amount", 0f).coerceAtLeast(0f)
        (intent.getSerializableExtra("param_tax_type") as? AppConstants.TaxType)?.let { taxType = it }
        intent.getParcelableExtra<FeeRecordInstalment>("param_instalment")?.let {
            instalment = it
            isEdit = true
        }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(if (isEdit) R.string.edit_instalment else R.string.add_instalment)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (isEdit) {
            binding.etAmount.setText(instalment.discountedAmount.toString())
            binding.etRemarks.setText(instalment.remarks)
            // A due date that fails to parse leaves hasDueDate false, so the user must pick one
            // before saving.
            DateUtils3.parseCalendar(instalment.dueDate, DateUtils3.SERVER_TIMESTAMP)?.let {
                dueDate.timeInMillis = it.timeInMillis
                hasDueDate = true
            }
        }
        // Both labels are filled before the watcher is added, so they show the loaded values from
        // the start.
        showDueDate()
        showTotal()
        binding.etAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = showTotal()
        })
        binding.tvDueDate.setOnClickListener { pickDueDate() }
        binding.btnSave.setOnClickListener { save() }
    }

    /**
     * Null for empty or non-numeric text such as "12a"; " 500 " trims to 500.0.
     */
    private fun amount() = binding.etAmount.text.toString().trim().toDoubleOrNull()

    private fun showTotal() {
        // An unreadable amount counts as 0.0 here, so the total shows the result for zero while
        // the user types.
        val total = DateUtils2.calculateTotal(amount() ?: 0.0, taxType.value, taxPercent)
        binding.tvTotalWithTax.text = CurrencyFormatter.getInstance().formatAmount(total.toString())
    }

    private fun showDueDate() {
        binding.tvDueDate.text = if (hasDueDate) DateUtils2.formatDate(dueDate.time, DateUtils3.DISPLAY_DATE_FORMAT)
        else getString(R.string.select_due_date)
    }

    private fun pickDueDate() {
        val picker = DatePickerFragment()
        picker.setDate(dueDate.get(Calendar.YEAR), dueDate.get(Calendar.MONTH), dueDate.get(Calendar.DAY_OF_MONTH))
        // The minimum is read from the intent each time the picker opens; with no date of joining,
        // or one that doesn't parse, no minimum is set.
        DateUtils3.parseCalendar(intent.getStringExtra("param_fee_record_doj"), DateUtils3.SERVER_TIMESTAMP)?.let {
            picker.setMinDate(it.timeInMillis)
        }
        picker.setOnDateSetListener { year, month, day ->
            dueDate.set(year, month, day)
            hasDueDate = true
            showDueDate()
        }
        picker.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    private fun save() {
        val amount = amount()
        // Amounts below 1 are refused: 0.5 fails and 1 passes.
        if (amount == null || amount < 1) {
            showError(R.string.check_fee_amount)
            return
        }
        if (!hasDueDate) {
            showError(R.string.select_due_date)
            return
        }
        instalment.discountedAmount = amount
        instalment.dueDate = DateUtils2.formatDate(dueDate.time, DateUtils3.SERVER_TIMESTAMP)
        // Blank remarks are stored as null rather than as empty text.
        instalment.remarks = binding.etRemarks.text.toString().trim().ifEmpty { null }
        val data = Intent().putExtra("param_instalment", instalment)
        // If the caller sent no position, 0 is returned.
        if (isEdit) data.putExtra("param_list_pos", intent.getIntExtra("param_list_pos", 0))
        // The result codes are custom rather than RESULT_OK, so the caller tells an add from an
        // edit by the code.
        setResult(if (isEdit) RESULT_EDITED else RESULT_ADDED, data)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val RESULT_ADDED = 3630
        const val RESULT_EDITED = 3631
    }
}
