package co.valmera.app.data.model.chat

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The other side of a conversation as the chat window shows it: user id (-1 when unknown), name, picture and, when known, the conversation. */
@Parcelize
class DbParticipant(
    var userId: Int = -1,
    var name: String? = null,
    var imageUrl: String? = null,
    var conversationId: String? = null
) : Parcelable
