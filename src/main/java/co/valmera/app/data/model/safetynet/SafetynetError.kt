/*
 * Gson-mapped error with an integer status and a msg text.
 */
package co.valmera.app.data.model.safetynet

import com.google.gson.annotations.SerializedName

data class SafetynetError(

    @field: SerializedName("status")
    val status: Int,

    @field: SerializedName("msg")
    val msg: String
)
