package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.data.model.hms.PinnedChatData

/**
 * Passes the pinned chat data to the view model unchanged.
 */
fun pinnedChatDataCoroutine(activity: LiveSessionActivity, data: PinnedChatData) {
    activity.mLiveSessionViewModel.setPinnedChat(data)
}
