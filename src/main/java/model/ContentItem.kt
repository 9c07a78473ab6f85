package model

import java.io.Serializable
import co.valmera.app.data.db.offlinePlayer.ContentItem as ContentRow

/**
 * One downloaded content (video or document) as the offline screens and the player show it, built
 * from its row in the offline index (ContentDatabase). Several screens read the same value under
 * different names (title/contentName, type/contentType, status/downloadStatus…): those are aliases.
 */
class ContentItem(
    var id: String = "",
    var contentName: String = "",
    var description: String? = null,
    var path: String = "",
    var filePath: String = "",
    var type: String = "",
    var host: String = "0",
    var courseId: String = "0",
    var courseName: String? = null,
    var status: Int = -1,
    var mediaId: String? = null,
    var assetId: String? = null,
    var manifestUrl: String? = null,
    var licenseUrl: String? = null,
    var expiryDateCourse: Long? = null,
    var totalDuration: Long = 0L,
    var videoCountFlag: Int = 0,
    var videoDurationFlag: Int = 0,
    var videoCountAvailable: Int = -1,
    var videoDurationAvailable: Long = -1L,
    var downloadedDuration: Long? = null,
    var createdAt: String? = null,
    var offlineViews: Int? = null,
    var currentWatchDuration: Long? = null,
    var lastSeek: Long? = null,
    var isEncrypted: Int = 0,
    var dataSourceMode: Int? = null,
    var modeOverride: Int? = null,
    var magicSuffix: String? = null
) : Serializable {

    val title get() = contentName
    val contentType get() = type
    val contentId get() = id
    val downloadStatus get() = status
    val url get() = path
    val format get() = filePath.substringAfterLast('.', "")
    val viewCount get() = videoCountAvailable
    val isViewCountRestricted get() = videoCountFlag
    val isDurationRestricted get() = videoDurationFlag

    /** What a DRM licence is asked for with: the content's url and its id. */
    val drmUrl get() = path
    val drmToken get() = id

    /** What is left of the allowed watch time (ms); the player counts it down. */
    val duration get() = videoDurationAvailable

    /** Progress (percent) of a download under way, shown as the part of the video fetched so far. */
    fun setDownloadProgress(progress: Int) {
        downloadedDuration = totalDuration * progress / 100
    }

    companion object {
        /** The screen's form of a row of the offline index. */
        @JvmStatic
        fun from(row: ContentRow) = ContentItem(
            id = row.id,
            contentName = row.contentName ?: "",
            description = row.contentDes,
            path = row.path ?: "",
            filePath = row.fileName ?: row.path ?: "",
            type = row.type ?: "",
            host = (row.host ?: 0).toString(),
            courseId = (row.courseId ?: 0).toString(),
            courseName = row.courseName,
            status = row.status ?: -1,
            mediaId = row.videoId,
            assetId = row.assetId,
            manifestUrl = row.manifestUrl,
            licenseUrl = row.licenseUrl,
            expiryDateCourse = row.expiryDate,
            totalDuration = row.totalDuration ?: 0L,
            videoCountFlag = row.isCountRestricted ?: 0,
            videoDurationFlag = row.isDurationRestricted ?: 0,
            videoCountAvailable = row.videoCountAvailable ?: -1,
            videoDurationAvailable = row.videoDurationAvailable ?: -1L,
            createdAt = row.createdAt,
            offlineViews = row.numOfflineView,
            currentWatchDuration = row.numOfflineDuration,
            lastSeek = row.lastSeek,
            isEncrypted = row.isEncrypted ?: 0,
            dataSourceMode = row.encryptionType,
            modeOverride = row.isEncrypted
        )
    }
}
