package co.valmera.app.ui.common.videostore.batchdetail

import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import base.BasePresenter2
import mvp.BaseView

interface OnlineBatchDetailView<V : BaseView> : BasePresenter2<V> {

    fun loadBatchDetail(batchId: Int)
    fun getOrderId(courseId: Int, title: String, amount: Long?, description: String, quantity: Int, parentId: Int? = -1, baseCourseId: Int? = -1)
    fun getOrderIdV2(name: String, courseId: Int, description: String, amount: Long?, currency: String, quantity: Int, couponId: Int? = -1, couponCode: String, taxId: Int? = -1, itemsId: ArrayList<Int>? = null)

    fun showOrderDetails(orderId: Int, title: String, amount: Long?, description: String, quantity: Int, couponCode: String, amountAfterDiscount: Int?, gstAmount: Int?, items: ArrayList<Int>)
    fun purchaseCourse(title: String, description: String, amount: Long, chargeGST: Boolean, orderIdV2: String, receipt: String, courseId: Int, courseName: String, imageUrl:String, couponId: Int? = -1, batches: ArrayList<Int>? = null)
    fun showMessage(reseller: Int?, message: String)
    fun updateCourseCount(folders: Int, files: Int)
    fun showEmptyState(type: Int)
    fun showResellPermissions(position: Int, permissions: ArrayList<ResellPermissionModel>)
    fun setItemEnabled(position: Int, type: Int)
    fun updateItemType(courseId: Int, type: Int)
}
