/*
 * ResultCallback that binds one long value. By mode, it passes that value with the incoming
 * database or connection object to a static helper in Room's auto-closing helper, in one of the
 * two file DAOs, or in q.
 */
package unnamed;

import androidx.room.support.AutoClosingRoomOpenHelper;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.inmobi.media.J2;
import com.tordaro.SmartFileManager.cloud.database.CloudFileDao_Impl;
import com.tordaro.SmartFileManager.cloud.onedrive.database.OneDriveFileDao_Impl;

public final class SqliteCallback implements ResultCallback {
    public final int mode;
    /**
     * Passed as the first argument to whichever helper the mode selects; what the number means
     * depends on that helper.
     */
    public final long value;

    public SqliteCallback(long j, int i) {
        this.mode = i;
        this.value = j;
    }

    @Override
    public final Object invoke(Object obj) {
        long j = this.value;
        switch (this.mode) {
            case 0:
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.d(j, (SupportSQLiteDatabase) obj);
            case 1:
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.H(j, (SupportSQLiteDatabase) obj);
            case 2:
                return CloudFileDao_Impl.executeDeleteExpired(j, (SQLiteConnection) obj);
            case 3:
                return OneDriveFileDao_Impl.deleteExpiredRows(j, (SQLiteConnection) obj);
            // Any mode outside 0 to 3 casts the argument to J2.
            default:
                return com.inmobi.media.q.a(j, (J2) obj);
        }
    }
}
