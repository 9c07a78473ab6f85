package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.base.BaseResponseModel
import ls.c_2

/**
 * Response wrapper for a publish or unpublish call; the payload sits under the "data" key and
 * stays null when absent.
 */
class PublishUnpublishResponseModel : BaseResponseModel() {
    @c_2("data")
    var publishUnpublishModel: PublishModel? = null

    /**
     * Inner class, so each instance holds a reference to its enclosing response; -1 defaults mark
     * values the payload did not supply.
     */
    inner class PublishModel(
            @c_2("publishedStatus")
            val publishUnpublishModel: PublishedStatus,
            @c_2("isOpenModal")
            val isOpenModal: Int? = -1
    )

    /**
     * Row counters from the publish update; each defaults to -1 when the key is missing.
     */
    inner class PublishedStatus(
            @c_2("fieldCount")
            val fieldCount: Int? = -1,
            @c_2("affectedRows")
            val affectedRows: Int? = -1,
            @c_2("insertId")
            val insertId: Int? = -1,
            @c_2("warningStatus")
            val warningStatus: Int? = -1,
            @c_2("serverStatus")
            val serverStatus: Int? = -1,
            @c_2("changedRows")
            val changedRows: Int? = -1
    )
}
