package co.valmera.app.data.model.notifications.landing

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * @desc Contains base response model of landing screen. Used for parsing  data in response model
 */
class LandingScreenBaseResponseModel  {

    /**
     * The whole landing payload sits under the "data" key, so this stays null when that key is
     * absent or null.
     */
    @SerializedName("data")   @Expose
    var data:LandingScreenResponseModel?=null
}
