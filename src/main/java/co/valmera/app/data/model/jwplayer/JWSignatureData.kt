/*
 * Gson-mapped result of a signing request: success, status and error describe the outcome, while
 * url and the nested DrmUrls carry the playback locations.
 */
package co.valmera.app.data.model.jwplayer

import com.google.gson.annotations.SerializedName

class JWSignatureData {

    @SerializedName("drmUrls")
    var drmUrls: DrmUrls? = null

    @SerializedName("error")
    var error: String? = null

    @SerializedName("status")
    var status: String? = null

    /**
     * Nullable Boolean, so a reply without this key leaves null rather than false; callers have to
     * handle three states.
     */
    @SerializedName("success")
    var success: Boolean? = null

    @SerializedName("url")
    var url: String? = null
}
