/*
 * Loads one folder level of a test library a page at a time and publishes each page through
 * LiveData. The screen sets the parent folder, batch id, DIY flag and search text first. It then
 * calls fetchBatchTests or fetchDiyTests, with isInitialFetch true to start over or false for the
 * next page. Both go through fetch, which owns the paging counters; page, loaded and total are
 * shared by the two kinds of fetch.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.freeresources.FreeTestResponseModel
import co.valmera.app.data.model.freeresources.TestFolderListItem
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.Resource
import common.ApiError
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.createRetrofitException
import javax.inject.Inject

/**
 * A level of the test library to import from (ImportSelectionTestFragment): its folders and tests,
 * page by page, searched by name. Batch pages list the org's library (page one), a DIY batch's the
 * DIY library (page two).
 */
class ImportSelectionViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    /**
     * An initial fetch clears these, so a response to an older query is not handled once a new one
     * starts.
     */
    private val disposables = CompositeDisposable()
    /**
     * Each success carries only the items of the page just fetched, not all pages so far, so the
     * observer must append them to keep earlier pages.
     */
    private val pageOneTests = MutableLiveData<Resource<ArrayList<TestFolderListItem>>>()
    /**
     * Same as above for the DIY library.
     */
    private val pageTwoTests = MutableLiveData<Resource<ArrayList<TestFolderListItem>>>()

    private var parentFolderId: String? = null
    /**
     * -1 means no batch, and fetches pass it on as null.
     */
    private var batchId = -1
    private var diyBatch = false
    private var searchText: String? = null
    /**
     * The number of pages already received; the next request asks for page + 1.
     */
    private var page = 0
    /**
     * Items received so far, summed over pages.
     */
    private var loaded = 0
    /**
     * The server's item count for the whole query.
     */
    private var total = 0
    private var loading = false

    fun getPageOneTests(): LiveData<Resource<ArrayList<TestFolderListItem>>> = pageOneTests

    fun getPageTwoTests(): LiveData<Resource<ArrayList<TestFolderListItem>>> = pageTwoTests

    fun getOrganizationDetails(): OrganizationDetails? = dataManager.getOrganization()

    fun setParentFolderId(id: String?) {
        parentFolderId = id
    }

    fun setBatchId(id: Int) {
        batchId = id
    }

    fun setDiyBatch(diy: Boolean) {
        diyBatch = diy
    }

    fun isDiyBatch() = diyBatch

    fun setSearchText(text: String?) {
        searchText = text
    }

    fun isLoading() = loading

    /**
     * With a total of 45 and 20 loaded, another page is due. Before any fetch both are 0, so this
     * is false.
     */
    fun hasNextPage() = loaded < total

    /**
     * The lambda gets the 1-based page number to request.
     */
    fun fetchBatchTests(isInitialFetch: Boolean) = fetch(isInitialFetch, pageOneTests) {
        dataManager.fetchTestLibrary(dataManager.getOrgId(), parentFolderId, searchText, it, batchId.takeIf { id -> id != -1 })
    }

    fun fetchDiyTests(isInitialFetch: Boolean) = fetch(isInitialFetch, pageTwoTests) {
        dataManager.fetchDiyTestLibrary(dataManager.getOrgId(), parentFolderId, searchText, it, batchId.takeIf { id -> id != -1 })
    }

    private fun fetch(isInitialFetch: Boolean, target: MutableLiveData<Resource<ArrayList<TestFolderListItem>>>,
                      call: (Int) -> Observable<FreeTestResponseModel>) {
        // Starting over drops requests still running and resets the counters, so the request below
        // asks for page 1.
        if (isInitialFetch) {
            disposables.clear()
            page = 0
            loaded = 0
            total = 0
        }
        // Stays true until success or error, so the screen can check isLoading and skip asking for
        // the same page twice.
        loading = true
        target.value = Resource.loading()
        // After two pages, page is 2 and page 3 is requested. Work runs on the io scheduler and
        // results come back on the ui scheduler, where LiveData values are set.
        disposables.add(call(page + 1)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                // A response without data counts as an empty page.
                val items = it.responseData?.testFolderList ?: ArrayList()
                page++
                loaded += items.size
                // Without a server total, total becomes loaded: with 10 loaded, 10 < 10 is false
                // and paging stops.
                total = it.responseData?.total ?: loaded
                target.value = Resource.success(items)
            }, {
                loading = false
                // Counters are left as they were, so a retry without isInitialFetch asks for the
                // same page again.
                target.value = Resource.error(ApiError(createRetrofitException(it, null)))
            }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
