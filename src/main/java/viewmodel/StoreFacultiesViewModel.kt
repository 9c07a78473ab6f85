/*
 * Loads a course's faculties one page at a time and sends requests to add or remove faculties.
 * fetchFaculties owns page and nextPage: a refresh resets them, each non-empty page moves page on,
 * and an empty page ends paging. Each page is published with the refresh flag, so the screen can
 * tell a new list from more rows. Every request runs on the io scheduler, is observed on the ui
 * scheduler and is held in one CompositeDisposable that onCleared disposes. The screen can also
 * set the loading flag itself through setLoading.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.contact.ContactModel
import co.valmera.app.data.model.videostore.overview.faculty.AllFacultiesModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyAddedResponseModel
import co.valmera.app.data.model.videostore.overview.faculty.UpdateFacultyModel
import co.valmera.app.ui.base.Resource
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import common.ApiError
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.createRetrofitException
import javax.inject.Inject

/**
 * View model of StoreFacultiesActivity: a course's faculties page by page (with the search text),
 * adding faculties from contacts, removing one.
 */
class StoreFacultiesViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * The Pair's second is the page's model. An error carries no refresh flag.
     */
    private val faculties = MutableLiveData<Resource<Pair<Boolean, AllFacultiesModel>>>()
    private val added = MutableLiveData<Resource<FacultyAddedResponseModel>>()
    private val removed = MutableLiveData<Resource<String>>()
    /**
     * Read when a request is built, so a new query only takes effect on the next fetch.
     */
    private var searchQuery: String? = null
    /**
     * The 1-based page the next request asks for.
     */
    private var page = 1
    private var loading = false
    /**
     * Becomes false once a page comes back empty.
     */
    private var nextPage = true

    fun facultiesResult(): LiveData<Resource<Pair<Boolean, AllFacultiesModel>>> = faculties

    fun addFacultyResult(): LiveData<Resource<FacultyAddedResponseModel>> = added

    fun removeFacultyResult(): LiveData<Resource<String>> = removed

    fun setSearchQuery(query: String?) {
        searchQuery = query
    }

    fun isLoading() = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun hasNextPage() = nextPage

    /** A refresh starts again at the first page; the Pair's first tells the screen to replace its list. */
    fun fetchFaculties(refresh: Boolean, courseId: Int) {
        // A refresh asks for page 1 again and re-opens paging.
        if (refresh) {
            page = 1
            nextPage = true
        }
        loading = true
        faculties.value = Resource.loading()
        // The search text and page are read now, when the request is built.
        disposables.add(dataManager.getCourseFaculties(courseId, searchQuery, page)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // A response without a model is replaced by an empty one, whose list is then read
                // like any other.
                val model = it.allFacultiesModel ?: AllFacultiesModel()
                // Paging continues while pages have items. A page of 10 moves page from 1 to 2; an
                // empty or null list stops paging, and page stays where it is.
                nextPage = !model.facultiesModel?.facultiesInfoList.isNullOrEmpty()
                if (nextPage) page++
                faculties.value = Resource.success(Pair(refresh, model))
            }, {
                // An error leaves page and nextPage as they were, so the same page is asked for
                // again next time.
                loading = false
                faculties.value = Resource.error(ApiError(createRetrofitException(it, null)))
            }))
    }

    fun addFaculties(courseId: Int, contacts: ArrayList<ContactModel>) {
        // Builds {"contacts":[{"name":…,"mobile":…,"email":…}]}, one object per contact in list
        // order; an empty list sends [].
        val body = JsonObject().apply {
            add("contacts", JsonArray().apply {
                contacts.forEach { contact ->
                    add(JsonObject().apply {
                        addProperty("name", contact.name)
                        addProperty("mobile", contact.mobile)
                        addProperty("email", contact.email)
                    })
                }
            })
        }
        // Loading is posted after the body is built and before the request.
        added.value = Resource.loading()
        disposables.add(dataManager.addCourseFaculties(courseId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ added.value = Resource.success(it) },
                { added.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    fun removeFaculties(courseId: Int, faculties: ArrayList<UpdateFacultyModel>) {
        // Gson turns the list into a JSON array of the models as they are.
        val body = JsonObject().apply { add("faculties", Gson().toJsonTree(faculties)) }
        removed.value = Resource.loading()
        // Removal is sent as an update of the course's faculties.
        disposables.add(dataManager.updateCourseFaculties(courseId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ removed.value = Resource.success(it.message ?: "") },
                { removed.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
