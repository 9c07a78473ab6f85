/*
 * Maps the conversation-list response: data holds the conversations with a total count, a title
 * and header text, the user's permissions, the options for creating new items and a student-group
 * link. Both nested classes are inner, so Kotlin code can create them only through an existing
 * ConversationModelV2.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ConversationModelV2 : BaseResponseModel() {
    @SerializedName("data")
    @Expose
    var conversationResponse: ConversationResponse? = null

    inner class StudentGroup {
        @SerializedName("title")
        @Expose
        var title: String? = null

        @SerializedName("deeplink")
        @Expose
        var deeplink: DeeplinkModel? = null
    }

    inner class ConversationResponse {
        @SerializedName("studentGroups")
        @Expose
        var studentGroups: StudentGroup? = null

        @SerializedName("title")
        @Expose
        var title: String? = null

        @SerializedName("headerText")
        @Expose
        var headerText: String? = null

        @SerializedName("totalCount")
        @Expose
        var totalCount: Int = 0

        /**
         * Is null rather than empty when the key is absent, so callers must check it.
         */
        @SerializedName("conversationList")
        @Expose
        var conversationList: ArrayList<Conversation>? = null

        @SerializedName("userPermissions")
        @Expose
        var userPermissions: Permissions? = null

        @SerializedName("createLinks")
        @Expose
        var createLinks: ArrayList<BottomSheetOption>? = null
    }
}
