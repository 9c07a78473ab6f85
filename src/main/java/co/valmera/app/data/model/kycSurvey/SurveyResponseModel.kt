/*
 * Gson-mapped survey response extending BaseResponseModel, with the survey itself under the data
 * key as SurveyResponseData.
 */
package co.valmera.app.data.model.kycSurvey

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SurveyResponseModel : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var data: SurveyResponseData? = null
}
