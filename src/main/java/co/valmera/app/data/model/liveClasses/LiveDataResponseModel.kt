/*
 * Adds a nullable FetchLiveData payload, read by Gson from "data", to the base response.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

class LiveDataResponseModel : BaseResponseModel() {
    @SerializedName("data")
    var data: FetchLiveData? = null
}
