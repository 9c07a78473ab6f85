package co.valmera.app.data.model.jwplayer

import co.valmera.app.data.model.base.BaseResponseModel
import ls.Expose
import ls.SerializedName

/**
 * The payload sits one level deeper, under data and then updatedResponse.
 */
class SubscriberUpdateResponse : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var updatedResponse: UpdatedResponse? = null
}
