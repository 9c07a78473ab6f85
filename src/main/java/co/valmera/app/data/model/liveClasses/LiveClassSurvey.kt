package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** One question of the after-class survey as the server sends it: a rating or a text input. */
@Parcelize
data class LiveSurveyResponseModel(
    @SerializedName("id") var id: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("isRequired") var isRequired: Boolean = false,
    @SerializedName("ratingTexts") var ratingTexts: ArrayList<String> = arrayListOf()
) : Parcelable

/** One answer of the after-class survey, as it is sent back. */
class LiveClassSurveyQuestionModel {
    @SerializedName("id") var id: String? = null
    @SerializedName("type") var type: String? = null
    @SerializedName("required") var required: Boolean = false
    @SerializedName("answerText") var answerText: String? = null
}

/** The after-class survey of a live class. */
class LiveClassSurveyData {
    @SerializedName("surveyId") var surveyId: String = ""
    @SerializedName("questions") var surveyDataList: ArrayList<LiveSurveyResponseModel>? = null
}

class LiveClassSurveyResponseModel : BaseResponseModel() {
    @SerializedName("data") var data: LiveClassSurveyData? = null
}
