package updatebatch

import co.valmera.app.data.model.base.BatchBaseModel
import mvp.BaseView

/** The view of the batch form's screens (UpdateBatchActivity, CreateBatchActivity), as UpdateBatchPresenter drives it. */
interface UpdateBatchView : BaseView {
    /** The server saved the edit: [batch] as it now stands. */
    fun onBatchEdited(batch: BatchBaseModel)

    /** The server made the batch: [batch] with its code. */
    fun onBatchCreated(batch: BatchBaseModel) {}
}
