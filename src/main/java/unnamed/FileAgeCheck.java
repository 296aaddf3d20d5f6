/*
 * Wraps a file and an Instant as a deferred boolean check for Commons IO, which getAsBoolean
 * answers through one of two FileUtils helpers.
 */
package unnamed;

import java.io.File;
import java.time.Instant;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.function.IOBooleanSupplier;

public final class FileAgeCheck implements IOBooleanSupplier {
    public final int kind;
    public final Instant time;
    public final File file;

    public FileAgeCheck(File file, Instant time, int kind) {
        this.kind = kind;
        this.file = file;
        this.time = time;
    }

    @Override
    public final boolean getAsBoolean() {
        int kind = this.kind;
        Instant instant = time;
        File file = this.file;
        // Kind 0 selects the first helper; every other value selects the second.
        switch (kind) {
            case 0:
                return FileUtils.j(file, instant);
            default:
                return FileUtils.k(file, instant);
        }
    }
}
