/*
 * Gson envelope for a join-session response: a status, a message and a StackData payload.
 */
package co.valmera.app.data.model.hms.v3

import com.google.gson.annotations.SerializedName

data class JoinHmsSessionResponseV3(
    @SerializedName("data") val data: StackData,
    @SerializedName("message") val message: String,
    @SerializedName("status") val status: String
)
