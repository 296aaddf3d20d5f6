/*
 * Shows the settings screen built from the app_settings XML and ties its status bar option to a
 * notification. A preference change listener is active only while the screen is resumed: onResume
 * registers it and onPause unregisters it. When PREFERENCE_STATUSBAR_INTEGRATION changes, its
 * stored string is parsed as an integer and passed to TordaRoNotificationManager. onResume also
 * logs a screen view and copies the stored status bar value into its ListPreference. Once the view
 * exists, a menu provider adds a recommend item that calls SmartAppsUtils.linkAppShare.
 */
package com.tordaro.SmartFileManager.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.utils.CommonUtils;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.Logger;
import com.tordaro.SmartFileManager.utils.SmartAppsUtils;
import com.tordaro.SmartFileManager.utils.TordaRoNotificationManager;

import java.util.Map;

public class AppSettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    private static final String LOG_TAG1 = "AppSettingsFragment";
    private static final String LOG_TAG2 = "FM";
    /**
     * Item id given to the recommend entry; onMenuItemSelected matches on this id.
     */
    private static final int MENU_RECOMMEND = 1008;
    /**
     * Default shared preferences for the application context, set in onCreatePreferences and read
     * in full by onResume.
     */
    SharedPreferences sharedPreferences;
    Context mContext = null;

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.app_settings);
        // The application context outlives the activity, so keeping it in a field does not hold
        // the activity in memory.
        mContext = requireActivity().getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // Pairs with the registration in onResume, so changes made while the screen is paused do
        // not reach this fragment.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("FILE_AppSettingsFragment", "FILE_AppSettingsFragment");
        // Registering only after super.onResume means just the changes made while this screen is
        // shown reach onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Sync the status bar list preference with the stored value
        try {
            // The list preference is set only when its key is actually stored; if the key was
            // never saved, the preference stays as loaded from the XML.
            Map<String, ?> preferenceMap = sharedPreferences.getAll();
            for (Map.Entry<String, ?> preferenceEntry : preferenceMap.entrySet()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - preferenceEntry.getKey() : " + preferenceEntry.getKey());
                Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - preferenceEntry.getValue() : " + preferenceEntry.getValue());
                if ("PREFERENCE_STATUSBAR_INTEGRATION".equals(preferenceEntry.getKey())) {
                    ListPreference listPreference = (ListPreference)findPreference("PREFERENCE_STATUSBAR_INTEGRATION");
                    if(listPreference != null && preferenceEntry.getValue() != null) {
                        // toString turns whatever type was stored into the string form that
                        // ListPreference matches against its entry values.
                        listPreference.setValue(preferenceEntry.getValue().toString());
                    } else {
                        String message1 = "PREFERENCE_STATUSBAR_INTEGRATION or preferenceEntry.getValue() is null";
                        Logger.d(LOG_TAG1, LOG_TAG2, message1 );
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading or casting is logged, and the screen still finishes
            // resuming.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Removes any items already in this menu before the single recommend entry is
                // added.
                menu.clear();
                try {
                    Logger.d(LOG_TAG1, LOG_TAG2, "onPrepareOptionsMenu()");
                    menu.add(Menu.NONE, MENU_RECOMMEND, 0,
                            CommonUtils.stringFirstUpper(getString(R.string.text_link_menu_recommend)));
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();

                if (itemId == MENU_RECOMMEND) {
                    SmartAppsUtils.linkAppShare(requireActivity());
                    return true;
                }

                return false;
            }
        };

        // Tying the provider to the view lifecycle at RESUMED shows the item only while the view
        // is resumed and removes it once the view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        // setupMenu needs getViewLifecycleOwner, which is available only after the view has been
        // created, so it is called here.
        setupMenu();
        view.setFitsSystemWindows(true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onSharedPreferenceChanged() - key : " + key);
        if ("PREFERENCE_STATUSBAR_INTEGRATION".equals(key)) {
            updateStatusbarShortcut(sharedPreferences);
        }

    }

    private void updateStatusbarShortcut(SharedPreferences sharedPreferences) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateStatusbarShortcut() BITNA0930");
        // A missing key falls back to "0"; the value is stored as a string and parsed here, so a
        // non-numeric string would make parseInt throw NumberFormatException.
        int stateValue = Integer.parseInt(sharedPreferences.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
        // requireActivity throws IllegalStateException when the fragment is detached; this path
        // runs only while the listener is registered, between onResume and onPause.
        TordaRoNotificationManager.sendNotificationForNotiLink(requireActivity(), stateValue);
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }
}
