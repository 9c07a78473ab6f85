/*
 * Keeps the offline content index in the ContentItem table of the given RoomDatabase. Writes go
 * through one INSERT OR REPLACE statement whose 36 placeholders the insertion adapter fills from
 * the entity's getters, in the order of the column list. Reads look up each column by name and
 * copy it back through the setters, keeping SQL NULL as Java null. getAll first lists the ids and
 * then loads each row through getContent, so both read paths share one column mapping. Inserts and
 * deletes run inside a transaction, and every query releases its cursor and statement in a finally
 * block.
 */
package contentdao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.valmera.app.data.db.offlinePlayer.ContentItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ContentDao over ContentDatabase, written in the form Room 2.6's compiler generates (the
 * checked-in ContentDatabase_Impl creates it); every value goes in as a bound parameter.
 */
public final class ContentDaoImpl implements ContentDao {
  /**
   * The database every method runs on; it supplies the transactions, the query cursors and the
   * compiled statements.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insert call; it owns the INSERT text and its
   * binder.
   */
  private final EntityInsertionAdapter<ContentItem> __insertionAdapterOfContentItem;

  /**
   * No query runs here; the constructor only keeps the database and sets up the insert's text and
   * binder.
   */
  public ContentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter ties the INSERT text to the binder below. Room compiles the text and calls bind
    // once for each entity inserted.
    this.__insertionAdapterOfContentItem = new EntityInsertionAdapter<ContentItem>(__db) {
      @Override
      protected String createQuery() {
        // Lists 36 columns and 36 placeholders. A column's position in this list is the index bind
        // uses for it, so adding or moving a column means changing both the list and every index
        // in bind. The column names, availabilty included, must match the table exactly as
        // written.
        return "INSERT OR REPLACE INTO `ContentItem` (`id`,`status`,`content_name`,`content_des`,`video_id`,`course_id`,`course_name`,`type`,`host`,`path`,`is_synced`,`last_sync_time_stamp`,`last_access_stamp`,`created_at`,`availabilty`,`last_seek`,`video_count_available`,`video_max_count`,`video_duration_available`,`video_max_duration`,`total_duration`,`is_duration_restricted`,`is_count_restricted`,`storage_used`,`file_name`,`expiry_date`,`is_pdf_outside`,`is_encrypted`,`encryption_type`,`manifest_url`,`license_url`,`asset_id`,`num_offline_view`,`num_offline_duration`,`original_course_id`,`subscriber_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ContentItem entity) {
        // The id is bound with no null branch. It is the key OR REPLACE matches on, and the same
        // value read back is passed to the ContentItem constructor in getContent.
        statement.bindString(1, entity.getId());
        // Each nullable field follows this pattern: null becomes SQL NULL, and anything else is
        // bound as text or a 64-bit integer. Without the branch, unboxing a null number for
        // bindLong would throw NullPointerException.
        if (entity.getStatus() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getStatus());
        }
        if (entity.getContentName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getContentName());
        }
        if (entity.getContentDes() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getContentDes());
        }
        if (entity.getVideoId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getVideoId());
        }
        if (entity.getCourseId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getCourseId());
        }
        if (entity.getCourseName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCourseName());
        }
        if (entity.getType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getType());
        }
        if (entity.getHost() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getHost());
        }
        if (entity.getPath() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getPath());
        }
        if (entity.isSynced() == null) {
          statement.bindNull(11);
        } else {
          // Flags such as is_synced are stored as integers, so they go through bindLong like any
          // other number.
          statement.bindLong(11, entity.isSynced());
        }
        if (entity.getLastSyncTimeStamp() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getLastSyncTimeStamp());
        }
        if (entity.getLastAccessStamp() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getLastAccessStamp());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getCreatedAt());
        }
        if (entity.getAvailability() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getAvailability());
        }
        if (entity.getLastSeek() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getLastSeek());
        }
        if (entity.getVideoCountAvailable() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getVideoCountAvailable());
        }
        if (entity.getVideoMaxCount() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getVideoMaxCount());
        }
        if (entity.getVideoDurationAvailable() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getVideoDurationAvailable());
        }
        if (entity.getVideoMaxDuration() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getVideoMaxDuration());
        }
        if (entity.getTotalDuration() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, entity.getTotalDuration());
        }
        if (entity.isDurationRestricted() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.isDurationRestricted());
        }
        if (entity.isCountRestricted() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.isCountRestricted());
        }
        // storage_used has no null branch, so a row always carries a number here; getContent reads
        // it back without an isNull check to match.
        statement.bindLong(24, entity.getStorageUsed());
        if (entity.getFileName() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getFileName());
        }
        if (entity.getExpiryDate() == null) {
          statement.bindNull(26);
        } else {
          statement.bindLong(26, entity.getExpiryDate());
        }
        if (entity.isPdfOutside() == null) {
          statement.bindNull(27);
        } else {
          statement.bindLong(27, entity.isPdfOutside());
        }
        if (entity.isEncrypted() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.isEncrypted());
        }
        if (entity.getEncryptionType() == null) {
          statement.bindNull(29);
        } else {
          statement.bindLong(29, entity.getEncryptionType());
        }
        if (entity.getManifestUrl() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getManifestUrl());
        }
        if (entity.getLicenseUrl() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getLicenseUrl());
        }
        if (entity.getAssetId() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getAssetId());
        }
        if (entity.getNumOfflineView() == null) {
          statement.bindNull(33);
        } else {
          statement.bindLong(33, entity.getNumOfflineView());
        }
        if (entity.getNumOfflineDuration() == null) {
          statement.bindNull(34);
        } else {
          statement.bindLong(34, entity.getNumOfflineDuration());
        }
        if (entity.getOriginalCourseId() == null) {
          statement.bindNull(35);
        } else {
          statement.bindLong(35, entity.getOriginalCourseId());
        }
        if (entity.getSubscriberId() == null) {
          statement.bindNull(36);
        } else {
          statement.bindLong(36, entity.getSubscriberId());
        }
      }
    };
  }

  /**
   * Stores one item. A row with the same id is replaced whole, so any column the new item leaves
   * null is written as NULL rather than kept.
   */
  @Override
  public void insert(final ContentItem item) {
    // Room's guard for blocking calls made while a suspending transaction is in progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContentItem.insert(item);
      // Marks the work as done so that endTransaction commits. If insert throws, this line is
      // skipped and endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Looks up one row by id and returns it as a ContentItem, or null when no row has that id.
   */
  @Override
  public ContentItem getContent(final String id) {
    // Takes a query holder from Room's pool, sized for one argument. It must be released, which
    // the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ContentItem WHERE id = ?", 1);
    _statement.bindString(1, id);
    __db.assertNotSuspendingTransaction();
    // The null means the query takes no cancellation signal. The cursor stays open until the
    // finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so SELECT * may return them in any order. A column missing from
      // the table throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "content_name");
      final int _cursorIndexOfContentDes = CursorUtil.getColumnIndexOrThrow(_cursor, "content_des");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
      final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "course_name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfIsSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfLastSyncTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_sync_time_stamp");
      final int _cursorIndexOfLastAccessStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_access_stamp");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      // The lookup name stays availabilty, as the insert spells it, while the setter is
      // setAvailability.
      final int _cursorIndexOfAvailability = CursorUtil.getColumnIndexOrThrow(_cursor, "availabilty");
      final int _cursorIndexOfLastSeek = CursorUtil.getColumnIndexOrThrow(_cursor, "last_seek");
      final int _cursorIndexOfVideoCountAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "video_count_available");
      final int _cursorIndexOfVideoMaxCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_max_count");
      final int _cursorIndexOfVideoDurationAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration_available");
      final int _cursorIndexOfVideoMaxDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_max_duration");
      final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "total_duration");
      final int _cursorIndexOfIsDurationRestricted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_duration_restricted");
      final int _cursorIndexOfIsCountRestricted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_count_restricted");
      final int _cursorIndexOfStorageUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_used");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfExpiryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry_date");
      final int _cursorIndexOfIsPdfOutside = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pdf_outside");
      final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_encrypted");
      final int _cursorIndexOfEncryptionType = CursorUtil.getColumnIndexOrThrow(_cursor, "encryption_type");
      final int _cursorIndexOfManifestUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "manifest_url");
      final int _cursorIndexOfLicenseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "license_url");
      final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_id");
      final int _cursorIndexOfNumOfflineView = CursorUtil.getColumnIndexOrThrow(_cursor, "num_offline_view");
      final int _cursorIndexOfNumOfflineDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "num_offline_duration");
      final int _cursorIndexOfOriginalCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "original_course_id");
      final int _cursorIndexOfSubscriberId = CursorUtil.getColumnIndexOrThrow(_cursor, "subscriber_id");
      final ContentItem _result;
      // Only the first matching row is read; any further rows are ignored.
      if (_cursor.moveToFirst()) {
        // The id goes to the constructor, and every other column is set afterwards through
        // setters.
        _result = new ContentItem(_cursor.getString(_cursorIndexOfId));
        // The isNull check keeps SQL NULL as Java null; getInt alone would give a number rather
        // than null.
        _result.setStatus(_cursor.isNull(_cursorIndexOfStatus) ? null : _cursor.getInt(_cursorIndexOfStatus));
        _result.setContentName(_cursor.isNull(_cursorIndexOfContentName) ? null : _cursor.getString(_cursorIndexOfContentName));
        _result.setContentDes(_cursor.isNull(_cursorIndexOfContentDes) ? null : _cursor.getString(_cursorIndexOfContentDes));
        _result.setVideoId(_cursor.isNull(_cursorIndexOfVideoId) ? null : _cursor.getString(_cursorIndexOfVideoId));
        _result.setCourseId(_cursor.isNull(_cursorIndexOfCourseId) ? null : _cursor.getInt(_cursorIndexOfCourseId));
        _result.setCourseName(_cursor.isNull(_cursorIndexOfCourseName) ? null : _cursor.getString(_cursorIndexOfCourseName));
        _result.setType(_cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType));
        _result.setHost(_cursor.isNull(_cursorIndexOfHost) ? null : _cursor.getInt(_cursorIndexOfHost));
        _result.setPath(_cursor.isNull(_cursorIndexOfPath) ? null : _cursor.getString(_cursorIndexOfPath));
        _result.setSynced(_cursor.isNull(_cursorIndexOfIsSynced) ? null : _cursor.getInt(_cursorIndexOfIsSynced));
        _result.setLastSyncTimeStamp(_cursor.isNull(_cursorIndexOfLastSyncTimeStamp) ? null : _cursor.getString(_cursorIndexOfLastSyncTimeStamp));
        _result.setLastAccessStamp(_cursor.isNull(_cursorIndexOfLastAccessStamp) ? null : _cursor.getString(_cursorIndexOfLastAccessStamp));
        _result.setCreatedAt(_cursor.isNull(_cursorIndexOfCreatedAt) ? null : _cursor.getString(_cursorIndexOfCreatedAt));
        _result.setAvailability(_cursor.isNull(_cursorIndexOfAvailability) ? null : _cursor.getString(_cursorIndexOfAvailability));
        _result.setLastSeek(_cursor.isNull(_cursorIndexOfLastSeek) ? null : _cursor.getLong(_cursorIndexOfLastSeek));
        _result.setVideoCountAvailable(_cursor.isNull(_cursorIndexOfVideoCountAvailable) ? null : _cursor.getInt(_cursorIndexOfVideoCountAvailable));
        _result.setVideoMaxCount(_cursor.isNull(_cursorIndexOfVideoMaxCount) ? null : _cursor.getInt(_cursorIndexOfVideoMaxCount));
        _result.setVideoDurationAvailable(_cursor.isNull(_cursorIndexOfVideoDurationAvailable) ? null : _cursor.getLong(_cursorIndexOfVideoDurationAvailable));
        _result.setVideoMaxDuration(_cursor.isNull(_cursorIndexOfVideoMaxDuration) ? null : _cursor.getLong(_cursorIndexOfVideoMaxDuration));
        _result.setTotalDuration(_cursor.isNull(_cursorIndexOfTotalDuration) ? null : _cursor.getLong(_cursorIndexOfTotalDuration));
        _result.setDurationRestricted(_cursor.isNull(_cursorIndexOfIsDurationRestricted) ? null : _cursor.getInt(_cursorIndexOfIsDurationRestricted));
        _result.setCountRestricted(_cursor.isNull(_cursorIndexOfIsCountRestricted) ? null : _cursor.getInt(_cursorIndexOfIsCountRestricted));
        _result.setStorageUsed(_cursor.getLong(_cursorIndexOfStorageUsed));
        _result.setFileName(_cursor.isNull(_cursorIndexOfFileName) ? null : _cursor.getString(_cursorIndexOfFileName));
        _result.setExpiryDate(_cursor.isNull(_cursorIndexOfExpiryDate) ? null : _cursor.getLong(_cursorIndexOfExpiryDate));
        _result.setPdfOutside(_cursor.isNull(_cursorIndexOfIsPdfOutside) ? null : _cursor.getInt(_cursorIndexOfIsPdfOutside));
        _result.setEncrypted(_cursor.isNull(_cursorIndexOfIsEncrypted) ? null : _cursor.getInt(_cursorIndexOfIsEncrypted));
        _result.setEncryptionType(_cursor.isNull(_cursorIndexOfEncryptionType) ? null : _cursor.getInt(_cursorIndexOfEncryptionType));
        _result.setManifestUrl(_cursor.isNull(_cursorIndexOfManifestUrl) ? null : _cursor.getString(_cursorIndexOfManifestUrl));
        _result.setLicenseUrl(_cursor.isNull(_cursorIndexOfLicenseUrl) ? null : _cursor.getString(_cursorIndexOfLicenseUrl));
        _result.setAssetId(_cursor.isNull(_cursorIndexOfAssetId) ? null : _cursor.getString(_cursorIndexOfAssetId));
        _result.setNumOfflineView(_cursor.isNull(_cursorIndexOfNumOfflineView) ? null : _cursor.getInt(_cursorIndexOfNumOfflineView));
        _result.setNumOfflineDuration(_cursor.isNull(_cursorIndexOfNumOfflineDuration) ? null : _cursor.getLong(_cursorIndexOfNumOfflineDuration));
        _result.setOriginalCourseId(_cursor.isNull(_cursorIndexOfOriginalCourseId) ? null : _cursor.getInt(_cursorIndexOfOriginalCourseId));
        _result.setSubscriberId(_cursor.isNull(_cursorIndexOfSubscriberId) ? null : _cursor.getInt(_cursorIndexOfSubscriberId));
      } else {
        // When no row has this id, the caller gets null, not an exception.
        _result = null;
      }
      return _result;
    } finally {
      // Closed and released on every path, including a throw from a column lookup. release returns
      // the holder to Room's pool, so it must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every stored item. Example: with ids a, b and c stored and b deleted between the two
   * steps, the result holds a and c.
   */
  @Override
  public List<ContentItem> getAll() {
    // Only the ids are read here. There is no ORDER BY, so the result comes in whatever order
    // SQLite returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id FROM ContentItem", 0);
    __db.assertNotSuspendingTransaction();
    final List<String> _ids = new ArrayList<String>();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // An empty table gives an empty id list, and so an empty result rather than null.
      while (_cursor.moveToNext()) {
        _ids.add(_cursor.getString(0));
      }
    } finally {
      // The id cursor is closed before the per-row loads below, so only one of these cursors is
      // open at a time.
      _cursor.close();
      _statement.release();
    }
    // Sized for the ids; fewer items may end up in it when rows vanish between the steps.
    final List<ContentItem> _result = new ArrayList<ContentItem>(_ids.size());
    for (String _id : _ids) {
      // Each call runs its own SELECT by id. The two steps share no transaction, so a row inserted
      // in between is left out and a deleted one comes back null.
      final ContentItem _item = getContent(_id);
      if (_item != null) {
        _result.add(_item);
      }
    }
    return _result;
  }

  /**
   * Removes the row with this id; an id with no row deletes nothing and raises no error.
   */
  @Override
  public void delete(final String id) {
    __db.assertNotSuspendingTransaction();
    // A new statement is compiled on each call, with the id bound as its only parameter.
    final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM ContentItem WHERE id = ?");
    _stmt.bindString(1, id);
    __db.beginTransaction();
    try {
      // The count of deleted rows it returns is not used.
      _stmt.executeUpdateDelete();
      // Lets endTransaction commit; an exception skips this line and the delete is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * No column needs a type converter, since every field is stored as text or an integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
