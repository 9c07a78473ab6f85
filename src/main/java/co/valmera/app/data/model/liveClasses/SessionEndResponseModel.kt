/*
 * Response envelope for a session end call, extending the shared base response model.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON data object maps to responseData, which may be null.
 */
data class SessionEndResponseModel(
    @Expose
    @SerializedName("data")
    val responseData: SessionEndResponseData?
) : BaseResponseModel()
