package co.valmera.app.data.model.kycSurvey

import co.valmera.app.data.model.base.BaseResponseModel
import ls.Expose
import ls.SerializedName

/**
 * The survey payload under "data" stays null if the response omits it.
 */
class SurveyResponseModel : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var data: SurveyResponseData? = null
}
