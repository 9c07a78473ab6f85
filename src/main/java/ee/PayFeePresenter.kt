/*
 * Holds the handling fee rate the screen sets, answers the payer's details and the gateway from
 * DataManager and constants, and posts a completed payment to the server. submitFeePayment is the
 * only network call: it builds a JSON body, shows loading, and on the UI thread either tells the
 * view onFeePaid or passes a Retrofit error to handleApiError.
 */
package ee

import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.AppConstants
import javax.inject.Inject

/** Confirms a paid Razorpay checkout of a student's instalments to the server, through DataManager. */
class PayFeePresenter<V : PayFeeView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), MvpPresenter<V> {

    /**
     * Stays 0.0 until setHandlingFeePercentage is called.
     */
    private var handlingFeePercentage = 0.0

    override fun setHandlingFeePercentage(percentage: Float) {
        // Widening keeps the float's binary value, so 0.1f reads back as about 0.10000000149, not
        // 0.1.
        handlingFeePercentage = percentage.toDouble()
    }

    override fun getHandlingFeePercentage() = handlingFeePercentage

    override fun getPaymentGateway(): String = AppConstants.PaymentGateway.RAZORPAY.value

    override fun getUserEmail(): String = dataManager.getEmail()

    override fun getUserMobile(): String = dataManager.getMobile()

    override fun getCurrentUser(): UserBaseModel = buildUserModel()

    override fun submitFeePayment(amount: Long, handlingFee: Long, gateway: String, paymentId: String, instalmentIds: ArrayList<Int>) {
        val body = JsonObject()
        body.addProperty("amount", amount)
        body.addProperty("handlingFee", handlingFee)
        body.addProperty("gateway", gateway)
        body.addProperty("paymentId", paymentId)
        val ids = JsonArray()
        // Ids go in the list's order, duplicates included.
        instalmentIds.forEach { ids.add(it) }
        body.add("instalmentIds", ids)
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.submitFeePayment(dataManager.getOrgId(), body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                mvpView.onFeePaid()
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // Errors other than RetrofitException only hide the loading, with no message.
                if (it is RetrofitException) handleApiError(it, null, "API_SUBMIT_FEE_PAYMENT")
            }))
    }
}
