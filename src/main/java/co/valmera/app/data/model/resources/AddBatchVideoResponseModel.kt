/*
 * Maps a response whose JSON "data" object is read into AddResourceResponseData, added to the
 * fields BaseResponseModel supplies.
 */
package co.valmera.app.data.model.resources

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AddBatchVideoResponseModel(
    @Expose
    @SerializedName("data")
    var addResourceResponseData: AddResourceResponseData? = null
) : BaseResponseModel()
