/*
 * Holds one live session's details, nested in CreateData.session; flags such as isSchedule are
 * Int, not Boolean.
 */
package co.valmera.app.data.model.antmedia.createSessionRM

/**
 * scheduleTime is typed Any, so its shape isn't fixed here; isLiveClassEliglible and
 * showRechargeButton are mutable with -1 defaults.
 */
data class Session(
        val isAllowedOnWeb: Int,
        val isHostedOnWeb: Int,
        val isSchedule: Int,
        val tittle: String,
        val title: String,
        val type: String,
        val scheduleTime: Any,
        val expectedDuration: Long,
        val liveSessionId: Int,
        val tutorName: String,
        val tutorUserId: Int,
        val userType: Int,
        var isLiveClassEliglible: Int? = -1,
        var showRechargeButton: Int? = -1,
        val isTrial: Int,
)
