/*
 * Runs the login flow as a three-page view pager: an options page, a credentials page and an OTP
 * verification page, reached by string level names. On create it either redirects to the splash
 * screen or loads organisation settings, from the view model's cache or a network fetch. Only then
 * does it build the pager, so every navigation call depends on that build having run. Deep link
 * parameters choose the starting level and the data pushed into the pages, often after a 200 ms
 * delay. The pages call back through the listener interfaces to change level, finish, or submit an
 * OTP, which a lazily built presenter handles.
 */
package co.valmera.app.ui.common.loginV2

import adapters.HomePagerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import callbacks.BackPressHandler
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.splash.KSplashActivity
import com.truecaller.android.sdk.TrueProfile
import utils.AppConstants.OtpEventType
import utils.AppConstants.YesNo
import common.Status
import databinding.LoginBottomSheetBinding
import java.util.TimeZone
import utils.getCountryCode
import com.otpless.dto.OtplessResponse
import utils.ViewUtils

/**
 * Page indices are fixed by setupViewPager: 0 is LoginFragment, 1 is LoginCredentialsFragment, 2
 * is OtpVerificationFragment. The helpers below fetch pages by these indices with a safe cast, so
 * a reordered page list makes them silently do nothing.
 */
class LoginBottomSheetActivity : BaseActivity(),
    LoginFragment.Listener,
    LoginCredentialsFragment.LoginListener, OtpVerificationFragment.OtpFragmentListener,
    OtpVerificationFragment.OtpSubmitListener {
    /**
     * Assigned in onCreate before loadOrgSettings runs; any earlier access throws because it is
     * lateinit.
     */
    private lateinit var viewModel: OtpLoginViewModel
    /**
     * Stays null until loading finishes, and may still be null after a failed fetch, in which case
     * setupViewPager falls back to defaults.
     */
    private var orgSettings: OrgSettingsResponse? = null
    private lateinit var binding: LoginBottomSheetBinding
    /**
     * Written only by applyVerificationOnly for the verification_only level; otherwise it stays
     * null.
     */
    var entryPoint: String? = null
        private set

    companion object

    /**
     * Built on first use, which is the first onOTPSubmit; by then onCreate has set viewModel,
     * which the constructor needs.
     */
    private val presenter: OtpVerificationFragment.OtpSubmitListener by lazy {
        LoginPresenter(
            this,
            viewModel,
            null
        )
    }

    /**
     * Moves to the OTP page and hands the credential over under the "received" key that the
     * level_2 branch reads.
     */
    override fun onCredentialsSubmitted(credentials: String) {
        val bundle = Bundle().apply {
            putString("received", credentials)
        }
        navigateToLevel("level_2", bundle)
    }



    /**
     * Both paths end in setupViewPager, so the pager exists only after settings are cached or the
     * fetch has answered.
     */
    private fun loadOrgSettings(deeplinkModel: DeeplinkModel?) {
        val cachedOrgSettings = viewModel.getCachedOrgSettings()
        if (cachedOrgSettings != null) {
            Log.v(LoginBottomSheetActivity::class.java.simpleName, "OrgSettingsResponse found saved!!")
            orgSettings = cachedOrgSettings
            setupViewPager(deeplinkModel)
        } else {
            Log.v(LoginBottomSheetActivity::class.java.simpleName, "OrgSettingsResponse not found saved. Making API call!!")
            val orgId = getCountryCode()
            val timeZone = TimeZone.getDefault().id
            // The organisation id passed is the country code, and the time zone is the device
            // default id, for example "Asia/Kolkata".
            viewModel.fetchOrgSettings(orgId, timeZone).observe(this) { resource ->
                when (resource.status) {
                    Status.LOADING -> showLoading()
                    Status.SUCCESS -> {
                        hideLoading()
                        orgSettings = resource.data
                        setupViewPager(deeplinkModel)
                    }
                    // An error still builds the pager with whatever data came back; if that is
                    // null, the credentials page gets the all-NO defaults.
                    Status.ERROR -> {
                        hideLoading()
                        orgSettings = resource.data
                        setupViewPager(deeplinkModel)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The empty bundle has no prefilled value, so level_1 shows the credentials page without
     * filling it.
     */
    override fun onResendRequested() {
        val bundle = Bundle()
        navigateToLevel("level_1", bundle)
    }

    override fun onCancelRetry() {
        finish()
    }

    private fun setupViewPager(deeplinkModel: DeeplinkModel?) {
        // When credits are exhausted, stored access and refresh tokens are overwritten with empty
        // strings before any page is shown.
        if (ViewUtils.isTrue(orgSettings?.data?.creditsExhausted)) {
            viewModel.dataManager.setAccessToken("")
            viewModel.dataManager.setRefreshToken("")
        }
        // Deep link parameters map as follows: one is the start level, two is the credential
        // (data1), three is the entry point and four is the country extension. Without a deep link
        // this resolves to level_1 with nothing to prefill.
        var initialLevel = deeplinkModel?.paramOne ?: "level_1"
        val data = deeplinkModel?.paramTwo
        // This local shadows the entryPoint property, which is not changed here.
        val entryPoint = deeplinkModel?.paramThree
        val countryExt = deeplinkModel?.paramFour
        val extras = Bundle().apply {
            putString("data1", data)
            putString("entryPt", entryPoint)
            putString("countryExt", countryExt)
        }

        val adapter = HomePagerAdapter(supportFragmentManager).apply {
            //Fragment0
            addFragment(LoginFragment())

            //Fragment1
            addFragment(LoginCredentialsFragment.Factory.newInstance(orgSettings?.data ?: OrgSettingsResponse.OrgSettings().apply {
                // These defaults switch off every option on the credentials page and select login
                // type 0 when no settings data exists.
                toShowAlternateOption = YesNo.NO.value
                guestLoginEnabled = YesNo.NO.value
                isParentLoginAvailable = YesNo.NO.value
                loginType = 0 // Default flow
                isRetryViaCallEnabled = YesNo.NO.value
                isMobileVerificationRequired = YesNo.NO.value
                deviceCountry = null
            }))

            //Fragment2
            if(entryPoint == "search_student_screen") {
                // Only the "search_student_screen" entry point gets the student-linking OTP event
                // along with the country extension; every other case uses the login event with no
                // extension. Manual OTP defaults to YES without settings.
                addFragment(OtpVerificationFragment.newInstance(orgSettings?.data?.isManualOTP ?: YesNo.YES.value, OtpEventType.LINK_STUDENT_EVENT, countryExt))
            } else {
                addFragment(OtpVerificationFragment.newInstance(orgSettings?.data?.isManualOTP ?: YesNo.YES.value, OtpEventType.LOGIN_EVENT, null))
            }


        }
        // The adapter must be set before navigateToLevel, because every level looks pages up
        // through it.
        binding.viewPager.adapter = adapter
        navigateToLevel(initialLevel, extras)
    }

    /**
     * An unknown level string matches no branch and leaves the pager on its current page.
     */
    private fun navigateToLevel(level: String, extras: Bundle) {
        when (level) {
            "level_0" -> { // Login Option
                binding.viewPager.currentItem = 0
                // The deferred work re-checks isFinishing, because the activity may be finishing
                // by the time the 200 ms delay ends.
                Handler().postDelayed({
                    showLoginScreen()
                }, 200)
            }
            "level_1" -> { // Login Screen
                binding.viewPager.currentItem = 1
                // An explicit prefilled credential wins over the deep link's data1.
                val prefilled = extras.getString("param_prefilled_cred")
                    ?: extras.getString("data1")

                if(ViewUtils.isNotNullOrEmpty(prefilled)) {
                    Handler().postDelayed({
                        // Show & Prefill value (prefilled)
                        applyPrefilledLevel1(prefilled, extras)
                    }, 200)
                }
            }
            "level_2" -> { // OTP Verification
                binding.viewPager.currentItem = 2

                val received = extras.getString("received")

                // Unlike the other levels, the credential is set at once, with no delay.
                if(ViewUtils.isNotNullOrEmpty(received)) {
                    val otpVerificationFragment = (binding.viewPager.adapter as? HomePagerAdapter)?.getFragment(2) as? OtpVerificationFragment
                    otpVerificationFragment?.receivedCredentials = received
                }
            }
            "verification_only" -> { // Navigate/Jump directly to OTP Verification fragment
                // Marks the OTP page for call-based OTP and records the deep link entry point on
                // this activity.
                binding.viewPager.currentItem = 2
                val receivedCredentials = extras.getString("data1")
                val entryPoint = extras.getString("entryPt")
                if(ViewUtils.isNotNullOrEmpty(receivedCredentials)) {
                    Handler().postDelayed({
                        applyVerificationOnly(receivedCredentials, entryPoint)
                    }, 200)
                }
            }
            "continue_with_prefilled" -> { // Navigate/Jump directly to OTP Verification fragment
                // Fills both the credentials page and the OTP page, with call OTP turned off.
                binding.viewPager.currentItem = 2

                val receivedCredentials = extras.getString("data1")
                if(ViewUtils.isNotNullOrEmpty(receivedCredentials)) {
                    Handler().postDelayed({
                        applyPrefilledContinue(receivedCredentials, extras)
                    }, 200)
                }
            }
        }
    }

    override fun onPrefilledCredentials(extras: Bundle) {
        navigateToLevel("level_1", extras)
    }

    /**
     * A null credential leaves the bundle empty, so level_1 opens without prefilling.
     */
    override fun showLevel1WithCredential(fetchedCredential: String?) {
        val extras = Bundle().apply {
            if(fetchedCredential != null) putString("param_prefilled_cred", fetchedCredential)
        }
        navigateToLevel("level_1", extras)
    }

    override fun onPrefilledCredential(credential: String?) {
        showLevel1WithCredential(credential)
    }

    /**
     * Any exception during the lookup gives null, which callers treat as having no page to
     * delegate to.
     */
    private fun getCurrentLoginFragment(): LoginNavigator? {
        return try {
            (binding.viewPager.adapter as? HomePagerAdapter)?.getFragment(binding.viewPager.currentItem) as? LoginNavigator
        } catch (e: Exception) {
            null
        }
    }

    override fun onOTPSubmit(
        credential: String?,
        otp: String?,
        otpChannel: Int,
        sessionId: Long,
        useCallOtp: Boolean,
        trueProfile: TrueProfile?,
        response: OtplessResponse?
    ) {
        // Only the first five arguments are forwarded; the profile and the OTPless answer are
        // ignored.
        presenter.onOTPSubmit(credential, otp, otpChannel, sessionId, useCallOtp)
    }

    /**
     * Calls the superclass back handling directly and skips this class's override, so it does not
     * route back into onRetryRequested.
     */
    override fun onBackRequested() {
        super.onBackPressed()
    }

    private fun showLoginScreen() {
        if (!isFinishing) {
            val loginFragment = (binding.viewPager.adapter as? HomePagerAdapter)?.getFragment(0) as? LoginFragment
            loginFragment?.updateSubtitle(true)
        }
    }

    private fun applyVerificationOnly(prefilled: String?, entryPoint: String?) {
        if (!isFinishing) {
            val otpFragment = (binding.viewPager.adapter as? HomePagerAdapter)?.getFragment(2)
            (otpFragment as? OtpVerificationFragment)?.run {
                useCallOtp = true
                receivedCredentials = prefilled
            }
            this.entryPoint = entryPoint
        }
    }

    /**
     * The flow code defaults to 100. A deep link level_1 with data1 "x" has no flow key, so the
     * page gets Pair(100, "x"), while onActivityResult supplies 101.
     */
    private fun applyPrefilledLevel1(prefilled: String?, extras: Bundle) {
        if (!isFinishing) {
            // Set the prefilled credentials in the credentials step (page 1)
            val credentialsFragment = (binding.viewPager.adapter as? HomePagerAdapter)?.getFragment(1)
            (credentialsFragment as? LoginCredentialsFragment)?.prefilledCredentials =
                Pair(extras.getInt("param_navigation_flow", 100), prefilled)
        }
    }

    /**
     * Here the flow default is 101, not 100.
     */
    private fun applyPrefilledContinue(prefilled: String?, extras: Bundle) {
        if (!isFinishing) {
            val credentialsFragment = (binding.viewPager.adapter as? HomePagerAdapter)?.getFragment(1)
            (credentialsFragment as? LoginCredentialsFragment)?.prefilledCredentials =
                Pair(extras.getInt("param_navigation_flow", 101), prefilled)
            // Now, handle the OTP verification (OtpVerificationFragment is Fragment2)
            val otpFragment = (binding.viewPager.adapter as? HomePagerAdapter)?.getFragment(2)
            (otpFragment as? OtpVerificationFragment)?.run {
                useCallOtp = false
                receivedCredentials = prefilled
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1378 with RESULT_OK is handled here. If that result lacks
        // "param_email_num", nothing happens and super is not called.
        if (requestCode == 1378 && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("param_email_num")?.let {
                val extras = Bundle().apply {
                    putString("param_prefilled_cred", it)
                    putInt("param_navigation_flow", 101)
                }
                navigateToLevel("level_1", extras)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onBackPressed() {
        // The elvis runs default back handling whenever the left side is null, including when the
        // current page is not a LoginNavigator.
        getCurrentLoginFragment()?.onRetryRequested() ?: super.onBackPressed()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LoginBottomSheetBinding.inflate(layoutInflater).also {
            binding = it
        }.root)

        // Injection must come before the ViewModelProvider call, because vmFactory is supplied by
        // injection.
        getActivityComponent().inject(this)
        viewModel = ViewModelProvider(this, vmFactory).get(OtpLoginViewModel::class.java)

        // Check if credits are exhausted, the user is logged in and sign-up was clicked as guest
        val savedOrgSettings = viewModel.dataManager.getOrgSettings()
        // Only when all three conditions hold is the flag cleared and the task replaced by the
        // splash screen. The return skips the pager setup completely.
        if (ViewUtils.isTrue(savedOrgSettings?.data?.creditsExhausted)
            && viewModel.isLoggedIn()
            && viewModel.isSignUpClickedGuest()) {

            // Reset the sign-up clicked flag
            viewModel.setSignUpClickedGuest(false)

            // Redirect to the KSplashActivity with the sign-up flag
            val intent = Intent(this, KSplashActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                putExtra("IS_SIGN_UP_CLICKED_GUEST_LOGIN", true) // Pass the flag
            }
            startActivity(intent)
            return
        }

        // The orientation is locked to portrait on every API level except exactly O.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        binding.leftButton.setOnClickListener {
            getCurrentLoginFragment()?.showLogin()
        }
        binding.rightButton.setOnClickListener {
            hideKeyboard()
        }

        // A missing extra, or one of another type, gives null, which leads to level_1 with no
        // prefilled data.
        val deeplinkModel = intent?.extras?.getParcelable<Parcelable>("DEEPLINK_MODEL") as? DeeplinkModel
        loadOrgSettings(deeplinkModel)
    }
}
