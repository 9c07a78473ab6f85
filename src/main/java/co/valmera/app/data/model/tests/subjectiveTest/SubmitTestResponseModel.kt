/*
 * Submit-test response that extends BaseResponseModel, with its JSON "data" object parsed into an
 * AnswerUploadModel.
 */
package co.valmera.app.data.model.tests.subjectiveTest

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.SerializedName

data class SubmitTestResponseModel(
    @SerializedName("data")
    val data: AnswerUploadModel
) : BaseResponseModel() {

}
