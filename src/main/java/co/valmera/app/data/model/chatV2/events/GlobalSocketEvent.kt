/*
 * Immutable socket event with nullable context and type strings read from same-named JSON keys.
 */
package co.valmera.app.data.model.chatV2.events

import com.google.gson.annotations.SerializedName

data class GlobalSocketEvent(
    @SerializedName("context") val context: String?,
    @SerializedName("type") val type: String?
): BaseSocketEvent
