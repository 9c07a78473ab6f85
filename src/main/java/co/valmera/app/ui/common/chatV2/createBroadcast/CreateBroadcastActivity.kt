/*
 * Composes and sends a broadcast message to recipients chosen before this screen opens, with at
 * most one attachment. The presenter is injected first, and then the intent extras fill the
 * recipient lists, id lists, draft text and any carried-over attachment. Sending runs
 * validateAndSend, then sendBroadcast, then either a file upload through ProfileImageUploadTask or
 * a direct presenter.sendBroadcastMessage call. The presenter reports completion through
 * onBroadcastSent. The attachments list is shared state: the pickers, the voice recorder and the
 * adapter's remove listener all change it, and only its first element is uploaded. Leaving by
 * back, up or the recipients row hands the current selection and draft back to the caller as the
 * result.
 */
package co.valmera.app.ui.common.chatV2.createBroadcast

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import broadcast.CreateBroadcastPresenter
import broadcast.CreateBroadcastView

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.chat.Message
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity
import co.valmera.app.ui.tutor.composemessage.AttachmentAdapter
import co.valmera.app.utils.picker.PickerUtil

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics

import events.BroadcastSentEvent

import java.io.File

import javax.inject.Inject

import analytics.AnalyticsTracker

import utils.AppConstants
import utils.AttachmentDownloader
import utils.ErrorLogger
import utils.FileUtils
import utils.ProfileImageUploadTask

import databinding.CreateBroadcastBinding

import callbacks.UploadCallback

/**
 * Acts as the presenter's CreateBroadcastView, so the presenter can end the flow through
 * onBroadcastSent and close the progress dialog through hideProgress.
 */
class CreateBroadcastActivity : BaseActivity(), CreateBroadcastView {

    @Inject
    lateinit var presenter: CreateBroadcastPresenter<CreateBroadcastView>

    private lateinit var binding: CreateBroadcastBinding
    private var attachmentSheet: BottomSheetDialog? = null
    private lateinit var pickerUtil: PickerUtil
    private var uploadTask: ProfileImageUploadTask? = null
    /**
     * Holds at most one item in practice: every add path clears it first, and sendBroadcast reads
     * only index 0.
     */
    private var attachments: ArrayList<Attachment> = ArrayList()
    var selectedUsers: ArrayList<ChatUser> = ArrayList()
    var unselectedUsers: ArrayList<ChatUser> = ArrayList()
    private var attachmentAdapter: AttachmentAdapter? = null
    /**
     * The course, batch, user and app-download id lists are copied from the intent and passed
     * unchanged to the presenter on send.
     */
    var batchIds: ArrayList<Int> = ArrayList()
    var courseIds: ArrayList<Int> = ArrayList()
    var userIds: ArrayList<Int> = ArrayList()
    var appDownloadIds: ArrayList<Int> = ArrayList()
    var allSelected = false
    /**
     * Comes only from the intent. When it is zero the screen finishes in onCreate and
     * validateAndSend refuses to send.
     */
    private var selectedCount = 0
    /**
     * Created at the end of readIntentExtras, which runs on the main thread, so work posted to it
     * runs there.
     */
    private var handler: Handler? = null
    private var recorder: MediaRecorder? = null
    private var recordingStartTime: Long = 0
    private var recording = false
    private var recordingAnimation: LottieAnimationView? = null
    /**
     * Set when a recording starts and moved into attachments by stopRecording unless the take was
     * too short.
     */
    private var voiceAttachment: Attachment? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CreateBroadcastBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The presenter must be injected before readIntentExtras runs, because that method queries
        // presenter.getVoiceRecordingStatus and may build the attachment adapter, which takes the
        // presenter.
        setupPresenter()
        readIntentExtras()
        setupToolbar()

