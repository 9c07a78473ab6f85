/*
 * Drives the one-time-password screen of the login flow for either a mobile number or an email
 * address. Setting receivedCredentials picks the channel and calls onViewSetup, which asks the
 * view model to send a code. observeOtpResponses handles the send result and starts a one-second
 * countdown chain through scheduleResendTick and updateResendViews. A code arrives either by
 * typing it and pressing verify, or through SmsBroadcastReceiver while the fragment is resumed.
 * verifyOtp then either returns the code to a LoginBottomSheetActivity as an activity result or
 * passes it to the host's OtpSubmitListener.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.valmera.app.R
import co.valmera.app.data.model.login_signup_otp.GenerateOtpResponse
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.truecaller.android.sdk.TrueProfile
import kotlin.properties.Delegates
import dialogs.LoginErrorDynamicBottomSheet
import common.ApiError
import co.valmera.app.ui.base.BaseFragment
import common.Status
import databinding.FragmentOtpVerificationBinding
import utils.ViewUtils
import utils.AppConstants
import utils.AppSignatureHelper
import com.otpless.dto.OtplessResponse

class OtpVerificationFragment : BaseFragment(), LoginNavigator {

    /**
     * Kept so showErrorBottomSheet can dismiss the previous sheet before showing a new one, so at
     * most one of these sheets is open.
     */
    var loginErrorSheet: LoginErrorDynamicBottomSheet? = null

    /**
     * Created in onCreateView and cleared in onDestroy. onResume registers it and onPause
     * unregisters it only while it is non-null.
     */
    private var smsReceiver: SmsBroadcastReceiver? = null
    /**
     * Starts as YES, is replaced by the argument in onViewSetup, and is replaced again by a valid
     * isManualOtp from the send response. Zero blocks manual entry for mobile codes.
     */
    private var manualOtpFlag = AppConstants.YesNo.YES.value
    /**
     * Holds 0 until a successful send stores the server's session id. That value goes into the
     * activity result or onOTPSubmit.
     */
    private var sessionId: Long = 0
    /**
     * The extra 1 offsets the decrement at the start of scheduleResendTick, so the first visible
     * value is 45.
     */
    private var resendCountdown = 45 + 1
    /**
     * Counts countdowns that ran out. It is reset in onViewSetup, passed to the resend calls, and
     * compared against retryOtpLimit.
     */
    var attemptCount = 0
    var countryCode: String? = null
    /**
     * Replaced by the org settings' retryOtpCount in onViewSetup.
     */
    private var retryOtpLimit = AppConstants.YesNo.NO.value
    private val alternateOptionState = AppConstants.YesNo.NO.value
    var mobileDescription: String? = null
    var emailDescription: String? = null
    private var otpHeading: String? = null
    /**
     * Created lazily by scheduleResendTick and shared with onStop, which cancels the pending tick
     * through it.
     */
    var handler: Handler? = null
    var pendingResendRunnable: Runnable? = null

    /**
     * Acts only while the fragment is added and visible, so a value set at any other time is
     * ignored. A value that passes ViewUtils.isValidEmail selects the email channel; anything
     * else, including null, selects mobile. onViewSetup then resets the screen and requests a new
     * code.
     */
    var receivedCredentials: String? by Delegates.observable<String?>(null) { _, _, newValue ->
        if (isAdded && isVisible) {
            credential = newValue
            isEmailOtp = ViewUtils.isValidEmail(credential)
            if (isEmailOtp) {
                otpChannel = 1
            }
            isMobileOtp = isEmailOtp.not()
            onViewSetup(null)
        }
    }
    /**
     * Implemented by the host context; onAttach sets the field to null when it is not implemented,
     * which turns these calls into no-ops.
     */
    interface OtpFragmentListener {
        fun onBackRequested()
        fun onPrefilledCredentials(data: Bundle)
        fun onResendRequested()
        fun onCancelRetry()
    }
    /**
     * The defaults let callers omit fields; verifyOtp passes everything except the Truecaller
     * profile and the OTPless response.
     */
    interface OtpSubmitListener {
        fun onOTPSubmit(
            credential: String? = "",
            otp: String? = "",
            otpChannel: Int,
            sessionId: Long = -1,
            useCallOtp: Boolean = false,
            trueProfile: TrueProfile? = null,
            response: OtplessResponse? = null
        )
    }

    private lateinit var viewModel: OtpLoginViewModel
    private var listener: OtpFragmentListener? = null
    private var otpSubmitListener: OtpSubmitListener? = null
    var useCallOtp = false

    private var isEmailOtp = false
    private var isMobileOtp = false
    private var resendOnStart = false
    // 0 = mobile, 1 = email
    private var otpChannel = 0
    /**
     * Only enables or disables the verify button; the four-character check happens on click.
     */
    private val otpTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            refreshVerifyButton()
        }
    }
    private var credential: String? = null
    /**
     * Copied from the LoginBottomSheetActivity entry point in verifyOtp; a non-null value selects
     * the activity-result path.
     */
    private var sessionToken: String? = null

    companion object {
        /**
         * The three argument keys are read back in onViewSetup. A missing manual flag reads as 0
         * there.
         */
        fun newInstance(manualOtpEnabled: Int, otpEventType: AppConstants.OtpEventType, countryISO: String?): OtpVerificationFragment {
            return OtpVerificationFragment().apply {
                arguments = Bundle().apply {
                    putInt("param_manual_otp", manualOtpEnabled)
                    putString("PARAM_OTP_EVENT_TYPE", otpEventType.eventType)
                    putString("PARAM_COUNTRY_EXT", countryISO)
                }
            }
        }
    }

    lateinit var otpBinding: FragmentOtpVerificationBinding
    var otpEventType: String? = null

    /**
     * A host that implements neither interface leaves both listeners null, so back, resend and
     * submit requests are silently dropped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OtpFragmentListener
        otpSubmitListener = context as? OtpSubmitListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        otpBinding = FragmentOtpVerificationBinding.inflate(inflater, container, false)
        val root: View = otpBinding.root
        // Injection has to run before the ViewModelProvider line because that line uses the
        // injected vmFactory.
        getActivityComponent().inject(this)
        viewModel = ViewModelProvider(this, vmFactory).get(OtpLoginViewModel::class.java)
        // The observer is registered before onViewSetup, which can start a send when a credential
        // and event type are already set.
        observeOtpResponses()
        onViewSetup(root)
        smsReceiver = SmsBroadcastReceiver()

        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        smsReceiver = null
    }

    /**
     * Both entry points go back when the code was requested by call, and otherwise ask the host to
     * resend.
     */
    override fun onRetryRequested() = showLogin()

    override fun showLogin() {
        if (useCallOtp) {
            listener?.onBackRequested()
        } else {
            listener?.onResendRequested()
        }
    }

    override fun onPause() {
        super.onPause()
        smsReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
    }

    override fun onResume() {
        super.onResume()
        // Restarts the SMS Retriever on every resume, then listens for local broadcasts with the
        // "INTENT_FILTER_SMS" action. This pairs with the unregister in onPause.
        smsReceiver?.let { s ->
            startSmsRetriever()
            LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(s, IntentFilter("INTENT_FILTER_SMS"))
        }
    }

    override fun onStart() {
        super.onStart()
        // Resumes a countdown that onStop interrupted. scheduleResendTick decrements once more
        // before posting the next tick.
        if (resendOnStart) {
            resendOnStart = false
            scheduleResendTick(false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels the pending tick so the countdown does not run while the fragment is stopped.
        pendingResendRunnable?.let { runnable -> handler?.removeCallbacks(runnable) }
        resendOnStart = true
    }

    /**
     * Resets the screen for a fresh code: it clears the input, hides the limit message, zeroes
     * attemptCount and disables verify. It then reloads org settings and arguments, and requests a
     * code once both credential and otpEventType are non-null. It runs from onCreateView and again
     * for each credential received.
     */
    override fun onViewSetup(view: View?) {
        bindClickListeners()
        viewModel.setEnteredInputIfNeeded(getDeviceId())
        otpBinding.etOtp.requestFocus()
        otpBinding.etOtp.setText("")
        otpBinding.tvRetryLimitReached.visibility = View.GONE
        attemptCount = 0
        ViewUtils.enableView(otpBinding.llVerifyOtp, false)
        otpBinding.llVerifyOtp.setState(false, getString(R.string.verify_otp), R.drawable.ic_lock_new)
        // This line overrides any channel chosen earlier. Email is chosen only when the mobile
        // flag is false, so with neither flag set the channel is 1.
        otpChannel = if (!isMobileOtp) 1 else 0

        viewModel.dataManager.getOrgSettings()?.let {
            it.data?.apply {
                this@OtpVerificationFragment.countryCode = this.countryISO
                retryOtpLimit = this.retryOtpCount
                mobileDescription = this.otpDescriptionForMobile
                emailDescription = this.otpDescriptionForEmail
                otpHeading = this.otpHeading
            }
        }
        // Arguments are read after org settings, so a non-empty country argument replaces the org
        // countryISO.
        arguments?.let { bundle ->
            manualOtpFlag = bundle.getInt("param_manual_otp")
            otpEventType = bundle.getString("PARAM_OTP_EVENT_TYPE")
            if (ViewUtils.isNotNullAndEmpty(bundle.getString("PARAM_COUNTRY_EXT"))) {
                countryCode = bundle.getString("PARAM_COUNTRY_EXT")
            }
        }
        if (isMobileOtp || isEmailOtp) {
            val str1 = "<font color='#000000'>"
            val str2 = "</font>"
            // For a mobile number the country code is prefixed. For example, countryCode "1" and
            // credential "5550001111" display as "+1-5550001111" inside the black font tag.
            val displayCredential = if (isMobileOtp) "+$countryCode-$credential" else credential
            val colored = str1 + displayCredential + str2
            val resourceText = getString(R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91, colored)
            // Html.fromHtml with a mode flag exists only from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                otpBinding.tvOtpSentTo.text = Html.fromHtml(resourceText, Html.FROM_HTML_MODE_LEGACY)
            } else {
                otpBinding.tvOtpSentTo.text = Html.fromHtml(resourceText)
            }
            if (isMobileOtp) {
                otpBinding.tvVerifyTitle.text = getString(R.string.verify_your_mobile_number)
            } else {
                otpBinding.tvVerifyTitle.text = getString(R.string.verify_your_email_address)
            }
        }
        credential?.let { data ->
            otpEventType?.let { event ->
                viewModel.getBaseViewModel().appVersionCode.let { languageCode ->
                    viewModel.sendOtp(data, languageCode, otpChannel, false, event, countryCode ?: "")
                }
            }
        }
        // Removing before adding keeps a single watcher even though onViewSetup runs more than
        // once.
        otpBinding.etOtp.removeTextChangedListener(otpTextWatcher)
        otpBinding.etOtp.addTextChangedListener(otpTextWatcher)
    }

    private fun bindClickListeners() {
        // setOnClickListener replaces any earlier listener, so repeated onViewSetup calls do not
        // stack handlers.
        otpBinding.tvResendOtp.setOnClickListener { onResendClick() }
        otpBinding.etOtp.setOnClickListener { view -> view.requestFocus() }
        otpBinding.llVerifyOtp.setOnClickListener { onVerifyClicked() }
        otpBinding.tvCallOtp.setOnClickListener { onCallClick() }
        otpBinding.tvOtpInfo.setOnClickListener { showContactInfo() }
    }

    private fun showErrorBottomSheet(title: String, description: String) {
        loginErrorSheet?.dismiss()
        // The first callback asks the host to cancel the retry. The second finishes this activity
        // and every activity below it in the same task.
        val sheet = LoginErrorDynamicBottomSheet(
            title,
            description,
            {
                listener?.onCancelRetry()
            },
            {
                requireActivity().finishAffinity()
            }
        )
        loginErrorSheet = sheet
        sheet.show(childFragmentManager, "LoginErrorDynamicBottomSheet")
    }

    /**
     * Offers an alternative to the failed send: retry asks the host to resend, and the other
     * option hands the host a bundle with "param_prefilled_cred" set to "1".
     */
    private fun showTruecallerDialog() {
        dialogs.AlternateLoginDialog(
            requireContext(),
            null,
            object : dialogs.AlternateLoginDialog.Callback {
                override fun onRetry() {
                    listener?.onResendRequested()
                }

                override fun onUsePrefilledCredential() {
                    listener?.onPrefilledCredentials(Bundle().apply {
                        putString("param_prefilled_cred", "1")
                    })
                }
            },
        ).apply {
            if (!isShowing) {
                show()
            }
        }
    }

    /**
     * Each value is one more than the first second shown: true gives 16, so the countdown shows 15
     * first; false gives 46, so it shows 45 first.
     */
    private fun setResendDelay(resetToZero: Boolean) {
        resendCountdown = if (resetToZero) 15 + 1 else 45 + 1
    }

    /**
     * Success and failure are only logged; the code itself is delivered through the local
     * broadcast handled by SmsBroadcastReceiver.
     */
    private fun startSmsRetriever() {
        val client = SmsRetriever.getClient(requireActivity())
        val task = client.startSmsRetriever()
        task.addOnSuccessListener { Log.e("SMS", "success") }
        task.addOnFailureListener { Log.d("SMS", "failure") }
    }

    /**
     * Decrements first, cancels any pending tick so only one chain runs, then posts the next tick
     * one second later. Starting from 46, ticks show 45 down to 1. The tick that sees 0 increments
     * attemptCount and shows the resend views. A tick that runs while the fragment is not added
     * and visible stops the chain without rescheduling.
     */
    private fun scheduleResendTick(mobileOtpLogin: Boolean) {
        resendCountdown--
        pendingResendRunnable?.let { runnable -> handler?.removeCallbacks(runnable) }
        val tick = Runnable {
            if (isAdded && isVisible) {
                if (resendCountdown <= 0) {
                    attemptCount++
                    updateResendViews(true)
                } else {
                    otpBinding.tvResendTimer.visibility = View.VISIBLE
                    otpBinding.tvResendTimer.setTextColor(resources.getColor(R.color.gray100))
                    if (mobileOtpLogin) {
                        otpBinding.tvResendTimer.text = getString(R.string.retry_via_call_in_seconds, resendCountdown.toString())
                    } else {
                        otpBinding.tvResendTimer.text = getString(R.string.resend_code_in, resendCountdown.toString())
                    }
                    scheduleResendTick(mobileOtpLogin)
                }
            }
        }
        pendingResendRunnable = tick
        (handler ?: Handler().also { handler = it }).postDelayed(tick, 1000)
    }

    /**
     * When shouldShow is false, the resend link and the call options are hidden. The limit message
     * appears once attemptCount reaches retryOtpLimit; for example, with a limit of 3 it appears
     * after the third countdown runs out. That message is not hidden again here.
     */
    private fun updateResendViews(shouldShow: Boolean) {
        if (attemptCount >= retryOtpLimit) {
            otpBinding.tvRetryLimitReached.visibility = View.VISIBLE
        }
        if (shouldShow) {
            otpBinding.tvResendTimer.visibility = View.GONE
        }
        otpBinding.tvResendOtp.visibility = ViewUtils.toVisibility(shouldShow)
        if (alternateOptionState == AppConstants.YesNo.YES.value) {
            otpBinding.tvCallOtp.visibility = ViewUtils.toVisibility(shouldShow)
            otpBinding.viewCallDivider.visibility = ViewUtils.toVisibility(shouldShow)
        }
    }

    private fun refreshVerifyButton() {
        if (otpBinding.etOtp.text.toString().isNotEmpty()) {
            ViewUtils.enableView(otpBinding.llVerifyOtp, true)
        } else {
            ViewUtils.enableView(otpBinding.llVerifyOtp, false)
        }
    }

    private fun onVerifyClicked() {
        // Manual entry is blocked when disabled for mobile OTP, except for the test account
        if (credential != "5550100000" && manualOtpFlag == 0 && otpChannel == 0) {
            showToast(R.string.manual_entry_otp_has_been_disabled_by_app_owner)
        } else {
            val otpInput = otpBinding.etOtp.text.toString()
            // Exactly four characters are required. Empty input shows the "valid OTP" message, and
            // any other length shows the wrong-OTP message.
            if (otpInput.isNotEmpty() && otpInput.length == 4) {
                // Setting the countdown to 0 makes the next pending tick finish the countdown and
                // show the resend views.
                resendCountdown = 0
                verifyOtp(otpInput)
            } else {
                otpBinding.tvErrorInfo.visibility = View.VISIBLE
                if (otpInput.isEmpty()) {
                    otpBinding.tvErrorInfo.text = getString(R.string.please_enter_valid_otp)
                } else {
                    otpBinding.tvErrorInfo.text = getString(R.string.wrong_otp)
                }
                ViewUtils.highlightError(otpBinding.tvErrorInfo)
                // The resend and call options stay hidden for two seconds while the error is
                // visible. Afterwards only the resend link returns, and only when the countdown
                // has finished.
                otpBinding.tvResendOtp.visibility = View.GONE
                otpBinding.tvCallOtp.visibility = View.GONE
                otpBinding.viewCallDivider.visibility = View.GONE
                Handler().postDelayed({
                    otpBinding.tvErrorInfo.visibility = View.GONE
                    if (resendCountdown <= 0) {
                        if (alternateOptionState == AppConstants.YesNo.YES.value) {
                            otpBinding.tvCallOtp.visibility = View.VISIBLE
                            otpBinding.viewCallDivider.visibility = View.VISIBLE
                        }
                        otpBinding.tvResendOtp.visibility = View.VISIBLE
                    }
                }, 2000)
            }
        }
    }

    /**
     * With a non-null entry point on a LoginBottomSheetActivity, the code is returned as an
     * activity result and the activity finishes without calling the listener. Otherwise the button
     * shows a loading state and the credential is saved as the login mobile or login email, with
     * the other cleared. The host's OtpSubmitListener then receives the code, and the button is
     * reset 800 ms later. With a null credential the loading state stays and nothing is submitted.
     */
    private fun verifyOtp(otp: String) {
        hideKeyboard()
        val activity = activity as? LoginBottomSheetActivity
        sessionToken = activity?.entryPoint
        if (sessionToken == null) {
            otpBinding.llVerifyOtp.setLoadingState(true, if (isEmailOtp) getString(R.string.verifying_email) else getString(R.string.verifying_mobile_no))
        } else {
            val result = Bundle()
            result.putString("param_otp_token", otp)
            result.putLong("param_session_id", sessionId)
            // The two flags are exclusive when a channel was set, so exactly one of them is 1.
            result.putInt("param_via_sms", if (isMobileOtp) 1 else 0)
            result.putInt("param_via_email", if (isEmailOtp) 1 else 0)
            val resultIntent = Intent()
            resultIntent.putExtras(result)
            activity?.setResult(Activity.RESULT_OK, resultIntent)
            activity?.finish()
            return
        }
        credential?.let { data ->
            if (isMobileOtp) {
                viewModel.dataManager.setLoginMobile(data)
                viewModel.dataManager.setLoginEmail("")
            } else {
                viewModel.dataManager.setLoginMobile("")
                viewModel.dataManager.setLoginEmail(data)
            }
            otpSubmitListener?.onOTPSubmit(
                credential = data,
                otp = otp,
                otpChannel = otpChannel,
                sessionId = sessionId,
                useCallOtp = useCallOtp,
            )
            Handler().postDelayed({
                if (isAdded || isVisible) {
                    otpBinding.llVerifyOtp.setState(false, getString(R.string.verify_otp), R.drawable.ic_lock_new)
                }
            }, 800)
        }
    }

    /**
     * Returns the first signature from AppSignatureHelper, or an empty string when it yields none.
     */
    private fun getDeviceId(): String {
        val appSignatureHelper = AppSignatureHelper(requireContext())
        return appSignatureHelper.getAppSignatures().firstOrNull() ?: ""
    }

    private fun observeOtpResponses() {
        viewModel.getGenerateOtpLiveData().observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    // While a send is loading, a missing network only shows a toast. Otherwise the
                    // resend and call options are hidden until the countdown finishes.
                    if (!isNetworkConnected()) {
                        showToast(R.string.no_internet_error)
                    } else {
                        updateResendViews(false)
                        showToast(R.string.lbl_otp_generate_msg)
                    }
                }
                Status.SUCCESS -> {
                    // A successful send stores the session id and any manual flag, then restarts
                    // the 45-second countdown.
                    resource.data?.let { handleOtpResponse(it) }
                    setResendDelay(false)
                    scheduleResendTick(false)
                }
                Status.ERROR -> {
                    val error = resource.error
                    // Errors are handled only when they carry a retrofitException; any other error
                    // leaves the screen unchanged.
                    if (error != null) {
                        val apiError = error as ApiError
                        apiError.retrofitException?.let { errorResponse ->
                            val creditsExhausted = viewModel.dataManager?.getOrgSettings()?.data?.creditsExhausted
                            // Code 402 while org settings report exhausted credits opens the error
                            // sheet. Its title and description come from data.error in the error
                            // body, and are empty strings when those fields are absent.
                            if (ViewUtils.isTrue(creditsExhausted) && errorResponse.errorCode == 402 && ViewUtils.isNotNullAndEmpty(errorResponse.errorJsonObject.toString())) {
                                val errorData = errorResponse.errorJsonObject?.optJSONObject("data")?.optJSONObject("error")
                                val title = errorData?.optString("title") ?: ""
                                val description = errorData?.optString("description") ?: ""
                                showErrorBottomSheet(title, description)
                            } else {
                                when {
                                    // Code 424 offers the alternative login dialog only if no
                                    // alternative was used yet and the org setting allows it.
                                    // Every other error shows the server's message.
                                    viewModel.isAlternateOptionUsed().not() && errorResponse.errorCode == 424 -> {
                                        val showAlternateOption = viewModel.dataManager.getOrgSettings().let {
                                            it?.data?.toShowAlternateOption
                                        }
                                        if (ViewUtils.readBooleanFromInt(showAlternateOption)) {
                                            showTruecallerDialog()
                                        } else {
                                            onError(apiError.retrofitException?.errorMessage)
                                        }
                                    }
                                    else -> {
                                        onError(apiError.retrofitException?.errorMessage)
                                    }
                                }
                            }
                        }
                    }
                }
                else -> Unit
            }
        })
    }

    /**
     * Puts the received code into the input field so it is visible, then verifies it exactly as a
     * manual submit would.
     */
    private fun submitOtp(otp: String) {
        otpBinding.etOtp.setText(otp)
        verifyOtp(otp)
    }

    private fun handleOtpResponse(response: GenerateOtpResponse) {
        sessionId = response.sessionId
        // The server can change manualOtpFlag only with a value that ViewUtils.isValidFlag
        // accepts; otherwise the argument value stays.
        if (ViewUtils.isValidFlag(response.isManualOtp)) {
            manualOtpFlag = response.isManualOtp
        }
    }

    /**
     * Requests the code by call, with the fourth argument true, when the alternate option is
     * enabled; otherwise it only shows a not-available message.
     */
    private fun onCallClick() {
        if (alternateOptionState == AppConstants.YesNo.YES.value) {
            credential?.let { data ->
                viewModel.getBaseViewModel().appVersionCode.let { languageCode ->
                    viewModel.resendOtpViaVoice(data, languageCode, otpChannel, true, otpEventType, attemptCount, countryCode ?: "")
                }
            }
        } else {
            showMessage(R.string.this_feature_not_available)
        }
    }

    /**
     * Hides the link at once so it cannot be tapped twice. It then makes the same view-model
     * request as onCallClick, with the fourth argument false.
     */
    private fun onResendClick() {
        otpBinding.tvResendOtp.visibility = View.GONE
        credential?.let { data ->
            viewModel.getBaseViewModel().appVersionCode.let { languageCode ->
                viewModel.resendOtpViaVoice(data, languageCode, otpChannel, false, otpEventType, attemptCount, countryCode ?: "")
            }
        }
    }

    /**
     * Uses the email or mobile description from org settings, which onViewSetup loaded, together
     * with the org heading.
     */
    private fun showContactInfo() {
        val description = if (isEmailOtp) emailDescription else mobileDescription
        dialogs.OtpInfoDialog(requireContext(), description, otpHeading).show()
    }

    /**
     * Declared inner so it can call submitOtp on this fragment. A missing or null "PARAM_SMS"
     * extra falls through to a prompt to enter the code by hand.
     */
    inner class SmsBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("PARAM_SMS")) {
                intent.getStringExtra("PARAM_SMS")?.let { extracted ->
                    submitOtp(extracted)
                    return
                }
            }
            showMessage(R.string.please_enter_otp)
        }
    }
}
