/*
 * Maps a folder-and-video listing: the "data" object becomes FolderResourceDataModel, which
 * carries folders and videos as separate nullable lists, each with its own count, plus sharing
 * data.
 */
package co.valmera.app.data.model.resources

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.freeresources.FolderModel
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import java.util.ArrayList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FreeResourceV2ApiModel : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: FolderResourceDataModel? = null

    inner class FolderResourceDataModel{

        @Expose
        @SerializedName("folders")
        var folders: ArrayList<FolderModel>? = null

        /**
         * Both counts come from their own JSON keys and are not computed from the sizes of the
         * lists.
         */
        @Expose
        @SerializedName("foldersCount")
        var foldersCount: Int = 0

        /**
         * The JSON key shareabilityData is stored in shareabilityDialogData.
         */
        @Expose
        @SerializedName("shareabilityData")
        var shareabilityDialogData: AppSharingData? = null

        @Expose
        @SerializedName("videoCount")
        var videoCount: Int = 0

        @Expose
        @SerializedName("videos")
        var videos: ArrayList<ResourceItem>? = null
    }
}
