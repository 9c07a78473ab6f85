package filters

import co.valmera.app.data.model.base.NameId
import mvp.BaseView

/** What the all-options screen of a store filter (AllFiltersActivity) shows: a page of options. */
interface FilterView : BaseView {
    fun showFilters(isRefresh: Boolean, list: ArrayList<NameId>)
}
