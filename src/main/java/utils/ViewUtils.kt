package utils

import co.valmera.app.data.model.splash.OrgSettingsResponse

/** Small helpers for reading the server's flags into what the screens show. */
object ViewUtils {

    /** The server's YES (1) flag; null and every other value are off. */
    @JvmStatic
    fun isEnabled(value: Int?): Boolean = value == AppConstants.YesNo.YES.value

    /**
     * Whether the download's track dialog offers its link option: only for orgs whose settings
     * show secondary options (isSecondaryVisible).
     */
    @JvmStatic
    fun resolveOption(orgSettings: OrgSettingsResponse?): Boolean =
        isEnabled(orgSettings?.data?.isSecondaryVisible)
}
