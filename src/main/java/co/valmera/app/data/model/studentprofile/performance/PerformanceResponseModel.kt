/*
 * Maps a response whose data.responseData list of StudentBatchTest items is exposed as
 * performanceData, beside the shared BaseResponseModel fields.
 */
package co.valmera.app.data.model.studentprofile.performance

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.student.dashboard.StudentBatchTest

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PerformanceResponseModel(
    @Expose
    @SerializedName("data")
    var data: Response
) : BaseResponseModel() {

    override fun toString(): String {
        return "TabsResponseModel(data=$data)"
    }

    class Response(
        @Expose
        @SerializedName("responseData")
        var performanceData: ArrayList<StudentBatchTest>
    ) {
        override fun toString(): String {
            return "TabsResponse(responseData=$performanceData)"
        }
    }
}
