package courses

import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import coupon.CouponQueries
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * The coupon course step through DataManager: the courses a coupon may be given on, page by page,
 * with the search and the chosen filters (priceRange from the minimum order value); their filters;
 * saving the coupon; and changing an existing coupon's courses.
 */
class AttendanceBasePresenter<V : AttendanceView> @Inject constructor(
    private val manager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(manager, schedulerProvider, CompositeDisposable()) {

    /** The DataManager, as the course step reads it (the tutor's id for its event). */
    @get:JvmName("dataManagerProperty")
    val dataManager: DataManager get() = manager

    private var page = 1
    private var loading = false
    private var more = true

    fun isLoading() = loading

    fun hasMoreData() = more

    /** [isRefresh] starts again from page 1; [queryParams] and [filterParams] go along as they are. */
    fun fetchCourses(isRefresh: Boolean, search: String?, queryParams: HashMap<String, String>,
                     filterParams: HashMap<String, String>, extra: HashMap<String, String>?) {
        if (isRefresh) {
            page = 1
            more = true
        }
        val params = HashMap<String, String>()
        params.putAll(queryParams)
        params.putAll(filterParams)
        extra?.let { params.putAll(it) }
        params["page"] = page.toString()
        if (!search.isNullOrEmpty()) params["search"] = search
        loading = true
        getCompositeDisposable().add(dataManager.getCouponCourses(params)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                more = (it.courseList.courses?.size ?: 0) >= CouponQueries.PAGE_SIZE
                page++
                if (isViewAttached()) mvpView.onCoursesLoaded(isRefresh, it)
            }, {
                loading = false
                if (it !is RetrofitException) it.printStackTrace()
                if (isViewAttached() && it is RetrofitException) handleApiError(it, null, "API_COUPON_COURSES")
            }))
    }

    fun fetchFilters(type: Int) {
        getCompositeDisposable().add(dataManager.getCouponFilters(type)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached()) mvpView.onFiltersLoaded(it) }, { it.printStackTrace() }))
    }

    fun createCoupon(model: CouponCreateModel?, isEdit: Boolean) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.saveCoupon(CouponQueries.saveBody(model, isEdit))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onCouponCreated(if (it.errors.isNullOrEmpty()) it else null)
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onCouponCreated(null)
            }))
    }

    fun updateCouponCourses(events: JsonArray, code: String) {
        getCompositeDisposable().add(dataManager.saveCoupon(CouponQueries.eventsBody("appliedFiltersCourses", events, code))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ if (isViewAttached()) mvpView.onCouponCoursesUpdated(if (it.errors.isNullOrEmpty()) it else null) },
                { if (isViewAttached()) mvpView.onCouponCoursesUpdated(null) }))
    }
}
