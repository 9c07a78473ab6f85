/*
 * Gson-mapped reply that wraps a DeviceAttestationData under the "data" key, with its own fcmId,
 * title and message.
 */
package co.valmera.app.data.model.safetynet

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a reply that lacks any key still fits the declared types.
 */
data class DeviceAttestationResponse(

    @field: Expose
    @field: SerializedName("fcmId")
    val fcmId: String?,

    @field: Expose
    @field: SerializedName("data")
    val data: DeviceAttestationData?,

    @field: Expose
    @field: SerializedName("message")
    val message: String?,

    @field: Expose
    @field: SerializedName("title")
    val title: String?
)
