/*
 * Collects a login identifier, either a mobile number or an email address, and passes it to the
 * hosting activity when that activity implements LoginListener. onCreateView builds the binding,
 * view model and listener, then initialize reads the arguments and org settings and wires the
 * input field, terms text and proceed button. loginMode is the shared state: applyInputMode, the
 * clickable prompt link and the prefilledCredentials observer change it, and submitCredentials
 * reads it to choose email or mobile validation. Assigning prefilledCredentials from outside can
 * switch the mode, fill the field and, when its first value is 100, submit at once.
 */
package co.valmera.app.ui.common.loginV2

import android.os.Bundle
import android.text.Annotation
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.R
import co.valmera.app.data.model.splash.OrgSettingsResponse
import databinding.LoginV2Binding
import utils.isNotNullOrEmpty
import utils.isNumeric
import utils.isValidEmail
import utils.isValidMobile
import utils.isYes
import utils.shake
import utils.toVisibility
import kotlin.properties.Delegates
import utils.AppConstants.YesNo
import utils.ErrorLogger

class LoginCredentialsFragment : BaseFragment(), LoginNavigator {
    lateinit var binding: LoginV2Binding
    private lateinit var viewModel: OtpLoginViewModel
    private var listener: LoginListener? = null
    private var mobileRegex: Regex? = null
    private var showAlternateOptions: Int = YesNo.NO.value
    private var isRetryViaCallEnabled: Int = YesNo.NO.value
    private var isMobileVerificationRequired: Int = YesNo.NO.value
    private var loginMode = 0 // 0 for mobile, 1 for email

    companion object Factory {
        /**
         * Copies the org settings flags, device country and optional prefilled credentials into
         * the argument bundle, so they come back from arguments after the fragment is recreated.
         */
        fun newInstance(
            orgSettings: OrgSettingsResponse.OrgSettings,
            prefilledCredentials: String? = null
        ): LoginCredentialsFragment {
            val args = Bundle().apply {
                putInt("param_to_show_alternate_options", orgSettings.toShowAlternateOption)
                putInt("param_guest_login_enabled", orgSettings.guestLoginEnabled)
                putInt("param_is_parent_login_available", orgSettings.isParentLoginAvailable)
                putInt("param_login_type", orgSettings.loginType)
                putInt("param_is_retry_via_call_enabled", orgSettings.isRetryViaCallEnabled)
                putInt(
                    "param_is_mobile_verification_required",
                    orgSettings.isMobileVerificationRequired
                )
                putString("param_country_code", orgSettings.deviceCountry)
                putString("param_prefilled_credentials", prefilledCredentials)
            }
            return LoginCredentialsFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Retry and showLogin both end in listener?.onBackRequested(), so with no listener attached
     * neither does anything.
     */
    override fun onRetryRequested() {
        showLogin()
    }

    override fun showLogin() {
        listener?.onBackRequested()
    }

    /**
     * Runs after each assignment. Values are dropped, not queued, while the fragment is not added
     * and visible or the string is null or empty. The first value decides auto-submit: only 100,
     * which is also the initial value, clicks proceed.
     */
    var prefilledCredentials: Pair<Int, String?> by Delegates.observable(Pair(100, null)) { _, oldValue, newValue ->
        if (!isAdded || !isVisible || !newValue.second.isNotNullOrEmpty()) return@observable

        // A single character selects the input mode
        if (newValue.second?.length == 1) {
            // Text is cleared only when the mode changes, e.g. loginMode 0 and value "1".
            if ((loginMode.toString() != newValue.second)) {
                binding.etInput.setText("")
            }
            // A non-digit character such as "e" makes toInt throw, so the mode falls back to 1
            // (email).
            try {
                this.loginMode = newValue.second!!.toInt()
            } catch (e: NumberFormatException) {
                this.loginMode = 1
            }
            applyInputMode(loginMode)
            return@observable
        }

        // A digits-only value is placed in the field without touching loginMode, so the check on
        // submit follows whatever mode is current.
        if (newValue.second!!.isNumeric()) {
            binding.etInput.setText(newValue.second)
            if (newValue.first == 100) {
                binding.btnProceed.callOnClick()
            }
        } else if (newValue.second!!.isValidEmail()) {
            binding.tvCountryCode.setVisibility(View.GONE)
            binding.viewDivider.setVisibility(View.GONE)
            binding.etInput.filters = arrayOf(InputFilter.LengthFilter(50))
            binding.etInput.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            binding.etInput.hint = getString(R.string.email_id_hint)
            binding.etInput.setText(newValue.second)
            loginMode = 1
            applyInputMode(loginMode)

            if (newValue.first == 100) {
                binding.btnProceed.callOnClick()
            }
        } else {
            if (newValue.second == "GUEST") {
                binding.tvTitle.text = getString(R.string.sign_up_to_unlock)
            }
        }
    }


    interface LoginListener {
        fun onCredentialsSubmitted(credentials: String)
        fun onBackRequested()
    }

    /**
     * Copies the annotated string resource into a mutable builder and puts a ClickableSpan over
     * each range whose annotation key is "click", so only that part opens the terms page. Span
     * positions are read from the original text, which is the same text the builder holds.
     */
    private fun setupTermsText() {
        val spannedText = getText(R.string.str_terms_and_conditions_new) as SpannedString
        val spannableBuilder = SpannableStringBuilder(spannedText)

        spannedText.getSpans(0, spannedText.length, Annotation::class.java)?.forEach { annotation ->
            if (annotation.key == "click") {
                spannableBuilder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        ErrorLogger.openUrl(
                            requireContext(),
                            "https://app.example/termsOfUse.html"
                        )
                    }

                    override fun updateDrawState(drawState: TextPaint) {
                        super.updateDrawState(drawState)
                        drawState.isUnderlineText = true
                        drawState.color =
                            ContextCompat.getColor(requireContext(), R.color.colorAccent)
                    }
                }, spannedText.getSpanStart(annotation), spannedText.getSpanEnd(annotation), 33)
            }
        }

