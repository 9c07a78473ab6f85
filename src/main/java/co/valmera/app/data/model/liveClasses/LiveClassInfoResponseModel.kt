/*
 * Extends the base response and maps the JSON "data" key onto a nullable LiveClassInfoDataModel.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

class LiveClassInfoResponseModel : BaseResponseModel() {
    @SerializedName("data")
    var liveClassInfoDataModel: LiveClassInfoDataModel? = null
}
