/*
 * A positive click on a ConfirmDialog makes the activity's presenter reload the batch detail for
 * its courseId; the option value is ignored.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import dialogs.ConfirmDialog

class ResellOptionListener(private val activity :OnlineBatchDetailActivity) : ConfirmDialog.ConfirmDialogListener {
    override fun onPositiveClick(option: Int) {
        activity.presenter.loadBatchDetail(activity.courseId)
    }

    override fun onNegativeClick(option: Int) {

    }
}
