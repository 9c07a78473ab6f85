package couponstudents

import coupon.CouponPagesPresenter
import coupon.CouponQueries
import data.DataManager
import scheduler.SchedulerProvider
import javax.inject.Inject

/** The students a private coupon is given to, page by page. */
class StudentDetailsPresenter<V : CouponStudentView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    CouponPagesPresenter<V>(dataManager, schedulerProvider, CouponQueries.STUDENTS, "API_COUPON_STUDENTS", { it.data?.coupon?.users?.size ?: 0 }) {

    fun hasMorePages() = more

    fun fetchCouponStudents(isFirst: Boolean, couponCode: String?) =
        fetchPage(isFirst, couponCode) { mvpView.onCouponStudentsFetched(isFirst, it) }
}
