package co.valmera.app.ui.common.freeresources.studymaterial.newfolder

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.Resource
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import common.ApiError
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.DateUtils2
import utils.createRetrofitException
import javax.inject.Inject

/**
 * View model of NewFolderActivity. The screen's PARAM_TYPE says what is named:
 * 1 a new free study-material folder (name, tags, inside parentFolderId when set),
 * 2 a new folder of the test library (inside testParentFolderId), 3 a new folder of a batch's study
 * material (batchResource is the batch id), 4 an existing free folder renamed and re-tagged,
 * 5 a test-library folder renamed, 6 a batch folder renamed, 8 a free video renamed and re-tagged.
 */
class NewFolderViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private var type = -1

    var folderName: String? = null
    var folderId = -1
    var testFolderId: String? = null
    var testParentFolderId: String? = null
    var parentFolderId = -1
    var batchResource: String? = null
    var batchResourceId = -1
    var filterVisible = true

    /** The folder's tags when the screen opened. */
    val existingTags = ArrayList<NameId>()

    /** The org's tags with their selection, once fetched or picked. */
    val selectedTags = ArrayList<NameId>()

    val batchFolderResult = MutableLiveData<Resource<BaseResponseModel>>()
    val folderSavedResult = MutableLiveData<Resource<BaseResponseModel>>()
    val folderDeletedResult = MutableLiveData<Resource<BaseResponseModel>>()
    val folderTagsResult = MutableLiveData<Resource<BaseResponseModel>>()
    val tagListResult = MutableLiveData<Resource<ArrayList<NameId>>>()
    val folderMovedResult = MutableLiveData<Resource<BaseResponseModel>>()

    /** Tags are free-resource labels: only free folders and videos carry them, and only where filters show. */
    val tagsVisible: Boolean get() = filterVisible && (type == 1 || type == 4 || type == 8)

    fun getType(): Int = type

    fun setTYPE(type: Int) {
        this.type = type
    }

    fun setTags(tags: ArrayList<NameId>) {
        existingTags.clear()
        existingTags.addAll(tags)
    }

    /** Copied first: the picker may hand back this very list. */
    fun updateSelectedTags(tags: ArrayList<NameId>) {
        val picked = ArrayList(tags)
        selectedTags.clear()
        selectedTags.addAll(picked)
    }

    fun getTagsText(): String = DateUtils2.joinNames(selectedTags.filter { it.isSelected })

    fun fetchTagList() = load(tagListResult, dataManager.fetchFreeResourceTags(dataManager.getOrgId())
        .map { it.tagsList?.list ?: ArrayList() })

    fun createFolder() = load(folderSavedResult, dataManager.createFreeFolder(dataManager.getOrgId(),
        nameBody(true).apply { if (parentFolderId != -1) addProperty("parentFolderId", parentFolderId) }))

    fun updateFolder() = load(folderSavedResult, dataManager.createTestFolder(dataManager.getOrgId(),
        nameBody(false).apply { addProperty("parentFolderId", testParentFolderId) }))

    fun moveFolder() = load(batchFolderResult, dataManager.createBatchFolder(batchResource, nameBody(false)))

    /** hasTags false (the tag list was never fetched) leaves the tags out of the request: they stay as they are. */
    fun saveFolderTags(hasTags: Boolean) =
        load(folderTagsResult, dataManager.updateFreeFolder(dataManager.getOrgId(), folderId, nameBody(hasTags)))

    fun updateFolderTags(hasTags: Boolean) =
        load(folderMovedResult, dataManager.updateTestFolder(dataManager.getOrgId(), testFolderId, nameBody(hasTags)))

    fun moveFolderTags(hasTags: Boolean) =
        load(folderMovedResult, dataManager.updateBatchFolder(batchResource, batchResourceId, nameBody(hasTags)))

    fun addFolderTags(hasTags: Boolean) =
        load(folderMovedResult, dataManager.updateFreeVideo(dataManager.getOrgId(), batchResourceId, nameBody(hasTags)))

    /** The name, and with withTags the ids of the selected tags (empty when none is selected). */
    private fun nameBody(withTags: Boolean) = JsonObject().apply {
        addProperty("name", folderName)
        if (withTags) add("tagIds", JsonArray().apply { selectedTags.filter { it.isSelected }.forEach { add(it.id) } })
    }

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
