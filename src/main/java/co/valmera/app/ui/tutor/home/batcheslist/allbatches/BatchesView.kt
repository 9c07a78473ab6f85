package co.valmera.app.ui.tutor.home.batcheslist.allbatches

import co.valmera.app.data.model.batchV2.BatchesListingModel
import mvp.BaseView

/** The view of the all / archived batches list (AllBatchesActivity), as BatchesPresenter drives it. */
interface BatchesView : BaseView {

    /** A page of batches; isFilterApplied (a fresh load) replaces the rows shown, else the page is appended. */
    fun showBatches(totalBatches: BatchesListingModel.TotalBatchesNew, isFilterApplied: Boolean)

    fun isLoadingDialogShowing(): Boolean
}
