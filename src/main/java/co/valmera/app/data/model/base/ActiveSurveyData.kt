/*
 * Holds the deeplink model sent with an active-survey payload. It starts as null.
 */
package co.valmera.app.data.model.base

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ActiveSurveyData {

    @SerializedName("deeplink")
    @Expose
    var deeplink: DeeplinkModel? = null

}
