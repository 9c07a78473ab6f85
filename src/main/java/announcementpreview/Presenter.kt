package announcementpreview

import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.notices.history.Attachment
import mvp.BasePresenter2
import mvp.FileTypeResolver

/** The announcement preview's presenter: edits and deletes the announcement, and says who may. */
interface Presenter<V : AnnouncementPreviewView> : BasePresenter2<V>, FileTypeResolver<V> {
    /** Saves [message] as the announcement's text, keeping [attachments]; courseId is -1 for a batch's announcement. */
    fun editNotice(courseId: Int, noticeId: Int, message: String, attachments: ArrayList<Attachment>)

    fun deleteNotice(noticeId: Int)

    /** "<tutor> · <date, time>" under the announcement. */
    fun formatNoticeSubtitle(time: String?, tutorName: String?): String

    fun getCurrentUser(): UserBaseModel

    fun isBatchOwner(ownerId: Int): Boolean
}
