package utils

import android.content.Context
import android.content.pm.PackageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Finds which of the server's harmful (screen-recording, mirroring…) apps are installed on the
 * device; the players stop when any is.
 */
class HarmfulAppChecker(private val context: Context) {

    interface HarmfulPackagesListener {
        fun onHarmfulPackagesFound(harmfulPackageNames: List<String>)
    }

    /** Looks the packages up off the main thread and reports the installed ones on the caller's. */
    suspend fun check(blockedPackages: List<String>, listener: HarmfulPackagesListener) {
        val found = withContext(Dispatchers.IO) { installedOf(blockedPackages) }
        listener.onHarmfulPackagesFound(found)
    }

    /** The packages of [packageNames] that are installed. */
    fun installedOf(packageNames: List<String>): List<String> = packageNames.filter {
        try {
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
