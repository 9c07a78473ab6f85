package courseadapter

import co.valmera.app.data.model.videostore.course.CourseBaseModel

/** A tap on a course card of a store listing. */
interface CourseClickListener {
    fun onCourseClicked(course: CourseBaseModel)
}
