/*
 * Gson-mapped survey header carrying a title and instruction text, both null when the JSON omits
 * them.
 */
package co.valmera.app.data.model.kycSurvey

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SurveyHeaderModel {

    @Expose
    @SerializedName("instruction")
    var instruction: String? = null

    @Expose
    @SerializedName("title")
    var title: String? = null
}
