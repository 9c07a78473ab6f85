/*
 * Fills in CreateNotificationsActivity as a tutor, answers its recipients and landing pickers by
 * handing results back through the Robolectric shadow, then checks what sending hands over. No
 * backend is involved: the check is of the upload service the activity starts and the JSON request
 * in that service's bundle, plus the activity finishing.
 */
package co.valmera.app.ui.common.notifications

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity
import co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity
import co.valmera.app.ui.common.notifications.landing.LandingActivity
import co.valmera.app.ui.common.notifications.landing.LandingModel
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import utils.AppConstants

/** Creating a push: two batches and a landing screen picked, the request handed to the upload service that sends it. */
@RunWith(RobolectricTestRunner::class)
class CreateNotificationsActivityTest {
    private val app: ValmeraApplication = ApplicationProvider.getApplicationContext()

    @Test
    fun aNotificationToTwoBatchesIsCreated() {
        // The user type is stored before the activity is built, so it is already set when the
        // screen sets itself up.
        app.preferenceStore.setUserType(AppConstants.UserType.TUTOR.value)
        val activity = Robolectric.buildActivity(CreateNotificationsActivity::class.java,
            Intent(app, CreateNotificationsActivity::class.java)).setup().get()
        activity.findViewById<EditText>(R.id.et_title)!!.setText("Holiday")
        activity.findViewById<EditText>(R.id.et_message)!!.setText("School is closed on Friday")

        // the recipients picker hands back two batches
        activity.findViewById<View>(R.id.tv_recipients)!!.performClick()
        // nextStartedActivityForResult gives the started intent with its request code;
        // receiveResult is given that same intent so the result is matched to this request.
        val pickRecipients = shadowOf(activity).nextStartedActivityForResult
        assertEquals(NotificationRecipientsActivity::class.java.name, pickRecipients.intent.component!!.className)
        // Two batches with ids 3 and 4, and PARAM_ALL_BATCHES_SELECTED 0, so the screen sends the
        // picked batches rather than all of them.
        val recipients = Intent().putParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY",
            arrayListOf(RecipientModel("Physics XI", 3), RecipientModel("Maths XII", 4)))
            .putExtra("PARAM_ALL_BATCHES_SELECTED", 0)
        shadowOf(activity).receiveResult(pickRecipients.intent, Activity.RESULT_OK, recipients)
        // Two picked batches give the label 2 selected.
        assertEquals("2 selected", activity.findViewById<TextView>(R.id.tv_recipients)!!.text.toString())

        // the landing picker hands back a batch screen
        activity.findViewById<View>(R.id.tv_landing)!!.performClick()
        val pickLanding = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LandingActivity::class.java.name, pickLanding.intent.component!!.className)
        // paramOne is a NameId whose id is 3; that id has to come out as the string "3" in the
        // deeplink's paramOne.
        val landing = LandingModel().apply { name = "A batch"; value = "SCREEN_BATCH"; paramOne = NameId("Physics XI", 3) }
        shadowOf(activity).receiveResult(pickLanding.intent, Activity.RESULT_OK, Intent().putExtra("param_landing_model", landing))

        activity.findViewById<View>(R.id.btn_send)!!.performClick()
        val service = shadowOf(app).nextStartedService
        // The class is compared by name as a string, so the test does not depend on the service
        // class.
        assertEquals("co.valmera.app.ui.common.attachment.AttachmentUploadService", service.component!!.className)
        // The API tag and the request JSON both travel in the bundle under PARAM_BUNDLE, not as
        // top-level extras.
        val bundle = service.getBundleExtra("PARAM_BUNDLE")!!
        assertEquals("API_CREATE_NEW_NOTIFICATION", bundle.getString("PARAM_API_TAG"))
        val request = JsonParser.parseString(bundle.getString("PARAM_JSON_OBJECT")).asJsonObject
        assertEquals("Holiday", request.get("title").asString)
        assertEquals("School is closed on Friday", request.get("message").asString)
        // Compared as sets, so both ids 3 and 4 must be there but their order does not matter.
        assertEquals(setOf(3, 4), request.getAsJsonArray("batchIds").map { it.asInt }.toSet())
        assertEquals("SCREEN_BATCH", request.getAsJsonObject("deeplink").get("screen").asString)
        assertEquals("3", request.getAsJsonObject("deeplink").get("paramOne").asString)
        // The activity closes itself once the request is handed to the service.
        assertTrue(activity.isFinishing)
    }
}
