/*
 * Builds the presenter directly with the app's preference store, a scheduler provider and a fresh
 * disposable container. It then calls the payload builders without any network, checking which
 * JSON keys each body carries for instalments, coupons, addresses and cart orders.
 */
package co.valmera.app.ui.common.videostore

import androidx.test.core.app.ApplicationProvider
import batchview.OnlineBatchDetailView
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.videostore.batchdetail.BatchDetailPresenter
import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scheduler.SchedulerProvider

/** The order bodies of a course purchase (BatchDetailPresenter): what goes with instalments, coupons and addresses. */
@RunWith(RobolectricTestRunner::class)
class BatchDetailPayloadsTest {
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
    private val presenter = BatchDetailPresenter<OnlineBatchDetailView>(app.preferenceStore, SchedulerProvider(), CompositeDisposable())

    @Test
    fun instalmentsGoOnlyWithBothTheirIdAndNumbers() {
        // With instalment id 3 and numbers [1, 2] both keys are set. The second call keeps id 3
        // but passes null numbers, so the id is dropped while the state still goes.
        val both = presenter.buildPurchasePayload("o1", "pay_1", 49900, "Kerala", 1, "r1", "SAVE10", 3, arrayListOf(1, 2))
        assertEquals(3, both["installmentId"].asInt)
        assertEquals("[1,2]", both["installmentNumbers"].toString())
        val idOnly = presenter.buildPurchasePayload("o1", "pay_1", 49900, "Kerala", 0, null, null, 3, null)
        assertFalse(idOnly.has("installmentId"))
        assertEquals("Kerala", idOnly["state"].asString)
    }

    @Test
    fun checkoutLeavesOutUnsetIdsAndMarksTheCheckout() {
        // Course 42 goes as a one-item courseList. With null and -1 among the arguments, neither
        // deliveryAddressId nor installmentId is present, yet the empty numbers list still goes as
        // [].
        val body = presenter.buildCheckoutPayload(42, null, 49900, null, 0, -1, null, arrayListOf(), "RAZORPAY", "Goa")
        assertEquals("[42]", body["courseList"].toString())
        assertFalse(body.has("deliveryAddressId"))
        assertFalse(body.has("installmentId"))
        assertEquals("[]", body["installmentNumbers"].toString())
        assertEquals(1, body["checkoutPayload"].asInt)
        assertEquals("RAZORPAY", body["gatewayCode"].asString)
        // a new cart order names no order; an existing one is paid by its id
        assertFalse(presenter.buildCartPayload(false, 42, null, 100, null, 0, "o9", 5, null, null).has("orderId"))
        // The two cart calls differ only in their first argument.
        assertEquals("orderId", presenter.buildCartPayload(true, 42, null, 100, null, 0, "o9", 5, null, null)["paymentType"].asString)
    }
}
