/*
 * Holds one landing-page entry parsed by Gson: name, value and type strings plus two optional
 * parameter groups of the same shape.
 */
package co.valmera.app.data.model.notifications.landing

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LandingScreenModel {

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("value")
    @Expose
    var value: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    /**
     * Stays null when the JSON omits the key.
     */
    @SerializedName("paramOne")
    @Expose
    var paramOne: LandingScreenParamModel? = null

    @SerializedName("paramTwo")
    @Expose
    var paramTwo: LandingScreenParamModel? = null
}
