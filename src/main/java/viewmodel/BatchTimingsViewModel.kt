package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.data.model.calendarview.VerticalDayModel
import co.valmera.app.ui.base.Resource
import common.ApiError
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.DateUtils3
import utils.createRetrofitException
import java.util.Calendar
import javax.inject.Inject

/**
 * View model of BatchTimingsWithCalender: a batch's classes on the selected day (yyyy-MM-dd), a
 * page at a time and matching the search text, and removing the class picked on the screen.
 */
class BatchTimingsViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()

    /** A change to the batch's classes (a removal): its progress and outcome. */
    val loadingStatus = MutableLiveData<Resource<BaseResponseModel>>()

    /** A page of classes; the Pair's first is true when the page starts the list again (replaces it). */
    val timingsResult = MutableLiveData<Resource<Pair<Boolean, ArrayList<Timing>>>>()

    private var batch = -1
    private var classIdToDelete = -1
    private var timing: Timing? = null
    private var day: VerticalDayModel? = null
    private var query: String? = null
    private var offset = 0
    private var loading = false
    private var morePages = true

    val batchId: Int get() = batch
    val selectedTiming: Timing? get() = timing
    val selectedDay: VerticalDayModel? get() = day
    val searchQuery: String? get() = query

    fun setBatchId(batchId: Int) {
        batch = batchId
    }

    fun setClassId(classId: Int) {
        classIdToDelete = classId
    }

    fun setSelectedTiming(timing: Timing) {
        this.timing = timing
    }

    fun setSelectedDay(day: VerticalDayModel) {
        this.day = day
    }

    fun setSearchQuery(query: String?) {
        this.query = query
    }

    /** No page is loading and the last page was full. */
    fun canLoadMore(): Boolean = !loading && morePages

    /** The classes of the selected day: from the first page when [reset], else the next page. */
    fun fetchTimings(reset: Boolean) {
        if (reset) {
            offset = 0
            morePages = true
        }
        loading = true
        timingsResult.value = Resource.loading()
        disposables.add(dataManager.getBatchClasses(batch, day?.date, query, offset, PAGE_SIZE)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                loading = false
                val classes = response.data?.timings ?: ArrayList()
                offset += classes.size
                morePages = classes.size == PAGE_SIZE
                timingsResult.value = Resource.success(Pair(reset, classes))
            }, {
                loading = false
                timingsResult.value = Resource.error(ApiError(createRetrofitException(it, null)))
            }))
    }

    /** Removes the class set by setClassId. */
    fun deleteClass() {
        loadingStatus.value = Resource.loading()
        disposables.add(dataManager.deleteClass(batch, classIdToDelete)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loadingStatus.value = Resource.success(it)
            }, {
                loadingStatus.value = Resource.error(ApiError(createRetrofitException(it, null)))
            }))
    }

    fun parseToCalendar(date: String?, pattern: String): Calendar? = DateUtils3.parseCalendar(date, pattern)

    /** A yyyy-MM-dd date as the screen shows it. */
    fun formatDate(date: String): String =
        DateUtils3.formatDate(date, DateUtils3.DATE_FORMAT_SERVER, DateUtils3.DISPLAY_DATE_FORMAT) ?: date

    /** The position of the selected day in [days], null when it is not among them. */
    fun findSelectedIndex(days: List<VerticalDayModel>): Int? =
        days.indexOfFirst { it.date == day?.date }.takeIf { it >= 0 }

    override fun onCleared() {
        disposables.clear()
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
