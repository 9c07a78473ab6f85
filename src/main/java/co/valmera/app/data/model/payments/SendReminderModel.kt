/*
 * Response wrapping a SendReminder whose notified flag, read from the data key, defaults to false.
 */
package co.valmera.app.data.model.payments

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SendReminderModel : BaseResponseModel()  {
    @SerializedName("data")
    @Expose
    private var sendReminder: SendReminder? = null

    fun getSendReminder(): SendReminder? {
        return sendReminder
    }

    fun setSendReminder(sendReminder: SendReminder?) {
        this.sendReminder = sendReminder
    }

    /**
     * Inner class, so each instance keeps a reference to an enclosing SendReminderModel.
     */
    inner class SendReminder {
        @SerializedName("notified")
        @Expose
        var isNotified: Boolean = false
    }
}
