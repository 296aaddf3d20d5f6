/*
 * Wraps one deferred call in a Callable. On call, the bound receiver and argument go to a static
 * helper chosen by kind: AndroidDiagnosticEventRepository, DataSourceBitmapLoader,
 * ParallelScatterZipCreator or VungleThreadPoolExecutor's companion. That helper's result becomes
 * the Callable's result.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.datasource.DataSourceBitmapLoader;

import com.unity3d.ads.core.data.repository.AndroidDiagnosticEventRepository;
import com.vungle.ads.internal.executor.VungleThreadPoolExecutor;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.compress.archivers.zip.ParallelScatterZipCreator;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntryRequest;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntryRequestSupplier;

/**
 * Callable that forwards to one of several library helpers with a bound receiver and argument,
 * selected by {@code kind}.
 */
public final class TaskCallable implements Callable {

    public final int kind;
    public final Object receiver;
    public final Object argument;

    /**
     * Unlike the other kind-switched classes in this package, kind is the first constructor
     * argument, so the argument order needs care.
     */
    public TaskCallable(int kind, Object receiver, Object argument) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public Object call() throws Exception {
        Object result;
        // Exceptions thrown by a helper propagate out of call unchanged; nothing here catches
        // them.
        switch (kind) {
            case 0:
                result = AndroidDiagnosticEventRepository.a((AndroidDiagnosticEventRepository) receiver, (List) argument);
                break;
            case 1:
                // Kinds 1 and 2 both use the bitmap loader, one with raw bytes and one with a Uri.
                result = DataSourceBitmapLoader.a((DataSourceBitmapLoader) receiver, (byte[]) argument);
                break;
            case 2:
                result = DataSourceBitmapLoader.c((DataSourceBitmapLoader) receiver, (Uri) argument);
                break;
            case 3:
                // Kinds 3 to 5 share the zip creator receiver but pass a supplier, a Callable and
                // an entry request respectively.
                result = ParallelScatterZipCreator.a((ParallelScatterZipCreator) receiver, (ZipArchiveEntryRequestSupplier) argument);
                break;
            case 4:
                result = ParallelScatterZipCreator.c((ParallelScatterZipCreator) receiver, (Callable) argument);
                break;
            case 5:
                result = ParallelScatterZipCreator.b((ParallelScatterZipCreator) receiver, (ZipArchiveEntryRequest) argument);
                break;
            case 6:
            // Kind 6 and any value outside 0 to 5 land here, where the receiver must itself be a
            // Callable and the argument a ResultSupplier.
            default:
                result = VungleThreadPoolExecutor.Companion.a((Callable) receiver, (ResultSupplier) argument);
                break;
        }

        return result;
    }
}
