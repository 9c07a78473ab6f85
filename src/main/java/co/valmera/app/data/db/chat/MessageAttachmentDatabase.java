/*
 * Declares the Room database whose only member returns a message-attachment DAO.
 */
package co.valmera.app.data.db.chat;

import androidx.room.RoomDatabase;

import chatdao.MessageAttachmentDao;

public abstract class MessageAttachmentDatabase extends RoomDatabase {
    public abstract MessageAttachmentDao messageAttachmentDao();
}
