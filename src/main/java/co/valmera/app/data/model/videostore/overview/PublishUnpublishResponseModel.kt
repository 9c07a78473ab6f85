/*
 * Maps a server reply onto fields that Gson fills, on top of the fields inherited from
 * BaseResponseModel. Its "data" object holds an isOpenModal integer and a status record of row
 * counts and status codes. Both nested types are inner classes, so each instance is tied to an
 * enclosing response object.
 */
package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

class PublishUnpublishResponseModel : BaseResponseModel() {
    /**
     * Stays null when the reply has no "data" key.
     */
    @SerializedName("data")
    var publishUnpublishModel: PublishModel? = null

    inner class PublishModel(
            @SerializedName("publishedStatus")
            val publishUnpublishModel: PublishedStatus,
            @SerializedName("isOpenModal")
            val isOpenModal: Int? = -1
    )

    inner class PublishedStatus(
            @SerializedName("fieldCount")
            val fieldCount: Int? = -1,
            @SerializedName("affectedRows")
            val affectedRows: Int? = -1,
            @SerializedName("insertId")
            val insertId: Int? = -1,
            @SerializedName("warningStatus")
            val warningStatus: Int? = -1,
            @SerializedName("serverStatus")
            val serverStatus: Int? = -1,
            @SerializedName("changedRows")
            val changedRows: Int? = -1
    )
}
