/*
 * Gson response wrapper that maps the JSON "data" object to one StudentTestStats, which stays null
 * when the key is absent.
 */
package co.valmera.app.data.model.tests.student

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StudentTestStatsModel : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var studentTestStats: StudentTestStats? = null

}
