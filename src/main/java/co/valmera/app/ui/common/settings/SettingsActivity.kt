/*
 * Runs the settings screen: a set of preference switches, links and account actions, all read from
 * and written back to an injected presenter, plus sign-out and installing an APK update. onCreate
 * injects and attaches the presenter, then either logs out at once when launched with the
 * PARAM_LOG_OUT extra, or sets up the guest-login and sign-out rows and asks the presenter for
 * settings. The rest of the views are built in onReady, a SettingsView callback, and the presenter
 * can later resync switches through the refresh callbacks. The update path runs from the
 * check-update row through setupDrawer, onApkInstallRequested, the storage-permission step, the
 * unknown-sources dialog and finally ApkInstaller.install. The presenter is detached in onDestroy.
 */
package co.valmera.app.ui.common.settings

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import co.valmera.app.ValmeraApplication
import co.valmera.app.ValmeraBuildInfo
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.customgrading.CustomGradingActivity
import co.valmera.app.ui.tutor.deleteuser.DeleteUserActivity
import db.MvpPresenter
import db.SettingsView
import update.ApkInstaller
import javax.inject.Inject
import drawer.DrawerBaseActivity
import analytics.AnalyticsTracker
import config.AppConfig
import config.versionName
import config.BuildVariantChecker
import utils.ViewUtils
import ui.UpdateDrawer
import ui.PermissionCallback
import utils.AppConstants
import utils.DeeplinkNavigator
import utils.ErrorLogger
import common.OnSingleClickListener
import utils.PermissionUseCase
import databinding.ActivitySettingsBinding
import dialogs.ConfirmDialog
import dialogs.ConfirmDialogFragment
import dialoglisteners.ConfirmDialogListener

/**
 * Implements SettingsView so the presenter can drive the screen, and PermissionCallback so the
 * storage-permission result comes back through openSettingsIfDenied.
 */
class SettingsActivity : BaseActivity(), SettingsView, PermissionCallback {

    /**
     * Filled by getAppComponent().inject in initPresenter, so no presenter call may come before
     * initPresenter; onCreate therefore calls it right after setContentView and before it checks
     * the log-out extra.
     */
    @Inject
    lateinit var presenter: MvpPresenter<SettingsView>

