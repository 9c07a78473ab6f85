/*
 * Parcelable bundle of live course details that can be passed between Android components; only
 * courseTagList and metaData have no null default.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LiveCourseDetails(
    val courseDuration: CourseDuration? = null,
    val courseTagList: List<CourseTag>,
    val details: Details? = null,
    val duration: Duration? = null,
    val durationText: DurationText? = null,
    val metaData: MetaData,
    val resourseDataText: ResourseDataText? = null
) : Parcelable
