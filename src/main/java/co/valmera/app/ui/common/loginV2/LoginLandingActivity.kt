/*
 * Runs the login landing screen: it either forwards a signed-in user to the right home screen or
 * shows the sign-in options. Those options are saved-login continue, mobile or email entry, the
 * account hint picker, guest login, Truecaller and OTPless. onCreate reads the launch extras,
 * wires the view model and SDKs, and then runs setupLoginFlow at once or after org settings are
 * fetched. setupLoginFlow copies org settings into fields, binds clicks, prepares the entry views
 * and routes ACTION_VIEW app links into extras that navigateToHomeScreen copies onward. SDK and
 * picker results funnel into OtpSubmitHandler or openLoginRegistration. onResume, applyForceUpdate
 * and onActivityResult share appUpdateManager to drive Play in-app updates.
 */
package co.valmera.app.ui.common.loginV2

import analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Annotation
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.antmedia.TrialLiveClassData
import co.valmera.app.data.model.base.ForceUpdateModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.ui.parent.home.ParentHomeActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.otpless.views.OtplessManager
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope
import config.AppConfig
import config.BuildVariantChecker
import databinding.ActivityLoginLandingBinding
import utils.getCountryCode
import utils.hasText
import utils.isFlagOn
import utils.isFlagSet
import utils.isNo
import utils.isValidEmail
import utils.isValidMobile
import utils.isYes
import utils.matchesMobileRegex
import utils.toVisibility
import utils.isPackageInstalled
import com.otpless.dto.OtplessResponse
import common.Status
import events.AnalyticsEvent
import transformers.SlidePageTransformer
import utils.AppConstants
import utils.AppConstants.YesNo
import utils.DeeplinkNavigator
import utils.ErrorLogger
import java.util.HashMap
import java.util.TimeZone

class LoginLandingActivity : BaseActivity() {

    /**
     * Inflated first in onCreate; every view access below assumes it is set.
     */
    private lateinit var binding: ActivityLoginLandingBinding
    /**
     * Only assigned when the image pager is built, so it stays null on the single-image layout,
     * where no auto-slide is scheduled.
     */
    private var tabAdapter: TabPagerAdapter? = null
    /**
     * Id offered for the continue-with-saved button. readLoginIntentExtras sets it from
     * userSessionStarted, loadSavedLogin may replace it with lastSavedUserCred, and sign-up clears
     * it to an empty string.
     */
    var suggestedLoginId: String? = null
    private lateinit var viewModel: LoginViewModel
    /**
     * Read from manifest metadata in buildTrueScope and added to Truecaller analytics events only
     * when non-null.
     */
    private var truecallerPartnerKey: String? = null
    /**
     * YesNo value; when NO, updateHintText shows a plain prompt with no tappable switch between
     * mobile and email.
     */
    var showAlternateLogin: Int = YesNo.NO.value
    /**
     * Decides guest button visibility in updateLoginViews; it keeps its earlier value when neither
     * guest branch there applies.
     */
    var showGuestLogin: Boolean = false
    var isParentLoginAvailable: Int = YesNo.YES.value
    var isMobileVerificationRequired: Int = YesNo.NO.value
    var isRetryViaCallEnabled: Int = YesNo.NO.value

    /**
     * Filled only from a hint picker result that passed validation; submitEnteredCredential reads
     * it right after.
     */
    var enteredCredential: String? = null

    /**
     * Built in onCreate before any initTruecaller call; being lateinit, reading it earlier throws.
     */
    lateinit var trueScope: TruecallerSdkScope

