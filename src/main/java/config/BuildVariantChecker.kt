package config

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import com.google.gson.Gson
import t7.Environment
import t7.VariantConfig
import t7.Vertical
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The build's environment: which backend and org this run talks to. [init] reads the settings
 * (system properties "valmera.baseUrl", "valmera.orgId", "valmera.orgCode", "valmera.appId", or the
 * values already in AppConfig) and applies them to [AppConfig]; then a config saved from the
 * build-info screen (the file [fileName] in the app's files) takes their place.
 */
@Singleton
class BuildVariantChecker @Inject constructor(private val context: Context) {

    /** The config file the build-info screen saves (in the app's files folder). */
    val fileName = "build_config.json"

    /** The org, app, API version and environments in use (what the build-info screen edits). */
    var config: VariantConfig = defaultConfig()

    /** The environment picked in [config]. */
    val variant: Environment
        get() = config.environments.getOrElse(config.selectedIndex) { config.environments.first() }

    fun init() {
        System.getProperty("valmera.baseUrl")?.let { AppConfig.setBaseUrl(it) }
        val orgId = System.getProperty("valmera.orgId")
        val orgCode = System.getProperty("valmera.orgCode")
        if (orgId != null && orgCode != null) AppConfig.setOrg(orgId, orgCode)
        System.getProperty("valmera.appId")?.let { AppConfig.setAppId(it) }
        config = defaultConfig()
        loadSaved()?.let {
            config = it
            apply()
        }
    }

    // the build-info screen's config
    private fun configFile() = File(context.filesDir, fileName)

    private fun loadSaved(): VariantConfig? {
        val file = configFile()
        if (!file.isFile) return null
        return try {
            Gson().fromJson(file.readText(), VariantConfig::class.java)?.takeIf { it.environments.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
    }

    /** Keeps [config] in the config file and puts it in effect. */
    fun save() {
        configFile().writeText(Gson().toJson(config))
        apply()
    }

    /** Deletes the config file and goes back to this machine's settings. */
    fun delete() {
        configFile().delete()
        init()
    }

    private fun apply() {
        AppConfig.setOrg(config.orgId, config.orgCode)
        AppConfig.setAppId(config.appId)
        AppConfig.setApiVersion(config.apiVersion)
        variant.url(Vertical.BASE)?.let { AppConfig.setBaseUrl(it) }
    }

    private fun defaultConfig() = VariantConfig(
        AppConfig.getOrgId(), AppConfig.getOrgCode(), AppConfig.getAppId(), AppConfig.apiVersion(),
        listOf(Environment("Local", "local", "This machine", listOf(
            Vertical(Vertical.BASE, listOf(AppConfig.baseUrl()), 0),
            Vertical(Vertical.SOCKET, listOf(AppConfig.chatUrl() + "socket"), 0),
            Vertical(Vertical.WEBSITE, listOf(AppConfig.baseUrl()), 0)))),
        0)

    override fun toString(): String =
        "BuildVariantChecker(baseUrl=${AppConfig.baseUrl()}, org=${AppConfig.getOrgId()}/${AppConfig.getOrgCode()}, appId=${AppConfig.getAppId()}, package=${context.packageName})"

    // home: the login screen shows the build's id when ADF logging is on for this run
    companion object {
        /** ADF logging is on when the setting "valmera.adfLogging" is true. */
        @JvmStatic
        fun adfLoggingEnabled(context: Context): Boolean = System.getProperty("valmera.adfLogging") == "true"

        /**
         * The build-info screen is for developers: a debuggable build, or a run with the setting
         * "valmera.buildInfo" true.
         */
        @JvmStatic
        fun isAllowed(application: Application): Boolean =
            (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 ||
                System.getProperty("valmera.buildInfo") == "true"

        @JvmStatic
        fun isEnabled(application: Application): Boolean = isAllowed(application)
    }
}
