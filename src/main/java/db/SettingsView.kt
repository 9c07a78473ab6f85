package db

import android.content.Intent
import co.valmera.app.ui.common.splash.KSplashActivity
import mvp.BaseView

/** What the settings screen (SettingsActivity) shows for its presenter (db.MvpPresenter). */
interface SettingsView : BaseView {
    /** The settings are fetched: the screen can read the presenter's values. */
    fun onReady()

    fun refreshNotificationToggle()

    fun refreshPipToggle()

    fun refreshOptionToggle()

    /** The org offers a newer version of the app than this one. */
    fun showUpdateAvailable()

    /** The update drawer's button was tapped: install the org's app package. */
    fun onApkInstallRequested()

    /** The user was signed out: the screen drops what the session kept. */
    fun onSignOut()

    /** After a sign out the app starts again from its first screen, which leads to the login. */
    override fun onLogoutComplete() {
        val context = getContext()
        context.startActivity(Intent(context, KSplashActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        (context as? android.app.Activity)?.finish()
    }
}
