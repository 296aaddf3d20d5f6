/*
 * One Predicate class holding seventeen unrelated tests, chosen by kind at construction. Some
 * check the argument directly, such as an encrypted RAR header, an open channel, a non-null writer
 * or entry, an empty-stream 7z entry or an unfinished PendingState; the rest forward to static
 * helpers in this app and in the Apache Commons libraries. Each case casts the argument to its own
 * type, so pairing a kind with the wrong argument type throws ClassCastException.
 */
package unnamed;

import android.content.pm.ResolveInfo;

import com.github.junrar.rarfile.FileHeader;
import com.microsoft.identity.common.internal.util.WorkProfileUtil;
import com.tordaro.SmartFileManager.classes.LargeFileItem;
import com.tordaro.SmartFileManager.server.WebFileServer;
import com.tordaro.SmartFileManager.util.LargeFileScanCache;

import java.io.Writer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveStructSparse;
import org.apache.commons.compress.archivers.zip.UnparseableExtraFieldData;
import org.apache.commons.compress.archivers.zip.ZipExtraField;
import org.apache.commons.compress.archivers.zip.ZipSplitReadOnlySeekableByteChannel;
import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.file.DeleteOption;
import org.apache.commons.io.file.PathUtils;
import org.apache.commons.io.file.StandardDeleteOption;
import org.apache.commons.net.ftp.parser.UnixFTPEntryParser;

public final class MultiPredicate implements Predicate {
    public final int kind;

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return ((FileHeader) obj).isEncrypted();
            case 1:
                return CompositeFileComparator.a((Integer) obj);
            case 2:
                // Objects.nonNull lets a stream filter drop null writers; the cast itself accepts
                // null.
                return Objects.nonNull((Writer) obj);
            case 3:
                return LargeFileScanCache.acceptItem((LargeFileItem) obj);
            case 4:
                return ((SeekableByteChannel) obj).isOpen();
            case 5:
                return PathUtils.f((DeleteOption) obj);
            case 6:
                return Objects.nonNull((SevenZArchiveEntry) obj);
            case 7:
                return ((SevenZArchiveEntry) obj).isEmptyStream();
            case 8:
                return StandardDeleteOption.a((DeleteOption) obj);
            case 9:
                // Negated, so the test passes for states whose done flag is still false.
                return !((PendingState) obj).done;
            case 10:
                return TarArchiveEntry.a((TarArchiveStructSparse) obj);
            case 11:
                return UnixFTPEntryParser.a((String) obj);
            case 12:
                return WebFileServer.acceptEntry((Map.Entry) obj);
            case 13:
                return WorkProfileUtil.a((ResolveInfo) obj);
            case 14:
                return WorkProfileUtil.b((ResolveInfo) obj);
            case 15:
                // isInstance is false for null and for any other extra-field class, so only that
                // class or its subclasses pass.
                return UnparseableExtraFieldData.class.isInstance((ZipExtraField) obj);
            // Any kind above 15, or negative, lands here and treats the argument as a Path.
            default:
                return ZipSplitReadOnlySeekableByteChannel.a((Path) obj);
        }
    }

    public MultiPredicate(int i) {
        this.kind = i;
    }
}
