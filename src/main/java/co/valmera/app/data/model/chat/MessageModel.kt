package co.valmera.app.data.model.chat

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson target for the message list under data. The list starts empty, so code reading it without a
 * null check still works when the key is absent.
 */
class MessageModel : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var messages : ArrayList<Message> = ArrayList()
}
