/*
 * Opens a content Uri through MediaStore in read-only mode with no cancellation signal, passing
 * FileNotFoundException on to the caller.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

public abstract class MediaStoreUtil {
    public static AssetFileDescriptor openDescriptor(ContentResolver resolver, Uri uri)
            throws FileNotFoundException {
        return MediaStore.openAssetFileDescriptor(resolver, uri, "r", null);
    }
}
