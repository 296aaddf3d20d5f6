/*
 * A click listener that binds a settings fragment and a key string to one of two static fragment
 * handlers, chosen by an action code fixed at construction.
 */
package unnamed;

import android.view.View;

import com.tordaro.SmartFileManager.fragment.SettingsFragment;

public final class SettingsClickListener implements View.OnClickListener {

   public final SettingsFragment fragment;
   /**
    * Passed unchanged to whichever handler runs, together with the clicked view.
    */
   public final String key;
   public final int action;

   public SettingsClickListener(SettingsFragment fragment, String key, int action) {
      this.fragment = fragment;
      this.key = key;
      this.action = action;
   }

   @Override
   public final void onClick(View view) {
      // Code 0 calls onLaunchAppClick. Every other value goes to onMarketLinkClick.
      switch(action) {
         case 0:
            SettingsFragment.onLaunchAppClick(fragment, key, view);
            break;
         default:
            SettingsFragment.onMarketLinkClick(fragment, key, view);
      }
   }

}