    private lateinit var binding: ActivitySettingsBinding
    /**
     * Created only in setupSignOutDialog, which runs from onReady. Until then, reading it throws
     * UninitializedPropertyAccessException, which showSignOutDialog catches.
     */
    private lateinit var signOutDialog: ConfirmDialogFragment
    /**
     * Stays null until setupDrawer runs from the check-update flow, and is passed as-is to
     * ApkInstaller.install, so an install reached by another route gets whatever value it holds
     * then.
     */
    private var drawer: UpdateDrawer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initPresenter()
        // With the extra, only the logging-out overlay is shown and fetchSettings is never
        // requested from here, so none of the settings rows are configured on this path.
        if (intent.hasExtra("PARAM_LOG_OUT")) {
            binding.layoutLoggingOut.visibility = View.VISIBLE
            presenter.logout()
        } else {
            binding.layoutLoggingOut.visibility = View.GONE
            // Guests see the login row instead of sign-out; the two rows are always set to
            // opposite visibilities.
            if (presenter.canShowGuestLogin()) {
                binding.layoutLogin.visibility = View.VISIBLE
                binding.tvSignOut.visibility = View.GONE
                binding.layoutLogin.setOnClickListener {
                    onGuestLoginClick(it)
                }
            } else {
                binding.layoutLogin.visibility = View.GONE
                binding.tvSignOut.visibility = View.VISIBLE
            }
            // The switches and click handlers are wired in onReady rather than here, once the
            // presenter reports through that callback.
            presenter.fetchSettings(true)
        }
    }

    override fun onDestroy() {
        // Detached before super.onDestroy so the presenter stops calling back into this activity
        // while it is being torn down.
        presenter.detachView()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is the up arrow enabled in setupToolbar and acts the same as back.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun initPresenter() {
        getAppComponent().inject(this)
        presenter.attachView(this)
    }

    /**
     * The prompt is built by concatenation: sign_out_from, then app_name, then " ?". Confirming
     * shows a progress message, records the user_signout event, asks the presenter to log out and
     * then closes the dialog.
     */
    private fun setupSignOutDialog() {
        val noBtnStr = getString(R.string.cancel)
        val yesBtnStr = getString(R.string.sign_out)
        val message = getString(R.string.sign_out_from) + getString(R.string.app_name) + " ?"
        signOutDialog = ConfirmDialogFragment.newInstance(noBtnStr, yesBtnStr, message, null)
        signOutDialog.setListener(object : ConfirmDialogListener {
            override fun onPositiveClick() {
                showMessage(getString(R.string.signing_out))
                AnalyticsTracker.track("user_signout", hashMapOf(), this@SettingsActivity)
                presenter.logout()
                signOutDialog.dismiss()
            }

            override fun onNegativeClick() {
                signOutDialog.dismiss()
            }
        })
    }

    override fun refreshPipToggle() {
        // Setting isChecked to a new value fires the listener attached in setupViews, which writes
        // the same value back to the presenter.
        binding.switchPip.isChecked = presenter.isPipEnabled()
    }

    override fun onReady() {
        setupViews()
    }

    override fun showUpdateAvailable() {
        binding.tvCheckUpdate.text = getString(R.string.update)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Each switch gets its checked state before its listener is attached, so filling in the
     * initial values does not call any presenter setter.
     */
    private fun setupViews() {
        setupToolbar()
        setupSignOutDialog()
        binding.switchNotification.isChecked = presenter.isNotificationEnabled()
        binding.switchPip.isChecked = presenter.isPipEnabled()
        binding.switchOption.isChecked = presenter.getOptionState() == AppConstants.YesNo.YES.value
        binding.switchPipAllowed.isChecked = presenter.isPipAllowed()
        binding.tvCustomGrading.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_navigate_next_black, 0)
        binding.switchNotification.setOnCheckedChangeListener { compoundButton, b -> onSwitchOneChanged(compoundButton, b) }
        binding.switchPip.setOnCheckedChangeListener { compoundButton, b -> onSwitchTwoChanged(compoundButton, b) }
        binding.switchOption.setOnCheckedChangeListener { compoundButton, b -> onSwitchThreeChanged(compoundButton, b) }
        binding.switchPipAllowed.setOnCheckedChangeListener { compoundButton, b -> onSwitchFourChanged(compoundButton, b) }

        // The version_name string is used as a format pattern with AppConfig.versionName as its
        // argument.
        binding.tvVersion.text = getString(R.string.version_name).format(AppConfig.versionName)

        if (presenter.getOptionState() == AppConstants.YesNo.INVALID.value) {
            binding.switchOption.visibility = View.GONE
        } else {
            binding.switchOption.visibility = View.VISIBLE
        }

        // Custom grading needs all three conditions together: an active organization, a tutor user
        // and a required option of NO.
        if (presenter.isActiveOrg() && presenter.isTutorUser() && presenter.getRequiredOption() == AppConstants.YesNo.NO.value) {
            binding.tvCustomGrading.visibility = View.VISIBLE
        } else {
            binding.tvCustomGrading.visibility = View.GONE
        }

        // The picture-in-picture toggle is only offered on devices that support it
        val supportsPIP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        if (supportsPIP) {
            binding.switchPipAllowed.visibility = View.VISIBLE
        } else {
            binding.switchPipAllowed.visibility = View.GONE
        }

        // From API 26 the auto-play and background-play switches are hidden and the
        // notification-settings row is shown instead. Below 26 those two switches are filled in
        // and get their listeners only inside this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.switchAutoPlay.visibility = View.GONE
            binding.switchBackgroundPlay.visibility = View.GONE
            binding.layoutNotificationSettings.visibility = View.VISIBLE
        } else {
            binding.switchAutoPlay.isChecked = presenter.isAutoPlayEnabled()
            binding.switchBackgroundPlay.isChecked = presenter.isBackgroundPlayEnabled()
            binding.switchAutoPlay.visibility = View.VISIBLE
            binding.switchBackgroundPlay.visibility = View.VISIBLE
            binding.layoutNotificationSettings.visibility = View.GONE
            binding.switchAutoPlay.setOnCheckedChangeListener { compoundButton, b -> onSwitchFiveChanged(compoundButton, b) }
            binding.switchBackgroundPlay.setOnCheckedChangeListener { compoundButton, b -> onSwitchSixChanged(compoundButton, b) }

        }

        // The delete-user row uses the same active-org and tutor test as handleDeleteUser. When
        // canDeleteUsers is true the row takes the user icon and reg_users label and opens
        // DeleteUserActivity; otherwise it keeps its default look and its click goes to help and
        // support.
        if (presenter.isActiveOrg() && presenter.isTutorUser()) {
            binding.layoutDeleteUser.visibility = View.VISIBLE
            binding.dividerDeleteUser.visibility = View.VISIBLE
            if (presenter.canDeleteUsers()) {
                binding.ivDeleteUser.setImageResource(R.drawable.ic_user)
                binding.tvDeleteUser.setText(R.string.reg_users)
            }
        } else {
            binding.layoutDeleteUser.visibility = View.GONE
            binding.dividerDeleteUser.visibility = View.GONE
        }
        // A tap opens the build-info screen only when BuildVariantChecker allows it for this
        // application; otherwise the tap does nothing.
        binding.tvVersion.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(p0: View?) {
                p0 ?: return
                if (BuildVariantChecker.isEnabled(application)) {
                    val intent = Intent(this@SettingsActivity, ValmeraBuildInfo::class.java)
                    startActivity(intent)
                }
            }
        })

        binding.layoutNotificationSettings.setOnClickListener {
            showNotificationSettingsDialog()
        }

        binding.tvPrivacyPolicy.setOnClickListener { onPrivacyPolicyClick(it) }
        binding.tvCustomGrading.setOnClickListener {
            onCustomGradingClick(it)
        }
        binding.layoutDeleteUser.setOnClickListener {
            onDeleteAccountClick(it)
        }
        binding.layoutShareApp.setOnClickListener {
            onShareAppClick(it)
        }
        binding.layoutRateApp.setOnClickListener {
            onRateAppClick(it)
        }
        binding.tvSignOut.setOnClickListener {
            onSignOutClick(it)
        }
        // Data saver is read from and written to the app settings object directly, not through a
        // presenter setter.
        binding.switchDataSaver.isChecked = presenter.getAppSettings().isDataSaverEnabled
        binding.switchDataSaver.setOnCheckedChangeListener { compoundButton, b -> onSwitchNineChanged(compoundButton, b) }
        binding.tvCheckUpdate.setOnClickListener { onCheckUpdateClick(it) }

        binding.tvAppVersion.text = getString(R.string.app_version_with_version, AppConfig.versionName)
        // The is_apk string resource acts as a flag: when it is true the store links are hidden,
        // and the check-update row and data-saver switch get their visibility from the same flag
        // through ViewUtils.toVisibility.
        if (ViewUtils.isTrue(getString(R.string.is_apk))) {
            binding.layoutStoreLinks.visibility = View.GONE
        }
        binding.layoutCheckUpdate.visibility = ViewUtils.toVisibility(ViewUtils.isTrue(getString(R.string.is_apk)))
        binding.switchDataSaver.visibility = ViewUtils.toVisibility(ViewUtils.isTrue(getString(R.string.is_apk)))
        binding.tvTerms.setOnClickListener {
            onTermsClick(it)
        }
    }

    private fun onPrivacyPolicyClick(view: View?) {
        openPrivacyPolicy()
    }

    private fun onCustomGradingClick(it: View?) {
        openCustomGrading()
    }

    /**
     * Guest login opens the login and registration screen through the deeplink navigator, passing
     * level_0 as its parameter and the GUEST user type.
     */
    private fun onGuestLoginClick(it: View?) {
        val deeplinkModel = DeeplinkModel().apply {
            screen = "UTIL_LOGIN_REGISTRATION"
            paramOne = "level_0"
        }
        DeeplinkNavigator.openDeeplink(
            this,
            deeplinkModel,
            AppConstants.UserType.GUEST.value
        )
    }

    /**
     * Chooses the per-app unknown-sources screen on API 26 and above, or the general security
     * settings below that. The result comes back to unknownSourcesLauncher, which installs only on
     * RESULT_OK.
     */
    private fun onUnknownSourcesSettingsClick(dialog: DialogInterface?, which: Int) {
        val settingsIntent: Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
            )
        } else {
            Intent(Settings.ACTION_SECURITY_SETTINGS)
        }
        // On API 26 and above this sets the data, so the intent targets this app's package. The
        // security settings intent below 26 carries no data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settingsIntent.data = Uri.parse("package:" + this@SettingsActivity.packageName)
        }
        unknownSourcesLauncher.launch(settingsIntent)
    }

    private fun dismissDialog(dialog: AlertDialog, di: DialogInterface) {
        dialog.dismiss()
    }

    private fun onTermsClick(v: View?) {
        ErrorLogger.openUrl(this@SettingsActivity, "https://app.example/termsOfUse.html")
    }

    private fun onSwitchSixChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        presenter.setBackgroundPlayEnabled(isChecked)
    }

    private fun onSwitchFiveChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        presenter.setAutoPlayEnabled(isChecked)
    }

    private fun onRateAppClick(view: View?) {
        openAppInStore()
    }

    private fun onShareAppClick(view: View?) {
        shareApp()
    }

    private fun onDeleteAccountClick(view: View?) {
        handleDeleteUser()
    }

    private fun onSwitchFourChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        presenter.setPipAllowed(isChecked)
    }

    private fun onSwitchThreeChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            presenter.setOptionEnabled(isChecked)
        }
    }

    private fun onSwitchTwoChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        presenter.setPipEnabled(isChecked)
    }

    /**
     * An update is offered only when all three checks pass: the build is an APK build, the version
     * difference between the latest APK version and the running version is valid, and an APK URL
     * is present. In that case the drawer is built with the update type; otherwise the label
     * changes to up_to_date.
     */
    private fun onCheckUpdateClick(view: View?) {
        binding.tvCheckUpdate.text = getString(R.string.checking_dot)
        if (ViewUtils.isTrue(getString(R.string.is_apk)) &&
            ViewUtils.isValidVersion(
                ApkInstaller.getVersionDiff(
                    presenter.getAppSettings().latestApkVersion,
                    AppConfig.versionName
                )
            )
            && ViewUtils.isNotNullOrEmpty(presenter.getAppSettings().apkUrl)
        ) {
            setupDrawer(presenter.getAppSettings().updateType)
        } else {
            binding.tvCheckUpdate.text = getString(R.string.up_to_date)
        }
    }

    /**
     * The sign-out row works only after onReady has created the dialog.
     */
    private fun onSignOutClick(view: View?) {
        showSignOutDialog()
    }

    private fun onSwitchNineChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        presenter.getAppSettings().isDataSaverEnabled = isChecked
    }

    /**
     * Clears the stored session through the application's data manager, then marks the user as
     * logged out in the presenter.
     */
    override fun onSignOut() {
        (application as ValmeraApplication).getDataManager().clearSession()
        presenter.setLoggedIn(false)
    }

    private fun onSwitchOneChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        presenter.setNotificationEnabled(isChecked)
    }

    override fun refreshNotificationToggle() {
        binding.switchNotification.isChecked = presenter.isNotificationEnabled()
    }

    override fun refreshOptionToggle() {
        binding.switchOption.isChecked = presenter.getOptionState() == AppConstants.YesNo.YES.value
    }

    /**
     * Registered as a property initializer so it exists during construction, because
     * registerForActivityResult must be called before the activity reaches STARTED. Install
     * details are read from app settings here, not from the OrganizationDetails used in
     * showUnknownSourcesDialog.
     */
    private val unknownSourcesLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val newVersion = presenter.getAppSettings().latestApkVersion
                val url = presenter.getAppSettings().apkUrl
                ApkInstaller.install(newVersion, url, drawer, this, this)
            }
        }

    /**
     * If installs from unknown sources are not yet allowed, shows a dialog whose positive button
     * opens the matching system settings; otherwise installs straight away using the version and
     * URL in organizationDetails.
     */
    private fun showUnknownSourcesDialog(organizationDetails: OrganizationDetails) {
        // Declared lateinit first so the cancel listener attached below can refer to the dialog it
        // belongs to.
        lateinit var alertDialog: AlertDialog
        alertDialog = AlertDialog.Builder(this)
            .setCancelable(true)
            .setMessage(getString(R.string.enable_install_unknown_sources))
            .setPositiveButton(getString(R.string.settings_caps)) { dialog: DialogInterface?, which: Int ->
                onUnknownSourcesSettingsClick(dialog, which)
            }.create()
        alertDialog.setOnCancelListener {
            dismissDialog(alertDialog, it)
        }
        if (!ApkInstaller.isUnknownSourcesAllowed()) {
            alertDialog.show()
        } else {
            ApkInstaller.install(
                organizationDetails.latestApkVersion,
                organizationDetails.apkURL,
                drawer,
                this,
                this
            )
        }
    }

    /**
     * Replaces any earlier drawer with a new one for this update type and marks it as opened from
     * this activity.
     */
    fun setupDrawer(updateType: Int) {
        drawer = ApkInstaller.createDrawer(
            updateType,
            this@SettingsActivity,
            this@SettingsActivity,
            false
        )
        drawer?.setSelectedActivity(DrawerBaseActivity::class.java.name, this@SettingsActivity)
    }

    /**
     * Continues to the permission step only when the presenter returns install details; with none,
     * nothing happens.
     */
    override fun onApkInstallRequested() {
        presenter?.getApkInstallDetails()?.let {
            installApkWithPermission(it)
        }
    }

    /**
     * Up to API 29 the storage permission must be granted before the unknown-sources step. When it
     * is missing, the request uses code 1028 and its outcome arrives in openSettingsIfDenied. From
     * API 30 the permission step is skipped.
     */
    fun installApkWithPermission(it: OrganizationDetails) {
        // Storage permission is only needed up to Android 10
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (this.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showUnknownSourcesDialog(it)
            } else {
                requestPermissionAction(
                    PermissionUseCase.Request(
                        1028,
                        presenter.getPermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    )
                )
            }
        } else {
            showUnknownSourcesDialog(it)
        }
    }

    /**
     * Opens the help-and-support deeplink only when the organization details and their
     * helpAndSupport entry both exist; otherwise the call does nothing.
     */
    fun openHelpAndSupport() {
        val deeplinkModel = presenter.getOrganizationDetails()?.let {
            if (it.helpAndSupport != null) {
                presenter.getOrganizationDetails()?.helpAndSupport?.deeplink
            } else {
                null
            }
        }
        deeplinkModel?.let {
            DeeplinkNavigator.openDeeplink(
                this,
                it,
                presenter.getUserType()
            )
        }
    }

    /**
     * Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS needs API 26, and the row that opens this
     * dialog is shown only on API 26 and above. The positive button opens the system page for the
     * named notification channel of this package, and the negative button does nothing.
     */
    fun showNotificationSettingsDialog() {
        val headerText = this.getString(R.string.notification_settings)
        val message = this.getString(R.string.you_can_change_sound_and_vibration_settings)
        val positiveText = this.getString(R.string.goto_settings_caps)
        val listener = object : ConfirmDialog.ConfirmDialogListener {
            override fun onPositiveClick(requestId: Int) {
                val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    .putExtra(
                        Settings.EXTRA_CHANNEL_ID,
                        "co.valmera.disha.notifications_default"
                    )
                this@SettingsActivity.startActivity(intent)
            }
            override fun onNegativeClick(requestId: Int) {
            }
        }
        val confirmDialog = ConfirmDialog(
            this, requestId = 3,
            imageRes = R.drawable.ic_notification_popup,
            titleString = headerText,
            subTitleString = message, yesBtnString = positiveText,
            listener = listener,
            closeOnConfirm = false,
            closeText = "",
            showRequestLoader = true
        )
        confirmDialog.show()
    }


    /**
     * A no-op for users outside an active organization or who are not tutors; the same test
     * decides whether the row is visible at all.
     */
    fun handleDeleteUser() {
        if (presenter.isActiveOrg() && presenter.isTutorUser()) {
            if (presenter.canDeleteUsers()) {
                val intent = Intent(this, DeleteUserActivity::class.java)
                startActivity(intent)
            } else {
                openHelpAndSupport()
            }
        }
    }

    /**
     * The store link is the app_link_header string followed by the package name. The
     * resolveActivity check means nothing is opened when no app can handle the link.
     */
    fun openAppInStore() {
        val appPackageName = packageName
        val playStoreAppIntent = getString(R.string.app_link_header) + appPackageName
        val rateIntent = Intent(Intent.ACTION_VIEW, Uri.parse(playStoreAppIntent))
        if (rateIntent.resolveActivity(packageManager) != null)
            startActivity(rateIntent)
    }

    /**
     * Shares plain text made of app_name, app_colon, app_link_header and the package name, in that
     * order, and only when some app can receive ACTION_SEND.
     */
    fun shareApp() {
        val appPackageName = packageName
        val sendString = getString(R.string.app_name) +
                getString(R.string.app_colon) +
                getString(R.string.app_link_header) +
                appPackageName
        val sendIntent = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_TEXT, sendString)
            .setType("text/plain")
        if (sendIntent.resolveActivity(packageManager) != null)
            startActivity(sendIntent)
    }

    /**
     * If showing the dialog throws, for example because onReady has not created it yet, the
     * presenter logs out directly without asking.
     */
    fun showSignOutDialog() {
        try {
            signOutDialog.show(supportFragmentManager, ConfirmDialogFragment.TAG)
        } catch (e: Exception) {
            presenter.logout()
            e.printStackTrace()
        }
    }

    fun openCustomGrading() {
        startActivity(Intent(this, CustomGradingActivity::class.java))
    }

    fun openPrivacyPolicy() {
        // Falls back to a fixed privacy-policy address when there are no organization details or
        // they lack a privacy-policy URL.
        val url = presenter.getOrganizationDetails()?.privacyPolicyUrl ?: "https://privacy-policy.example"
        ErrorLogger.openUrl(this, url)
    }

    /**
     * For a permission request, a grant goes on to the unknown-sources step with the organization
     * details, and a denial shows the storage_permission_required message. In every case the base
     * handling in super runs afterwards.
     */
    override fun openSettingsIfDenied(permissionUseCase: PermissionUseCase) {
        if (permissionUseCase is PermissionUseCase.Request) {
            if (permissionUseCase.isGranted) {
                presenter.getOrganizationDetails()?.let {
                    showUnknownSourcesDialog(it)
                }
            } else {
                showMessage(getString(R.string.storage_permission_required))
            }
        }
        super.openSettingsIfDenied(permissionUseCase)
    }

    companion object
}
