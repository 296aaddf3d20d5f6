/*
 * Deferred call that holds a SQLite driver, a file name and a kind; invoke picks one of three
 * static ConnectionPoolImpl methods by kind and returns what that method produces.
 */
package unnamed;

import androidx.room.coroutines.ConnectionPoolImpl;
import androidx.sqlite.SQLiteDriver;

public final class ConnectionPoolTask implements ResultSupplier {
    public final int kind;
    public final SQLiteDriver driver;
    public final String fileName;

    public ConnectionPoolTask(SQLiteDriver driver, String fileName, int kind) {
        this.kind = kind;
        this.driver = driver;
        this.fileName = fileName;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        String fileName = this.fileName;
        SQLiteDriver driver = this.driver;
        // Kind 0 calls c, kind 1 calls d, and every other value, negative ones included, calls g.
        switch (kind) {
            case 0:
                return ConnectionPoolImpl.c(driver, fileName);
            case 1:
                return ConnectionPoolImpl.d(driver, fileName);
            default:
                return ConnectionPoolImpl.g(driver, fileName);
        }
    }
}
