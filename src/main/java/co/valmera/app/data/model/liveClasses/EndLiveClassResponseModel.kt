/*
 * Describes the server reply sent when a live class ends, using the base response fields plus an
 * optional data block that Gson fills from JSON.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.util.customDialog.CustomDialogModel
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EndLiveClassResponseModel : BaseResponseModel() {
    @SerializedName("data")
    var data: EndLiveClassResponse? = null

    /**
     * Every field starts as null and stays null when its JSON key is missing.
     */
    class EndLiveClassResponse {
        @SerializedName("totalDuration")
        @Expose
        var totalDuration: String? = null
            /**
             * Setters are private, so these values come only from Gson, which writes fields by
             * reflection.
             */
            private set

        @SerializedName("totalConnection")
        @Expose
        var totalConnection: String? = null
            private set

        @SerializedName("shareabilityData")
        @Expose
        var shareabilityDialog: AppSharingData? = null
            private set

        @SerializedName("showFirstActivityCard")
        @Expose
        var showFirstActivityCard: CustomDialogModel? = null
            private set
    }
}
