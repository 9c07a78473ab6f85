package mvp

import co.valmera.app.data.model.notices.history.Attachment
import permissions.AppPermission

/**
 * FolderDetailActivity's presenter: the folder's files, adding and removing one, deleting the
 * folder. Tutors who are not faculty edit.
 */
interface FolderDetailPresenter<V : FolderDetailView> : BasePresenter2<V>, FileTypeResolver<V> {
    fun initFolder(folderId: Int)

    fun fetchFolderDetail(folderId: Int)

    fun hasEditPermission(): Boolean

    fun buildPermissions(vararg permissions: String): Array<AppPermission>

    fun addAttachment(folderId: Int, attachment: Attachment)

    fun removeAttachment(folderId: Int, attachment: Attachment)

    fun deleteFolder(folderId: Int)
}
