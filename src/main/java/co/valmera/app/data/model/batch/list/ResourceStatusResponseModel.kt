/*
 * Gson response that pairs the "data" resource status with a "youtubeKey" string, on top of the
 * shared base response fields.
 */
package co.valmera.app.data.model.batch.list

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

data class ResourceStatusResponseModel(
    @SerializedName("data")
    val resourceStatusData: ResourceStatusData,
    @SerializedName("youtubeKey")
    var youtubeKey: String,
) : BaseResponseModel()
