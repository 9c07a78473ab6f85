/*
 * Gson-mapped survey body with an id, name, optional header info and the ordered list of
 * questions, the list staying empty rather than null when its key is missing.
 */
package co.valmera.app.data.model.kycSurvey

import java.util.ArrayList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SurveyResponseData {

    @Expose
    @SerializedName("headerInfo")
    var headerInfo: SurveyHeaderModel? = null

    @Expose
    @SerializedName("_id")
    var id: String? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("questions")
    var questions: ArrayList<SurveyQuestionModel> = ArrayList()
}
