package creditinfo

import mvp.BasePresenter2

/** Loads the ways to earn coins. */
interface MvpPresenter<V : CreditInfoView> : BasePresenter2<V> {
    fun getCreditInfo()
}
