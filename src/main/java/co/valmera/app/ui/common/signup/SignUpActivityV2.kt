/*
 * Collects a user's name plus whichever of email or mobile number is still missing, then hands the
 * sign-up to SignUpViewModel. onCreate reads the launch extras and finishes early when the
 * identifier, user details or country code are absent. setupViewModel observes uiState, and
 * setupViews decides which fields show and wires validation and submit. Submitting either calls
 * viewModel.signUp directly or first opens LoginBottomSheetActivity for verification, whose result
 * feeds otpToken and sessionId back into submitSignUp. On a SUCCESS state the observer opens
 * verification or routes to a home screen and finishes.
 */
package co.valmera.app.ui.common.signup

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import analytics.AnalyticsTracker

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.signups.CountryResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity

import com.truecaller.android.sdk.TrueProfile

import config.AppConfig

import utils.AppConstants
import utils.AppConstants.YesNo
import utils.DeeplinkNavigator

import countrypicker.CountryPickerDialog

import databinding.ActivitySignupV2Binding

import events.AnalyticsEvent

import java.util.Locale

import signupflow.SignUpViewModel
import signupflow.SignupAction

import tracking.VisitTracker

import utils.isGuest
import utils.isUnknownType
import utils.isValidEmail
import utils.isValidInput
import utils.shake
import utils.toVisibility

import common.Status

class SignUpActivityV2 : BaseActivity(), CountryPickerDialog.CountryPickerListener {

    private lateinit var binding: ActivitySignupV2Binding
    /**
     * Assigned only when the launch intent carries a profile, so every read elsewhere is guarded
     * with isInitialized.
     */
    private lateinit var trueCallerProfile: TrueProfile
    /**
     * User details from the launch intent; prefillFields copies name, mobile and email from it,
     * and its type decides the role sent on sign-up.
     */
    private var userModel: UserBaseModel? = null
    private lateinit var viewModel: SignUpViewModel
    /**
     * Built by groupCountriesByInitial, so it holds header entries as well as countries; it stays
     * uninitialized when the country extra is absent.
     */
    private lateinit var countryList: ArrayList<CountryResponse>
    /**
     * Set by findCountryByCode at the end of setupViews or by onCountrySelected; while null,
     * tapping the country code does nothing and submitSignUp uses its default code.
     */
    private var selectedCountry: CountryResponse? = null

    /**
     * For 0 the launch identifier is treated as the mobile and email is asked for; for 1 it is
     * treated as the email and the phone is asked for, as submitSignUp shows.
     */
    private var loginType = 0
    /**
     * Sent with signUp; filled from the launch intent or from the verification result in
     * onActivityResult.
     */
    private var sessionId: Long = 0L
    private var mobileOrEmail: String? = null
    /**
     * Keeps the locked-name snackbar to at most one showing per activity instance.
     */
    private var nameLockToastShown = false
    private var whatsappId: String? = null
    /**
     * Launch country code, matched case-insensitively against each country's courtryCode in
     * findCountryByCode.
     */
    private var countryCode = ""
    private var otpToken = ""

    /**
     * True only when loginType is 0 at launch; onCountrySelected clears it, after which submit may
     * route through verification.
     */
    var isFirstLogin = false
    var isMobileEnabled = true
    var isEmailEnabled = true
    var isEmailRequired: Boolean = false
    var isParentLoginAvailable: Boolean = false

    /**
     * 0 disables email entry and 1 disables mobile entry in setupViews; the -1 read when the extra
     * is missing changes neither flag.
     */
    var signUpInfoType: Int? = null
    /**
     * Read only when the field for the current mode is disabled: 1 shows it, 0 hides it, other
     * values keep the layout's inflated visibility.
     */
    var secondaryVisibleType: Int? = null

