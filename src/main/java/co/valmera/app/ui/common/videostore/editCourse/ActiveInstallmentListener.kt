/*
 * Dialog callback whose positive button sends the course id and active installment id (null if any
 * link of that chain is null) to the presenter, then notifies the activity.
 */
package co.valmera.app.ui.common.videostore.editCourse

import dialogs.ConfirmDialog

class ActiveInstallmentListener(
    private val activity: EditCourseActivity
) : ConfirmDialog.ConfirmDialogListener {

    override fun onNegativeClick(dialogId: Int) {}

    override fun onPositiveClick(dialogId: Int) {
        activity.presenter.confirmCourseAction(activity.courseId, activity.getOverviewModel()?.overViewCourseModel?.installments?.activeInstallmentId)
        activity.onCourseActionConfirmed()
    }

}
