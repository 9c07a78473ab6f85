/*
 * Base response holding a NameId list from the JSON key data, starting as an empty list.
 */
package co.valmera.app.data.model.base

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NameIdModelV1: BaseResponseModel() {
    @SerializedName("data")
    @Expose
    var data: ArrayList<NameId>? = ArrayList()
}
