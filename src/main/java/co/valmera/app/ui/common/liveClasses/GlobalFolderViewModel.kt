/*
 * Pages through one folder level. fetchFolders requests the current page and advances page on a
 * non-empty answer, so repeated calls walk the list until an empty page sets hasMore false.
 */
package co.valmera.app.ui.common.liveClasses

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.liveClasses.GlobalFolderDataModel
import co.valmera.app.ui.base.Resource
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * View model of GlobalFolderStructureFragment: one level of recording folders for the courses,
 * a page at a time, filtered by the search query.
 */
class GlobalFolderViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * Next page to request; starts at 1 and is reset by a first-page fetch.
     */
    private var page = 1

    val data = MutableLiveData<Resource<GlobalFolderDataModel>>()
    /**
     * Not read here; fetchFolders takes the query as its own search argument.
     */
    var searchQuery: String? = null
    var isLoading = false
        private set
    var hasMore = true
        private set

    fun fetchFolders(isFirstPage: Boolean, courseIds: ArrayList<Int>, parentFolderId: Int, search: String?) {
        if (isFirstPage) {
            page = 1
            hasMore = true
        }
        isLoading = true
        data.value = Resource.loading()
        disposables.add(dataManager.getLiveFolders(courseIds.joinToString(","), parentFolderId, search, page)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                isLoading = false
                hasMore = !it.data?.folderDetailsResult.isNullOrEmpty()
                if (hasMore) page++
                data.value = Resource.success(it.data)
            }, {
                isLoading = false
                // The page is not advanced on failure, so the next call asks for the same page
                // again. A Throwable that is not an Exception is passed as null.
                data.value = Resource.exception(it as? Exception)
            }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
