package credits

import co.valmera.app.data.model.credit.CreditsHistory
import mvp.BaseView

/** What the coins screen (CreditManagementActivity) shows: the balance and history, and the redeem rule. */
interface CreditManagementView : BaseView {
    fun showCreditHistory(totalCoinsCount: String?, creditsList: ArrayList<CreditsHistory>?)

    fun setRedeemInfo(minCoins: Int, smsCoinRatio: String?)
}
