/*
 * Screen for adding or editing one course plan: a validity length and unit, a price, a discount
 * and a promoted flag. onCreate reads the intent extras before anything else, because the title,
 * the currency labels and the edit-mode prefill all depend on them. Edits to price or discount
 * recompute the effective price, which includes the internet handling percentage. The Save item
 * checks the inputs and rejects a validity that is already in existingPlans, including a
 * month/year equivalent. It then returns a MultipleValidityModel through setResult under
 * PARAM_DATA, together with PARAM_IS_EDIT.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.videostore.course.MultipleValidityModel
import co.valmera.app.data.model.videostore.course.PlanValidity
import co.valmera.app.ui.base.BaseActivity
import databinding.ActivityAddEditCoursePlanBinding
import utils.ErrorLogger
import utils.isLengthEqual
import utils.toBoolean
import utils.toVisibility
import java.util.Locale

class AddEditCoursePlanActivity : BaseActivity() {

    /**
     * Backing field that is set in onCreate and cleared in onDestroy; the binding getter throws if
     * it is read outside that span.
     */
    private var _binding: ActivityAddEditCoursePlanBinding? = null

    private val binding get() = _binding!!

    private var existingModel: MultipleValidityModel? = null
    private var isEdit: Boolean = false
    private var existingPlans: ArrayList<PlanValidity>? = null
    private var currencySymbol: String? = null
    /**
     * Percentage added on top of the discounted price, for example 2 for 2%; it stays 0 when the
     * extra is absent.
     */
    private var internetHandlingCharges: Float = 0f

    private var dateTypeOptions: ArrayList<NameId> = ArrayList()
    /**
     * The -1 id marks "no unit chosen", and validateAndSave refuses to save while it holds.
     */
    private var selectedDateType: NameId = NameId("", -1)
    private var finalPrice: Float? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityAddEditCoursePlanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must come first: setupActionBar reads isEdit, and populateFields reads isEdit,
        // existingModel and currencySymbol.
        getIntentExtras()
        setupActionBar()
        populateFields()
    }

    private fun getIntentExtras() {
        if (intent.hasExtra("PARAM_INTENT_EXTRA")) {
            existingModel = intent.getParcelableExtra("PARAM_INTENT_EXTRA")
        }
        isEdit = intent.getBooleanExtra("PARAM_IS_EDIT", false)

        if (intent.hasExtra("PARAM_EXISTING_PLANS_LIST")) {
            existingPlans = intent.getParcelableArrayListExtra<PlanValidity>("PARAM_EXISTING_PLANS_LIST")
        }

        if (intent.hasExtra("PARAM_CURRENCY_SYMBOL")) {
            currencySymbol = intent.getStringExtra("PARAM_CURRENCY_SYMBOL")
        }

        if (intent.hasExtra("PARAM_INTERNET_HANDLING_CHARGES")) {
            internetHandlingCharges = intent.getFloatExtra("PARAM_INTERNET_HANDLING_CHARGES", 0f)
        }
    }

    private fun setupActionBar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (isEdit) {
            supportActionBar?.title = getString(R.string.edit_course_plan)
        } else {
            supportActionBar?.title = getString(R.string.add_course_plan)
        }
    }

    private fun populateFields() {
        // The options must exist before the edit-mode prefill below looks up the stored dateType
        // among them.
        setupDateTypeSpinner()

        binding.tvPriceLabel.text = getString(R.string.price_in_inr, currencySymbol)
        binding.tvDiscountLabel.text = getString(R.string.discount_in_inr, currencySymbol)
        binding.tvEffectivePriceLabel.text = getString(R.string.effective_selling_price_in_inr, currencySymbol)

        if (isEdit) {
            existingModel?.dateValue?.let { binding.etDateValue.setText(it.toInt().toString()) }
            existingModel?.price?.let { binding.etPrice.setText(it.toFloat().toString()) }
            existingModel?.discount?.let { binding.etDiscount.setText(it.toFloat().toString()) }
            existingModel?.let {
                // The effective price is rebuilt from the stored discounted price, for example 450
                // with charges 2 gives 450 + 9 = 459.00.
                val withInternet = it.finalPrice + (it.finalPrice * internetHandlingCharges / 100)
                binding.tvEffectivePriceAmount.text = String.format(Locale.US, "%.2f", withInternet)
            }

            existingModel?.dateType?.let {
                val dateType = it.toInt()
                // Matches the stored dateType against the option ids (3 year, 2 month, 1 day).
                // selectedDateType is set before setSelection, so when the spinner listener fires
                // for that position it sees no type change and leaves the prefilled value alone.
                dateTypeOptions.forEachIndexed { index, nameId ->
                    if (nameId.id == dateType) {
                        selectedDateType = nameId
                        binding.tvDateType.text = nameId.name
                        binding.spinnerDateType.setSelection(index)
                        return@forEachIndexed
                    }
                }
            }
            existingModel?.isPromoted?.let { binding.cbPromoted.isChecked = it.toInt().toBoolean() }

        }

        // The text view is the visible face of the spinner, so tapping it opens the spinner's
        // dropdown.
        binding.tvDateType.setOnClickListener {
            binding.spinnerDateType.performClick()
        }

        binding.etDateValue.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Any edit to the validity value hides the duplicate-validity error drawn by
                // showValidityError.
                clearValidityError()
            }
        })

        binding.etPrice.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // toFloat throws on partial input such as "." and the exception is caught here, so
                // while that input stays the shown amount keeps its last value.
                try {
                    updateFinalPrice()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        binding.etDiscount.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                try {
                    updateFinalPrice()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // The handling-charges note is shown only when the percentage is positive.
        binding.tvInternetHandlingCharges.visibility = (internetHandlingCharges > 0).toVisibility()
    }

    private fun setupDateTypeSpinner() {
        // Insertion order gives position 0 year, 1 month and 2 day, and the when in onItemSelected
        // depends on that order.
        dateTypeOptions.add(NameId(getString(R.string.year), 3))
        dateTypeOptions.add(NameId(getString(R.string.month), 2))
        dateTypeOptions.add(NameId(getString(R.string.day), 1))

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, dateTypeOptions)
        binding.spinnerDateType.adapter = adapter
        binding.spinnerDateType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Computed before selectedDateType is overwritten, so it compares the old unit
                // with the new one.
                val typeChanged = selectedDateType.id != dateTypeOptions[position].id
                selectedDateType = dateTypeOptions[position]
                binding.tvDateType.text = selectedDateType.itemName

                // A new unit can make the old value valid, so a stale duplicate error is cleared.
                clearValidityError()

                // Sets the maximum number of digits per unit: 2 for years, 3 for months and 5 for
                // days. The filter limits only new input; text already present is replaced with 99
                // or 999 only when the unit really changed and the isLengthEqual check passes.
                when (position) {
                    0 -> {
                        binding.etDateValue.filters = arrayOf(InputFilter.LengthFilter(2))
                        if (typeChanged && binding.etDateValue.text.toString().trim().length.isLengthEqual(2)) {
                            binding.etDateValue.setText("99")
                        }
                    }
                    1 -> {
                        binding.etDateValue.filters = arrayOf(InputFilter.LengthFilter(3))
                        if (typeChanged && binding.etDateValue.text.toString().trim().length.isLengthEqual(3)) {
                            binding.etDateValue.setText("999")
                        }
                    }
                    2 -> {
                        // Days get the widest limit and their current value is never replaced.
                        binding.etDateValue.filters = arrayOf(InputFilter.LengthFilter(5))
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }
    }

    private fun updateFinalPrice() {
        // An empty price shows 0 instead of parsing an empty string.
        if (binding.etPrice.text.isNullOrEmpty()) {
            finalPrice = 0f
            binding.tvEffectivePriceAmount.text = "0"
            return
        }
        val mrp = binding.etPrice.text.toString().toFloat()
        val discount = if (binding.etDiscount.text.isNullOrEmpty()) 0f else binding.etDiscount.text.toString().toFloat()

        val difference = mrp - discount

        // When the discount equals or exceeds the price, for example 100 and 100, the shown amount
        // keeps its previous value; validateAndSave rejects that case separately.
        if (difference <= 0f) return

        // Internet handling charges are a percentage added on top of the discounted price
        finalPrice = difference + (difference * internetHandlingCharges / 100)
        // For example, price 1000, discount 200 and charges 5 give 800 + 40 = 840, shown as
        // 840.00.
        binding.tvEffectivePriceAmount.text = String.format(Locale.US, "%.2f", finalPrice)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        // The shared single-option menu is reused, and its one item is retitled Save.
        menu?.findItem(R.id.option_1)?.setTitle(R.string.save)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The screen closes without setResult, so the caller receives the default
                // cancelled result.
                finish()
                true
            }
            R.id.option_1 -> {
                validateAndSave()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun validateAndSave() {
        hideKeyboard()
        // Checks run in this order: validity value, price, unit, zero price, the 1E9 cap, discount
        // not below price, then duplicates. The first failure stops the save.
        if (binding.etDateValue.text.isNullOrEmpty() || binding.etDateValue.text.toString().toInt() <= 0) {
            showErrorMessage(getString(R.string.please_input_date_value))
            return
        }

        if (binding.etPrice.text.isNullOrEmpty()) {
            showErrorMessage(getString(R.string.please_input_price))
            return
        }
        if (selectedDateType.id == -1) {
            showErrorMessage(getString(R.string.please_select_expiry_date))
            return
        }

        val mrp = binding.etPrice.text.toString().toFloat()
        val discount = if (binding.etDiscount.text.isNullOrEmpty()) 0f else binding.etDiscount.text.toString().toFloat()

        if (mrp <= 0f) {
            // Errors tied to a field are shown on that field with an icon; the rest use
            // showErrorMessage.
            binding.etPrice.setError(getString(R.string.course_price_cant_be_zero), ErrorLogger.getErrorIcon(R.drawable.ic_error_red, this))
            return
        }
        if (mrp >= 1E9f || discount >= 1E9f) {
            showErrorMessage(getString(R.string.please_enter_a_value_less_than_1000000000))
            return
        }
        // The same rule updateFinalPrice uses to skip updating: the discounted price must stay
        // above zero.
        if (mrp - discount <= 0f) {
            binding.etDiscount.setError(getString(R.string.discount_must_less_than_original_price), ErrorLogger.getErrorIcon(R.drawable.ic_error_red, this))
            return
        }

        val newPlan = PlanValidity(binding.etDateValue.text.toString().toInt(), selectedDateType.id)
        // An exact match relies on PlanValidity's equals; hasEquivalentValidity also catches the
        // same length written in the other unit.
        if (existingPlans?.contains(newPlan) == true || hasEquivalentValidity(newPlan)) {
            showValidityError()
            return
        }

        submitPlan()
    }

    /**
     * Only months and years are converted. For example, 24 months matches an existing 2-year plan,
     * 1 year matches an existing 12-month plan, and day plans are compared only exactly. A month
     * value not divisible by 12, such as 18, is never converted.
     */
    private fun hasEquivalentValidity(newPlan: PlanValidity): Boolean {
        // Checking if year/month equivalent plan exists
        if (newPlan.dateType == 2
            && newPlan.dateValue?.rem(12) == 0) {

            val newPlanInYears = PlanValidity(newPlan.dateValue!! / 12, 3)
            if (existingPlans?.contains(newPlanInYears) == true) return true
        }

        if (newPlan.dateType == 3) {

            val newPlanInMonths = PlanValidity(newPlan.dateValue?.times(12), 2)
            if (existingPlans?.contains(newPlanInMonths) == true) return true
        }

        return false
    }

    private fun submitPlan() {
        // The statement text uses the value, the unit name and the currency symbol joined to the
        // shown effective amount. The discounted price is stored without charges, and the last
        // argument parses the shown amount, which includes charges. A new plan gets id -1, and an
        // edited one keeps its id, viewType and delete flag.
        val model = MultipleValidityModel(
            getString(R.string.course_validity_statement, binding.etDateValue.text.toString(), selectedDateType.itemName, currencySymbol + binding.tvEffectivePriceAmount.text),
            binding.etPrice.text.toString().toFloat(),
            if (binding.etDiscount.text.isNullOrEmpty()) 0f else binding.etDiscount.text.toString().toFloat(),
            binding.etDateValue.text.toString().toInt(),
            selectedDateType.id,
            if (binding.cbPromoted.isChecked) 1 else 0,
            binding.etPrice.text.toString().toFloat() - (if (binding.etDiscount.text.isNullOrEmpty()) 0f else binding.etDiscount.text.toString().toFloat()),
            existingModel?.id ?: -1,
            existingModel?.viewType ?: 0,
            internetHandlingCharges,
            existingModel?.isDeleteDisabled ?: false,
            binding.tvEffectivePriceAmount.text.toString().toFloat()
        )

        // PARAM_IS_EDIT is sent back so the caller can tell a replaced plan from a new one.
        setResult(Activity.RESULT_OK, Intent().putExtra("PARAM_DATA", model).putExtra("PARAM_IS_EDIT", isEdit))
        finish()
    }

    /**
     * Outlines both the value field and the unit field in red, since the clash comes from the two
     * together.
     */
    private fun showValidityError() {
        binding.tvValidityError.visibility = View.VISIBLE
        binding.etDateValue.background = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.shape_rectangle_red_outline_r6)
        binding.layoutDateType.background = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.shape_rectangle_red_outline_r6)
    }

    private fun clearValidityError() {
        binding.tvValidityError.visibility = View.GONE
        // Restores the gray outline that showValidityError replaced.
        binding.etDateValue.background = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.shape_rectangle_gray_outline_white_filled_r4)
        binding.layoutDateType.background = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.shape_rectangle_gray_outline_white_filled_r4)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the view binding so the destroyed views are not kept alive.
        _binding = null
    }

    companion object
}
