/*
 * The data part of SubmitTestResponseModel, holding a nullable preview deeplink that Gson parses.
 */
package co.valmera.app.data.model.tests.subjectiveTest

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.SerializedName

data class AnswerUploadModel(
    @SerializedName("previewDeeplink")
    val previewDeeplink: DeeplinkModel?
)
