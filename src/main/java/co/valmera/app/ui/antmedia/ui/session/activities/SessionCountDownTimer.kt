/*
 * Counts down totalMillis in one-second steps and reports each tick and the finish to the view
 * model as SessionTimerState values.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.os.CountDownTimer
import models.SessionTimerState

/**
 * SessionCountDownTimer - Handles countdown timer for session
 */
class SessionCountDownTimer(
    private val totalMillis: Long,
    private val activity: LiveSessionActivity
) : CountDownTimer(totalMillis, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Elapsed time is total minus remaining, so 60000 total with 45000 left gives 15000.
        activity.mLiveSessionViewModel.postTimerState(
            SessionTimerState.Tick(millisUntilFinished, totalMillis - millisUntilFinished)
        )
    }

    override fun onFinish() {
        activity.setTimerVisibility(false)
        activity.mLiveSessionViewModel.postTimerState(SessionTimerState.Finished)
    }
}
