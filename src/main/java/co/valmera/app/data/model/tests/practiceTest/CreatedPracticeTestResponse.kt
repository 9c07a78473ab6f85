/*
 * Gson response for creating a practice test, with nullable status, message and payload.
 */
package co.valmera.app.data.model.tests.practiceTest

import com.google.gson.annotations.SerializedName

data class CreatedPracticeTestResponse(
    @SerializedName("status")
    var status: String?,
    @SerializedName("data")
    var data: Data?,
    @SerializedName("message")
    var message: String?
)
