/*
 * Holds the details of one existing session, as carried in the "data" field of
 * GetExistingSessionV3ResponseModel. These cover its schedule and durations, student limits,
 * tutor, stream key and display flags, linked courses and assignees, and its parent folder.
 */
package co.valmera.app.data.model.antmedia.getExistingSession

import co.valmera.app.data.model.liveClasses.AssigneeData
import co.valmera.app.data.model.liveClasses.Course

import java.util.ArrayList

/**
 * Flags such as isSchedule, isWeb and isLocalLogEnabled are Ints, not Booleans. type and streamKey
 * may be null, and isglobalFolderEnabled is -1 when the constructor is not given a value.
 */
data class ExistingDataV3(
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
    val scheduleTime: String,
    val showVideoOnWeb: Int,
    val title: String,
    val tutorUserId: Int,
    val type: String?,
    val streamKey: String?,
    val isTextAnimationEnabled: Int,
    val isLocalLogEnabled: Int,

    val courses: ArrayList<Course>? = null,
    val defaultAssignee: AssigneeData? = null,
    val currentUser: AssigneeData? = null,

    val  isTrial: Boolean,
    val  baseCourseId: Int,

    val   isglobalFolderEnabled: Int? = -1,


    val parentFolderDetails : ParentFolderDetails? = null
)
