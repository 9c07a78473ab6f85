package recipients

import mvp.BasePresenter2
import mvp.MvpView

/** The recipient details screen's presenter: the recipients of one type (batch or course). */
interface RecipientDetailsMvpPresenter<V : MvpView> : BasePresenter2<V> {
    fun fetchRecipients(type: String)
}
