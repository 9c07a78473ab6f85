/*
 * Response to creating homework. Its data key maps to homeWorkResponseData, and the generated
 * equals and hashCode compare only that property, not the inherited fields.
 */
package co.valmera.app.data.model.homework

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateHomeworkResponseModel(
    @Expose
    @SerializedName("data")
    var homeWorkResponseData: HomeWorkResponseData? = null
) : BaseResponseModel()