    companion object {
        /**
         * NEW_TASK with CLEAR_TASK drops the existing task, so the splash becomes the only
         * activity.
         */
        fun splashIntent(activity: BaseActivity): Intent {
            var intent = Intent(activity, KSplashActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            return intent
        }

        /**
         * Same flags as splashIntent, giving a fresh task rooted at this screen.
         */
        fun loginIntent(activity: BaseActivity): Intent {
            var intent = Intent(activity, LoginLandingActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            return intent
        }

        /**
         * Writes the extras that readLoginIntentExtras reads back. That method applies them only
         * when all seven of its required keys are present, and this method always writes all
         * seven.
         */
        fun startLogin(
            context: Context,
            loginType: Int,
            toShowAlternateOptions: Int,
            isRetryViaCallEnabled: Int,
            isMobileVerificationRequired: Int,
            isParentLoginAvailable: Int,
            countryCode: String?,
            otpMandate: Int,
            guestLoginEnabled: Int,
            isSingleImageEnabled: Int
        ) {
            val intent = Intent(context, LoginLandingActivity::class.java)
            intent.putExtra("param_login_type", loginType)
            intent.putExtra("param_to_show_alternate_options", toShowAlternateOptions)
            intent.putExtra("param_is_retry_via_call_enabled", isRetryViaCallEnabled)
            intent.putExtra("param_is_mobile_verification_required", isMobileVerificationRequired)
            intent.putExtra("param_is_parent_login_available", isParentLoginAvailable)
            intent.putExtra("param_otp_mandate", otpMandate)
            intent.putExtra("param_guest_login_enabled", guestLoginEnabled)
            intent.putExtra("param_single_image_enabled", isSingleImageEnabled)
            intent.putExtra("param_is_from_splash_launch", true)
            // The country code extra is always written, falling back to "IN" when the given code
            // has no text.
            if (countryCode.hasText()) {
                intent.putExtra("param_country_code", countryCode)
            } else {
                intent.putExtra("param_country_code", "IN")
            }
            context.startActivity(intent)
        }
    }

    /**
     * Entry mode: 0 selects the mobile input in applyLoginType, and any other value gets the email
     * input. Intent extras set it first, then loadOrgSettings may overwrite it.
     */
    private var loginType: Int = 0
    var guestLoginEnabled: Int = YesNo.NO.value
    /**
     * Chooses between the single static image and the auto-sliding pager once org settings are
     * ready.
     */
    private var isSingleImageEnabled: Int = YesNo.NO.value
    /**
     * YesNo flag from org settings. It gates the OTPless quick option and stops applyLoginType
     * from opening the hint picker automatically.
     */
    private var renderUIForOTPLess: Int = YesNo.NO.value
    /**
     * initTruecaller returns false unless this equals YES, which hides every Truecaller path.
     */
    var isTrueCallerEnabled: Int = YesNo.NO.value

    /**
     * Set from the launch extra, defaulting to "IN".
     */
    var countryCode: String = "IN"
    /**
     * From org settings. It is shown as the "+" prefix beside the phone field and stripped from
     * numbers chosen in the hint picker.
     */
    var countryIso: String = ""

    /**
     * Once true, hasSavedLogin always returns false, so the saved-login views stay hidden for this
     * activity.
     */
    var isSignUp: Boolean = false
    var isFromSplashLaunch: Boolean = false

    /**
     * Created lazily by onResume, checkInAppUpdate or showUpdateDownloadedDialog, whichever runs
     * first.
     */
    var appUpdateManager: AppUpdateManager? = null
    /**
     * Registered only for non-forced updates. showUpdateDownloadedDialog unregisters it, so the
     * prompt appears once per registration.
     */
    var installStateListener = InstallStateUpdatedListener { installState ->
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateDownloadedDialog()
        }
    }

    /**
     * Lazy so the handler is built with an assigned viewModel. Its first use comes from SDK
     * callbacks that arrive after onCreate.
     */
    private val chatHelper: OtpVerificationFragment.OtpSubmitListener by lazy {
        OtpSubmitHandler(this, null, viewModel)
    }

    /**
     * Evaluated once on first read, so it reflects renderUIForOTPLess as it stood at that moment.
     * It is true only when that flag is YES and either listed package is installed.
     */
    private val isWhatsAppInstalled: Boolean by lazy {
        renderUIForOTPLess.isYes() && (packageManager.isPackageInstalled("com.whatsapp") ||
                packageManager.isPackageInstalled("com.whatsapp.w4b"))
    }

    // Advances the image pager and schedules the next slide while the screen is alive
    val autoSlideRunnable = Runnable {
        // Stops rescheduling once the activity is finishing; onDestroy also removes any pending
        // post.
        if (!isFinishing) {
            advanceAutoSlide()
            scheduleAutoSlide()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model must exist before readLoginIntentExtras, which reads the data manager,
        // and before observeViewModel.
        binding = ActivityLoginLandingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, vmFactory)[LoginViewModel::class.java]
        readLoginIntentExtras()
        observeViewModel()
        // The scope is built before initTruecaller is first called below, since that call
        // re-initialises the SDK with it.
        trueScope = buildTrueScope()
        TruecallerSDK.init(trueScope)
        // Receives OTPless results for flows this activity opens; each result goes through
        // onOtplessResult.
        OtplessManager.register(this) { response -> onOtplessResult(response) }
        // Created before setupLoginFlow runs, because applyLoginType may call requestPhoneHint,
        // which needs this client.
        googleApiClient = GoogleApiClient.Builder(this).addApi(Auth.CREDENTIALS_API).build()
        // Without a token and with no cached org settings, setupLoginFlow is deferred until the
        // org settings observer sees SUCCESS. In every other case it runs right away.
        if (!viewModel.checkIfTokenExist() && viewModel.dataManager.orgSettings == null) {
            viewModel.fetchOrgSettings(getCountryCode(), TimeZone.getDefault().id)
        } else {
            setupLoginFlow()
            // Shows the fixed image, plus the login text only when org settings also enable single
            // image. Otherwise the three-page slider is built.
            if (isSingleImageEnabled.isYes()) {
                binding.ivImage.visibility = View.VISIBLE
                binding.tvLoginText.visibility = viewModel.dataManager.orgSettings?.data
                    ?.let { it.isSingleImageEnabled.isYes() }.toVisibility()
                binding.tvLoginText.text = viewModel.dataManager.orgSettings?.data?.loginText
            } else {
                setupViewPager()
            }
        }
        // The reduced quick-login panel appears only for a plain launch (no intent action), with
        // no token, with no snackbar message, and when OTPless or Truecaller is available.
        if (intent.action == null && !viewModel.checkIfTokenExist() && !intent.hasExtra(
                "PARAM_SNACK_BAR"
            ) && (isWhatsAppInstalled || initTruecaller())
        ) {
            binding.emailLoginOptionLl.visibility = View.GONE
            with(binding.reducedMoreOptions) {
                root.visibility = View.VISIBLE
                // When Truecaller is usable and the is_apk string flag is not set, its profile
                // request starts at once via a simulated click. Otherwise the button is hidden.
                if (initTruecaller() && !getString(R.string.is_apk).isFlagSet()) {
                    truecallerButton.performClick()
                } else {
                    truecallerButton.visibility = View.GONE
                }
                if (!isWhatsAppInstalled) {
                    truecallerWhatsapp.visibility = View.GONE
                }
            }
        }

        // The redirect URL is set before verifyIntent, so a launch that carries an OTPless
        // redirect can be recognised and its result delivered.
        OtplessManager.setRedirectUrl(getString(R.string.otpless_redirect_url, getString(R.string.otpless_package_name)))
        OtplessManager.verifyIntent(this, intent) { response -> onOtplessResult(response) }
    }

    override fun onDestroy() {
        // Cancels the pending slide so the runnable never touches the pager after the activity is
        // gone.
        binding.viewPager.removeCallbacks(autoSlideRunnable)
        TruecallerSDK.clear()
        super.onDestroy()
    }

    /**
     * Ignores a null response or one without data. Otherwise the result is submitted with the
     * current loginType as its channel.
     */
    fun onOtplessResult(response: OtplessResponse?) {
        if (response != null && response.data != null) {
            chatHelper.onOTPSubmit(otpChannel = loginType, response = response)
        }
    }

    /**
     * Does nothing without a token, so link routing that calls this while logged out leaves the
     * login screen in place. A pending deeplink is handled first, and any exception from it is
     * only printed. The user's role then picks the home activity, and this activity finishes after
     * starting it.
     */
    private fun navigateToHomeScreen() {
        if (!viewModel.checkIfTokenExist()) {
            return
        }
        try {
            val segment = viewModel.dataManager.getPendingDeeplink()
            if (segment != null) {
                DeeplinkNavigator.handleDeeplink(segment)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        val intent: Intent
        if (viewModel.checkIfStudent()) {
            viewModel.fireUserLoginEvent(AnalyticsEvent.APP_LAUNCH.eventId, null, null, null, null)
            intent = Intent(this, StudentHomeActivity::class.java)
            // The tab name is written onto this activity's own intent so that the unconditional
            // copy of PARAM_TAB_NAME further down forwards it.
            if (viewModel.isChatWithTutorEnabled()) {
                intent.putExtra("IS_CHAT_WITH_TUTOR_FLOW", true)
                getIntent().putExtra("PARAM_TAB_NAME", "SCREEN_CHATS")
            }
        } else if (viewModel.checkIfParent()) {
            navigateToParentHome()
            return
        } else {
            intent = Intent(this, HomeActivity::class.java)
        }
        if (getIntent().hasExtra("PARAM_TAB_ID"))
            intent.putExtra("PARAM_TAB_ID", getIntent().getStringExtra("PARAM_TAB_ID"))
        if (getIntent().hasExtra("LAST_FUNNEL_ACTION"))
            intent.putExtra("LAST_FUNNEL_ACTION", getIntent().getStringExtra("LAST_FUNNEL_ACTION"))
        // Copied without a hasExtra check, so the target receives null when no tab name was set.
        intent.putExtra("PARAM_TAB_NAME", getIntent().getStringExtra("PARAM_TAB_NAME"))
        if (getIntent().hasExtra("PARAM_BATCH_CODE")) {
            intent.putExtra("PARAM_BATCH_CODE", getIntent().getStringExtra("PARAM_BATCH_CODE"))
        }
        if (getIntent().hasExtra("OPEN_TRIAL_CLASS_REQUEST")) {
            intent.putExtra(
                "OPEN_TRIAL_CLASS_REQUEST",
                getIntent().getParcelableExtra<Parcelable>("OPEN_TRIAL_CLASS_REQUEST")
            )
        }
        if (getIntent().hasExtra("PARAM_BATCH_TAB_NAME")) {
            intent.putExtra("PARAM_BATCH_TAB_NAME", getIntent().getStringExtra("PARAM_BATCH_TAB_NAME"))
        }
        if (getIntent().hasExtra("PARAM_SURVEY_HASH")) {
            intent.putExtra("PARAM_SURVEY_HASH", getIntent().getStringExtra("PARAM_SURVEY_HASH"))
        }
        if (getIntent().hasExtra("PARAM_ACTIVITY_NAME")) {
            intent.putExtra("PARAM_ACTIVITY_NAME", getIntent().getStringExtra("PARAM_ACTIVITY_NAME"))
        }
        if (getIntent().hasExtra("PARAM_VIDEO_ID")) {
            intent.putExtra("PARAM_VIDEO_ID", getIntent().getStringExtra("PARAM_VIDEO_ID"))
        }
        if (getIntent().hasExtra("OPEN_BATCH_REQUEST")) {
            intent.putExtra("OPEN_BATCH_REQUEST", getIntent().getStringExtra("OPEN_BATCH_REQUEST"))
        }
        // CLEAR_TOP reuses an existing home activity instance in the task instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Forwards only the tab name, batch code, activity name, video id, batch tab name and trial
     * class request. PARAM_TAB_ID, LAST_FUNNEL_ACTION, PARAM_SURVEY_HASH and OPEN_BATCH_REQUEST
     * are not passed on to the parent home.
     */
    fun navigateToParentHome() {
        val intent = Intent(this, ParentHomeActivity::class.java)
        intent.putExtra("PARAM_TAB_NAME", getIntent().getStringExtra("PARAM_TAB_NAME"))
        if (getIntent().hasExtra("PARAM_BATCH_CODE")) {
            intent.putExtra("PARAM_BATCH_CODE", getIntent().getStringExtra("PARAM_BATCH_CODE"))
        }
        if (getIntent().hasExtra("PARAM_ACTIVITY_NAME")) {
            intent.putExtra("PARAM_ACTIVITY_NAME", getIntent().getStringExtra("PARAM_ACTIVITY_NAME"))
        }
        if (getIntent().hasExtra("PARAM_VIDEO_ID")) {
            intent.putExtra("PARAM_VIDEO_ID", getIntent().getStringExtra("PARAM_VIDEO_ID"))
        }
        if (getIntent().hasExtra("PARAM_BATCH_TAB_NAME")) {
            intent.putExtra("PARAM_BATCH_TAB_NAME", getIntent().getStringExtra("PARAM_BATCH_TAB_NAME"))
        }
        if (getIntent().hasExtra("OPEN_TRIAL_CLASS_REQUEST")) {
            intent.putExtra(
                "OPEN_TRIAL_CLASS_REQUEST",
                getIntent().getParcelableExtra<Parcelable>("OPEN_TRIAL_CLASS_REQUEST")
            )
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Runs from onCreate or from the org settings SUCCESS observer. Org settings must be loaded
     * into fields before the click bindings and the view updates that read them.
     */
    private fun setupLoginFlow() {
        loadOrgSettings()
        bindClickListeners()
        updateLoginViews()
        // navigateToHomeScreen starts the next screen and finishes, but control returns here, so
        // the steps below still run.
        if (viewModel.checkIfTokenExist()) {
            navigateToHomeScreen()
        } else {
            // The version code is saved only for logged-out users.
            viewModel.saveVersionCode(AppConfig.getVersionCode())
        }
        if (hasSavedLogin()) {
            loadSavedLogin()
            // Emails are shown in full; anything else is cut to 10 characters, so "98765432101" is
            // shown as "9876543210".
            if (suggestedLoginId.hasText() && suggestedLoginId!!.isValidEmail()) {
                binding.continueWithLastSavedNumberOrEmailBtn.text = String.format(getString(R.string.continue_with_lastSavedNumberOrEmail), suggestedLoginId)
            } else {
                binding.continueWithLastSavedNumberOrEmailBtn.text =
                    String.format(
                        getString(R.string.continue_with_lastSavedNumberOrEmail),
                        suggestedLoginId?.take(10)
                    )
            }
            val userName = viewModel.dataManager.userName
            if (userName != null) {
                binding.helloUserTv.text = getString(R.string.hello_user, userName)
            }
            binding.glacTv.text = getString(R.string.glad_to_have_you_back_login_to_continue)
        } else {
            // With no saved login, the input is set up for the current mode, which may also open
            // the hint picker.
            applyLoginType(loginType)
        }
        if (intent.hasExtra("PARAM_SNACK_BAR")) {
            showSnackBar()
        }
        // An exit request finishes the screen before any app link is routed.
        if (intent != null && intent.getIntExtra("PARAM_EXIT_APP", 0) == 1) {
            finish()
            return
        }

        // Route app links by their path segments
        if (intent != null && intent.action != null) if (intent.action == Intent.ACTION_VIEW) {
            try {
                // Marks the launch as coming from a link, whatever the route chosen below.
                isFromSplashLaunch = true
                val appLinkData = intent?.data
                val pathSegments = appLinkData?.pathSegments
                // Index 0 is never inspected and index 1 selects the route. For example,
                // "/x/batch/AB12/notes/v7" yields batch code AB12, batch tab notes and video v7.
                if (pathSegments != null && pathSegments.size > 4) {
                    when (pathSegments[1]) {
                        "batch" -> {
                            intent.putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES")
                            intent.putExtra("PARAM_BATCH_CODE", pathSegments[2])
                            intent.putExtra("PARAM_BATCH_TAB_NAME", pathSegments[3])
                            intent.putExtra("PARAM_VIDEO_ID", pathSegments[4])
                            navigateToHomeScreen()
                            return
                        }
                        "material" -> {
                            intent.putExtra("PARAM_ACTIVITY_NAME", "SCREEN_MATERIAL")
                            intent.putExtra("PARAM_TAB_NAME", pathSegments[2])
                            intent.putExtra("PARAM_VIDEO_ID", pathSegments[3])
                            navigateToHomeScreen()
                            return
                        }
                        "lc", "lcs" -> openTrialClassLink(pathSegments)
                    }
                } else if (pathSegments != null && pathSegments.size > 2) {
                    // The trial link navigates with no return after it, so the checks below still
                    // run against the same segments.
                    if (pathSegments.size > 3) {
                        if (pathSegments[1] == "lc" || pathSegments[1] == "lcs")
                            openTrialClassLink(pathSegments)
                    }
                    if (pathSegments[1] == "br") {
                        println(pathSegments)
                        val batchCode = pathSegments[2]
                        if (!TextUtils.isEmpty(batchCode)) {
                            // getIntent() is the same object as intent here; the batch code is
                            // copied to the home screen as OPEN_BATCH_REQUEST.
                            getIntent().putExtra("OPEN_BATCH_REQUEST", batchCode)
                        }
                        navigateToHomeScreen()
                        return
                    } else if (pathSegments[1] == "store") {
                        intent.putExtra("PARAM_TAB_NAME", "SCREEN_STORE")
                        val tabId = pathSegments[2]
                        intent.putExtra("PARAM_TAB_ID", tabId)
                        intent.putExtra("LAST_FUNNEL_ACTION", "onAppLink")
                        navigateToHomeScreen()
                        return
                    } else if (pathSegments[1] == "browser") {
                        // The third segment is Base64-decoded into a UTF-8 URL and opened in the
                        // in-app browser. A malformed segment throws, and the catch below sends
                        // the user home instead.
                        val url = String(
                            Base64.decode(
                                pathSegments[2],
                                Base64.DEFAULT
                            ), Charsets.UTF_8
                        )
                        if (!TextUtils.isEmpty(url)) {
                            val deeplink = DeeplinkModel()
                            deeplink.screen = "UTIL_BROWSER"
                            deeplink.paramOne = url
                            DeeplinkNavigator.navigate(this, deeplink, null)
                            finish()
                            return
                        }
                    }
                    // This test reads index 2, not 1: any path whose third segment is "chat" ends
                    // here. Tutors just close the screen and everyone else goes home.
                    if (pathSegments[2] == "chat") {
                        if (viewModel.checkIfTutor()) {
                            finish()
                            return
                        }
                        navigateToHomeScreen()
                        return
                    }
                    // Acts only when a token exists. Tutors with BalCoins open marketing
                    // collateral with paramOne "1" and the "category" query value; others go home.
                    // Without a token, control falls through to the checks below.
                    if (pathSegments[1] == "grow" && pathSegments[2] == "videos") {
                        if (viewModel.checkIfTokenExist()) {
                            if (viewModel.checkIfTutor()) {
                                if (viewModel.isBalCoinsEnabled()) {
                                    val deeplink = DeeplinkModel()
                                    deeplink.screen = "SCREEN_MARKETING_COLLATERAL"
                                    deeplink.paramOne = "1"
                                    deeplink.paramTwo =
                                        intent?.data?.getQueryParameter("category")
                                    DeeplinkNavigator.navigate(this, deeplink)
                                    finish()
                                    return
                                }
                            }
                            navigateToHomeScreen()
                            return
                        }
                    }
                    // Opens the chat thread named by the third segment, marking the source as an
                    // app link.
                    if (pathSegments[1] == "conversation") {
                        val deeplink = DeeplinkModel()
                        deeplink.screen = "CHAT_DETAILS"
                        deeplink.paramFour = pathSegments[2]
                        deeplink.paramSource = "PARAM_IS_FROM_ON_APP_LINK"
                        DeeplinkNavigator.navigate(this, deeplink, null)
                        finish()
                        return
                    }

                    when (pathSegments[1]) {
                        "batch" -> {
                            intent.putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES")
                            intent.putExtra("PARAM_BATCH_CODE", pathSegments[2])
                            intent.putExtra("PARAM_BATCH_TAB_NAME", pathSegments[3])
                            navigateToHomeScreen()
                            return
                        }
                        "content" -> {
                            // Content links need a fourth segment. Otherwise control falls out of
                            // the when and the method ends without navigating.
                            if (pathSegments.size > 3) {
                                val deeplink = DeeplinkModel()
                                deeplink.screen = "CONTENT_DETAILS"
                                deeplink.paramOne = pathSegments[2]
                                deeplink.paramTwo = pathSegments[3]
                                DeeplinkNavigator.navigate(this, deeplink)
                                finish()
                                return
                            }
                        }
                        "oc" -> {
                            // Users who are neither student nor tutor go to their home screen
                            // instead of the course page.
                            if (!viewModel.checkIfStudent() && !viewModel.checkIfTutor()) {
                                navigateToHomeScreen()
                                return
                            }
                            val deeplink = DeeplinkModel()
                            deeplink.screen = "COURSE_DETAILS"
                            deeplink.paramOne = pathSegments[2]
                            deeplink.paramSource = "onAppLink"
                            // The fourth segment, when present, becomes a tab index through
                            // resolveTabIndex and is also passed raw as PARAM_TAB. Without it, tab
                            // "1" is used.
                            deeplink.paramFive = if (pathSegments.size > 3)
                                resolveTabIndex(pathSegments[3])
                            else
                                "1"
                            val courseDetail =
                                DeeplinkNavigator.getDeeplinkIntent(this, deeplink)
                            if (pathSegments.size > 3) {
                                courseDetail?.putExtra("PARAM_TAB", pathSegments[3])
                            }
                            startActivity(courseDetail)
                            finish()
                            return
                        }
                    }
                } else {
                    // Zero or one segment means no route, so the user is sent home.
                    if (pathSegments == null || pathSegments.size <= 1) {
                        navigateToHomeScreen()
                        return
                    }
                    // With exactly two segments, for example "/x/report", the second picks a home
                    // tab or a direct screen. Any case that does not return falls through to
                    // navigateToHomeScreen after the when.
                    val segment = pathSegments[1]
                    // An empty segment skips routing entirely and leaves the login screen showing.
                    if (!TextUtils.isEmpty(segment)) {
                        when (segment) {
                            "report" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_REPORTS")
                            }
                            "posters" -> {
                                if (viewModel.checkIfTutor()) {
                                    if (viewModel.isBalCoinsEnabled()) {
                                        val deeplink = DeeplinkModel()
                                        deeplink.screen = "SCREEN_MARKETING_COLLATERAL"
                                        deeplink.paramOne = "0"
                                        deeplink.paramTwo = intent?.data?.getQueryParameter("categoryId")
                                        DeeplinkNavigator.navigate(this, deeplink)
                                        finish()
                                        return
                                    }
                                }
                            }
                            "batches" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES")
                            }
                            "cwt" -> {
                                // The view model flag is set before the fall-through navigation to
                                // home.
                                viewModel.isSetupChatWithTutorFlow = true
                            }
                            "faq" -> {
                                if (viewModel.checkIfTutor() || viewModel.checkIfStudent()) {
                                    val deeplink = DeeplinkModel()
                                    deeplink.screen = "SCREEN_HOW"
                                    DeeplinkNavigator.navigate(this, deeplink)
                                    finish()
                                    return
                                }
                            }
                            "chat" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_CHATS")
                            }
                            "grow" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_GROW")
                            }
                            "help" -> {
                                // Tutors just close the screen; every other user continues to
                                // home.
                                if (viewModel.checkIfTutor()) {
                                    finish()
                                    return
                                }
                            }
                            "home" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_HOME")
                            }
                            "timetable" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_TIMETABLE")
                            }
                            "batch" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES")
                            }
                            "chats" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_CHATS")
                            }
                            "store" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_STORE")
                                intent.putExtra("LAST_FUNNEL_ACTION", "onAppLink")
                            }
                            "chat_br" -> {
                                // Without a token this case does nothing and falls through to the
                                // shared navigation below, which itself returns early.
                                if (viewModel.checkIfTokenExist()) {
                                    if (viewModel.checkIfTutor()) {
                                        val deeplink = DeeplinkModel()
                                        deeplink.screen = "SCREEN_START_BROADCAST"
                                        DeeplinkNavigator.navigate(this, deeplink)
                                        finish()
                                        return
                                    }
                                    navigateToHomeScreen()
                                    return
                                }
                            }
                            "reports" -> {
                                intent.putExtra("PARAM_TAB_NAME", "SCREEN_REPORTS")
                            }
                            "create_coupon" -> {
                                if (viewModel.checkIfTutor()) {
                                    val deeplink = DeeplinkModel()
                                    deeplink.screen = "COUPON_CREATE"
                                    DeeplinkNavigator.navigate(this, deeplink, null)
                                    finish()
                                    return
                                }
                            }
                        }
                        // Reached by every two-segment route that did not already navigate or
                        // finish, carrying any tab extras set above.
                        navigateToHomeScreen()
                    }
                }
            } catch (e: Exception) {
                // Any exception raised while reading segments or navigating is logged, and the
                // user is then sent home.
                ErrorLogger.logException(e)
                navigateToHomeScreen()
            }
        }

    }

    /**
     * The pager's first child is its internal RecyclerView, whose overscroll glow is turned off.
     * The mediator only links the dot indicator to the pages, and the auto-slide cycle then
     * begins.
     */
    private fun setupViewPager() {
        binding.viewPager.visibility = View.VISIBLE
        tabAdapter = TabPagerAdapter(this)
        binding.viewPager.adapter = tabAdapter
        binding.viewPager.setPageTransformer(SlidePageTransformer())
        val rv = binding.viewPager.getChildAt(0)
        if (rv is RecyclerView) rv.overScrollMode = View.OVER_SCROLL_NEVER
        TabLayoutMediator(binding.tabDots, binding.viewPager) { _, _ ->
            //Nothing required so far
        }.attach()
        scheduleAutoSlide()
    }

    fun scheduleAutoSlide() {
        // Posts one step 3000 ms ahead; the runnable reposts itself after each step.
        binding.viewPager.postDelayed(autoSlideRunnable, 3000L)
    }

    /**
     * Wraps from the last page back to the first: with three pages the order is 0, 1, 2, 0.
     */
    fun advanceAutoSlide() {
        if (binding.viewPager.currentItem < tabAdapter?.itemCount?.minus(1)!!) {
            binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1, true)
        } else {
            binding.viewPager.setCurrentItem(0, true)
        }
    }

    /**
     * Shows continue-with-saved and sign-up when a saved login exists, and the plain continue
     * button otherwise. With guest login on, the guest button shows only without a saved login.
     * With it off and no suggested id, the guest button and the panel are hidden. The transparent
     * panel is shown again when either the guest or the sign-up button is visible.
     */
    fun updateLoginViews() {
        binding.continueWithLastSavedNumberOrEmailBtn.visibility = hasSavedLogin().toVisibility()
        binding.continueButton.visibility = (!hasSavedLogin()).toVisibility()
        binding.signUpBtn.visibility = hasSavedLogin().toVisibility()
        if (guestLoginEnabled.isYes()) {
            showGuestLogin = !hasSavedLogin()
        } else if (suggestedLoginId.isNullOrEmpty()) {
            binding.panelTransparent.visibility = View.GONE
            showGuestLogin = false
        }
        binding.guestLoginBtn.visibility = showGuestLogin.toVisibility()
        if (binding.guestLoginBtn.visibility == View.VISIBLE || binding.signUpBtn.visibility == View.VISIBLE) {
            binding.panelTransparent.visibility = View.VISIBLE
        }
        binding.adfBuildId.visibility = BuildVariantChecker.adfLoggingEnabled(application).toVisibility()
    }

    /**
     * With showAlternateLogin NO, a plain prompt is written and the branch yields null, so nothing
     * overwrites it. Otherwise a spannable with a tappable mode switch replaces the text.
     */
    fun updateHintText(loginType: Int) {
        val hintText =
            if (loginType == 0)
                if (showAlternateLogin.isNo()) {
                    binding.glacTv.text = getString(R.string.enter_your_mobile_number)
                    null
                } else buildHintSpannable(false)
            else
                if (showAlternateLogin.isNo()) {
                    binding.glacTv.text = getString(R.string.enter_your_email_address)
                    null
                } else buildHintSpannable(true)

        hintText?.let { binding.glacTv.text = it }
        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // suppresses the tint on the tapped span.
        binding.glacTv.movementMethod = LinkMovementMethod.getInstance()
        binding.glacTv.highlightColor = Color.TRANSPARENT
    }

    /**
     * The cast requires the string resources to carry markup so getText returns a SpannedString.
     * Each annotation keyed "click" becomes a LoginModeClickSpan over the same character range,
     * and other annotations are left as they are.
     */
    fun buildHintSpannable(isEmail: Boolean): SpannableStringBuilder {
        val string = getText(if (isEmail) R.string.please_enter_your_email_address else R.string.please_enter_your_mobile_number) as SpannedString
        val spannable = SpannableStringBuilder(string)
        val annotations = string.getSpans(0, string.length, Annotation::class.java)
        if (annotations != null && annotations.isNotEmpty()) {
            for (annotation in annotations) {
                if (annotation.key == "click") {
                    spannable.setSpan(
                        LoginModeClickSpan(isEmail, this),
                        string.getSpanStart(annotation),
                        string.getSpanEnd(annotation),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
        return spannable
    }

    /**
     * isEmail is the mode the hint was built for. A tap stores the other mode in owner.loginType
     * before re-applying it, so later reads of the field, including requestPhoneHint, see the new
     * mode.
     */
    class LoginModeClickSpan(
        private val isEmail: Boolean,
        private val owner: LoginLandingActivity
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            // Switches between the mobile (0) and email (1) login modes
            val newLoginType = if (isEmail) 0 else 1
            owner.loginType = newLoginType
            owner.applyLoginType(newLoginType)
        }
    }

    fun observeViewModel() {
        // Only successful force-update responses that carry data reach applyForceUpdate.
        viewModel.getForceUpdateLiveData().observe(this) {
            it.takeIf { resource -> resource.isSuccess }?.data?.let { updateInfo -> applyForceUpdate(updateInfo) }
        }
        viewModel.getRegisterVerifyLiveData().observe(this) {
            when (it.status) {
                Status.LOADING -> showProgress()
                Status.ERROR -> {
                    hideProgress()
                    onError(it.error?.localizedMessage)
                }
                // A successful registration or verification goes straight to the home screen.
                Status.SUCCESS -> {
                    hideProgress()
                    navigateToHomeScreen()
                }
            }
        }
        viewModel.getOrgSettingsLiveData().observe(this) {
            when (it.status) {
                Status.LOADING -> showProgress()
                Status.ERROR -> {
                    hideProgress()
                    onError(it.error?.localizedMessage)
                }
                // Repeats the deferred half of onCreate once org settings have arrived: the login
                // flow, then the single image or the pager.
                Status.SUCCESS -> {
                    hideProgress()
                    setupLoginFlow()
                    if (isSingleImageEnabled.isYes()) {
                        binding.ivImage.visibility = View.VISIBLE
                        binding.tvLoginText.visibility = viewModel.dataManager.orgSettings?.data
                            ?.let { data -> data.isSingleImageEnabled.isYes() }.toVisibility()
                        binding.tvLoginText.text = viewModel.dataManager.orgSettings?.data?.loginText
                    } else {
                        setupViewPager()
                    }
                }
            }
        }
    }

    /**
     * Acts only when toUpdate is YES. With in-app update enabled it starts the Play flow;
     * otherwise it shows the dialog when the installed version name differs. The app-wide flag is
     * cleared in every case, so onResume does not ask again.
     */
    private fun applyForceUpdate(updateInfo: ForceUpdateModel.ForceUpdate) {
        val toUpdate = updateInfo.toUpdate
        if (toUpdate == YesNo.YES.value) {
            if (updateInfo.isEnableInAppUpdate) {
                try {
                    checkInAppUpdate(updateInfo.isForceUpdate)
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            } else {
                if (AppConfig.getVersionName().notEqual(updateInfo.versionName))
                    showUpdateDialog(updateInfo)
            }
        }
        ValmeraApplication.shouldCheckForUpdate = false
    }

    /**
     * The install listener is registered only for non-forced updates. The flow is always started
     * as IMMEDIATE with request code 70, and a non-OK result for that code in onActivityResult
     * calls this again with isForceUpdate true.
     */
    fun checkInAppUpdate(isForceUpdate: Boolean) {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(this)
            if (!isForceUpdate) {
                appUpdateManager?.registerListener(installStateListener)
            }
            appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    try {
                        appUpdateManager?.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            // The current activity making the update request.
                            this,
                            // Include a request code to later monitor this update request.
                            70
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        ErrorLogger.logException(e)
                    }
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    showUpdateDownloadedDialog()
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * The listener is unregistered before the dialog is built, so each download completion shows
     * one prompt. Restart calls completeUpdate and Cancel only dismisses.
     */
    private fun showUpdateDownloadedDialog() {
        val builder = AlertDialog.Builder(this)
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this)
        }
        try {
            appUpdateManager?.unregisterListener(installStateListener)
            builder.setTitle(getString(R.string.update_downloaded))
            builder.setMessage(getString(R.string.please_restart_app_to_update))
            builder.setCancelable(true)

            builder.setPositiveButton(getString(R.string.restart)) { dialog, which ->
                // To complete the update process
                appUpdateManager?.completeUpdate()
            }
            builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                dialog.dismiss()
            }
            builder.create().show()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Cannot be dismissed by back or outside tap when the update is forced; its only button opens
     * the store page.
     */
    fun showUpdateDialog(updateInfo: ForceUpdateModel.ForceUpdate) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(updateInfo.title)
        builder.setMessage(updateInfo.message)
        builder.setCancelable(!updateInfo.isForceUpdate)

        builder.setPositiveButton(getString(R.string.update)) { dialog, which ->
            openPlayStore()
        }
        builder.create().show()
    }

    /**
     * The store URI is the app_link_header string followed by this package name. It starts only
     * when some activity can resolve it.
     */
    fun openPlayStore() {
        val appPackageName = this.packageName
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(getString(R.string.app_link_header) + appPackageName)
        )
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Null-aware inequality: two nulls count as equal and return false, while null against a value
     * returns true.
     */
    fun String?.notEqual(equals: String?): Boolean {
        return (this == equals).not()
    }

    /**
     * Any Truecaller session is cleared first. The message from PARAM_SNACK_BAR stays up,
     * unlimited in lines, until the dismiss action is tapped.
     */
    fun showSnackBar() {
        if (initTruecaller()) {
            TruecallerSDK.clear()
        }
        hideKeyboard()
        val snackBar = Snackbar.make(
            findViewById<View>(android.R.id.content)!!,
            intent.getStringExtra("PARAM_SNACK_BAR").toString(), Snackbar.LENGTH_INDEFINITE
        )
        val snackbarView = snackBar.view
        val textView =
            snackbarView.findViewById<View>(R.id.snackbar_text) as TextView
        textView.isSingleLine = false
        snackBar.setAction(R.string.dismiss)
        { snackBar.dismiss() }
        snackBar.show()
    }

    /**
     * Does nothing when org settings or their data are null, so the defaults and intent values
     * remain. Otherwise it overwrites the values read from the launch extras.
     */
    fun loadOrgSettings() {
        viewModel.dataManager.orgSettings?.data?.let {
            showAlternateLogin = it.toShowAlternateOption
            countryIso = it.countryISO ?: ""
            isMobileVerificationRequired = it.isMobileVerificationRequired
            isRetryViaCallEnabled = it.isRetryViaCallEnabled
            isParentLoginAvailable = it.isParentLoginAvailable
            loginType = it.loginType
            guestLoginEnabled = it.guestLoginEnabled
            isTrueCallerEnabled = it.isTruecallerEnabled
            renderUIForOTPLess = it.renderUIForOTPLess
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bindClickListeners() {
        val reducedMoreOptions = binding.reducedMoreOptions
        // Restores the full entry options, hides the quick panel and opens the hint picker for the
        // current mode.
        reducedMoreOptions.moreOptionsButton.setOnClickListener {
            binding.emailLoginOptionLl.visibility = View.VISIBLE
            reducedMoreOptions.root.visibility = View.GONE
            requestPhoneHint(loginType)
        }

        reducedMoreOptions.truecallerButton.setOnClickListener {
            // The code forwards request code 100 results in onActivityResult to the SDK, which
            // reports through the callbacks built in buildTrueScope.
            TruecallerSDK.getInstance().getUserProfile(this)
        }

        reducedMoreOptions.truecallerWhatsapp.setOnClickListener {
            val uri = Uri.parse(getString(R.string.otpless_url))
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // OTPless is opened only if some activity can handle its URL; otherwise a toast
            // explains that nothing can.
            if (intent.resolveActivity(packageManager) != null) {
                OtplessManager.open(this, uri)
            } else {
                showToast(getString(R.string.no_application_can_handle_this_request))
            }
        }
        binding.guestLoginBtn.setOnClickListener {
            // Analytics failures are logged and do not block the guest login that follows.
            try {
                val map: HashMap<String, Any> = HashMap()
                map["screen_name"] = "login_screen"
                AnalyticsTracker.logEvent("guest_exploreasguest_click", map, this)
            } catch (e: java.lang.Exception) {
                ErrorLogger.logException(e)
            }
            // Guest login is requested only when an org id is available.
            getOrgId()?.let {
                viewModel.guestLogin(it)
            }
        }
        binding.signUpBtn.setOnClickListener {
            // Clearing the id and setting isSignUp makes hasSavedLogin false, so updateLoginViews
            // swaps to the plain continue button before the input is reset.
            suggestedLoginId = ""
            isSignUp = true
            updateLoginViews()
            binding.helloUserTv.text = getString(R.string.login_or_signup)
            applyLoginType(loginType)
        }

        binding.continueWithLastSavedNumberOrEmailBtn.setOnClickListener {
            openLoginRegistration(
                suggestedLoginId, loginType, "continue_with_prefilled"
            )
        }

        // Tapping the phone field behaves exactly like the continue button.
        binding.editTextPhone.setOnClickListener { binding.continueButton.callOnClick() }

        binding.continueButton.setOnClickListener {
            // Uses the default "level_1" source. With no suggested id, the login type is sent in
            // its place.
            openLoginRegistration(
                suggestedLoginId, loginType
            )
        }
        // No action on click
        binding.adfBuildId.setOnClickListener { }
    }

    /**
     * The partner key is read from the application metadata. On success, the profile is logged and
     * submitted through chatHelper with loginType as the channel. Both failure callbacks log
     * "truecaller_failure" with the partner key and any error code. The numeric builder options
     * are passed to the SDK as given.
     */
    fun buildTrueScope(): TruecallerSdkScope {
        val appInfo = packageManager.getApplicationInfo(
            packageName,
            PackageManager.GET_META_DATA
        )
        val bundle = appInfo.metaData
        truecallerPartnerKey = bundle.getString("com.truecaller.android.sdk.PartnerKey")
        return TruecallerSdkScope.Builder(this@LoginLandingActivity, object : ITrueCallback {
            override fun onSuccessProfileShared(profile: TrueProfile) {
                val map = HashMap<String, Any>()
                truecallerPartnerKey?.let { map["partner_key"] = it }
                AnalyticsTracker.logEvent("truecaller_success", map, this@LoginLandingActivity)
                chatHelper.onOTPSubmit(otpChannel = loginType, trueProfile = profile)
            }

            override fun onFailureProfileShared(iTrueProfile: TrueError) {
                val map = HashMap<String, Any>()

                truecallerPartnerKey?.let {
                    map["partner_key"] = it
                }
                map["error_code"] = iTrueProfile.errorType
                AnalyticsTracker.logEvent(
                    "truecaller_failure",
                    map,
                    this@LoginLandingActivity
                )

                // Error types 2, 13 and 14 show nothing; every other type, 3 included, shows the
                // same toast.
                when (iTrueProfile.errorType) {
                    2 -> {}
                    13, 14 -> {}
                    3 -> {
                        showToast(getString(R.string.truecaller_error).toString())
                    }
                    else -> {
                        showToast(getString(R.string.truecaller_error).toString())
                    }
                }
            }

            // Treated like a failure: the same event name and the same toast, with the error code
            // added only when an error is supplied.
            override fun onVerificationRequired(truecallerError: TrueError?) {
                val map = HashMap<String, Any>()

                truecallerPartnerKey?.let {
                    map["partner_key"] = it
                }
                truecallerError?.let {
                    map["error_code"] = it.errorType
                }
                AnalyticsTracker.logEvent(
                    "truecaller_failure",
                    map,
                    this@LoginLandingActivity
                )
                showToast(getString(R.string.truecaller_error).toString())
            }
        })
            .consentMode(4)
            .loginTextPrefix(0)
            .loginTextSuffix(0)
            .ctaTextPrefix(0)
            .buttonShapeOptions(1024)
            .footerType(256)
            .consentTitleOption(0)
            .sdkOptions(16)
            .build()
    }

    /**
     * Assigned in onCreate; requestPhoneHint does nothing while it is null.
     */
    var googleApiClient: GoogleApiClient? = null

    /**
     * Mobile mode asks the picker for phone numbers, and any other mode asks for email addresses
     * of Google accounts. The picker result returns with request code 200.
     */
    fun requestPhoneHint(loginType: Int) {
        val hintRequestBuilder = HintRequest.Builder().setHintPickerConfig(
            CredentialPickerConfig.Builder()
                .setShowCancelButton(true)
                .build()
        )
        if (loginType == 0) {
            hintRequestBuilder.setPhoneNumberIdentifierSupported(true)
        } else {
            hintRequestBuilder.setEmailAddressIdentifierSupported(true)
            hintRequestBuilder.setAccountTypes("https://accounts.google.com")
        }
        val hintRequest = hintRequestBuilder.build()

        val intent =
            googleApiClient?.let { Auth.CredentialsApi.getHintPickerIntent(it, hintRequest) }
        if (intent != null) {
            try {
                startIntentSenderForResult(intent.intentSender, 200, null, 0, 0, 0)
            } catch (ex: IntentSender.SendIntentException) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Email mode requires a valid email and every other mode a valid mobile number. A valid id
     * opens registration prefilled, and an invalid one shows the mode's error.
     */
    fun submitEnteredCredential() {
        val enteredLoginId = enteredCredential?.trim() ?: " "
        if (loginType == 1) {
            if (enteredLoginId.isValidEmail()) {
                openLoginRegistration(enteredLoginId, loginType)
            } else {
                showError(getString(R.string.check_entered_email))
            }
        } else {
            if (enteredLoginId.isValidMobile()) {
                openLoginRegistration(enteredLoginId, loginType)
            } else {
                showError(getString(R.string.check_entered_number))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Truecaller results are handled after the SDK is re-initialised with trueScope. A
        // RuntimeException from the SDK is logged and shown as a toast.
        if (requestCode == 100) {
            try {
                TruecallerSDK.init(trueScope)
                TruecallerSDK.getInstance().onActivityResultObtained(this, requestCode, resultCode, data)
            } catch (e: RuntimeException) {
                Log.e(LoginLandingActivity::class.java.simpleName, getString(R.string.no_compatible_client_available_please_change_your_scope), e)
                showToast(getString(R.string.no_compatible_client_available_please_change_your_scope))
            }
        }

        // A declined or failed immediate update relaunches the flow as forced, so the prompt
        // returns until the update proceeds.
        if (requestCode == 70 && resultCode != RESULT_OK) {
            checkInAppUpdate(true)
        }

        // Only a successful picker result is handled. The chosen id is validated per mode, and
        // submission runs even when nothing passed, so the error message appears.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            val credential = data?.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
            if (credential != null) {
                if (loginType == 0) {
                    var number = credential.id
                    if (number.hasText()) {
                        // Strip a leading zero or country prefix from the picked number
                        number = when {
                            // Checked in order. If countryIso were "44", "07700900123" loses its
                            // leading 0, "447700900123" loses two characters, and "+447700900123"
                            // loses three; each gives "7700900123".
                            number.startsWith("0") -> number.substring(1)
                            number.startsWith(countryIso) -> number.substring(2)
                            number.startsWith("+$countryIso") -> number.substring(3)
                            else -> number
                        }
                        // The org's mobile regex, if any, must match the trimmed number, or
                        // enteredCredential keeps its earlier value.
                        val pattern = viewModel.dataManager.orgSettings?.data?.mobileRegex
                        if (number.matchesMobileRegex(pattern?.let { Regex(it) })) {
                            enteredCredential = number
                        }
                    }
                } else if (credential.id.isValidEmail()) {
                    enteredCredential = credential.id
                }
            }
            submitEnteredCredential()
        }
    }

    fun loadSavedLogin() {
        // Prefers the active session id over the last saved credential.
        suggestedLoginId = if (viewModel.dataManager.userSessionStarted.hasText()) {
            viewModel.dataManager.userSessionStarted
        } else {
            viewModel.dataManager.lastSavedUserCred
        }
    }

    fun readLoginIntentExtras() {
        // Values apply only when all seven listed keys exist. Single image and the splash flag are
        // optional within that set and fall back to NO and false.
        if (intent.hasExtra("param_login_type") &&
            intent.hasExtra("param_to_show_alternate_options") &&
            intent.hasExtra("param_is_retry_via_call_enabled") &&
            intent.hasExtra("param_is_mobile_verification_required") &&
            intent.hasExtra("param_is_parent_login_available") &&
            intent.hasExtra("param_country_code") &&
            intent.hasExtra("param_guest_login_enabled")
        ) {
            loginType = intent.getIntExtra("param_login_type", 0)
            showAlternateLogin =
                intent.getIntExtra("param_to_show_alternate_options", YesNo.YES.value)
            isRetryViaCallEnabled =
                intent.getIntExtra("param_is_retry_via_call_enabled", YesNo.YES.value)
            isMobileVerificationRequired =
                intent.getIntExtra("param_is_mobile_verification_required", YesNo.YES.value)
            isParentLoginAvailable =
                intent.getIntExtra("param_is_parent_login_available", YesNo.YES.value)
            guestLoginEnabled = intent.getIntExtra("param_guest_login_enabled", YesNo.NO.value)
            isSingleImageEnabled = intent.getIntExtra("param_single_image_enabled", YesNo.NO.value)
            countryCode = intent.getStringExtra("param_country_code") ?: "IN"

            isFromSplashLaunch = intent.getBooleanExtra("param_is_from_splash_launch", false)
        }
        // Runs whether or not the extras were applied.
        suggestedLoginId = viewModel.dataManager.userSessionStarted
    }

    fun hasSavedLogin(): Boolean {
        // Sign-up mode hides any saved login even when one is stored.
        return if (isSignUp) {
            false
        } else {
            viewModel.dataManager.userSessionStarted.hasText() || viewModel.dataManager.lastSavedUserCred.hasText()
        }
    }

    fun initTruecaller(): Boolean {
        // Re-initialises the SDK on every call before asking whether it is usable on this device.
        return if (isTrueCallerEnabled != YesNo.YES.value) {
            false
        } else {
            TruecallerSDK.init(trueScope)
            TruecallerSDK.getInstance().isUsable
        }
    }

    /**
     * Mobile mode shows the country prefix, caps input at 10 digits and uses a phone keyboard.
     * Email mode caps input at 50 characters with an email keyboard. Both clear the field. The
     * hint picker opens automatically only when neither Truecaller nor the OTPless UI is
     * available, and it uses the loginType field rather than the parameter.
     */
    private fun applyLoginType(loginType: Int) {
        binding.proxy.visibility = (loginType == 0).toVisibility()
        binding.customProxyLogin.visibility = (loginType == 0).toVisibility()
        binding.proxy.text = "+$countryIso"
        if (loginType == 0) {
            binding.editTextPhone.setText("")
            binding.editTextPhone.filters = arrayOf(InputFilter.LengthFilter(10))
            binding.editTextPhone.inputType = InputType.TYPE_CLASS_PHONE
            binding.editTextPhone.keyListener = DigitsKeyListener.getInstance("0123456789")
            binding.editTextPhone.hint = getString(R.string.label_mobile_number_hint)
            updateHintText(loginType)
        } else {
            updateHintText(loginType)
            binding.editTextPhone.setText("")
            binding.editTextPhone.filters = arrayOf(InputFilter.LengthFilter(50))
            binding.editTextPhone.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            binding.editTextPhone.hint = getString(R.string.email_id_hint)
        }

        if (!initTruecaller() && !renderUIForOTPLess.isYes()) {
            requestPhoneHint(this.loginType)
        }
    }

    /**
     * Fixed at three slides; each position is passed to LoginTabFragment.newInstance.
     */
    inner class TabPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int {
            return 3
        }

        override fun createFragment(position: Int): LoginTabFragment {
            return LoginTabFragment.newInstance(position)
        }

    }

    override fun onBackPressed() {
        // OTPless may consume back presses while its flow is showing.
        if (OtplessManager.onBackPressed(this)) {
            return
        }
        super.onBackPressed()
    }

    /**
     * setIntent is not called, so getIntent() still returns the launch intent. Only OTPless
     * results and trial-class links with more than three segments are handled here; other links
     * are ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        OtplessManager.verifyIntent(this, intent) { response -> onOtplessResult(response) }
        val appLinkData = intent?.data
        val pathSegments = appLinkData?.pathSegments
        if (pathSegments != null && pathSegments.size > 3) {
            when (pathSegments[1]) {
                "lc", "lcs" -> openTrialClassLink(pathSegments)
            }
        }
    }

    /**
     * The third segment is the key and the fourth the base URL, passed to TrialLiveClassData in
     * the order (url, key). For example, ["x","lc","K1","host"] gives ("host","K1"). Logged-out
     * users stay here, and openLoginRegistration later forwards the stored extra.
     */
    fun openTrialClassLink(pathSegments: List<String>) {
        println(pathSegments)
        val trialClassKey = pathSegments[2]
        val trialClassBaseUrl = pathSegments[3]
        getIntent().putExtra("OPEN_TRIAL_CLASS_REQUEST", TrialLiveClassData(trialClassBaseUrl, trialClassKey))
        navigateToHomeScreen()
    }

    override fun onResume() {
        super.onResume()

        // Runs only while no manager exists. An update already started from the app is resumed as
        // immediate with request code 70, and a finished download brings up the restart prompt.
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this)
            appUpdateManager?.appUpdateInfo
                ?.addOnSuccessListener { appUpdateInfo ->
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        //If an in-app update is already running, resume the update.
                        (application as ValmeraApplication).shouldShowUpdate = false
                        try {
                            appUpdateManager?.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                // The current activity making the update request.
                                this,
                                // Include a request code to later monitor this update request.
                                70
                            )
                        } catch (e: IntentSender.SendIntentException) {
                            ErrorLogger.logException(e)
                        }
                    } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        showUpdateDownloadedDialog()
                    }
                }
        }

        // The server check runs while the app-wide flag is set and the is_apk string flag is on.
        // Its result reaches applyForceUpdate, which clears the flag.
        if (ValmeraApplication.shouldCheckForUpdate && getString(R.string.is_apk).isFlagOn())
            viewModel.checkForceUpdate(getString(R.string.valmera_org_code), AppConfig.getVersionName())
    }

    /**
     * paramTwo carries the prefill id when it has text, or else the login type as text; for
     * example, no prefill in email mode gives "1". A pending trial class request is serialised to
     * JSON and tagged as a trial class flow.
     */
    fun openLoginRegistration(
        prefillId: String?, loginType: Int?, sourceScreen: String = "level_1"
    ) {
        val deeplink = DeeplinkModel()
        deeplink.screen = "UTIL_LOGIN_REGISTRATION"
        deeplink.paramOne = sourceScreen
        if (prefillId.hasText()) {
            deeplink.paramTwo = prefillId
        } else {
            deeplink.paramTwo = loginType.toString()
        }
        if (intent.hasExtra("OPEN_TRIAL_CLASS_REQUEST")) {
            deeplink.paramThree = com.google.gson.Gson().toJson(intent.getParcelableExtra<Parcelable>("OPEN_TRIAL_CLASS_REQUEST"))
            deeplink.paramFour = "IS_TRIAL_CLASS_LINK_FLOW"
        }
        DeeplinkNavigator.navigate(this, deeplink)
    }

    /**
     * Each tab value is tested in turn with contains, overview first through updates last, and the
     * first tab whose value contains the segment wins. An unmatched segment falls back to "1".
     */
    fun resolveTabIndex(s: String): String {
        return when {
            AppConstants.CourseTab.OVERVIEW.value.contains(s) -> "1"
            AppConstants.CourseTab.CONTENT.value.contains(s) -> "2"
            AppConstants.CourseTab.LIVE.value.contains(s) -> "3"
            AppConstants.CourseTab.ANNOUNCEMENTS.value.contains(s) -> "4"
            AppConstants.CourseTab.UPDATES.value.contains(s) -> "5"
            else -> "1"
        }
    }
}
