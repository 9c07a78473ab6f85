package couponshare

/** The coupon share screen's presenter: the screen attaches itself. */
interface Presenter<V> {
    fun onAttach(view: V)
}
