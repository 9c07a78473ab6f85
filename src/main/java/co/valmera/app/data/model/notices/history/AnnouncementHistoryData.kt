/*
 * Holds announcement history: the notice items under the JSON key "annoucements" plus the total
 * student count of the batch.
 */
package co.valmera.app.data.model.notices.history

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AnnouncementHistoryData(
    @Expose
    @SerializedName("annoucements")
    var announcementData: ArrayList<NoticeHistoryItem>? = null,

    @Expose
    @SerializedName("totalStudentsInBatch")
    var totalStudentsInBatch: Int? = null
)
