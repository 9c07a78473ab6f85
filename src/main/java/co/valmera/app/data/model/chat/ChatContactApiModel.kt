package co.valmera.app.data.model.chat

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson target whose data array becomes the chat contact list. The list is null when the key is
 * missing.
 */
class ChatContactApiModel : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var contacts: ArrayList<ChatContact>? = null
}
