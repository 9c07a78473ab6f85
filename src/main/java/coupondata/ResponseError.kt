package coupondata

import com.google.gson.annotations.SerializedName

/**
 * One entry of the "errors" list of a response.
 */
class ResponseError(
    @SerializedName("message") var message: String? = null
)
