/*
 * Dialog callback whose positive button writes the activity's coverImageUrl into the caller's JSON
 * body as imageUrl. It then sends that body to updateCourse with the course id and active
 * installment id, but only if the presenter is initialized.
 */
package co.valmera.app.ui.common.videostore.editCourse

import dialogs.ConfirmDialog
import com.google.gson.JsonObject

class ImageUploadListener(
    private val jsonBody: JsonObject,
    private val activity: EditCourseActivity
    ): ConfirmDialog.ConfirmDialogListener {
    override fun onNegativeClick(dialogId: Int) {

    }

    override fun onPositiveClick(dialogId: Int) {
        jsonBody.addProperty("imageUrl", activity.coverImageUrl)
        if (activity.isPresenterInitialized()) {
            activity.presenter.updateCourse(
                jsonBody,
                activity.courseId,
                activity.getOverviewModel()?.overViewCourseModel?.installments?.activeInstallmentId
            )
        }
    }
}
