package co.valmera.app.data.model.batch.settings

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * An owner, co-owner or faculty of a batch.
 */
@Parcelize
class BatchOwner(
    @SerializedName("id") var id: Int = -1,
    @SerializedName("tutorId") var tutorId: Int = -1,
    @SerializedName("name") var name: String? = null,
    @SerializedName("mobile") var mobile: String? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("imageUrl") var imageUrl: String? = null
) : Parcelable
