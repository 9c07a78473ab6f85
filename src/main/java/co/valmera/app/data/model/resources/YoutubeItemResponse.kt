package co.valmera.app.data.model.resources

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The details of one YouTube video, under "data". */
class YoutubeItemResponse : BaseResponseModel() {
    @SerializedName("data")
    var data: YoutubeItem? = null
}
