package db

import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import data.DataManager

/**
 * The settings screen's values that are not switches of their own: the data saver (kept on this
 * device) and the app package the org offers (its version, URL and update type, from the org's details).
 */
class AppSettings(private val dataManager: DataManager, private val organization: OrganizationDetails?) {

    var isDataSaverEnabled: Boolean
        get() = dataManager.isDataSaverEnabled()
        set(value) = dataManager.setDataSaverEnabled(value)

    val latestApkVersion: String? get() = organization?.latestApkVersion

    val apkUrl: String? get() = organization?.apkURL

    /** 1 when the org forces the update, else 0. */
    val updateType: Int get() = organization?.isForceUpdateAPKEnabled ?: 0
}
