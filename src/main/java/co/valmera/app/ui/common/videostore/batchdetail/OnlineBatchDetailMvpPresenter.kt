/*
 * Declares what a batch detail screen's presenter must do: load a course's batch detail, create an
 * order id in one of two ways, show the order, record a purchase after payment, and update the
 * course's count, type, enabled instalment or resell permissions. Most methods take the same
 * purchase inputs (course id, redemption id, amount, coupon code and flag, delivery address,
 * instalment), so values gathered on the screen pass from order creation through to purchase.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import mvp.BasePresenter2
import mvp.BaseView

interface OnlineBatchDetailMvpPresenter<V : BaseView> : BasePresenter2<V> {

    fun loadBatchDetail(courseId: Int)
    fun getOrderId3(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, deliveryAddressId: Int?, installmentId: Int?)
    /**
     * Unlike getOrderId3, this also takes a gateway code, a state and a list of instalment
     * numbers.
     */
    fun getOrderIdV2(gatewayCode: String?, courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, deliveryAddressId: Int?, state: String?, installmentId: Int?, installmentNumbers: ArrayList<Int>?)

    fun showOrderDetails(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?, deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?)
    /**
     * installmentId and installmentNumbers default to null, so a purchase without instalments can
     * leave them out.
     */
    fun purchaseCourse(orderId: String, razorpayTransactionId: String, totalAmount: Long, shouldSetDefaultState: Boolean, selectedState: String, selectedStateKey: String?, isCouponApplied: Int, redemptionId: String?, couponCode: String?, installmentId: Int? = null, installmentNumbers: ArrayList<Int>? = null)
    fun showMessage(gatewayId: Int?, gatewayCode: String?)
    fun updateCourseCount(courseId: Int, status: Int)
    fun showEmptyState(courseId: Int)
    fun showResellPermissions(courseId: Int, sharedPermissions: ArrayList<ResellPermissionModel>)
    fun setItemEnabled(courseId: Int, activeInstallmentId: Int)
    fun updateItemType(courseId: Int, status: Int)
}
