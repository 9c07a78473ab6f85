/*
 * Wraps a response whose JSON "data" object is mapped onto createData, a CreateData.
 */
package co.valmera.app.data.model.antmedia.createSessionRM

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateOVLiveSessionResponseModel(
    @Expose
    @SerializedName("data")
    val createData: CreateData
) : BaseResponseModel()
