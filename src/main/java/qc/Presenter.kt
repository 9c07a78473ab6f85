package qc

import mvp.BasePresenter2
import permissions.AppPermission

/** The course detail screen's presenter (CourseDetailActivity): the course, its purchase, sharing. */
interface Presenter<V : CourseDetailView> : BasePresenter2<V> {

    fun getCourseDetails(courseId: Int)

    fun getUserType(): Int

    /** The course was paid for at its own price (paymentId: the gateway's payment id). */
    fun onPaymentSuccess(courseId: Int, paymentId: String, amount: Long)

    fun getPermissions(vararg permissions: String): Array<AppPermission>

    fun canShare(): Boolean
}
