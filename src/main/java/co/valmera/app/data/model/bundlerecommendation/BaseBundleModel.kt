/*
 * Holds a Gson-mapped bundle recommendation response with a status string, a message and a Data
 * payload, all nullable, on top of BaseResponseModel2.
 */
package co.valmera.app.data.model.bundlerecommendation

import co.valmera.app.ui.tutor.couponManagement.couponModels.BaseResponseModel2
import com.google.gson.annotations.SerializedName

data class BaseBundleModel(@SerializedName("status")
                           val status: String?,

                           @SerializedName("data")
                           val data: Data?,

                           @SerializedName("message")
                           val message: String?) : BaseResponseModel2()
