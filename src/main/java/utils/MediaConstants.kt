package utils

/** Names the app gives kinds of media when it hands them to a player screen. */
object MediaConstants {
    /** How a video is played: YOUTUBE_HTML plays a YouTube key in the embedded HTML player. */
    enum class ResourceType(val type: String) {
        YOUTUBE_HTML("YOUTUBE_HTML")
    }
}
