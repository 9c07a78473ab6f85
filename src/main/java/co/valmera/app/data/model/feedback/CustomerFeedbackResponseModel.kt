/*
 * Wraps one feedback question under the JSON "data" key, which is null when that key is absent.
 */
package co.valmera.app.data.model.feedback

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.SerializedName

data class CustomerFeedbackResponseModel(
    @field:SerializedName("data") val customerFeedbackModel: CustomerFeedbackModel?
) : BaseResponseModel()
