package cownerdetails

import co.valmera.app.data.model.base.NameId
import mvp.BaseView

/** The view of the faculty / caretaker / assignee form (CownerDetailsActivity), as its MvpPresenter drives it. */
interface CownerDetailsView : BaseView {
    fun onCownerAdded(addedCowner: NameId)

    fun onUpdateSuccess()

    fun onAddCancelled()

    fun getCountryCode(): String?
}
