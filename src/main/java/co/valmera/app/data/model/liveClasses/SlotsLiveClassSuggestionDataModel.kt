package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** Free slots the server suggests for the selected courses; the texts for an empty day. */
data class SlotsLiveClassSuggestionDataModel(
    @SerializedName("suggestionsList") val suggestionsList: ArrayList<SlotSuggestion>? = null,
    @SerializedName("emptyStateText") val emptyStateText: String? = null,
    @SerializedName("showNextButton") val showNextButton: Int? = 0,
    @SerializedName("buttonText") val buttonText: String? = null
)

/** One suggested slot as the server words it. */
data class SlotSuggestion(
    @SerializedName("timeText") val timeText: String? = null
)

class SlotsSuggestionResponseModel : BaseResponseModel() {
    @SerializedName("data")
    var data: SlotsLiveClassSuggestionDataModel? = null
}
