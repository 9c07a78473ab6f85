/*
 * Created practice test payload: a web view URL and three ids, each nullable since the JSON may
 * omit them.
 */
package co.valmera.app.data.model.tests.practiceTest

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("webViewUrl")
    var webViewUrl: String?,
    @SerializedName("batchTestId")
    var batchTestId: Int?,
    @SerializedName("cmsTestId")
    var cmsTestId: String?,
    @SerializedName("testId")
    var testId: Int?
)
