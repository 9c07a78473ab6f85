/*
 * Holds a promo card's icons, heading, text, background colour and deeplink as mutable, nullable
 * fields.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor that Gson can use.
 */
data class LiveCardPromo(
    @SerializedName("icon")
    var icon: String? = "",
    @SerializedName("nextIcon")
    var nextIcon: String? = "",
    @SerializedName("heading")
    var heading: String? = "",
    @SerializedName("text")
    var text: String? = "",
    @SerializedName("bgColor")
    var bgColor: String? = "",
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null,
)
