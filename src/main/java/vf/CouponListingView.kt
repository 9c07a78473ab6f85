package vf

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponDetailModel2
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel
import mvp.BaseView

/** The coupon list (CouponListing) as its presenter sees it. */
interface CouponListingView : BaseView {
    /** A page of coupons; [checkState] marks the first page, [countCoupon] is the search it answers ("" for none). */
    fun onCouponsLoaded(checkState: Boolean, response: CouponListingBaseModel?, countCoupon: String?)

    /** A delete ([error] true: data.success) or a status change to [activate] (data.message). */
    fun onCouponStatusUpdated(response: CouponDetailModel2?, error: Boolean?, activate: Boolean)
}
