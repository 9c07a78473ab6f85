package mvp

import co.valmera.app.data.model.freeresources.FolderDetailModel

/** A free study-material folder's screen (FolderDetailActivity). */
interface FolderDetailView : BaseView {
    fun onFolderDetailLoaded(folderDetail: FolderDetailModel.FolderDetail)

    /** A file was added or removed: the folder is loaded again. */
    fun onReloadFolder()

    fun onRetry()

    /** The folder was deleted. */
    fun onFolderActionDone()

    fun showProgressDialog(title: String, message: String)

    fun hideProgressDialog()
}