        // Both picker callbacks copy the picked URIs into an ArrayList and replace the current
        // attachments with them. The picker is built here but is opened only from a later click.
        pickerUtil = PickerUtil(
            this,
            1,
            this,
            onImagesPicked = { imageUris -> replaceAttachmentsWithImages(ArrayList(imageUris)) },
            onDocumentsPicked = { documentUris -> replaceAttachmentsWithDocuments(ArrayList(documentUris)) }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending upload-failure message, so it cannot touch dialogs after the activity
        // is gone.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow goes through onBackPressed, so it also returns the selection result
                // instead of simply finishing.
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun setupPresenter() {
        appComponent!!.inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setTitle(R.string.label_start_broadcast)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun readIntentExtras() {
        if (intent.hasExtra("PARAM_SELECTED_LIST")) {
            // The casts trust the caller to send an ArrayList of ChatUser under these keys. A
            // missing key leaves the empty default list in place.
            selectedUsers = intent.getSerializableExtra("PARAM_SELECTED_LIST") as ArrayList<ChatUser>
        }
        if (intent.hasExtra("PARAM_UNSELECTED_LIST")) {
            unselectedUsers = intent.getSerializableExtra("PARAM_UNSELECTED_LIST") as ArrayList<ChatUser>
        }
        if (intent.hasExtra("PARAM_IS_ALL_SELECTED")) {
            allSelected = intent.getBooleanExtra("PARAM_IS_ALL_SELECTED", false)
        }
        if (intent.hasExtra("PARAM_SELECTED_COUNT")) {
            selectedCount = intent.getIntExtra("PARAM_SELECTED_COUNT", 0)
        }
        if (intent.hasExtra("PARAM_BATCH_IDS")) {
            batchIds = intent.getIntegerArrayListExtra("PARAM_BATCH_IDS") ?: ArrayList()
        }

        if (intent.hasExtra("PARAM_COURSE_IDS")) {
            courseIds = intent.getIntegerArrayListExtra("PARAM_COURSE_IDS") ?: ArrayList()
        }

        if (intent.hasExtra("PARAM_USER_IDS")) {
            userIds = intent.getIntegerArrayListExtra("PARAM_USER_IDS") ?: ArrayList()
        }

        if (intent.hasExtra("PARAM_APPDOWNLOADS_IDS")) {
            appDownloadIds = intent.getIntegerArrayListExtra("PARAM_APPDOWNLOADS_IDS") ?: ArrayList()
        }

        if (intent.hasExtra("extra_attachment")) {
            // An attachment carried over from an earlier visit is restored and shown at once,
            // before the recipient checks run.
            attachments = intent.getParcelableArrayListExtra("extra_attachment") ?: ArrayList()
            setupAttachmentList()
        }
        if (intent.hasExtra("extra_message")) {
            binding.layoutMessage.etMessage.setText(intent.getStringExtra("extra_message"))
        }

        // From a deep link there is no caller waiting for a result. Tapping recipients instead
        // opens SelectRecipientActivity with the current selection and draft, then closes this
        // screen.
        if (intent.hasExtra("PARAM_OPEN_DEEPLINK")) {
            binding.llRecipients.setOnClickListener {
                val intent = Intent(this, SelectRecipientActivity::class.java)
                intent.putExtra("extra_selected_items", selectedUsers)
                intent.putExtra("extra_message", binding.layoutMessage.etMessage.text.toString())
                intent.putExtra("extra_type", "broadcast")
                intent.putExtra("broadcast_deeplink", "BROADCAST_DEEPLINK")
                startActivity(intent)
                finish()
            }
        } else {
            // In the normal flow, tapping recipients returns to the caller with the current state
            // so the selection can be edited there.
            binding.llRecipients.setOnClickListener {
                returnResultAndFinish()
            }
        }

        // The attachment sheet is only built when there are recipients. Otherwise the screen shows
        // a message and finishes, and attachmentSheet stays null, so ivAttach does nothing.
        if (selectedCount > 0) {
            showRecipientCount(selectedCount)
            setupAttachOptions()
        } else {
            exitWithNoRecipients()
        }

        binding.layoutMessage.ivSend.setOnClickListener {
            validateAndSend()
        }

        binding.layoutMessage.ivAttach.setOnClickListener {
            attachmentSheet?.show()
        }

        // The record button stays hidden unless the presenter reports voice recording as enabled
        // (YES).
        if (presenter.getVoiceRecordingStatus() == AppConstants.YesNo.YES.value) {
            binding.layoutMessage.ivRecord.visibility = View.VISIBLE
            binding.layoutMessage.ivRecord.setOnClickListener {
                showRecordDialog()
            }
        }

        handler = Handler()
    }

    private fun showRecordDialog() {
        // Request code 101 is used when the microphone permission is missing.
        // onPermissionRequestResult shows no message for a denial of this code.
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            // A voice note counts as the single allowed attachment, so the dialog opens only when
            // nothing is attached yet.
            if (attachments.isEmpty()) {
                val dialog = Dialog(this)
                dialog.setContentView(R.layout.layout_dialog_audio_record)
                recordingAnimation = dialog.findViewById<LottieAnimationView>(R.id.lavVoice)
                // Recording runs while the button is held down
                dialog.findViewById<Button>(R.id.btnStartStopRecording)!!.setOnTouchListener { p0, event ->
                    when (event?.action){
                        MotionEvent.ACTION_DOWN -> {
                            startRecording()
                        }
                        MotionEvent.ACTION_UP -> {
                            // The recording flag guards against a release when startRecording
                            // failed or returned early, so no dialog dismiss or stop happens then.
                            if(recording){
                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                stopRecording()
                            }
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the button still receives
                    // its normal touch handling.
                    return@setOnTouchListener false
                }
                dialog.show()
            }
            else {
                showToast(getString(R.string.cant_send_more_than_attachments, 1))
            }
        } else {
            val permissions = presenter.getPermissionsToRequest(Manifest.permission.RECORD_AUDIO)
            requestAppPermissions(101, *permissions)
        }
    }

    private fun hitAnalytic() {
        val attrs = HashMap<String, Any>()
        // The event is logged before any upload or send, so it is recorded even if the send later
        // fails.
        attrs["tutor_id"] = presenter.getDataManager().getUserId()
        attrs["screen_name"] = "chat"

        AnalyticsTracker.Analytics.trackEvent("chat_broadcast_message_sent", attrs, this)
    }

    private fun setupAttachOptions() {
        attachmentSheet = BottomSheetDialog(this)
        // The sheet reuses a generic two-option layout: option 1 is set up as documents and option
        // 2 as images.
        val view = layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)
        val attachDocument = view.findViewById<TextView>(R.id.tv_option_1)!!
        val attachImage = view.findViewById<TextView>(R.id.tv_option_2)!!
        val cancel: View = view.findViewById<TextView>(R.id.tv_cancel)!!
        attachDocument.text = attachDocument.context.getString(R.string.document)
        attachDocument.visibility = View.VISIBLE
        attachDocument.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_gray, 0, 0, 0)
        attachDocument.setOnClickListener {
            attachmentSheet?.dismiss()
            onDocumentPickClick()
        }
        attachImage.text = attachImage.context.getString(R.string.image)
        attachImage.visibility = View.VISIBLE
        attachImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_gray, 0, 0, 0)
        attachImage.setOnClickListener {
            attachmentSheet?.dismiss()
            onImagePickClick()
        }
        cancel.setOnClickListener {
            attachmentSheet?.dismiss()
        }
        attachmentSheet?.setContentView(view)
    }

