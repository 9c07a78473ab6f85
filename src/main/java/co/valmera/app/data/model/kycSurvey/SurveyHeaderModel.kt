package co.valmera.app.data.model.kycSurvey

import ls.Expose
import ls.SerializedName

/**
 * Both header strings are null when the survey omits them.
 */
class SurveyHeaderModel {

    @Expose
    @SerializedName("instruction")
    var instruction: String? = null

    @Expose
    @SerializedName("title")
    var title: String? = null
}
