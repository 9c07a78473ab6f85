package co.valmera.app.data.model.jwplayer

import ls.Expose
import ls.SerializedName

/**
 * Holds only the nested updatedResponse object; it stays null when that key is missing.
 */
class UpdatedResponse {
    @Expose
    @SerializedName("updatedResponse")
    var updatedResponseData: UpdatedResponseData? = null
}
