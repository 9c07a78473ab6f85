package viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.batch.list.ResourceStatusResponseModel
import co.valmera.app.data.model.freeresources.FreeTestResponseModel
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse
import co.valmera.app.data.model.resources.FreeResourceItemModel
import co.valmera.app.data.model.tabs.StudyMaterialTabModel
import co.valmera.app.ui.base.Resource
import common.ApiError
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.createRetrofitException
import javax.inject.Inject

/**
 * View model of FreeResourcesActivity and its tab pages (study-material folders, videos, free tests):
 * the tabs to show, the tag filter the pages share, the tag list for the filter and the status of a
 * video opened from a link.
 */
class FreeResourcesViewModel @Inject constructor(
    private val context: Context,
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()

    val currentUser: UserBaseModel by lazy {
        UserBaseModel().apply {
            name = dataManager.getUserName()
            mobile = dataManager.getMobile()
        }
    }

    var toolbarTitle: String? = null

    /** The deeplink the hub was opened from; without one the hub shows all three tabs. */
    var deeplinkSource: String? = null

    var firstTab: StudyMaterialTabModel? = null
        get() = field ?: if (deeplinkSource == null) StudyMaterialTabModel("studyMaterial", context.getString(R.string.study_material)) else null
    var secondTab: StudyMaterialTabModel? = null
        get() = field ?: if (deeplinkSource == null) StudyMaterialTabModel("video", context.getString(R.string.view_pager_free_resource_videos)) else null
    var thirdTab: StudyMaterialTabModel? = null
        get() = field ?: if (deeplinkSource == null) StudyMaterialTabModel("test", context.getString(R.string.view_pager_free_resource_tests)) else null

    /** Whether the pages can be filtered by tag (a deeplink may turn the category filter off). */
    var showCategory = true
    val isFilterEnabled: Boolean get() = showCategory

    private var tags: ArrayList<NameId>? = null
    val selectedTags: ArrayList<NameId>? get() = tags

    val resourceStatusLiveData = MutableLiveData<Resource<ResourceStatusResponseModel>>()
    val tagsLiveData = MutableLiveData<Resource<ArrayList<NameId>>>()
    private val folders = MutableLiveData<Resource<MultilevelFolderResponse>>()
    private val videos = MutableLiveData<Resource<FreeResourceItemModel>>()
    private val tests = MutableLiveData<Resource<FreeTestResponseModel>>()

    fun getFoldersLiveData(): LiveData<Resource<MultilevelFolderResponse>> = folders
    fun getVideosLiveData(): LiveData<Resource<FreeResourceItemModel>> = videos
    fun getTestsLiveData(): LiveData<Resource<FreeTestResponseModel>> = tests

    fun setSelectedTags(items: ArrayList<NameId>?) {
        tags = items
    }

    fun isTutor(): Boolean = dataManager.getUserType() == utils.AppConstants.UserType.TUTOR.value

    /** The ids of the selected tags, comma separated, or null when no tag is selected (no filter). */
    fun selectedTagIds(): String? =
        tags?.filter { it.isSelected }?.joinToString(",") { it.id.toString() }?.takeIf { it.isNotEmpty() }

    /** The org's tags, for the filter screen. */
    fun onFilterClicked() = load(tagsLiveData, dataManager.fetchFreeResourceTags(dataManager.getOrgId())
        .map { it.tagsList?.list ?: ArrayList() })

    fun loadVideo(videoId: String?, orgId: Int) =
        load(resourceStatusLiveData, dataManager.fetchFreeVideoStatus(orgId, videoId))

    fun loadFolders() = load(folders, dataManager.fetchFreeFolders(dataManager.getOrgId(), selectedTagIds()))

    fun loadVideos() = load(videos, dataManager.fetchFreeVideos(dataManager.getOrgId(), selectedTagIds()))

    fun loadTests() = load(tests, dataManager.fetchFreeTests(dataManager.getOrgId()))

    private fun <T> load(target: MutableLiveData<Resource<T>>, call: Observable<T>) {
        target.value = Resource.loading()
        disposables.add(call.subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ target.value = Resource.success(it) },
                { target.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
