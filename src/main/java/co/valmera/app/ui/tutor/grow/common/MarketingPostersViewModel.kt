/*
 * Loads the poster tags once into tags, then pages the posters of a category into posters. Pages
 * are offset-based, with PAGE_SIZE posters a page. offset, nextPage and postersLoading carry the
 * paging state between calls, and the fragment reads them through hasNextPage and
 * isPostersLoading. All requests go into one CompositeDisposable, which onCleared clears.
 */
package co.valmera.app.ui.tutor.grow.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.grow.common.MarketingFilterTag
import co.valmera.app.data.model.grow.common.PosterFilterTagsResponseModel
import co.valmera.app.data.model.grow.posters.PostersModel
import co.valmera.app.ui.base.Resource
import common.ApiError
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import scheduler.SchedulerProvider
import utils.createRetrofitException
import javax.inject.Inject

/**
 * View model of MarketingPostersFragment: the poster tags, then the posters of the selected tag page by
 * page (PAGE_SIZE a page; a shorter page is the last one).
 */
class MarketingPostersViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val tags = MutableLiveData<Resource<PosterFilterTagsResponseModel>>()
    private val posters = MutableLiveData<Resource<PostersModel>>()
    /**
     * Only stored for the screen; fetchPosters takes its categoryId separately and does not read
     * it.
     */
    private var selectedTag: MarketingFilterTag? = null
    /**
     * The most recent posters request; only this one can be cancelled when a new tag starts.
     */
    private var postersDisposable: Disposable? = null
    /**
     * Lets the caller avoid asking for a page while one is still in flight.
     */
    private var postersLoading = false
    private var nextPage = true
    /**
     * The number of posters received so far for the current category, sent as the next request's
     * offset.
     */
    private var offset = 0

    fun getTagsLiveData(): LiveData<Resource<PosterFilterTagsResponseModel>> = tags

    fun getPostersLiveData(): LiveData<Resource<PostersModel>> = posters

    fun getSelectedTag(): MarketingFilterTag? = selectedTag

    fun setSelectedTag(tag: MarketingFilterTag) {
        selectedTag = tag
    }

    fun isPostersLoading(): Boolean = postersLoading

    fun hasNextPage(): Boolean = nextPage

    fun loadTags() {
        tags.value = Resource.loading()
        disposables.add(dataManager.fetchPosterTags(dataManager.getOrgId())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ tags.value = Resource.success(it) },
                { tags.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    /** toClear starts the tag again from its first page; otherwise the next page is appended. */
    fun fetchPosters(categoryId: Int, toClear: Boolean) {
        if (toClear) {
            // CompositeDisposable.remove also disposes the request, so a late page from the
            // previous category cannot land after the reset.
            postersDisposable?.let { disposables.remove(it) }
            offset = 0
            nextPage = true
        }
        postersLoading = true
        // Loading is posted before the request starts, so observers see LOADING and then SUCCESS
        // or ERROR.
        posters.value = Resource.loading()
        disposables.add(dataManager.fetchPosters(dataManager.getOrgId(), categoryId, offset, PAGE_SIZE)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                postersLoading = false
                // Stamped onto the response so the observer knows whether to replace the posters
                // shown or append to them.
                it.toClear = toClear
                // For example, offset 0 with a page of 20 gives offset 20 and nextPage true; a
                // following page of 7 gives offset 27 and nextPage false.
                offset += it.data.size
                // A page of exactly PAGE_SIZE counts as not the last, so one more request may come
                // back empty.
                nextPage = it.data.size >= PAGE_SIZE
                posters.value = Resource.success(it)
            }, {
                // offset and nextPage stay as they were, so a retry asks for the same page again.
                postersLoading = false
                posters.value = Resource.error(ApiError(createRetrofitException(it, null)))
            }).also { postersDisposable = it })
    }

    override fun onCleared() {
        // clear disposes every pending request, unlike dispose, which would also make the
        // composite unusable.
        disposables.clear()
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
