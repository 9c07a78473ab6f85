/*
 * Gson-mapped survey question: id, name, type, description, placeholder, required flag, a parentId
 * string, the answer text and its list of options.
 */
package co.valmera.app.data.model.kycSurvey

import java.util.ArrayList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SurveyQuestionModel {

    @Expose
    @SerializedName("answerText")
    var answerText: String? = null

    @Expose
    @SerializedName("description")
    var desc: String? = null

    @Expose
    @SerializedName("_id")
    var id: String? = null

    /**
     * Defaults to false, so a question whose JSON lacks isRequired is treated as optional.
     */
    @Expose
    @SerializedName("isRequired")
    var isRequired: Boolean = false


    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("parentId")
    var parentId: String? = null

    @Expose
    @SerializedName("placeholder")
    var placeholder: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    /**
     * Starts empty, so a question parsed without an options key yields an empty list; an explicit
     * JSON null is still written as null.
     */
    @Expose
    @SerializedName("options")
    var options: ArrayList<SurveyQuestionOptions> = ArrayList()
}
