package creditinfo

import co.valmera.app.data.model.credit.CreditInfo
import mvp.BaseView

/** The "how to earn coins" screen (CreditInfoActivity). */
interface CreditInfoView : BaseView {
    fun showCreditInfo(creditInfo: CreditInfo?)

    fun showError()
}
