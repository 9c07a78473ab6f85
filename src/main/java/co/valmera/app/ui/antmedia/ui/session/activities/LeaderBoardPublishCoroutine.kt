/*
 * Opens the leaderboard for a non-null list. For a null list it shows the panel on tablets or
 * refreshes the added fragment, then clears the loading flag.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.data.model.antmedia.LeaderboardData
import display.DisplayHelper

// A non-null list shows the leaderboard; a null list closes or refreshes it.
fun leaderBoardPublishCoroutine(list: List<LeaderboardData>?, activity: LiveSessionActivity) {
    if (list?.also {
            activity.setLeaderboardLoading(true)
            // In split screen this returns with loading still set to true, because only the null
            // path clears it.
            if (DisplayHelper.isSplitScreen(activity.window, activity)) return
            with(activity) {
                resetLeaderboard()
                setLeaderboardFragment(leaderboardFragment)
                if (DisplayHelper.isTablet(resources)) showLeaderboardFullscreen()
                // The list is cast to ArrayList before it is passed to the view model.
                mLiveSessionViewModel.setLeaderboard(it as ArrayList<LeaderboardData>)
            }
        } == null) {
        // The fragment is touched only once it is added. The loading flag is cleared either way.
        if (activity.leaderboardFragment.isAdded) {
            if (DisplayHelper.isTablet(activity.resources)) activity.showLeaderboardPanel(activity.leaderboardPanel)
            else activity.leaderboardFragment.refresh()
        }
        activity.setLeaderboardLoading(false)
    }
}
