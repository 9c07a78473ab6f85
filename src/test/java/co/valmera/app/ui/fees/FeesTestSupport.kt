package co.valmera.app.ui.fees

import android.os.Looper
import co.valmera.app.data.model.payments.transactions.FeeTransaction
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend

/** Shared bits of the fees tests: waiting on the main looper, and an instalment as the server sends it. */
object FeesTestSupport {
    fun waitFor(backend: Backend, done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out; sent ${backend.requests()}")
    }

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
