/*
 * Drives the edit-profile screen for a logged-in tutor against a local Backend. start stores the
 * user as a tutor with a name, number and email, and grants storage and camera so the picture flow
 * can run. The test then scripts four answers: the bank-details read, the signed-URL request, the
 * storage PUT and the profile PUT. The path it checks runs like this: the bank details fill the
 * form, the picked photo is uploaded to the signed URL, and the profile is then saved with the
 * returned public URL. After that the activity finishes and the locally stored name changes.
 */
package co.valmera.app.ui.common.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.waitFor
import com.google.gson.JsonParser
import config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import utils.AppConstants
import java.io.File

/** Editing the basic profile: a new name and picture (uploaded first), a tutor's bank account. */
@RunWith(RobolectricTestRunner::class)
class EditProfileActivityTest {
    private lateinit var backend: Backend
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        backend = Backend().start()
        AppConfig.setBaseUrl(backend.url())
        with(app.preferenceStore) {
            setAccessToken("token-1")
            // The 42 in the bank-details and profile paths below comes from this stored id.
            saveUserId(42)
            setUserType(AppConstants.UserType.TUTOR.value)
            setUserDetails("Asha", "9000000001", "asha@example.com")
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    @After
    fun stop() = backend.shutdown()

    private fun waitFor(done: () -> Boolean) = waitFor(backend, done)

    @Test
    fun aNewNameAndPictureAreSavedWithTheBankAccount() {
        // The beneficiary name is filled while the account number and code are empty, so the form
        // shows the name and still lets the account be typed.
        backend.answer("GET", "/api/v1/orgs/1/tutors/42/bank-details", 200,
            """{"data":{"beneficiaryName":"Asha K","accountNumber":"","ifscCode":""}}""")
        // The signed-URL answer points the upload back at this backend's /storage/p1 and names the
        // public URL the profile must carry.
        backend.answer("POST", "/api/v1/uploads/signed-url", 200,
            """{"data":[{"uploadSignedUrl":"${backend.url()}storage/p1","publicUrl":"https://files.example/p1","id":1}]}""")
        backend.answer("PUT", "/storage/p1", 200, "{}")
        backend.answer("PUT", "/api/v1/orgs/1/users/42/profile", 200, """{"message":"ok"}""")
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java,
            Intent(app, EditProfileActivity::class.java)).setup().get()
        val beneficiary = activity.findViewById<EditText>(R.id.et_beneficiary_name)!!
        waitFor { beneficiary.text.toString() == "Asha K" }
        // The filled beneficiary name is shown read-only, while the account field stays editable.
        assertFalse(beneficiary.isEnabled)
        assertTrue(activity.findViewById<EditText>(R.id.et_account)!!.isEnabled)

        // the picture: the picker answers with a file of this device
        activity.findViewById<View>(R.id.iv_edit_profile)!!.performClick()
        // The picker the screen started for a result; its intent is needed to route the answer
        // back to the screen.
        val picker = shadowOf(activity).nextStartedActivityForResult
        // 2048 bytes, each of value 7, so the upload's size can be checked below through its text
        // body.
        val photo = File(app.cacheDir, "me.jpg").apply { writeBytes(ByteArray(2048) { 7 }) }
        // The result arrives as a picker would send it, with the file's URI under SELECTED_PHOTOS.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", arrayListOf(Uri.fromFile(photo))))

        activity.findViewById<EditText>(R.id.et_name)!!.setText("Asha Kumar")
        activity.findViewById<EditText>(R.id.et_account)!!.setText("123456789")
        activity.findViewById<EditText>(R.id.et_code)!!.setText("VALM0000001")
        // option_1 is the save action; saving first uploads the picture, then sends the profile.
        shadowOf(activity).clickMenuItem(R.id.option_1)
        // Finishing is the sign that the profile save completed.
        waitFor { activity.isFinishing }

        // single also fails if the profile was sent more than once.
        val saved = backend.requests().single { it.path() == "/api/v1/orgs/1/users/42/profile" }
        val body = JsonParser.parseString(saved.body()).asJsonObject
        assertEquals("Asha Kumar", body["name"].asString)
        // imageUrl is the public URL from the signed-URL answer, not the upload URL.
        assertEquals("https://files.example/p1", body["imageUrl"].asString)
        assertEquals("123456789", body["accountNumber"].asString)
        assertEquals("VALM0000001", body["ifscCode"].asString)
        assertEquals(2048, backend.requests().single { it.path() == "/storage/p1" }.body().length)
        // The saved name is also written to the local store.
        assertEquals("Asha Kumar", app.preferenceStore.getUserName())
    }
}
