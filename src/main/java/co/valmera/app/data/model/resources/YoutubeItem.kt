package co.valmera.app.data.model.resources

import com.google.gson.annotations.SerializedName

/**
 * A YouTube video's details as the add-video screen shows them: title, medium thumbnail, whether it
 * is live, and its ISO-8601 duration ("PT4M13S").
 */
class YoutubeItem {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("snippet")
    var snippet: Snippet = Snippet()

    @SerializedName("contentDetails")
    var contentDetails: ContentDetails = ContentDetails()

    class Snippet {
        @SerializedName("title")
        var title: String? = null

        @SerializedName("thumbnails")
        var thumbnails: Thumbnails = Thumbnails()

        /** "live", "upcoming" or "none". */
        @SerializedName("liveBroadcastContent")
        var liveBroadcastContent: String? = null
    }

    class Thumbnails {
        @SerializedName("medium")
        var mediumVal: Thumbnail = Thumbnail()
    }

    class Thumbnail {
        @SerializedName("url")
        var url: String? = null
    }

    class ContentDetails {
        @SerializedName("duration")
        var duration: String? = null
    }

    enum class LIVE_VIDEO_OPTIONS(val value: String) {
        LIVE("live"), UPCOMING("upcoming"), NONE("none")
    }
}
