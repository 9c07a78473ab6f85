package couponshare

import javax.inject.Inject

/** Holds the attached coupon share screen. */
class CouponSharePresenter<V> @Inject constructor() : Presenter<V> {
    var view: V? = null

    override fun onAttach(view: V) {
        this.view = view
    }
}
