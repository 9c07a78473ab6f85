package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The server's answer to a slot check: the live classes that overlap the chosen slot, and the dialog's texts. */
@Parcelize
data class SessionDataModel(
    @SerializedName("imageUrl") val imageUrl: String? = null,
    @SerializedName("headingText") val headingText: String? = null,
    @SerializedName("subHeadingText") val subHeadingText: String? = null,
    @SerializedName("leftButtonText") val leftButtonText: String? = null,
    @SerializedName("rightButtonText") val rightButtonText: String? = null,
    @SerializedName("sessionList") val sessionList: ArrayList<OverlappingSession>? = null
) : Parcelable

/** One overlapping live class: its title and its time as the server words it. */
@Parcelize
data class OverlappingSession(
    @SerializedName("title") val title: String? = null,
    @SerializedName("timeText") val timeText: String? = null
) : Parcelable

class SessionDataResponseModel : BaseResponseModel() {
    @SerializedName("data")
    var data: SessionDataModel? = null
}
