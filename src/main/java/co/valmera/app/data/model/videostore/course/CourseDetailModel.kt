/*
 * Extends the shared course fields with a batches list; each batch adds a tutor and a resources
 * object holding file, video and test counts taken from the response.
 */
package co.valmera.app.data.model.videostore.course

import co.valmera.app.data.model.base.TutorBaseModel
import co.valmera.app.data.model.videostore.base.OnlineBatchBaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CourseDetailModel : CourseBaseModel() {

    @SerializedName("batches")
    @Expose
    var batches: ArrayList<CourseDetailBatchModel>? = null

    class CourseDetailBatchModel : OnlineBatchBaseModel() {

        @SerializedName("resources")
        @Expose
        var resources: CourseDetailResourceModel? = null

        @SerializedName("tutor")
        @Expose
        var tutor: TutorBaseModel? = null
    }

    /**
     * The counts are non-null Ints starting at 0, so a missing key reads as 0 rather than null.
     */
    class CourseDetailResourceModel {

        @SerializedName("files")
        @Expose
        var files: Int = 0

        @SerializedName("videos")
        @Expose
        var videos: Int = 0

        @SerializedName("tests")
        @Expose
        var tests: Int = 0
    }
}
