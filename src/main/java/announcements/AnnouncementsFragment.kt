/*
 * A BatchTabPage that loads page 1 of the batch's announcements by batch code and keeps them in
 * items. Each is shown as a row of description plus "tutor · time". Batch code, owner id and
 * co-owner settings are read from the arguments in onCreate; the host can replace them later
 * through updateBatchInfo and updateCoownerSettings. canPost combines owner id and settings, and
 * it drives both the add button and the host's visibility call. Row taps are looked up in items by
 * position, so items must stay in the same order as the rows given to showRows.
 */
package announcements

import android.content.Intent
import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsView
import co.valmera.app.ui.tutor.batchdetails.BatchTabPage
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity
import utils.AppConstants

/**
 * The announcements tab of a batch (tutor's and student's batch screens): the batch's
 * announcements, newest first as the server gives them; a tap opens the announcement's preview
 * through the host, the tutor's add button composes a new one.
 */
class AnnouncementsFragment : BatchTabPage() {

    /** What the host screen answers for its announcements page. */
    interface AnnouncementsFragmentListener

    /**
     * Replaced as a whole on each fetch, before showRows, so list positions always match row
     * positions.
     */
    private var items: List<NoticeHistoryItem> = emptyList()
    private var batchCode: String? = null
    /**
     * Stays -1 until the arguments or updateBatchInfo supply an owner.
     */
    private var batchOwnerId = -1
    private var coownerSettings: BatchCoownerSettings? = null

    override val emptyText = R.string.no_announcements_yet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        batchCode = arguments?.getString(PARAM_BATCH_CODE)
        // The getInt result is null only when there are no arguments, and then -1 is used.
        batchOwnerId = arguments?.getInt(PARAM_BATCH_OWNER_ID, -1) ?: -1
        coownerSettings = arguments?.getParcelable(PARAM_COOWNER_SETTINGS)
    }

    /**
     * Only page 1 is requested. A response without data gives an empty list.
     */
    override fun fetch() = request(dataManager.getBatchAnnouncements(batchCode, 1)) { response ->
        items = response.data?.announcementData ?: emptyList()
        // A null tutor name or time is skipped. With both null the subtitle is an empty string.
        showRows(items.map { it.description to listOfNotNull(it.tutorName, it.time).joinToString(" · ") })
    }

    /**
     * getOrNull ignores a tap on a position that no longer exists after a refresh. Both
     * BatchDetailsView interfaces are handled; any other host ignores the tap.
     */
    override fun onRowClicked(position: Int) {
        val item = items.getOrNull(position) ?: return
        when (val host = activity) {
            is BatchDetailsView -> host.openAnnouncementPreview(item)
            is batch.BatchDetailsView -> host.openAnnouncementPreview(item)
        }
    }

    /** The owner, or a co-owner with the announcement permission, posts to the batch. */
    private fun canPost(): Boolean = batchOwnerId == dataManager.getUserId() ||
        coownerSettings?.announcementPermission == AppConstants.YesNo.YES.value

    /**
     * Only a host implementing the imported BatchDetailsView gets this call; other hosts are left
     * alone.
     */
    override fun onPageShown() {
        (activity as? BatchDetailsView)?.setLoadingVisible(canPost())
    }

    /**
     * Checks run in order: with no such host, or when the host forbids the action, nothing
     * happens. Without posting rights a toast shows. Only after both checks does the composer
     * open. Batch id and name come from the original arguments, since updateBatchInfo changes only
     * code and owner.
     */
    fun onFabClick() {
        val host = activity as? BatchDetailsView ?: return
        if (!host.isActionAllowed()) return
        if (!canPost()) {
            showToast(R.string.faculty_access_error)
            return
        }
        startActivity(Intent(requireContext(), CreateMessageActivity::class.java)
            .putExtra("param_message_type", "type_announcement")
            .putExtra("PARAM_BATCH_CODE", batchCode)
            .putExtra("PARAM_BATCH_ID", arguments?.getInt(PARAM_BATCH_ID, -1) ?: -1)
            .putExtra("PARAM_BATCH_NAME", arguments?.getString(PARAM_BATCH_NAME)))
    }

    fun refreshAnnouncements() = refresh()

    fun onNoticeAdded() = refresh()

    fun onNoticeUpdated() = refresh()

    /**
     * The new values are also written into the arguments, so a recreated fragment reads them in
     * onCreate. The list then reloads for the new batch code.
     */
    fun updateBatchInfo(batchCode: String?, ownerId: Int) {
        this.batchCode = batchCode
        batchOwnerId = ownerId
        arguments?.putString(PARAM_BATCH_CODE, batchCode)
        arguments?.putInt(PARAM_BATCH_OWNER_ID, ownerId)
        refresh()
    }

    /**
     * There is no refresh here. The settings only matter at the next canPost check, which happens
     * on a page shown or an add-button tap.
     */
    fun updateCoownerSettings(settings: BatchCoownerSettings?) {
        coownerSettings = settings
    }

    companion object {
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        const val PARAM_BATCH_OWNER_ID = "PARAM_BATCH_OWNER_ID"
        const val PARAM_BATCH_NAME = "PARAM_BATCH_NAME"
        const val PARAM_COOWNER_SETTINGS = "param_coowner_settings"

        /**
         * coownerSettings may be null; canPost then depends on the owner id alone.
         */
        @JvmStatic
        fun newInstance(batchCode: String?, batchId: Int, ownerId: Int, coownerSettings: BatchCoownerSettings?, batchName: String?) =
            AnnouncementsFragment().apply {
                arguments = Bundle().apply {
                    putString(PARAM_BATCH_CODE, batchCode)
                    putInt(PARAM_BATCH_ID, batchId)
                    putInt(PARAM_BATCH_OWNER_ID, ownerId)
                    putParcelable(PARAM_COOWNER_SETTINGS, coownerSettings)
                    putString(PARAM_BATCH_NAME, batchName)
                }
            }
    }
}
