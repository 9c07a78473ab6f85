package co.valmera.app.ui.common.videostore.webview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.db.offlinePlayer.ContentItem
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseViewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.ErrorLogger
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/**
 * The store's web pages (StoreCommonWebViewFragment) on the app's side: the session and a fresh
 * access token when the page asks, the offline downloads of a course (the offline index) and
 * their states, downloaded documents, and the page's download progress messages.
 */
class StoreWebViewViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val base: BaseViewModel
) : ViewModel(base) {

    private val disposables = CompositeDisposable()
    private val fileDownloadProgress = MutableLiveData<String?>()
    private val offlineDownloadedItems = MutableLiveData<JsonArray?>()
    private val accessTokenRefreshed = MutableLiveData<Boolean?>()

    /** Download states (ContentItem.status) by content id, as last read or set. */
    private val downloadStates = ConcurrentHashMap<String, Int>()

    /** Whether the page took over Back (it then hears onMobileBackPressed). */
    var isBackHandledByWeb = false
        private set

    fun getDataManager(): DataManager = dataManager

    fun getCurrentUser(): UserBaseModel? = dataManager.getUser()

    fun getOrganizationDetails(): OrganizationDetails? = base.getOrganizationDetails()

    fun getAccessToken(): String? = dataManager.getAccessToken()

    /** The org keeps downloads for offline viewing (a check interval is set). */
    fun isOfflineDownloadEnabled(): Boolean = (getOrganizationDetails()?.offlineCheckMaxHours ?: -1L) > 0

    fun setBackHandledByWeb(handled: Boolean) {
        isBackHandledByWeb = handled
    }

    fun getFileDownloadProgress(): LiveData<String?> = fileDownloadProgress

    fun getOfflineDownloadedItems(): LiveData<JsonArray?> = offlineDownloadedItems

    fun getAccessTokenRefreshed(): LiveData<Boolean?> = accessTokenRefreshed

    /** The page's token expired: a new access token is fetched with the refresh token and kept. */
    fun refreshAccessToken() {
        val body = JsonObject().apply {
            addProperty("refreshToken", dataManager.getRefreshToken())
            addProperty("orgId", dataManager.getOrgId())
        }
        disposables.add(dataManager.refreshAuthToken(body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                dataManager.setAccessToken(it.authToken.token)
                dataManager.setTokenExpiryTime(it.authToken.tokenExpiryTime)
                accessTokenRefreshed.value = true
            }, { ErrorLogger.logException(it) }))
    }

    /** The download state of a content: -1 when it has none. */
    fun getDownloadState(contentId: String): Int = downloadStates[contentId] ?: -1

    fun resetDownloadState(contentId: String) {
        downloadStates.remove(contentId)
    }

    /** The page's message about one file's download. */
    fun getDownloadProgressJson(id: Int, url: String?, state: Int, progress: Int): String = JsonObject().apply {
        addProperty("id", id)
        addProperty("url", url)
        addProperty("state", state)
        addProperty("progress", progress)
    }.toString()

    /** Reads the course's offline downloads; the page gets them as offlineDownloadedItemList. */
    fun fetchOfflineDownloads(courseId: String) {
        disposables.add(Observable.fromCallable { dataManager.getOfflineContents() }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ items ->
                val list = JsonArray()
                items.filter { it.courseId?.toString() == courseId }.forEach { item ->
                    downloadStates[item.id] = item.status ?: -1
                    list.add(JsonObject().apply {
                        addProperty("id", item.id)
                        addProperty("status", item.status)
                        addProperty("type", item.type)
                        addProperty("name", item.contentName)
                    })
                }
                offlineDownloadedItems.value = list
            }, { ErrorLogger.logException(it) }))
    }

    /** Keeps a video's offline entry in its current state, then tells the page the course's list. */
    fun updateOfflineContent(content: ContentBaseModel) {
        downloadStates[content.id.toString()] = content.status ?: 0
        save(content.toItem(), content.courseId)
    }

    /** Keeps a downloaded document (its local path) in the offline index. */
    fun saveDownloadedDocument(content: ContentBaseModel, path: String?) {
        downloadStates[content.id.toString()] = content.status ?: 3
        save(content.toItem().apply {
            this.path = path
            fileName = path?.substringAfterLast('/')
            isPdfOutside = content.isAllowOutSideAppPdfDownload
        }, content.courseId)
    }

    /** Tells the server a content was opened. */
    fun trackContentViewed(courseId: Int, contentId: Int, type: Int) {
        disposables.add(dataManager.trackContentViewed(courseId, contentId, type)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({}, { ErrorLogger.logException(it) }))
    }

    private fun ContentBaseModel.toItem() = ContentItem().also {
        it.id = id.toString()
        it.status = status
        it.contentName = name
        it.courseId = courseId
        it.type = type.toString()
        it.host = host
    }

    private fun save(item: ContentItem, courseId: Int) {
        disposables.add(Observable.fromCallable { dataManager.saveOfflineContent(item) }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ fetchOfflineDownloads(courseId.toString()) }, { ErrorLogger.logException(it) }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
