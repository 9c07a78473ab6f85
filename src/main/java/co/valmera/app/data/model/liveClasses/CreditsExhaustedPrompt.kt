/*
 * Gson maps the prompt's title, message, button label and deeplink; every field is nullable, so
 * callers must handle missing keys.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.SerializedName

data class CreditsExhaustedPrompt(
    @SerializedName("title") val title: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("buttonText") val buttonText: String?,
    @SerializedName("deeplink") val deeplink: DeeplinkModel?
)
