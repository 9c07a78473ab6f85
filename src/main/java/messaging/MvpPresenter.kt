package messaging

import android.net.Uri
import co.valmera.app.data.model.chat.Message
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.Selectable
import com.google.gson.JsonObject
import data.DataManager
import mvp.BasePresenter2
import mvp.FileTypeResolver

/** The compose screen's presenter: SMS counts, batches to pick, picked files, broadcasts and enquiry SMS. */
interface MvpPresenter<V : CreateMessageView> : BasePresenter2<V>, FileTypeResolver<V> {
    /** Asks how many SMS [text] makes; the answer comes back in onSmsCountLoaded. */
    fun updateMessageText(text: String, messageType: String?, batchName: String?)

    fun fetchBatches()

    /** Whether voice notes may be attached (AppConstants.YesNo value). */
    fun getAudioRecordingOption(): Int

    /** Checks the picked files of [attachmentType] ("Image", "Doc", "Voice"); the answer comes back in onFilesPicked. */
    fun uploadAttachments(uris: ArrayList<Uri>, attachmentType: String)

    /** A file too big (or too small) to send, as the error lists it: its name and size. */
    fun getFileSizeLabel(path: String?): String

    fun sendBroadcastMessage(recipients: ArrayList<Selectable>, message: Message)

    /** The signed-in user's session (tutor id, SMS setting), which also signs uploads. */
    fun getUser(): DataManager

    fun getAppInfo(): OrganizationDetails?

    fun sendEnquiry(message: String, mobile: String?, enquiryId: Int, caretakerTutorId: Int)

    fun sendMultiEnquiry(body: JsonObject)

    fun shouldShowRationale(permission: String): Boolean
}
