/*
 * Stores OneDriveFileEntity objects as rows of the SQLite table onedrive_files and reads them
 * back, implementing OneDriveFileDao on a RoomDatabase. Writes go through three adapters built
 * once in the constructor: insert-or-replace, delete by id, and full-row update by id. Reads and
 * bulk deletes prepare their own SQL, bind arguments by position, step through the result and
 * close the statement. Every interface method runs synchronously through DBUtil.performBlocking,
 * so callers block until the database work finishes. Writes ask for a read-write transaction;
 * reads ask for a read-only connection without one. The same sixteen columns appear in the insert
 * and update SQL, in their bind code and in each row mapper, so a column change must be made in
 * all of those places together.
 */
package com.tordaro.SmartFileManager.cloud.onedrive.database;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OneDriveFileDao_Impl implements OneDriveFileDao {
  // The database that every query and adapter call in this class runs against; set once in the
  // constructor and never replaced.
  private final RoomDatabase __db;

  // Binds all sixteen entity fields to an INSERT OR REPLACE statement. It is shared by insert and
  // insertAll, which differ only in passing one entity or a list.
  private final EntityInsertAdapter<OneDriveFileEntity> __insertAdapterOfOneDriveFileEntity;

  // Binds only the id, so delete removes rows by id whatever the entity's other fields hold.
  private final EntityDeleteOrUpdateAdapter<OneDriveFileEntity> __deleteAdapterOfOneDriveFileEntity;

  // Rewrites every column of the row whose id matches the entity's id; used only by update.
  private final EntityDeleteOrUpdateAdapter<OneDriveFileEntity> __updateAdapterOfOneDriveFileEntity;

  // Builds the three write adapters once. Each adapter only turns an entity into SQL text plus
  // bound parameters, so the same instance serves every later call on this DAO.
  public OneDriveFileDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The insert adapter's SQL comes from createQuery and is prepared first; bind then runs once
    // per entity. The numbers passed to the bind methods are 1-based positions of the ?
    // placeholders.
    this.__insertAdapterOfOneDriveFileEntity = new EntityInsertAdapter<OneDriveFileEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final OneDriveFileEntity entity) {
        // Parameters 1 to 16 follow the column list in createQuery exactly. Nullable String fields
        // become SQL NULL rather than text, while the long fields are bound directly and cannot be
        // NULL from here.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getMimeType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getMimeType());
        }
        // size, modifiedTime and createdTime are stored as raw longs with no unit conversion, so
        // whatever units the entity holds are what the table holds.
        statement.bindLong(4, entity.getSize());
        statement.bindLong(5, entity.getModifiedTime());
        statement.bindLong(6, entity.getCreatedTime());
        if (entity.getParentId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getParentId());
        }
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false. The
        // readers below turn any nonzero value back into true.
        final int _tmp = entity.isFolder() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isShared() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        final int _tmp_2 = entity.isStarred() ? 1 : 0;
        statement.bindLong(10, _tmp_2);
        final int _tmp_3 = entity.isTrashed() ? 1 : 0;
        statement.bindLong(11, _tmp_3);
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getThumbnailUrl());
        }
        if (entity.getWebViewLink() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getWebViewLink());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getDescription());
        }
        if (entity.getMd5Checksum() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getMd5Checksum());
        }
        // cachedAt is the column that deleteExpired and countValidCacheForParent compare against a
        // cutoff, so the value written here decides when this row counts as stale.
        statement.bindLong(16, entity.getCachedAt());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes this an upsert. If the new row would break a uniqueness constraint,
        // SQLite deletes the conflicting row and writes this one, so re-inserting an already
        // cached entry overwrites it instead of throwing.
        return "INSERT OR REPLACE INTO `onedrive_files` (`id`,`name`,`mimeType`,`size`,`modifiedTime`,`createdTime`,`parentId`,`isFolder`,`isShared`,`isStarred`,`isTrashed`,`thumbnailUrl`,`webViewLink`,`description`,`md5Checksum`,`cachedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__deleteAdapterOfOneDriveFileEntity = new EntityDeleteOrUpdateAdapter<OneDriveFileEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final OneDriveFileEntity entity) {
        // Only one parameter is bound. A null id binds NULL, and since `id` = NULL is never true
        // in SQL, no row is deleted in that case.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Matches on id alone, so every row whose id equals the bound value is removed.
        return "DELETE FROM `onedrive_files` WHERE `id` = ?";
      }
    };
    this.__updateAdapterOfOneDriveFileEntity = new EntityDeleteOrUpdateAdapter<OneDriveFileEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final OneDriveFileEntity entity) {
        // Parameters 1 to 16 fill the SET list in the same order as the insert adapter, and
        // parameter 17 fills the WHERE clause.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getMimeType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getMimeType());
        }
        statement.bindLong(4, entity.getSize());
        statement.bindLong(5, entity.getModifiedTime());
        statement.bindLong(6, entity.getCreatedTime());
        if (entity.getParentId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getParentId());
        }
        final int _tmp = entity.isFolder() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isShared() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        final int _tmp_2 = entity.isStarred() ? 1 : 0;
        statement.bindLong(10, _tmp_2);
        final int _tmp_3 = entity.isTrashed() ? 1 : 0;
        statement.bindLong(11, _tmp_3);
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getThumbnailUrl());
        }
        if (entity.getWebViewLink() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getWebViewLink());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getDescription());
        }
        if (entity.getMd5Checksum() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getMd5Checksum());
        }
        statement.bindLong(16, entity.getCachedAt());
        // The id is bound a second time, for WHERE. Both bindings use the entity's id, so SET `id`
        // = ? leaves the key unchanged. An entity whose id is not in the table updates zero rows
        // without error.
        if (entity.getId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint failure undo just this statement and throw. The exception
        // then leaves the transaction opened by update uncommitted.
        return "UPDATE OR ABORT `onedrive_files` SET `id` = ?,`name` = ?,`mimeType` = ?,`size` = ?,`modifiedTime` = ?,`createdTime` = ?,`parentId` = ?,`isFolder` = ?,`isShared` = ?,`isStarred` = ?,`isTrashed` = ?,`thumbnailUrl` = ?,`webViewLink` = ?,`description` = ?,`md5Checksum` = ?,`cachedAt` = ? WHERE `id` = ?";
      }
    };
  }

  // Writes one entity through the upsert adapter and blocks until the work finishes. The flags
  // false and true mean not read-only and run in a transaction.
  @Override
  public void insert(final OneDriveFileEntity file) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfOneDriveFileEntity.insert(_connection, file);
      return null;
    });
  }

  // Upserts the whole list in one transaction, so an exception on any entity leaves none of that
  // call's rows committed. Entities are written in list order: if two entries share an id, the
  // later one replaces the earlier and is what stays cached. An empty list runs no statements.
  @Override
  public void insertAll(final List<OneDriveFileEntity> files) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfOneDriveFileEntity.insert(_connection, files);
      return null;
    });
  }

  // Removes the row matching the entity's id inside a transaction. The adapter's affected-row
  // count is discarded, so deleting something that is not cached is silent.
  @Override
  public void delete(final OneDriveFileEntity file) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfOneDriveFileEntity.handle(_connection, file);
      return null;
    });
  }

  // Overwrites all columns of the cached row with the same id. Unlike insert it never creates a
  // row, so an entity that was never inserted stays absent, with no error.
  @Override
  public void update(final OneDriveFileEntity file) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfOneDriveFileEntity.handle(_connection, file);
      return null;
    });
  }

  // Lists the cached children of one parent, with folders before files and each group sorted by
  // name.
  @Override
  public List<OneDriveFileEntity> getByParentId(final String parentId) {
    // isFolder DESC puts rows stored as 1 ahead of rows stored as 0, then name ASC orders within
    // each group. For example, file "a.txt", folder "Zed" and folder "Docs" come back as Docs,
    // Zed, a.txt.
    final String _sql = "SELECT * FROM onedrive_files WHERE parentId = ? ORDER BY isFolder DESC, name ASC";
    // Reads pass read-only true and no transaction, since a single SELECT needs no wrapping.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // The statement is prepared on the connection lent by performBlocking and must be closed
      // before the lambda returns. The finally block does that even when binding or mapping
      // throws.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null parentId binds NULL, and parentId = NULL never matches in SQL. Rows whose
        // parentId is NULL are therefore never returned, and a null argument yields an empty list.
        if (parentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, parentId);
        }
        // Column positions are looked up by name once, before the loop, so the mapping does not
        // depend on the table's column order. A missing column throws here instead of producing
        // misread data.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfMimeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mimeType");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfModifiedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modifiedTime");
        final int _columnIndexOfCreatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdTime");
        final int _columnIndexOfParentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentId");
        final int _columnIndexOfIsFolder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFolder");
        final int _columnIndexOfIsShared = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isShared");
        final int _columnIndexOfIsStarred = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStarred");
        final int _columnIndexOfIsTrashed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isTrashed");
        final int _columnIndexOfThumbnailUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbnailUrl");
        final int _columnIndexOfWebViewLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "webViewLink");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfMd5Checksum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "md5Checksum");
        final int _columnIndexOfCachedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cachedAt");
        // An empty result is an empty list, never null.
        final List<OneDriveFileEntity> _result = new ArrayList<OneDriveFileEntity>();
        // Each step() moves to the next row and returns false after the last one. Every row gets a
        // fresh entity, filled through its setters.
        while (_stmt.step()) {
          final OneDriveFileEntity _item = new OneDriveFileEntity();
          final String _tmpId;
          // Text columns are checked with isNull first, so a stored NULL becomes a Java null
          // instead of being read as text.
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpMimeType;
          if (_stmt.isNull(_columnIndexOfMimeType)) {
            _tmpMimeType = null;
          } else {
            _tmpMimeType = _stmt.getText(_columnIndexOfMimeType);
          }
          _item.setMimeType(_tmpMimeType);
          final long _tmpSize;
          // Long columns are read without a null check; SQLite reads a NULL stored in one of them
          // as 0.
          _tmpSize = _stmt.getLong(_columnIndexOfSize);
          _item.setSize(_tmpSize);
          final long _tmpModifiedTime;
          _tmpModifiedTime = _stmt.getLong(_columnIndexOfModifiedTime);
          _item.setModifiedTime(_tmpModifiedTime);
          final long _tmpCreatedTime;
          _tmpCreatedTime = _stmt.getLong(_columnIndexOfCreatedTime);
          _item.setCreatedTime(_tmpCreatedTime);
          final String _tmpParentId;
          if (_stmt.isNull(_columnIndexOfParentId)) {
            _tmpParentId = null;
          } else {
            _tmpParentId = _stmt.getText(_columnIndexOfParentId);
          }
          _item.setParentId(_tmpParentId);
          final boolean _tmpIsFolder;
          final int _tmp;
          // The flag is read as a long, narrowed to int and compared with 0. So 1 gives true and 0
          // gives false, matching how the insert and update adapters wrote it.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsFolder));
          _tmpIsFolder = _tmp != 0;
          _item.setFolder(_tmpIsFolder);
          final boolean _tmpIsShared;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsShared));
          _tmpIsShared = _tmp_1 != 0;
          _item.setShared(_tmpIsShared);
          final boolean _tmpIsStarred;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsStarred));
          _tmpIsStarred = _tmp_2 != 0;
          _item.setStarred(_tmpIsStarred);
          final boolean _tmpIsTrashed;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsTrashed));
          _tmpIsTrashed = _tmp_3 != 0;
          _item.setTrashed(_tmpIsTrashed);
          final String _tmpThumbnailUrl;
          if (_stmt.isNull(_columnIndexOfThumbnailUrl)) {
            _tmpThumbnailUrl = null;
          } else {
            _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl);
          }
          _item.setThumbnailUrl(_tmpThumbnailUrl);
          final String _tmpWebViewLink;
          if (_stmt.isNull(_columnIndexOfWebViewLink)) {
            _tmpWebViewLink = null;
          } else {
            _tmpWebViewLink = _stmt.getText(_columnIndexOfWebViewLink);
          }
          _item.setWebViewLink(_tmpWebViewLink);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _item.setDescription(_tmpDescription);
          final String _tmpMd5Checksum;
          if (_stmt.isNull(_columnIndexOfMd5Checksum)) {
            _tmpMd5Checksum = null;
          } else {
            _tmpMd5Checksum = _stmt.getText(_columnIndexOfMd5Checksum);
          }
          _item.setMd5Checksum(_tmpMd5Checksum);
          final long _tmpCachedAt;
          _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt);
          _item.setCachedAt(_tmpCachedAt);
          // Rows are appended in the order the SQL sorted them, so the list keeps the
          // folders-first, then-by-name order.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the cached row with this id, or null when none exists.
  @Override
  public OneDriveFileEntity getById(final String id) {
    final String _sql = "SELECT * FROM onedrive_files WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null id binds NULL, which matches no row, so the method returns null.
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        // The same name-to-position lookups as the list readers, repeated because each method
        // prepares and owns its own statement.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfMimeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mimeType");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfModifiedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modifiedTime");
        final int _columnIndexOfCreatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdTime");
        final int _columnIndexOfParentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentId");
        final int _columnIndexOfIsFolder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFolder");
        final int _columnIndexOfIsShared = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isShared");
        final int _columnIndexOfIsStarred = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStarred");
        final int _columnIndexOfIsTrashed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isTrashed");
        final int _columnIndexOfThumbnailUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbnailUrl");
        final int _columnIndexOfWebViewLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "webViewLink");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfMd5Checksum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "md5Checksum");
        final int _columnIndexOfCachedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cachedAt");
        final OneDriveFileEntity _result;
        // Only the first row is read; any further rows with the same id are ignored, and no row
        // leaves the result null.
        if (_stmt.step()) {
          _result = new OneDriveFileEntity();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _result.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _result.setName(_tmpName);
          final String _tmpMimeType;
          if (_stmt.isNull(_columnIndexOfMimeType)) {
            _tmpMimeType = null;
          } else {
            _tmpMimeType = _stmt.getText(_columnIndexOfMimeType);
          }
          _result.setMimeType(_tmpMimeType);
          final long _tmpSize;
          _tmpSize = _stmt.getLong(_columnIndexOfSize);
          _result.setSize(_tmpSize);
          final long _tmpModifiedTime;
          _tmpModifiedTime = _stmt.getLong(_columnIndexOfModifiedTime);
          _result.setModifiedTime(_tmpModifiedTime);
          final long _tmpCreatedTime;
          _tmpCreatedTime = _stmt.getLong(_columnIndexOfCreatedTime);
          _result.setCreatedTime(_tmpCreatedTime);
          final String _tmpParentId;
          if (_stmt.isNull(_columnIndexOfParentId)) {
            _tmpParentId = null;
          } else {
            _tmpParentId = _stmt.getText(_columnIndexOfParentId);
          }
          _result.setParentId(_tmpParentId);
          final boolean _tmpIsFolder;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsFolder));
          _tmpIsFolder = _tmp != 0;
          _result.setFolder(_tmpIsFolder);
          final boolean _tmpIsShared;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsShared));
          _tmpIsShared = _tmp_1 != 0;
          _result.setShared(_tmpIsShared);
          final boolean _tmpIsStarred;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsStarred));
          _tmpIsStarred = _tmp_2 != 0;
          _result.setStarred(_tmpIsStarred);
          final boolean _tmpIsTrashed;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsTrashed));
          _tmpIsTrashed = _tmp_3 != 0;
          _result.setTrashed(_tmpIsTrashed);
          final String _tmpThumbnailUrl;
          if (_stmt.isNull(_columnIndexOfThumbnailUrl)) {
            _tmpThumbnailUrl = null;
          } else {
            _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl);
          }
          _result.setThumbnailUrl(_tmpThumbnailUrl);
          final String _tmpWebViewLink;
          if (_stmt.isNull(_columnIndexOfWebViewLink)) {
            _tmpWebViewLink = null;
          } else {
            _tmpWebViewLink = _stmt.getText(_columnIndexOfWebViewLink);
          }
          _result.setWebViewLink(_tmpWebViewLink);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _result.setDescription(_tmpDescription);
          final String _tmpMd5Checksum;
          if (_stmt.isNull(_columnIndexOfMd5Checksum)) {
            _tmpMd5Checksum = null;
          } else {
            _tmpMd5Checksum = _stmt.getText(_columnIndexOfMd5Checksum);
          }
          _result.setMd5Checksum(_tmpMd5Checksum);
          final long _tmpCachedAt;
          _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt);
          _result.setCachedAt(_tmpCachedAt);
        } else {
          _result = null;
        }
        // The statement is closed in finally before the mapped entity or null reaches the caller.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Finds cached rows whose name contains the query, folders first and then by name, using the
  // same row mapping as getByParentId.
  @Override
  public List<OneDriveFileEntity> searchByName(final String query) {
    // The query is wrapped in % on both sides by SQL concatenation, so "port" matches "Report.pdf"
    // and "portrait". SQLite's LIKE ignores ASCII letter case by default. A % or _ typed inside
    // the query acts as a wildcard rather than a literal character.
    final String _sql = "SELECT * FROM onedrive_files WHERE name LIKE '%' || ? || '%' ORDER BY isFolder DESC, name ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // An empty query becomes '%%' and matches every row with a non-null name. A null query
        // makes the whole pattern NULL, so nothing matches and the list is empty.
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfMimeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mimeType");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfModifiedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modifiedTime");
        final int _columnIndexOfCreatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdTime");
        final int _columnIndexOfParentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentId");
        final int _columnIndexOfIsFolder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFolder");
        final int _columnIndexOfIsShared = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isShared");
        final int _columnIndexOfIsStarred = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStarred");
        final int _columnIndexOfIsTrashed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isTrashed");
        final int _columnIndexOfThumbnailUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbnailUrl");
        final int _columnIndexOfWebViewLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "webViewLink");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfMd5Checksum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "md5Checksum");
        final int _columnIndexOfCachedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cachedAt");
        final List<OneDriveFileEntity> _result = new ArrayList<OneDriveFileEntity>();
        // Rows with a NULL name never satisfy LIKE, so they are absent from every search result.
        while (_stmt.step()) {
          final OneDriveFileEntity _item = new OneDriveFileEntity();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpMimeType;
          if (_stmt.isNull(_columnIndexOfMimeType)) {
            _tmpMimeType = null;
          } else {
            _tmpMimeType = _stmt.getText(_columnIndexOfMimeType);
          }
          _item.setMimeType(_tmpMimeType);
          final long _tmpSize;
          _tmpSize = _stmt.getLong(_columnIndexOfSize);
          _item.setSize(_tmpSize);
          final long _tmpModifiedTime;
          _tmpModifiedTime = _stmt.getLong(_columnIndexOfModifiedTime);
          _item.setModifiedTime(_tmpModifiedTime);
          final long _tmpCreatedTime;
          _tmpCreatedTime = _stmt.getLong(_columnIndexOfCreatedTime);
          _item.setCreatedTime(_tmpCreatedTime);
          final String _tmpParentId;
          if (_stmt.isNull(_columnIndexOfParentId)) {
            _tmpParentId = null;
          } else {
            _tmpParentId = _stmt.getText(_columnIndexOfParentId);
          }
          _item.setParentId(_tmpParentId);
          final boolean _tmpIsFolder;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsFolder));
          _tmpIsFolder = _tmp != 0;
          _item.setFolder(_tmpIsFolder);
          final boolean _tmpIsShared;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsShared));
          _tmpIsShared = _tmp_1 != 0;
          _item.setShared(_tmpIsShared);
          final boolean _tmpIsStarred;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsStarred));
          _tmpIsStarred = _tmp_2 != 0;
          _item.setStarred(_tmpIsStarred);
          final boolean _tmpIsTrashed;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsTrashed));
          _tmpIsTrashed = _tmp_3 != 0;
          _item.setTrashed(_tmpIsTrashed);
          final String _tmpThumbnailUrl;
          if (_stmt.isNull(_columnIndexOfThumbnailUrl)) {
            _tmpThumbnailUrl = null;
          } else {
            _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl);
          }
          _item.setThumbnailUrl(_tmpThumbnailUrl);
          final String _tmpWebViewLink;
          if (_stmt.isNull(_columnIndexOfWebViewLink)) {
            _tmpWebViewLink = null;
          } else {
            _tmpWebViewLink = _stmt.getText(_columnIndexOfWebViewLink);
          }
          _item.setWebViewLink(_tmpWebViewLink);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _item.setDescription(_tmpDescription);
          final String _tmpMd5Checksum;
          if (_stmt.isNull(_columnIndexOfMd5Checksum)) {
            _tmpMd5Checksum = null;
          } else {
            _tmpMd5Checksum = _stmt.getText(_columnIndexOfMd5Checksum);
          }
          _item.setMd5Checksum(_tmpMd5Checksum);
          final long _tmpCachedAt;
          _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt);
          _item.setCachedAt(_tmpCachedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Removes every cached row whose parentId equals the argument, in one statement inside a
  // transaction. Deeper descendants are not touched, because their parentId is a child folder's
  // id, not this one.
  @Override
  public void deleteByParentId(final String parentId) {
    final String _sql = "DELETE FROM onedrive_files WHERE parentId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // As with the reads, a null parentId binds NULL and deletes nothing.
        if (parentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, parentId);
        }
        // step() executes the DELETE; its boolean result is ignored because a DELETE produces no
        // rows.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Deletes by id string without needing an entity. Like delete, it removes nothing for a null or
  // unknown id and reports nothing either way.
  @Override
  public void deleteById(final String id) {
    final String _sql = "DELETE FROM onedrive_files WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Empties the whole table in one transaction; no parameters are bound.
  @Override
  public void deleteAll() {
    final String _sql = "DELETE FROM onedrive_files";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Drops every row cached before the cutoff. The comparison is strict: with cutoff 1000, a row
  // with cachedAt 999 is deleted and one with cachedAt 1000 stays.
  @Override
  public void deleteExpired(final long cutoffTime) {
    final String _sql = "DELETE FROM onedrive_files WHERE cachedAt < ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The cutoff is bound unchanged as a long, so it must use the same units that were written
        // into cachedAt.
        _stmt.bindLong(_argIndex, cutoffTime);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Lists only the subfolders of one parent, sorted by name, leaving files out.
  @Override
  public List<OneDriveFileEntity> getFoldersByParentId(final String parentId) {
    // isFolder = 1 matches the value the adapters store for true. A null parentId returns an empty
    // list here too, for the same NULL-comparison reason as getByParentId.
    final String _sql = "SELECT * FROM onedrive_files WHERE parentId = ? AND isFolder = 1 ORDER BY name ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (parentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, parentId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfMimeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mimeType");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfModifiedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modifiedTime");
        final int _columnIndexOfCreatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdTime");
        final int _columnIndexOfParentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentId");
        final int _columnIndexOfIsFolder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFolder");
        final int _columnIndexOfIsShared = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isShared");
        final int _columnIndexOfIsStarred = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStarred");
        final int _columnIndexOfIsTrashed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isTrashed");
        final int _columnIndexOfThumbnailUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbnailUrl");
        final int _columnIndexOfWebViewLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "webViewLink");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfMd5Checksum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "md5Checksum");
        final int _columnIndexOfCachedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cachedAt");
        final List<OneDriveFileEntity> _result = new ArrayList<OneDriveFileEntity>();
        while (_stmt.step()) {
          final OneDriveFileEntity _item = new OneDriveFileEntity();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpMimeType;
          if (_stmt.isNull(_columnIndexOfMimeType)) {
            _tmpMimeType = null;
          } else {
            _tmpMimeType = _stmt.getText(_columnIndexOfMimeType);
          }
          _item.setMimeType(_tmpMimeType);
          final long _tmpSize;
          _tmpSize = _stmt.getLong(_columnIndexOfSize);
          _item.setSize(_tmpSize);
          final long _tmpModifiedTime;
          _tmpModifiedTime = _stmt.getLong(_columnIndexOfModifiedTime);
          _item.setModifiedTime(_tmpModifiedTime);
          final long _tmpCreatedTime;
          _tmpCreatedTime = _stmt.getLong(_columnIndexOfCreatedTime);
          _item.setCreatedTime(_tmpCreatedTime);
          final String _tmpParentId;
          if (_stmt.isNull(_columnIndexOfParentId)) {
            _tmpParentId = null;
          } else {
            _tmpParentId = _stmt.getText(_columnIndexOfParentId);
          }
          _item.setParentId(_tmpParentId);
          final boolean _tmpIsFolder;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsFolder));
          _tmpIsFolder = _tmp != 0;
          _item.setFolder(_tmpIsFolder);
          final boolean _tmpIsShared;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsShared));
          _tmpIsShared = _tmp_1 != 0;
          _item.setShared(_tmpIsShared);
          final boolean _tmpIsStarred;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsStarred));
          _tmpIsStarred = _tmp_2 != 0;
          _item.setStarred(_tmpIsStarred);
          final boolean _tmpIsTrashed;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsTrashed));
          _tmpIsTrashed = _tmp_3 != 0;
          _item.setTrashed(_tmpIsTrashed);
          final String _tmpThumbnailUrl;
          if (_stmt.isNull(_columnIndexOfThumbnailUrl)) {
            _tmpThumbnailUrl = null;
          } else {
            _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl);
          }
          _item.setThumbnailUrl(_tmpThumbnailUrl);
          final String _tmpWebViewLink;
          if (_stmt.isNull(_columnIndexOfWebViewLink)) {
            _tmpWebViewLink = null;
          } else {
            _tmpWebViewLink = _stmt.getText(_columnIndexOfWebViewLink);
          }
          _item.setWebViewLink(_tmpWebViewLink);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _item.setDescription(_tmpDescription);
          final String _tmpMd5Checksum;
          if (_stmt.isNull(_columnIndexOfMd5Checksum)) {
            _tmpMd5Checksum = null;
          } else {
            _tmpMd5Checksum = _stmt.getText(_columnIndexOfMd5Checksum);
          }
          _item.setMd5Checksum(_tmpMd5Checksum);
          final long _tmpCachedAt;
          _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt);
          _item.setCachedAt(_tmpCachedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Reports a cachedAt value for one child of the given parent, or null when that parent has no
  // cached children.
  @Override
  public Long getCacheTimeForParent(final String parentId) {
    // LIMIT 1 with no ORDER BY returns whichever matching row SQLite reaches first. If children
    // were cached at different times, the value may come from any of them.
    final String _sql = "SELECT cachedAt FROM onedrive_files WHERE parentId = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (parentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, parentId);
        }
        final Long _result;
        // No row gives null. Otherwise column 0, the only selected column, is boxed into a Long,
        // and a stored NULL also gives null.
        if (_stmt.step()) {
          final Long _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(0);
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts cached folders across all parents.
  @Override
  public int getFolderCount() {
    final String _sql = "SELECT COUNT(*) FROM onedrive_files WHERE isFolder = 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        // COUNT(*) always yields exactly one row, so the 0 fallback is reached only if step()
        // unexpectedly finds none.
        if (_stmt.step()) {
          final int _tmp;
          // The count arrives as a long and is narrowed to int, which holds any count up to
          // Integer.MAX_VALUE unchanged.
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts every cached row, folders and files alike, with the same single-row read as
  // getFolderCount.
  @Override
  public int getTotalCount() {
    final String _sql = "SELECT COUNT(*) FROM onedrive_files";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        if (_stmt.step()) {
          final int _tmp;
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts children of one parent cached strictly after the cutoff. A result of 0 means no child
  // is newer than the cutoff, which includes a parent with no cached children at all or a null
  // parentId.
  @Override
  public int countValidCacheForParent(final String parentId, final long cutoffTime) {
    // The test here is > while deleteExpired uses <. A row whose cachedAt equals the cutoff is
    // therefore neither counted here nor deleted there: with cutoff 1000, cachedAt 1000 falls in
    // that gap.
    final String _sql = "SELECT COUNT(*) FROM onedrive_files WHERE parentId = ? AND cachedAt > ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (parentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, parentId);
        }
        // Parameter 2 is the cutoff, bound after parentId in the order the placeholders appear in
        // the SQL.
        _argIndex = 2;
        _stmt.bindLong(_argIndex, cutoffTime);
        final int _result;
        if (_stmt.step()) {
          final int _tmp;
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns up to limit cached rows across all parents, newest modifiedTime first.
  @Override
  public List<OneDriveFileEntity> getRecentFiles(final int limit) {
    // Rows with equal modifiedTime have no further sort key, so their relative order is not fixed
    // between calls.
    final String _sql = "SELECT * FROM onedrive_files ORDER BY modifiedTime DESC LIMIT ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // limit fills the LIMIT placeholder. A value of 0 yields an empty list, and SQLite treats
        // a negative limit as no limit, returning every row.
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfMimeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mimeType");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfModifiedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modifiedTime");
        final int _columnIndexOfCreatedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdTime");
        final int _columnIndexOfParentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentId");
        final int _columnIndexOfIsFolder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFolder");
        final int _columnIndexOfIsShared = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isShared");
        final int _columnIndexOfIsStarred = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isStarred");
        final int _columnIndexOfIsTrashed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isTrashed");
        final int _columnIndexOfThumbnailUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbnailUrl");
        final int _columnIndexOfWebViewLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "webViewLink");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfMd5Checksum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "md5Checksum");
        final int _columnIndexOfCachedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cachedAt");
        final List<OneDriveFileEntity> _result = new ArrayList<OneDriveFileEntity>();
        while (_stmt.step()) {
          final OneDriveFileEntity _item = new OneDriveFileEntity();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpMimeType;
          if (_stmt.isNull(_columnIndexOfMimeType)) {
            _tmpMimeType = null;
          } else {
            _tmpMimeType = _stmt.getText(_columnIndexOfMimeType);
          }
          _item.setMimeType(_tmpMimeType);
          final long _tmpSize;
          _tmpSize = _stmt.getLong(_columnIndexOfSize);
          _item.setSize(_tmpSize);
          final long _tmpModifiedTime;
          _tmpModifiedTime = _stmt.getLong(_columnIndexOfModifiedTime);
          _item.setModifiedTime(_tmpModifiedTime);
          final long _tmpCreatedTime;
          _tmpCreatedTime = _stmt.getLong(_columnIndexOfCreatedTime);
          _item.setCreatedTime(_tmpCreatedTime);
          final String _tmpParentId;
          if (_stmt.isNull(_columnIndexOfParentId)) {
            _tmpParentId = null;
          } else {
            _tmpParentId = _stmt.getText(_columnIndexOfParentId);
          }
          _item.setParentId(_tmpParentId);
          final boolean _tmpIsFolder;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsFolder));
          _tmpIsFolder = _tmp != 0;
          _item.setFolder(_tmpIsFolder);
          final boolean _tmpIsShared;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsShared));
          _tmpIsShared = _tmp_1 != 0;
          _item.setShared(_tmpIsShared);
          final boolean _tmpIsStarred;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsStarred));
          _tmpIsStarred = _tmp_2 != 0;
          _item.setStarred(_tmpIsStarred);
          final boolean _tmpIsTrashed;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsTrashed));
          _tmpIsTrashed = _tmp_3 != 0;
          _item.setTrashed(_tmpIsTrashed);
          final String _tmpThumbnailUrl;
          if (_stmt.isNull(_columnIndexOfThumbnailUrl)) {
            _tmpThumbnailUrl = null;
          } else {
            _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl);
          }
          _item.setThumbnailUrl(_tmpThumbnailUrl);
          final String _tmpWebViewLink;
          if (_stmt.isNull(_columnIndexOfWebViewLink)) {
            _tmpWebViewLink = null;
          } else {
            _tmpWebViewLink = _stmt.getText(_columnIndexOfWebViewLink);
          }
          _item.setWebViewLink(_tmpWebViewLink);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _item.setDescription(_tmpDescription);
          final String _tmpMd5Checksum;
          if (_stmt.isNull(_columnIndexOfMd5Checksum)) {
            _tmpMd5Checksum = null;
          } else {
            _tmpMd5Checksum = _stmt.getText(_columnIndexOfMd5Checksum);
          }
          _item.setMd5Checksum(_tmpMd5Checksum);
          final long _tmpCachedAt;
          _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt);
          _item.setCachedAt(_tmpCachedAt);
          // The list keeps the modifiedTime-descending order of the query.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns an empty list because every column maps directly to text, a long or a 0/1 flag, so no
  // type converters are involved.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
