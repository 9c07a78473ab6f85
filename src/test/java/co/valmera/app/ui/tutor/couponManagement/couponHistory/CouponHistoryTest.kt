/*
 * Opens the coupon history screen for code SAVE100 against a stub whose one GraphQL reply holds a
 * label and two changes. It polls until the list shows both changes, then checks the label and the
 * code sent.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHistory

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend

/** A coupon's history: the changes made to the coupon, asked for by its code. */
@RunWith(RobolectricTestRunner::class)
class CouponHistoryTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.setAccessToken("token-1")
    }

    @After
    fun stop() = backend.shutdown()

    @Test
    fun theCouponsChangesAreListed() {
        // The only reply needed: the screen is expected to make a single GraphQL call, as the
        // single() check at the end requires, with the code in its variables.
        backend.answer("POST", "/graphql/", 200, """{"data":{"label":"2 changes","list":[
            {"title":"Deactivated","text":"by Asha","color":"#D32F2F","updatedAt":"1700000000000"},
            {"title":"Created","text":"by Asha","color":"#388E3C","updatedAt":"1690000000000"}]}}""")
        val intent = Intent(app, CouponHistory::class.java).putExtra("PARAM_COUPON_CODE", "SAVE100")
        val activity = Robolectric.buildActivity(CouponHistory::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_history)!!
        // Polls up to 400 rounds of idling the main looper and sleeping 25 ms, about 10 s in all.
        // If the list never fills, the assertion below reports the count it reached.
        var tries = 0
        while (list.adapter?.itemCount != 2 && tries++ < 400) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        assertEquals(2, list.adapter?.itemCount)
        assertEquals("2 changes", activity.findViewById<TextView>(R.id.tvHistoryLabel)!!.text.toString())
        assertEquals("SAVE100", com.google.gson.JsonParser.parseString(backend.requests().single().body())
            .asJsonObject["variables"].asJsonObject["code"].asString)
    }
}
