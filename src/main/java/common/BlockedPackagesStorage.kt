package common

/**
 * A screen that keeps data the app fetched for later screens: the packages that may not run
 * alongside protected content (the players read them back from the "blocked_packages" prefs).
 */
interface BlockedPackagesStorage {
    fun saveBlockedPackages(blockedPackages: ArrayList<String>)
}
