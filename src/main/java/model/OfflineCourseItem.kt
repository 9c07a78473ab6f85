package model

/** A course that has downloads: its id, name and how many downloaded items it holds. */
class OfflineCourseItem(
    var courseId: Int = 0,
    var courseName: String? = null,
    var itemCount: Int = 0
) {
    val fileCount get() = itemCount
}
