/*
 * Copies the view model's session label to the activity and its control bar, then refreshes the
 * views that depend on session init.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

internal fun initSessionUiUpdate(activity: LiveSessionActivity) {
    val viewModel = activity.mLiveSessionViewModel

    activity.sessionLabel = viewModel.sessionLabel

    activity.binding?.controlBar?.sessionLabelText?.text = activity.mLiveSessionViewModel.sessionLabel

    activity.updateViewsAfterSessionInit()
}
