/*
 * Wraps the assignees under the "list" key together with the count under "totalCount", which
 * defaults to -1.
 */
package co.valmera.app.data.model.liveClasses

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

data class AssigneeDataList(
    @SerializedName("list") var assigneeDataList: ArrayList<AssigneeData>? = null,
    @SerializedName("totalCount") var totalCount: Int? = -1
)
