/*
 * Routes a popup-menu click to the handler of the screen and row it was built for. The constructor
 * stores a fragment, the row's data object and a kind. onMenuItemClick casts the fragment and the
 * data to the types that kind expects, calls that fragment's static handler and returns its
 * boolean as the click result. Kinds 1 to 3 serve the FTP screen and 6 to 8 the LAN-share screen,
 * each for local files, servers and remote files. Kinds 0, 4 and 5 serve the duplicate, search and
 * junk screens, and any other value serves the large-file screen.
 */
package unnamed;

import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.tordaro.SmartFileManager.classes.DuplicateFileGroup;
import com.tordaro.SmartFileManager.classes.FileData;
import com.tordaro.SmartFileManager.classes.LargeFileItem;
import com.tordaro.SmartFileManager.fragment.DuplicateFinderFragment;
import com.tordaro.SmartFileManager.fragment.FtpFragment;
import com.tordaro.SmartFileManager.fragment.GlobalSearchFragment;
import com.tordaro.SmartFileManager.fragment.JunkCleanerFragment;
import com.tordaro.SmartFileManager.fragment.LanShareFragment;
import com.tordaro.SmartFileManager.fragment.LargeFileFinderFragment;
import com.tordaro.SmartFileManager.ftp.FtpFileInfo;
import com.tordaro.SmartFileManager.ftp.FtpServer;
import com.tordaro.SmartFileManager.smb.SmbFileInfo;
import com.tordaro.SmartFileManager.smb.SmbServer;

import java.io.File;

public final class FileMenuItemClickListener
  implements PopupMenu.OnMenuItemClickListener
{
  /**
   * Must be the fragment type that kind expects, or the cast in onMenuItemClick throws
   * ClassCastException.
   */
  public final Fragment fragment;
  public final int kind;
  /**
   * Data for the row whose menu was opened; its type depends on kind, for example File for kinds
   * 1, 5 and 8 and FtpServer for kind 2.
   */
  public final Object payload;
  
  public FileMenuItemClickListener(Fragment paramFragment, Object paramObject, int paramInt)
  {
    kind = paramInt;
    fragment = paramFragment;
    payload = paramObject;
  }
  
  @Override
  public final boolean onMenuItemClick(MenuItem paramMenuItem)
  {
    int i = kind;
    Object localObject1 = payload;
    Object localObject2 = fragment;
    // For example, kind 7 with a LanShareFragment and an SmbServer calls onServerMenuItemClick; a
    // kind that does not fit the stored objects throws ClassCastException.
    switch (i)
    {
    case 0: 
      return DuplicateFinderFragment.onDuplicateFileMenuItemClick((DuplicateFinderFragment)localObject2, (DuplicateFileGroup.DuplicateFileItem)localObject1, paramMenuItem);
    case 1: 
      return FtpFragment.onLocalFileMenuItemClick((FtpFragment)localObject2, (File)localObject1, paramMenuItem);
    case 2: 
      return FtpFragment.onServerMenuItemClick((FtpFragment)localObject2, (FtpServer)localObject1, paramMenuItem);
    case 3: 
      return FtpFragment.onRemoteFileMenuItemClick((FtpFragment)localObject2, (FtpFileInfo)localObject1, paramMenuItem);
    case 4: 
      return GlobalSearchFragment.onSearchResultMenuItemClick((GlobalSearchFragment)localObject2, (FileData)localObject1, paramMenuItem);
    case 5: 
      return JunkCleanerFragment.onJunkFileMenuItemClick((JunkCleanerFragment)localObject2, (File)localObject1, paramMenuItem);
    case 6: 
      return LanShareFragment.onRemoteFileMenuItemClick((LanShareFragment)localObject2, (SmbFileInfo)localObject1, paramMenuItem);
    case 7: 
      return LanShareFragment.onServerMenuItemClick((LanShareFragment)localObject2, (SmbServer)localObject1, paramMenuItem);
    case 8: 
      return LanShareFragment.onLocalFileMenuItemClick((LanShareFragment)localObject2, (File)localObject1, paramMenuItem);
    default: 
      // Any kind outside 0 to 8 lands here, so the payload must then be a LargeFileItem.
      return LargeFileFinderFragment.onLargeFileMenuItemClick((LargeFileFinderFragment)localObject2, (LargeFileItem)localObject1, paramMenuItem);
    }
  }
}
