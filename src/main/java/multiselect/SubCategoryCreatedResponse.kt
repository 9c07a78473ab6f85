/*
 * Gson fills data from the response's "data" array, and @Expose keeps the field when Gson reads
 * only exposed fields.
 */
package multiselect

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The sub-category the server made: {"data":[{"id":..,"name":..}]}. */
class SubCategoryCreatedResponse : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: ArrayList<NameId>? = null
}
