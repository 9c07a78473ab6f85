/*
 * Holds one drawer option that Gson fills from JSON, with each property taken from the key named
 * in its annotation. localIcon has no JSON annotations, so it comes only from the constructor.
 */
package co.valmera.app.data.model.drawer

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DrawerOptionsModel(
    @SerializedName("name") @Expose var displayName: String,
    @SerializedName("value") @Expose var drawerActionValue: String,
    @SerializedName("action") @Expose var drawerAction: String,
    @SerializedName("iconUrl") @Expose var drawerIconUrl: String,
    @SerializedName("highlightOption") @Expose var drawerActionHighlight: Int,
    var localIcon: Int, @SerializedName("weEventName") @Expose var webEngageEventName: String
) {

    /**
     * The setter is private, so only Gson's reflection can fill this from the "deeplink" key. It
     * stays null when that key is absent.
     */
    @SerializedName("deeplink")
    @Expose
    var deeplinkModel: DeeplinkModel? = null
        private set

}
