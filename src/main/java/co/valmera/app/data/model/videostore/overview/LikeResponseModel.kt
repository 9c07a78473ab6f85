/*
 * Response extending BaseResponseModel whose data key holds a nested status integer.
 */
package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.SerializedName

class LikeResponseModel : BaseResponseModel() {
    @SerializedName("data")
    var data: Status? = null

    class Status(
        @SerializedName("status")
        var status: Int = -1
    )
}
