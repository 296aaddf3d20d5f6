/*
 * Abstract FileEntryBase subtype that only passes its File to the parent constructor.
 */
package unnamed;

import java.io.File;

public abstract class FileBackedResource extends FileEntryBase {
    public FileBackedResource(File file) {
        super(file);
    }
}
