/*
 * Holds the parameters carried by a deep link, with each property filled by Gson from the JSON key
 * named in its SerializedName.
 */
package co.valmera.app.data.model.common.deeplink

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor; a
 * key missing from the JSON then leaves its property null or false.
 */
data class ParamList(
    @SerializedName("alertText")
    var alertText: String? = null,
    @SerializedName("entityType")
    var entityType: String? = null,
    @SerializedName("stackType")
    var stackType: String? = null,
    @SerializedName("entityIds")
    var entityIds: java.util.ArrayList<String>? = null,
    @SerializedName("scheduleTime")
    var scheduleTime: String? = null,
    @SerializedName("sessionId")
    var sessionId: Int? = null,
    @SerializedName("rejoin")
    var rejoin: Boolean = false,
    @SerializedName("entityName")
    var entityName: String? = null,
    @SerializedName("isTrialClass")
    var isTrialClass: Boolean = false,
    @SerializedName("isScheduled")
    var isScheduled: Boolean = false,
    @SerializedName("batchCode")
    var batchCode: String? = null,
    @SerializedName("showStudentCount")
    var showStudentCount: Boolean = false,
)