    private fun onDocumentPickClick() {
        hideKeyboard()
        // On Android Q and below, storage permission is checked first, with request code 345 for
        // documents. Above Q the picker opens with no permission request.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (attachments.isEmpty())
                    openDocumentPicker()
                else
                    showToast(getString(R.string.cant_send_more_than_attachments, 1))
            } else {
                val permissions = presenter.getPermissionsToRequest(Manifest.permission.READ_EXTERNAL_STORAGE)
                requestAppPermissions(345, *permissions)
            }
        } else {
            openDocumentPicker()
        }
    }

    private fun onImagePickClick() {
        hideKeyboard()
        // Same flow as the document picker, but it uses request code 346. A denial of 346 is the
        // only one that shows a toast in onPermissionRequestResult.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (attachments.isEmpty())
                    openImagePicker()
                else
                    showToast(getString(R.string.cant_send_more_than_attachments, 1))
            } else {
                val permissions = presenter.getPermissionsToRequest(Manifest.permission.READ_EXTERNAL_STORAGE)
                requestAppPermissions(346, *permissions)
            }
        } else {
            openImagePicker()
        }
    }

    private fun validateAndSend() {
        if (selectedCount > 0) {
            // The message is rejected only when the trimmed text is blank and nothing is attached.
            // For example, an input of three spaces with one image attached still sends, and the
            // untrimmed text becomes the message body.
            if (TextUtils.isEmpty(binding.layoutMessage.etMessage.text.toString().trim()) && attachments.size < 1) {
                showError(getString(R.string.message_cant_empty))
            } else {
                hideKeyboard()
                sendBroadcast()
            }
        } else {
            showError(getString(R.string.select_recipients_first))
        }
    }

    private fun sendBroadcast() {
        // Only the first attachment's localPath is used. Its presence alone decides between the
        // two-step upload flow and a direct send.
        val file = if (attachments.size > 0) File(attachments[0].localPath) else null
        hitAnalytic()
        if (file != null) {
            showProgress(getString(R.string.step_1_of_2), getString(R.string.uploading_file))
            uploadAttachment(file)
        } else {
            showProgress(getString(R.string.broadcast_message), getString(R.string.sending_broadcast_message))
            presenter.sendBroadcastMessage(
                    courseIds,
                    batchIds,
                    userIds,
                    appDownloadIds,
                    selectedUsers,
                    unselectedUsers, allSelected, buildMessage(null), ""
            )
        }
    }

    private fun uploadAttachment(file: File) {
        // A new upload task is created for every send attempt, replacing any earlier one.
        uploadTask = ProfileImageUploadTask(file, presenter.getDataManager())
        uploadTask?.setUploadCallback(object : UploadCallback {
            override fun onProgress(progress: Long) {}

            override fun onSuccess(attachment: Attachment) {
                // The uploaded file's URL and format from the server response go into the message,
                // so the broadcast refers to the remote copy, not the local path.
                showProgress(getString(R.string.step_2_of_2), getString(R.string.sending_broadcast_message))
                presenter.sendBroadcastMessage(
                        courseIds,
                        batchIds,
                        userIds,
                        appDownloadIds,
                        selectedUsers,
                        unselectedUsers,
                        allSelected,
                        buildMessage(attachment.url), attachment.format
                )
            }

            override fun onFailure(exception: Exception) {
                // The failure path is posted to the main-thread handler before it touches the
                // progress dialog and shows the retry message.
                handler?.post {
                    hideProgress()
                    showMessage(R.string.error_uploading_attachments_try_again)
                }
            }
        })
        uploadTask?.execute()
    }

    private fun buildMessage(url: String?): Message {
        val message = Message()
        message.message = binding.layoutMessage.etMessage.text.toString()
        // The type is chosen only by whether a URL is given, and its numeric value is sent as a
        // string.
        message.messageType = if (url == null) AppConstants.MessageType.WITHOUT_ATTACHMENT.value.toString() else AppConstants.MessageType.WITH_ATTACHMENT.value.toString()
        message.attachmentUrl = url
        return message
    }

    override fun onBroadcastSent() {
        (applicationContext as ValmeraApplication).uiEvents.send(BroadcastSentEvent())
        val intent = Intent()
        intent.putExtra("extra_result_intent", 1)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onPermissionRequestResult(requestCode: Int, grantedIds: Boolean) {
        if (!grantedIds && requestCode == 346) {
            showToast(getString(R.string.storage_permission_required_for_attaching_media))
        }
    }

    private fun openDocumentPicker() {
        pickerUtil.openPicker("document", true)
    }

    private fun openImagePicker() {
        pickerUtil.openPicker("photo", true)
    }

    private fun replaceAttachmentsWithDocuments(uris: ArrayList<Uri>) {
        // Picked URIs that are already attached are dropped before the list is replaced. For
        // example, with [A] attached and [A, B] picked, the attachments become [B].
        val existingImages = attachments.getAttachmentUris()
        val idsToRemove = ArrayList<Uri>()
        for (id in existingImages) {
            for (id2 in uris) {
                if (id2 == id) {
                    idsToRemove.add(id2)
                }
            }
        }
        uris.removeAll(idsToRemove)
        attachments.clear()
        // attachments is cleared and refilled in place, so the list object the adapter holds stays
        // the same one.
        attachments.addAll(uris.toAttachments())
        setupAttachmentList()
    }
    private fun replaceAttachmentsWithImages(uris: ArrayList<Uri>) {
        val existingImages = attachments.getAttachmentUris()
        val idsToRemove = ArrayList<Uri>()
        for (id in existingImages) {
            for (id2 in uris) {
                if (id2 == id) {
                    idsToRemove.add(id2)
                }
            }
        }
        uris.removeAll(idsToRemove)
        attachments.clear()
        attachments.addAll(uris.toAttachments())
        setupAttachmentList()
    }

    fun ArrayList<Uri>.toAttachments(): ArrayList<Attachment> {
        val docs = ArrayList<Attachment>()
        for (uri in this) {
            val doc = Attachment()
            doc.pathUri = uri
            // localPath is resolved from the content URI here, because sendBroadcast later opens
            // the file by this path.
            doc.localPath = FileUtils.getPathFromUri(this@CreateBroadcastActivity, uri.toString())
            docs.add(doc)
        }
        return docs
    }
    fun ArrayList<Attachment>.getAttachmentUris(): ArrayList<Uri> {
        val uris = ArrayList<Uri>()
        for (doc in this)
            uris.add(doc.pathUri)
        return uris
    }

    private fun setupAttachmentList() {
        binding.rvAttachments.setHasFixedSize(true)
        binding.rvAttachments.layoutManager = LinearLayoutManager(this@CreateBroadcastActivity)
        // The adapter is rebuilt on every call and shares the attachments list itself. Its remove
        // listener edits that same list and then refreshes the view.
        attachmentAdapter = AttachmentAdapter(this@CreateBroadcastActivity, attachments, presenter, false, true)
        binding.rvAttachments.adapter = attachmentAdapter
        attachmentAdapter?.setListener {
            attachments.remove(it)
            attachmentAdapter?.notifyDataSetChanged()
        }
    }

    private fun showRecipientCount(selectedCount: Int) {
        binding.tvRecipientsLabel.text = getString(R.string.text_recipients)
        binding.tvRecipientsCount.visibility = View.VISIBLE
        // The plural form follows the count, which is passed twice: once to select the form and
        // once as the format argument.
        binding.tvRecipientsCount.text = resources.getQuantityString(R.plurals.x_recipients_with_size, selectedCount, selectedCount)
    }

    private fun exitWithNoRecipients() {
        showMessage(R.string.select_recipients)
        finish()
    }

    fun showProgress(title: String, message: String) {
        // ErrorLogger takes the message before the title, the reverse of this method's own
        // parameter order.
        ErrorLogger.showProgressDialog(this@CreateBroadcastActivity, message, title)
    }

    override fun hideProgress() {
        ErrorLogger.hideProgressDialog()
    }

    private fun returnResultAndFinish() {
        val intent = Intent()
        intent.putExtra("extra_selected_items", selectedUsers)
        intent.putExtra("extra_unselected_items", unselectedUsers)
        intent.putExtra("extra_is_all_selected", allSelected)
        // Back navigation returns the attachment and the unsent text along with the selection, so
        // the caller can restore them on the next visit.
        intent.putExtra("extra_attachment", attachments)
        intent.putExtra("extra_message", binding.layoutMessage.etMessage.text.toString())
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        returnResultAndFinish()
    }

    private fun startRecording(){
        val audioFile =
            AttachmentDownloader.AudioFileHelper.createAudioFile(this@CreateBroadcastActivity)
        // If no output file can be created, the failure is only logged to Crashlytics. The
        // recording flag stays false, so releasing the button does nothing.
        if (audioFile == null) {
            FirebaseCrashlytics.getInstance().log("Voice Memo - Unable to create file to save voice memo")
            return
        }

        recorder = MediaRecorder()
        // A local non-null copy avoids repeated null checks on the mutable field during setup.
        val recorder = this@CreateBroadcastActivity.recorder ?: return

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setOutputFile(audioFile.path)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setAudioChannels(1)
        // Recording is mono AAC in an MPEG-4 container, capped at 300000 ms (five minutes), at
        // 16000 bps and 48000 Hz.
        recorder.setMaxDuration(300000)
        recorder.setAudioEncodingBitRate(16000)
        recorder.setAudioSamplingRate(48000)

        try {
            recorder.prepare()
            recorder.start()
            // The start time is stored only after start() succeeds, and stopRecording measures the
            // take length from it.
            recordingStartTime = System.currentTimeMillis()
            recording = true

            voiceAttachment = Attachment().apply {
                localPath = audioFile.path
            }
            recordingAnimation?.playAnimation()
            val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
            else
                v.vibrate(100)
            showToast(getString(R.string.recording_started))
        } catch (e: Exception) {
            // On failure the recording flag stays false and voiceAttachment keeps its previous
            // value.
            showToast(getString(R.string.recording_failed))
            Log.e("AUDIO", "prepare() failed "+e.message)
        }
    }

    private fun stopRecording() {
        recording = false
        recordingAnimation?.cancelAnimation()
        val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
        v.vibrate(100)
        // stop() can throw on a very short take; the recorder is released and cleared either way.
        recorder?.let {
            try {
                it.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                it.release()
                recorder = null
            }
        }
        val recordingEndTimestamp = System.currentTimeMillis()
        // A take of 1000 ms or less is discarded. For example, holding the button for 800 ms shows
        // the too-short toast and adds nothing.
        if ((recordingEndTimestamp - recordingStartTime) <= 1000) {
            showToast(getString(R.string.recording_too_short))
            voiceAttachment = null
        }
        voiceAttachment?.let {
            // A kept recording replaces whatever was attached, which keeps the one-attachment
            // limit.
            attachments.clear()
            attachments.add(voiceAttachment!!)
            setupAttachmentList()
            Toast.makeText(this, getString(R.string.recording_completed), Toast.LENGTH_SHORT)
                .show()
        }
    }
}
