/*
 * Payload of the filters response, grouping the user type, course, batch and app download
 * sections; any may be null when absent.
 */
package co.valmera.app.data.model.chatV2.filters

import com.google.gson.annotations.SerializedName

data class Data (
    @SerializedName("userType") var userType: UserTypeObject? = null,
    @SerializedName("courseData") var courseData: CourseData? = null,
    @SerializedName("batchData") var batchData: BatchData? = null,
    @SerializedName("appDownloads") var appDownloads: AppDownloads? = null
)
