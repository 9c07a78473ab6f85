/*
 * Maps a course content-updates response: "data" holds a metadata block (resources plus a
 * lastModified string) and a contentUpdates array of ContentBaseModel items.
 */
package co.valmera.app.data.model.videostore.contentupdates

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetCourseUpdatesModel : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var courseUpdateBaseModel: CourseUpdateBaseModel? = null

    class CourseUpdateBaseModel {

        @SerializedName("metadata")
        @Expose
        var metaData: MetaDataModel? = null

        /**
         * Starts as an empty list, so it stays empty rather than null when the key is absent.
         */
        @SerializedName("contentUpdates")
        @Expose
        var contentUpdates = ArrayList<ContentBaseModel>()

        class MetaDataModel {
            @SerializedName("resources")
            @Expose
            var resources: ContentBaseModel.ContentFolderResourceModel? = null

            @SerializedName("lastModified")
            @Expose
            var lastModified: String? = ""
        }
    }
}
