/*
 * Response payload carrying landing-page entries next to the BaseResponseModel fields, plus a
 * count of sent notifications.
 */
package co.valmera.app.data.model.notifications.landing

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

    class LandingScreenResponseModel :BaseResponseModel(){

        @SerializedName("landingPages")
        @Expose
        var landingPages: ArrayList<LandingScreenModel>? = null

        /**
         * Stays 0 when the key is absent, unlike the nullable list.
         */
        @SerializedName("totalNotificationsSent")
        @Expose
        var totalNotificationsSent:Int=0
    }
