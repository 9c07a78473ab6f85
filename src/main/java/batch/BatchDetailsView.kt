/*
 * Declares what the student batch screen must offer. BatchDetailsPresenter delivers its fetch
 * results through the first three callbacks. The remaining methods let the tab pages read the
 * host's state and steer it: tab loading, refresh, swipe and progress, and announcements.
 */
package batch

import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.list.ResourceStatusResponseModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import mvp.BaseView

/**
 * The view of a student's (or parent's) batch screen (StudentBatchDetailsActivity), as
 * BatchDetailsPresenter drives it and the pages of its tabs call it.
 */
interface BatchDetailsView : BaseView {
    /**
     * Receives only a non-null batch; a response without data goes to onError with the server's
     * message instead.
     */
    fun onBatchDetailsLoaded(batch: BatchList)

    /**
     * Arrives after a successful loadTabsOrder; failures are routed to the API error handling or
     * onError.
     */
    fun onTabsOrderLoaded(tabsOrderSettings: BatchTabsOrderSettings)

    fun onResourceStatus(resourceStatusResponseModel: ResourceStatusResponseModel)

    /**
     * Receives a list that may be null, so implementations must handle the no-days case.
     */
    fun onDaysLoaded(list: ArrayList<Day>?, showTransitionAnimation: Boolean)

    fun isTabsLoaded(): Boolean

    fun setTabsLoaded(status: Boolean)

    fun openBatchTiming()

    fun refreshOverview()

    fun onRetry()

    fun onDataCleared()

    fun openAnnouncementsTab()

    fun onTabSelectionChanged(position: Int, isPlaced: Boolean)

    fun onPaused()

    fun isScreenActive(): Boolean

    fun isHomeworkTabSelected(): Boolean

    fun onNetworkError()

    fun onLoadingStarted()

    fun setSwipeEnabled(enable: Boolean)

    fun setRefreshing(refreshing: Boolean)

    fun setProgressVisible(visible: Boolean)

    fun getBatchCreatedDate(): String

    fun openAnnouncementPreview(item: NoticeHistoryItem?)
}