        // LinkMovementMethod lets the ClickableSpan receive taps, and a highlight colour of 0
        // removes the pressed-state background.
        binding.tvTerms.text = spannableBuilder
        binding.tvTerms.movementMethod = LinkMovementMethod.getInstance()
        binding.tvTerms.highlightColor = 0
    }

    /**
     * The button starts disabled. applyInputMode runs before the watcher is added, so its
     * setText("") in mobile mode does not reach the watcher.
     */
    private fun setupLoginViews() {
        binding.tvTitle.text = getString(R.string.login_or_signup)
        binding.btnProceed.setButtonEnabled(false)
        binding.btnProceed.setLoadingState(
            show = false,
            text = getString(R.string.proceed_securely),
            drawableResId = R.drawable.ic_lock_new
        )

        applyInputMode(loginMode)

        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Strips any typed or pasted "+", because the country code view supplies its own.
                // The setText call fires this watcher again, but the second pass finds no "+" and
                // stops.
                if (s?.toString()?.contains("+") == true) {
                    binding.etInput.setText(s.toString().replace("+", ""))
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Any non-empty text enables the button and hides the error. Format checks wait
                // until submit.
                updateSubmitButtonState()
            }
        })
    }

    /**
     * Checks the network first, then validates by mode: exactly 1 means email, any other value
     * means mobile. Invalid input shows a shaken error and the listener is not called. Valid input
     * goes to the listener as raw text, without the country code.
     */
    private fun submitCredentials() {
        if (!isNetworkAvailable()) {
            showMessage(R.string.no_internet_error_on_login_page)
            return
        }
        val input = binding.etInput.text.toString()
        if (loginMode == 1) { // Email mode
            if (!input.isValidEmail()) {
                binding.tvErrorInfo.visibility = View.VISIBLE
                binding.tvErrorInfo.text = getString(R.string.invalid_error_info)
                binding.tvErrorInfo.shake()
            } else {
                listener?.onCredentialsSubmitted(input)
            }
        } else { // Mobile mode
            val isValid =
                input.isValidMobile(mobileRegex)
            if (!isValid) {
                binding.tvErrorInfo.visibility = View.VISIBLE
                binding.tvErrorInfo.text = getString(R.string.invalid_mobile_info)
                binding.tvErrorInfo.shake()
            } else {
                listener?.onCredentialsSubmitted(input)
            }
        }
    }

    /**
     * Order matters. Injection must come before ViewModelProvider uses vmFactory, and initialize
     * runs last because it reads viewModel.dataManager. The listener is null if the activity does
     * not implement LoginListener.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LoginV2Binding.inflate(inflater, container, false)
        activityComponent.inject(this)
        viewModel = ViewModelProvider(this, vmFactory)[OtpLoginViewModel::class.java]
        listener = activity as? LoginListener
        initialize(binding.root)
        return binding.root
    }

    override fun initialize(root: View) {
        arguments?.let {
            showAlternateOptions = it.getInt("param_to_show_alternate_options")
            isRetryViaCallEnabled = it.getInt("param_is_retry_via_call_enabled")
            isMobileVerificationRequired = it.getInt("param_is_mobile_verification_required")
        }
        // The pattern is compiled once here and is null when the settings or the pattern are
        // absent. A malformed pattern makes the Regex constructor throw.
        mobileRegex = viewModel.dataManager.getOrgSettings()?.data?.mobileRegex?.let { Regex(it) }
        setupLoginViews()
        setupTermsText()
        setupListeners()
    }

    /**
     * The country code and divider are visible only for mode 0, and any other value gets the email
     * layout. The country text is "+" plus countryISO, or just "+" when that is missing. Mode 0
     * clears the field on every call.
     */
    private fun applyInputMode(newMode: Int) {
        binding.tvCountryCode.setVisibility((newMode == 0).toVisibility())
        binding.viewDivider.setVisibility((newMode == 0).toVisibility())
        binding.tvCountryCode.text =
            "+" + (viewModel.dataManager.getOrgSettings()?.data?.countryISO ?: "")
        if (newMode == 0) {
            binding.etInput.setText("")
            binding.etInput.inputType = InputType.TYPE_CLASS_PHONE
            binding.etInput.keyListener = DigitsKeyListener.getInstance("0123456789")
            binding.etInput.hint = getString(R.string.label_mobile_number_hint)
            updateSubtitle(newMode)
        } else {
            updateSubtitle(newMode)
            binding.etInput.filters = arrayOf(InputFilter.LengthFilter(50))
            binding.etInput.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            binding.etInput.hint = getString(R.string.email_id_hint)
        }
    }

    private fun setupListeners() {
        binding.btnProceed.setOnClickListener {
            submitCredentials()
        }
    }

    /**
     * When showAlternateOptions is not yes, the subtitle is a clickable prompt that toggles the
     * mode. Otherwise plain text is set directly and message stays null, so the later assignment
     * is skipped. The movement method is set in both cases.
     */
    private fun updateSubtitle(mode: Int) {
        val message: SpannableStringBuilder? = if (mode == 0) {
            // Mobile mode
            if (!showAlternateOptions.isYes()) {
                buildPromptText(false)
            } else {
                binding.tvSubtitle.text = getString(R.string.enter_your_mobile_number)
                null

            }

        } else {
            // Email mode
            if (!showAlternateOptions.isYes()) {
                buildPromptText(true)
            } else {
                binding.tvSubtitle.text = getString(R.string.enter_your_email_address)
                null
            }
        }
        message?.let {
            binding.tvSubtitle.text = it
        }

        binding.tvSubtitle.movementMethod = LinkMovementMethod.getInstance()
        binding.tvSubtitle.highlightColor = 0
    }

    private fun updateSubmitButtonState() {
        val text = binding.etInput.text.toString()
        if (text.length > 0) {
            binding.tvErrorInfo.visibility = View.GONE
            binding.btnProceed.setButtonEnabled(true)
        } else {
            binding.btnProceed.setButtonEnabled(false)
        }
    }

    /**
     * Chooses the prompt resource for the current mode and makes each "click"-annotated range a
     * link to the other mode. After the flip, applyInputMode calls updateSubtitle, which builds a
     * fresh prompt for the new mode.
     */
    private fun buildPromptText(isEmailMode: Boolean): SpannableStringBuilder {
        val resId = if (isEmailMode)
            R.string.please_enter_your_email_address
        else
            R.string.please_enter_your_mobile_number

        val spannedText = getText(resId) as SpannedString
        val spannableBuilder = SpannableStringBuilder(spannedText)

        spannedText.getSpans(0, spannedText.length, Annotation::class.java)?.forEach { annotation ->
            if (annotation.key == "click") {
                spannableBuilder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Clicking the link toggles between email and mobile input
                        if (isEmailMode) {
                            binding.tvCountryCode.setVisibility(View.VISIBLE)
                            binding.viewDivider.setVisibility(View.VISIBLE)
                            binding.tvErrorInfo.visibility = View.GONE
                            binding.etInput.inputType = InputType.TYPE_CLASS_PHONE
                            binding.etInput.keyListener = DigitsKeyListener.getInstance("0123456789")
                            binding.etInput.hint = getString(R.string.label_mobile_number_hint)
                            // 1 - loginMode flips 1 to 0 and 0 to 1. From email, applyInputMode(0)
                            // then clears the field.
                            loginMode = 1 - loginMode
                            applyInputMode(loginMode)
                        } else {
                            binding.tvErrorInfo.visibility = View.GONE
                            binding.tvCountryCode.setVisibility(View.GONE)
                            binding.viewDivider.setVisibility(View.GONE)
                            // Clearing here keeps a typed phone number from carrying over into
                            // email mode, because applyInputMode's email branch does not clear the
                            // field.
                            binding.etInput.setText("")
                            binding.etInput.filters = arrayOf(InputFilter.LengthFilter(50))
                            binding.etInput.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            binding.etInput.hint = getString(R.string.label_email_id_hint)
                            loginMode = 1 - loginMode
                            applyInputMode(loginMode)
                        }
                    }

                    override fun updateDrawState(drawState: TextPaint) {
                        super.updateDrawState(drawState)
                        drawState.isUnderlineText = true
                        drawState.color =
                            ContextCompat.getColor(requireContext(), R.color.colorAccent)
                    }
                }, spannedText.getSpanStart(annotation), spannedText.getSpanEnd(annotation), 33)
            }
        }
        return spannableBuilder
    }
}
