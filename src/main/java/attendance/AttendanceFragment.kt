package attendance

import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsView
import co.valmera.app.ui.tutor.batchdetails.BatchTabPage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The attendance tab of a batch (tutor's and student's batch screens): the batch's classes of the
 * day (subject, start and end). The homes name it (TAG) to open a batch on this tab from a
 * notification (BatchesFragment's tabName, the batch screen's "param_open_tab").
 */
class AttendanceFragment : BatchTabPage() {

    /** What the host screen answers for its attendance page. */
    interface AttendanceFragmentListener

    companion object {
        const val TAG = "AttendanceFragment"
        private const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        private const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        private const val PARAM_COOWNER_SETTINGS = "param_coowner_settings"

        /** The tutor's page: the batch is the host's. */
        @JvmStatic
        fun newInstance(coownerSettings: BatchCoownerSettings) = AttendanceFragment().apply {
            arguments = Bundle().apply { putParcelable(PARAM_COOWNER_SETTINGS, coownerSettings) }
        }

        /** A student's page of the batch. */
        @JvmStatic
        fun newInstance(batchCode: String?, batchId: Int, coownerSettings: BatchCoownerSettings?) = AttendanceFragment().apply {
            arguments = Bundle().apply {
                putString(PARAM_BATCH_CODE, batchCode)
                putInt(PARAM_BATCH_ID, batchId)
                putParcelable(PARAM_COOWNER_SETTINGS, coownerSettings)
            }
        }
    }

    private var listener: AttendanceFragmentListener? = null
    private var coownerSettings: BatchCoownerSettings? = null

    override val emptyText = R.string.no_classes_today

    fun setListener(listener: AttendanceFragmentListener?) {
        this.listener = listener
    }

    /** The host tells the page whether it is the one shown. */
    fun setVisibleToUser(visible: Boolean) {
        markVisible(visible)
    }

    fun updateCoownerSettings(settings: BatchCoownerSettings) {
        coownerSettings = settings
    }

    private fun batchId(): Int = arguments?.getInt(PARAM_BATCH_ID, -1)?.takeIf { it > 0 }
        ?: (activity as? BatchDetailsView)?.getBatch()?.batchId ?: -1

    override fun fetch() {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        request(dataManager.getBatchClasses(batchId(), today, null, 0, 50)) { response ->
            showRows((response.data?.timings ?: emptyList()).map { it.subjectName to listOfNotNull(it.start, it.end).joinToString(" - ") })
        }
    }
}

