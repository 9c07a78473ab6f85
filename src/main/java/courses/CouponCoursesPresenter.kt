package courses

import co.valmera.app.data.model.coupon.CouponCreateModel
import com.google.gson.JsonArray
import coupon.CouponPagesPresenter
import data.DataManager
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * The coupon course step through DataManager: the courses a coupon may be given on, page by page,
 * with the search and the chosen filters (priceRange from the minimum order value); their filters;
 * saving the coupon; and changing an existing coupon's courses.
 */
class CouponCoursesPresenter<V : CouponCoursesView> @Inject constructor(
    private val manager: DataManager,
    schedulerProvider: SchedulerProvider
) : CouponPagesPresenter<V>(manager, schedulerProvider) {

    /** The DataManager, as the course step reads it (the tutor's id for its event). */
    @get:JvmName("dataManagerProperty")
    val dataManager: DataManager get() = manager

    fun hasMoreData() = more

    /** [isRefresh] starts again from page 1; [queryParams] and [filterParams] go along as they are. */
    fun fetchCourses(isRefresh: Boolean, search: String?, queryParams: HashMap<String, String>,
                     filterParams: HashMap<String, String>, extra: HashMap<String, String>?) = fetchPage(isRefresh, "API_COUPON_COURSES",
        { page ->
            val params = HashMap<String, String>()
            params.putAll(queryParams)
            params.putAll(filterParams)
            extra?.let { params.putAll(it) }
            params["page"] = page.toString()
            if (!search.isNullOrEmpty()) params["search"] = search
            manager.getCouponCourses(params)
        }, { it.courseList.courses?.size ?: 0 }) { mvpView.onCoursesLoaded(isRefresh, it) }

    fun fetchFilters(type: Int) = fetchCouponFilters(type) { mvpView.onFiltersLoaded(it) }

    fun createCoupon(model: CouponCreateModel?, isEdit: Boolean) = save(model, isEdit) { mvpView.onCouponCreated(it) }

    fun updateCouponCourses(events: JsonArray, code: String) = sendEvents("appliedFiltersCourses", events, code) { mvpView.onCouponCoursesUpdated(it) }
}
