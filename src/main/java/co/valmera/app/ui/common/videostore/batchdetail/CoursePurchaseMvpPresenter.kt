/*
 * Contract for a presenter bound to view V for buying a course: order ids, order details, the
 * course overview, coupons and completing the purchase. purchaseCourse takes an orderId and a
 * transaction id, so an order is obtained first. Kotlin does not let overrides redeclare the
 * default nulls given here; they are taken from this interface.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import mvp.BasePresenter2
import mvp.BaseView

interface CoursePurchaseMvpPresenter<V: BaseView> : BasePresenter2<V> {

    fun getOrderId2(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, deliveryAddressId: Int?, installmentId: Int? = null)
    /**
     * Differs from getOrderId2 by also taking a gateway code, a state and installment numbers.
     */
    fun getOrderIdV2(gatewayCode: String?, courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, deliveryAddressId: Int?, state: String?, installmentId: Int? = null, installmentNumbers: ArrayList<Int>? = null)
    fun showOrderDetails(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?, deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?)
    fun getCourseOverview(courseId: Int, refresh: Boolean)
    fun showMessage(deliveryAddressId: Int?, gatewayCode: String?)
    fun getCourseCoupons(courseId: Int)
    fun purchaseCourse(orderId: String, razorpayTransactionId: String, amount: Long, setDefault: Boolean, selectedState: String, selectedStateKey: String?, isCouponApplied: Int, redemptionId: String?, couponCode: String?, installmentNumbers: ArrayList<Int>? = null, installmentId: Int? = null)

}
