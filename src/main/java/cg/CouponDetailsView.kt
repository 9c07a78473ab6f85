package cg

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponDetailModel2
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel2
import mvp.BaseView

/** The coupon details screen (CouponDetails) as its presenter sees it. */
interface CouponDetailsView : BaseView {
    fun bindCouponDetails(baseModel: CouponStudentBaseModel2?)

    /** [success] true: the answer to a delete; else to a status change, [str] telling whether it was made active. */
    fun onStatusUpdated(baseModel: CouponDetailModel2?, success: Boolean?, str: Boolean)

    /** [updateType] 0 minimum order value, 1 overall usage limit, 2 usage per student. */
    fun onUsageUpdateResult(baseModel: CouponDetailModel2?, updateType: Int)
}
