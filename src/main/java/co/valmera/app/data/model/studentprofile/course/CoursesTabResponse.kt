/*
 * Maps a courses-tab response nested as data, then responseData, then the course list and a total
 * count; callers must pass through both nullable levels to reach the list.
 */
package co.valmera.app.data.model.studentprofile.course

import co.valmera.app.data.model.base.BaseResponseModel

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CoursesTabResponse(
        @SerializedName("data")
        @Expose
        var data: Data? = null
) : BaseResponseModel() {
    data class Data(
            @Expose
            @SerializedName("responseData")
            var responseData: ResponseData? = null
    ) {
        /**
         * courses is filled from the JSON key coursesData; when keys are absent, the defaults give
         * an empty list and a count of 0.
         */
        data class ResponseData(
                @SerializedName("coursesData")
                @Expose
                var courses: ArrayList<CourseModel> = ArrayList(0),

                @SerializedName("totalCount")
                @Expose
                var totalCount: Int = 0
        )
    }
}
