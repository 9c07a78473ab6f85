package co.valmera.app.data.model.jwplayer

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A help video that the organisation offers on a screen, with the label of its button.
 */
@Parcelize
class HelpVideoData(
    @SerializedName("type") var type: String? = null,
    @SerializedName("buttonText") var buttonText: String? = null
) : Parcelable
