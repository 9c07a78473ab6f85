/*
 * Wraps a non-null DataCart payload under the JSON key "data" on top of BaseResponseModel.
 */
package co.valmera.app.data.model.bundlerecommendation

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

data class CartResponseModel(@SerializedName("data")
                          var data: DataCart) : BaseResponseModel()
