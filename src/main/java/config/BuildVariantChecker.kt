package config

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The build's environment: which backend and org this run talks to. [init] reads the settings
 * (system properties "valmera.baseUrl", "valmera.orgId", "valmera.orgCode", "valmera.appId", or the
 * values already in AppConfig) and applies them to [AppConfig].
 */
@Singleton
class BuildVariantChecker @Inject constructor(private val context: Context) {

    fun init() {
        System.getProperty("valmera.baseUrl")?.let { AppConfig.setBaseUrl(it) }
        val orgId = System.getProperty("valmera.orgId")
        val orgCode = System.getProperty("valmera.orgCode")
        if (orgId != null && orgCode != null) AppConfig.setOrg(orgId, orgCode)
        System.getProperty("valmera.appId")?.let { AppConfig.setAppId(it) }
    }

    override fun toString(): String =
        "BuildVariantChecker(baseUrl=${AppConfig.baseUrl()}, org=${AppConfig.getOrgId()}/${AppConfig.getOrgCode()}, appId=${AppConfig.getAppId()}, package=${context.packageName})"

    // home: the login screen shows the build's id when ADF logging is on for this run
    companion object {
        /** ADF logging is on when the setting "valmera.adfLogging" is true. */
        @JvmStatic
        fun adfLoggingEnabled(context: Context): Boolean = System.getProperty("valmera.adfLogging") == "true"
    }
}
