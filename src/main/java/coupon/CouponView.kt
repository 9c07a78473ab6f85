package coupon

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import mvp.BaseView

/**
 * The screen side of coupon creation: the discount step (CouponCreateDiscountType) gets the coupon
 * being edited and the percent check, the code step (CreateCoupon) the code's availability. Each
 * screen overrides the callbacks it uses.
 */
interface CouponView : BaseView {
    /** The coupon asked for by code; null when the request failed. */
    fun onCouponFetched(couponBaseModel: CouponBaseModel?) {}

    /** Whether the percent amount is a valid percentage; null when it could not be checked. */
    fun onPercentAmountValidated(isValid: Boolean?) {}

    fun onCouponCodeAvailable(message: String?) {}

    /** A coupon with the code already exists: [couponModel] holds it. */
    fun onCouponCodeNotAvailable(couponModel: CouponBaseModel) {}
}
