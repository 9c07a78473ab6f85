/*
 * Dialog callback that, on confirmation, removes the model through the presenter and then passes
 * the presenter's current list to the price holder, if one exists.
 */
package co.valmera.app.ui.common.videostore.editCourse

import co.valmera.app.data.model.videostore.course.MultipleValidityModel
import dialogs.ConfirmDialog

class ValidityConfirmListener(private val activity: EditCourseActivity,
    private val model: MultipleValidityModel
) : ConfirmDialog.ConfirmDialogListener {

    override fun onNegativeClick(dialogId: Int) {}

    override fun onPositiveClick(dialogId: Int) {
        activity.presenter.removeValidity(model)
        activity.getPriceHolder()?.setValidityList(activity.presenter.getValidityList())
    }

}
