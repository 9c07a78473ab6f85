/*
 * Adds a batch faculty by hand, in mode 78, for batch B7, with a tutor login, the org details and
 * the faculties POST stubbed. open() starts the screen, types a name and a mobile number and taps
 * save through option_1. One test expects exactly one POST carrying the contact, RESULT_OK, and
 * the new faculty's name in the result intent. The other uses a two-letter name and expects no
 * request.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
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
import stubs.backend.Backend
import utils.AppConstants

/**
 * Adding a batch's faculty by hand (mode 78): a valid name and number are sent and the new
 * faculty goes back to the caller; a short name is refused without asking the server.
 */
@RunWith(RobolectricTestRunner::class)
class CownerDetailsActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        app.preferenceStore.run {
            setAccessToken("token-1")
            setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN)
            setUserType(AppConstants.UserType.TUTOR.value)
            setOrgDetailsJson("""{"id":1,"name":"Valmera Academy"}""")
        }
        // The empty data object is enough for the screen to finish with the contact it typed.
        backend.answer("POST", "/api/v1/batches/B7/faculties", 200, """{"data":{}}""")
    }

    @After
    fun stop() = backend.shutdown()

    private fun open(name: String): CownerDetailsActivity {
        val batch = BatchBaseModel().apply { batchCode = "B7"; batchId = 7 }
        // param_cowner_type 78 selects the by-hand mode under test, and the BatchBaseModel gives
        // the batch code used in the POST path.
        val intent = Intent(app, CownerDetailsActivity::class.java).putExtra("param_cowner_type", 78).putExtra("param_batch_details", batch)
        val activity = Robolectric.buildActivity(CownerDetailsActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.et_name)!!.setText(name)
        activity.findViewById<EditText>(R.id.et_mobile)!!.setText("9876543210")
        // Saving happens inside open(), so each test starts with the submit already triggered and
        // only waits or checks afterwards.
        shadowOf(activity).clickMenuItem(R.id.option_1)
        return activity
    }

    @Test
    fun aNewFacultyIsSentAndReturned() {
        val activity = open("Ravi Kumar")
        // Idles the main looper up to 400 times with 25 ms sleeps, about ten seconds.
        // return@repeat ends only the current pass, not the loop.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) return@repeat
            Thread.sleep(25)
        }
        // single() fails unless exactly one request reached the stub; the contact is the first
        // entry of the contacts array.
        val sent = JsonParser.parseString(backend.requests().single().body()).asJsonObject["contacts"].asJsonArray[0].asJsonObject
        assertEquals("Ravi Kumar", sent["name"].asString)
        assertEquals("9876543210", sent["mobile"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The added faculty is handed back as a NameId parcelable under
        // PARAM_ADDED_COWNER_DETAILS.
        assertEquals("Ravi Kumar", shadowOf(activity).resultIntent.getParcelableExtra<NameId>("PARAM_ADDED_COWNER_DETAILS")!!.name)
    }

    @Test
    fun aShortNameIsRefused() {
        // "Ra" is two characters, short enough to be refused on the device.
        val activity = open("Ra")
        shadowOf(Looper.getMainLooper()).idle()
        // A short sleep after idling gives a wrongly sent request time to arrive before the empty
        // check.
        Thread.sleep(100)
        assertTrue(backend.requests().isEmpty())
    }
}
