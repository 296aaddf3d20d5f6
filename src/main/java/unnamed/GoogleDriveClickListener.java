/*
 * A shared click listener for the Drive fragment's buttons. Each instance holds the fragment and
 * an action code. onClick sends the clicked view to the static fragment handler for that code. One
 * class therefore serves ten separate button actions, each instance created with its own code.
 */
package unnamed;

import android.view.View;

import com.tordaro.SmartFileManager.fragment.GoogleDriveFragment;

public final class GoogleDriveClickListener implements View.OnClickListener {

   public final GoogleDriveFragment fragment;
   /**
    * Codes 0 to 8 pick named handlers. Any other value, including a negative one, goes to
    * onFabClick.
    */
   public final int action;

   public GoogleDriveClickListener(GoogleDriveFragment fragment, int action) {
      this.fragment = fragment;
      this.action = action;
   }

   @Override
   public final void onClick(View view) {
      // Each branch breaks after one call, so exactly one handler runs per click.
      switch(action) {
         case 0:
            GoogleDriveFragment.onUpClick(fragment, view);
            break;
         case 1:
            GoogleDriveFragment.onClearSearchClick(fragment, view);
            break;
         case 2:
            GoogleDriveFragment.onVoiceClick(fragment, view);
            break;
         case 3:
            GoogleDriveFragment.onSearchClick(fragment, view);
            break;
         case 4:
            GoogleDriveFragment.onHomeClick(fragment, view);
            break;
         case 5:
            GoogleDriveFragment.onMoveSelectedClick(fragment, view);
            break;
         case 6:
            GoogleDriveFragment.onDeleteSelectedClick(fragment, view);
            break;
         case 7:
            GoogleDriveFragment.onDownloadSelectedClick(fragment, view);
            break;
         case 8:
            GoogleDriveFragment.onBackClick(fragment, view);
            break;
         default:
            GoogleDriveFragment.onFabClick(fragment, view);
      }
   }

}
