/*
 * Runs the free study-material folder screen through DataManager, always scoped to the
 * organisation id that DataManager holds. fetchFolderDetail loads the folder, while adding a file,
 * removing a file and deleting the folder all go through change. change shows loading and runs the
 * caller's success step, and onFailed clears both loading and the progress dialog. The
 * FileTypeResolver methods derive names and types from the path string alone, without any request.
 */
package mvp

import co.valmera.app.R
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import permissions.AppPermission
import scheduler.SchedulerProvider
import utils.PermissionConverter
import java.net.URLConnection
import javax.inject.Inject

/** A free study-material folder through DataManager. */
class FolderDetailPresenterImpl<V : FolderDetailView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), FolderDetailPresenter<V> {

    /**
     * -1 until initFolder; the request methods take their folder id as a parameter instead.
     */
    private var folderId = -1

    override fun initFolder(folderId: Int) {
        this.folderId = folderId
    }

    override fun fetchFolderDetail(folderId: Int) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.fetchFreeFolderDetail(dataManager.getOrgId(), folderId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // A response without a folderDetail hides loading but sends nothing to the view.
                it.folderDetail?.let { detail -> mvpView.onFolderDetailLoaded(detail) }
            }, { onFailed(it, "API_FOLDER_DETAIL") }))
    }

    /**
     * Both checks must hold: a tutor who is also faculty cannot edit.
     */
    override fun hasEditPermission(): Boolean = isTutor() && !isFaculty()

    override fun buildPermissions(vararg permissions: String): Array<AppPermission> = PermissionConverter.getPermissionEnums(*permissions)

    override fun addAttachment(folderId: Int, attachment: Attachment) {
        // The uploaded file's url, format, fileName and public_id are sent as they are.
        val body = JsonObject().apply {
            addProperty("url", attachment.url)
            addProperty("format", attachment.format)
            addProperty("fileName", attachment.fileName)
            addProperty("public_id", attachment.public_id)
        }
        change(dataManager.addFreeFolderAttachment(dataManager.getOrgId(), folderId, body), "API_ADD_ATTACHMENT") {
            // Also closes the progress dialog that the upload showed, since change only hides
            // loading.
            mvpView.hideProgressDialog()
            mvpView.onReloadFolder()
        }
    }

    override fun removeAttachment(folderId: Int, attachment: Attachment) =
        change(dataManager.removeFreeFolderAttachment(dataManager.getOrgId(), folderId, attachment.url), "API_REMOVE_ATTACHMENT") {
            mvpView.onReloadFolder()
        }

    override fun deleteFolder(folderId: Int) =
        change(dataManager.deleteFreeFolder(dataManager.getOrgId(), folderId), "API_DELETE_FOLDER") {
            mvpView.onFolderActionDone()
        }

    /**
     * Shows loading, and on success hides it before running done, which is skipped if the view has
     * detached.
     */
    private fun <T> change(call: Observable<T>, apiName: String, done: () -> Unit) {
        mvpView.showLoading()
        getCompositeDisposable().add(call
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                done()
            }, { onFailed(it, apiName) }))
    }

    private fun onFailed(error: Throwable, apiName: String) {
        if (!isViewAttached()) return
        mvpView.hideLoading()
        mvpView.hideProgressDialog()
        // Any other error shows the generic some_error message.
        if (error is RetrofitException) handleApiError(error, null, apiName)
        else mvpView.showErrorMessage(R.string.some_error)
    }

    /**
     * The text after the last '/', or the whole path when it has no slash.
     */
    override fun getFileName(path: String?): String? = path?.substringAfterLast('/')

    override fun getFileType(path: String?): String? =
        path?.let { URLConnection.guessContentTypeFromName(it.substringBefore('?')) ?: it.substringAfterLast('.', "") }

    /**
     * Downloads always go to the fixed "study_material" folder.
     */
    override fun getDownloadFolder(): String? = "study_material"

    /**
     * The URL is shown as given, with no transformation.
     */
    override fun getImageUrl(url: String?): String? = url
}
