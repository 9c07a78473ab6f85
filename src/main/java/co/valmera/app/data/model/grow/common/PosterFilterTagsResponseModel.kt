/*
 * Response model whose "data" array parses into a nullable list of MarketingFilterTag, null when
 * the key is absent.
 */
package co.valmera.app.data.model.grow.common

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

data class PosterFilterTagsResponseModel(
    @SerializedName("data")
    val marketingFilterTags: List<MarketingFilterTag>? = null
) : BaseResponseModel()
