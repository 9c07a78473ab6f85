/*
 * Runs the tutor screen for creating a new coupon or editing an existing one. The screen reads a
 * JSON CouponCreateModel from the intent, and in edit mode it also reads a CouponListModel that
 * fills the form and locks the coupon type and code. In create mode, the typed code is reduced to
 * letters and digits, and once it is long enough it is sent through an Rx subject to
 * presenter.checkCouponCode. The presenter answers through onCouponCodeAvailable or
 * onCouponCodeNotAvailable. Every edit recomputes validationState through updateSubmitState, and
 * onSubmitClick either shows field errors or writes the form into the model and starts
 * CouponCourseDetails.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import co.valmera.app.R
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import coupon.CouponView
import coupon.Presenter
import databinding.CreateCouponBinding
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Also acts as the CouponView, so the presenter reports code-availability results back to this
 * activity.
 */
class CreateCoupon : BaseActivity(), CouponView {

    /**
     * Filled by activityComponent in injectDependencies, which must run before any checkCouponCode
     * call.
     */
    @Inject
    lateinit var presenter: Presenter<CouponView>

    // 2 once every mandatory field holds a valid value, 1 otherwise
    private var validationState = 0

    /**
     * Parsed from the PARAM_COUPON_BUNDLE extra and reused as the object that buildCouponModel
     * fills and returns, so every submit writes into this same instance.
     */
    private var initialCouponModel: CouponCreateModel? = null

    /**
     * Set only in edit mode, from the PARAM_COUPON_CODE extra, and used once to prefill the form.
     */
    private var couponToEdit: CouponListModel? = null

    /**
     * Read from PARAM_EDIT_COUPON and passed on unchanged to the next screen under the same key.
     */
    private var isEditMode = false

    private lateinit var binding: CreateCouponBinding

    companion object {}

    /**
     * A single dialog serves both info icons; its three texts are replaced before each show.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var bottomSheetView: View? = null

    /**
     * Used only as selectors inside getBottomSheetTexts; they are not intent keys.
     */
    private var couponTypeInfoKey = "COUPON_TYPE_INFO"
    private var couponMinimumInfoKey = "COUPON_MINIMUM_INFO"

    /**
     * Created only in create mode, so in edit mode searchSubject?.onNext does nothing and there is
     * nothing to dispose.
     */
    private var searchSubject: io.reactivex.subjects.PublishSubject<String>? = null
    private var searchSubscription: io.reactivex.disposables.Disposable? = null

