/*
 * Implements the Room database for one table, MessageAttachment, with columns id, message_id and
 * local_path. createOpenHelper builds a RoomOpenHelper whose delegate creates, drops, validates
 * and opens that schema at version 2, and hands it to the open-helper factory taken from the
 * configuration. The invalidation tracker watches the same table, and clearAllTables empties it.
 * messageAttachmentDao lazily creates one DAO instance that every caller shares. On request, the
 * class reports the DAO's converter list to the base class, along with no auto-migrations.
 */
package co.valmera.app.data.db.chat;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import chatdao.MessageAttachmentDao;
import chatdao.MessageAttachmentDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MessageAttachmentDatabase_Impl extends MessageAttachmentDatabase {
  /**
   * Volatile so the double-checked locking in messageAttachmentDao publishes a fully built DAO to
   * other threads; it stays null until the first call.
   */
  public volatile MessageAttachmentDao messageAttachmentDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 2 is the schema version; RoomOpenHelper compares it with the version stored in the file
    // to decide between creating, migrating or opening as is.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the primary key but carries no NOT NULL, matching the false notNull flag in
        // onValidateSchema; both sides must change together or validation fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageAttachment` (`id` INTEGER, `message_id` TEXT, `local_path` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This literal must equal the first hash string passed to the RoomOpenHelper constructor
        // below, since later opens compare the stored value against it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3643bf88c08a861ca70efea9bd72d2ce')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // On a destructive migration the table is dropped and every registered callback is told;
        // createAllTables then rebuilds it.
        _db.execSQL("DROP TABLE IF EXISTS `MessageAttachment`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before user callbacks run, so a
        // callback's onOpen already sees a usable database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before any migration runs.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsMessageAttachment = new HashMap<String, TableInfo.Column>(3);
        // The arguments after the type are notNull, then primary-key position (1 = first key
        // column, 0 = not in the key), then the default value.
        _columnsMessageAttachment.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsMessageAttachment.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0, null, 1));
        _columnsMessageAttachment.put("local_path", new TableInfo.Column("local_path", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageAttachment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageAttachment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageAttachment = new TableInfo("MessageAttachment", _columnsMessageAttachment, _foreignKeysMessageAttachment, _indicesMessageAttachment);
        // Reads the live table's columns, foreign keys and indices from the file; any difference
        // from the expected info fails the check.
        final TableInfo _existingMessageAttachment = TableInfo.read(_db, "MessageAttachment");
        if (!_infoMessageAttachment.equals(_existingMessageAttachment)) {
          // A false result makes RoomOpenHelper refuse the open, with this message showing the
          // expected and found schemas one after the other.
          return new RoomOpenHelper.ValidationResult(false, "MessageAttachment(co.valmera.app.data.db.chat.MessageAttachment).\n"
                  + " Expected:\n" + _infoMessageAttachment + "\n"
                  + " Found:\n" + _existingMessageAttachment);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3643bf88c08a861ca70efea9bd72d2ce", "8ead91720286dcbc0742291c8f8a197b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration picks the concrete SQLite helper; RoomOpenHelper only
    // supplies its callback.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public androidx.room.InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views; only
    // MessageAttachment is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "MessageAttachment");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MessageAttachment`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction. The full WAL checkpoint flushes the deletion into the main
      // file. VACUUM is skipped while an outer transaction is still open, because SQLite rejects
      // VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by the DAO interface; the value is the converter class list that the DAO
    // implementation reports needing.
    _typeConvertersMap.put(MessageAttachmentDao.class, MessageAttachmentDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations and no specs are declared, so both methods return empty collections.
    return Arrays.asList();
  }

  @Override
  public MessageAttachmentDao messageAttachmentDao() {
    // Unsynchronized fast path; only the first callers contend for the lock, and the second null
    // check inside stops two threads from each creating a DAO.
    if (messageAttachmentDao != null) {
      return messageAttachmentDao;
    } else {
      synchronized(this) {
        if(messageAttachmentDao == null) {
          messageAttachmentDao = new MessageAttachmentDaoImpl(this);
        }
        return messageAttachmentDao;
      }
    }
  }
}
