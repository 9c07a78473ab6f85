package co.valmera.app.data.model.jwplayer

import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A help video that the organisation offers on a screen, with the label of its button.
 */
@Parcelize
class HelpVideoData(
    @SerializedName("type") var type: String? = null,
    @SerializedName("buttonText") var buttonText: String? = null,
    /** Where the video plays: the screen the help video's button opens. */
    @SerializedName("deeplink") var deeplink: DeeplinkModel? = null
) : Parcelable
