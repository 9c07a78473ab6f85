/*
 * Answers both ConfirmDialog buttons with no action, whatever option value the dialog passes.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import dialogs.ConfirmDialog

class EmptyOptionListener : ConfirmDialog.ConfirmDialogListener {
    override fun onPositiveClick(option: Int) {

    }

    override fun onNegativeClick(option: Int) {

    }
}
