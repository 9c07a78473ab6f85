package mvp

import co.valmera.app.ui.base.Selectable

/** The assign-a-lead screen (AssignLeadActivity) as its presenter sees it. */
interface AssignLeadView : BaseView {
    /** The people enquiries can be assigned to. */
    fun onAssigneesFetched(list: ArrayList<out Selectable>?)

    /** The enquiries were assigned. */
    fun onSuccess()
}
