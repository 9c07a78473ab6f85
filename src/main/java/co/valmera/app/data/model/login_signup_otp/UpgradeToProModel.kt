/*
 * Describes an upgrade-to-pro prompt: a title, a description, an image URL and a call-to-action
 * block with cancel text, button text and a deeplink, all read from nested JSON. Every field is
 * nullable and stays unset until Gson fills it.
 */
package co.valmera.app.data.model.login_signup_otp

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpgradeToProModel {

    @Expose
    @SerializedName("description")
    var description: String? = null

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? = null

    @Expose
    @SerializedName("cta")
    var cta: CTAModel? = null


    class CTAModel {
        @Expose
        @SerializedName("cancel")
        var cancel: String? = null

        /**
         * The JSON key "text" maps to the property named title.
         */
        @Expose
        @SerializedName("text")
        var title: String? = null

        @Expose
        @SerializedName("deeplink")
        var deepLink: DeeplinkModel? = null
    }
}
