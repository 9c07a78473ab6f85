/*
 * Gson target for a page of chat users. Its data object holds the page offset, the users, a total
 * count and recipientAllowed.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Requires a data object when built in Kotlin, so code-created instances start with non-null data.
 */
class ChatUsersResponseModel(data: ChatUsersResponse) : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var data: ChatUsersResponse = data

    class ChatUsersResponse {
        @Expose
        @SerializedName("offset")
        var offset: Int = 0

        @Expose
        @SerializedName("userList")
        var users: ArrayList<ChatUser> = arrayListOf()

        @Expose
        @SerializedName("totalCount")
        var totalCount: Int = -1

        @Expose
        @SerializedName("recipientAllowed")
        var recipientAllowed: Int = -1
    }
}
