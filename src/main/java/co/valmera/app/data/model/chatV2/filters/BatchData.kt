/*
 * Batch filter section: a nullable UserType list plus a total count that defaults to zero.
 */
package co.valmera.app.data.model.chatV2.filters

import com.google.gson.annotations.SerializedName

data class BatchData (
    @SerializedName("list") var batchesList: List<UserType>? = null,
    @SerializedName("totalCount") var totalCount: Int = 0,
)
