package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The conversation a student has with their tutor: its id, for the chat screen. */
class ChatWithTutorResponseModel : BaseResponseModel() {
    @SerializedName("data")
    var data: String? = null
}