    /**
     * Kept in fields so populateForm can detach a switch listener while setting the switch, then
     * attach it again.
     */
    private var userLimitListener: CompoundButton.OnCheckedChangeListener? = null
    private var totalLimitListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * One watcher is shared by the offer name, code, per-user and total fields, so the callback
     * must work out which field changed.
     */
    private val formTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // the edited field is recognised by comparing the hash of its text
            val hasChanged = binding.etOfferName.text.hashCode() == charSequence.hashCode()
            if (hasChanged) {
                // Uses the raw length, while onSubmitClick and updateSubmitState trim first.
                if (charSequence.length < 3) {
                    binding.tvErrorOfferName.visibility = View.VISIBLE
                    binding.tvErrorOfferName.text = getString(R.string.offer_name_atleast_3_char)
                } else {
                    binding.tvErrorOfferName.visibility = View.GONE
                    // The text goes back to the generic message while hidden, so the next error
                    // starts from it.
                    binding.tvErrorOfferName.text = getString(R.string.field_required)
                }
            } else {
                // Only the two numeric fields clear their error here; errors for the coupon code
                // field are handled by the watcher in setupCodeSearch.
                if (binding.editCodeMaximum.text.hashCode() == charSequence.hashCode()) {
                    binding.tvErrorNumberOfTimesCodeCanBeUsed.visibility = View.GONE
                } else if (binding.editStudentMaximum.text.hashCode() == charSequence.hashCode()) {
                    binding.tvErrorCanBeUsedByEachUser.visibility = View.GONE
                }
            }
        }

        override fun afterTextChanged(editable: Editable) {
            // Runs after every edit in any of the four fields, so validationState and the button
            // background always follow the current text.
            updateSubmitState()
        }
    }

    /**
     * Called after the binding is inflated, so a presenter callback during onAttach can already
     * reach the views.
     */
    fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    private val gson = com.google.gson.Gson()

    private var createCouponModel: CouponCreateModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CreateCouponBinding.inflate(layoutInflater)
        setContentView(binding.root)
        injectDependencies()

        setupToolbar()
        setupBottomSheet()
        bindInfoClicks()

        // This key, PARAM_EDIT_COUPON and PARAM_COUPON_TYPE are also the extras sent on to
        // CouponCourseDetails.
        initialCouponModel = gson.fromJson(intent.getStringExtra("PARAM_COUPON_BUNDLE"), CouponCreateModel::class.java)
        isEditMode = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)

        if (isEditMode) {
            supportActionBar?.setTitle(getString(R.string.edit_coupon_code))
            couponToEdit = gson.fromJson(
                    intent.getStringExtra("PARAM_COUPON_CODE"), CouponListModel::class.java
            )
            // Runs before the watchers and switch listeners are attached below, so prefilled text
            // fires none of them, and populateForm calls updateSubmitState itself.
            populateForm(couponToEdit)
        }

        if (!isEditMode) {
            setupCodeSearch()
        }

        // The code field, in create mode, now has two watchers, and the one from setupCodeSearch
        // was added first.
        binding.etOfferName.addTextChangedListener(formTextWatcher)
        binding.couponCode.addTextChangedListener(formTextWatcher)
        binding.editStudentMaximum.addTextChangedListener(formTextWatcher)
        binding.editCodeMaximum.addTextChangedListener(formTextWatcher)

        // Stored in a field before being set, so populateForm can reuse the same listener instance
        // later.
        totalLimitListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
            onTotalLimitToggled(button, isChecked)
        }
        binding.switchTotalLimit.setOnCheckedChangeListener(totalLimitListener)
        // Tapping the row flips the switch, which in turn fires onTotalLimitToggled.
        binding.layoutTotal.setOnClickListener { onTotalLimitRowClick(it) }

        userLimitListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
            onUserLimitToggled(button, isChecked)
        }
        binding.switchUserLimit.setOnCheckedChangeListener(userLimitListener)
        binding.layoutUser.setOnClickListener { onUserLimitRowClick(it) }

        binding.btnSubmit.setOnClickListener { onSubmitClick(it) }
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.create_coupon_code))
    }

    /**
     * The sheet layout is inflated with no parent; the dialog supplies the container that
     * setBottomSheetTexts later searches.
     */
    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_coupon_type, null)

        bottomSheetView = sheetView
        bottomSheetDialog?.setContentView(sheetView!!)

        val btnDone = bottomSheetView?.findViewById<Button>(R.id.tvDone)
        btnDone?.setOnClickListener { onBottomSheetDoneClick(it) }
    }

    private fun bindInfoClicks() {
        binding.ivCouponTypeInfo.setOnClickListener { onCouponTypeInfoClick(it) }
        binding.ivSelectionInfo.setOnClickListener { onSelectionInfoClick(it) }
    }

    /**
     * Installs the code-cleaning watcher and the pipeline that asks the presenter whether a code
     * is free.
     */
    private fun setupCodeSearch() {
        binding.couponCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val code = s.toString().trim()

                // only letters and digits are allowed in a coupon code
                val regex = Regex("[^A-Za-z0-9]")
                // The flag is true when a character other than a letter or digit is present. For
                // example, "ab#12" is replaced with "ab12".
                val isFoundAlphaNumericCode = regex.containsMatchIn(code)
                if (isFoundAlphaNumericCode) {
                    // setText fires this watcher again with the cleaned text, and the return keeps
                    // the rejected text from being searched.
                    binding.couponCode.setText(regex.replace(code, ""))
                    binding.couponCode.setSelection(binding.couponCode.text.length)
                    return
                }

                // More than four characters means at least five, the same minimum as
                // updateSubmitState. "ABCD" shows the length error, while "ABCDE" is sent for
                // checking.
                if (code.length > 4) {
                    searchSubject?.onNext(code)
                    binding.tvErrorCoupon.text = getString(R.string.field_required)
                    binding.tvErrorCoupon.visibility = View.GONE
                } else {
                    binding.tvErrorCoupon.text = getString(R.string.coupon_code_atleast_5_char)
                    binding.tvErrorCoupon.visibility = View.VISIBLE
                    // Hides the availability tick so an earlier positive result is not shown for a
                    // code that is now too short.
                    binding.ivCodeAvailable.visibility = View.GONE
                }

            }
        })

        // Codes are published from the watcher, and observeOn moves each one to the main thread,
        // so the presenter call and the view updates run there.
        searchSubject = io.reactivex.subjects.PublishSubject.create()
        searchSubscription = searchSubject
                ?.debounce(0, TimeUnit.MILLISECONDS)
                ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                ?.subscribe(
                        { code ->
                            if (code.isNotBlank()) {
                                // The answer arrives later through onCouponCodeAvailable or
                                // onCouponCodeNotAvailable.
                                presenter.checkCouponCode(code)
                            } else {
                                binding.ivCodeAvailable.visibility = View.GONE
                                binding.tvErrorCoupon.text = getString(R.string.field_required)
                                binding.tvErrorCoupon.visibility = View.GONE
                            }
                        },
                        { it.printStackTrace() }
                )

    }

    /**
     * Disposing stops any queued code check from reaching the destroyed views.
     */
    override fun onDestroy() {
        if (searchSubscription != null && !searchSubscription!!.isDisposed) {
            searchSubscription!!.dispose()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button, and the event is reported as
            // handled.
            android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    @Suppress("UNUSED_PARAMETER")
    fun onTotalLimitRowClick(view: View) {
        binding.switchTotalLimit.isChecked = !binding.switchTotalLimit.isChecked
    }

    @Suppress("UNUSED_PARAMETER")
    fun onUserLimitRowClick(view: View) {
        binding.switchUserLimit.isChecked = !binding.switchUserLimit.isChecked
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onTotalLimitToggled(buttonView: CompoundButton, isChecked: Boolean) {
        binding.editStudentMaximum.isFocusable = true
        binding.editStudentMaximum.isFocusableInTouchMode = true
        binding.editStudentMaximum.isClickable = true
        binding.switchUserLimit.isChecked = false

        // Focus is dropped from all four fields after the state change, so none of them keeps
        // focus.
        binding.etOfferName.clearFocus()
        binding.couponCode.clearFocus()
        binding.editCodeMaximum.clearFocus()
        binding.editStudentMaximum.clearFocus()

        if (isChecked) {
            // The field now holds the unlimited text instead of a number. buildCouponModel does
            // not parse it while the switch is checked and writes -1 instead.
            binding.editCodeMaximum.setText(getString(R.string.unlimited))
            Toast.makeText(this, getString(R.string.usage_set_to_unlimited), Toast.LENGTH_SHORT).show()
            binding.tvNumberOfTimesCodeCanBeUsedMessage.visibility = View.VISIBLE
            binding.switchUserLimit.isChecked = false
            binding.editCodeMaximum.isFocusable = false
            binding.editCodeMaximum.isFocusableInTouchMode = false
            binding.editCodeMaximum.isClickable = false
        } else {
            // Turning the total limit off restores the defaults: 1000 total uses and 1 use per
            // user.
            binding.editCodeMaximum.setText("1000")
            binding.editCodeMaximum.setSelection(binding.editCodeMaximum.text.toString().length)
            binding.tvNumberOfTimesCodeCanBeUsedMessage.visibility = View.GONE
            binding.tvErrorCanBeUsedByEachUser.visibility = View.GONE
            binding.editStudentMaximum.setText("1")
            binding.editStudentMaximum.setSelection(1)
            binding.editCodeMaximum.isFocusable = true
            binding.editCodeMaximum.isFocusableInTouchMode = true
            binding.editCodeMaximum.isClickable = true
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onUserLimitToggled(buttonView: CompoundButton, isChecked: Boolean) {
        binding.etOfferName.clearFocus()
        binding.couponCode.clearFocus()
        binding.editCodeMaximum.clearFocus()
        binding.editStudentMaximum.clearFocus()

        if (isChecked) {
            binding.editStudentMaximum.setText(getString(R.string.unlimited))
            binding.editStudentMaximum.isFocusable = false
            binding.editStudentMaximum.isFocusableInTouchMode = false
            binding.editStudentMaximum.isClickable = false
        } else {
            // Puts back a numeric default of 1, so the parse in buildCouponModel gets a number
            // once the switch is off.
            binding.editStudentMaximum.setText("1")
            binding.editStudentMaximum.setSelection(1)
            binding.editStudentMaximum.isFocusable = true
            binding.editStudentMaximum.isFocusableInTouchMode = true
            binding.editStudentMaximum.isClickable = true
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onCouponTypeInfoClick(view: View) {
        val items = getBottomSheetTexts(couponTypeInfoKey)
        setBottomSheetTexts(items)
        bottomSheetDialog?.show()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onSelectionInfoClick(view: View) {
        val items = getBottomSheetTexts(couponMinimumInfoKey)
        setBottomSheetTexts(items)
        bottomSheetDialog?.show()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onBottomSheetDoneClick(view: View) {
        bottomSheetDialog?.dismiss()
    }

    /**
     * Locks a view fully by disabling it and blocking focus and clicks.
     */
    private fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    /**
     * Null input leaves the form untouched. A couponType other than PRIVATE or PUBLIC leaves both
     * radios unchecked, and both are locked in every case.
     */
    private fun populateForm(model: CouponListModel?) {
        if (model == null) return

        if (model.couponType == "PRIVATE") {
            binding.privateCoupon.isChecked = true
        } else if (model.couponType == "PUBLIC") {
            binding.publicCoupon.isChecked = true
        }

        disableView(binding.publicCoupon)
        disableView(binding.privateCoupon)

        binding.etOfferName.setText(model.name.toString())
        binding.etOfferName.setSelection(binding.etOfferName.text.toString().length)

        binding.couponCode.setText(model.code.toString())
        binding.couponCode.setSelection(binding.couponCode.text.toString().length)

        // The tick is shown because an existing code needs no availability check, and the field is
        // locked so the code cannot be changed.
        binding.ivCodeAvailable.visibility = View.VISIBLE
        disableView(binding.couponCode)

        // A null flag counts as false, so the form selects specific courses.
        if (model.isApplicableToAllCourses == true) {
            binding.rbAllCourses.isChecked = true
        } else {
            binding.rbSpecificCourses.isChecked = true
        }

        // -1 marks unlimited, the same value buildCouponModel writes. A null limit becomes 0,
        // which shows as "0", and updateSubmitState then rejects it.
        val totalLimit = model.totalLimit ?: 0
        if (totalLimit == -1) {
            // With the listener detached, setting the switch does not run onTotalLimitToggled,
            // which would overwrite both fields. When called from onCreate, the stored listener is
            // still null, so the switch stays without a listener until onCreate attaches it.
            binding.switchTotalLimit.setOnCheckedChangeListener(null)
            binding.switchTotalLimit.isChecked = true
            binding.editCodeMaximum.setText(getString(R.string.unlimited))
            binding.editCodeMaximum.isFocusable = false
            binding.editCodeMaximum.isFocusableInTouchMode = false
            binding.editCodeMaximum.isClickable = false
            binding.tvNumberOfTimesCodeCanBeUsedMessage.visibility = View.VISIBLE
            binding.switchTotalLimit.setOnCheckedChangeListener(totalLimitListener)
        } else {
            binding.editCodeMaximum.setText(totalLimit.toString())
            binding.editCodeMaximum.setSelection(binding.editCodeMaximum.text.toString().length)
            binding.tvNumberOfTimesCodeCanBeUsedMessage.visibility = View.GONE
        }

        val userLimit = model.userLimit ?: 0
        if (userLimit == -1) {
            // Same detach-and-attach pattern for the per-user switch, for the same reason.
            binding.switchUserLimit.setOnCheckedChangeListener(null)
            binding.switchUserLimit.isChecked = true
            binding.editStudentMaximum.setText(getString(R.string.unlimited))
            binding.editStudentMaximum.isFocusable = false
            binding.editStudentMaximum.isFocusableInTouchMode = false
            binding.editStudentMaximum.isClickable = false
            binding.switchUserLimit.setOnCheckedChangeListener(userLimitListener)
        } else {
            binding.editStudentMaximum.setText(userLimit.toString())
            binding.editStudentMaximum.setSelection(binding.editStudentMaximum.text.toString().length)
        }

        binding.switchAddThisCode.isChecked = model.isVisible == true
        // Needed because the form watchers are not attached yet when this runs from onCreate.
        updateSubmitState()
    }

    /**
     * Returns title, heading and sub-heading in the order that setBottomSheetTexts reads them by
     * index; an unknown key yields three empty strings.
     */
    private fun getBottomSheetTexts(key: String): Array<out String> {
        var title = ""
        var heading = ""
        var subHeading = ""

        if (key == couponTypeInfoKey) {
            title = getString(R.string.coupon_code)
            heading = getString(R.string.public_coupon_available_for_all_students)
            subHeading = getString(R.string.private_coupon_available_to_specific)
        } else if (key == couponMinimumInfoKey) {
            title = getString(R.string.coupon_selection_type)
            heading = getString(R.string.when_all_courses_selected_available_to_all)
            subHeading = getString(R.string.any_course_created_in_future)
        }

        return arrayOf(title, heading, subHeading)
    }

    /**
     * Copies the form into initialCouponModel and returns it, so the model must have been parsed
     * from the intent. If it is null, the cast at the end throws.
     */
    private fun buildCouponModel(): CouponCreateModel {
        initialCouponModel?.name = binding.etOfferName.text.toString()
        initialCouponModel?.code = binding.couponCode.text.toString()

        if (binding.publicCoupon.isChecked) {
            initialCouponModel?.couponType = "PUBLIC"
            initialCouponModel?.isApplicableToAllStudents = true
        } else {
            initialCouponModel?.couponType = "PRIVATE"
            initialCouponModel?.isApplicableToAllStudents = false
        }

        // Anything other than the specific-courses radio counts as all courses.
        initialCouponModel?.isApplicableToAllCourses = !binding.rbSpecificCourses.isChecked


        // A checked switch stores -1. Otherwise the field text is parsed, so "50" becomes 50, and
        // text that is not a number makes toInt throw.
        if (binding.switchTotalLimit.isChecked) {
            initialCouponModel?.totalLimit = -1
        } else {
            initialCouponModel?.totalLimit = binding.editCodeMaximum.text.toString().toInt()
        }

        if (binding.switchUserLimit.isChecked) {
            initialCouponModel?.userLimit = -1
        } else {
            initialCouponModel?.userLimit = binding.editStudentMaximum.text.toString().toInt()

        }
        initialCouponModel?.isVisible = binding.switchAddThisCode.isChecked

        return initialCouponModel as CouponCreateModel
    }

    private fun setBottomSheetTexts(items: Array<out String>) {
        if (bottomSheetView != null) {
            // Searches the container the dialog placed the sheet into, which is why
            // setupBottomSheet must have run first. The !! calls throw if any of the three ids is
            // missing.
            val parent = bottomSheetView?.parent as View
            val titleText: TextView = parent.findViewById<TextView>(R.id.tvTitle)!!
            val heading: TextView = parent.findViewById<TextView>(R.id.tvHeading)!!
            val subHeading: TextView = parent.findViewById<TextView>(R.id.tvSubHeading)!!
            titleText.text = items[0]
            heading.text = items[1]
            subHeading.text = items[2]
        }
    }

    /**
     * Clears every field error before leaving for the next screen.
     */
    private fun hideErrors() {
        binding.tvErrorOfferName.visibility = View.GONE
        binding.tvErrorCoupon.visibility = View.GONE
        binding.tvErrorNumberOfTimesCodeCanBeUsed.visibility = View.GONE
        binding.tvErrorCanBeUsedByEachUser.visibility = View.GONE
    }

    /**
     * Upper-casing through setText fires the watchers synchronously. So validationState is
     * recomputed before it is read below, and in create mode the upper-cased code is sent for
     * checking again.
     */
    fun onSubmitClick(view: View) {
        binding.couponCode.setText(binding.couponCode.text.toString().uppercase(Locale.ROOT))
        binding.couponCode.setSelection(binding.couponCode.text.toString().length)

        // The form is not valid, so each field's error is recomputed to show which rule failed,
        // then the generic message is shown.
        if (validationState != 2) {
            if (binding.etOfferName.text.toString().trim().isEmpty()) {
                binding.tvErrorOfferName.visibility = View.VISIBLE
                binding.tvErrorOfferName.text = getString(R.string.field_required)
            } else {
                if (binding.etOfferName.text.toString().trim().length < 3) {
                    binding.tvErrorOfferName.visibility = View.VISIBLE
                    binding.tvErrorOfferName.text = getString(R.string.offer_name_atleast_3_char)
                } else {
                    binding.tvErrorOfferName.visibility = View.GONE
                }
            }

            if (binding.couponCode.text.toString().trim().isEmpty()) {
                binding.tvErrorCoupon.visibility = View.VISIBLE
                binding.tvErrorCoupon.text = getString(R.string.field_required)
            } else {
                if (binding.couponCode.text.toString().trim().length < 5) {
                    binding.tvErrorCoupon.visibility = View.VISIBLE
                    binding.tvErrorCoupon.text = getString(R.string.coupon_code_atleast_5_char)
                } else {
                    binding.tvErrorCoupon.visibility = View.GONE
                }
            }

            // The unlimited text is compared case-insensitively and skips the zero test. Any other
            // text goes through toInt, so "0" shows the zero error.
            if (binding.editStudentMaximum.text.toString().trim().isEmpty()) {
                binding.tvErrorCanBeUsedByEachUser.visibility = View.VISIBLE
                binding.tvErrorCanBeUsedByEachUser.text = getString(R.string.field_required)
            } else if (binding.editStudentMaximum.text.toString().trim().isNotBlank() && !binding.editStudentMaximum.text.toString().trim().equals(getString(R.string.unlimited), true)
                    && binding.editStudentMaximum.text.toString().trim().toInt() == 0) {
                binding.tvErrorCanBeUsedByEachUser.visibility = View.VISIBLE
                binding.tvErrorCanBeUsedByEachUser.text = getString(R.string.usqage_should_not_0)
            } else {
                binding.tvErrorCanBeUsedByEachUser.visibility = View.GONE
            }

            if (binding.editCodeMaximum.text.toString().trim().isEmpty()) {
                binding.tvErrorNumberOfTimesCodeCanBeUsed.visibility = View.VISIBLE
                binding.tvErrorNumberOfTimesCodeCanBeUsed.text = getString(R.string.field_required)
            } else if (!binding.editCodeMaximum.text.toString().trim().equals(getString(R.string.unlimited), true)) {
                if (binding.editCodeMaximum.text.toString().trim().isNotBlank()
                        && binding.editCodeMaximum.text.toString().trim().toInt() == 0) {
                    binding.tvErrorNumberOfTimesCodeCanBeUsed.visibility = View.VISIBLE
                    binding.tvErrorNumberOfTimesCodeCanBeUsed.text = getString(R.string.number_of_times_code_can_be_used_cant_0)
                } else {
                    binding.tvErrorNumberOfTimesCodeCanBeUsed.visibility = View.GONE
                }
            }

            showError(getString(R.string.enter_all_compulsory_fields))
        } else if (validationState == 2) {
            // The cross-check between the two limits is skipped when either one is unlimited or
            // blank.
            if (binding.switchTotalLimit.isChecked || binding.editCodeMaximum.text.isBlank()
                    || binding.editStudentMaximum.text.isBlank() || binding.switchUserLimit.isChecked) {
                navigateToCourseDetails()
            } else {
                val totalUse: Int = binding.editCodeMaximum.text.toString().toInt()
                val perUserUse: Int = binding.editStudentMaximum.text.toString().toInt()
                // The total cannot be lower than the per-user limit. Total 10 with per-user 20
                // shows the toast, while 20 with 10 moves on.
                if (totalUse < perUserUse) {
                    showToast(getString(R.string.number_of_times_code_not_greater_than_usage))
                } else {
                    navigateToCourseDetails()
                }
            }
        }
    }

    /**
     * Builds the model first, then adds a type string from the coupon type and course scope. Each
     * matching branch starts the activity, so with one type and one scope checked, exactly one
     * screen opens.
     */
    private fun navigateToCourseDetails() {
        hideErrors()

        val intent = Intent(this, CouponCourseDetails::class.java)
        createCouponModel = buildCouponModel()
        intent.putExtra("PARAM_COUPON_BUNDLE", gson.toJson(createCouponModel))
        intent.putExtra("PARAM_EDIT_COUPON", isEditMode)

        if (binding.publicCoupon.isChecked && binding.rbAllCourses.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PUBLIC_STUDENT_ALL_COURSES")
            startActivity(intent)
        }

        if (binding.privateCoupon.isChecked && binding.rbAllCourses.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PRIVATE_STUDENT_ALL_COURSES")
            startActivity(intent)
        }

        if (binding.publicCoupon.isChecked && binding.rbSpecificCourses.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PUBLIC_STUDENT_SPECIFIC_COURSES")
            startActivity(intent)
        }

        if (binding.privateCoupon.isChecked && binding.rbSpecificCourses.isChecked) {
            intent.putExtra("PARAM_COUPON_TYPE", "PRIVATE_STUDENT_SPECIFIC_COURSES")
            startActivity(intent)
        }
    }

    /**
     * Requires a trimmed name of at least 3 characters, a code of at least 5, and both limit
     * fields non-empty and not a parsed zero, where the unlimited text also counts as valid. For
     * example, "abc", "ABCDE", "1" and "Unlimited" give 2, while "ab" gives 1.
     */
    fun updateSubmitState() {
        if ((binding.etOfferName.text.toString().trim().length >= 3) && (binding.couponCode.text.toString().trim().length >= 5)
                && (binding.editStudentMaximum.text.toString().trim().isNotEmpty() &&
                        !(binding.editStudentMaximum.text.toString().trim().isNotBlank() && !binding.editStudentMaximum.text.toString().trim().equals(getString(R.string.unlimited), true)
                                && binding.editStudentMaximum.text.toString().trim().toInt() == 0))
                && (binding.editCodeMaximum.text.toString().trim().isNotEmpty() &&
                        !(binding.editCodeMaximum.text.toString().trim().isNotBlank() && !binding.editCodeMaximum.text.toString().trim().equals(getString(R.string.unlimited), true)
                                && binding.editCodeMaximum.text.toString().trim().toInt() == 0))

        ) {
            validationState = 2
            binding.btnSubmit.isEnabled = true
            binding.btnSubmit.background = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
        } else {
            validationState = 1
            // The button stays enabled in both states, so onSubmitClick always runs and uses
            // validationState to decide what to do.
            binding.btnSubmit.isEnabled = true
            binding.btnSubmit.background = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
        }
    }

    /**
     * Re-enables submit, undoing an earlier not-available result.
     */
    override fun onCouponCodeAvailable(message: String?) {
        binding.ivCodeAvailable.visibility = View.VISIBLE
        binding.tvErrorCoupon.text = getString(R.string.field_required)
        binding.tvErrorCoupon.visibility = View.GONE
        binding.btnSubmit.isEnabled = true
    }

    /**
     * Submit stays disabled only until the next edit, because updateSubmitState enables the button
     * again in both of its branches.
     */
    override fun onCouponCodeNotAvailable(couponModel: CouponBaseModel) {
        binding.ivCodeAvailable.visibility = View.GONE
        binding.tvErrorCoupon.text = getString(R.string.coupon_code_not_available)
        binding.tvErrorCoupon.visibility = View.VISIBLE
        binding.btnSubmit.isEnabled = false
    }
}
