/*
 * Pages through a coupon's students using the shared paging in CouponPagesPresenter. Each call
 * builds the STUDENTS query for the current page.
 */
package couponstudents

import coupon.CouponPagesPresenter
import coupon.CouponQueries
import data.DataManager
import scheduler.SchedulerProvider
import javax.inject.Inject

/** The students a private coupon is given to, page by page (GraphQL). */
class StudentDetailsPresenter<V : CouponStudentView> @Inject constructor(
    private val dataManager: DataManager,
    schedulerProvider: SchedulerProvider
) : CouponPagesPresenter<V>(dataManager, schedulerProvider) {

    fun hasMorePages() = more

    /**
     * The page's user count decides paging: 20 users keeps hasMorePages true, while 19 or a null
     * list ends it.
     */
    fun fetchCouponStudents(isFirst: Boolean, couponCode: String?) = fetchPage(isFirst, "API_COUPON_STUDENTS",
        { dataManager.getCouponItems(CouponQueries.body(CouponQueries.STUDENTS, CouponQueries.pageVariables(couponCode, it))) },
        { it.data?.coupon?.users?.size ?: 0 }) { mvpView.onCouponStudentsFetched(isFirst, it) }
}
