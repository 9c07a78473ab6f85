/*
 * Course filter section: a nullable UserType list and a total count that starts at zero.
 */
package co.valmera.app.data.model.chatV2.filters

import com.google.gson.annotations.SerializedName

data class CourseData (
    @SerializedName("list")
    var coursesList: List<UserType>? = null,
    @SerializedName("totalCount")
    var totalCount: Int = 0

)
