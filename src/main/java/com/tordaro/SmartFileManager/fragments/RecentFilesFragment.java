/*
 * Shows files from the device media index that were added within a chosen time window, filtered by
 * MIME category, grouped under per-day header rows and narrowed by a typed or spoken search.
 * Spinner positions pass through getDateFilter and getTypeFilter into loadRecentFiles, which
 * queries MediaStore, builds recentFilesList with header rows and then calls filterFiles to refill
 * filteredFilesList, the list the RecentFilesAdapter displays. Filter positions are kept in
 * default SharedPreferences, and arguments from newInstance override and overwrite them. Per-file
 * options (open with, rename, delete) and an adapter-driven multi-select action mode change both
 * lists and the media index, then recompute the summary text. Lifecycle callbacks also drive a
 * bottom banner, screen-view logging and the host activity's title and drawer state.
 */
package com.tordaro.SmartFileManager.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.adapters.RecentFilesAdapter;
import com.tordaro.SmartFileManager.classes.FileData;
import com.tordaro.SmartFileManager.utils.AdmobBannerManager;
import com.tordaro.SmartFileManager.utils.CommonUtils;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.utils.Logger;
import com.tordaro.SmartFileManager.utils.SmartAppsUtils;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The host must be a MainActivity that is also an AppCompatActivity: onResume casts both the
 * context and the activity to MainActivity, and startActionMode casts the activity to
 * AppCompatActivity.
 */
public class RecentFilesFragment extends Fragment {
    private static final String LOG_TAG1 = "RecentFilesFragment";
    private static final String LOG_TAG2 = "FM";
    /**
     * Argument keys read in onCreateView. When present they take priority over the saved
     * preference, and they are then written back into preferences so later instances without
     * arguments keep the same filters.
     */
    public static final String ARG_DATE_FILTER_POSITION = "date_filter_position";
    public static final String ARG_TYPE_FILTER_POSITION = "type_filter_position";
    /**
     * Created lazily inside the runnable posted from onViewCreated, so it is still null before the
     * first post runs; onResume, onPause and onDestroy check for null before using it.
     */
    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private FrameLayout adContainerView;
    /**
     * Shared by the write-storage request in onCreate and the read-storage request in
     * onCreateView; the audio permission request uses the literal code 1 instead.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    private RecyclerView recyclerView;
    /**
     * This exact list instance is handed to the adapter in onCreateView, so filterFiles and the
     * delete methods clear, fill and remove from it in place rather than assigning a new list; a
     * new list would not be seen by the adapter.
     */
    private List<FileData> filteredFilesList;
    private RecentFilesAdapter recentFilesAdapter;
    private TextView fileSummaryTextView;
    private AppCompatSpinner dateFilterSpinner, typeFilterSpinner;

    private EditText searchEditText;
    private ImageButton voiceInputButton, clearButton;
    private ActivityResultLauncher<Intent> voiceInputLauncher;

    // ===== Action Mode / Multi-Select =====
    private ActionMode actionMode;
    /**
     * Mirrors whether an action mode is active: set true in startActionMode, set false in
     * finishActionMode and onDestroyActionMode, and read by onBackPressed to decide whether a back
     * press is consumed.
     */
    private boolean isMultiSelectMode = false;
    private MenuItem deleteMenuItem;

    /**
     * Full result of the last query, flattened as a header row followed by that day's files for
     * each day. filterFiles copies from it, and the FileData objects are shared by reference with
     * filteredFilesList.
     */
    private List<FileData> recentFilesList;

    /**
     * Assigned in onCreate; onCreateView, loadFilterPreferences and saveFilterPreferences all read
     * it, so it must exist before the view is created.
     */
    SharedPreferences prefsDefault;

    /**
     * Spinner index for the time window. The effective default comes from the preference reads (1,
     * the seven-day window in getDateFilter), not from this initializer.
     */
    int mDateFilterPosition = 0;
    /**
     * Spinner index for the file-type filter; 0 maps to the empty type string, which accepts every
     * file.
     */
    int mTypeFilterPosition = 0;

