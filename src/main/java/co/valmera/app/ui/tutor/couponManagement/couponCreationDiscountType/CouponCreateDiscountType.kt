/*
 * Collects the discount part of a coupon (flat amount or percentage, optional maximum discount,
 * minimum order value, and start and end date-time) and passes it as JSON to CreateCoupon.
 * onCreate inflates the binding and injects the presenter. In edit mode it asks the presenter for
 * the coupon, and onCouponFetched fills and partly locks the form through populateCoupon. A shared
 * text watcher calls updateApplyButton on every edit, which sets validationState to 1 (incomplete)
 * or 2 (ready). The Apply click reads that state: a flat coupon goes straight to openCreateCoupon,
 * while a percentage first goes through presenter.validatePercentAmount and
 * onPercentAmountValidated. Date pickers chain into time pickers that write startTimeMillis and
 * endTimeMillis, which buildCouponModel turns into strings.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Toast
import co.valmera.app.R
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlin.math.roundToInt
import com.google.gson.Gson
import androidx.core.content.ContextCompat
import coupon.CouponPresenter
import coupon.CouponView
import utils.DateUtils
import utils.ImageLoader
import databinding.CouponCreateBinding
import dialogs.DatePickerFragment
import dialogs.TimePickerDialogFragment
import utils.ViewUtils

class CouponCreateDiscountType : BaseActivity(), CouponView {

    private var isStartDatePicked: Boolean = false
    private var endDateText: String? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var startDateText: String? = null
    /**
     * Start date-time currently chosen or loaded. showEndDatePicker opens on its date, and the end
     * time picker defaults to one minute after it.
     */
    private var startCalendar: Calendar = Calendar.getInstance()
    private var dateFormat: SimpleDateFormat? = null
    /**
     * Epoch milliseconds of the start. setupListeners sets it to the current time, and the start
     * time picker or populateCoupon replaces it. buildCouponModel sends it as startDateTime.
     */
    private var startTimeMillis: Long = 0
    /**
     * Zero means the coupon has no end (lifetime), and buildCouponModel then sends "-1". Otherwise
     * it is the picked end in epoch milliseconds.
     */
    private var endTimeMillis: Long = 0

    /**
     * 0 until the first updateApplyButton call, 1 while a required field is empty or zero, and 2
     * when the form is complete. The Apply click reads it to decide between showing errors and
     * proceeding.
     */
    private var validationState: Int = 0

    @Inject
    lateinit var presenter: CouponPresenter<CouponView>

    private lateinit var binding: CouponCreateBinding

    @Inject
    lateinit var datePickerDialogFragment: DatePickerFragment

    private var couponCreateModel: CouponCreateModel? = null
    /**
     * Kept in a field so populateCoupon can detach it, set the switch, and reattach the same
     * instance afterwards.
     */
    private var lifetimeCheckedListener: CompoundButton.OnCheckedChangeListener? = null
    /**
     * Defaults to true for new coupons. In edit mode it takes the loaded coupon's value and is
     * copied into every built model.
     */
    private var isActive: Boolean = true
    private var isEditMode: Boolean = false
    /**
     * Set only by populateCoupon. In edit mode openCreateCoupon serializes it into the
     * PARAM_COUPON_CODE extra.
     */
    private var editCoupon: CouponListModel? = null
    /**
     * Decides whether a non-empty flat amount shows currencyCreditLimit or currency next to it.
     */
    private var hasCreditLimit: Boolean = false
    private val gson = Gson()

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before any later step touches a view.
        binding = CouponCreateBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Injection has to come before the first presenter use below, and it also attaches this
        // activity as the presenter's view.
        injectDependencies()

        setupToolbar()

        isEditMode = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)

        if (isEditMode) {
            supportActionBar?.title = getString(R.string.edit_coupon_code)
            val couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
            // A missing code is sent as an empty string. The result comes back through
            // onCouponFetched, which fills the form.
            presenter.fetchCouponDetails(couponCode ?: "")
        }

        hasCreditLimit = ViewUtils.showCreditLimitInCoupon(presenter.getDataManager().getCouponCreditLimit())

        setupBottomSheet()

        initDateFormat()

        // Puts the current time into the start field and startTimeMillis before the watchers below
        // are attached, so that text does not trigger them.
        setupListeners()

        // Uses the nested PlainTextTransformation, which hands back the typed text unchanged.
        binding.etMinOrderValue.transformationMethod = PlainTextTransformation()
        binding.discountAmount.transformationMethod = PlainTextTransformation()
        binding.etDiscountMax.transformationMethod = PlainTextTransformation()

        binding.etStart.addTextChangedListener(textWatcher)
        binding.endTimeEt.addTextChangedListener(textWatcher)
        binding.etMinOrderValue.addTextChangedListener(textWatcher)
        binding.discountAmount.addTextChangedListener(textWatcher)
        binding.etDiscountMax.addTextChangedListener(textWatcher)

        // Called by hand because the watchers were attached after the start field was filled, so
        // the initial state would otherwise never be computed.
        updateApplyButton()
        binding.tvDiscountAmountMax.visibility = View.GONE
        // Starts with the flat-amount length limit of 9 characters.
        setAmountFilter(true)

        binding.flatDiscount.setOnClickListener {
            selectFlatDiscount()
        }
        binding.percentageDisc.setOnClickListener {
            selectPercentageDiscount()
        }

        binding.tvCouponLength.setOnClickListener {
            bottomSheetDialog?.show()
        }

        // Focuses the amount field and asks the input method to show the keyboard for it.
        binding.ivAddEdit.setOnClickListener {
            binding.discountAmount.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.discountAmount, InputMethodManager.SHOW_IMPLICIT)
        }

        // When checked, the end field shows the "unlimited" string and endTimeMillis becomes 0.
        // That text counts as filled in updateApplyButton and skips the end-after-start check on
        // Apply. When unchecked, the end field is cleared, so the form is incomplete again until a
        // new end is picked.
        lifetimeCheckedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                binding.btnEndDate.isEnabled = false
                binding.endTimeEt.setText(getString(R.string.unlimited))
                Toast.makeText(this, getString(R.string.validity_set_lifetime), Toast.LENGTH_SHORT).show()
                endTimeMillis = 0
            } else {
                binding.btnEndDate.isEnabled = true
                binding.endTimeEt.setText("")
            }
            binding.tvErrorEndDate.visibility = View.GONE
        }

        binding.btnLifetime.setOnCheckedChangeListener(lifetimeCheckedListener)

        // Toggles the switch, so the change runs through the same lifetime listener.
        binding.tvLifeEtNote.setOnClickListener {
            binding.btnLifetime.isChecked = !binding.btnLifetime.isChecked
        }

        // With state 1 the click only shows per-field errors and a toast and never continues. With
        // state 2 it checks the time order and then forwards the coupon.
        binding.btnApply.setOnClickListener {
            if (validationState == 1) {
                // Empty amount shows the required message, and "0" shows the greater-than-zero
                // message. For example "0" passes the emptiness test and then parses to 0.
                if (binding.discountAmount.text.toString().trim() == "") {
                    binding.tvErrorDiscountAmount.visibility = View.VISIBLE
                    binding.tvErrorDiscountAmount.text = getString(R.string.field_required)
                } else if (binding.discountAmount.text.toString().trim().isNotEmpty() && binding.discountAmount.text.toString().toInt() == 0) {
                    binding.tvErrorDiscountAmount.visibility = View.VISIBLE
                    binding.tvErrorDiscountAmount.text = getString(R.string.discount_should_greater_than_0)
                } else {
                    binding.tvErrorDiscountAmount.visibility = View.GONE
                }
                // Maximum discount is optional: empty gives no error, and only a value of 0 is
                // flagged.
                if (binding.etDiscountMax.text.toString().trim() != "" && binding.etDiscountMax.text.toString().toInt() == 0) {
                    binding.tvErrorMaxDiscountAmount.visibility = View.VISIBLE
                    binding.tvErrorMaxDiscountAmount.text = getString(R.string.max_discount_should_greater_than_0)
                } else {
                    binding.tvErrorMaxDiscountAmount.visibility = View.GONE
                }
                if (binding.etStart.text.toString().trim() == "") {
                    binding.tvErrorStartDate.visibility = View.VISIBLE
                } else {
                    binding.tvErrorStartDate.visibility = View.GONE
                }
                if (binding.endTimeEt.text.toString().trim() == "") {
                    binding.tvErrorEndDate.visibility = View.VISIBLE
                } else {
                    binding.tvErrorEndDate.visibility = View.GONE
                }
                // Minimum order value is also optional. Only a typed 0 is an error.
                if (binding.etMinOrderValue.text.toString().trim() == "") {
                    binding.tvErrorMinOrderAmount.visibility = View.GONE
                } else if (binding.etMinOrderValue.text.toString().trim().isNotEmpty() && binding.etMinOrderValue.text.toString().toInt() == 0) {
                    binding.tvErrorMinOrderAmount.visibility = View.VISIBLE
                    binding.tvErrorMinOrderAmount.text = getString(R.string.minimum_order_should_be_greater_0)
                } else {
                    binding.tvErrorMinOrderAmount.visibility = View.GONE
                }
                showToast(getString(R.string.enter_all_compulsory_fields))
            } else {
                var validated = true

                // The comparison ignores case. When the end is not "unlimited", it must be
                // strictly later than the start; a start of 10:00 with an end of 10:00 is
                // rejected.
                if (!binding.endTimeEt.text.toString().equals(getString(R.string.unlimited), true)) {
                    if (endTimeMillis <= startTimeMillis) {
                        showError(getString(R.string.end_time_should_be_after_start_time))
                        validated = false
                    }
                }

                if (validated) {
                    binding.tvErrorDiscountAmount.visibility = View.GONE
                    binding.tvErrorMaxDiscountAmount.visibility = View.GONE
                    binding.tvErrorStartDate.visibility = View.GONE
                    binding.tvErrorEndDate.visibility = View.GONE
                    binding.tvErrorMinOrderAmount.visibility = View.GONE

                    // Flat coupons need no further check. A percentage is sent to the presenter,
                    // whose answer arrives in onPercentAmountValidated.
                    if (binding.flatDiscount.isChecked) {
                        openCreateCoupon()

                    } else {
                        presenter.validatePercentAmount(binding.discountAmount.text.toString().toInt())
                    }
                }
            }
        }
    }

    /**
     * Runs the checks in order, and the first one that matches sets state 1 and gives the button
     * the grey background. When none match, the state becomes 2 and the button is enabled with the
     * primary background. For example, a percentage coupon with amount "15" and maximum "0" stops
     * at the maximum-discount branch. A minimum order of "0" matches the last condition whatever
     * type is selected.
     */
    fun updateApplyButton() {
        if (binding.flatDiscount.isChecked &&

                (binding.discountAmount.text.toString().trim() == "")) {
            validationState = 1
        } else if (binding.flatDiscount.isChecked &&
                (binding.etStart.text.toString().trim() == "")) {
            validationState = 1
        } else if (binding.flatDiscount.isChecked &&
                (binding.endTimeEt.text.toString().trim() == "")) {
            validationState = 1
        } else if (binding.flatDiscount.isChecked &&
                (if (binding.discountAmount.text.toString().trim().isNotEmpty()) binding.discountAmount.text.toString().trim().toInt() == 0 else false)) {
            validationState = 1
        } else if (binding.flatDiscount.isChecked &&
                (if (binding.etMinOrderValue.text.toString().trim() != "") binding.etMinOrderValue.text.toString().trim().toInt() == 0 else false)) {
            validationState = 1
        } else if (binding.percentageDisc.isChecked &&
                (binding.discountAmount.text.toString().trim() == "")) {
            validationState = 1
        } else if (binding.percentageDisc.isChecked &&
                (if (binding.discountAmount.text.toString().trim().isNotEmpty()) binding.discountAmount.text.toString().trim().toInt() == 0 else false)) {
            validationState = 1
        } else if (binding.percentageDisc.isChecked &&
                (if (binding.etDiscountMax.text.toString().trim() != "") binding.etDiscountMax.text.toString().trim().toInt() == 0 else false)) {
            validationState = 1
        } else if (binding.percentageDisc.isChecked &&
                (binding.etStart.text.toString().trim() == "")) {
            validationState = 1
        } else if (binding.percentageDisc.isChecked &&
                (binding.endTimeEt.text.toString().trim() == "")) {
            validationState = 1
        } else if (if (binding.etMinOrderValue.text.toString().trim() != "") binding.etMinOrderValue.text.toString().trim().toInt() == 0 else false) {
            validationState = 1
        } else {
            validationState = 2
            binding.btnApply.setEnabled(true)
            binding.btnApply.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary))
            return
        }
        binding.btnApply.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey))
    }

    /**
     * Creates a fresh model on each call. Fields are filled only when the selected type's amount,
     * start and end texts are all non-empty; otherwise only isActive is set. For example, a flat
     * coupon with amount 250, an empty minimum and lifetime on gives amount 250.0,
     * minimumCartValueAllowed 1.0 and endDateTime "-1".
     */
    fun buildCouponModel(): CouponCreateModel {
        couponCreateModel = CouponCreateModel()

        if (binding.flatDiscount.isChecked && binding.discountAmount.text.toString().trim() != "" && binding.etStart.text.toString().trim() != "" && binding.endTimeEt.text.toString().trim() != "") {
            couponCreateModel?.discountType = "FLAT"
            couponCreateModel?.creditMode = "DISCOUNT"
            couponCreateModel?.amount = binding.discountAmount.text.toString().toFloat()
            couponCreateModel?.startDateTime = startTimeMillis.toString()
            // "-1" is the same marker populateCoupon reads back as a coupon with no end date.
            if (endTimeMillis > 0) {
                couponCreateModel?.endDateTime = endTimeMillis.toString()
            } else {
                couponCreateModel?.endDateTime = "-1"
            }

            if (!binding.etMinOrderValue.text.toString().trim().isBlank()) {
                couponCreateModel?.minimumCartValueAllowed = binding.etMinOrderValue.text.toString().toFloat()
            } else {
                // A blank minimum order value falls back to 1.
                couponCreateModel?.minimumCartValueAllowed = 1f
            }
        }
        if (binding.percentageDisc.isChecked && binding.discountAmount.text.toString().trim() != "" &&
                binding.etStart.text.toString().trim() != "" && binding.endTimeEt.text.toString().trim() != "") {
            couponCreateModel?.discountType = "PERCENTAGE"
            couponCreateModel?.creditMode = "DISCOUNT"
            couponCreateModel?.amount = binding.discountAmount.text.toString().toFloat()
            if (binding.etDiscountMax.text.toString().trim() != "") {
                couponCreateModel?.maxAmount = binding.etDiscountMax.text.toString().toFloat()
            } else {
                // A blank maximum discount is sent as -1, which populateCoupon turns back into an
                // empty field.
                couponCreateModel?.maxAmount = -1f
            }
            couponCreateModel?.startDateTime = startTimeMillis.toString()
            if (endTimeMillis > 0) {
                couponCreateModel?.endDateTime = endTimeMillis.toString()
            } else {
                couponCreateModel?.endDateTime = "-1"
            }
            if (binding.etMinOrderValue.text.toString().trim() != "") {
                couponCreateModel?.minimumCartValueAllowed = binding.etMinOrderValue.text.toString().toFloat()
            } else {
                couponCreateModel?.minimumCartValueAllowed = 1f
            }
        }

        couponCreateModel?.isActive = isActive
        return couponCreateModel!!
    }

    /**
     * Turns off enabled, focus and click together, so the view can neither be edited nor focused
     * by touch.
     */
    fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    /**
     * The type selection runs first, because selectFlatDiscount and selectPercentageDiscount clear
     * the fields and reset the start text to now. The coupon's values then overwrite that. The
     * discount type buttons and the amount are locked, since only dates and limits stay editable.
     * Each setText here also fires the shared watcher and recomputes the Apply state.
     */
    fun populateCoupon(editCoupon: CouponListModel) {
        this.editCoupon = editCoupon
        if (editCoupon.discountType == "PERCENTAGE") {
            binding.percentageDisc.isChecked = true
            selectPercentageDiscount()
        } else if (editCoupon.discountType == "FLAT") {
            binding.flatDiscount.isChecked = true
            selectFlatDiscount()
        }

        disableView(binding.percentageDisc)
        disableView(binding.flatDiscount)

        isActive = editCoupon.isActive ?: true

        editCoupon.amount?.let {
            // Amounts are shown rounded to whole numbers, so 12.6 is shown as "13".
            binding.discountAmount.setText(it.toFloat().roundToInt().toString())
            disableView(binding.discountAmount)

            if (binding.flatDiscount.isChecked) {
                // Passes the same colour string for both arguments to restyle the unit label of
                // the locked amount.
                ImageLoader.setTextColor(binding.currency, "#9e9e9e", "#9e9e9e")
            } else {
                ImageLoader.setTextColor(binding.tvPercentageIcon, "#9e9e9e", "#9e9e9e")
            }
        }

        // A null start becomes 0, which is the epoch start in milliseconds.
        val startTime = editCoupon.startDateTime?.toLong() ?: 0L
        val startCalendar = Calendar.getInstance()
        startCalendar.timeInMillis = startTime

        binding.etStart.text = DateUtils.formatDateTime(startCalendar.time.time)

        val endTime = editCoupon.endDateTime?.toLong() ?: 0L
        Log.d("endTime", "check : $endTime")

        // -1 marks a coupon without an end date
        if (endTime == -1L) {
            // The listener is detached so that setting the switch here does not show the lifetime
            // toast or run its other side effects. It is then reattached for later user toggles.
            binding.btnLifetime.setOnCheckedChangeListener(null)
            binding.btnLifetime.isChecked = true
            binding.endTimeEt.setText(getString(R.string.unlimited))
            binding.btnLifetime.setOnCheckedChangeListener(lifetimeCheckedListener)
            endTimeMillis = 0L
        } else {
            val endCalendar = Calendar.getInstance()
            endCalendar.timeInMillis = endTime
            binding.endTimeEt.setText(DateUtils.formatDateTime(endCalendar.time.time))
            endTimeMillis = endCalendar.timeInMillis
        }
        editCoupon.minimumCartValueAllowed?.let {
            binding.etMinOrderValue.setText(it.toFloat().roundToInt().toString())
            binding.etMinOrderValue.setSelection(binding.etMinOrderValue.text.toString().length)
        }

        editCoupon.maxAmount?.let {
            // A stored -1 means no maximum discount was set, so the field stays empty.
            if (it.toFloat().roundToInt() == -1) {
                binding.etDiscountMax.setText("")
            } else {
                binding.etDiscountMax.setText(it.toFloat().roundToInt().toString())
                binding.etDiscountMax.setSelection(binding.etDiscountMax.text.toString().length)
            }
        }

        // Stores the loaded start so the pickers and buildCouponModel use it instead of the time
        // the screen was opened.
        startTimeMillis = startCalendar.timeInMillis
        this.startCalendar = startCalendar

    }

    /**
     * Resets the form for flat mode. It allows up to 9 amount characters, hides the
     * maximum-discount label, clears the amount, maximum and end fields, and turns lifetime off
     * (its listener clears the end field again). It then sets the minimum order value to "1" and
     * shows the current time as the start text.
     */
    fun selectFlatDiscount() {
        setAmountFilter(true)
        binding.tvDiscountTitle.text = getString(R.string.flat_discount_amount)
        binding.tvDiscountAmountMax.visibility = View.GONE
        binding.discountAmount.text.clear()
        binding.discountAmount.hint = getString(R.string.enter_discount_amount)
        binding.tvErrorDiscountAmount.visibility = View.GONE
        binding.etDiscountMax.text.clear()
        binding.tvErrorMaxDiscountAmount.visibility = View.GONE
        binding.endTimeEt.text.clear()
        binding.btnLifetime.isChecked = false
        binding.tvErrorEndDate.visibility = View.GONE
        binding.etMinOrderValue.setText("1")
        binding.etMinOrderValue.setSelection(1)
        binding.etMinOrderValue.clearFocus()
        binding.tvErrorMinOrderAmount.visibility = View.GONE
        binding.etStart.setText(DateUtils.formatDateTime(Calendar.getInstance().time.time))
    }

    /**
     * Same reset as selectFlatDiscount, but for percentage mode. The amount is limited to 2
     * characters, so at most 99 can be typed, and the maximum-discount label is shown.
     */
    fun selectPercentageDiscount() {
        setAmountFilter(false)
        binding.tvDiscountAmountMax.visibility = View.VISIBLE
        binding.tvDiscountTitle.text = getString(R.string.discount_percent)
        binding.discountAmount.text.clear()
        binding.discountAmount.hint = getString(R.string.enter_discount_percent)
        binding.tvErrorDiscountAmount.visibility = View.GONE
        binding.etDiscountMax.text.clear()
        binding.tvErrorMaxDiscountAmount.visibility = View.GONE
        binding.endTimeEt.text.clear()
        binding.btnLifetime.isChecked = false
        binding.tvErrorEndDate.visibility = View.GONE
        binding.etMinOrderValue.setText("1")
        binding.etMinOrderValue.setSelection(1)
        binding.etMinOrderValue.clearFocus()
        binding.tvErrorMinOrderAmount.visibility = View.GONE
        binding.etStart.setText(DateUtils.formatDateTime(Calendar.getInstance().time.time))
    }

    /**
     * A null at any level of the response ends in the generic error toast instead of filling the
     * form.
     */
    override fun onCouponFetched(couponBaseModel: CouponBaseModel?) {
        couponBaseModel?.data?.coupon?.let {
            populateCoupon(it)
        } ?: let {
            showErrorToast(R.string.something_went_wrong)
        }
    }

    /**
     * True continues to CreateCoupon, false shows the invalid-percent message, and null shows the
     * generic error toast.
     */
    override fun onPercentAmountValidated(isValid: Boolean?) {
        isValid?.let {
            if (it) {
                openCreateCoupon()
            } else {
                showError(getString(R.string.invalid_percent_amount))
            }
        } ?: let {
            showErrorToast(R.string.something_went_wrong)
        }
    }

    /**
     * The model is serialized with Gson into PARAM_COUPON_BUNDLE. In edit mode the whole loaded
     * coupon is also serialized as JSON under PARAM_COUPON_CODE, unlike the plain code this
     * activity receives under that key.
     */
    fun openCreateCoupon() {
        val intent = Intent(this, CreateCoupon::class.java)
        val bundle = buildCouponModel()
        intent.putExtra("PARAM_COUPON_BUNDLE", gson.toJson(bundle))
        intent.putExtra("PARAM_EDIT_COUPON", isEditMode)

        if (isEditMode) {
            intent.putExtra("PARAM_COUPON_CODE", gson.toJson(editCoupon))
        }

        startActivity(intent)
    }

    /**
     * One watcher is shared by five fields. afterTextChanged recomputes the Apply state for any of
     * them. onTextChanged refreshes the currency symbols and toggles the unit label of the field
     * that changed.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            updateApplyButton()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            binding.currency.text = presenter.getDataManager().getCurrencySymbol()
            binding.currencyCreditLimit.text = presenter.getDataManager().getCurrencySymbol()

            // The changed field is identified by comparing its text with the reported sequence
            if (binding.discountAmount.text.hashCode() == s.hashCode()) {
                // A non-empty flat amount hides the hint and shows one currency label, picked by
                // hasCreditLimit. A non-empty percentage shows the percent sign instead.
                if (!s.isBlank() && binding.flatDiscount.isChecked) {
                    binding.discountAmount.hint = ""
                    if (hasCreditLimit) binding.currencyCreditLimit.visibility = View.VISIBLE else binding.currency.visibility = View.VISIBLE
                    binding.tvPercentageIcon.visibility = View.GONE
                    binding.tvErrorDiscountAmount.visibility = View.GONE
                } else if (!s.isBlank() && binding.percentageDisc.isChecked) {
                    binding.discountAmount.hint = ""
                    binding.tvPercentageIcon.visibility = View.VISIBLE
                    binding.currency.visibility = View.GONE
                    binding.currencyCreditLimit.visibility = View.GONE
                    binding.tvErrorDiscountAmount.visibility = View.GONE
                } else {
                    // An empty amount gets back the hint for its mode, and all unit labels are
                    // hidden.
                    if (binding.flatDiscount.isChecked) {
                        binding.discountAmount.hint = getString(R.string.enter_discount_amount)
                    } else {
                        binding.discountAmount.hint = getString(R.string.enter_percent_discount_amount)
                    }
                    binding.tvPercentageIcon.visibility = View.GONE
                    binding.currency.visibility = View.GONE
                    binding.currencyCreditLimit.visibility = View.GONE
                    binding.tvErrorDiscountAmount.visibility = View.GONE
                }
            } else if (binding.etDiscountMax.text.hashCode() == s.hashCode()) {
                // The maximum-discount field shows its currency label only while it holds text.
                if (!s.isBlank()) {
                    binding.tvCurrencyType.text = presenter.getDataManager().getCurrencySymbol()
                    binding.tvCurrencyType.visibility = View.VISIBLE
                    binding.tvErrorMaxDiscountAmount.visibility = View.GONE
                } else {
                    binding.tvCurrencyType.visibility = View.GONE
                    binding.tvErrorMaxDiscountAmount.visibility = View.GONE
                }
            } else if (binding.etMinOrderValue.text.hashCode() == s.hashCode()) {
                // The minimum-order field follows the same rule with its own currency label.
                if (!s.isBlank()) {
                    binding.currencyMinOrder.text = presenter.getDataManager().getCurrencySymbol()
                    binding.currencyMinOrder.visibility = View.VISIBLE
                    binding.tvErrorMinOrderAmount.visibility = View.GONE
                } else {
                    binding.currencyMinOrder.visibility = View.GONE
                    binding.tvErrorMinOrderAmount.visibility = View.GONE
                }
            }
        }
    }

    /**
     * When this is the only activity in its task, Back opens LoginLandingActivity and closes this
     * one instead of leaving the task empty.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            startActivity(Intent(this, LoginLandingActivity::class.java))
            finish()
        } else {
            super.onBackPressed()
        }
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Each call replaces the whole filter array. Flat amounts allow up to 9 characters and
     * percentages 2.
     */
    fun setAmountFilter(isFlat: Boolean) {
        if (isFlat) {
            binding.discountAmount.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(9))
        } else {
            binding.discountAmount.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(2))
        }
    }

    /**
     * Sets the create title. onCreate runs this before replacing the title in edit mode, so that
     * order keeps the edit title.
     */
    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.create_coupon_code)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar arrow goes through onBackPressed, so the same task-root rule applies.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * The sheet is built once and shown from tvCouponLength. Its button only dismisses it.
     */
    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.coupon_bottom_create0, null)
        val btnOk: Button = sheetView.findViewById<Button>(R.id.tv_apply)!!
        btnOk.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }
        bottomSheetDialog?.setContentView(sheetView)
    }

    private fun initDateFormat() {
        // Used only to format the picked start and end dates into text fields.
        dateFormat = SimpleDateFormat(DateUtils.DATE_FORMAT, Locale.getDefault())
    }

    /**
     * The start defaults to the current time in both the text and startTimeMillis. Clicks on the
     * end field or button are ignored while lifetime is on.
     */
    fun setupListeners() {
        binding.etStart.setText(DateUtils.formatDateTime(Calendar.getInstance().time.time))
        startTimeMillis = System.currentTimeMillis()

        binding.endTimeEt.setOnClickListener {
            if (!binding.btnLifetime.isChecked) {
                showEndDatePicker()
            }
        }

        binding.btnEndDate.setOnClickListener {
            if (!binding.btnLifetime.isChecked) {
                showEndDatePicker()
            }
        }

        binding.etStart.setOnClickListener {
            isStartDatePicked = true
            showStartDatePicker()
        }

        binding.btnStartDate.setOnClickListener {
            isStartDatePicked = true
            showStartDatePicker()
        }
    }

    /**
     * In edit mode the picker opens on the loaded start, and that start is also the minimum date.
     * Otherwise it opens on the current date with the current time as minimum. The chosen date is
     * written into a new calendar that keeps the current time of day, and that calendar is handed
     * to the time picker.
     */
    fun showStartDatePicker() {
        datePickerDialogFragment.setTitle(getString(R.string.start_date))
        val calendar = if (isEditMode) {
            startCalendar
        } else {
            Calendar.getInstance()
        }
        val startCalendar = Calendar.getInstance()
        datePickerDialogFragment.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        datePickerDialogFragment.setMinDate(calendar.timeInMillis)
        datePickerDialogFragment.setOnDateSetListener { year, month, day ->
            startCalendar.set(Calendar.YEAR, year)
            startCalendar.set(Calendar.MONTH, month)
            startCalendar.set(Calendar.DAY_OF_MONTH, day)
            startDateText = dateFormat?.format(startCalendar.time)
            showTimePicker(true, startCalendar)
        }
        datePickerDialogFragment.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * The picker opens on the start date, with startTimeMillis as the minimum date. The chosen
     * date goes into a new calendar that is handed to the end time picker.
     */
    fun showEndDatePicker() {
        datePickerDialogFragment.setTitle(getString(R.string.end_date))
        val endCalendar = Calendar.getInstance()
        val datePickerDialogFragment = DatePickerFragment()
        datePickerDialogFragment.setDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH))
        datePickerDialogFragment.setMinDate(startTimeMillis)
        datePickerDialogFragment.setOnDateSetListener { year, month, day ->
            endCalendar.set(Calendar.YEAR, year)
            endCalendar.set(Calendar.MONTH, month)
            endCalendar.set(Calendar.DAY_OF_MONTH, day)
            endDateText = dateFormat?.format(endCalendar.time)

            showTimePicker(false, endCalendar)
        }
        datePickerDialogFragment.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * The start branch opens at the calendar's own hour and minute. Outside edit mode, a time
     * before now shows a toast and reopens the picker with the same calendar until an allowed time
     * is picked. Only an accepted time updates the start text, startCalendar and startTimeMillis.
     */
    fun showTimePicker(isStartTime: Boolean, calendar: Calendar) {
        if (isStartTime) {
            val timePickerDialogFragment = TimePickerDialogFragment()
            timePickerDialogFragment.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)

            timePickerDialogFragment.setOnTimeSetListener { hour, minute ->

                if (!isEditMode && presenter.isStartTimeBeforeNow(calendar, hour, minute)) {
                    showToast(getString(R.string.start_date_shoule_be_after_current_time))
                    showTimePicker(isStartTime, calendar)
                    return@setOnTimeSetListener
                }
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                binding.etStart.setText(DateUtils.formatDateTime(calendar.time.time))
                startCalendar = calendar
                binding.tvErrorStartDate.visibility = View.GONE
                startTimeMillis = calendar.timeInMillis
            }
            timePickerDialogFragment.show(supportFragmentManager, TimePickerDialogFragment.TAG)
        } else {
            // End time defaults to one minute after the start time
            val startCalGmt = Calendar.getInstance()
            // For example, a start of 09:59 opens the end picker at 10:00.
            startCalGmt.timeInMillis = startCalendar.timeInMillis + 60000

            val timePickerDialogFragment = TimePickerDialogFragment()
            timePickerDialogFragment.setTime(startCalGmt.get(Calendar.HOUR_OF_DAY), startCalGmt.get(Calendar.MINUTE), false)
            timePickerDialogFragment.setOnTimeSetListener { hour, minute ->
                if (presenter.isEndTimeBeforeStart(calendar, startCalendar, hour, minute)) {
                    showToast(getString(R.string.end_time_should_after_start))
                    showTimePicker(isStartTime, calendar)
                    return@setOnTimeSetListener
                }
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)

                binding.endTimeEt.setText(DateUtils.formatDateTime(calendar.time.time))
                // This value is compared with startTimeMillis on Apply and sent as endDateTime by
                // buildCouponModel.
                endTimeMillis = calendar.timeInMillis
                binding.tvErrorEndDate.visibility = View.GONE
            }
            timePickerDialogFragment.show(supportFragmentManager, TimePickerDialogFragment.TAG)
        }
    }

    // Leaves the entered text unmasked
    class PlainTextTransformation : PasswordTransformationMethod() {
        override fun getTransformation(source: CharSequence, view: View): CharSequence {
            return source
        }
    }

}
