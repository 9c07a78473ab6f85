package startup

import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse

/**
 * What the app keeps for the running session from its start: the org details last fetched. Logout
 * drops them, so the next user's start fetches them again.
 */
object AppStartup {

    @Volatile
    var orgDetails: OrgDetailsResponse? = null
        private set

    @JvmStatic
    fun onOrgDetailsFetched(response: OrgDetailsResponse) {
        orgDetails = response
    }

    @JvmStatic
    fun onLogout() {
        orgDetails = null
        bottomTabs = null
    }

    // home: each start fetches the home tabs afresh
    @JvmStatic
    fun init() {
        bottomTabs = null
    }

    // home: the home tabs the server gave the signed-in user at start
    @Volatile
    var bottomTabs: co.valmera.app.data.model.tabs.BottomTabsResponse? = null
        private set

    @JvmStatic
    fun setBottomTabs(tabs: co.valmera.app.data.model.tabs.BottomTabsResponse?) {
        bottomTabs = tabs
    }

    @JvmStatic
    fun getCachedBottomTabs(): co.valmera.app.data.model.tabs.BottomTabsResponse? = bottomTabs

    /**
     * Remote Config start after a logout. Firebase Remote Config is not among the app's libraries,
     * so there are no remote values to fetch; the app keeps its defaults.
     */
    class FirebaseConfig {
        fun startupFirebaseRemoteConfig() {
        }
    }
}
