/*
 * Binds one string to a callback chosen by kind. Kind 0 goes to the auto-closing database wrapper,
 * 1 to 7 to CloudFileDao_Impl operations on an SQLiteConnection, 9 to 15 to the same seven
 * operations on the second DAO, 8 to FragmentNavigator.d with a ValuePair, and any other kind
 * merges two strings. The argument is cast per case, so a mismatched kind throws
 * ClassCastException.
 */
package unnamed;

import androidx.navigation.fragment.FragmentNavigator;
import androidx.room.support.AutoClosingRoomOpenHelper;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.tordaro.SmartFileManager.cloud.database.CloudFileDao_Impl;
import com.tordaro.SmartFileManager.cloud.onedrive.database.OneDriveFileDao_Impl;

public final class SqlFunction implements ResultCallback {
    public final int kind;
    public final String value;

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        String str = this.value;
        switch (i) {
            case 0:
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.c0(str, (SupportSQLiteDatabase) obj);
            case 1:
                return CloudFileDao_Impl.selectAll(str, (SQLiteConnection) obj);
            case 2:
                return CloudFileDao_Impl.selectByPath(str, (SQLiteConnection) obj);
            case 3:
                return CloudFileDao_Impl.selectByParent(str, (SQLiteConnection) obj);
            case 4:
                return CloudFileDao_Impl.deleteByPath(str, (SQLiteConnection) obj);
            case 5:
                return CloudFileDao_Impl.deleteByParent(str, (SQLiteConnection) obj);
            case 6:
                return CloudFileDao_Impl.deleteAll(str, (SQLiteConnection) obj);
            case 7:
                return CloudFileDao_Impl.countAll(str, (SQLiteConnection) obj);
            case 8:
                return FragmentNavigator.d(str, (ValuePair) obj);
            case 9:
                return OneDriveFileDao_Impl.selectAll(str, (SQLiteConnection) obj);
            case 10:
                return OneDriveFileDao_Impl.selectByPath(str, (SQLiteConnection) obj);
            case 11:
                return OneDriveFileDao_Impl.selectByParent(str, (SQLiteConnection) obj);
            case 12:
                return OneDriveFileDao_Impl.deleteByPath(str, (SQLiteConnection) obj);
            case 13:
                return OneDriveFileDao_Impl.deleteByParent(str, (SQLiteConnection) obj);
            case 14:
                return OneDriveFileDao_Impl.deleteAll(str, (SQLiteConnection) obj);
            case 15:
                return OneDriveFileDao_Impl.countAll(str, (SQLiteConnection) obj);
            default:
                String str2 = (String) obj;
                // A null argument throws NullPointerException here before the merge.
                str2.getClass();
                // When StringSearch.isBlank accepts the argument, the longer of the two strings
                // wins and a tie goes to the argument: with value "ab", an accepted argument of
                // length 3 is returned, while one of length 1 gives back "ab".
                if (StringSearch.isBlank(str2)) {
                    if (str2.length() < str.length()) {
                        return str;
                    }
                    str = str2;
                    return str;
                }
                // Otherwise the argument is appended, so "ab" and "cd" give "abcd".
                return str.concat(str2);
        }
    }

    public SqlFunction(String str, int i) {
        this.kind = i;
        this.value = str;
    }
}
