/*
 * Keeps the enquiry list's paging and filter state and turns it into the query of each page
 * request. The screen sets search, sort and filter lists, calls resetPagination when the list
 * starts over, and calls fetchEnquiries for each next page; queryParams reads the current page and
 * filters, and the success callback advances page and decides morePages. Tutor lists and the
 * selected tutor go through DataManager, and isToday and formatDate read the rows' UTC times.
 */
package enquiries

import co.valmera.app.data.model.enquiry.EnquiryDate
import co.valmera.app.data.model.enquiry.EnquiryFollowup
import co.valmera.app.data.model.enquiry.EnquiryStatus
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.Selectable
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.AppConstants
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

/**
 * The enquiry list's presenter: the filters, sort and search the screen sets, the pages of
 * enquiries they select (through DataManager), the tutors one may view as, and the follow-up
 * dates as the rows show them.
 */
class EnquiriesPresenter<V : EnquiriesView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /**
     * The next page to ask for, starting at 1.
     */
    private var page = 1
    /**
     * True while an enquiries request is out; fetchEnquiries sets and clears it, and setLoading
     * lets the screen set it as well.
     */
    private var loading = false
    private var morePages = true

    private var searchQuery: String? = null
    private var sortType: AppConstants.EnquirySortType? = null
    /**
     * The filter lists hold every option with its isSelected flag, and only selected ones reach
     * the request; a null list leaves that filter out.
     */
    private var statuses: ArrayList<EnquiryStatus>? = null
    private var followUps: ArrayList<EnquiryFollowup>? = null
    private var dateFilters: ArrayList<EnquiryDate>? = null
    private var activityStatuses: ArrayList<EnquiryDate>? = null
    private var assignees: ArrayList<co.valmera.app.data.model.base.NameId>? = null
    private var classSubjects: ArrayList<co.valmera.app.data.model.base.NameId>? = null
    private var sources: ArrayList<co.valmera.app.data.model.base.NameId>? = null
    private var startDate: String? = null
    private var endDate: String? = null

    fun getLoggedInTutorId(): Int = dataManager.getUserId()
    fun getSelectedTutorId(): Int = dataManager.getSelectedTutorId()
    fun setSelectedTutorId(tutorId: Int) = dataManager.setSelectedTutorId(tutorId)


    /** Help videos are for tutors. */
    fun isHelpVideoEnabled(): Boolean = dataManager.getUserType() == AppConstants.UserType.TUTOR.value

    fun isLoading(): Boolean = loading
    fun setLoading(loading: Boolean) { this.loading = loading }
    fun hasMorePages(): Boolean = morePages

    fun resetPagination() {
        page = 1
        morePages = true
    }

    fun setSearchQuery(query: String?) { searchQuery = query }
    fun getSortType(): AppConstants.EnquirySortType? = sortType
    fun setSortType(type: AppConstants.EnquirySortType?) { sortType = type }
    fun getStatuses() = statuses
    fun setStatuses(list: ArrayList<EnquiryStatus>?) { statuses = list }
    fun getFollowUps() = followUps
    fun setFollowUps(list: ArrayList<EnquiryFollowup>?) { followUps = list }
    fun getDateFilters() = dateFilters
    fun setDateFilters(list: ArrayList<EnquiryDate>?) { dateFilters = list }
    fun getActivityStatuses() = activityStatuses
    fun setActivityStatuses(list: ArrayList<EnquiryDate>?) { activityStatuses = list }
    fun getAssignees() = assignees
    fun setAssignees(list: ArrayList<co.valmera.app.data.model.base.NameId>?) { assignees = list }
    fun getClassSubjects() = classSubjects
    fun setClassSubjects(list: ArrayList<co.valmera.app.data.model.base.NameId>?) { classSubjects = list }
    fun getSources() = sources
    fun setSources(list: ArrayList<co.valmera.app.data.model.base.NameId>?) { sources = list }
    fun getStartDate() = startDate
    fun setStartDate(date: String?) { startDate = date }
    fun getEndDate() = endDate
    fun setEndDate(date: String?) { endDate = date }

    fun getStatusParam(): String? = joinSelected(statuses) { it.value }
    fun getFollowUpTypeParam(): String? = joinSelected(followUps) { it.value }
    fun getActivityStatusParam(): String? = joinSelected(activityStatuses) { it.value }

    /** The chosen items, comma separated: by id for [type] 2 (assignees), by name otherwise (sources, class/subjects). */
    fun getSelectedIdsParam(list: ArrayList<out Selectable>?, type: Int): String? =
        joinSelected(list) { if (type == 2) it.itemId else it.itemName }

    private fun <T : Selectable> joinSelected(list: List<T>?, value: (T) -> String?): String? =
        list?.filter { it.isSelected }?.mapNotNull(value)?.takeIf { it.isNotEmpty() }?.joinToString(",")

    fun fetchTutors() {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getCaretakerTutors("enquiry")
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onTutorsFetched(it)
            }, { error(it, "API_CARETAKER_TUTORS") }))
    }

    /** The next page of the enquiries the filters select; [caretakerTutorId] -1 for one's own. */
    fun fetchEnquiries(caretakerTutorId: Int) {
        // Set before the call so isLoading reads true for the whole request.
        loading = true
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.getEnquiries(queryParams(), caretakerTutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // Cleared before the attach check, so a request that ends after the view has gone
                // still frees the flag.
                loading = false
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // With PAGE_SIZE 20, a page of 20 keeps morePages true and a page of 13 ends
                // paging; if the last page holds exactly 20, paging ends only when the following
                // request comes back short.
                morePages = it.enquiryModel.enquiries.size >= PAGE_SIZE
                // Page moves only here, after the attach check, so a result dropped for a detached
                // view leaves page at the same number.
                page++
                mvpView.onEnquiriesLoaded(it)
            }, {
                loading = false
                error(it, "API_ENQUIRIES")
            }))
    }

    /** The request's parameters: page, limit, and the search, sort and filters that are set. */
    fun queryParams(): Map<String, String> {
        // A LinkedHashMap keeps the keys in the order they are put.
        val params = LinkedHashMap<String, String>()
        params["page"] = page.toString()
        params["limit"] = PAGE_SIZE.toString()
        searchQuery?.let { params["search"] = it }
        // The enum's name is lower-cased with Locale.US, so the value does not change with the
        // device language.
        sortType?.let { params["sort"] = it.name.lowercase(Locale.US) }
        getStatusParam()?.let { params["status"] = it }
        getFollowUpTypeParam()?.let { params["followUpType"] = it }
        getActivityStatusParam()?.let { params["activitystatus"] = it }
        getSelectedIdsParam(sources, 1)?.let { params["source"] = it }
        getSelectedIdsParam(assignees, 2)?.let { params["assignedTo"] = it }
        getSelectedIdsParam(classSubjects, 1)?.let { params["subject"] = it }
        startDate?.let { params["startDate"] = it }
        endDate?.let { params["endDate"] = it }
        return params
    }

    /** Whether [time] (UTC, in [pattern]) falls on today in the device's zone. */
    fun isToday(time: String?, pattern: String): Boolean {
        val date = parseUtc(time, pattern) ?: return false
        val then = Calendar.getInstance().apply { this.time = date }
        val now = Calendar.getInstance()
        // Both calendars use the device's zone: 23:30 UTC on one day is 05:00 the next day in
        // UTC+5:30 and matches that next day.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }

    /** [time] (UTC, in [pattern]) as the rows show it, "dd MMM yyyy, hh:mm a"; the text itself when it can't be read. */
    fun formatDate(time: String?, pattern: String): String? {
        // A null time also comes back as null, since parseUtc fails on it.
        val date = parseUtc(time, pattern) ?: return time
        return SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(date)
    }

    private fun parseUtc(time: String?, pattern: String) = try {
        // The text is read with Locale.US in UTC; a null time throws at time!!, and that or any
        // parse failure ends in the catch as null.
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(time!!)
    } catch (e: Exception) {
        null
    }

    private fun error(throwable: Throwable, apiName: String) {
        if (!isViewAttached()) return
        mvpView.hideLoading()
        // Errors other than RetrofitException only hide the loading.
        if (throwable is RetrofitException) handleApiError(throwable, null, apiName)
    }

    companion object {
        /**
         * Sent as limit, and also the full-page size that decides morePages.
         */
        const val PAGE_SIZE = 20
    }
}
