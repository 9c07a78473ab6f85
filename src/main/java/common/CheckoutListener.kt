package common

import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/** The screen that runs a course checkout: starts it from a deeplink, and takes the payment method the user picked. */
interface CheckoutListener {
    /** A method was picked in the PaymentMethodBottomSheet. */
    fun onPaymentMethodSelected(methodModel: GatewayMethodModel)

    /** deeplink opens when the checkout does not go on; a PAYMENT_CHECKOUT checkoutDeeplink starts the payment. */
    fun handlePaymentDeeplink(deeplink: DeeplinkModel?, checkoutDeeplink: DeeplinkModel?)
}
