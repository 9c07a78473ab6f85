package credits

import mvp.BasePresenter2

/** The coins screen's presenter: pages of coin history, redeeming coins for SMS. */
interface MvpPresenter<V : CreditManagementView> : BasePresenter2<V> {
    fun loadCreditHistory()

    /** [onDeducted] runs once the server has deducted them. */
    fun deductCoins(coins: Int, onDeducted: () -> Unit)

    fun isLoading(): Boolean

    fun setLoading(loading: Boolean)

    fun hasMorePages(): Boolean

    fun resetPagination()

    /** Coins are paid for in money by this org (SMS cost on), so there is no redeem/help button. */
    fun isCreditsEnabled(): Boolean

    /** The org sends SMS, so coins can be turned into SMS. */
    fun canRedeem(): Boolean

    fun getHelpType(): HelpType
}

/** Where a help deeplink was opened from. */
enum class HelpType(private val type: String) {
    CREDITS("credits");

    fun getType() = type
}
