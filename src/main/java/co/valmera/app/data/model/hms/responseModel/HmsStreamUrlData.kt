/*
 * Pairs a session ID with a stream URL, and either one stays null when its JSON key is missing.
 */
package co.valmera.app.data.model.hms.responseModel

import com.google.gson.annotations.SerializedName

data class HmsStreamUrlData(
    @SerializedName("sessionId")
    var sessionId: String? = null,
    @SerializedName("url")
    var url: String? = null
)
