/*
 * Gson response wrapper that maps the JSON "data" object to a StudentTestStatsv2, which stays null
 * when the key is absent.
 */
package co.valmera.app.data.model.tests.student

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudentTestStatsModelv2 : BaseResponseModel() {
    @SerializedName("data")
    @Expose
    var studentTestStats: StudentTestStatsv2? = null
}
