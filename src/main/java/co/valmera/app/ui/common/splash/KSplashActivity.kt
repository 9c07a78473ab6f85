/*
 * Runs the launch screen. It shows the logo, stops on rooted devices, and refuses builds whose app
 * id, process name or (for one org) signing certificate don't match. It then routes the user
 * onward. A logged-in user triggers user, tab and sync fetches, and the bottom-tabs result opens
 * the role's home screen or falls back to login. Anyone else triggers an org-settings fetch whose
 * result feeds proceedAfterSettings and then the login landing screen. Results arrive through the
 * view model's LiveData, so observeStartupData must be registered for either path to move on,
 * while install-referrer UTM data and app-version changes go to analytics.
 */
package co.valmera.app.ui.common.splash

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.data.model.utm.UtmModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity
import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService
import co.valmera.app.ui.parent.home.ParentHomeActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.bumptech.glide.Glide


import java.net.URLDecoder
import java.util.HashMap
import java.util.Locale

import javax.inject.Inject

import data.DataManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import analytics.AnalyticsTracker

import common.Status

import config.AppConfig

import startup.AppStartup

import utils.AppConstants
import utils.DeeplinkNavigator
import utils.ErrorLogger
import utils.LanguageManager
import utils.LanguagePrefs

import databinding.ActivitySplashBinding

import utils.isTrue
import utils.toVisibility

class KSplashActivity : BaseActivity() {

    @Inject
    lateinit var dataManager: DataManager
    /**
     * Built lazily on first access, which comes after injectDependencies in onCreate, so the
     * factory is in place before the view model is created.
     */
    private val vm by lazy { ViewModelProvider(this, vmFactory)[SplashViewModel::class.java] }
    private lateinit var binding: ActivitySplashBinding
    /**
     * Main-looper handler for the delayed login navigation; onDestroy clears its queue so a
     * pending jump can't fire on a destroyed activity.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set only by a successful org-settings response; proceedAfterSettings treats null as a
     * network failure.
     */
    private var orgSettings: OrgSettingsResponse.OrgSettings? = null
    /**
     * Hold the hashes of the last signer processed by isSignatureValid; with several signers, only
     * the last one's hashes are compared.
     */
    private var sha256Signature: String? = null
    private var sha1Signature: String? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Injection must come before any use of dataManager or vm below; the lateinit field and
        // the lazy view model would fail if touched earlier.
        injectDependencies()

        AppStartup.init()

        // Glide can play an animated GIF, and isGifLogo later decides whether the splash waits for
        // that animation.
        binding.ivLogo.apply {
            var mGlideRequestManager = Glide.with(this@KSplashActivity)
            var mGlideRequestBuilder = mGlideRequestManager.load(R.drawable.ic_logo_full)
            mGlideRequestBuilder.into(this)
        }

        // One fixed org id gets a black background instead of the layout default.
        if (getString(R.string.valmera_org_id) == "562001") {
            binding.splashContainer.background = ColorDrawable(ContextCompat.getColor(this, R.color.tint_black))
        }

        // On a rooted device onCreate stops here, so no fetch, observer or navigation is set up
        // and the splash stays on screen.
        if (isDeviceCompromised()) return

