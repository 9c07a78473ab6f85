package filters

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A page of the options of one store filter (e.g. every sub-category or faculty). */
class FilterItemsResponse : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: ArrayList<NameId>? = null
}
