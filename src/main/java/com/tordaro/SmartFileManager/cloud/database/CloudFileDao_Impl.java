/*
 * Stores and reads cloud file records in the google_drive_files table of a Room database, one row
 * per CloudFileEntity with sixteen columns. Every write runs through DBUtil.performBlocking in a
 * read-write transaction, and every read runs on a read-only connection without a transaction; in
 * both cases the calling thread waits for the result. Three entity adapters are built once in the
 * constructor and reused by insert, insertAll, update and delete. The remaining methods each
 * prepare their own statement, bind their arguments, step it, and close it in a finally block. The
 * cachedAt column ties deleteExpired, getCacheTimeForParent and countValidCacheForParent together
 * as a freshness check against a caller-supplied cutoff time.
 */
package com.tordaro.SmartFileManager.cloud.database;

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

/**
 * The only instance state is the database handle and three adapters, all final and set in the
 * constructor. Each method gets its own connection scope from DBUtil.performBlocking, so no
 * statement or cursor outlives a single call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CloudFileDao_Impl implements CloudFileDao {
  // Every method passes this handle to performBlocking, which supplies a connection for the lambda
  // and gives it back when the lambda returns or throws.
  private final RoomDatabase __db;

  // Used by insert and insertAll. The SQL in createQuery has sixteen placeholders whose order must
  // match the bind indices 1 to 16, so adding or moving a column means changing both in step.
  private final EntityInsertAdapter<CloudFileEntity> __insertAdapterOfCloudFileEntity;

  // Used by delete(entity). It binds only the id, so the other fields of the entity passed in play
  // no part in choosing which row is removed.
  private final EntityDeleteOrUpdateAdapter<CloudFileEntity> __deleteAdapterOfCloudFileEntity;

  // Used by update(entity). It binds seventeen values: the sixteen SET columns, then the id a
  // second time for the WHERE clause.
  private final EntityDeleteOrUpdateAdapter<CloudFileEntity> __updateAdapterOfCloudFileEntity;

  // Builds the three adapters once. They carry only bind logic and SQL text, with no per-call
  // data, so every write call reuses the same instances.
  public CloudFileDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter. Its bind fills one row's parameters in the column order listed in
    // createQuery.
    this.__insertAdapterOfCloudFileEntity = new EntityInsertAdapter<CloudFileEntity>() {
      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final CloudFileEntity entity) {
        // Text columns check for null first. A null getter result binds SQL NULL, which reads back
        // as null, and it never reaches bindText, which takes a non-null string.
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
        // size, modifiedTime and createdTime go through bindLong with no null branch, so whatever
        // value the getter holds is stored, 0 included.
        statement.bindLong(4, entity.getSize());
        statement.bindLong(5, entity.getModifiedTime());
        statement.bindLong(6, entity.getCreatedTime());
        if (entity.getParentId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getParentId());
        }
        // Booleans are stored as integers, with true as 1 and false as 0. The filters isFolder = 1
        // and isStarred = 1 in the queries below rely on this exact encoding.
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
        // cachedAt is written exactly as the entity holds it, and nothing in this class stamps the
        // current time. An entity left at 0 is older than any positive cutoff, so deleteExpired
        // would remove it and countValidCacheForParent would not count it.
        statement.bindLong(16, entity.getCachedAt());
      }

      @Override
      @NonNull
      public String createQuery() {
        // With INSERT OR REPLACE, a new row that clashes with an existing one on a unique or
        // primary-key constraint makes SQLite delete the old row and insert the new one. Saving a
        // file again therefore overwrites all sixteen columns instead of failing.
        return "INSERT OR REPLACE INTO `google_drive_files` (`id`,`name`,`mimeType`,`size`,`modifiedTime`,`createdTime`,`parentId`,`isFolder`,`isShared`,`isStarred`,`isTrashed`,`thumbnailUrl`,`webViewLink`,`description`,`md5Checksum`,`cachedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Delete adapter. Its statement removes at most the rows whose id equals the entity's id.
    this.__deleteAdapterOfCloudFileEntity = new EntityDeleteOrUpdateAdapter<CloudFileEntity>() {
      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final CloudFileEntity entity) {
        // A null id binds NULL. Because id = NULL is never true in SQL, deleting an entity with no
        // id removes nothing.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }

      @Override
      @NonNull
      public String createQuery() {
        // The row is matched on id alone. handle returns the number of rows affected, but delete
        // discards that count.
        return "DELETE FROM `google_drive_files` WHERE `id` = ?";
      }
    };
    // Update adapter. It rewrites every column of the row matched by id.
    this.__updateAdapterOfCloudFileEntity = new EntityDeleteOrUpdateAdapter<CloudFileEntity>() {
      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final CloudFileEntity entity) {
        // Parameters 1 to 16 follow the same order as the insert binding. They include id itself
        // in the SET list, so the row's id is set to the same value it is matched by.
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
        // Parameter 17 is the WHERE id. It comes from the same getter as parameter 1, so an update
        // never changes a row's id.
        if (entity.getId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getId());
        }
      }

      @Override
      @NonNull
      public String createQuery() {
        // With UPDATE OR ABORT, values that break a constraint undo the statement and raise an
        // exception. If no row has this id, zero rows change and no error is raised.
        return "UPDATE OR ABORT `google_drive_files` SET `id` = ?,`name` = ?,`mimeType` = ?,`size` = ?,`modifiedTime` = ?,`createdTime` = ?,`parentId` = ?,`isFolder` = ?,`isShared` = ?,`isStarred` = ?,`isTrashed` = ?,`thumbnailUrl` = ?,`webViewLink` = ?,`description` = ?,`md5Checksum` = ?,`cachedAt` = ? WHERE `id` = ?";
      }
    };
  }

  // Runs in a read-write transaction (isReadOnly false, inTransaction true). The adapter prepares
  // the INSERT, binds this one entity and steps it once.
  @Override
  public void insert(final CloudFileEntity file) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfCloudFileEntity.insert(_connection, file);
      return null;
    });
  }

  // Writes all entities inside one transaction. An exception on any element propagates and rolls
  // back the rows already written in this call. An empty list writes nothing. If two entries share
  // a key, the later one replaces the earlier one through OR REPLACE, so the last one wins.
  @Override
  public void insertAll(final List<CloudFileEntity> files) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfCloudFileEntity.insert(_connection, files);
      return null;
    });
  }

  // Updates the row matched by the entity's id. The adapter's affected-row count is dropped, so
  // this method cannot report whether a matching row existed.
  @Override
  public void update(final CloudFileEntity file) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfCloudFileEntity.handle(_connection, file);
      return null;
    });
  }

  // Removes the row whose id equals file's id. As with update, a missing row is not reported.
  @Override
  public void delete(final CloudFileEntity file) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfCloudFileEntity.handle(_connection, file);
      return null;
    });
  }

  // Has the same effect as delete(entity) but takes the id directly. It prepares its own statement
  // instead of going through the adapter.
  @Override
  public void deleteById(final String id) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM google_drive_files WHERE id = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null id binds NULL, which no row's id equals in SQL, so nothing is deleted.
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        // One step runs the DELETE to completion. Its boolean result is ignored because a DELETE
        // returns no rows.
        _stmt.step();
        return null;
      } finally {
        // Closing in finally releases the statement even if binding or stepping throws. The
        // exception then leaves the lambda and the transaction rolls back.
        _stmt.close();
      }
    });
  }

  // Removes only the rows whose parentId matches, that is, the direct children. Rows further down
  // keep their own parentId pointing at those children, so they stay in the table.
  @Override
  public void deleteByParentId(final String parentId) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM google_drive_files WHERE parentId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binding NULL matches nothing, so rows whose parentId is NULL are never removed by this
        // method.
        if (parentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, parentId);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Empties the table with one unfiltered DELETE inside a transaction. The table and its schema
  // remain.
  @Override
  public void deleteAll() {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM google_drive_files";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Removes rows cached strictly before cutoffTime. With a cutoff of 1000 and rows cached at 999,
  // 1000 and 1001, only the 999 row is deleted.
  @Override
  public void deleteExpired(final long cutoffTime) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The comparison is strict, so a row cached exactly at the cutoff survives.
      // countValidCacheForParent uses a strict > against the same cutoff, so that row is also not
      // counted there.
      final String _sql = "DELETE FROM google_drive_files WHERE cachedAt < ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, cutoffTime);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Lists the direct children of one parent on a read-only connection (isReadOnly true,
  // inTransaction false). The whole list is built before performBlocking returns.
  @Override
  public List<CloudFileEntity> getByParentId(final String parentId) {
    // Sorting isFolder DESC puts folders (1) before files (0), and names then ascend within each
    // group. A folder "b", a file "a" and a folder "a" come back as folder a, folder b, file a.
    final String _sql = "SELECT * FROM google_drive_files WHERE parentId = ? ORDER BY isFolder DESC, name ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (parentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, parentId);
        }
        // Column positions are found by name once per query instead of being taken from the SELECT
        // * order, so the mapping holds if the table's column order differs. A missing column
        // makes getColumnIndexOrThrow throw before any row is read.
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
        // If no row matches, the method returns an empty list, never null.
        final List<CloudFileEntity> _result = new ArrayList<CloudFileEntity>();
        // Each step advances to the next row and returns false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          final CloudFileEntity _item;
          _item = new CloudFileEntity();
          final String _tmpId;
          // Text columns are checked with isNull first, so SQL NULL becomes Java null before
          // getText is called.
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
          // Integer columns are read with no null check. getLong yields 0 for a SQL NULL, so a
          // NULL size or time reads as 0.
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
          // Any nonzero integer reads as true. The adapters only ever store 0 or 1, so a flag
          // written here reads back unchanged.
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
          // Every row gets its own new entity, so no object is shared between rows or between
          // calls.
          _result.add(_item);
        }
        // The list is returned from inside the lambda, and performBlocking passes it back out
        // after the finally block has closed the statement.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Looks up a single row by id on a read-only connection.
  @Override
  public CloudFileEntity getById(final String id) {
    // A null id binds NULL and matches no row, so getById(null) returns null.
    final String _sql = "SELECT * FROM google_drive_files WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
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
        final CloudFileEntity _result;
        // Only one step is taken, so at most the first matching row is mapped and any further
        // match is never read.
        if (_stmt.step()) {
          _result = new CloudFileEntity();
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
          // Returns null when no row matches, not an empty entity, so callers must check for null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Case-insensitive substring search on name for ASCII letters, with SQLite's default LIKE
  // behaviour.
  @Override
  public List<CloudFileEntity> searchByName(final String query) {
    // The argument is wrapped as '%' || ? || '%'. A query of rep becomes %rep% and matches
    // "Report.pdf" and "prepare.txt". Any % or _ inside the query act as wildcards because nothing
    // escapes them. An empty query gives %%, which matches every non-null name.
    final String _sql = "SELECT * FROM google_drive_files WHERE name LIKE '%' || ? || '%' ORDER BY isFolder DESC, name ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null query makes the whole concatenated pattern NULL, and LIKE NULL matches no row, so
        // the result is an empty list.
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
        final List<CloudFileEntity> _result = new ArrayList<CloudFileEntity>();
        while (_stmt.step()) {
          final CloudFileEntity _item;
          _item = new CloudFileEntity();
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

  // Returns every starred row in the table, from all parents, ordered by name. There are no
  // parameters, so nothing is bound before the first step.
  @Override
  public List<CloudFileEntity> getStarredFiles() {
    // Matches only an isStarred value of exactly 1. There is no isTrashed condition, so trashed
    // starred files are included. Folders and files are mixed in one name order.
    final String _sql = "SELECT * FROM google_drive_files WHERE isStarred = 1 ORDER BY name ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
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
        final List<CloudFileEntity> _result = new ArrayList<CloudFileEntity>();
        while (_stmt.step()) {
          final CloudFileEntity _item;
          _item = new CloudFileEntity();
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

  // Returns the most recently modified rows from across the whole table, whatever their parent.
  @Override
  public List<CloudFileEntity> getRecentFiles(final int limit) {
    // Rows are sorted newest modifiedTime first and cut at limit. With ten rows and limit 3, the
    // three with the largest modifiedTime come back.
    final String _sql = "SELECT * FROM google_drive_files ORDER BY modifiedTime DESC LIMIT ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The int limit is bound as a long. A limit of 0 returns an empty list, and SQLite treats
        // a negative LIMIT as no limit, so every row is returned.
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
        final List<CloudFileEntity> _result = new ArrayList<CloudFileEntity>();
        while (_stmt.step()) {
          final CloudFileEntity _item;
          _item = new CloudFileEntity();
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

  // Like getByParentId but keeps folders only, so the ordering needs no isFolder key.
  @Override
  public List<CloudFileEntity> getFoldersByParentId(final String parentId) {
    // Returns the direct child folders of parentId by name, with isFolder exactly 1. A null
    // parentId matches nothing and yields an empty list.
    final String _sql = "SELECT * FROM google_drive_files WHERE parentId = ? AND isFolder = 1 ORDER BY name ASC";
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
        final List<CloudFileEntity> _result = new ArrayList<CloudFileEntity>();
        while (_stmt.step()) {
          final CloudFileEntity _item;
          _item = new CloudFileEntity();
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

  // Reads one cachedAt value among the children of a parent, or null when the parent has none.
  @Override
  public Long getCacheTimeForParent(final String parentId) {
    // LIMIT 1 without ORDER BY does not fix which child row supplies the value. The result stands
    // for the whole folder only when all of its children share one cachedAt.
    final String _sql = "SELECT cachedAt FROM google_drive_files WHERE parentId = ? LIMIT 1";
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
        if (_stmt.step()) {
          // Column 0 is the only selected column. A NULL cachedAt maps to null, not 0.
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = (long) (_stmt.getLong(0));
          }
        } else {
          // If no row matches, the method returns null rather than 0, so a caller can tell a
          // parent with no rows from one with a stored time.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts the children of parentId whose cachedAt is strictly after cutoffTime. A result of 0
  // means either no children or all of them are stale.
  @Override
  public int countValidCacheForParent(final String parentId, final long cutoffTime) {
    // Cutoff 1000 with children cached at 999, 1000 and 1001 gives 1, because only the 1001 row is
    // strictly newer.
    final String _sql = "SELECT COUNT(*) FROM google_drive_files WHERE parentId = ? AND cachedAt > ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (parentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, parentId);
        }
        _argIndex = 2;
        // The second placeholder takes the cutoff. Indices follow the order of the ? marks in the
        // SQL text, parentId first.
        _stmt.bindLong(_argIndex, cutoffTime);
        final int _result;
        if (_stmt.step()) {
          final int _tmp;
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          // COUNT(*) always returns exactly one row, 0 included when nothing matches, so this
          // branch runs only if stepping yields no row at all.
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts every row in the table, folders and files alike.
  @Override
  public int getTotalCount() {
    final String _sql = "SELECT COUNT(*) FROM google_drive_files";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        if (_stmt.step()) {
          final int _tmp;
          // The 64-bit count is narrowed to int. A count above Integer.MAX_VALUE would wrap.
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

  // Counts rows with isFolder exactly 1 across all parents, trashed ones included.
  @Override
  public int getFolderCount() {
    final String _sql = "SELECT COUNT(*) FROM google_drive_files WHERE isFolder = 1";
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

  // Returns an empty list because every column maps straight to text or an integer, so no type
  // converter class is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
