package attendance

import co.valmera.app.ui.base.BaseFragment

/**
 * The attendance tab of a student's batch (StudentBatchDetailsActivity). The homes name it (TAG)
 * to open a batch on that tab from a notification (BatchesFragment's tabName, the batch screen's
 * "param_open_tab"); the batch screen's issue gives it its page (newInstance, listener, content).
 */
class AttendanceFragment : BaseFragment() {

    companion object {
        const val TAG = "AttendanceFragment"
    }
}
