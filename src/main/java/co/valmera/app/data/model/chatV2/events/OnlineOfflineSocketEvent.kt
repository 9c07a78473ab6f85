/*
 * Socket event reporting whether a conversation is online.
 */
package co.valmera.app.data.model.chatV2.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import utils.AppConstants

class OnlineOfflineSocketEvent : BaseSocketEvent {
    @Expose
    @SerializedName("isOnline")
    var isOnline: Int = AppConstants.YesNo.NO.value

    @Expose
    @SerializedName("_conversationId")
    var conversationId: String? = null

}
