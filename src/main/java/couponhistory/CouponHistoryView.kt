package couponhistory

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryBaseModel
import mvp.BaseView

/** The coupon history screen: gets the coupon's changes (label and list). */
interface CouponHistoryView : BaseView {
    fun onCouponHistoryLoaded(model: CouponHistoryBaseModel?)
}
