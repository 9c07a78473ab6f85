/*
 * Base response plus the active-survey payload taken from the JSON key data.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ActiveSurveysResponseModel : BaseResponseModel() {
    @SerializedName("data")
    @Expose
    var data: ActiveSurveyData? = null
}
