/*
 * Base response whose data key carries update prompt details. These are a version name, title,
 * message, the force and in-app update flags, and an update marker.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import utils.AppConstants

class ForceUpdateModel : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var forceUpdate: ForceUpdate? = null

    /**
     * Inner class, so every instance is tied to an enclosing ForceUpdateModel.
     */
    inner class ForceUpdate {
        @SerializedName("version")
        @Expose
        var versionName: String? = null

        @SerializedName("title")
        @Expose
        var title: String? = null

        @SerializedName("message")
        @Expose
        var message: String? = null

        @SerializedName("isForceUpdate")
        @Expose
        var isForceUpdate: Boolean = false


        @SerializedName("enableInAppUpdate")
        @Expose
        var isEnableInAppUpdate: Boolean = false

        /**
         * Initialized from AppConstants.YesNo.NO.value, and its type is inferred from that value.
         */
        @SerializedName("update")
        @Expose
        var toUpdate = AppConstants.YesNo.NO.value

    }

}