    /**
     * These hold YesNo int values; retryViaCallEnabled falls back to YES when its extra is
     * missing, the others to NO.
     */
    var retryViaCallEnabled = YesNo.NO.value
    var mobileVerificationRequired = YesNo.NO.value
    var startedByGuest = YesNo.NO.value

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_signup_v2)

        // If any of the three required extras is missing the activity finishes and returns before
        // setupViewModel, so later code never runs without them.
        intent?.let { intent ->
            intent.getStringExtra("param_mobile_number_or_email") ?: run {
                finish()
                return
            }

            intent.getParcelableExtra<UserBaseModel>("param_details") ?: run {
                finish()
                return
            }

            intent.getStringExtra("param_country_code") ?: run {
                finish()
                return
            }

            // Left uninitialized when the extra is absent, which the isInitialized checks rely on.
            intent.getParcelableExtra<TrueProfile>("param_truecaller_profile")?.let {
                trueCallerProfile = intent.getParcelableExtra("param_truecaller_profile")!!
            }

            // The token is kept only when a non-zero session id comes with it; otherwise otpToken
            // stays "" and sessionId stays 0.
            intent.getStringExtra("param_otp_token")?.let {
                if (intent.getLongExtra("param_session_id", 0) != 0L) {
                    sessionId = intent.getLongExtra("param_session_id", 0)
                    otpToken = intent.getStringExtra("param_otp_token") ?: ""
                }
            }

            mobileOrEmail = intent.getStringExtra("param_mobile_number_or_email")
            loginType = intent.getIntExtra("param_login_type", 0)
            if (loginType == 0) isFirstLogin = true
            userModel = intent.getParcelableExtra("param_details")
            countryCode = intent.getStringExtra("param_country_code") ?: ""

            mobileVerificationRequired =
                intent.getIntExtra("param_is_mobile_verification_required", YesNo.NO.value)
            retryViaCallEnabled = intent.getIntExtra(
                "param_is_retry_via_call_enabled",
                YesNo.YES.value
            )

            // Headers are inserted here once, so the picker receives the grouped list.
            intent.getParcelableArrayListExtra<CountryResponse>("param_country")?.let { countries ->
                countryList = groupCountriesByInitial(countries)
            }

            startedByGuest = intent.getIntExtra("param_startedby_guest", YesNo.NO.value)

            isEmailRequired = intent.getIntExtra("param_is_email_required", YesNo.NO.value) == YesNo.YES.value

            isParentLoginAvailable =
                intent.getIntExtra(
                    "param_parent_login_available",
                    YesNo.NO.value
                ) == YesNo.YES.value

            // -1 marks a missing extra; setupViews matches only 0 and 1.
            signUpInfoType = intent.getIntExtra("param_sign_up_info_type", -1)
            secondaryVisibleType = intent.getIntExtra("param_is_secondary_visible", -1)
            whatsappId = intent.getStringExtra("param_whatsapp_id")
        }

        setupViewModel()
        setupViews()
    }

    private fun setupViewModel() {
        // Injection runs first so that vmFactory is populated before the provider reads it.
        getActivityComponent()?.inject(this)
        viewModel = ViewModelProvider(this, vmFactory).get(SignUpViewModel::class.java)

        // The progress bar shows only while LOADING, and the submit button is disabled then so a
        // second tap cannot start another request; SUCCESS and ERROR enable it again.
        viewModel.uiState.observe(this) { signupState ->
            binding.progressBar.visibility = (signupState.status == Status.LOADING).toVisibility()
            when (signupState.status) {
                Status.LOADING -> {
                    binding.btnSubmit.isEnabled = false
                }

                Status.SUCCESS -> {
                    signupState.data?.let { signUpAction ->
                        when (signUpAction) {
                            SignupAction.OPEN_OTP -> openLoginVerification()
                            // A deeplink pending in the session is handed to DeeplinkNavigator
                            // before the home screen opens and this activity finishes.
                            SignupAction.OPEN_HOME -> {
                                val deeplink = viewModel.session.deeplinkUrl()
                                if (deeplink != null) {
                                    DeeplinkNavigator.handleDeeplink(deeplink)
                                }

                                openHomeAndFinish()
                            }
                            else -> {}
                        }
                    }

                    binding.btnSubmit.isEnabled = true
                }

                Status.ERROR -> {
                    binding.btnSubmit.isEnabled = true
                }

                else -> {}
            }
        }
    }

    private fun setupViews() {
        when (signUpInfoType) {
            0 -> isEmailEnabled = false
            1 -> isMobileEnabled = false
        }

        // The org's countryISO is shown with a "+" prefix; the submit check later compares this
        // text against the same value.
        viewModel.session.getOrgSettings()?.data?.countryISO?.let {
            binding.tvCountryCode.text = "+$it"
        }

        binding.btnParentInfo.setOnClickListener {
            showParentLoginDialog()
        }

        // The parent option appears only when the launch extra allows it and the user type is
        // unknown; submitSignUp uses the same unknown-type check to pick PARENT or STUDENT from
        // switchParent.
        binding.groupParentLogin.isVisible =
            isParentLoginAvailable && userModel?.type.isUnknownType()

        // With loginType 0 the phone row is hidden and email shows when enabled; with loginType 1
        // email is always hidden and the phone shows when enabled or when secondaryVisibleType is
        // 1.
        when (loginType) {
            0 -> {
                binding.layoutPhone.isVisible = false
                if (isEmailEnabled) {
                    binding.tvTitle.text = getString(R.string.almost_done)
                    binding.tvSubtitle.text = getString(R.string.enter_name_and_email_address)
                    binding.layoutEmail.isVisible = true
                } else {
                    binding.tvTitle.text = getString(R.string.may_we_know_your_name)
                    binding.tvSubtitle.text = getString(R.string.please_enter_your_name)
                    when (secondaryVisibleType) {
                        0 -> binding.layoutEmail.isVisible = false
                        1 -> binding.layoutEmail.isVisible = true
                    }
                }
            }

            1 -> {
                binding.tvTitle.text = getString(R.string.almost_done)
                binding.tvSubtitle.text = getString(R.string.enter_name_and_mobile_number)
                binding.layoutEmail.isVisible = false
                if (isMobileEnabled) {
                    binding.layoutPhone.isVisible = true
                } else {
                    when (secondaryVisibleType) {
                        1 -> binding.layoutPhone.isVisible = true
                        0 -> binding.layoutPhone.isVisible = false
                    }
                }
            }
        }

        // Built once from the org's mobileRegex and null when none is set; isValidInput receives
        // it on each submit.
        val misc: Regex? = when (viewModel.session.getOrgSettings()?.data?.mobileRegex) {
            null -> null
            else -> Regex(viewModel.session.getOrgSettings()?.data?.mobileRegex!!)
        }
        // This local countryCode shadows the field for the rest of setupViews, including the
        // submit listener, so that check uses the org's countryISO rather than the launch extra.
        val countryCode = (viewModel.session.getOrgSettings()?.data?.countryISO)
        // For loginType 0 the number is shown with its code, e.g. countryISO "1" and identifier
        // "5551234" give "+1-5551234"; the font tag makes it black once parsed as HTML.
        val enteredMobileOrEmail =
            "<font color='#000000'>${if (loginType == 0) "+$countryCode-$mobileOrEmail" else mobileOrEmail}</font>"

        // The flags overload of Html.fromHtml exists only from API 24, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.tvLoginInfo.text = Html.fromHtml(
                getString(R.string.you_are_logging_in_using, enteredMobileOrEmail),
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            binding.tvLoginInfo.text =
                Html.fromHtml(getString(R.string.you_are_logging_in_using, enteredMobileOrEmail))
        }

        binding.switchParent.setOnCheckedChangeListener { _, isChecked ->
            binding.layoutParentInfo.isVisible = isChecked
        }

        binding.btnBack.setOnClickListener {
            onBackPressed()
        }

        // The when stops at the first matching branch: an empty name is checked first, then email
        // for loginType 0 with email enabled, then phone for loginType 1 with mobile enabled; each
        // failure shows and shakes its error and returns.
        binding.btnSubmit.setOnClickListener {
            when {
                TextUtils.isEmpty(binding.etName.text.toString()) -> {
                    binding.tvErrorName.text = getString(R.string.fill_this_too)
                    binding.tvErrorName.isVisible = true
                    binding.tvErrorName.shake()
                    return@setOnClickListener
                }

                loginType == 0 && isEmailEnabled -> {
                    if (TextUtils.isEmpty(binding.etEmail.text.toString())) {
                        binding.tvErrorEmail.text = getString(R.string.enter_valid_email)
                        binding.tvErrorEmail.isVisible = true
                        binding.tvErrorEmail.shake()
                        return@setOnClickListener
                    }

                    // Trimming drops whitespace and control characters, matching how submitSignUp
                    // trims the email it sends.
                    if (binding.etEmail.text.toString().isNotEmpty() &&
                        !viewModel.isValidEmailAddress(binding.etEmail.text.toString().trim { it <= ' ' })
                    ) {
                        binding.tvErrorEmail.text = getString(R.string.enter_valid_email)
                        binding.tvErrorEmail.isVisible = true
                        binding.tvErrorEmail.shake()
                        return@setOnClickListener
                    }
                }

                loginType == 1 && isMobileEnabled -> {
                    if (TextUtils.isEmpty(binding.etPhone.text.toString())) {
                        binding.tvErrorPhone.text = getString(R.string.enter_valid_mobile)
                        binding.tvErrorPhone.isVisible = true
                        binding.tvErrorPhone.shake()
                        return@setOnClickListener
                    }
                }
            }

            // The mobile pattern check runs only when the phone field has text and the shown code
            // equals the org's countryISO with "+" removed from both, e.g. "+44" against "44";
            // every other case goes straight to submitSignUp.
            if (!TextUtils.isEmpty(binding.etPhone.text.toString()) && countryCode?.replace(
                    "+",
                    ""
                ) ==
                binding.tvCountryCode.text.toString().replace("+", "")
            ) {

                // For loginType 0 the launch identifier is validated instead of the phone field.
                val dataToBeChecked = if (loginType == 0) mobileOrEmail else
                    binding.etPhone.text.toString()

                // First-login users submit directly; others go through verification when it is
                // required, and onActivityResult submits once that succeeds.
                if (dataToBeChecked.isValidInput(misc)) {
                    if (isFirstLogin) {
                        submitSignUp()
                    } else {
                        if (mobileVerificationRequired == YesNo.YES.value) {
                            openLoginVerification()
                        } else {
                            submitSignUp()
                        }
                    }
                } else {
                    binding.tvErrorPhone.text = getString(R.string.invalid_mobile_info)
                    binding.tvErrorPhone.isVisible = true
                    binding.tvErrorPhone.shake()
                    return@setOnClickListener
                }

            } else {
                submitSignUp()
            }
        }

        // Starts disabled; the text watchers registered below enable it once updateSubmitButton
        // finds the required fields filled.
        binding.btnSubmit.isEnabled = false

        binding.tvCountryCode.setOnClickListener {
            // The picker opens only when a current country exists; an empty list stands in when
            // countryList was never built.
            val countries = if (::countryList.isInitialized) countryList else ArrayList()
            val current = selectedCountry ?: return@setOnClickListener
            val countryPickerDialog =
                CountryPickerDialog(this, current, countries, this@SignUpActivityV2)
            countryPickerDialog.setUp()
            countryPickerDialog.show()
        }

        // Any edit hides that field's error and recomputes whether submit is allowed.
        binding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.tvErrorName.isVisible = false
                updateSubmitButton()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.tvErrorEmail.isVisible = false
                updateSubmitButton()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        binding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.tvErrorPhone.isVisible = false
                updateSubmitButton()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Runs after the watchers are attached, so the setText calls in prefillFields trigger
        // updateSubmitButton and can enable submit.
        selectedCountry = findCountryByCode()
        prefillFields()
    }

    /**
     * Inserts an uppercase header entry before each run of countries sharing a first letter,
     * comparing each name only with the one before it, case-insensitively. Example: Albania,
     * Algeria, Brazil becomes A, Albania, Algeria, B, Brazil. Input must already be sorted for one
     * header per letter; a null list gives an empty result.
     */
    private fun groupCountriesByInitial(origList: ArrayList<CountryResponse>?): ArrayList<CountryResponse> {
        val newList = ArrayList<CountryResponse>()
        origList?.forEachIndexed { index, country ->
            if (index == 0) {
                val obj = CountryResponse()
                obj.countryname = country.countryname!![0].toString().uppercase(Locale.getDefault())
                obj.isHeader = true
                newList.add(obj)
                newList.add(country)
            } else {
                if (country.countryname!![0].toString().lowercase(Locale.getDefault()) ==
                    origList[index - 1].countryname!![0].toString().lowercase(Locale.getDefault())
                ) {
                    newList.add(country)
                } else {
                    val obj = CountryResponse()
                    obj.countryname = country.countryname!![0].toString().uppercase(Locale.getDefault())
                    obj.isHeader = true
                    newList.add(obj)
                    newList.add(country)
                }
            }
        }
        return newList
    }

    /**
     * Returns the first entry whose courtryCode equals the launch countryCode ignoring case, or
     * null when the list is missing, empty or has no match.
     */
    private fun findCountryByCode(): CountryResponse? {
        if (::countryList.isInitialized && countryList.isNotEmpty()) {
            countryList.forEach {
                if (it.courtryCode.equals(countryCode, true)) {
                    return it
                }
            }
        }

        return null
    }

    /**
     * Submit is enabled only when the name is non-blank and the field the mode requires is
     * non-blank; e.g. loginType 1 with mobile disabled needs only a name.
     */
    private fun updateSubmitButton() {
        var validate = false
        validate = validate || binding.etName.text.isNullOrBlank()
        validate = validate || (loginType == 0 && isEmailEnabled && binding.etEmail.text.isNullOrBlank())
        validate = validate || (loginType == 1 && isMobileEnabled && binding.etPhone.text.isNullOrBlank())
        binding.btnSubmit.isEnabled = !validate
    }

    private fun submitSignUp() {
        val enteredName = binding.etName.text.toString().trim { it <= ' ' }
        val enteredEmail: String
        val enteredMobile: String

        // The launch identifier fills whichever value the user was not asked for; onCreate
        // guarantees it is non-null.
        if (loginType == 0) {
            enteredEmail = binding.etEmail.text.toString().trim { it <= ' ' }
            enteredMobile = mobileOrEmail!!

        } else {
            enteredMobile = binding.etPhone.text.toString().trim { it <= ' ' }
            enteredEmail = mobileOrEmail!!
        }

        // The default applies unless the selected country has a countryISO, which is trimmed and
        // stripped of "+", spaces and commas, e.g. " +4 4," becomes "44".
        var enteredCountryCode = "91"
        selectedCountry?.let {
            if (TextUtils.isEmpty(it.countryISO).not()) {
                enteredCountryCode = it.countryISO!!.trim { c -> c <= ' ' }.replace("+", "")
                    .replace(" ", "").replace(",", "")
            }
        }

        // Unknown user types become PARENT or STUDENT from the switch; known types pass through,
        // and a null type is sent as 1.
        val type = if (userModel?.type.isUnknownType()) {
            if (binding.switchParent.isChecked) {
                AppConstants.UserType.PARENT.value
            } else {
                AppConstants.UserType.STUDENT.value
            }
        } else {
            userModel?.type
        }

        // Extra sign-up event for one specific organisation
        if (AppConfig.getOrgCode() == "9183") {
            val params = Bundle().apply {
                putString("mobile", enteredMobile)
                putString("email", enteredEmail)
                putString("username", enteredName)
            }

            AnalyticsHelper.getOrCreate(this)
                .logEvent(ValmeraApplication.context, "sign_up", params)
        }

        // The Truecaller profile and whatsappId are sent as null when absent.
        viewModel.signUp(
            type ?: 1,
            enteredName,
            enteredCountryCode,
            enteredMobile,
            enteredEmail,
            otpToken,
            sessionId,
            if (::trueCallerProfile.isInitialized) trueCallerProfile else null,
            if (whatsappId != null) whatsappId!! else null,
            loginType
        )
    }

    /**
     * The transparent window background lets the dialog layout's own shape show; the button only
     * dismisses, and tapping outside also cancels.
     */
    private fun showParentLoginDialog() {
        val builder = AlertDialog.Builder(this)
        val dialogView: View = layoutInflater.inflate(R.layout.dialog_parent_login_info, null)

        builder.setView(dialogView)
        builder.setCancelable(true)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val btnUnderStood: AppCompatButton = dialogView.findViewById<AppCompatButton>(R.id.btnUnderStood)!!
        btnUnderStood.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun openHomeAndFinish() {
        // New users are tracked and sent to StudentHomeActivity; others go to LoginLandingActivity
        // when shouldShowLogin is true, otherwise to HomeActivity.
        val intent = if (viewModel.isNewUser()) {
            viewModel.trackEvent(AnalyticsEvent.APP_LAUNCH.eventId, null, null, null, null)
            VisitTracker.track(this, "new_user_registered", null)
            Intent(this, StudentHomeActivity::class.java)
        } else {
            if (viewModel.shouldShowLogin()) {
                Intent(this, LoginLandingActivity::class.java)
            } else {
                Intent(
                    this, HomeActivity::class.java
                )
            }
        }
        // Clearing the task removes this flow from the back stack, so back from home cannot return
        // here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)


        // A pending trial class request from the launch intent is forwarded unchanged to the next
        // screen.
        if (getIntent().hasExtra("OPEN_TRIAL_CLASS_REQUEST")) {
            intent.putExtra(
                "OPEN_TRIAL_CLASS_REQUEST",
                getIntent().getParcelableExtra<Parcelable>("OPEN_TRIAL_CLASS_REQUEST")
            )
        }

        startActivity(intent)

        // Add Analytics
        AnalyticsTracker.initialize(
            viewModel.session.userId(),
            viewModel.session.orgId(),
            viewModel.session.userRole(),
            this
        )
        // AnalyticsTracker is initialized with the session ids before these events; both events
        // share one map whose signup_source is TRUECALLER when a profile was passed, otherwise
        // DEFAULT.
        val signUpMeta = hashMapOf<String, Any>()
        if (::trueCallerProfile.isInitialized) {
            signUpMeta["signup_source"] = AppConstants.SignupSource.TRUECALLER.value
        } else {
            signUpMeta["signup_source"] = AppConstants.SignupSource.DEFAULT.value
        }
        AnalyticsTracker.logEvent("signed_up", signUpMeta, this)
        AnalyticsTracker.logEvent(
            "logged_in",
            signUpMeta,
            this
        )
        finish()
    }

    /**
     * Asks LoginBottomSheetActivity to verify only: the phone field for loginType 1, the email
     * field for loginType 0 with email enabled, otherwise an empty string. Request code 1354 is
     * matched in onActivityResult.
     */
    private fun openLoginVerification() {
        val deeplink = DeeplinkModel()
        deeplink.screen = "UTIL_LOGIN_REGISTRATION"
        deeplink.paramOne = "verification_only"
        deeplink.paramTwo = if (loginType == 1) binding.etPhone.text?.toString() else
            if (loginType == 0 && isEmailEnabled) binding.etEmail.text?.toString() else ""

        val intent = Intent(this, LoginBottomSheetActivity::class.java)
        intent.putExtra("DEEPLINK_MODEL", deeplink)
        startActivityForResult(intent, 1354)
    }

    /**
     * A name from the user model is locked (not focusable, no input type, grey text) and tapping
     * it shows the snackbar once; without one, a Truecaller name is filled as "first last" with
     * the cursor at the end and the field stays editable.
     */
    private fun prefillFields() {
        userModel?.let { user ->
            if (!TextUtils.isEmpty(user.name)) {
                binding.etName.setText(user.name)
                binding.layoutName.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
                binding.etName.isFocusable = false
                binding.etName.inputType = InputType.TYPE_NULL
                binding.etName.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorSecondaryText
                    )
                )
                binding.etName.setOnClickListener {
                    if (!nameLockToastShown) {
                        showSnackbar(
                            getString(R.string.name_has_been_set_by_your_tutor),
                            true
                        )

                        nameLockToastShown = true
                    }
                }
            } else {
                if (::trueCallerProfile.isInitialized) {
                    val fName = trueCallerProfile.firstName
                    val sName = trueCallerProfile.lastName
                    binding.etName.setText("$fName $sName")
                    binding.etName.setSelection(binding.etName.length())
                }
                binding.etName.setEnabled(true)
                binding.etName.setTextColor(ContextCompat.getColor(this, R.color.black))
            }

            if (loginType == 1 &&
                !TextUtils.isEmpty(user.mobile)
            ) {
                // Numbers longer than 10 characters lose one leading prefix, checked in order "0",
                // "91", "+91"; e.g. "919876543210" becomes "9876543210" and "+919876543210"
                // becomes "9876543210".
                var phone: String = user.mobile!!
                if (phone.length > 10) {
                    if (phone.startsWith("0")) {
                        phone = phone.substring(1)
                    } else if (phone.startsWith("91")) {
                        phone = phone.substring(2)
                    } else if (phone.startsWith("+91")) {
                        phone = phone.substring(3)
                    }
                }

                binding.etPhone.setText(phone)
                binding.etPhone.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
                binding.etPhone.isFocusable = false
                binding.etPhone.inputType = InputType.TYPE_NULL
            }

            // A known email is locked like the name; otherwise, including every loginType 1 case,
            // a valid Truecaller email is filled but left editable.
            if (loginType == 0 && !TextUtils.isEmpty(user.email)) {
                binding.etEmail.setText(user.email)
                binding.etEmail.isFocusable = false
                binding.etEmail.inputType = InputType.TYPE_NULL
                binding.etEmail.setBackgroundResource(R.drawable.shape_rectangle_filled_gray_outline_gray_r6)
            } else {
                if (::trueCallerProfile.isInitialized && isValidEmail(trueCallerProfile.email)) {
                    binding.etEmail.setText(if (::trueCallerProfile.isInitialized) trueCallerProfile.email else null)
                }
            }
        }
    }

    /**
     * A successful verification replaces otpToken and sessionId, defaulting to "" and 0 when
     * missing, then submits; a cancelled result leaves state unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1354 -> {
                if (resultCode == Activity.RESULT_OK) {
                    otpToken = data?.getStringExtra("param_otp_token") ?: ""
                    sessionId = data?.getLongExtra("param_session_id", 0) ?: 0L

                    submitSignUp()
                }
            }
        }
    }

    /**
     * Sign-ups started by a guest restart at the splash screen on a fresh task; others return
     * RESULT_OK with the launch identifier under "param_email_num".
     */
    override fun onBackPressed() {
        if (isGuest(startedByGuest)) {
            val intent = Intent(this, KSplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        } else {
            val returnIntent = Intent()
            returnIntent.putExtra("param_email_num", mobileOrEmail)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
        super.onBackPressed()
    }

    /**
     * Picking a country clears isFirstLogin, so a valid submit may then need verification, and
     * empties the phone field, whose watcher re-evaluates the submit button; the code is shown
     * without "+", which the submit comparison strips anyway.
     */
    override fun onCountrySelected(countryResponse: CountryResponse) {
        isFirstLogin = false
        binding.etPhone.setText("")
        selectedCountry = countryResponse
        binding.tvCountryCode.text = countryResponse.countryISO
    }
}
