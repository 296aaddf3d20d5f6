/*
 * Settings screen that loads its preferences from an XML resource and handles two clickable
 * actions: clearing the image thumbnail disk cache and resetting chosen groups of settings to
 * default values. The preference screen's shared preferences are watched only between onResume and
 * onPause. A change to the status bar setting can trigger a notification-permission request, and a
 * change to the theme setting applies the theme. The cache is cleared on a worker thread, which
 * posts a toast back to the UI thread. The restore dialog builds its checkboxes in code and keeps
 * an "all" box in step with five category boxes.
 */
package com.tordaro.SmartFileManager.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;
import com.tordaro.SmartFileManager.util.TordaRoNotificationManager;
import com.tordaro.SmartFileManager.util.ThemeHelper;

import java.io.File;
import java.util.Map;
import java.util.Objects;

public class AppSettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    private static final String LOG_TAG1 = "AppSettingsFragment";
    private static final String LOG_TAG2 = "FM";

    /**
     * Set to the application context in onCreatePreferences, so it is null until then. The worker
     * thread in clearGlideDiskCache can therefore still use it after the fragment is detached.
     */
    Context mContext = null;
    SharedPreferences sharedPreferences; //for general

    /**
     * Registered in onCreatePreferences. Its result goes to onNotificationPermissionResult, which
     * sends the notification that updateStatusbarShortcut held back while the permission was
     * missing.
     */
    private ActivityResultLauncher<String> notificationPermissionLauncher;

    /** Glide 썸네일 디스크 캐시 크기를 계산한 뒤 캐시를 삭제한다. */
    private void clearThumbnailCache() {
        Logger.d(LOG_TAG1, LOG_TAG2, "clearThumbnailCache()");
        try {
            // Glide's default internal disk cache directory under the app cache dir. Only its
            // top-level entries are summed, so a subdirectory adds only its own length, not the
            // size of its contents. For files of 10 KB, 20 KB and 30 KB the total is 60 KB.
            final File diskCacheDir = new File(mContext.getCacheDir(), "image_manager_disk_cache");
            long totalSize = 0L;
            if (diskCacheDir.exists() && diskCacheDir.isDirectory()) {
                File[] files = diskCacheDir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        totalSize += f.length();
                    }
                }
            }
            // The size is taken before anything is deleted, so the toast reports how much was
            // freed. The copy to a final local is what lets the lambda capture it.
            final long cacheSize = totalSize;
            // Glide requires clearDiskCache to run off the main thread, so a plain thread is
            // started for it. The try block catches only errors from measuring the size and
            // starting the thread, not errors inside the clear itself.
            new Thread(() -> clearGlideDiskCache(cacheSize)).start();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "clearThumbnailCache error: " + e.getLocalizedMessage());
        }
    }

    private void showCacheClearedToast(long totalCacheSize) {
        // This runs later on the UI thread. The fragment may have been detached in the meantime,
        // and getString would then fail.
        if(!isAdded()) {
            return;
        }
        String sizeStr = Formatter.formatFileSize(mContext, totalCacheSize);
        Toast.makeText(mContext,
                getString(R.string.text_cache_cleared_fmt, sizeStr), Toast.LENGTH_SHORT).show();
    }

    private void clearGlideDiskCache(long totalCacheSize) {
        Glide.get(mContext).clearDiskCache();
        final Activity activity = getActivity();
        // By the time the cache clear finishes, the user may have left the screen. In that case no
        // toast is shown.
        if (!isAdded() || activity == null) {
            return;
        }
        activity.runOnUiThread(() -> showCacheClearedToast(totalCacheSize));
    }

    private void onNotificationPermissionResult(Boolean isGranted) {
        Logger.d(LOG_TAG1, LOG_TAG2,
                "POST_NOTIFICATIONS permission granted: " + isGranted);
        // A denied permission does nothing; the notification is simply not sent. The "2" default
        // matches the value performRestore writes for the status bar group.
        if (isGranted && getActivity() != null) {
            try {
                int status = Integer.parseInt(sharedPreferences.getString(
                        "PREFERENCE_STATUSBAR_INTEGRATION",
                        "2"));
                TordaRoNotificationManager.sendNotificationForNotiLink(getActivity(), status);
            } catch (NumberFormatException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    }

    // ========================================================================
    //  Restore Defaults
    // ========================================================================

    private boolean onClearCachePreferenceClick(Preference preference) {
        clearThumbnailCache();
        return true;
    }

    private boolean onRestoreDefaultsPreferenceClick(Preference preference) {
        showRestoreDefaultsDialog();
        return true;
    }

    /** 카테고리별 체크박스 생성 헬퍼 */
    private CheckBox createCheckBox(String text) {
        CheckBox cb = new CheckBox(getContext());
        cb.setText(text);
        cb.setChecked(true);
        cb.setTextSize(14);
        return cb;
    }

    /** 개별 카테고리 체크 변경 시 */
    private static void onCategoryCheckedChanged(CheckBox masterCheckBox, CheckBox[] allCheckBoxes,
                                                 CompoundButton buttonView, boolean isChecked) {
        // The master listener is removed before the master is unchecked and attached again
        // afterwards. Without that, unchecking the master would clear every category. Example:
        // with all five checked, unchecking Text unchecks only the master and leaves the other
        // four checked.
        if (!isChecked) {
            masterCheckBox.setOnCheckedChangeListener(null);
            masterCheckBox.setChecked(false);
            masterCheckBox.setOnCheckedChangeListener((button, checked) ->
                    setBoxesCheckedByMaster(allCheckBoxes, button, checked));
        } else {
            // The master is set again only when all five boxes are checked. Example: after Text is
            // rechecked, every box is checked, so the master is silently checked too.
            boolean allChecked = true;
            for (CheckBox cb : allCheckBoxes) {
                if (!cb.isChecked()) { allChecked = false; break; }
            }
            if (allChecked) {
                masterCheckBox.setOnCheckedChangeListener(null);
                masterCheckBox.setChecked(true);
                masterCheckBox.setOnCheckedChangeListener((button, checked) ->
                        setBoxesCheckedByItem(allCheckBoxes, button, checked));
            }
        }
    }

    /** 전체 체크 토글 시 모든 체크박스 설정 */
    private static void setBoxesChecked(CheckBox[] boxes, CompoundButton cb, boolean b) {
        // Each setChecked call fires that category's own listener, onCategoryCheckedChanged. When
        // the master is checked, the last box to turn on finds all boxes checked and re-syncs the
        // master silently.
        for(CheckBox check: boxes) {
            check.setChecked(b);
        }
    }

    /** 마스터 체크 변경 시 전체 카테고리 동기화 */
    private static void setBoxesCheckedByMaster(CheckBox[] boxes, CompoundButton cb, boolean b) {
        for(CheckBox check: boxes) {
            check.setChecked(b);
        }
    }

    /** 마스터 체크 변경 시 모든 카테고리 체크 상태 설정 */
    private static void setBoxesCheckedByItem(CheckBox[] boxes, CompoundButton cb, boolean b) {
        for(CheckBox check: boxes) {
            check.setChecked(b);
        }
    }

    /** 초기화 확인 버튼 클릭 처리 */
    private void onRestoreConfirmed(CheckBox[] boxes,
                                    CheckBox cbTheme, CheckBox cbFileView, CheckBox cbStatusbar,
                                    CheckBox cbText, CheckBox cbShow, DialogInterface dialog, int which) {
        // With no category chosen, only a toast is shown and nothing is written. The AlertDialog
        // still closes on its positive button.
        boolean anyChecked = false;
        for (CheckBox cb : boxes) {
            if (cb.isChecked()) { anyChecked = true; break; }
        }
        if (!anyChecked) {
            Toast.makeText(mContext, R.string.text_restore_nothing_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        performRestore(
                cbTheme.isChecked(), cbFileView.isChecked(), cbStatusbar.isChecked(),
                cbText.isChecked(), cbShow.isChecked());
    }

    /** 선택된 카테고리만 기본값으로 되돌린다 */
    private void performRestore(boolean theme, boolean fileView, boolean statusbar,
                                boolean text, boolean show) {
        Logger.d(LOG_TAG1, LOG_TAG2, "performRestore()");
        // All puts are collected in one editor and saved with a single apply. While the listener
        // is registered, each key whose value changes notifies onSharedPreferenceChanged.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Every category flag maps to a fixed set of keys. The process, widget and filter-position
        // keys further down are written whatever the user selected.
        if (theme) {
            editor.putString("PREFERENCE_THEME_MODE",
                    "system");
        }
        if (fileView) {
            editor.putString("PREFERENCE_SORT_KIND",
                    "1");
            editor.putString("PREFERENCE_SORT_TYPE",
                    "1");
            editor.putBoolean("PREFERENCE_HIDDEN_VIEW",
                    false);
            editor.putBoolean("PREFERENCE_CONFIRM_DELETE",
                    true);
        }
        if (statusbar) {
            editor.putString("PREFERENCE_STATUSBAR_INTEGRATION",
                    "2");
        }
        if (text) {
            editor.putString("PREFERENCE_TYPEFACE",
                    "default");
            editor.putString("PREFERENCE_FONTSIZE_OUTPUT",
                    "14");
            editor.putBoolean("PREFERENCE_TEXTSTYLE",
                    false);
        }
        if (show) {
            editor.putBoolean("PREFERENCE_TOAST",
                    true);
        }

        // Process (프로세스 보기 설정)
        editor.putString("PREFERENCE_PROCESS_REFRESH_INTERVAL",
                "2");
        editor.putString("PREFERENCE_PROCESS_SORT_KIND",
                "3");
        editor.putString("PREFERENCE_PROCESS_SORT_DIRECTION",
                "-1");
        editor.putBoolean("PREFERENCE_SHOW_SYS_PROC",
                false);

        // Widget (위젯 설정)
        editor.putString("PREFERENCE_WIDGET_REFRESH_TIME",
                "60000");

        // 필터 위치 (항상 초기화)
        editor.putInt("PREFERENCE_DATE_FILTER_POSITION",
                1);
        editor.putInt("PREFERENCE_TYPE_FILTER_POSITION",
                0);

        // apply updates the in-memory values at once and writes to disk asynchronously. The screen
        // rebuild below therefore already reads the new values.
        editor.apply();

        Toast.makeText(mContext, R.string.text_restore_success, Toast.LENGTH_SHORT).show();

        // When the theme was reset, the method applies the system theme and returns without
        // rebuilding the preference screen.
        if (theme) {
            ThemeHelper.applyTheme("system");
            return;
        }

        // 변경된 값을 화면에 반영하기 위해 설정 화면을 다시 구성
        if (getActivity() != null) {
            // The screen is cleared before the XML is inflated again. Otherwise
            // addPreferencesFromResource would add a second copy of every preference.
            getPreferenceScreen().removeAll();
            addPreferencesFromResource(R.xml.app_settings);
        }
    }

    private void setupMenu() {
        final MenuProvider mMenuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Whatever the menu already holds is removed before the shared overflow items are
                // added.
                menu.clear();

                try {
                    Logger.d(LOG_TAG1, LOG_TAG2, "onPrepareOptionsMenu()");

                    final Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    OverflowMenuHelper.addCommonMenuItems(menu, context);
                } catch (Exception exception) {
                    Logger.e(LOG_TAG1, LOG_TAG2, exception);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                // Any item that OverflowMenuHelper does not handle returns false, so other menu
                // providers or the activity can handle it.
                if (OverflowMenuHelper.handleCommonMenuItem(AppSettingsFragment.this, item.getItemId())) {
                    return true;
                }

                return false;
            }
        };

        if (getActivity() != null) {
            // getViewLifecycleOwner only exists once the view is created, which is why this is
            // called from onViewCreated. The provider is active only while that lifecycle is at
            // least RESUMED and is removed when the view is destroyed.
            getActivity().addMenuProvider(mMenuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
    }

    /**
     * 초기화 선택지 다이얼로그를 표시한다.
     * 전체 초기화 또는 카테고리별 개별 체크박스를 제공한다.
     */
    private void showRestoreDefaultsDialog() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showRestoreDefaultsDialog()");
        // The dialog needs an attached fragment for getResources and getString. A click that
        // arrives after detachment is ignored.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // The dp values are converted to pixels with the display density and truncated by the int
        // cast. Example: at density 2.625, 20 dp gives 52 px and 12 dp gives 31 px.
        final int pLR = (int) (20 * getResources().getDisplayMetrics().density);
        final int pTop = (int) (12 * getResources().getDisplayMetrics().density);
        final int marginBottom = (int) (4 * getResources().getDisplayMetrics().density);

        Context context = getContext();
        if (context == null) {
            return;
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pLR, pTop, pLR, 0);

        // 전체 초기화 체크박스
        CheckBox cbAll = new CheckBox(context);
        cbAll.setText(R.string.text_restore_all);
        cbAll.setChecked(true);
        cbAll.setTextSize(16);
        cbAll.setPadding(0, 0, 0, marginBottom);
        layout.addView(cbAll);

        // 구분선
        View divider = new View(context);
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * getResources().getDisplayMetrics().density));
        dividerParams.setMargins(0, marginBottom, 0, marginBottom);
        layout.addView(divider, dividerParams);

        // 카테고리별 체크박스
        CheckBox cbTheme = createCheckBox(getString(R.string.text_restore_category_theme));
        CheckBox cbFileView = createCheckBox(getString(R.string.text_restore_category_file_view));
        CheckBox cbStatusbar = createCheckBox(getString(R.string.text_restore_category_statusbar));
        CheckBox cbText = createCheckBox(getString(R.string.text_restore_category_text));
        CheckBox cbShow = createCheckBox(getString(R.string.text_restore_category_show));

        // This one array is shared by the master listener, each category listener and the OK
        // handler, so all of them see the same five boxes.
        CheckBox[] allBoxes = new CheckBox[]{cbTheme, cbFileView, cbStatusbar, cbText, cbShow};
        for (CheckBox cb : allBoxes) {
            cb.setPadding(0, 0, 0, marginBottom);
            layout.addView(cb);
        }

        // 전체 초기화 체크 시 모든 카테고리 체크
        cbAll.setOnCheckedChangeListener((buttonView, isChecked) ->
                setBoxesChecked(allBoxes, buttonView, isChecked));

        // 개별 카테고리 변경 시 전체 체크 상태 동기화
        for (CheckBox cb : allBoxes) {
            cb.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onCategoryCheckedChanged(cbAll, allBoxes, buttonView, isChecked));
        }

        new AlertDialog.Builder(context)
                .setTitle(R.string.text_restore_defaults)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        onRestoreConfirmed(allBoxes, cbTheme, cbFileView, cbStatusbar,
                                cbText, cbShow, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The value is read from the preferences passed in by the change callback, not from the field.
     */
    private void updateStatusbarShortcut(SharedPreferences sharedPreferences) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateStatusbarShortcut()");

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        int status;
        try {
            // A stored value that is not a number is logged and the update is abandoned.
            status = Integer.parseInt(sharedPreferences.getString("PREFERENCE_STATUSBAR_INTEGRATION",
                    "2"));
        } catch (NumberFormatException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return;
        }

        // POST_NOTIFICATIONS 권한 확인 (API 33+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && status != 0
                && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
            return;
        }

        TordaRoNotificationManager.sendNotificationForNotiLink(activity, status);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML must be inflated before findPreference below can find the click targets.
        addPreferencesFromResource(R.xml.app_settings);

        mContext = requireActivity().getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // PreferenceFragmentCompat calls onCreatePreferences from onCreate. That is early enough
        // for registerForActivityResult, which must be registered before the fragment reaches the
        // started state.
        notificationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> onNotificationPermissionResult(isGranted));

        // A preference missing from the XML gets no listener and is skipped without an error.
        Preference preferenceClearCache = findPreference("PREFERENCE_CLEAR_CACHE");
        if (preferenceClearCache != null) {
            preferenceClearCache.setOnPreferenceClickListener(preference -> onClearCachePreferenceClick(preference));
        }

        Preference preferenceRestoreDefaults = findPreference("PREFERENCE_RESTORE_DEFAULTS");
        if (preferenceRestoreDefaults != null) {
            preferenceRestoreDefaults.setOnPreferenceClickListener(preference -> onRestoreDefaultsPreferenceClick(preference));
        }
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // This unregisters the listener that onResume registered. Preference changes made while
        // the screen is paused therefore trigger no notification or theme updates from this
        // fragment.
        final SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        Objects.requireNonNull(sharedPreferences).unregisterOnSharedPreferenceChangeListener(
                this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        super.onResume();
        final SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        // The listener is registered before the loop below. A setValue there that changes the
        // stored value can therefore already call onSharedPreferenceChanged.
        Objects.requireNonNull(sharedPreferences).registerOnSharedPreferenceChangeListener(this);

        try {
            // Every stored entry is logged, but only the status bar key acts. Its ListPreference
            // is set to the stored value so the list shows the current choice.
            Map<String, ?> preferenceMap = this.sharedPreferences.getAll();
            for (Map.Entry<String, ?> preferenceEntry : preferenceMap.entrySet()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - preferenceEntry.getKey() : " + preferenceEntry.getKey());
                Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - preferenceEntry.getValue() : " + preferenceEntry.getValue());

                if ("PREFERENCE_STATUSBAR_INTEGRATION".equals(preferenceEntry.getKey())) {
                    final ListPreference listPreference = findPreference("PREFERENCE_STATUSBAR_INTEGRATION");
                    if (listPreference != null && preferenceEntry.getValue() != null) {
                        listPreference.setValue(preferenceEntry.getValue().toString());
                    } else {
                        Logger.d(LOG_TAG1, LOG_TAG2, "PREFERENCE_STATUSBAR_INTEGRATION or preferenceEntry.getValue() is null");
                    }
                }
            }
        } catch (Exception exception) {
            Logger.e(LOG_TAG1, LOG_TAG2, exception);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onSharedPreferenceChanged() - key : " + key);

        // Both keys are checked independently, so each key runs only its own handler.
        if ("PREFERENCE_STATUSBAR_INTEGRATION".equals(key)) {
            updateStatusbarShortcut(sharedPreferences);
        }

        if ("PREFERENCE_THEME_MODE".equals(key)) {
            // If the key is missing, "system" is used, the same value performRestore writes.
            String themeMode = sharedPreferences.getString("PREFERENCE_THEME_MODE",
                    "system");
            ThemeHelper.applyTheme(themeMode);
        }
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

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("FILE_AppSettingsFragment", "FILE_AppSettingsFragment");

        // setupMenu must run here and not earlier, because it needs the view lifecycle owner that
        // exists only once the view is created.
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.pref_screen_bg));

        setupMenu();

        view.setFitsSystemWindows(true);
    }
}
