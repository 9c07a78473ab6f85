/*
 * Gson model for a toolbar entry: its deeplink, highlight option, icon URL and coach mark.
 */
package co.valmera.app.data.model.base

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.SerializedName

/**
 * All fields are defaulted, and highlightOption starts at -1 when the key is absent.
 */
data class ToolbarItem(
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null,

    @SerializedName("highlightOption")
    var highlightOption: Int = -1,

    @SerializedName("iconUrl")
    var iconUrl: String? = null,

    @SerializedName("coachMark")
    var coachMark: CoachMark? = null,
)
