package couponhelp

/** The coupon help screen's presenter: the screen attaches itself; the answers are in its layout. */
interface MvpPresenter<V> {
    fun onAttach(view: V)
}
