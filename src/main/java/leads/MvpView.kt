package leads

import co.valmera.app.ui.base.Selectable
import mvp.BaseView
import java.util.ArrayList

/** The add-enquiry and assign-lead screens as their presenter sees them. */
interface MvpView : BaseView {

    fun onAssigneesFetched(list: ArrayList<out Selectable>?)

    /** The enquiry was added or the lead assigned. */
    fun onSuccess()
}
