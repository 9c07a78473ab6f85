/*
 * Gson-mapped payload that pairs a jws string with an fcmId, plus an optional error and
 * packageName.
 */
package co.valmera.app.data.model.safetynet

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SafetynetData(

    @field: Expose
    @field: SerializedName("jws")
    val jws: String?,

    @field: Expose
    @field: SerializedName("fcmId")
    val fcmId: String?,

    @field: SerializedName("error")
    val error: SafetynetError? = null,

    @field: SerializedName("packageName")
    val packageName: String? = "com.example.learningapp"
)
