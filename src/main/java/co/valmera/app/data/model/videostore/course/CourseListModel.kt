/*
 * Maps a course list response whose "data" object carries a courses array, a totalCount and a
 * categoryIdHeader string.
 */
package co.valmera.app.data.model.videostore.course

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

data class CourseListModel(
        @SerializedName("data")
        var courseList: CourseList
) : BaseResponseModel() {

    /**
     * courses is nullable, so callers must handle a missing array.
     */
    data class CourseList(

            @SerializedName("courses")
            var courses: ArrayList<CourseBaseModel>?,

            @SerializedName("totalCount")
            var totalCount: Int = 0,

            @SerializedName("categoryIdHeader")
            var categoryIdHeader: String? = null
    )

}
