/*
 * Maps each downloaded content to one Room row keyed by the string id. Every property is a
 * nullable column except id and storageUsed, so a row read back may hold null in any other field,
 * and code reading it has to treat null as "not set". Being Serializable, with only String, Int
 * and Long fields, a whole row can go into an Intent or Bundle as it is.
 */
package co.valmera.app.data.db.offlinePlayer

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * One downloaded content (video or PDF) of the offline index: a row of table ContentItem
 * (ContentDatabase, schema version 11). Column names are those of ContentDatabase_Impl.
 */
@Entity(tableName = "ContentItem")
class ContentItem(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String = ""
) : Serializable {
    /**
     * Flags and counts are kept as Int? rather than Boolean, so null stays a third state, apart
     * from 0.
     */
    @ColumnInfo(name = "status") var status: Int? = null
    @ColumnInfo(name = "content_name") var contentName: String? = null
    @ColumnInfo(name = "content_des") var contentDes: String? = null
    @ColumnInfo(name = "video_id") var videoId: String? = null
    @ColumnInfo(name = "course_id") var courseId: Int? = null
    @ColumnInfo(name = "course_name") var courseName: String? = null
    @ColumnInfo(name = "type") var type: String? = null
    @ColumnInfo(name = "host") var host: Int? = null
    @ColumnInfo(name = "path") var path: String? = null
    @ColumnInfo(name = "is_synced") var isSynced: Int? = null
    @ColumnInfo(name = "last_sync_time_stamp") var lastSyncTimeStamp: String? = null
    @ColumnInfo(name = "last_access_stamp") var lastAccessStamp: String? = null
    @ColumnInfo(name = "created_at") var createdAt: String? = null
    /**
     * The table and queries use the column string "availabilty", not the property name; changing
     * that string changes the schema.
     */
    @ColumnInfo(name = "availabilty") var availability: String? = null
    @ColumnInfo(name = "last_seek") var lastSeek: Long? = null
    @ColumnInfo(name = "video_count_available") var videoCountAvailable: Int? = null
    @ColumnInfo(name = "video_max_count") var videoMaxCount: Int? = null
    @ColumnInfo(name = "video_duration_available") var videoDurationAvailable: Long? = null
    @ColumnInfo(name = "video_max_duration") var videoMaxDuration: Long? = null
    @ColumnInfo(name = "total_duration") var totalDuration: Long? = null
    @ColumnInfo(name = "is_duration_restricted") var isDurationRestricted: Int? = null
    @ColumnInfo(name = "is_count_restricted") var isCountRestricted: Int? = null
    /**
     * The only non-null column besides id: a row built without a size stores 0 rather than null.
     */
    @ColumnInfo(name = "storage_used") var storageUsed: Long = 0
    @ColumnInfo(name = "file_name") var fileName: String? = null
    @ColumnInfo(name = "expiry_date") var expiryDate: Long? = null
    @ColumnInfo(name = "is_pdf_outside") var isPdfOutside: Int? = null
    /**
     * The defaultValue "0" is what the schema gives rows that get no value in SQL, and the Kotlin
     * default of 0 covers rows built in code; both default to 0 only while left unset.
     */
    @ColumnInfo(name = "is_encrypted", defaultValue = "0") var isEncrypted: Int? = 0
    @ColumnInfo(name = "encryption_type", defaultValue = "0") var encryptionType: Int? = 0
    @ColumnInfo(name = "manifest_url") var manifestUrl: String? = null
    @ColumnInfo(name = "license_url") var licenseUrl: String? = null
    @ColumnInfo(name = "asset_id") var assetId: String? = null
    @ColumnInfo(name = "num_offline_view") var numOfflineView: Int? = null
    @ColumnInfo(name = "num_offline_duration") var numOfflineDuration: Long? = null
    @ColumnInfo(name = "original_course_id") var originalCourseId: Int? = null
    @ColumnInfo(name = "subscriber_id") var subscriberId: Int? = null
}
