package co.valmera.app.ui.fees

import co.valmera.app.data.model.payments.transactions.FeeTransaction

/** Shared by the fees tests: an instalment as the server sends it. */
object FeesTestSupport {
    /** An unpaid instalment of [amount] rupees; tax of [taxType] at [tax] percent. */
    fun instalment(id: Int, amount: Double, taxType: Int = 0, tax: Float = 0f, payer: Int = 1, handlingFee: Float = 0f) =
        FeeTransaction().apply {
            this.id = id
            discountedAmount = amount
            this.taxType = taxType
            taxValue = tax
            handlingFeePayerType = payer
            handlingFeePercentage = handlingFee
            transactionName = "Term fee"
            instalmentNumber = 1
            dueDate = "2026-12-20T00:00:00.000Z"
            isActive = 1
        }
}
