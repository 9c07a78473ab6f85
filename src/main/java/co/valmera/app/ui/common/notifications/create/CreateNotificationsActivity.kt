/*
 * Both pickers answer through onActivityResult, and each answer is kept whole (recipientsResult,
 * landingModel). It is handed back when that picker is opened again, and read only when send()
 * calls buildRequest. send() puts the JSON and an API tag into a Bundle for the upload service:
 * the create tag when no notification was passed in, the edit tag with its id otherwise. The
 * screen then closes, so nothing here waits for the server's answer.
 */
package co.valmera.app.ui.common.notifications.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import co.valmera.app.R
import co.valmera.app.data.model.notifications.NotificationData
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity
import co.valmera.app.ui.common.notifications.landing.LandingModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import databinding.ActivityCreateNotificationsBinding

/**
 * Writes a push (title and message), picks its recipients (NotificationRecipientsActivity) and
 * the screen it opens (LandingActivity), then hands it to the attachment upload service, which
 * sends it. Opened with PARAM_NOTIFICATION_DATA it edits that scheduled notification.
 */
class CreateNotificationsActivity : BaseActivity() {

    private lateinit var binding: ActivityCreateNotificationsBinding
    private var notificationData: NotificationData? = null
    /**
     * Null until the recipients picker returns OK; until then buildRequest sends four empty id
     * arrays and both all-selected flags as 0.
     */
    private var recipientsResult: Intent? = null
    private var landingModel: LandingModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateNotificationsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.create_notification)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without this extra, notificationData stays null, the fields start empty and send()
        // creates a new notification.
        notificationData = intent.getParcelableExtra("PARAM_NOTIFICATION_DATA")
        notificationData?.let {
            binding.etTitle.setText(it.type)
            binding.etMessage.setText(it.message)
        }
        binding.tvRecipients.setOnClickListener {
            val intent = Intent(this, NotificationRecipientsActivity::class.java)
            // The last choice goes back to the picker, which starts from it.
            recipientsResult?.extras?.let { intent.putExtras(it) }
            startActivityForResult(intent, REQUEST_RECIPIENTS)
        }
        binding.tvLanding.setOnClickListener {
            val intent = Intent(this, co.valmera.app.ui.common.notifications.landing.LandingActivity::class.java)
            // The current landing choice goes back so the picker can start from it.
            landingModel?.let { intent.putExtra("param_landing_model", it) }
            startActivityForResult(intent, REQUEST_LANDING)
        }
        binding.btnSend.setOnClickListener { send() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, or one that returns no data, leaves the earlier choice and its label
        // unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_RECIPIENTS -> {
                // The Intent is kept rather than parsed, because buildRequest reads six extras
                // from it later and the picker is sent its extras back.
                recipientsResult = data
                // Only the selected batches and courses are counted. A missing list counts 0, so 2
                // batches and 3 courses show 5, and courses alone show their own count.
                val count = (data.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_BATCHES_ARRAY")?.size ?: 0) +
                        (data.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_COURSES_ARRAY")?.size ?: 0)
                binding.tvRecipients.text = String.format(getString(R.string.size_selected), count)
            }
            REQUEST_LANDING -> {
                landingModel = data.getParcelableExtra("param_landing_model")
                // A model with no name clears the label.
                binding.tvLanding.text = landingModel?.name
            }
        }
    }

    /** The request the server takes: text, recipients (ids, all-selected flags, exclusions) and landing screen. */
    fun buildRequest(): JsonObject {
        val body = JsonObject()
        body.addProperty("title", binding.etTitle.text.toString())
        body.addProperty("message", binding.etMessage.text.toString())
        val result = recipientsResult
        // ids() returns an empty array for a null list, so all four id keys are always in the
        // body.
        body.add("batchIds", ids(result?.getParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY")))
        body.add("courseIds", ids(result?.getParcelableArrayListExtra("PARAM_SELECTED_COURSES_ARRAY")))
        body.add("excludedBatchIds", ids(result?.getParcelableArrayListExtra("PARAM_UNSELECTED_BATCHES_ARRAY")))
        body.add("excludedCourseIds", ids(result?.getParcelableArrayListExtra("PARAM_UNSELECTED_COURSES_ARRAY")))
        // The flags are ints; with no picker result the elvis gives 0.
        body.addProperty("allBatchesSelected", result?.getIntExtra("PARAM_ALL_BATCHES_SELECTED", 0) ?: 0)
        body.addProperty("allCoursesSelected", result?.getIntExtra("PARAM_ALL_COURSES_SELECTED", 0) ?: 0)
        // appDownloads is added only when the picker sent this object and it has a name; the
        // value, not the name, goes to the server.
        result?.getParcelableExtra<RecipientModel>("PARAM_APP_DOWNLOADS_OBJECT")?.takeIf { it.name != null }?.let {
            body.addProperty("appDownloads", it.value)
        }
        landingModel?.let {
            val landing = JsonObject()
            landing.addProperty("screen", it.value)
            // paramOne is sent as its id in text when the id is non-zero, else as its name: id 12
            // gives "12", while id 0 with name "Maths" gives "Maths". paramTwo is always its id.
            it.paramOne?.let { p -> landing.addProperty("paramOne", if (p.id != 0) p.id.toString() else p.name) }
            it.paramTwo?.let { p -> landing.addProperty("paramTwo", p.id.toString()) }
            // Without a landing choice the body has no deeplink key at all.
            body.add("deeplink", landing)
        }
        return body
    }

    private fun ids(list: ArrayList<RecipientModel>?): JsonArray {
        val array = JsonArray()
        // One entry for each model's value, in list order; a repeated value is added twice.
        list?.forEach { array.add(it.value) }
        return array
    }

    private fun send() {
        val bundle = Bundle()
        bundle.putString("PARAM_NOTIF_TITLE", binding.etTitle.text.toString())
        bundle.putString("PARAM_JSON_OBJECT", buildRequest().toString())
        // The id decides the API tag: null creates, any other value edits that notification.
        val id = notificationData?._id
        if (id == null) {
            bundle.putString("PARAM_API_TAG", "API_CREATE_NEW_NOTIFICATION")
        } else {
            bundle.putString("PARAM_API_TAG", "API_CREATE_EDIT_NEW_NOTIFICATION")
            bundle.putString("PARAM_ID", id)
        }
        // The upload service (ui.common.attachment) sends the request in the background.
        val intent = Intent(this, co.valmera.app.ui.common.attachment.AttachmentUploadService::class.java)
        intent.putExtra("PARAM_BUNDLE", bundle)
        startService(intent)
        // RESULT_OK only means the request was handed to the service; it is set before the service
        // sends anything.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up works the same as Back.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * These codes tell the two pickers' results apart in onActivityResult.
         */
        private const val REQUEST_RECIPIENTS = 141
        private const val REQUEST_LANDING = 142
    }
}
