package co.valmera.app.data.model.chat

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A member of a conversation.
 */
@Parcelize
class Participant(
    @SerializedName("userId") var userId: Int = -1,
    @SerializedName("name") var name: String? = null,
    @SerializedName("imageUrl") var imageUrl: String? = null
) : Parcelable
