/*
 * Fetches a coupon's courses through the shared paged fetch of CouponPagesPresenter. Each request
 * is built from the courses query with the coupon code and the page value the fetch supplies, and
 * the course count of each answer is passed back to the fetch.
 */
package selectedcourses

import coupon.CouponPagesPresenter
import coupon.CouponQueries
import data.DataManager
import scheduler.SchedulerProvider
import javax.inject.Inject

/** The courses a coupon is given on, page by page (GraphQL). */
class SelectedCoursesPresenter<V : SelectedCoursesView> @Inject constructor(
    private val dataManager: DataManager,
    schedulerProvider: SchedulerProvider
) : CouponPagesPresenter<V>(dataManager, schedulerProvider) {

    fun hasMoreItems() = more

    /**
     * A missing part of the answer counts as zero courses; the answer itself goes to the view with
     * the refresh flag.
     */
    fun fetchCourses(isRefresh: Boolean, couponCode: String?) = fetchPage(isRefresh, "API_COUPON_COURSES",
        { dataManager.getCouponItems(CouponQueries.body(CouponQueries.COURSES, CouponQueries.pageVariables(couponCode, it))) },
        { it.data?.coupon?.courses?.size ?: 0 }) { mvpView.onSelectedCoursesFetched(isRefresh, it) }
}
