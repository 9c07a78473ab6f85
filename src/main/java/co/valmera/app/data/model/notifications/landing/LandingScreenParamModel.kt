/*
 * Gson-mapped parameter group: a label and a list of NameId choices, both null when the JSON lacks
 * them.
 */
package co.valmera.app.data.model.notifications.landing

import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LandingScreenParamModel {

    @SerializedName("label")   @Expose
    var label:String?=null

    @SerializedName("values")   @Expose
    var values:ArrayList<NameId>?=null
}
