package batchview

import android.content.Context
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.valmera.app.data.model.bundlerecommendation.SignedPayloadData
import mvp.BaseView

/**
 * What a tutor's course screen (OnlineBatchDetailActivity) is told by BatchDetailPresenter: course
 * deleted, featured, published or changed, its tab order, and the steps of a purchase (order,
 * signed payload, gateways, done). A screen answers the ones its actions start; the rest do nothing.
 */
interface OnlineBatchDetailView : BaseView {
    fun getViewContext(): Context?

    fun showProgressDialog() = showLoading()

    fun hideProgressDialog() = hideLoading()

    fun onCourseDeleted() {}

    fun onFeaturedStatusUpdated(message: String?) {}

    fun onCourseUpdated() {}

    /** [isOpenModal] yes: the server asks for its notice after the change. */
    fun onPublishStatusUpdated(isOpenModal: Int?) {}

    fun onCourseTabsSettingsReceived(settings: BatchTabsOrderSettings) {}

    fun onBatchTabsSettingsReceived(settings: BatchTabsOrderSettings) {}

    fun onActiveInstallmentUpdated(updated: Boolean) {}

    fun onCoursePurchased() {}

    fun onSignedPayloadReceived(data: SignedPayloadData) {}

    fun onSignedPayloadError(message: String?) {}

    fun onGatewaysReceived(gateways: GatewaysPayloadResponse) {}

    fun onOrderCreated(orderId: String, gatewayOrderId: String?, gatewayTimeout: Int?) {}

    fun onCheckoutOrderCreated(data: DataCart) {}
}
