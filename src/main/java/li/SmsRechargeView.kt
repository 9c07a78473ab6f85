package li

import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import mvp.BaseView

/** What the SMS / live-stream recharge screen (SmsRechargeActivity) is told. */
interface SmsRechargeView : BaseView {
    fun showSmsDetails(data: SmsDetailsModel.SmsDetailsData?)

    fun showLiveStreamData(liveStreamData: LiveStreamResponseModel)

    fun onSmsRechargeSuccess()

    fun onLiveRechargeSuccess()
}
