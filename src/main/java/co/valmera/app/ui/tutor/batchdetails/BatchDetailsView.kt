package co.valmera.app.ui.tutor.batchdetails

import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.notices.history.NoticeHistoryItem

/**
 * What a tutor's batch screen (BatchDetailsActivity) offers the pages of its tabs: the batch, who
 * may act on it (archived, premium), and the screens a page asks it to open.
 */
interface BatchDetailsView : sharing.SharingListener {
    fun getBatch(): BatchList?

    fun setArchived(isArchived: Boolean)

    fun getArchived(): Boolean

    fun isArchivedBatch(): Boolean

    /** False (after saying why) for an archived batch or an owner whose premium has ended. */
    fun isActionAllowed(): Boolean

    fun getOrganizationDetails(): OrganizationDetails?

    fun setDays(days: ArrayList<Day>?, bFirstTime: Boolean)

    fun showAnnouncementsTab()

    fun showAttendanceTab()

    fun refreshOverviewFragment()

    fun onAddStudents()

    fun onNetworkChanged(isConnected: Boolean)

    fun onFilterChanged(isApplied: Boolean)

    fun onPaymentChanged()

    /** Shows (true) or hides the add button of the page shown. */
    fun setLoadingVisible(isProgressVisible: Boolean)

    fun openUpdateBatch(requestCode: Int, openFromSettings: Boolean)

    fun openAnnouncementPreview(item: NoticeHistoryItem)

    fun openBatchSettings()

    fun openTimings()
}
