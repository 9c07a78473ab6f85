/*
 * Wraps an ExistingData payload, read from the JSON "data" key, together with the common fields of
 * BaseResponseModel.
 */
package co.valmera.app.data.model.antmedia.getExistingSession

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetExistingSessionResponseModel(
        @SerializedName("data")
        @Expose
        val existingData: ExistingData) : BaseResponseModel()
