/*
 * Gson fills this from the response's "data" object. The nested classes have no-arg constructors,
 * so their initial values stand whenever a key is absent.
 */
package co.valmera.app.data.model.counselling

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A page of counselling videos (CounsellingActivity): the heading (HTML) and the page's videos. */
class CounsellingModel : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var counsellingData: CounsellingData? = null

    class CounsellingData {
        /**
         * Starts as "" and stays so when "heading" is missing. An explicit JSON null still sets
         * null, so readers have to handle both.
         */
        @Expose
        @SerializedName("heading")
        var heading: String? = ""

        /**
         * Starts empty, so a missing "videos" key reads as no videos; an explicit null gives null.
         */
        @Expose
        @SerializedName("videos")
        var videosList: ArrayList<CounsellingVideo>? = ArrayList()
    }

    /**
     * Each field stays null when its key is missing.
     */
    class CounsellingVideo {
        @Expose
        @SerializedName("title")
        var title: String? = null

        @Expose
        @SerializedName("thumbnail")
        var thumbnail: String? = null

        @Expose
        @SerializedName("url")
        var url: String? = null
    }
}
