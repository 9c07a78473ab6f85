/*
 * Gson-mapped attestation record: device fcmId, numeric verificationStatus, lastAttempted as raw
 * text, optional title and message.
 */
package co.valmera.app.data.model.safetynet

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeviceAttestationData(

    @field: Expose
    @field: SerializedName("fcmId")
    val fcmId: String,

    @field: Expose
    @field: SerializedName("verificationStatus")
    val verificationStatus: Int,

    @field: Expose
    @field: SerializedName("lastAttempted")
    val lastAttempted: String,

    @field: Expose
    @field: SerializedName("title")
    val title: String?,

    @field: Expose
    @field: SerializedName("message")
    val message: String?
)
