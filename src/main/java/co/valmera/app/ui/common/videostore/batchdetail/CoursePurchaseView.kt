package co.valmera.app.ui.common.videostore.batchdetail

import base.BasePresenter2
import mvp.BaseView

interface CoursePurchaseView<V: BaseView> : BasePresenter2<V> {

    fun getOrderId(courseId: Int, title: String, amount: Long?, description: String, quantity: Int, parentId: Int?=-1, baseCourseId: Int?=-1)
    fun getOrderIdV2(name: String, courseId: Int, description: String, amount: Long?, currency: String, quantity: Int, couponId: Int?=-1, couponCode: String, taxId: Int?=-1, itemsId: ArrayList<Int>?=null)
    fun showOrderDetails(orderId: Int, title: String, amount: Long?, description: String, quantity: Int, couponCode: String, amountAfterDiscount: Int?, gstAmount: Int?, items: ArrayList<Int>)
    fun updateItemState(itemId: Int, state: Boolean)
    fun showMessage(reseller: Int?, message: String)
    fun showStatus(status: Int)
    fun purchaseCourse(title: String, description: String, amount: Long, chargeGST: Boolean, orderId: String, receipt: String, courseId: Int, courseName: String, imageUrl:String, batches: ArrayList<Int>?=null, couponId: Int?=-1)

}
