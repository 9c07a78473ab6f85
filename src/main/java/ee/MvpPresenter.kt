package ee

import co.valmera.app.data.model.base.UserBaseModel
import mvp.BasePresenter2

/** The pay-fees screen's presenter: the handling fee rate, the payer's details, confirming a paid checkout. */
interface MvpPresenter<V : PayFeeView> : BasePresenter2<V> {
    fun setHandlingFeePercentage(percentage: Float)

    fun getHandlingFeePercentage(): Double

    fun getPaymentGateway(): String

    fun getUserEmail(): String

    fun getUserMobile(): String

    fun getCurrentUser(): UserBaseModel

    /** Tells the server the checkout was paid: amount and handling fee in paise, the gateway's payment id, the instalments paid. */
    fun submitFeePayment(amount: Long, handlingFee: Long, gateway: String, paymentId: String, instalmentIds: ArrayList<Int>)

}
