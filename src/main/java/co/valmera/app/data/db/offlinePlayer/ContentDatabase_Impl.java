/*
 * Implements the Room database for a single table, ContentItem, a 36-column record keyed by a
 * non-null text id. createOpenHelper wraps a RoomOpenHelper delegate at schema version 11. On a
 * fresh file the delegate creates the table and records the identity hash. On later opens it
 * validates the live table against an expected TableInfo, and on a destructive migration it drops
 * the table and notifies callbacks. The invalidation tracker observes ContentItem, clearAllTables
 * deletes every row and compacts the file, and contentDao hands out one lazily created DAO shared
 * across threads.
 */
package co.valmera.app.data.db.offlinePlayer;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import contentdao.ContentDao;
import contentdao.ContentDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ContentDatabase_Impl extends ContentDatabase {
  /**
   * Written only inside the synchronized block of contentDao but read there without a lock;
   * volatile is what lets that unlocked read see a complete object.
   */
  public volatile ContentDao contentDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 11 is compared with the version stored in the file; a lower stored version sends the
    // open through migrations, or through dropAllTables and createAllTables when the destructive
    // fallback applies.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(11) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only id and storage_used are NOT NULL, and only is_encrypted and encryption_type have
        // defaults; an insert that omits is_encrypted, for example, stores 0 in it. Any change
        // here needs the same change in onValidateSchema, or opening fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ContentItem` (`id` TEXT NOT NULL, `status` INTEGER, `content_name` TEXT, `content_des` TEXT, `video_id` TEXT, `course_id` INTEGER, `course_name` TEXT, `type` TEXT, `host` INTEGER, `path` TEXT, `is_synced` INTEGER, `last_sync_time_stamp` TEXT, `last_access_stamp` TEXT, `created_at` TEXT, `availabilty` TEXT, `last_seek` INTEGER, `video_count_available` INTEGER, `video_max_count` INTEGER, `video_duration_available` INTEGER, `video_max_duration` INTEGER, `total_duration` INTEGER, `is_duration_restricted` INTEGER, `is_count_restricted` INTEGER, `storage_used` INTEGER NOT NULL, `file_name` TEXT, `expiry_date` INTEGER, `is_pdf_outside` INTEGER, `is_encrypted` INTEGER DEFAULT 0, `encryption_type` INTEGER DEFAULT 0, `manifest_url` TEXT, `license_url` TEXT, `asset_id` TEXT, `num_offline_view` INTEGER, `num_offline_duration` INTEGER, `original_course_id` INTEGER, `subscriber_id` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This literal equals the first hash passed to RoomOpenHelper below; RoomOpenHelper reads
        // it back on open to detect a schema that changed without a version bump.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f5fad5ed27357d275322505e2bd930a1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called on a destructive migration; only ContentItem is dropped, and then each registered
        // callback's onDestructiveMigration runs in list order.
        _db.execSQL("DROP TABLE IF EXISTS `ContentItem`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Fires once, when the file is first created, after createAllTables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set and the tracker initialized before callbacks run, since a callback
        // may query through Room or observe ContentItem.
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
        // Clears Room's FTS synchronization triggers ahead of migrations.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 36 matches the 36 columns below; each entry must mirror the CREATE statement in
        // type, nullability, key position and default.
        final HashMap<String, TableInfo.Column> _columnsContentItem = new HashMap<String, TableInfo.Column>(36);
        // id is the only key column (position 1) and one of just two columns flagged notNull.
        _columnsContentItem.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsContentItem.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("content_name", new TableInfo.Column("content_name", "TEXT", false, 0, null, 1));
        _columnsContentItem.put("content_des", new TableInfo.Column("content_des", "TEXT", false, 0, null, 1));
        _columnsContentItem.put("video_id", new TableInfo.Column("video_id", "TEXT", false, 0, null, 1));
        _columnsContentItem.put("course_id", new TableInfo.Column("course_id", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("course_name", new TableInfo.Column("course_name", "TEXT", false, 0, null, 1));
        _columnsContentItem.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsContentItem.put("host", new TableInfo.Column("host", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsContentItem.put("is_synced", new TableInfo.Column("is_synced", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("last_sync_time_stamp", new TableInfo.Column("last_sync_time_stamp", "TEXT", false, 0, null, 1));
        _columnsContentItem.put("last_access_stamp", new TableInfo.Column("last_access_stamp", "TEXT", false, 0, null, 1));
        _columnsContentItem.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, 1));
        _columnsContentItem.put("availabilty", new TableInfo.Column("availabilty", "TEXT", false, 0, null, 1));
        _columnsContentItem.put("last_seek", new TableInfo.Column("last_seek", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("video_count_available", new TableInfo.Column("video_count_available", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("video_max_count", new TableInfo.Column("video_max_count", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("video_duration_available", new TableInfo.Column("video_duration_available", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("video_max_duration", new TableInfo.Column("video_max_duration", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("total_duration", new TableInfo.Column("total_duration", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("is_duration_restricted", new TableInfo.Column("is_duration_restricted", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("is_count_restricted", new TableInfo.Column("is_count_restricted", "INTEGER", false, 0, null, 1));
        // storage_used is the other non-null column; TableInfo compares this flag with what the
        // file reports, so removing NOT NULL on only one side makes validation fail.
        _columnsContentItem.put("storage_used", new TableInfo.Column("storage_used", "INTEGER", true, 0, null, 1));
        _columnsContentItem.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, 1));
        _columnsContentItem.put("expiry_date", new TableInfo.Column("expiry_date", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("is_pdf_outside", new TableInfo.Column("is_pdf_outside", "INTEGER", false, 0, null, 1));
        // The default is the SQL text "0", matching DEFAULT 0 in the CREATE statement;
        // encryption_type below is declared the same way.
        _columnsContentItem.put("is_encrypted", new TableInfo.Column("is_encrypted", "INTEGER", false, 0, "0", 1));
        _columnsContentItem.put("encryption_type", new TableInfo.Column("encryption_type", "INTEGER", false, 0, "0", 1));
        _columnsContentItem.put("manifest_url", new TableInfo.Column("manifest_url", "TEXT", false, 0, null, 1));
        _columnsContentItem.put("license_url", new TableInfo.Column("license_url", "TEXT", false, 0, null, 1));
        _columnsContentItem.put("asset_id", new TableInfo.Column("asset_id", "TEXT", false, 0, null, 1));
        _columnsContentItem.put("num_offline_view", new TableInfo.Column("num_offline_view", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("num_offline_duration", new TableInfo.Column("num_offline_duration", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("original_course_id", new TableInfo.Column("original_course_id", "INTEGER", false, 0, null, 1));
        _columnsContentItem.put("subscriber_id", new TableInfo.Column("subscriber_id", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContentItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContentItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContentItem = new TableInfo("ContentItem", _columnsContentItem, _foreignKeysContentItem, _indicesContentItem);
        // Compares the expected definition with the table read from the file; a mismatch returns
        // false with both printed, and RoomOpenHelper then refuses the open instead of running on
        // a mismatched schema.
        final TableInfo _existingContentItem = TableInfo.read(_db, "ContentItem");
        if (!_infoContentItem.equals(_existingContentItem)) {
          return new RoomOpenHelper.ValidationResult(false, "ContentItem(co.valmera.app.data.db.offlinePlayer.ContentItem).\n"
                  + " Expected:\n" + _infoContentItem + "\n"
                  + " Found:\n" + _existingContentItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f5fad5ed27357d275322505e2bd930a1", "9c9a95df02f1895a5d8948f0a2847c67");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // No database is opened here; the helper opens the file on first access, and that is when the
    // delegate callbacks run.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public androidx.room.InvalidationTracker createInvalidationTracker() {
    // No FTS tables or views exist, so both maps stay empty and the tracker watches only
    // ContentItem for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "ContentItem");
  }

  @Override
  public void clearAllTables() {
    // Rejects main-thread calls unless the configuration permits them.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The DELETE runs inside a Room transaction so it is all-or-nothing; the finally block still
      // ends the transaction if execSQL throws.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ContentItem`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpointing after endTransaction moves the WAL contents into the main file. VACUUM then
      // shrinks the file, but only when no enclosing transaction remains, since SQLite does not
      // allow VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO interface to the converter classes that its implementation reports needing.
    _typeConvertersMap.put(ContentDao.class, ContentDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    // Empty: the database declares no auto-migration specs, and getAutoMigrations likewise returns
    // an empty list.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public ContentDao contentDao() {
    // Double-checked locking: the unlocked read serves every call after the first, and the
    // re-check under the lock stops two racing first callers from each building a ContentDaoImpl.
    if (contentDao != null) {
      return contentDao;
    } else {
      synchronized(this) {
        if(contentDao == null) {
          contentDao = new ContentDaoImpl(this);
        }
        return contentDao;
      }
    }
  }
}
