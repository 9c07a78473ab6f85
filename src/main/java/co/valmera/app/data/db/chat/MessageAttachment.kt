package co.valmera.app.data.db.chat

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A chat attachment kept on the device: row of table MessageAttachment (MessageAttachmentDatabase,
 * schema version 2), the local file of an attachment of message [messageId].
 */
@Entity(tableName = "MessageAttachment")
class MessageAttachment(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: Int? = null,
    @ColumnInfo(name = "message_id") var messageId: String? = null,
    @ColumnInfo(name = "local_path") var localPath: String? = null
)
