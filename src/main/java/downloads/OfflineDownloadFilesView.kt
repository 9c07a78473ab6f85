package downloads

import model.ContentItem
import model.OfflineCourseItem
import mvp.BaseView

/** What the downloaded files screen (OfflineDownloadFilesActivity) offers its presenter. */
interface OfflineDownloadFilesView : BaseView {
    fun onContentsFetched(contentList: ArrayList<ContentItem>)

    fun onCoursesFetched(courses: ArrayList<OfflineCourseItem>)

    fun onSearchResults(list: ArrayList<ContentItem>, searchText: String)

    fun onNoData()

    fun onRetryClicked()
}
