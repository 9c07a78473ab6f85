/*
 * Loads one page of recommendable users per fetchUsers call and reports loading, success or error
 * through a single LiveData. The page number moves on only after a non-empty answer. isLoading and
 * hasMorePages expose the flags a caller can check before asking for the next page. The request
 * runs on the io scheduler and its answer is handled on the ui scheduler.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel
import co.valmera.app.ui.base.Resource
import common.ApiError
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.createRetrofitException
import javax.inject.Inject

/** View model of RecommendReceiptActivity: the users a course can be recommended to, page by page. */
class RecommendReceiptViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val users = MutableLiveData<Resource<RecommendUserResponseModel>>()
    /**
     * The 1-based page sent with the next request. After page 1 comes back with rows it becomes 2,
     * and it stays put after an empty answer.
     */
    private var page = 1
    private var loading = false
    private var morePages = true

    fun getUsersLiveData(): LiveData<Resource<RecommendUserResponseModel>> = users

    fun isLoading() = loading

    fun hasMorePages() = morePages

    fun fetchUsers(courseId: Int) {
        loading = true
        users.value = Resource.loading()
        disposables.add(dataManager.getRecommendUsers(dataManager.getOrgId(), courseId, page)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                // An empty page ends the list.
                morePages = !it.data?.list.isNullOrEmpty()
                // Example: page 1 returns rows, so the next fetch asks for page 2. A null data or
                // a null list counts as empty, so morePages becomes false and page is not changed.
                if (morePages) page++
                users.value = Resource.success(it)
            }, {
                loading = false
                // The flags are reset here as on success, so a failed page can be asked for again
                // with the same page number.
                users.value = Resource.error(ApiError(createRetrofitException(it, null)))
            }))
    }

    override fun onCleared() {
        // Disposing cancels any request still running, so its callbacks no longer write to the
        // LiveData once the view model is gone.
        disposables.dispose()
    }
}
