/*
 * Runs the address screens against a stub backend that answers each path. The add form is filled
 * field by field, with its state taken from a bottom-sheet picker fed by the states JSON extra.
 * The same form is also opened with an address to edit, and the list screen is used to make
 * another address the default. Each test waits for the activity to finish and then reads the
 * request body and the ADDRESS_ID result. The states list goes to every screen as STATE_ADDRESS.
 */
package co.valmera.app.ui.common.videostore

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.videostore.batchdetail.overview.AddAddressActivity
import co.valmera.app.ui.common.videostore.batchdetail.overview.EditDeleteAddressActivity
import co.valmera.app.ui.common.videostore.batchdetail.overview.ShipmentAddressModel
import co.valmera.app.waitFor
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

/** Delivery addresses: add one (state from the picker), edit one, choose the default. */
@RunWith(RobolectricTestRunner::class)
class AddressesTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()
    /**
     * Two states as key and name pairs; row 0 of the picker is the first entry, whose name ends up
     * in the form and in the request.
     */
    private val states = """[{"key":"KA","name":"Karnataka"},{"key":"MH","name":"Maharashtra"}]"""

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Binds the shared waitFor to this test's backend, so calls pass only the condition.
     */
    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id)!!.setText(text)

    @Test
    fun addsAnAddressWithTheStateFromThePicker() {
        backend.answer("POST", "/api/v1/users/shipment-addresses", 200, """{"message":"Address saved","data":{"id":31}}""")
        val activity = Robolectric.buildActivity(AddAddressActivity::class.java,
            Intent(app, AddAddressActivity::class.java).putExtra("STATE_ADDRESS", states)).setup().get()
        type(activity, R.id.et_name, "Asha Rao")
        type(activity, R.id.et_address1, "12 Lake Road")
        type(activity, R.id.et_city, "Mysuru")
        type(activity, R.id.et_pin_code, "570001")
        type(activity, R.id.et_mobile, "9876543210")
        val submit = activity.findViewById<View>(R.id.btn_submit)!!
        // With every text field filled but no state picked, submit must still be disabled.
        assertEquals(false, submit.isEnabled)

        activity.findViewById<View>(R.id.layout_state)!!.performClick()
        // The state picker is the dialog most recently shown, reached through Robolectric's dialog
        // tracking rather than through the activity.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val states = sheet.findViewById<RecyclerView>(R.id.rv_country)!!
        states.measure(0, 0); states.layout(0, 0, 1000, 2000)
        states.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Karnataka", activity.findViewById<TextView>(R.id.tv_state)!!.text.toString())
        // The mobile number is typed again after the pick, so a field change follows the state
        // before the button is checked.
        type(activity, R.id.et_mobile, "9876543211")
        assertTrue(submit.isEnabled)

        submit.performClick()
        waitFor { activity.isFinishing }
        // Only the POST was answered and made, so single() holds. The pin code is expected as a
        // number and a new address goes with isDefault 0; ADDRESS_ID 31 is the id from the
        // response data.
        val body = JsonParser.parseString(backend.requests().single().body()).asJsonObject
        assertEquals("Karnataka", body["state"].asString)
        assertEquals(570001, body["pinCode"].asInt)
        assertEquals(0, body["isDefault"].asInt)
        assertEquals(31, shadowOf(activity).resultIntent.getIntExtra("ADDRESS_ID", -1))
    }

    @Test
    fun editsAnAddress() {
        backend.answer("PUT", "/api/v1/users/shipment-addresses/31", 200, """{"data":{"id":31}}""")
        // The edited address has isDefault 1, which the PUT body must carry unchanged next to the
        // new city.
        val address = ShipmentAddressModel(addressId = 31, name = "Asha Rao", address1 = "12 Lake Road", city = "Mysuru",
            state = "Karnataka", pinCode = 570001, mobile = "9876543210", isDefault = 1)
        val activity = Robolectric.buildActivity(AddAddressActivity::class.java, Intent(app, AddAddressActivity::class.java)
            .putExtra("STATE_ADDRESS", states).putExtra("EDIT_ADDRESS", address)).setup().get()
        type(activity, R.id.et_city, "Bengaluru")
        activity.findViewById<View>(R.id.btn_submit)!!.performClick()
        waitFor { activity.isFinishing }
        val body = JsonParser.parseString(backend.requests().single().body()).asJsonObject
        assertEquals("Bengaluru", body["city"].asString)
        assertEquals(1, body["isDefault"].asInt)
    }

    @Test
    fun choosesTheDefaultAddressAndSavesIt() {
        backend.answer("GET", "/api/v1/users/shipment-addresses", 200, """{"data":[
            {"id":31,"name":"Home","isDefault":1},{"id":32,"name":"Office","isDefault":0}]}""")
        backend.answer("PUT", "/api/v1/users/shipment-addresses/32", 200, """{"data":{"id":32}}""")
        val activity = Robolectric.buildActivity(EditDeleteAddressActivity::class.java,
            Intent(app, EditDeleteAddressActivity::class.java).putExtra("STATE_ADDRESS", states)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_addresses)!!
        // The list loads from the GET asynchronously, so its rows are counted before they are laid
        // out.
        waitFor { list.adapter!!.itemCount == 2 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.rb_default)!!.performClick()
        activity.findViewById<View>(R.id.btn_save)!!.performClick()
        waitFor { activity.isFinishing }
        // The GET that filled the list came first, so the PUT for address 32 is the last request.
        // Ticking the default radio on row 1 makes that address the default, and it is returned as
        // ADDRESS_ID.
        val put = backend.requests().last()
        assertEquals("/api/v1/users/shipment-addresses/32", put.path())
        assertEquals(1, JsonParser.parseString(put.body()).asJsonObject["isDefault"].asInt)
        assertEquals(32, shadowOf(activity).resultIntent.getIntExtra("ADDRESS_ID", -1))
    }
}
