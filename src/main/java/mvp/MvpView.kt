package mvp

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel

/** The screen side of the recipient pickers' MVP (what their presenters talk to): a BaseView. */
interface MvpView : BaseView {
    // the coupon usage screen's callback
    /** A page of a coupon's redemptions; [isFirstLoad] for the first page. */
    fun onUsageLoaded(isFirstLoad: Boolean, responseBody: CouponRedemptionBaseModel?) {}

    // the recipient details screen's callback
    /** The recipients of one [type] (batch or course). */
    fun showRecipients(recipients: co.valmera.app.data.model.notifications.NotificationRecipientsModel, type: String) {}
}
