package couponhistory

import mvp.BasePresenter2

/** The coupon history screen's presenter: the changes made to the coupon with a code. */
interface CouponHistoryPresenter<V : CouponHistoryView> : BasePresenter2<V> {
    fun fetchCoupons(couponCode: String?)
}
