package courseadapter

import android.content.Context
import co.valmera.app.R
import co.valmera.app.data.model.videostore.course.CourseBaseModel

/** The course cards of a store listing as tiles (the org's grid layout setting). */
class CourseGridAdapter(context: Context, courses: ArrayList<CourseBaseModel>, listener: CourseClickListener) :
    CourseLinearAdapter(context, courses, listener) {
    override val itemLayout: Int = R.layout.item_store_course_grid
}
