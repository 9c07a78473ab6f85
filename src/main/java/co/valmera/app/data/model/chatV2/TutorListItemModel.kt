package co.valmera.app.data.model.chatV2

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A tutor a student or parent can chat under (the chats list's tutor picker). */
class TutorListItemModel {
    @SerializedName("id")
    @Expose
    var id: Int = -1

    @SerializedName("tutorId")
    @Expose
    var tutorId: Int = -1

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("imageUrl")
    @Expose
    var imageUrl: String? = null
}
