package co.valmera.app.data.model.chat

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A chat message handed to a chats list or chat window that is being opened (e.g. from a notification). */
@Parcelize
class DbMessage(
    var messageId: String? = null,
    var conversationId: String? = null,
    var messageText: String? = null,
    var userId: Int = -1
) : Parcelable
