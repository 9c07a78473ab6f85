package mvp

import model.ContentItem
import model.OfflineCourseItem

/** What the My downloads screen (OfflineDownloadActivity) offers its presenter. */
interface OfflineDownloadView : BaseView {
    fun showCourses(courses: ArrayList<OfflineCourseItem>)

    fun onCoursesUpdated(courses: ArrayList<ContentItem>)

    fun openCourseFiles(files: ArrayList<ContentItem>, courseName: String?)

    fun onRefreshComplete()

    fun showContent()

    fun onStorageSheetDismissed()
}
