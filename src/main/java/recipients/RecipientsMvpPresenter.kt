package recipients

import mvp.BasePresenter2

/** The push recipients screen's presenter: every kind of recipient at once. */
interface RecipientsMvpPresenter<V : RecipientsView> : BasePresenter2<V> {
    fun fetchRecipients()
}