    public RecentFilesFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both positions as arguments so they outlive recreation of the fragment. onCreateView
     * reads them, persists them under the preference keys, and uses them for the initial spinner
     * selection and query.
     */
    public static RecentFilesFragment newInstance(int dateFilterPosition, int typeFilterPosition) {
        Logger.d(LOG_TAG1, LOG_TAG2, "newInstance() - dateFilterPosition:" + dateFilterPosition);
        Logger.d(LOG_TAG1, LOG_TAG2, "newInstance() - typeFilterPosition:" + typeFilterPosition);

        RecentFilesFragment fragment = new RecentFilesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATE_FILTER_POSITION, dateFilterPosition);
        args.putInt(ARG_TYPE_FILTER_POSITION, typeFilterPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Function to launch the voice input activity
     */
    private void startVoiceInput() {
        Logger.d(LOG_TAG1, LOG_TAG2, "startVoiceInput()");

        // Free-form language model in the device locale, with the search hint reused as the
        // prompt. The recognized text comes back through voiceInputLauncher, whose callback
        // (registered in onCreate) writes the first match into the search box.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.text_search_hint));
        try {
            voiceInputLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Object[] args = new Object[1];
            Toast.makeText(requireContext(), R.string.text_speech_recognition_not_supported, Toast.LENGTH_SHORT).show();
            args[0] = "Speech recognition not supported" + e;
            Logger.e(LOG_TAG1, LOG_TAG2, args);
        }
    }

    /**
     * Filters the recent files list based on the search query.
     *
     * @param query The query to filter files
     */
    private void filterFiles(String query) {
        Logger.d(LOG_TAG1, LOG_TAG2, "filterFiles() - query:" + query);

        // The list is cleared first so repeated calls, one per keystroke, never accumulate rows
        // from earlier queries.
        filteredFilesList.clear();
        long totalSize = 0; // total size of matched files
        int totalFileCount = 0; // ✅ 파일 개수 직접 계산용 변수

        // The empty-query branch copies every row, headers included, and leaves the summary text
        // untouched, so it keeps whatever loadRecentFiles or updateFileSummary last wrote.
        if (query.isEmpty()) {
            // If the query is empty, show all files
            filteredFilesList.addAll(recentFilesList);
        } else {
            // Filter files based on the query
            for (FileData item : recentFilesList) {
                // Case-insensitive substring match on the display name. Header rows have a null
                // name and are skipped, so a non-empty query shows only file rows with no date
                // headers. Example: query "IMG" lowercases to "img" and matches "img_0042.jpg".
                if (item.getName() != null && item.getName().toLowerCase().contains(query.toLowerCase())) {
                    filteredFilesList.add(item);
                    // Only matched files add to the size and count, so the summary describes the
                    // filtered view rather than the full load.
                    totalSize += item.getSize();
                    totalFileCount++; // ✅ 직접 파일 개수 카운트
                }
            }

            // ✅ NumberFormat을 사용하여 파일 개수를 숫자 형식으로 포맷팅
            String formattedFileCount = NumberFormat.getInstance(Locale.getDefault()).format(totalFileCount);
            // The summary format string takes the formatted count first and the readable size
            // second; loadRecentFiles and updateFileSummary fill the same placeholders in the same
            // order.
            fileSummaryTextView.setText(String.format(getString(R.string.text_file_summary), formattedFileCount, getReadableFileSize(totalSize)));
        }

        // The query is set on the adapter before the refresh so the rebinding rows already see the
        // new value.
        recentFilesAdapter.setQuery(query); // Pass the query to the adapter
        // A full refresh is used because the list contents were replaced wholesale, not changed at
        // known positions.
        recentFilesAdapter.notifyDataSetChanged();
    }

    private void loadFilterPreferences() {
        // The preference keys and defaults (1 and 0) must stay identical to those used in
        // saveFilterPreferences and onCreateView, or the three paths would disagree about the
        // current filters.
        mDateFilterPosition = prefsDefault.getInt("PREFERENCE_DATE_FILTER_POSITION", 1);
        mTypeFilterPosition = prefsDefault.getInt("PREFERENCE_TYPE_FILTER_POSITION", 0);

        Logger.d(LOG_TAG1, LOG_TAG2, "loadFilterPreferences() - mDateFilterPosition:" + mDateFilterPosition);
        Logger.d(LOG_TAG1, LOG_TAG2, "loadFilterPreferences() - typeFilterPosition:" + mTypeFilterPosition);

        // Set the saved filter positions
        dateFilterSpinner.setSelection(mDateFilterPosition);
        typeFilterSpinner.setSelection(mTypeFilterPosition);

        // Reload files with the saved filters
        loadRecentFiles(getDateFilter(mDateFilterPosition), getTypeFilter(mTypeFilterPosition));
    }

    /**
     * Save the selected filter positions to SharedPreferences.
     *
     * @param dateFilterPosition The selected date filter position
     * @param typeFilterPosition The selected file type filter position
     */
    private void saveFilterPreferences(int dateFilterPosition, int typeFilterPosition) {
        Logger.d(LOG_TAG1, LOG_TAG2, "saveFilterPreferences() - dateFilterPosition:" + dateFilterPosition);
        Logger.d(LOG_TAG1, LOG_TAG2, "saveFilterPreferences() - typeFilterPosition:" + typeFilterPosition);

        // The fields are updated as well as the stored values, so later reads of
        // mDateFilterPosition and mTypeFilterPosition match what was just saved.
        mDateFilterPosition = dateFilterPosition;
        mTypeFilterPosition = typeFilterPosition;

        SharedPreferences.Editor editor = prefsDefault.edit();
        editor.putInt("PREFERENCE_DATE_FILTER_POSITION", mDateFilterPosition);
        editor.putInt("PREFERENCE_TYPE_FILTER_POSITION", mTypeFilterPosition);

        // apply() updates the in-memory preference values at once and writes to disk in the
        // background, so a refreshFragment right after a spinner change already reads the new
        // positions.
        editor.apply(); // Use apply() to commit changes asynchronously
    }

    /**
     * Loads recent files based on the selected date and type filters.
     * Groups files by formatted date and adds date headers.
     *
     * @param dateFilter The date filter in string format (e.g., timestamp in seconds).
     * @param typeFilter The type filter string.
     */
    private void loadRecentFiles(String dateFilter, String typeFilter) {
        // Expects dateFilter as epoch seconds in string form (from getDateFilter) and typeFilter
        // as one of the keys returned by getTypeFilter.
        Logger.d(LOG_TAG1, LOG_TAG2, "loadRecentFiles() - dateFilter:" + dateFilter);
        Logger.d(LOG_TAG1, LOG_TAG2, "loadRecentFiles() - typeFilter:" + typeFilter);

        ContentResolver contentResolver = getContext().getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        // DATE_ADDED is stored in seconds and compared against the bound cutoff. Rows with a null
        // display name, path or MIME type are excluded by the query itself, so every mimeType that
        // reaches isFileTypeMatch from here is non-null.
        String selection = MediaStore.Files.FileColumns.DATE_ADDED + ">=?" +
                " AND " + MediaStore.Files.FileColumns.DISPLAY_NAME + " IS NOT NULL" +
                " AND " + MediaStore.Files.FileColumns.DATA + " IS NOT NULL" +
                " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " IS NOT NULL";
        // The cutoff is passed as a bound argument instead of being concatenated. Example:
        // position 1 yields the current time in seconds minus 604800, the number of seconds in
        // seven days.
        String[] selectionArgs = new String[]{dateFilter};
        // Newest first; because rows are appended to their day's list in cursor order, each day's
        // files also stay newest first.
        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";

        // A null projection returns every column, which is why each needed column index is looked
        // up by name below.
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, sortOrder);

        // The list is cleared before the null-cursor check, so a null cursor leaves an empty list
        // and a summary of zero files and "0 B".
        recentFilesList.clear();

        int totalFileCount = 0;
        long totalFileSize = 0;
        // Use a TreeMap to maintain sorted order by date (descending)
        Map<String, List<FileData>> groupedFiles = new TreeMap<>(Collections.reverseOrder());

        if (cursor != null) {
            try {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing;
                // the catch below logs it and the method continues with whatever was grouped so
                // far.
                int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
                int dateAddedColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED);
                int mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);

                // Formatting uses the device's default time zone, so files are grouped by local
                // calendar day.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                while (cursor.moveToNext()) {
                    String fileName = cursor.getString(nameColumn);
                    String filePath = cursor.getString(pathColumn);
                    long fileSize = cursor.getLong(sizeColumn);
                    long dateAddedTimestamp = cursor.getLong(dateAddedColumn);
                    String mimeType = cursor.getString(mimeTypeColumn);

                    // The type filter is applied in Java rather than in SQL, so every row in the
                    // date window is read and the non-matching ones are dropped here.
                    if (isFileTypeMatch(mimeType, typeFilter)) {
                        // Format the date
                        Date date = new Date(dateAddedTimestamp * 1000L);
                        String formattedDate = dateFormat.format(date);

                        // Create FileData object with 6 arguments
                        FileData fileData = new FileData(fileName, filePath, fileSize, dateAddedTimestamp, mimeType, formattedDate);

                        // Group by formatted date
                        groupedFiles.putIfAbsent(formattedDate, new ArrayList<>());
                        groupedFiles.get(formattedDate).add(fileData);

                        // The count and size accumulate only for rows that passed the type filter;
                        // they feed the summary written after the loop.
                        totalFileCount++;
                        totalFileSize += fileSize;
                    }
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Error while loading recent files: " + e);
            } finally {
                // The finally block closes the cursor on both the normal and the exception path.
                cursor.close();
            }
        }

        // Update the summary TextView
        String formattedFileCount = NumberFormat.getInstance(Locale.getDefault()).format(totalFileCount);
        fileSummaryTextView.setText(String.format(getString(R.string.text_file_summary), formattedFileCount, getReadableFileSize(totalFileSize)));

        // Populate the recent files list with grouped files
        for (Map.Entry<String, List<FileData>> entry : groupedFiles.entrySet()) {
            List<FileData> files = entry.getValue();
            if (files != null && !files.isEmpty()) {
                // Add a header item (null type) to represent the date
                FileData headerData = new FileData(
                        null,
                        null,
                        0,
                        0,
                        null,
                        entry.getKey()
                );
                recentFilesList.add(headerData);

                // Add all files under this date
                recentFilesList.addAll(files);
            }
        }

        // Apply any active text filter
        filterFiles(searchEditText.getText().toString());
    }

    // ===== [MULTI-SELECT] Single Delete File =====
    private void deleteFile(int position, FileData fileData) {
        try {
            File file = new File(fileData.getPath());
            // File.delete reports failure by returning false; exceptions such as SecurityException
            // fall to the catch below, and both paths show the same failure toast.
            if (file.delete()) {
                // Remove from both lists
                filteredFilesList.remove(position);
                recentFilesList.remove(fileData);
                // A single-item removal notice lets the list animate without rebinding every row.
                recentFilesAdapter.notifyItemRemoved(position);

                // Update summary
                updateFileSummary();

                // Show success message
                Toast.makeText(requireContext(),
                        getString(R.string.text_delete_success),
                        Toast.LENGTH_SHORT).show();

                // Update MediaStore
                deleteFromMediaStore(fileData.getPath());
            } else {
                Toast.makeText(requireContext(),
                        getString(R.string.text_delete_fail),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error deleting file: " + e);
            Toast.makeText(requireContext(),
                    getString(R.string.text_delete_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // ===== [MULTI-SELECT] Rename File =====
    private void renameFile(int position, FileData fileData, String newName) {
        try {
            File oldFile = new File(fileData.getPath());
            // The new file goes in the same directory as the old one, with the user's text used as
            // the file name.
            File newFile = new File(oldFile.getParent(), newName);

            // An existing target is refused before renameTo is attempted, so a rename never
            // silently replaces another file.
            if (newFile.exists()) {
                Toast.makeText(requireContext(),
                        getString(R.string.text_same_name_exists),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (oldFile.renameTo(newFile)) {
                // Update the FileData object
                fileData.setName(newName);
                fileData.setPath(newFile.getAbsolutePath());

                recentFilesAdapter.notifyItemChanged(position);

                Toast.makeText(requireContext(),
                        getString(R.string.text_rename_success),
                        Toast.LENGTH_SHORT).show();

                // Update MediaStore
                updateMediaStore(oldFile.getAbsolutePath(), newFile.getAbsolutePath());
            } else {
                Toast.makeText(requireContext(),
                        getString(R.string.text_rename_fail),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error renaming file: " + e);
            Toast.makeText(requireContext(),
                    getString(R.string.text_rename_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces this fragment in its own container with a new instance created from the class and
     * null arguments. Because there are no arguments, the new instance's onCreateView takes its
     * filter positions from preferences, which the spinner listener keeps current.
     */
    private void refreshFragment() {
        // 현재 Fragment 다시 생성하여 새로고침
        String currentTag = this.getClass().getSimpleName();

        getParentFragmentManager().beginTransaction()
                .replace(getId(), this.getClass(), null, currentTag)
                .commit();
    }

    /**
     * Item ids for the menu built in code by setupMenu; onMenuItemSelected compares against these
     * values.
     */
    private static final int MENU_REFRESH = 1009;
    private static final int MENU_RECOMMEND = 1008;

    /**
     * Called from onViewCreated, when getViewLifecycleOwner is available. Its provider, and the
     * one added in onCreateView, are both attached to the activity's menu host with refresh
     * handlers that call refreshFragment.
     */
    private void setupMenu() {
        // MenuProvider 사용
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Removes every item already in the menu at this point of the creation pass, so
                // only the items added here and by any later providers remain.
                menu.clear();

                // 새로고침 버튼 (첫 번째 아이템이므로 추천보다 위에 표시)
                menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE,
                                CommonUtils.stringFirstUpper(getString(R.string.text_refresh)))
                        .setIcon(R.drawable.ic_refresh_24px)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                // 추천 메뉴 (두 번째 아이템)
                menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE,
                        CommonUtils.stringFirstUpper(getString(R.string.text_share_recommend)));
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();

                if (itemId == MENU_RECOMMEND) {
                    SmartAppsUtils.linkAppShare(requireActivity());
                    return true;
                } else if (itemId == MENU_REFRESH) {
                    RecentFilesFragment.this.refreshFragment();
                    return true;
                }

                // Returning false for other ids lets other menu providers and the activity handle
                // them.
                return false;
            }
        };

        // Fragment 생명주기 자동 관리
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Converts a file size in bytes to a human-readable format.
     *
     * @param size The file size in bytes.
     * @return A formatted string representing the size (e.g., KB, MB, GB).
     */
    private String getReadableFileSize(long size) {
        Logger.d(LOG_TAG1, LOG_TAG2, "getReadableFileSize() - size:" + size);
        // Zero and negative sizes return early, which also keeps Math.log10 away from zero and
        // negative inputs.
        if (size <= 0) {
            return "0 B";
        }

        // Define size units
        final String[] units = {"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        // Sizes of 1024^5 bytes or more give index 5, past "TB", and fall back to the unknown-size
        // string instead of indexing past the array.
        if (digitGroups < 0 || digitGroups >= units.length) {
            return getString(R.string.text_size_unknown);
        }

        // Uses the default locale, so the decimal separator follows the device, for example "1,5
        // KB" in many European locales.
        return String.format(Locale.getDefault(), "%.1f %s", size / Math.pow(1024, digitGroups), units[digitGroups]);
    }

    /**
     * Updates the MediaStore after a file is renamed
     */
    private void updateMediaStore(String oldPath, String newPath) {
        try {
            // Delete from MediaStore with old path
            deleteFromMediaStore(oldPath);

            // Add file to MediaStore with new path
            MediaScannerConnection.scanFile(
                    requireContext(),
                    new String[]{newPath},
                    null,
                    (path, uri) -> {
                        Logger.d(LOG_TAG1, LOG_TAG2, "MediaStore updated: " + path);
                    }
            );
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error updating MediaStore: " + e);
        }
    }

    /**
     * Deletes the specified file from the MediaStore.
     *
     * @param path The path of the file to delete from MediaStore.
     */
    private void deleteFromMediaStore(String path) {
        // Delete the file from MediaStore
        try {
            ContentResolver resolver = requireContext().getContentResolver();
            Uri filesUri = MediaStore.Files.getContentUri("external");
            resolver.delete(filesUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Error deleting from MediaStore: " + e);
        }
    }

    /**
     * Called when a file is selected; currently does nothing.
     *
     * @param path The path of the selected file.
     */
    private void openFileInNewFragment(String path) {
    }

    // File Handling Methods

    // ===== [MULTI-SELECT] 롱클릭 시 로그만 남김 =====
    private void handleFileLongClick(String path) {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleFileLongClick - multi-select only: " + path);
    }

    /**
     * Filters files based on the selected file type.
     *
     * @param mimeType The MIME type of the file.
     * @param type     The selected file type.
     * @return true if the file matches the type, false otherwise.
     */
    private boolean isFileTypeMatch(String mimeType, String type) {
        switch (type) {
            case "image/":
                return mimeType != null && mimeType.startsWith("image/");
            case "audio/":
                return mimeType != null && mimeType.startsWith("audio/");
            case "video/":
                return mimeType != null && mimeType.startsWith("video/");
            // This case does not check an "application/" prefix; it delegates to isDocumentFile,
            // so "text/plain" and "text/csv" also count as documents.
            case "application/":
                // Covers PDF, MS Office, Text files, etc.
                return mimeType != null && isDocumentFile(mimeType);
            case "application/vnd.android.package-archive":
                return mimeType != null && mimeType.equals("application/vnd.android.package-archive");
            case "compressed":
                // Covers ZIP, RAR, 7z, TAR, GZIP, etc.
                return mimeType != null && isCompressedFile(mimeType);
            // "Other" is defined as the complement of the categories above it: a type is accepted
            // only when the image, audio, video, document, APK and compressed tests all fail.
            case "other":
                // Covers any file type not classified above
                if (mimeType == null) return true;
                return !mimeType.startsWith("image/") &&
                        !mimeType.startsWith("audio/") &&
                        !mimeType.startsWith("video/") &&
                        !(mimeType.startsWith("application/") && isDocumentFile(mimeType)) &&
                        !mimeType.equals("application/vnd.android.package-archive") &&
                        !isCompressedFile(mimeType);
            // The "All" position maps to the empty string, which accepts every file regardless of
            // MIME type.
            case "": // No specific type selected
                return true;
            default:
                // Handle specific MIME types if needed
                return mimeType != null &&
                        ((type.equals("image/") && mimeType.startsWith("image/")) ||
                                (type.equals("audio/") && mimeType.startsWith("audio/")) ||
                                (type.equals("video/") && mimeType.startsWith("video/")) ||
                                (type.equals("application/") && isDocumentFile(mimeType)) ||
                                (type.equals("application/vnd.android.package-archive") && mimeType.equals("application/vnd.android.package-archive")));
        }
    }

    /**
     * Checks if the MIME type is a compressed file type.
     *
     * @param mimeType The MIME type of the file.
     * @return true if compressed, false otherwise.
     */
    private boolean isCompressedFile(String mimeType) {
        return mimeType != null && (
                mimeType.equals("application/zip") ||
                        mimeType.equals("application/x-zip-compressed") ||
                        mimeType.equals("application/x-rar-compressed") ||
                        mimeType.equals("application/x-7z-compressed") ||
                        mimeType.equals("application/x-tar") ||
                        mimeType.equals("application/gzip") ||
                        mimeType.equals("application/x-gzip")
        );
    }

    /**
     * Checks if the MIME type is a document type (PDF, MS Office, Text, etc.).
     *
     * @param mimeType The MIME type of the file.
     * @return true if it's a document, false otherwise.
     */
    private boolean isDocumentFile(String mimeType) {
        return mimeType != null && (
                mimeType.equals("application/pdf") ||
                        mimeType.equals("application/msword") ||
                        mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") ||
                        mimeType.equals("application/vnd.ms-excel") ||
                        mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") ||
                        mimeType.equals("application/vnd.ms-powerpoint") ||
                        mimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation") ||
                        mimeType.equals("text/plain") ||
                        mimeType.equals("text/csv")
        );
    }

    /**
     * Retrieves the corresponding MIME type based on the selected type filter.
     *
     * @param typeFilter The selected file type.
     * @return The corresponding MIME type string.
     */
    private String getTypeFilter(int typeFilter) {
        Logger.d(LOG_TAG1, LOG_TAG2, "getTypeFilter() - position:" + typeFilter);

        switch (typeFilter) {
            case 1: // Images
                return "image/";
            case 2: // Audio
                return "audio/";
            case 3: // Video
                return "video/";
            case 4: // Documents
                return "application/";
            case 5: // APK
                return "application/vnd.android.package-archive";
            case 6: // Compressed
                return "compressed";
            case 7: // Other
                return "other";
            case 0: // All
            default:
                return "";
        }
    }

    /**
     * Retrieves the corresponding date filter timestamp based on the selected duration.
     *
     * @param dateFilter The selected date filter.
     * @return The corresponding timestamp in seconds.
     */
    private String getDateFilter(int dateFilter) {
        Logger.d(LOG_TAG1, LOG_TAG2, "getDateFilter() - position:" + dateFilter);

        Calendar calendar = Calendar.getInstance();
        switch (dateFilter) {
            case 0:
                calendar.add(Calendar.DAY_OF_YEAR, -3);
                break;
            case 1:
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                break;
            case 2:
                calendar.add(Calendar.MONTH, -1);
                break;
            case 3:
                calendar.add(Calendar.MONTH, -2);
                break;
            case 4:
                calendar.add(Calendar.MONTH, -3);
                break;
            case 5:
                calendar.add(Calendar.MONTH, -6);
                break;
            case 6:
                calendar.add(Calendar.YEAR, -1);
                break;
            case 7:
                calendar.add(Calendar.YEAR, -2);
                break;
            case 8:
                calendar.add(Calendar.YEAR, -3);
                break;
            case 9:
                calendar.add(Calendar.YEAR, -5);
                break;
            case 10:
                calendar.add(Calendar.YEAR, -20);
                break;
            default:
                // No adjustment for other positions
                break;
        }

        // Integer division truncates to whole seconds, matching the unit of DATE_ADDED used in the
        // query.
        return String.valueOf(calendar.getTimeInMillis() / 1000); // Convert milliseconds to seconds
    }

    /**
     * Determines the MIME type of a file based on its path.
     *
     * @param path The file path.
     * @return The MIME type as a string, or null if not found.
     */
    private String getMimeType(String path) {
        // Performs the same extension lookup as the first two steps of showOpenWithDialog, so the
        // fallback call there returns the same result as the first attempt.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    // Fragment Lifecycle Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        super.onCreate(savedInstanceState);

        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());

        // Request record audio permission for voice search
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }

        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }

        // Initialize SharedPreferences
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // Initialize the voice input launcher
        voiceInputLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only a successful result with data is used. Setting the text already triggers the
            // TextWatcher's filterFiles, and the explicit call after it filters again with the
            // same query.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                ArrayList<String> matches = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (matches != null && !matches.isEmpty()) {
                    searchEditText.setText(matches.get(0));
                    filterFiles(matches.get(0));
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_recent_files, container, false);

        // Set up the Toolbar Menus using MenuProvider
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.menu_recent_files, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                //Handle item selection
                int itemId = menuItem.getItemId();

                if (itemId == R.id.action_refresh) {
                    refreshFragment(); // Calls the refreshFragment method
                    return true;
                }

                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        // Initialize the RecyclerView
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Initialize the list of recent files
        recentFilesList = new ArrayList<>();
        filteredFilesList = new ArrayList<>();
        // The adapter keeps a reference to filteredFilesList, so every change to that list below
        // is followed by a notify call on the adapter.
        recentFilesAdapter = new RecentFilesAdapter(
                filteredFilesList, // Pass the filtered files list
                getContext(),
                // FileSelectedListener: open file
                fullPath -> {
                    openFileInNewFragment(fullPath);
                },
                // FileLongClickListener: handle long click
                fullPath -> {
                    handleFileLongClick(fullPath);
                },
                // OptionsListener: Show options menu on more options icon click
                (anchorView, position, fileData) -> {
                    showFileOptionsMenu(anchorView, position, fileData);

                },
                // SelectionListener
                new RecentFilesAdapter.OnItemSelectionListener() {
                    @Override
                    public void onItemSelectionChanged(int position, boolean isSelected) {
                        // ItemSelection 실시간 업데이트
                        updateActionModeTitle(); // 선택 개수 변경 시 타이틀 업데이트
                    }

                    @Override
                    public void onMultiSelectModeChanged(boolean isMultiSelect) {
                        // The fragment follows the adapter's multi-select state: entering starts
                        // the support action mode, leaving finishes it and resets the flag.
                        if (isMultiSelect) {
                            startActionMode(); // 멀티선택 모드 시작
                        } else {
                            finishActionMode(); // 멀티선택 모드 종료
                        }
                    }
                }
        );
        recyclerView.setAdapter(recentFilesAdapter);

        // Initialize UI components specific to RecentFilesFragment
        fileSummaryTextView = view.findViewById(R.id.fileSummaryTextView);

        // Initialize search EditText and buttons
        searchEditText = view.findViewById(R.id.searchEditText);
        voiceInputButton = view.findViewById(R.id.buttonVoice);
        clearButton = view.findViewById(R.id.clearButton);

        // Use string resources for hints
        searchEditText.setHint(getString(R.string.text_search_hint));

        // Set up TextWatcher to filter recent files as the user types in the search bar
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter the recent files list based on the query
                filterFiles(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Initialize voice input button
        voiceInputButton.setOnClickListener(v -> startVoiceInput());

        // Initialize clear button
        clearButton.setOnClickListener(v -> {
            // Clearing the text triggers the TextWatcher, which already calls filterFiles(""); the
            // explicit call repeats the same work.
            searchEditText.setText("");
            filterFiles("");
        });

        // Initialize spinners for filtering
        dateFilterSpinner = view.findViewById(R.id.dateFilterSpinner);
        typeFilterSpinner = view.findViewById(R.id.typeFilterSpinner);

        // === Spinner 화살표 클릭 시 Spinner 열기 ===
        ImageView dateSpinnerChevron = view.findViewById(R.id.dateSpinnerChevron);
        ImageView typeSpinnerChevron = view.findViewById(R.id.typeSpinnerChevron);

        // The chevron icons forward their clicks so tapping the arrow opens the spinner dropdown
        // just as tapping the spinner does.
        dateSpinnerChevron.setOnClickListener(v -> {
            dateFilterSpinner.performClick();
        });

        typeSpinnerChevron.setOnClickListener(v -> {
            typeFilterSpinner.performClick();
        });

        // Set up adapters for spinners using string arrays
        ArrayAdapter<CharSequence> dateAdapter = ArrayAdapter.createFromResource(
                getContext(),
                R.array.text_date_filter_options,
                R.layout.style_spinner);
        dateAdapter.setDropDownViewResource(R.layout.custom_spinner_layout);
        dateFilterSpinner.setAdapter(dateAdapter);

        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(
                getContext(),
                R.array.text_type_filter_options,
                R.layout.style_spinner);
        typeAdapter.setDropDownViewResource(R.layout.custom_spinner_layout);
        typeFilterSpinner.setAdapter(typeAdapter);

        // Define the OnItemSelectedListener for both spinners
        AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Save the selected filters to SharedPreferences
                saveFilterPreferences(dateFilterSpinner.getSelectedItemPosition(), typeFilterSpinner.getSelectedItemPosition());

                // Load files based on selected date and type filters
                String dateFilterString = getDateFilter(dateFilterSpinner.getSelectedItemPosition());
                String typeFilterString = getTypeFilter(typeFilterSpinner.getSelectedItemPosition());
                loadRecentFiles(dateFilterString, typeFilterString);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        // Determine the filter positions from arguments or saved preferences
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Retrieve the filter positions from arguments
            if (arguments.containsKey(RecentFilesFragment.ARG_DATE_FILTER_POSITION)) {
                mDateFilterPosition = arguments.getInt(RecentFilesFragment.ARG_DATE_FILTER_POSITION, 1);
            } else {
                // Default to SharedPreferences if argument is not present
                mDateFilterPosition = prefsDefault.getInt("PREFERENCE_DATE_FILTER_POSITION", 1);
            }

            if (arguments.containsKey(RecentFilesFragment.ARG_TYPE_FILTER_POSITION)) {
                mTypeFilterPosition = arguments.getInt(RecentFilesFragment.ARG_TYPE_FILTER_POSITION, 0);
            } else {
                // Default to SharedPreferences if argument is not present
                mTypeFilterPosition = prefsDefault.getInt("PREFERENCE_TYPE_FILTER_POSITION", 0);
            }

            // Save the received arguments to SharedPreferences
            SharedPreferences.Editor editor = prefsDefault.edit();
            editor.putInt("PREFERENCE_DATE_FILTER_POSITION", mDateFilterPosition);
            editor.putInt("PREFERENCE_TYPE_FILTER_POSITION", mTypeFilterPosition);
            editor.apply();

        } else {
            // If no arguments are provided, use saved preferences
            mDateFilterPosition = prefsDefault.getInt("PREFERENCE_DATE_FILTER_POSITION", 1);
            mTypeFilterPosition = prefsDefault.getInt("PREFERENCE_TYPE_FILTER_POSITION", 0);
        }

        // Set the spinners to the appropriate filter positions
        dateFilterSpinner.setSelection(mDateFilterPosition, false);
        typeFilterSpinner.setSelection(mTypeFilterPosition, false);

        // Assign the listener to the spinners
        dateFilterSpinner.setOnItemSelectedListener(spinnerListener);
        typeFilterSpinner.setOnItemSelectedListener(spinnerListener);

        // Check for necessary permissions
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_CODE);
        } else {
            loadFilterPreferences();
        }

        // Reload files with the saved filters
        loadRecentFiles(getDateFilter(mDateFilterPosition), getTypeFilter(mTypeFilterPosition));

        return view;
    }

    /**
     * Handles back press for multi-select mode
     */
    public boolean onBackPressed() {
        if (isMultiSelectMode) {
            finishActionMode();
            return true; // 처리됨
        }
        return false; // 처리되지 않음
    }

    /**
     * Renders each AppInfo as an icon-and-label row for the "open with" dialog.
     */
    private class AppListAdapter extends ArrayAdapter<AppInfo> {
        private final List<AppInfo> appInfoList;
        private final Context context;

        public AppListAdapter(@NonNull Context context, @NonNull List<AppInfo> appInfoList) {
            super(context, 0, appInfoList);
            this.context = context;
            this.appInfoList = appInfoList;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Reuses the recycled row view when one is supplied and inflates a new row only when
            // it is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
            }

            AppInfo appInfo = appInfoList.get(position);

            ImageView appIconView = convertView.findViewById(R.id.appIcon);
            TextView appNameView = convertView.findViewById(R.id.appName);

            appIconView.setImageDrawable(appInfo.appIcon);
            appNameView.setText(appInfo.appName);

            return convertView;
        }
    }

    /**
     * Shows a simple choice dialog titled with the file name. The click handler maps indices 0, 1
     * and 2 to open-with, rename and delete, so it must stay aligned with the order of
     * R.array.text_file_options.
     */
    private void showFileOptionsMenu(View anchorView, int position, FileData fileData) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showFileOptionsMenu called for: " + fileData.getName() + " at position: " + position);

        // Define menu items
        final String[] options = getResources().getStringArray(R.array.text_file_options);
        try {
            new AlertDialog.Builder(requireContext())
                    .setTitle(fileData.getName())
                    .setItems(options, (dialog, which) -> {
                        switch (which) {
                            case 0: // Open with
                                showOpenWithDialog(getContext(), fileData.getPath());
                                break;
                            case 1: // Rename
                                showRenameDialog(position, fileData);
                                break;
                            case 2: // Delete
                                showDeleteConfirmDialog(position, fileData);
                                break;
                        }
                    })
                    .setNegativeButton(getString(R.string.text_cancel), (dialog, which) -> {
                        // Do nothing
                    })
                    .show();

        } catch (Exception e) {
            // The catch covers only building and showing this dialog, not the actions picked
            // later, and it reuses the delete-failed string as its message.
            Logger.e(LOG_TAG1, LOG_TAG2, "Error showing options menu: " + e.getMessage());
            Toast.makeText(requireContext(), getString(R.string.text_delete_fail), Toast.LENGTH_LONG).show();
        }
    }

    private void showOpenWithDialog(final Context context, final String path) {
        AppInfo appInfo;
        File file = new File(path);
        // Wraps the file in a content URI whose authority is the package name plus
        // ".fileprovider", which must match the provider's authority in the manifest.
        // getUriForFile throws IllegalArgumentException for files outside the provider's
        // configured paths, and this method does not catch it.
        Uri fileUri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".fileprovider",
                file);

        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The fallback repeats the same extension lookup, so a type that was null stays null and
        // the intent is sent without a MIME type.
        if (mimeType == null) {
            mimeType = getMimeType(path);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, mimeType);
        // Grants the receiving app read access to the content URI for the launched activity;
        // without it the target app could not open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager pm = context.getPackageManager();
        // Flag 0 asks for every activity that can handle the view intent, so the list can include
        // more than one app.
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, 0);

        // An empty list means no app can open this type; the user sees a toast and no dialog
        // appears.
        if (resInfoList.isEmpty()) {
            Toast.makeText(context, R.string.text_no_apps_found, Toast.LENGTH_SHORT).show();
            return;
        }

        // 현재 앱을 맨 위에 표시하도록 정렬
        resInfoList.sort((a, b) -> {
            String packageA = a.activityInfo.packageName;
            String packageB = b.activityInfo.packageName;
            if (packageA.equals("com.tordaro.SmartFileManager")) return -1;
            if (packageB.equals("com.tordaro.SmartFileManager")) return 1;
            return packageA.compareTo(packageB);
        });

        List<AppInfo> appInfoList = new ArrayList<>();
        for (ResolveInfo resInfo : resInfoList) {
            String appName = resInfo.loadLabel(pm).toString();
            Drawable appIcon = resInfo.loadIcon(pm);
            // Each entry copies the base intent, keeping its data, type and grant flag, and pins
            // it to one package, so picking a row launches that app directly with no system
            // chooser.
            Intent appIntent = new Intent(intent);
            appIntent.setPackage(resInfo.activityInfo.packageName);
            appInfo = new AppInfo(appName, appIcon, appIntent);
            appInfoList.add(appInfo);
        }

        // 다이얼로그의 타이틀 설정
        String dialogTitle = file.getName();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(dialogTitle); // 파일 이름으로 타이틀 설정

        ListAdapter adapter = new AppListAdapter(context, appInfoList);
        builder.setAdapter(adapter, (dialog, which) -> {
            // which indexes appInfoList directly, since the adapter shows the rows in exactly that
            // list's order.
            Intent selectedIntent = appInfoList.get(which).appIntent;
            context.startActivity(selectedIntent);
        });

        // 취소 버튼 추가
        builder.setNegativeButton(getString(R.string.text_cancel), (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    /**
     * Plain holder pairing a label and icon for display with the package-pinned intent launched on
     * selection.
     */
    private static class AppInfo {
        String appName;
        Drawable appIcon;
        Intent appIntent;

        AppInfo(String appName, Drawable appIcon, Intent appIntent) {
            this.appName = appName;
            this.appIcon = appIcon;
            this.appIntent = appIntent;
        }
    }

    // ===== [MULTI-SELECT] Single File Delete Confirmation Dialog =====
    private void showDeleteConfirmDialog(int position, FileData fileData) {
        // Deletion runs only from the positive button, with the position and object captured when
        // the options menu was opened.
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.text_delete_file_title))
                .setMessage(getString(R.string.text_delete_confirm_single, fileData.getName()))
                .setPositiveButton(getString(R.string.text_delete), (dialog, which) -> {
                    deleteFile(position, fileData);
                })
                .setNegativeButton(getString(R.string.text_cancel), null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    // ===== [MULTI-SELECT] Finish Action Mode =====
    private void finishActionMode() {
        // actionMode.finish() triggers onDestroyActionMode, which also clears the field, flag and
        // adapter mode. The assignments here are repeated so the reset holds even when actionMode
        // was already null.
        if (actionMode != null) {
            actionMode.finish();  // 이 호출이 자동으로 onDestroyActionMode()를 트리거함
            actionMode = null;
        }
        isMultiSelectMode = false;
        recentFilesAdapter.setMultiSelectMode(false);
        
        Logger.d(LOG_TAG1, LOG_TAG2, "Multi-select mode finished");
    }

    // ===== [MULTI-SELECT] Rename File Dialog =====
    private void showRenameDialog(int position, FileData fileData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.text_rename_file_title));

        final EditText input = new EditText(requireContext());
        input.setText(fileData.getName());

        // Select the filename part (before extension) for rename
        String name = fileData.getName();
        // Preselects the base name so typing replaces it but keeps the extension. Example:
        // "report.pdf" has its last dot at index 6, so characters 0 to 5 ("report") are selected;
        // ".nomedia" has its dot at index 0, so the whole name is selected.
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex > 0) {
            input.setSelection(0, dotIndex);
        } else {
            input.selectAll();
        }
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.text_rename_positive), (dialog, which) -> {
            // Input is trimmed, and an empty name or one equal to the current name closes the
            // dialog without renaming or showing any message.
            String newName = input.getText().toString().trim();
            if (!newName.isEmpty() && !newName.equals(fileData.getName())) {
                renameFile(position, fileData, newName);
            }
        });

        builder.setNegativeButton(getString(R.string.text_cancel), null);

        AlertDialog dialog = builder.create();
        // The dialog is shown before focus is requested, because the input field joins the window
        // only when the dialog is shown.
        dialog.show();

        // Set focus on input field
        input.requestFocus();
    }

    // ===== [MULTI-SELECT] Start Action Mode =====
    private void startActionMode() {
        // The null check stops a second action mode from starting while one is already running;
        // the title is then set from the current selection count.
        if (actionMode == null) {
            isMultiSelectMode = true;
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(actionModeCallback);
            updateActionModeTitle();
        }
    }

    // ===== [MULTI-SELECT] ActionMode Callback =====
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate menu for multi-select mode
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select, menu);
            // Kept from the inflated multi-select menu at creation time; clicks are dispatched by
            // id in onActionItemClicked.
            deleteMenuItem = menu.findItem(R.id.action_delete_selected);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed during prepare.
            return false; // Return true if menu was updated
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();

            if (id == R.id.action_delete_selected) {
                showMultiDeleteConfirmDialog();
                return true;
            } else if (id == R.id.action_cancel_selection) {
                // ===== [MULTI-SELECT] 선택 해제 버튼 처리 =====
                cancelMultiSelectMode();
                return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs for both programmatic finish() calls and system dismissal such as the close
            // button, so the fragment and adapter leave multi-select either way.
            actionMode = null;
            isMultiSelectMode = false;
            recentFilesAdapter.setMultiSelectMode(false);
        }
    };

    private void updateActionModeTitle() {
        if (actionMode != null) {
            // The count comes from the adapter's selected positions; with no action mode running,
            // nothing is updated.
            int count = recentFilesAdapter.getSelectedPositions().size();
            actionMode.setTitle(getString(R.string.text_selection_count, count));
        }
    }

    // ===== [MULTI-SELECT] Cancel Multi Select Mode =====
    private void cancelMultiSelectMode() {
        // Clears the adapter selections first, then ends the action mode, then confirms to the
        // user with a toast.
        Logger.d(LOG_TAG1, LOG_TAG2, "cancelMultiSelectMode called");

        // 선택 해제
        recentFilesAdapter.clearSelections();

        // 멀티 선택 모드 완전 종료
        finishActionMode();

        // 사용자에게 피드백
        Toast.makeText(requireContext(),
            getString(R.string.text_selection_cleared),
            Toast.LENGTH_SHORT).show();
    }

    // ===== [MULTI-SELECT] Multi Delete Confirmation Dialog =====
    private void showMultiDeleteConfirmDialog() {
        // An empty selection shows a toast and returns without opening a confirmation dialog.
        List<FileData> selectedFiles = recentFilesAdapter.getSelectedFiles();
        if (selectedFiles.isEmpty()) {
            Toast.makeText(requireContext(),
                    getString(R.string.text_no_selection),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.text_delete_file_title))
                .setMessage(getString(R.string.text_delete_confirm_multi, selectedFiles.size()))
                .setPositiveButton(getString(R.string.text_delete), (dialog, which) -> {
                    deleteSelectedFiles();
                })
                .setNegativeButton(getString(R.string.text_cancel), null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    // ===== [MULTI-SELECT] Delete Selected Files =====
    private void deleteSelectedFiles() {
        // Selections are read before finishActionMode resets the adapter's multi-select state.
        // Example: with three files selected and one failing to delete, the result toast reports 2
        // succeeded and 1 failed.
        List<FileData> selectedFiles = recentFilesAdapter.getSelectedFiles();
        int successCount = 0;
        int failCount = 0;

        for (FileData file : selectedFiles) {
            try {
                File fileToDelete = new File(file.getPath());
                if (fileToDelete.delete()) {
                    // Remove from both lists
                    filteredFilesList.remove(file);
                    recentFilesList.remove(file);
                    deleteFromMediaStore(file.getPath());
                    successCount++;
                } else {
                    failCount++;
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Error deleting file: " + file.getPath() + " - " + e);
                failCount++;
            }
        }

        // Clean up
        finishActionMode();
        // A full refresh is used because the removals can be scattered across many positions.
        recentFilesAdapter.notifyDataSetChanged();
        updateFileSummary();

        // Show result
        String message = getString(R.string.text_delete_result, successCount, failCount);
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }

    // ===== [MULTI-SELECT] Update File Summary =====
    private void updateFileSummary() {
        // Recomputes the summary from the currently displayed list, counting only rows whose
        // getType() is non-null. Example: a header, a 2 MB file and a 1 MB file give a count of 2
        // and "3.0 MB".
        long totalSize = 0;
        int totalFileCount = 0;

        for (FileData item : filteredFilesList) {
            if (item.getType() != null) { // 헤더가 아닌 실제 파일만
                totalSize += item.getSize();
                totalFileCount++;
            }
        }

        String formattedFileCount = NumberFormat.getInstance(Locale.getDefault()).format(totalFileCount);
        fileSummaryTextView.setText(String.format(
                getString(R.string.text_file_summary),
                formattedFileCount,
                getReadableFileSize(totalSize)
        ));
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();
        // Logs a screen view on every resume, not only on first display.
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("FILE_RecentFilesFragment", "FILE_RecentFilesFragment");

        ((MainActivity) requireContext()).setActionBarTitleNum(6);
        ((MainActivity) requireActivity()).setDrawerMenuChecked(R.id.left_main_menu_07);

        // The banner exists only after the runnable posted in onViewCreated has run, hence the
        // null check.
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // The banner is paused before super.onPause, the reverse of onResume, which resumes it
        // after super.onResume.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        // The banner is released in onDestroy, not onDestroyView. A manager created for an earlier
        // view is reused by later posted runnables, since one is made only while the field is
        // null.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);

        // The menu is set up here because getViewLifecycleOwner, which setupMenu passes to
        // addMenuProvider, is available only after onCreateView returns.
        setupMenu();

        adContainerView = requireView().findViewById(R.id.ad_view_container);

        // Bottom banner Ads
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    /**
     * Draws the divider drawable just below each visible child, spanning the RecyclerView's width
     * minus its left and right padding.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private final Drawable mDivider;

        public DividerItemDecoration(Context context) {
            mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts just past the child's bottom margin and is as tall as the
                // drawable's intrinsic height. Example: a child bottom of 200 with a 4 px margin
                // and a 2 px drawable draws from 204 to 206.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
