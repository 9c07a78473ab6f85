/*
 * A positive click on a ConfirmDialog asks the activity's presenter to set item type 0 for its
 * courseId; a negative click does nothing.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import dialogs.ConfirmDialog

class FirstOptionListener(private val activity: OnlineBatchDetailActivity) : ConfirmDialog.ConfirmDialogListener {
    override fun onPositiveClick(option: Int) {
        activity.presenter.updateItemType(activity.courseId, 0)
    }

    override fun onNegativeClick(option: Int) {
    }

}
