package ah

import co.valmera.app.data.model.base.NameId
import mvp.BaseView
import java.util.ArrayList

/** The enquiry filter screen as its presenter sees it: the sections loaded from the backend. */
interface EnquiryFilterView : BaseView {

    fun showSources(sources: ArrayList<NameId>)

    fun hideSources()

    fun onAssigneesLoaded(assignees: ArrayList<NameId>)

    fun hideAssignees()

    fun onClassSubjectsLoaded(classSubjects: ArrayList<NameId>)

    fun hideClassSubjects()

    fun hideEmptyFilterSections()
}
