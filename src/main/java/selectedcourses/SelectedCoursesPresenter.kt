package selectedcourses

import coupon.CouponPagesPresenter
import coupon.CouponQueries
import data.DataManager
import scheduler.SchedulerProvider
import javax.inject.Inject

/** The courses a coupon is given on, page by page. */
class SelectedCoursesPresenter<V : SelectedCoursesView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    CouponPagesPresenter<V>(dataManager, schedulerProvider, CouponQueries.COURSES, "API_COUPON_COURSES", { it.data?.coupon?.courses?.size ?: 0 }) {

    fun hasMoreItems() = more

    fun fetchCourses(isRefresh: Boolean, couponCode: String?) =
        fetchPage(isRefresh, couponCode) { mvpView.onSelectedCoursesFetched(isRefresh, it) }
}
