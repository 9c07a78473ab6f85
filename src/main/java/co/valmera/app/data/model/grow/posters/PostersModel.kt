/*
 * Response model whose "data" array parses into PosterItemModel entries, with a mutable toClear
 * flag kept outside the constructor.
 */
package co.valmera.app.data.model.grow.posters

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

data class PostersModel(
    @SerializedName("data")
    val data: ArrayList<PosterItemModel>
) : BaseResponseModel() {
    var toClear = false

}
