/*
 * Confirmation-dialog listener that ignores both button clicks; used for the cannot-delete notice.
 */
package co.valmera.app.ui.tutor.couponManagement.coupondetails

import dialogs.ConfirmDialog

class CouponDetailsDialogListener : ConfirmDialog.ConfirmDialogListener {
    override fun onPositiveClick(actionType: Int) = Unit

    override fun onNegativeClick(actionType: Int) = Unit
}
