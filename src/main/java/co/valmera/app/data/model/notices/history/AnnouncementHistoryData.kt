package co.valmera.app.data.model.notices.history

import java.util.ArrayList

import ls.Expose
import ls.SerializedName

data class AnnouncementHistoryData(
    @Expose
    @SerializedName("annoucements")
    var announcementData: ArrayList<NoticeHistoryItem>? = null,

    @Expose
    @SerializedName("totalStudentsInBatch")
    var totalStudentsInBatch: Int? = null
)
