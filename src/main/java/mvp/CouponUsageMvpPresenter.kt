package mvp

/** The coupon usage screen's presenter: a coupon's redemptions, page by page. */
interface CouponUsageMvpPresenter<V : MvpView> : BasePresenter2<V> {
    /** [isFirstLoad] starts again from the first page. */
    fun fetchRedemptions(isFirstLoad: Boolean, couponCode: String?)

    fun isLoading(): Boolean

    fun hasMorePages(): Boolean
}
