/*
 * Room access to attachment rows by message: insert replaces a row whose key already exists, and
 * getAttachments returns the rows saved for one message id.
 */
package chatdao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.valmera.app.data.db.chat.MessageAttachment

/** Reads and writes the chat's local attachments (MessageAttachmentDatabase). */
@Dao
interface MessageAttachmentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(attachment: MessageAttachment)

    @Query("SELECT * FROM MessageAttachment WHERE message_id = :messageId")
    fun getAttachments(messageId: String): List<MessageAttachment>
}
