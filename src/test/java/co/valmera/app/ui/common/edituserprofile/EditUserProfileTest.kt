/*
 * Drives EditUserProfile with one profile section built in the test, edits the rows' EditTexts and
 * saves from the R.id.option_1 menu item. It then reads the PUT body that the Backend received for
 * user 42. field() makes each row as an InfoItemModel. open() wraps the rows into an
 * InfoAdapterModel, nests that in a Bundle inside the intent, and lays the list out so view
 * holders exist before type() writes into them. A save with invalid input sends no request, and a
 * successful save ends with RESULT_OK. The bank section asks for confirmation first.
 */
package co.valmera.app.ui.common.edituserprofile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.studentprofile.info.InfoAdapterModel
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.waitFor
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
import utils.AppConstants

/**
 * Full profile sections: a PAN and an e-mail address must be of their formats; a new bank account is saved once confirmed;
 * fields the user leaves alone keep the server's values.
 */
@RunWith(RobolectricTestRunner::class)
class EditUserProfileTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        with(app.preferenceStore) {
            setAccessToken("token-1")
            saveUserId(42)
            setUserType(AppConstants.UserType.TUTOR.value)
            setUserDetails("Asha", "919000000001", "asha@example.com")
        }
    }

    @After
    fun stop() = backend.shutdown()

    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    /**
     * Every row is editable and belongs to section 5, with its key reused as the sub-section name.
     * regularExpression stays null unless a pattern is passed.
     */
    private fun field(key: String, type: String, value: String, regex: String? = null) = InfoItemModel().apply {
        this.key = key; this.type = type; this.value = value; subSectionName = key; sectionId = 5
        isValueEditable = AppConstants.YesNo.YES.value; regularExpression = regex
    }

    private fun open(name: String, vararg fields: InfoItemModel): EditUserProfile {
        val section = InfoAdapterModel().apply { sectionName = name; sectionNameToShow = name; subSections = arrayListOf(*fields) }
        // The Parcelable section goes into a Bundle under PARAMS_DATA_KEY, and that Bundle goes
        // into the intent under the same key.
        val intent = Intent(app, EditUserProfile::class.java).putExtra(EditUserProfile.USER_ID_KEY, 42)
            .putExtra(EditUserProfile.PARAMS_DATA_KEY, Bundle().apply { putParcelable(EditUserProfile.PARAMS_DATA_KEY, section) })
        val activity = Robolectric.buildActivity(EditUserProfile::class.java, intent).setup().get()
        // Without this layout, findViewHolderForAdapterPosition returns null and type() would
        // throw on the !!.
        activity.findViewById<RecyclerView>(R.id.recycler_view)!!.apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        return activity
    }

    /**
     * Writes into the value EditText of the row at that position. The saved values are then read
     * back from the request body, not from the screen.
     */
    private fun EditUserProfile.type(position: Int, text: String) =
        findViewById<RecyclerView>(R.id.recycler_view)!!.findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<EditText>(R.id.value)!!.setText(text)

    @Test
    fun aPanOrEmailOfAnotherFormatIsNotSaved() {
        backend.answer("PUT", "/api/v1/users/42/profile", 200, """{"message":"ok"}""")
        val activity = open("Basic Information", field("name", "text", "Asha"), field("pan_number", "text", ""),
            field("email", "email", "asha@example.com"))
        // ABCD1234EF has four letters, four digits and two letters, not the PAN layout of five
        // letters, four digits and one letter. So the save sends nothing.
        activity.type(1, "ABCD1234EF")
        shadowOf(activity).clickMenuItem(R.id.option_1)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(backend.requests().isEmpty())

        // an e-mail field must hold an e-mail address
        activity.type(1, "ABCDE1234F")
        // The PAN is now valid, but asha@ has no domain, so saving is still blocked.
        activity.type(2, "asha@")
        shadowOf(activity).clickMenuItem(R.id.option_1)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(backend.requests().isEmpty())

        // With all three rows valid, the single PUT carries the corrected PAN at index 1.
        activity.type(2, "asha@example.com")
        shadowOf(activity).clickMenuItem(R.id.option_1)
        waitFor { activity.isFinishing }
        val body = JsonParser.parseString(backend.requests().single().body()).asJsonObject
        assertEquals("ABCDE1234F", body["subSections"].asJsonArray[1].asJsonObject["value"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun untouchedFieldsKeepTheirValues() {
        backend.answer("PUT", "/api/v1/users/42/profile", 200, """{"message":"ok"}""")
        val activity = open("Basic Information", field("name", "text", "Asha"), field("city", "text", "Pune"),
            field("email", "email", "asha@example.com"))
        // Before any edit, the city row shows the value passed in for it.
        val city = activity.findViewById<RecyclerView>(R.id.recycler_view)!!.findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<EditText>(R.id.value)!!
        assertEquals("Pune", city.text.toString())
        activity.type(0, "Asha K")
        shadowOf(activity).clickMenuItem(R.id.option_1)
        waitFor { activity.isFinishing }
        val fields = JsonParser.parseString(backend.requests().single().body()).asJsonObject["subSections"].asJsonArray
        // Only the name changed. City and e-mail go back unchanged, in row order.
        assertEquals(listOf("Asha K", "Pune", "asha@example.com"), fields.map { it.asJsonObject["value"].asString })
    }

    @Test
    fun aNewBankAccountIsSavedOnceConfirmed() {
        backend.answer("PUT", "/api/v1/users/42/profile", 200, """{"message":"ok"}""")
        val activity = open("Bank Details", field("beneficiary_name", "text", "Asha K"),
            field("ifsc_Code", "text", "VALM0000001"), field("account_number", "number", "111111"))
        // A changed account number makes save ask for confirmation first.
        activity.type(2, "222222")
        shadowOf(activity).clickMenuItem(R.id.option_1)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("nothing is sent before the account is confirmed", backend.requests().isEmpty())
        // The positive button confirms, and only then is the PUT sent.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive)!!.performClick()
        waitFor { activity.isFinishing }
        val fields = JsonParser.parseString(backend.requests().single().body()).asJsonObject["subSections"].asJsonArray
        assertEquals("222222", fields[2].asJsonObject["value"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun anInternationalBankAccountIsCheckedByItsPattern() {
        // With the org marked international, the beneficiary name has a pattern to meet. Asha K
        // matches [A-Z][a-z]+ [A-Z] (A, sha, a space, K), so after confirmation the save still
        // goes through.
        app.preferenceStore.setOrgDetailsJson("""{"isInternational":1}""")
        backend.answer("PUT", "/api/v1/users/42/profile", 200, """{"message":"ok"}""")
        val activity = open("Bank Details", field("beneficiary_name", "text", "Asha K", "[A-Z][a-z]+ [A-Z]"),
            field("ifsc_Code", "text", "VALM0000001"), field("account_number", "number", "111111"))
        activity.type(2, "222222")
        shadowOf(activity).clickMenuItem(R.id.option_1)
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive)!!.performClick()
        waitFor { activity.isFinishing }
        val fields = JsonParser.parseString(backend.requests().single().body()).asJsonObject["subSections"].asJsonArray
        assertEquals("222222", fields[2].asJsonObject["value"].asString)
    }
}
