package co.valmera.app.data.model.common

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One in-app roadblock (a full-screen creative shown over the home). A category is shown once: the
 * shown category ids are kept in DataManager.getRoadblockIdMap.
 */
class InAppRoadblockDataModel {
    @SerializedName("roadblockCategoryId")
    @Expose
    var roadblockCategoryId: String? = null

    /** The image URL. */
    @SerializedName("creative")
    @Expose
    var creative: String? = null
}