        // An ACTION_KILL launch restarts the whole process instead of running the startup checks.
        if (intent.action == "ACTION_KILL") restartApp()
        else {
            // Only this org has its signing certificate checked first; a mismatch shows the
            // cloning toast and finishes, skipping every other startup step, with also running
            // finish after the toast call.
            if (AppConfig.getOrgId() == "58666" && !isSignatureValid())
                showToast(R.string.cloning_is_restricted).also { finish() }
            else startCloneSecurityCheck()
        }
    }

    private fun injectDependencies() = appComponent.inject(this)

    /** A rooted device (an su binary on the path, or a build signed with test keys) is compromised. */
    private fun isDeviceCompromised(): Boolean {
        // Fixed locations where a su binary or superuser package is commonly installed; any one
        // existing counts as rooted.
        val suPaths = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su")
        // Build.TAGS may be null, so the == true comparison treats a missing tag string as not
        // test-keys.
        return Build.TAGS?.contains("test-keys") == true || suPaths.any { java.io.File(it).exists() }
    }

    private fun startCloneSecurityCheck() {
        // The app id must match both the configured one and the running process name, otherwise the app is a clone
        CoroutineScope(Dispatchers.IO).launch {
            // The process name is looked up on the IO dispatcher, then checked on the main
            // dispatcher because the branches touch the view model and the UI.
            val packageInfo = findProcessName(this@KSplashActivity, android.os.Process.myPid())
            CoroutineScope(Dispatchers.Main).launch {
                if ("com.example.learningapp" == AppConfig.getAppId() && "com.example.learningapp" == packageInfo) {
                    // The guest sign-up extra forces the logged-out path, so a logged-in session
                    // still reaches the login flow when the user chose to sign up.
                    if (vm.isUserLoggedIn() && !intent.hasExtra("IS_SIGN_UP_CLICKED_GUEST_LOGIN")) {
                        // These three calls run in order inside one task; the bottom-tabs result
                        // is what later moves the screen to home or login.
                        vm.runTask {
                            vm.fetchUserDetails()
                            vm.fetchBottomTabs()
                            vm.syncData()
                        }
                        // Chat is switched on here and switched back off if the bottom tabs fail
                        // to load.
                        ValmeraApplication.isChatEnabled = true
                        // Stored codes are normalised before saving, for example "EN" and "in"
                        // become "en" and "IN", and missing values fall back to "en" and "IN".
                        val languageCode = dataManager.getLanguageCode()?.lowercase(Locale.ROOT) ?: "en"
                        val mCountryCode = dataManager.getCountryCode()?.uppercase(Locale.ROOT) ?: "IN"
                        saveLocale(languageCode, mCountryCode)
                    }else{
                        vm.runTask {
                            // The result comes back through getOrgSettingsLiveData and is handled
                            // in observeStartupData.
                            vm.fetchOrgSettings(this@KSplashActivity, AppConfig.getOrgId().toInt(), AppConfig.getOrgCode())
                        }
                    }

                } else {
                    showToast(R.string.cloning_is_restricted).also { finish() }
                }
            }
        }

        // launch returns at once, so these three run right away on the main thread, before the
        // clone check above has finished and whatever its outcome.
        observeStartupData()
        checkInstallReferrer()
        trackAppVersion()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    private fun observeStartupData() {
        // SUCCESS stores the settings and continues toward login, ERROR goes to showNetworkError,
        // and loading or other states are ignored.
        vm.getOrgSettingsLiveData().observe(this) { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    orgSettings = response.data
                    proceedAfterSettings()
                }
                Status.ERROR -> showNetworkError()
                else -> {}
            }
        }

        // Only the logged-in path fetches tabs; success stores them for the app and opens home,
        // failure disables chat and opens the default login screen.
        vm.getBottomTabsLiveData().observe(this) { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    AppStartup.setBottomTabs(response.data)
                    navigateToHome()
                }
                Status.ERROR -> {
                    ValmeraApplication.isChatEnabled = false
                    navigateToLogin()
                }
                else -> {}
            }
        }
    }

    private fun checkInstallReferrer() {
        // Skipped when the data manager already records the referrer as tracked, and the elvis
        // return guards a null client.
        if (vm.getDataManager().isInstallReferrerTracked()) return
        val referrerClient = InstallReferrerClient.newBuilder(this).build() ?: return
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Any response other than OK ends the attempt without tracking anything or setting
                // the user profile.
                if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) return

                try {
                    val response = referrerClient.installReferrer
                    // The referrer arrives URL-encoded; decoding turns
                    // "utm_source%3Dads%26utm_medium%3Dcpc" into "utm_source=ads&utm_medium=cpc".
                    val referrerUrl = URLDecoder.decode(response.installReferrer, "UTF-8")
                    val referrerClickTime = response.referrerClickTimestampSeconds
                    val appInstallTime = response.installBeginTimestampSeconds

                    if (!TextUtils.isEmpty(referrerUrl)) {
                        var keyMap = HashMap<String, Any>()

                        // Referrer is a query string: key1=value1&key2=value2
                        for (param in referrerUrl.split("&".toRegex()).toTypedArray()) {
                            // Only the first two pieces around "=" are kept, so "a=b=c" stores "b"
                            // under key a, and a piece with no "=" is dropped.
                            val equalIdx = param.split("=".toRegex()).toTypedArray()
                            if (equalIdx.size >= 2) keyMap[equalIdx[0]] = equalIdx[1]
                        }

                        // Missing keys give null, which the string templates below turn into the
                        // text "null"; for "utm_source=ads&utm_medium=cpc" the model gets "ads",
                        // "cpc" and "null" for campaign, term, content and anid.
                        val utmSource = keyMap["utm_source"]
                        val utmMedium = keyMap["utm_medium"]
                        val utmTerm = keyMap["utm_term"]
                        val utmContent = keyMap["utm_content"]
                        val utmCampaign = keyMap["utm_campaign"]
                        val anid = keyMap["anid"]

                        // Timestamps and org and user fields are added after the UTM values were
                        // read, so they travel with the referrer event but not in the UtmModel.
                        keyMap["referrerClickTime"] = "$referrerClickTime"
                        keyMap["appInstallTime"] = "$appInstallTime"
                        keyMap["orgCode"] = AppConfig.getOrgCode()
                        keyMap["orgId"] = AppConfig.getOrgId()
                        keyMap["userType"] = "${vm.getCurrentUser().type}"
                        keyMap["userId"] = "${vm.getCurrentUser().id}"

                        println("keyMap $keyMap")
                        val utmModel = UtmModel(
                            "$utmSource", "$utmMedium", "$utmCampaign", "$utmTerm", "$utmContent", "$anid"
                        )

                        // The UTM details and raw referrer are saved before the upload service
                        // starts, and an event named after the utm_source value is tracked with
                        // the whole map.
                        vm.saveUtmDetails(utmModel, referrerUrl)
                        startUtmService()
                        AnalyticsTracker.trackEvent("$utmSource", keyMap, this@KSplashActivity)

                        // A separate app_installed event carries device data; version is the
                        // Android SDK level while app_version is the app's version name.
                        val map = HashMap<String, Any>()
                        map["org_id"] = AppConfig.getOrgId().toInt()
                        map["device_id"] = ValmeraApplication.getDeviceIdNew()
                        map["platform"] = "Mobile-Android"
                        map["app_version"] = AppConfig.getVersionName()
                        map["version"] = Build.VERSION.SDK_INT
                        AnalyticsTracker.trackEvent("app_installed", map, this@KSplashActivity)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Runs whether the referrer was empty, parsed or threw, so once setup returned
                    // OK the connection is always ended and the analytics profile set from the
                    // stored user.
                    referrerClient.endConnection()
                    AnalyticsTracker.setUserProfile(
                        vm.getDataManager().getUserName(),
                        vm.getDataManager().getUserId(),
                        vm.getDataManager().getUserType(),
                        applicationContext
                    )
                }
            }

            override fun onInstallReferrerServiceDisconnected() {}
        })
    }

    private fun startUtmService() {
        try {
            val startIntent = Intent(applicationContext, UtmUpdateService::class.java)
            startIntent.action = "ACTION_POST_UTM"
            // From Android O a service started from the background must be a foreground service;
            // failures such as start restrictions are logged instead of crashing the splash.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(startIntent)
            else startService(startIntent)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    private fun isGifLogo(): Boolean {
        // getIdentifier returns 0 when no drawable by that name exists, leaving the mime type
        // empty and the answer false.
        val resId = resources.getIdentifier("ic_logo_full", "drawable", packageName)
        var mimeType: String = ""
        if (resId != 0) {
            // Only the bounds are decoded to read the mime type
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(resources, resId, options)
            mimeType = options.outMimeType ?: ""
        }
        // Only a mime type starting with image/gif counts; a PNG or vector logo gives false, which
        // removes the splash delay.
        return mimeType.startsWith("image/gif")
    }

    private fun findProcessName(context: Context, pid: Int): String {
        // Scans the running processes for the given pid and returns its name, or an empty string
        // when none matches, which the clone check treats as a mismatch.
        val activityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val runningApps = activityManager.runningAppProcesses
        for (app in runningApps) {
            if (app.pid == pid) return app.processName
        }
        return ""
    }

    // Compares the signing certificate hashes with the expected release certificate
    @SuppressLint("PackageManagerGetSignatures")
    private fun isSignatureValid(): Boolean {
        var signers: Array<Signature>
        // From Android P the signers come from GET_SIGNING_CERTIFICATES, earlier from
        // GET_SIGNATURES; a null set becomes empty, leaving both hashes null so the equals checks
        // return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            signers = packageInfo.signingInfo?.apkContentsSigners ?: arrayOf()
        } else {
            val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            signers = packageInfo.signatures ?: arrayOf()
        }
        for (cert in signers) {
            // Each certificate's bytes are hashed twice through the view model, once per
            // algorithm.
            sha256Signature = vm.getSignatureHash(cert.toByteArray(), "SHA-256")
            sha1Signature = vm.getSignatureHash(cert.toByteArray(), "SHA-1")
        }
        return sha256Signature.equals("6CE2A847339C5373BBD6BF4CC1081656CCC71B4BE698FF37AC55CE750A78B239")
                && sha1Signature.equals("48EA4429FC3A4ECE7BEB88926C351F1DD52E671A")
    }

    private fun showNetworkError() {
        // A logged-in user is sent home despite the failure; only a logged-out user sees the
        // non-cancelable dialog.
        if (vm.isUserLoggedIn())
            navigateToHome()
        else
            AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.network_connection_failed)
                .setPositiveButton(R.string.retry) { dialog, _ ->
                    dialog.dismiss()
                    // Retry repeats the org-settings fetch, whose result again arrives through the
                    // observer; Exit closes the splash.
                    vm.runTask {
                        vm.fetchOrgSettings(this@KSplashActivity, AppConfig.getOrgId().toInt(), AppConfig.getOrgCode())
                    }
                }
                .setNegativeButton(R.string.exit) { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
                .create()
                .show()
    }

    private fun proceedAfterSettings() {
        // No wait for the guest sign-up extra, a non-GIF logo or a logged-in user; otherwise 3000
        // ms lets the GIF play, so a logged-out user with a GIF logo waits three seconds.
        val delay = if (intent.hasExtra("IS_SIGN_UP_CLICKED_GUEST_LOGIN") || !isGifLogo() || vm.isUserLoggedIn()) 0L else 3000L
        val languageCode = dataManager.getLanguageCode()?.lowercase(Locale.ROOT) ?: "en"
        val mCountryCode = dataManager.getCountryCode()?.uppercase(Locale.ROOT) ?: "IN"
        // The locale is saved before the delayed navigation so the login screen opens in it.
        saveLocale(languageCode, mCountryCode)
        orgSettings?.let { settings ->
            handler.postDelayed({
                // Checked again when the delay ends; a logged-in user without the guest extra is
                // left here with nothing posted.
                if (!vm.isUserLoggedIn() || intent.hasExtra("IS_SIGN_UP_CLICKED_GUEST_LOGIN")) {
                    val deviceCountry =
                        if (TextUtils.isEmpty(settings.deviceCountry)) vm.getDeviceCountry(this) else settings.deviceCountry
                    LoginLandingActivity.startLogin(
                        this,
                        loginType = if (settings.loginType == 1) 1 else 0,
                        toShowAlternateOptions = settings.toShowAlternateOption,
                        isRetryViaCallEnabled = settings.isRetryViaCallEnabled,
                        isMobileVerificationRequired = settings.isMobileVerificationRequired,
                        isParentLoginAvailable = settings.isParentLoginAvailable,
                        countryCode = deviceCountry,
                        otpMandate = settings.isManualOTP,
                        guestLoginEnabled = settings.guestLoginEnabled,
                        isSingleImageEnabled = settings.isSingleImageEnabled
                    )
                    // Finishing after starting login keeps back navigation from returning to the
                    // splash.
                    finish()
                }
            }, delay)
        } ?: showNetworkError()
    }

    private fun navigateToHome() {
        try {
            // A stored deeplink is handed to the navigator before home starts; errors are printed
            // and ignored so home still opens.
            val link: String? = vm.getDataManager().getPendingDeeplink()
            if (link != null) {
                DeeplinkNavigator.handleDeeplink(link)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Student is checked first, then parent, and anyone else gets HomeActivity.
        val intent = when {
            vm.isStudent() -> Intent(this, StudentHomeActivity::class.java)
            vm.isParent() -> Intent(this, ParentHomeActivity::class.java)
            else -> Intent(this, HomeActivity::class.java)
        }
        startActivity(intent)
        finish()
    }

    override fun navigateToLogin() {
        // Used without org settings, so fixed defaults apply: login type 0, parent login and OTP
        // required, every other option off, country from the device.
        val yes = AppConstants.YesNo.YES.value
        val no = AppConstants.YesNo.NO.value
        LoginLandingActivity.startLogin(
            this,
            loginType = 0,
            toShowAlternateOptions = no,
            isRetryViaCallEnabled = no,
            isMobileVerificationRequired = no,
            isParentLoginAvailable = yes,
            countryCode = vm.getDeviceCountry(this),
            otpMandate = yes,
            guestLoginEnabled = no,
            isSingleImageEnabled = no
        )
        finish()
    }

    private fun trackAppVersion() {
        Log.d("WEBENGAGE_EVENT", "pushClickhouseEvents: ${dataManager.getSavedAppVersion()}")
        val map = HashMap<String, Any>()
        val versionName = dataManager.getSavedAppVersion()
        // No saved version means a fresh install, so the current version is saved and
        // app_fresh_install tracked. With a saved one, apk_updated is tracked only when the is_apk
        // string is true and the version changed; otherwise the saved version stays unchanged.
        versionName?.let {
            if (getString(R.string.is_apk).isTrue()) {
                if (vm.isAppVersionChanged(AppConfig.getVersionName())) {
                    map["old_version"] = versionName
                    map["updated_version"] = AppConfig.getVersionName()
                    vm.saveAppVersion(AppConfig.getVersionName())
                    AnalyticsTracker.trackEvent("apk_updated", map, this)
                }
            }
        } ?: kotlin.run {
            map["fresh_installed_version"] = AppConfig.getVersionName()
            vm.saveAppVersion(AppConfig.getVersionName())
            AnalyticsTracker.trackEvent("app_fresh_install", map, this)
        }
    }

    override fun restartApp() {
        showMessage(getString(R.string.attempting_restart))
        val intent: Intent? = packageManager.getLaunchIntentForPackage(packageName)
        // The new task starts at the launcher activity, and exit(0) then ends this process so the
        // app comes back in a fresh one.
        val mainIntent = Intent.makeRestartActivityTask(intent?.component)
        startActivity(mainIntent)
        Runtime.getRuntime().exit(0)
    }

    private fun saveLocale(language: String, country: String) {
        // Language and country are persisted first, then applied to the application context.
        LanguagePrefs(this).saveLanguage(language)
        LanguagePrefs(this).saveCountry(country)
        LanguageManager.applyLocale(applicationContext, language, country)
    }

    // ===== Error handling & retry ===============================================================

    override fun showErrorState(bundle: Bundle?, errorType: String?, errorMode: String?) {
        // A null error type is ignored, and only ORG_SETTINGS changes the screen; any other type
        // does nothing.
        val mErrorType = errorType ?: return
        when (mErrorType) {
            "ORG_SETTINGS" -> {
                val mErrorLayout =  binding.layoutError.root
                mErrorLayout.visibility = View.VISIBLE
                var mTitle: String = getString(R.string.something_went_wrong_exclamation)
                var mDescription: String =
                    getString(R.string.sorry_this_page_cannot_be_loaded_properly)
                var mResId: Int = R.drawable.ic_something_went_wrong

                // Order sets priority: no connection wins over any error mode, then update mode,
                // then interruption, else the generic texts set above, and each branch tracks its
                // own analytics event.
                when {
                    !isNetworkConnected() -> {
                        mTitle = getString(R.string.connection_problem)
                        mDescription =
                            getString(R.string.looks_like_your_internet_connection_is_down)
                        mResId = R.drawable.ic_connection_error
                        AnalyticsTracker.trackEvent("internet_issue", HashMap(), this)
                    }
                    errorMode == AppConstants.ErrorType.UPDATE_MODE.value -> {
                        mTitle = getString(R.string.update_mode_on)
                        mDescription =
                            getString(R.string.we_are_currently_working_to_make_your_app_bigger_and_better)
                        mResId = R.drawable.ic_update_mode
                        AnalyticsTracker.trackEvent("maintenance_mode_on", HashMap(), this)
                    }
                    errorMode == AppConstants.ErrorType.INTERRUPTION.value -> {
                        mTitle = getString(R.string.pardon_the_interruption)
                        mDescription =
                            getString(R.string.your_app_is_under_repair_rest_assured_our_team_is_working)
                        mResId = R.drawable.ic_pardon_interruption
                        AnalyticsTracker.trackEvent("app_down", HashMap(), this)
                    }
                    else -> AnalyticsTracker.trackEvent("something_went_wrong", HashMap(), this)
                }
                binding.layoutError.tvTitle.text = mTitle
                binding.layoutError.tvDescription.text = mDescription
                binding.layoutError.ivError.setImageResource(mResId)
                // The offline downloads button shows only for a student with the offline feature
                // enabled.
                binding.layoutError.btnOfflineDownloads.visibility =
                    (vm.isOfflineDownloadEnabled() && vm.isStudent()).toVisibility()
                binding.layoutError.btnRetry.setOnClickListener { onRetryLayoutClicked(it) }
                binding.layoutError.btnOfflineDownloads.setOnClickListener { onOfflineDownloadClicked(it) }
            }
        }
    }

    private fun onRetryLayoutClicked(v: View) {
        // Retry hides the error layout and recreates the activity, which reruns onCreate with all
        // its checks and fetches.
        binding.layoutError.root.visibility = View.GONE
        recreate()
    }

    private fun onOfflineDownloadClicked(v: View) {
        // Downloads open on top of the splash, which is not finished, so back returns to the error
        // screen.
        AnalyticsTracker.trackEvent("offline_downloads_click", hashMapOf(), this)
        startActivity(Intent(this, OfflineDownloadActivity::class.java))
    }
}
