package itemselection

import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.payments.structure.FeeStructure
import mvp.BaseView

/** The view of the option picker (SelectActivity), as SelectItemPresenter drives it. */
interface SelectItemView : BaseView {
    /** The org's fee structures, to pick from. */
    fun onFeeStructuresAdded(feeStructures: ArrayList<FeeStructure>)

    /** An option the tutor added: it joins the list, selected. */
    fun onNameIdSelected(item: NameId)
}
