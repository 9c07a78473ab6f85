package coupon

import mvp.BasePresenter2

/** The code step's presenter: checks whether a coupon code is still free. */
interface Presenter<V : CouponView> : BasePresenter2<V> {
    fun checkCouponCode(code: String)
}
