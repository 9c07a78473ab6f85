/*
 * Uses the same envelope as GetExistingSessionResponseModel, except that its "data" key is parsed
 * into ExistingDataV3.
 */
package co.valmera.app.data.model.antmedia.getExistingSession

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetExistingSessionV3ResponseModel
    (@SerializedName("data")
    @Expose
     val existingData: ExistingDataV3) : BaseResponseModel()
