package genericfilter

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The filters the server offers for a course listing: {"data":{"filters":[...]}}. */
class GenericFiltersResponse : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @Expose
        @SerializedName("filters")
        var filters: ArrayList<GenericFilter>? = null
    }
}
