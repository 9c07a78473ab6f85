/*
 * Wraps a CategoryResponseModel under the data key of the shared base response. It stays null when
 * data is absent from the JSON.
 */
package co.valmera.app.data.model.videostore.categories

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetCategoriesModel : BaseResponseModel() {
    @Expose
    @SerializedName(value = "data")
    var data: CategoryResponseModel? = null
}
