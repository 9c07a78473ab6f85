/*
 * Gson model for a device's name, type and version, each read from the JSON key of the same name.
 */
package co.valmera.app.data.model.hms.v3

import com.google.gson.annotations.SerializedName

data class DeviceDetails(
    @SerializedName("deviceName") val deviceName: String,
    @SerializedName("deviceType") val deviceType: String,
    @SerializedName("deviceVersion") val deviceVersion: String
)
