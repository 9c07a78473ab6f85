package co.valmera.app.ui.common.liveClasses.courseList

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel
import co.valmera.app.ui.base.Resource
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * View model of CourseListLiveActivity: the org's courses a live class can go to, a page at a
 * time, filtered by the search query; the ids sent are the ones ticked so far. Each answer
 * carries whether it restarts the list (a refresh) or adds a page.
 */
class CourseListLiveViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private var page = 1
    private var loading = false
    private var nextPage = true
    private var searchQuery: String? = null

    val coursesLiveData = MutableLiveData<Resource<Pair<Boolean, CourseListModel>>>()

    fun isLoading() = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun hasNextPage() = nextPage

    fun setSearchQuery(query: String?) {
        searchQuery = query
    }

    fun loadCourses(isRefresh: Boolean, selectedIds: ArrayList<Int>, sourceType: Int) {
        if (isRefresh) {
            page = 1
            nextPage = true
        }
        loading = true
        coursesLiveData.value = Resource.loading()
        disposables.add(dataManager.getLiveCourses(selectedIds.joinToString(","), sourceType, searchQuery, page)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                val model = it.courseListModel ?: CourseListModel()
                nextPage = !model.liveCourseListModel.isNullOrEmpty()
                if (nextPage) page++
                coursesLiveData.value = Resource.success(Pair(isRefresh, model))
            }, {
                loading = false
                coursesLiveData.value = Resource.exception(it as? Exception)
            }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
