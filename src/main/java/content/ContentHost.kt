package content

import co.valmera.app.data.model.videostore.content.ContentBaseModel

/**
 * What a course's content pages (ContentFragment) ask of the screen that holds them
 * (ContentActivity): whether the course is bought, its price, opening a folder or an item, buying.
 */
interface ContentHost {

    fun isPurchased(): Boolean

    fun isPurchasedViaInstallment(): Boolean

    fun hasInstallmentAlert(): Boolean

    fun getAmount(): Long?

    fun onFolderSelected(folderId: Int, amount: Long, courseId: Int, title: String)

    fun onContentSelected(courseId: Int, folderItem: ContentBaseModel?, amount: Long, title: String)

    /** The buy button: msg names where it was pressed. */
    fun onPaymentRequested(msg: String?, showMsg: Boolean)

    fun onShowInstallmentAlert()

    fun onShowInstallmentAlertDone()

    fun resetPendingAmount()
}
