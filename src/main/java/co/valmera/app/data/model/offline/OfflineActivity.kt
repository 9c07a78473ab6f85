/*
 * Pairs an input and an output ResData record for one offline activity.
 */
package co.valmera.app.data.model.offline

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfflineActivity {

    @SerializedName("inputData")
    @Expose
    var inputData: ResData? = null

    /**
     * Maps to the JSON key contentDetail.
     */
    @SerializedName("contentDetail")
    @Expose
    var outputData: ResData? = null
}
