package views

import android.content.Context
import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.valmera.app.data.model.bundlerecommendation.SignedPayloadData
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import mvp.BaseView

/**
 * The screen a course purchase runs on (ContentActivity), as BatchDetailPresenterImpl answers it:
 * the overview and coupon, the order, the signed payload, the gateways, the purchase's end.
 */
interface ContentView : BaseView {

    fun getViewContext(): Context? = getContext()

    fun showProgress()

    fun hideProgress()

    fun showError(message: String?)

    fun showErrorMessage(message: String?)

    fun onOverviewLoaded(model: GetOverviewModel.OverViewModel?, selectedState: GetOverviewModel.States)

    fun onCouponsLoaded(couponsRes: CourseCouponsModel?)

    fun onGatewaysLoaded(gatewaysPayloadResponse: GatewaysPayloadResponse)

    /** A new order: its id, the gateway's order id and the checkout's timeout. */
    fun onPaymentIdsReceived(paymentId: String?, gatewayOrderId: String?, timeout: Int?)

    /** A checkout order (gateway chosen): the cart with the gateway's settings. */
    fun onCartReceived(it: DataCart?)

    fun onSignedPayload(body: SignedPayloadData?)

    fun onCartCreated(it: String?)

    fun onEventTracked(eventName: String, isTracked: Boolean)

    /** The course is bought. */
    fun finishWithSuccess()
}
