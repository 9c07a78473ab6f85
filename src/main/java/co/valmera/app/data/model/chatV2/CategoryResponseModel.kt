/*
 * Gson target for the category list. Its data object holds a heading, a subheading and the
 * categories.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CategoryResponseModel : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var categoryResponse: CategoryResponse? = null

    /**
     * Nested rather than inner, so it can be created without an outer model.
     */
    class CategoryResponse {
        @Expose
        @SerializedName("heading")
        var heading: String? = null

        @Expose
        @SerializedName("subHeading")
        var subHeading: String? = null

        @Expose
        @SerializedName("categories")
        var categories: ArrayList<Category> = ArrayList(0)
    }
}
