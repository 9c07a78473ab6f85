/*
 * Gson model for a resource's video status code.
 */
package co.valmera.app.data.model.batch.list

import com.google.gson.annotations.SerializedName

/**
 * videoStatus has no default value.
 */
data class ResourceStatusData(
    @SerializedName("videoStatus")
    val videoStatus: Int,
)
