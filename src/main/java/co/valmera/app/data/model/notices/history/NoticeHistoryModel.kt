/*
 * Announcement history response: the base response fields plus an optional "data" payload of
 * AnnouncementHistoryData.
 */
package co.valmera.app.data.model.notices.history

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NoticeHistoryModel(

    @Expose
    @SerializedName("data")
    var data: AnnouncementHistoryData? = null

    ) : BaseResponseModel()
