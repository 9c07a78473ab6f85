package co.valmera.app.data.model.notices.history

import co.valmera.app.data.model.base.BaseResponseModel

import ls.Expose
import ls.SerializedName

/**
 * Response for notice history; data stays null when "data" is missing.
 */
data class NoticeHistoryModel(

    @Expose
    @SerializedName("data")
    var data: AnnouncementHistoryData? = null

    ) : BaseResponseModel()
