/*
 * Gson response model whose "data" object parses into a GradingSetting of per-letter grade ranges.
 */
package co.valmera.app.data.model.gradingSetting

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GradeResponse : BaseResponseModel() {

    @SerializedName(value = "data")
    @Expose
    var grades: GradingSetting? = null
}
