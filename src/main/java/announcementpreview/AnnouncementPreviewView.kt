package announcementpreview

import mvp.BaseView

/** The announcement preview screen (AnnouncementPreviewActivity) as its presenter sees it. */
interface AnnouncementPreviewView : BaseView {
    fun onNoticeEdited(message: String)

    fun onNoticeDeleted()
}
