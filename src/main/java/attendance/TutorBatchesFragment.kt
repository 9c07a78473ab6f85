package attendance

import android.os.Bundle
import batches.BatchesFragment

/**
 * The tutor home's batches tab (and DynamicScreenActivity's for a tutor): the tutor's batches, each
 * opening the batch (where attendance is marked); the home's add button starts a new batch.
 */
class TutorBatchesFragment : BatchesFragment() {

    /** The tutor home. */
    interface Callback

    /** DynamicScreenActivity, showing this tab alone. */
    interface TutorBatchesListener

    companion object {
        @JvmOverloads
        fun newInstance(batchCode: String?, tabName: String?, performApiWork: Boolean = false): TutorBatchesFragment {
            val fragment = TutorBatchesFragment()
            fragment.arguments = BatchesFragment.arguments(batchCode, tabName, performApiWork)
            return fragment
        }
    }

    override fun batchDetailsClass(): Class<*> = co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity::class.java

    fun refresh() = refreshBatches()

    fun refreshAttendance() = refreshBatches()

    fun onAddBatchClicked() {
        startActivity(android.content.Intent(requireContext(), co.valmera.app.ui.tutor.createbatch.CreateBatchActivity::class.java))
    }
}
