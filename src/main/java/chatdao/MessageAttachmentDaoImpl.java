/*
 * Implements MessageAttachmentDao against a RoomDatabase. insert binds an entity's three fields
 * into a prepared INSERT OR REPLACE inside a transaction. getAttachments runs a select with a
 * bound message id and maps each cursor row back to a MessageAttachment. Both first check they are
 * not inside a suspending transaction.
 */
package chatdao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.valmera.app.data.db.chat.MessageAttachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MessageAttachmentDao over MessageAttachmentDatabase, written in the form Room 2.6's compiler
 * generates (the checked-in MessageAttachmentDatabase_Impl creates it); values are bound parameters.
 */
public final class MessageAttachmentDaoImpl implements MessageAttachmentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MessageAttachment> __insertionAdapterOfMessageAttachment;

  public MessageAttachmentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter prepares its statement from createQuery and binds each entity into it, in the
    // column order id, message_id, local_path.
    this.__insertionAdapterOfMessageAttachment = new EntityInsertionAdapter<MessageAttachment>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `MessageAttachment` (`id`,`message_id`,`local_path`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, MessageAttachment entity) {
        // Each null field is bound as SQL NULL, since the bind methods need a value.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getMessageId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMessageId());
        }
        if (entity.getLocalPath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLocalPath());
        }
      }
    };
  }

  @Override
  public void insert(final MessageAttachment attachment) {
    __db.assertNotSuspendingTransaction();
    // The row is committed only if insert returns normally; endTransaction in finally rolls back
    // otherwise.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageAttachment.insert(attachment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MessageAttachment> getAttachments(final String messageId) {
    // A pooled statement with one argument, released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM MessageAttachment WHERE message_id = ?", 1);
    _statement.bindString(1, messageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name once, so SELECT * works whatever the table's column order; a
      // missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
      // No rows gives an empty list, never null.
      final List<MessageAttachment> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Null columns become null constructor arguments; id is read as an int.
        _result.add(new MessageAttachment(
                _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getInt(_cursorIndexOfId),
                _cursor.isNull(_cursorIndexOfMessageId) ? null : _cursor.getString(_cursorIndexOfMessageId),
                _cursor.isNull(_cursorIndexOfLocalPath) ? null : _cursor.getString(_cursorIndexOfLocalPath)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every column is a plain integer or text value.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
