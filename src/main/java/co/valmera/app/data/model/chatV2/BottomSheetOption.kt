/*
 * One bottom sheet choice, made of its text, an icon string and the deeplink to follow. All three
 * are nullable and filled by Gson.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BottomSheetOption {

    @Expose
    @SerializedName("text")
    var text: String? = null

    @Expose
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null

    @Expose
    @SerializedName("icon")
    var icon: String? = null
}
