package couponstudents

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import mvp.BaseView

/** A coupon's students screen (CouponStudentDetails) as its presenter sees it. */
interface CouponStudentView : BaseView {
    fun onCouponStudentsFetched(isFirstIteration: Boolean, couponStudentBaseModel: CouponStudentBaseModel?)
}
