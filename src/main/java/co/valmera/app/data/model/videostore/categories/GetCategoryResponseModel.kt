/*
 * Maps a response whose data object holds categoryList, a list of categories that each carry an
 * id, a name and a deeplink.
 */
package co.valmera.app.data.model.videostore.categories

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetCategoryResponseModel : BaseResponseModel() {
    @Expose
    @SerializedName(value = "data")
    var categoryList: CategoryList? = null

    class Category {
        @Expose
        @SerializedName(value = "deeplink")
        var deeplink: DeeplinkModel? = null

        @Expose
        @SerializedName(value = "id")
        var id: Int = -1

        @Expose
        @SerializedName(value = "name")
        var name: String? = ""
    }

    class CategoryList {
        @Expose
        @SerializedName(value = "categoryList")
        var categoryList: ArrayList<Category>? = null
    }
}
