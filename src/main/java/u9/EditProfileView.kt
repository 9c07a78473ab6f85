package u9

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.editProfile.VerifyEmailResponseModel
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import mvp.BaseView

/** The full-profile section editor (EditUserProfile) as its presenter, fields and OTP sheets see it. */
interface EditProfileView : BaseView {
    /** The section was saved. */
    fun onProfileUpdated(baseResponseModel: BaseResponseModel)

    /** A field's value changed ([notify]: redraw the field). */
    fun updateSubSectionItem(position: Int, item: InfoItemModel, notify: Boolean)

    /** The terms of a bank change were accepted: the OTP comes next. */
    fun onOtpRequested()

    /** The OTP sent to the user's mobile was right. */
    fun onMobileVerified()

    /** The OTP of an e-mail or bank change was right: the change is made. */
    fun onUpdateSuccess()

    fun onPaymentGatewaySelected(selectedPaymentGatewayKey: String)

    /** Whether [email] belongs to another account ([updateResult].data.exists). */
    fun onEmailVerified(email: String?, updateResult: VerifyEmailResponseModel)

    fun onPhotoPickRequested(itemPosition: Int)

    fun onDocumentPickRequested(itemPosition: Int)

    /** The file of the field at [position] was removed. */
    fun onCardinalityRemoved(position: Int)

    fun onFileRemoved(position: Int) = onCardinalityRemoved(position)
}
