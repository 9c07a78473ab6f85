/*
 * Gson-mapped video response that extends BaseResponseModel and nests the video's details under
 * the JSON key data.
 */
package co.valmera.app.data.model.jwplayer

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

class JWVideoData : BaseResponseModel() {

    @SerializedName("data")
    var jwVideoDetails: JWVideoDetails? = null

    /**
     * Several Kotlin names differ from their JSON keys (desc to description, key to videoKey,
     * watermarkUrl to waterMarkLogo), so only a change to the annotation changes which key fills a
     * property.
     */
    class JWVideoDetails {
        @SerializedName("desc")
        var description: String? = null

        @SerializedName("thumbnailUrl")
        var thumbnailUrl: String? = null

        @SerializedName("title")
        var title: String? = null

        @SerializedName("url")
        var url: String? = null

        @SerializedName("key")
        var videoKey: String? = null

        @SerializedName("watermarkUrl")
        var waterMarkLogo: String? = null
    }
}
