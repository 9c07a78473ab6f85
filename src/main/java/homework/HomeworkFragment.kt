/*
 * Shows a batch's homework list as one of the batch tab pages, reading the batch code, id, owner
 * and co-owner settings from its arguments. fetch requests page 1 of the batch's assignments,
 * keeps the items and the student count, and shows topic and status rows. A row tap opens the
 * tutor or the student detail screen, depending on whether the host activity is a
 * BatchDetailsView. The add path checks the host's isActionAllowed and the owner or co-owner
 * permission before it opens AddHomeworkActivity with the batch details and the student count.
 */
package homework

import android.content.Intent
import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.homework.HomeworkDateItem
import co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsView
import co.valmera.app.ui.tutor.batchdetails.BatchTabPage
import co.valmera.app.ui.tutor.batchdetails.homework.createupdate.create.AddHomeworkActivity
import co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity
import utils.AppConstants

/**
 * The homework tab of a batch: the batch's assignments (topic, status). A tutor's tap opens the
 * assignment's submissions (HomeworkDetailActivity), a student's tap the assignment to submit
 * (StudentHomeworkDetailActivity); the tutor's add button creates one (AddHomeworkActivity).
 */
class HomeworkFragment : BatchTabPage() {

    /** What the host screen answers for its homework page. */
    interface HomeworkFragmentListener {
        /**
         * Defaults to false, so a host that does not override it reports the tab as not selected.
         */
        fun isHomeworkTabSelected(): Boolean = false
    }

    /**
     * Assignments from the last fetch; row positions index into it.
     */
    private var items: List<HomeworkDateItem> = emptyList()
    private var batchCode: String? = null
    /**
     * Holds -1 until onCreate reads the arguments, and stays -1 if no id was passed.
     */
    private var batchId = -1
    private var coownerSettings: BatchCoownerSettings? = null
    /**
     * The student count from the last fetch, passed on to AddHomeworkActivity; it is 0 before any
     * fetch.
     */
    private var totalStudents = 0

    override val emptyText = R.string.no_homework_yet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        batchCode = arguments?.getString(PARAM_BATCH_CODE)
        // The ?: -1 also covers missing arguments, where getInt is never called.
        batchId = arguments?.getInt(PARAM_BATCH_ID, -1) ?: -1
        coownerSettings = arguments?.getParcelable(PARAM_COOWNER_SETTINGS)
    }

    /**
     * Only page 1 is requested, and each fetch replaces the list rather than adding to it.
     */
    override fun fetch() = request(dataManager.getBatchAssignments(batchId, 1)) { response ->
        items = response.data?.homework ?: emptyList()
        // A negative count is raised to 0, and a missing count is taken as 0.
        totalStudents = response.data?.totalStudentsInBatch?.coerceAtLeast(0) ?: 0
        showRows(items.map { it.topic to it.statusToShow })
    }

    /**
     * A tutor host is recognised by being a BatchDetailsView; any other host is handled as a
     * student one.
     */
    private val isTutorHost get() = activity is BatchDetailsView

    override fun onRowClicked(position: Int) {
        val item = items.getOrNull(position) ?: return
        // Tutors also get the batch code, which the student screen is not given.
        if (isTutorHost) startActivity(Intent(requireContext(), HomeworkDetailActivity::class.java)
            .putExtra("PARAM_BATCH_CODE", batchCode).putExtra("PARAM_HOMEWORK_ID", item.id).putExtra("PARAM_BATCH_ID", batchId))
        else startActivity(Intent(requireContext(), StudentHomeworkDetailActivity::class.java)
            .putExtra("PARAM_HOMEWORK_ID", item.id).putExtra("PARAM_BATCH_ID", batchId))
    }

    /** The owner, or a co-owner with the homework permission, gives homework. */
    private fun canManage(): Boolean = arguments?.getInt(PARAM_BATCH_OWNER_ID, -1) == dataManager.getUserId() ||
        coownerSettings?.homeworkManagementPermission == AppConstants.YesNo.YES.value

    /**
     * Each time the page is shown, a BatchDetailsView host is told whether this user can manage
     * homework; other hosts are left alone.
     */
    override fun onPageShown() {
        (activity as? BatchDetailsView)?.setLoadingVisible(canManage())
    }

    fun onFabClick() {
        val host = activity as? BatchDetailsView ?: return
        // If the host disallows actions, the tap stops silently, before the permission check.
        if (!host.isActionAllowed()) return
        if (!canManage()) {
            // Shown to a co-owner without the homework permission and to any other user who is not
            // the owner.
            showToast(R.string.faculty_access_error)
            return
        }
        startActivity(Intent(requireContext(), AddHomeworkActivity::class.java)
            .putExtra("PARAM_BATCH_ID", batchId)
            .putExtra("PARAM_BATCH_CODE", batchCode)
            .putExtra("PARAM_BATCH_NAME", arguments?.getString(PARAM_BATCH_NAME))
            .putExtra("PARAM_TOTAL_STU", totalStudents))
    }

    /** A new assignment was made (its upload finished): the list is read again. */
    fun reloadHomework() = refresh()

    /**
     * Later canManage checks use these settings, while the arguments keep the ones given to
     * newInstance.
     */
    fun updateCoownerSettings(settings: BatchCoownerSettings?) {
        coownerSettings = settings
    }

    companion object {
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_BATCH_NAME = "PARAM_BATCH_NAME"
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        const val PARAM_BATCH_OWNER_ID = "PARAM_BATCH_OWNER_ID"
        /**
         * Lower-case, unlike the other keys; newInstance and onCreate both go through this
         * constant.
         */
        const val PARAM_COOWNER_SETTINGS = "param_coowner_settings"

        /**
         * JvmStatic lets Java callers reach newInstance without going through Companion.
         */
        @JvmStatic
        fun newInstance(batchCode: String?, batchName: String?, batchId: Int, ownerId: Int, coownerSettings: BatchCoownerSettings?) =
            HomeworkFragment().apply {
                arguments = Bundle().apply {
                    putString(PARAM_BATCH_CODE, batchCode)
                    putString(PARAM_BATCH_NAME, batchName)
                    putInt(PARAM_BATCH_ID, batchId)
                    putInt(PARAM_BATCH_OWNER_ID, ownerId)
                    putParcelable(PARAM_COOWNER_SETTINGS, coownerSettings)
                }
            }
    }
}
