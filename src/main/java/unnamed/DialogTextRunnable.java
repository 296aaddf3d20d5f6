/*
 * Runs deferred to show the keyboard for a dialog's text field. Kind 0 uses the helper's
 * create-folder method and any other kind uses its rename method.
 */
package unnamed;

import android.widget.EditText;

import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveDialogHelper;

public final class DialogTextRunnable
  implements Runnable
{
  public final EditText editText;
  public final OneDriveDialogHelper helper;
  public final int kind;
  
  public DialogTextRunnable(OneDriveDialogHelper paramOneDriveDialogHelper, EditText paramEditText, int paramInt)
  {
    kind = paramInt;
    helper = paramOneDriveDialogHelper;
    editText = paramEditText;
  }
  
  @Override
  public final void run()
  {
    int i = kind;
    EditText localEditText = editText;
    OneDriveDialogHelper localOneDriveDialogHelper = helper;
    // Both branches pass the same helper and EditText; only the static helper method differs.
    switch (i)
    {
    case 0: 
      OneDriveDialogHelper.showCreateFolderKeyboard(localOneDriveDialogHelper, localEditText);
      return;
    default: 
      OneDriveDialogHelper.showRenameKeyboard(localOneDriveDialogHelper, localEditText);
      return;
    }
  }
}
