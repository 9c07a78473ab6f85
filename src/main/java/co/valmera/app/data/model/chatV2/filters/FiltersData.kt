/*
 * Top-level filters response: a status string, the Data payload and a message, all nullable.
 */
package co.valmera.app.data.model.chatV2.filters

import com.google.gson.annotations.SerializedName

data class FiltersData (
    @SerializedName("status") var status: String? = null,
    @SerializedName("data") var data: Data? = null,
    @SerializedName("message") var message: String? = null
)
