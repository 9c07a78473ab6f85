/*
 * Function object that logs the active student count and posts it on the event bus as a
 * StudentCountEvent.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import a8.StudentCountEvent
import co.valmera.app.data.model.hms.responseModel.HybridSessionStudentCount
import eventbus.EventBus
import utils.AppLogger

object StudentCountLogger : (HybridSessionStudentCount?) -> Unit {

    private fun logStudentCount(count: HybridSessionStudentCount?) {
        AppLogger.d("LiveSessionActivity", "count: ${count?.data?.activeStudents}")
        // A null count is still logged, printing null, but posts no event.
        count?.let {
            EventBus.instance.bus.post(
                StudentCountEvent(
                    0,
                    it.data.activeStudents
                )
            )
        }
    }

    /**
     * The argument goes straight to logStudentCount, so null is accepted.
     */
    override fun invoke(p1: HybridSessionStudentCount?) {
        logStudentCount(p1)
    }

}
