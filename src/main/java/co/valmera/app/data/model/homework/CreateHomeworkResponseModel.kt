package co.valmera.app.data.model.homework

import co.valmera.app.data.model.base.BaseResponseModel
import ls.Expose
import ls.SerializedName

/**
 * Response to creating homework. "data" carries only the sharing data.
 */
data class CreateHomeworkResponseModel(
    @Expose
    @SerializedName("data")
    var homeWorkResponseData: HomeWorkResponseData? = null
) : BaseResponseModel()
