package co.valmera.app.data.model.kycSurvey

import com.google.gson.annotations.SerializedName

/**
 * One option of a survey question.
 */
class SurveyQuestionOptions(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("text") var text: String? = null,
    // home: an option the user picked earlier (a resumed survey)
    @SerializedName("isSelected") var isSelected: Boolean = false
)
