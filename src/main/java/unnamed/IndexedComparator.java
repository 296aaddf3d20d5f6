/*
 * One Comparator class serving many unrelated sort orders. Each instance is fixed at construction
 * to one numeric case. compare casts both arguments to the type that case expects and forwards
 * them to a static comparison method, returning its result unchanged. An instance holds only one
 * final int, so a single instance can be reused for any number of sorts. Callers must pass the id
 * that matches their element type, because a mismatch shows up only as a ClassCastException inside
 * compare.
 */
package unnamed;

import android.content.pm.ResolveInfo;

import androidx.constraintlayout.core.utils.GridCore;
import androidx.media3.common.Format;
import androidx.media3.datasource.cache.CacheSpan;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import androidx.media3.exoplayer.trackselection.BaseTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.metadata.mp4.SlowMotionData;

import com.tordaro.SmartFileManager.activity.VaultActivity;
import com.tordaro.SmartFileManager.adapter.RecentFilesAdapter;
import com.tordaro.SmartFileManager.classes.DuplicateFileGroup;
import com.tordaro.SmartFileManager.classes.FileData;
import com.tordaro.SmartFileManager.classes.LargeFileItem;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.GoogleDriveDialogHelper;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveDialogHelper;
import com.tordaro.SmartFileManager.fragment.DuplicateFinderFragment;
import com.tordaro.SmartFileManager.fragment.FileExplorerFragment;
import com.tordaro.SmartFileManager.fragment.GlobalSearchFragment;
import com.tordaro.SmartFileManager.fragment.MainFragment;
import com.tordaro.SmartFileManager.fragment.RecentFilesFragment;
import com.tordaro.SmartFileManager.ftp.FtpLocalPanel;
import com.tordaro.SmartFileManager.ftp.FtpServer;
import com.tordaro.SmartFileManager.ftp.RemoteServerManager;
import com.tordaro.SmartFileManager.server.WebFileServer;
import com.tordaro.SmartFileManager.smb.SmbFileInfo;
import com.tordaro.SmartFileManager.smb.SmbManager;
import com.tordaro.SmartFileManager.util.LargeFileScanCache;
import com.tordaro.SmartFileManager.vault.VaultEntry;

import java.io.File;
import java.util.Comparator;

import org.apache.commons.compress.archivers.dump.DumpArchiveEntry;
import org.apache.commons.compress.archivers.dump.DumpArchiveInputStream;
import org.apache.commons.compress.harmony.pack200.ClassBands;
import org.apache.commons.compress.harmony.pack200.NewAttributeBands;
import org.apache.commons.compress.harmony.unpack200.IcBands;
import org.apache.commons.compress.harmony.unpack200.IcTuple;

// Dispatches to the comparison selected by comparatorId.
public final class IndexedComparator implements Comparator {
   /**
    * Values 0 to 26 select a specific comparison; any other value, including negatives, falls to
    * the default branch.
    */
   public final int comparatorId;

   /**
    * No range check is made here; an out-of-range id is accepted and later uses the default case.
    */
   public IndexedComparator(int comparatorId) {
      this.comparatorId = comparatorId;
   }

   @Override
   public final int compare(Object first, Object second) {
      // Each case casts before delegating, so arguments of the wrong type throw
      // ClassCastException; casting null succeeds, leaving null handling to each target method.
      switch (comparatorId) {
         case 0:
            return BaseTrackSelection.a((Format)first, (Format)second);
         case 1:
            return ClassBands.d((NewAttributeBands)first, (NewAttributeBands)second);
         case 2:
            return DefaultTrackSelector.f((Integer)first, (Integer)second);
         case 3:
            return DumpArchiveInputStream.c((DumpArchiveEntry)first, (DumpArchiveEntry)second);
         case 4:
            return DuplicateFinderFragment.compareDuplicateGroups((DuplicateFileGroup)first, (DuplicateFileGroup)second);
         // Cases 5, 8 and the default all order java.io.File values, but through three different
         // static methods, so their orders need not match.
         case 5:
            return FileExplorerFragment.compareFiles((File)first, (File)second);
         // Cases 6, 7, 20 and 21 all compare ResolveInfo entries through different helpers; pick
         // the id whose helper the caller depends on.
         case 6:
            return FileExplorerFragment.compareChooserApps((ResolveInfo)first, (ResolveInfo)second);
         case 7:
            return FileExplorerFragment.compareHandlerApps((ResolveInfo)first, (ResolveInfo)second);
         case 8:
            return FtpLocalPanel.compareFiles((File)first, (File)second);
         case 9:
            return GlobalSearchFragment.compareFileData((FileData)first, (FileData)second);
         // Cases 10 to 12 and 19 are four separate orders over the same CloudFile type, told apart
         // only by id.
         case 10:
            return GoogleDriveDialogHelper.compareCloudFilesByName((CloudFile)first, (CloudFile)second);
         case 11:
            return GoogleDriveDialogHelper.compareCloudFilesBySize((CloudFile)first, (CloudFile)second);
         case 12:
            return GoogleDriveDialogHelper.compareCloudFilesByDate((CloudFile)first, (CloudFile)second);
         case 13:
            return GridCore.a((String)first, (String)second);
         case 14:
            return HlsMediaPlaylist.Interstitial.a((HlsMediaPlaylist.ClientDefinedAttribute)first, (HlsMediaPlaylist.ClientDefinedAttribute)second);
         case 15:
            return IcBands.o((IcTuple)first, (IcTuple)second);
         case 16:
            return LargeFileScanCache.compareLargeFileItems((LargeFileItem)first, (LargeFileItem)second);
         case 17:
            return LeastRecentlyUsedCacheEvictor.a((CacheSpan)first, (CacheSpan)second);
         case 18:
            return MainFragment.compareRecentFileItems((MainFragment.RecentFileItem)first, (MainFragment.RecentFileItem)second);
         case 19:
            return OneDriveDialogHelper.compareCloudFiles((CloudFile)first, (CloudFile)second);
         case 20:
            return RecentFilesAdapter.compareResolveInfos((ResolveInfo)first, (ResolveInfo)second);
         case 21:
            return RecentFilesFragment.compareResolveInfos((ResolveInfo)first, (ResolveInfo)second);
         case 22:
            return RemoteServerManager.compareServers((FtpServer)first, (FtpServer)second);
         case 23:
            return SlowMotionData.Segment.a((SlowMotionData.Segment)first, (SlowMotionData.Segment)second);
         case 24:
            return SmbManager.compareSmbFiles((SmbFileInfo)first, (SmbFileInfo)second);
         case 25:
            // Double.compareTo puts NaN above every other value, including positive infinity, and
            // puts -0.0 before 0.0; a null first argument throws NullPointerException on the call.
            return ((Double)first).compareTo((Double)second);
         case 26:
            return VaultActivity.compareVaultEntries((VaultEntry)first, (VaultEntry)second);
         // Covers id 27 and every other unmatched value, so a wrong id yields File ordering
         // instead of an error, as long as the arguments are Files.
         default:
            return WebFileServer.compareFiles((File)first, (File)second);
      }
   }
}
