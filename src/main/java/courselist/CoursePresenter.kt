package courselist

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * Loads the store's courses page by page (search text, the listing's query params and the chosen
 * filters go along as query parameters), the filters of a tab category and the sub-category chips.
 */
class CoursePresenter<V : CourseView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    private var page = 1
    private var loading = false
    private var more = true

    fun isLoading() = loading

    fun hasMore() = more

    /** A tutor who is not a faculty member of the org. */
    fun isAdmin() = isTutor() && !isFaculty()

    /**
     * [firstPage] starts again from page 1; otherwise the next page is asked for. Each query and
     * filter param is sent as it is (e.g. categoryId=[3,5], priceRange=[100,500]); [extraParams]
     * are added last.
     */
    fun fetchCourses(
        firstPage: Boolean,
        search: String?,
        queryParams: HashMap<String, String>,
        filterParams: HashMap<String, String>,
        extraParams: HashMap<String, String>?
    ) {
        if (firstPage) {
            page = 1
            more = true
        }
        val params = HashMap<String, String>()
        params.putAll(queryParams)
        params.putAll(filterParams)
        extraParams?.let { params.putAll(it) }
        if (!search.isNullOrEmpty()) params["search"] = search
        params["page"] = page.toString()
        loading = true
        if (isViewAttached()) mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getStoreCourses(dataManager.getOrgId(), params)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                val courses = it.courseList.courses
                // An empty page ends the paging.
                if (courses.isNullOrEmpty()) more = false else page++
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.showCourses(firstPage, it)
            }, {
                loading = false
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                handleApiError(it as? RetrofitException, null, "API_STORE_COURSES")
            }))
    }

    /** The filters offered for the listing of a tab category (-1: none chosen). */
    fun fetchFilters(tabCategoryId: Int) {
        getCompositeDisposable().add(dataManager.getStoreFilters(dataManager.getOrgId(), tabCategoryId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (isViewAttached()) mvpView.onGenericFiltersLoaded(it)
            }, {
                if (isViewAttached()) handleApiError(it as? RetrofitException, null, "API_STORE_FILTERS")
            }))
    }

    /** The sub-categories of the categories the listing was opened for, shown as chips. */
    fun fetchSubCategories(categoryIds: ArrayList<String>) {
        getCompositeDisposable().add(dataManager.getStoreSubCategories(dataManager.getOrgId(), categoryIds.joinToString(","))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (isViewAttached()) mvpView.showCategories(it.categories)
            }, {
                if (isViewAttached()) handleApiError(it as? RetrofitException, null, "API_STORE_SUB_CATEGORIES")
            }))
    }
}
