/*
 * Holds a live class's title, date, emblem label, live info list and enrollment message, all
 * nullable.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.videostore.course.Label
import com.google.gson.annotations.SerializedName

/**
 * When the JSON has no value for a key, date falls back to -1 and the strings fall back to empty.
 */
data class LiveClassInfoDataModel (
        @SerializedName("classTitle")
        val classTitle: String? = "",
        @SerializedName("date")
        val date: Long? = -1,
        @SerializedName("emblem")
        val emblem: Label? = null,
        @SerializedName("liveInfo")
        val liveInfo: ArrayList<LiveInfo>? = null,
        @SerializedName("studentsEnrolledMessage")
        val studentsEnrolledMessage: String? = ""
)
