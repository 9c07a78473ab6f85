package mvp

import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.offline.manager.DownloadTracker
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import model.ContentItem
import model.OfflineCourseItem
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * My downloads: groups the offline index (ContentDatabase, through DataManager) by course, opens a
 * course's files and drops an expired course's content. Works without a network.
 */
class OfflineDownloadPresenter<V : OfflineDownloadView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /** Reads the index off the main thread and shows one entry per course, in first-download order. */
    fun loadCourses() {
        getCompositeDisposable().add(Observable.fromCallable { groupByCourse(dataManager.getOfflineContents().map { ContentItem.from(it) }) }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.showCourses(it)
                mvpView.onRefreshComplete()
            }, {
                it.printStackTrace()
                if (isViewAttached()) mvpView.onRefreshComplete()
            }))
    }

    /** The retry of the error screen: the network is back, so the list counts as checked now. */
    fun refreshCourses(offlineManager: DownloadTracker?, isNetworkError: Boolean) {
        offlineManager?.loadExistingDownloads()
        if (isNetworkError) dataManager.setLastUpdateTime(System.currentTimeMillis())
        if (isViewAttached()) mvpView.showContent()
    }

    /** Opens the files of one course (a course with no name is the "others" group). */
    fun openCourse(courseId: Int, courseName: String?) {
        getCompositeDisposable().add(Observable.fromCallable {
            ArrayList(dataManager.getOfflineContents().map { ContentItem.from(it) }
                .filter { it.courseId.toInt() == courseId && it.courseName == courseName })
        }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (isViewAttached()) mvpView.openCourseFiles(it, courseName)
            }, { it.printStackTrace() }))
    }

    /** Removes an expired content from the index, then shows the courses again. */
    fun removeExpiredCourse(id: String) {
        getCompositeDisposable().add(Observable.fromCallable { dataManager.removeOfflineContent(id) }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ loadCourses() }, { it.printStackTrace() }))
    }

    companion object {
        /** One entry per course (id and name), counting its downloaded items. */
        @JvmStatic
        fun groupByCourse(contents: List<ContentItem>): ArrayList<OfflineCourseItem> {
            val courses = LinkedHashMap<Pair<Int, String?>, OfflineCourseItem>()
            for (content in contents) {
                val key = Pair(content.courseId.toInt(), content.courseName)
                courses.getOrPut(key) { OfflineCourseItem(key.first, key.second, 0) }.itemCount++
            }
            return ArrayList(courses.values)
        }
    }
}
