/*
 * Lists a batch's live videos on the BatchTabPage frame. newInstance stores the batch id and
 * source in the arguments, and fetch reads them back. fetch then requests the live videos from
 * DataManager and passes showRows one name and scheduled message per video.
 */
package live

import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.tutor.batchdetails.BatchTabPage

/**
 * The live videos tab of a batch (or of courses, by [PARAM_SOURCE]): the live classes held or
 * scheduled for it, by name.
 */
class LiveVideosFragment : BatchTabPage() {

    /** What the host screen answers for its live videos page. */
    interface LiveVideosFragmentListener

    private var items: List<ContentBaseModel> = emptyList()

    override val emptyText = R.string.no_live_videos_yet

    override fun fetch() {
        // A missing id argument, or no arguments at all, gives -1.
        val batchId = arguments?.getInt(PARAM_BATCH_ID, -1) ?: -1
        // On a present Bundle a missing source reads as 0, so the 1 applies only when there are no
        // arguments.
        request(dataManager.getBatchLiveVideos(batchId, arguments?.getInt(PARAM_SOURCE) ?: 1)) { response ->
            items = response.data?.list ?: emptyList()
            showRows(items.map { it.name to it.scheduledMessage })
        }
    }

    companion object {
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        const val PARAM_SOURCE = "PARAM_SOURCE"
        const val PARAM_BATCH_NAME = "PARAM_BATCH_NAME"
        const val PARAM_HAS_STUDENT_PERMISSION = "PARAM_HAS_STUDENT_PERMISSION"
        const val PARAM_STUDENTS_COUNT = "PARAM_STUDENTS_COUNT"

        @JvmStatic
        @JvmOverloads
        fun newInstance(batchId: Int, source: Int, batchName: String? = null, hasStudentPermission: Boolean = false,
                        studentsCount: Int? = null) = LiveVideosFragment().apply {
            arguments = Bundle().apply {
                putInt(PARAM_BATCH_ID, batchId)
                putInt(PARAM_SOURCE, source)
                putString(PARAM_BATCH_NAME, batchName)
                putBoolean(PARAM_HAS_STUDENT_PERMISSION, hasStudentPermission)
                // A null student count is stored as 0.
                putInt(PARAM_STUDENTS_COUNT, studentsCount ?: 0)
            }
        }
    }
}
