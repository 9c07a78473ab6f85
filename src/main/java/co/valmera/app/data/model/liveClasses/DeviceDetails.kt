/*
 * Holds three device strings that Gson maps to and from JSON keys of the same names.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.SerializedName

data class DeviceDetails(
    @SerializedName("deviceName")
    val deviceName: String,
    @SerializedName("deviceType")
    val deviceType: String,
    @SerializedName("deviceVersion")
    val deviceVersion: String
)
