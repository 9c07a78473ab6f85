package couponhelp

import javax.inject.Inject

/** Holds the attached coupon help screen. */
class CouponHelpPresenter<V> @Inject constructor() : MvpPresenter<V> {
    var view: V? = null

    override fun onAttach(view: V) {
        this.view = view
    }
}
