package ee

import mvp.BaseView

/** What the pay-fees screen (PayFeeActivity) is told: fee data to re-sum, and the payment confirmed. */
interface PayFeeView : BaseView {
    fun onFeeDataLoaded()

    fun onFeePaid()
}
