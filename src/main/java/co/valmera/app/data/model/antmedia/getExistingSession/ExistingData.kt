/*
 * Holds one existing session's details as a single value: batch and course identity, schedule and
 * end times, durations, student limits, tutor and assignee data, and Int-typed flags. As a data
 * class, it derives equals, hashCode, toString and copy from every constructor property.
 */
package co.valmera.app.data.model.antmedia.getExistingSession

import co.valmera.app.data.model.liveClasses.AssigneeData
import co.valmera.app.data.model.liveClasses.Course

/**
 * Properties without defaults must be passed on each construction; omitted nullable Int and Long
 * fields fall back to -1, maxDemoTime to an empty string, and object fields to null.
 */
data class ExistingData(
    val batchCode: String,
    val durationAllotted: String,
    val durationLeft: String,
    val entityId: Int,
    val expectedDuration: Long,
    val expectedStudents: Int,
    val isSchedule: Int,
    val isWeb: Int,
    val maxStudents: Int,
    val percentage: Double,
    val scheduleTime: Long,
    val showVideoOnWeb: Int,
    val title: String,
    val tutorUserId: Int,
    val type: Int,
    val streamKey: String?,
    val isTextAnimationEnabled: Int,
    val isLocalLogEnabled: Int,
    val courses: ArrayList<Course>? = null,
    val defaultAssignee: AssigneeData? = null,
    val currentUser: AssigneeData? = null,
    val isTrial: Int,
    val baseCourseId: Int,
    val isglobalFolderEnabled: Int? = -1,
    val isLiveClassShareEnabled: Int? = -1,
    val maxDemoTime: String? = "",
    val demoToggleTag:Int? = -1,
    val promotedCourseId:Int? = -1,
    val parentFolderDetails: ParentFolderDetails? = null,
    val expectedEndTime:Long? = -1,
    val maxSessionSpan:Long? = -1
)
