package co.valmera.app.ui.common.videostore.batchdetail

import dialogs.ConfirmDialog

class EmptyOptionListener : ConfirmDialog.ConfirmDialogListener {
    override fun onPositive(option: Int) {

    }

    override fun onNegative(option: Int) {

    }
}
