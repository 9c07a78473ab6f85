package co.valmera.app.data.model.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Common base of the API response models.
 */
open class BaseResponseModel {
    /** The server's message about the call. */
    @SerializedName("message")
    @Expose
    var message: String? = null
}
