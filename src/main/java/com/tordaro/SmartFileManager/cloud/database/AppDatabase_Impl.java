/*
 * Implements AppDatabase's schema for Room: it creates, drops, validates and tracks the
 * google_drive_files and onedrive_files tables, and lazily supplies one DAO of each kind. Room
 * drives it through the RoomOpenDelegate built in createOpenDelegate, which creates the tables on
 * a fresh file, drops them for a destructive rebuild, and on open compares the live schema with
 * the expected one. Both tables share the same sixteen columns and two non-unique indexes,
 * differing only in name. The invalidation tracker and clearAllTables name the same two tables, so
 * adding a table means updating each of these lists together.
 */
package com.tordaro.SmartFileManager.cloud.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.tordaro.SmartFileManager.cloud.onedrive.database.OneDriveFileDao;
import com.tordaro.SmartFileManager.cloud.onedrive.database.OneDriveFileDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // DAO instances are created on first request; volatile lets the unlocked first check in the
  // getters see a fully built DAO.
  private volatile CloudFileDao _cloudFileDao;

  private volatile OneDriveFileDao _oneDriveFileDao;

  @Override
  @NonNull
  public RoomOpenDelegate createOpenDelegate() {
    // Schema version 2 must equal the version declared on AppDatabase. The first hash is the value
    // written into room_master_table below, and Room compares the stored hash with it on open to
    // detect a schema that changed without a version bump.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(2, "ab621eeff65acb523c187d1501440ce5", "aed6e656d88191af3e5757285840227c") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // id is the TEXT primary key, so each id appears at most once. Every INTEGER column is NOT
        // NULL, while each TEXT column other than id may hold null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `google_drive_files` (`id` TEXT NOT NULL, `name` TEXT, `mimeType` TEXT, `size` INTEGER NOT NULL, `modifiedTime` INTEGER NOT NULL, `createdTime` INTEGER NOT NULL, `parentId` TEXT, `isFolder` INTEGER NOT NULL, `isShared` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isTrashed` INTEGER NOT NULL, `thumbnailUrl` TEXT, `webViewLink` TEXT, `description` TEXT, `md5Checksum` TEXT, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The parentId and cachedAt indexes speed lookups filtered on those columns; IF NOT EXISTS
        // lets these statements rerun without error.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_google_drive_files_parentId` ON `google_drive_files` (`parentId`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_google_drive_files_cachedAt` ON `google_drive_files` (`cachedAt`)");
        // Has the same sixteen columns and two indexes as google_drive_files, but belongs to a
        // separate entity, so a change to one table's DDL must be made to the other separately if
        // both should match.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `onedrive_files` (`id` TEXT NOT NULL, `name` TEXT, `mimeType` TEXT, `size` INTEGER NOT NULL, `modifiedTime` INTEGER NOT NULL, `createdTime` INTEGER NOT NULL, `parentId` TEXT, `isFolder` INTEGER NOT NULL, `isShared` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isTrashed` INTEGER NOT NULL, `thumbnailUrl` TEXT, `webViewLink` TEXT, `description` TEXT, `md5Checksum` TEXT, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_onedrive_files_parentId` ON `onedrive_files` (`parentId`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_onedrive_files_cachedAt` ON `onedrive_files` (`cachedAt`)");
        // room_master_table holds the schema identity hash that Room reads back on later opens;
        // INSERT OR REPLACE on a fixed id keeps a single row instead of adding one per creation.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ab621eeff65acb523c187d1501440ce5')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the two entity tables are dropped, and room_master_table stays. Room calls this
        // during the destructive migration that AppDatabase enables, so every cached row is lost
        // before the tables are recreated.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `google_drive_files`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `onedrive_files`");
      }

      // No extra setup runs after the tables are first created.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Links the invalidation tracker to this connection so changes to the tracked tables can
        // notify observers.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Removes FTS sync triggers before migration steps run; neither table here is declared as
        // FTS.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Builds the expected google_drive_files schema. Each Column gives the name, SQL type, NOT
        // NULL flag, primary-key position and default. For example, id is TEXT, not null, position
        // 1, while name is nullable with position 0, meaning it is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsGoogleDriveFiles = new HashMap<String, TableInfo.Column>(16);
        _columnsGoogleDriveFiles.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("modifiedTime", new TableInfo.Column("modifiedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("isFolder", new TableInfo.Column("isFolder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("isShared", new TableInfo.Column("isShared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("isStarred", new TableInfo.Column("isStarred", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("isTrashed", new TableInfo.Column("isTrashed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("thumbnailUrl", new TableInfo.Column("thumbnailUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("webViewLink", new TableInfo.Column("webViewLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("md5Checksum", new TableInfo.Column("md5Checksum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGoogleDriveFiles.put("cachedAt", new TableInfo.Column("cachedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty set means the live table must declare no foreign keys to match.
        final HashSet<TableInfo.ForeignKey> _foreignKeysGoogleDriveFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGoogleDriveFiles = new HashSet<TableInfo.Index>(2);
        // Both indexes are non-unique and ascending on a single column, matching the CREATE INDEX
        // statements; renaming an index in one place but not the other fails validation.
        _indicesGoogleDriveFiles.add(new TableInfo.Index("index_google_drive_files_parentId", false, Arrays.asList("parentId"), Arrays.asList("ASC")));
        _indicesGoogleDriveFiles.add(new TableInfo.Index("index_google_drive_files_cachedAt", false, Arrays.asList("cachedAt"), Arrays.asList("ASC")));
        final TableInfo _infoGoogleDriveFiles = new TableInfo("google_drive_files", _columnsGoogleDriveFiles, _foreignKeysGoogleDriveFiles, _indicesGoogleDriveFiles);
        // TableInfo.read inspects the live table through this connection, so the comparison
        // reflects what is on disk rather than what the entity declares.
        final TableInfo _existingGoogleDriveFiles = TableInfo.read(connection, "google_drive_files");
        // On any difference the check returns here, so onedrive_files is not examined. The message
        // names the entity class and prints both the expected and the found schema.
        if (!_infoGoogleDriveFiles.equals(_existingGoogleDriveFiles)) {
          return new RoomOpenDelegate.ValidationResult(false, "google_drive_files(com.tordaro.SmartFileManager.cloud.database.CloudFileEntity).\n"
                  + " Expected:\n" + _infoGoogleDriveFiles + "\n"
                  + " Found:\n" + _existingGoogleDriveFiles);
        }
        // The same sixteen column definitions are checked for onedrive_files against its own
        // entity.
        final HashMap<String, TableInfo.Column> _columnsOnedriveFiles = new HashMap<String, TableInfo.Column>(16);
        _columnsOnedriveFiles.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("modifiedTime", new TableInfo.Column("modifiedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("isFolder", new TableInfo.Column("isFolder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("isShared", new TableInfo.Column("isShared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("isStarred", new TableInfo.Column("isStarred", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("isTrashed", new TableInfo.Column("isTrashed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("thumbnailUrl", new TableInfo.Column("thumbnailUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("webViewLink", new TableInfo.Column("webViewLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("md5Checksum", new TableInfo.Column("md5Checksum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOnedriveFiles.put("cachedAt", new TableInfo.Column("cachedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOnedriveFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOnedriveFiles = new HashSet<TableInfo.Index>(2);
        _indicesOnedriveFiles.add(new TableInfo.Index("index_onedrive_files_parentId", false, Arrays.asList("parentId"), Arrays.asList("ASC")));
        _indicesOnedriveFiles.add(new TableInfo.Index("index_onedrive_files_cachedAt", false, Arrays.asList("cachedAt"), Arrays.asList("ASC")));
        final TableInfo _infoOnedriveFiles = new TableInfo("onedrive_files", _columnsOnedriveFiles, _foreignKeysOnedriveFiles, _indicesOnedriveFiles);
        final TableInfo _existingOnedriveFiles = TableInfo.read(connection, "onedrive_files");
        // A mismatch here reports OneDriveFileEntity; reaching the final return means both tables
        // matched.
        if (!_infoOnedriveFiles.equals(_existingOnedriveFiles)) {
          return new RoomOpenDelegate.ValidationResult(false, "onedrive_files(com.tordaro.SmartFileManager.cloud.onedrive.database.OneDriveFileEntity).\n"
                  + " Expected:\n" + _infoOnedriveFiles + "\n"
                  + " Found:\n" + _existingOnedriveFiles);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // The maps are empty because there are no FTS shadow tables or views, so the tracker observes
    // only the two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "google_drive_files","onedrive_files");
  }

  @Override
  public void clearAllTables() {
    // false tells performClear the schema has no foreign keys, consistent with the empty
    // foreign-key sets in validation; both tables are emptied.
    performClear(false, "google_drive_files","onedrive_files");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO class to the type converters its implementation reports needing, so Room can
    // check at build time that each required converter was supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CloudFileDao.class, CloudFileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OneDriveFileDao.class, OneDriveFileDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations exist, so moving between versions relies on the
    // destructive fallback configured in AppDatabase.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public CloudFileDao cloudFileDao() {
    // This is a fast path without locking once the DAO exists. Otherwise the check is repeated
    // under this database's monitor, so concurrent first calls create a single CloudFileDao_Impl
    // bound to this database.
    if (_cloudFileDao != null) {
      return _cloudFileDao;
    } else {
      synchronized(this) {
        if(_cloudFileDao == null) {
          _cloudFileDao = new CloudFileDao_Impl(this);
        }
        return _cloudFileDao;
      }
    }
  }

  @Override
  public OneDriveFileDao oneDriveFileDao() {
    // Uses the same lazy, locked creation as cloudFileDao, producing one OneDriveFileDao_Impl per
    // database instance.
    if (_oneDriveFileDao != null) {
      return _oneDriveFileDao;
    } else {
      synchronized(this) {
        if(_oneDriveFileDao == null) {
          _oneDriveFileDao = new OneDriveFileDao_Impl(this);
        }
        return _oneDriveFileDao;
      }
    }
  }
}
