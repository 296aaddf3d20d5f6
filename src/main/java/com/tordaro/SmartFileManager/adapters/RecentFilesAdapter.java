/*
 * Shows recent files in a RecyclerView that mixes date header rows (entries whose type is null)
 * with file rows. Each file row shows its name with the search query highlighted, its size, its
 * date and a thumbnail or type icon. Tapping a row in normal mode highlights it and opens the
 * file, either in an in-app viewer chosen by MIME type or through a system ACTION_VIEW intent. A
 * long press enters multi-select mode, after which taps and long presses toggle rows in a set of
 * selected positions. The click handlers, the public selection methods and the binding code share
 * isMultiSelectMode, selectedPositions and selectedPosition, and each change is followed by a
 * notify call so rows rebind from that state.
 */
package com.tordaro.SmartFileManager.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.activities.HtmlViewerActivity;
import com.tordaro.SmartFileManager.activities.ImageViewerActivity;
import com.tordaro.SmartFileManager.activities.MusicPlayerActivity;
import com.tordaro.SmartFileManager.activities.PdfReaderActivity;
import com.tordaro.SmartFileManager.activities.TextEditorActivity;
import com.tordaro.SmartFileManager.activities.VideoPlayerActivity;
import com.tordaro.SmartFileManager.classes.FileData;
import com.tordaro.SmartFileManager.utils.FileUtils;
import com.tordaro.SmartFileManager.utils.ImageUtils;
import com.tordaro.SmartFileManager.utils.Logger;
import com.tordaro.SmartFileManager.utils.MimeTypeIconMapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Positions in selectedPositions and selectedPosition are indexes into filesList, so they only
 * mean the same rows while that list keeps its order; nothing here remaps them when the list
 * changes.
 */
public class RecentFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both tags are passed together to every Logger call in this class.
     */
    private static final String LOG_TAG1 = "RecentFilesAdapter";
    private static final String LOG_TAG2 = "FM";
    /**
     * Held by reference, so changes the caller makes to the list appear after the next notify
     * call; rows with a null type are date headers.
     */
    private final List<FileData> filesList;
    private final Context context;
    private final OnFileClickListener onFileClickListener;
    private final OnFileLongClickListener onFileLongClickListener;
    private final OnFileOptionsClickListener onFileOptionsClickListener;
    private final OnItemSelectionListener onItemSelectionListener;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int VIEW_TYPE_DATE = 0;
    private static final int VIEW_TYPE_FILE = 1;
    /**
     * Stored in lower case by setQuery; an empty query turns highlighting off.
     */
    private String query = "";
    /**
     * Position of the row last tapped outside multi-select mode, drawn with the light blue
     * background; -1 means no row.
     */
    private int selectedPosition = -1;
    private boolean isMultiSelectMode = false;
    /**
     * Not final because setSelectedPositions replaces it with the caller's set.
     */
    private Set<Integer> selectedPositions = new HashSet<>();

    /**
     * Any listener may be null; every place below that calls a listener checks it for null first.
     */
    public RecentFilesAdapter(List<FileData> filesList, Context context,
                              OnFileClickListener onFileClickListener,
                              OnFileLongClickListener onFileLongClickListener,
                              OnFileOptionsClickListener onFileOptionsClickListener,
                              OnItemSelectionListener onItemSelectionListener) {
        this.filesList = filesList;
        this.context = context;
        this.onFileClickListener = onFileClickListener;
        this.onFileLongClickListener = onFileLongClickListener;
        this.onFileOptionsClickListener = onFileOptionsClickListener;
        this.onItemSelectionListener = onItemSelectionListener;
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable that holds one; otherwise it
     * renders the drawable onto a new ARGB_8888 bitmap of its intrinsic size. A drawable that
     * reports no intrinsic size (-1, as a plain color does) becomes a 1x1 bitmap, because
     * createBitmap rejects zero or negative sizes.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the canvas before draw, or the drawable paints into whatever
        // bounds it had before, possibly none.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Leaves multi-select mode: clears the selection, tells the listener the mode is off and
     * refreshes every row so the indicators are hidden.
     */
    private void exitMultiSelectMode() {
        isMultiSelectMode = false;
        selectedPositions.clear();
        if (onItemSelectionListener != null) {
            onItemSelectionListener.onMultiSelectModeChanged(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Treats the timestamp as seconds since the epoch and scales it to milliseconds, so 86400
     * becomes 86400000 ms. A new SimpleDateFormat per call avoids sharing that non-thread-safe
     * class between callers.
     */
    private String formatDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date(timestamp * 1000));
    }

    /**
     * Looks the type up by extension only, and may return null when MimeTypeMap does not know the
     * extension.
     */
    private String getMimeType(String url) {
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Converts a byte count to one decimal place in the largest fitting 1024-based unit; zero or
     * negative sizes give "0 B".
     */
    private String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Integer part of the base-1024 logarithm. For 1536 bytes this is 1.058, truncated to 1,
        // giving 1536/1024 = "1.5 KB"; for 1023 it is 0, giving "1023.0 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // Sizes of 1024^5 bytes or more give 5, past the last unit, and return the unknown-size
        // string instead.
        if (digitGroups < 0 || digitGroups >= units.length) {
            return context.getString(R.string.text_size_unknown);
        }
        return String.format(Locale.getDefault(), "%.1f %s", size / Math.pow(1024, digitGroups), units[digitGroups]);
    }

    /**
     * Colors every occurrence of the current query in text blue and returns plain spannable text
     * when the query is empty.
     */
    private SpannableString highlightQuery(String text) {
        SpannableString spannableString = new SpannableString(text);
        if (!query.isEmpty()) {
            // Pattern.quote makes characters such as '.' in the query literal, and
            // CASE_INSENSITIVE lets the lowercased query match mixed-case names; for query "rep"
            // in "Report_rep.txt" the spans cover 0-3 and 7-10.
            Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Shows the icon MimeTypeIconMapper gives for the name's type and lowercased extension.
     */
    private void loadDefaultFileIcon(FileViewHolder holder, FileData file) {
        String mimeType = FileUtils.getMimeTypeFromFileName(file.getName());
        String extension = FileUtils.getExtension(file.getName()).toLowerCase();
        Drawable drawable = MimeTypeIconMapper.getDrawableIcon(mimeType, extension, context);
        if (drawable == null) {
            // When the mapper has no icon, a generated image showing the extension text is used;
            // iconSize is passed as given to ImageUtils.createTextImageDrawable.
            int iconSize = 13;
            drawable = ImageUtils.createTextImageDrawable(context, extension, iconSize);
        }
        // Set as a bitmap; drawableToBitmap returns the underlying bitmap directly for bitmap
        // drawables and renders any other kind.
        holder.fileIconImageView.setImageBitmap(drawableToBitmap(drawable));
    }

    /**
     * Picks the thumbnail source from the MIME type prefix: Glide loads the file itself for images
     * and videos, audio uses embedded cover art when present, and other types, or audio without
     * art, get the type icon. A null type loads nothing, and an exception is only logged, leaving
     * the image view unchanged.
     */
    private void loadFileIcon(FileViewHolder holder, FileData file) {
        if (file.getType() != null) {
            try {
                if (file.getType().startsWith("image/")) {
                    Glide.with(context)
                            .load(file.getPath())
                            .placeholder(R.drawable.file01_48)
                            .centerCrop()
                            .into(holder.fileIconImageView);
                } else if (file.getType().startsWith("video/")) {
                    Glide.with(context)
                            .load(file.getPath())
                            .centerCrop()
                            .into(holder.fileIconImageView);
                } else if (file.getType().startsWith("audio/")) {
                    // setDataSource throws for paths it cannot read as media, which lands in the
                    // catch below.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(file.getPath());
                    byte[] art = retriever.getEmbeddedPicture();
                    if (art != null) {
                        Glide.with(context)
                                .load(art)
                                .centerCrop()
                                .into(holder.fileIconImageView);
                    } else {
                        loadDefaultFileIcon(holder, file);
                    }
                } else {
                    loadDefaultFileIcon(holder, file);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Error loading file icon: " + e.getMessage());
            }
        }
    }

    private void openFile(Context context, String filePath) {
        Logger.d(LOG_TAG1, LOG_TAG2, "openFile() - filePath : " + filePath);

        // getUriForFile throws IllegalArgumentException when the path is outside the roots
        // configured for this provider, and this happens before any branch runs; only the last
        // branch uses fileUri.
        Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", new File(filePath));

        Intent openIntent;

        // The type comes from the name's extension, not from the file's contents.
        String mimeType = FileUtils.getMimeTypeFromFileName(new File(filePath).getName());
        Logger.d(LOG_TAG1, LOG_TAG2, new Object[]{"openFile() - mimeType1 : " + mimeType});
        Logger.d(LOG_TAG1, LOG_TAG2, new Object[]{"openFile() - mimeType2 : " + mimeType});

        // The in-app audio player receives only the FILE_PATH extra, with no data URI.
        if (mimeType.startsWith("audio/")) {
            openIntent = new Intent(context, MusicPlayerActivity.class);
            openIntent.putExtra("FILE_PATH", filePath);
            context.startActivity(openIntent);
        } else if (mimeType.equals("text/html")) {
            openIntent = new Intent(context, HtmlViewerActivity.class);
            openIntent.setData(Uri.fromFile(new File(filePath)));
            openIntent.putExtra("FILE_PATH", filePath);
            context.startActivity(openIntent);
        } else if (mimeType.startsWith("text/")) {
            openIntent = new Intent(context, TextEditorActivity.class);
            openIntent.setData(Uri.fromFile(new File(filePath)));
            context.startActivity(openIntent);
        } else if (mimeType.startsWith("video/")) {
            openIntent = new Intent(context, VideoPlayerActivity.class);
            openIntent.setData(Uri.fromFile(new File(filePath)));
            openIntent.putExtra("FILE_PATH", filePath);
            context.startActivity(openIntent);
        } else if (mimeType.equals("application/pdf")) {
            // Uses a fixed authority instead of the one built from the package name above; the
            // read grant lets the PDF reader open the content URI.
            Uri pdfUri = FileProvider.getUriForFile(context, "com.tordaro.SmartFileManager.fileprovider", new File(filePath));
            openIntent = new Intent(context, PdfReaderActivity.class);
            openIntent.setData(pdfUri);
            openIntent.putExtra("FILE_PATH", filePath);
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(openIntent);
        } else if (mimeType.startsWith("image/")) {
            openIntent = new Intent(context, ImageViewerActivity.class);
            openIntent.setData(Uri.fromFile(new File(filePath)));
            openIntent.putExtra("FILE_PATH", filePath);
            context.startActivity(openIntent);
        } else if (mimeType.equals("application/vnd.android.package-archive")) {
            // An APK is handed to whatever system activity handles package archives; a missing
            // file stops here with a toast before any URI is built.
            File file = new File(filePath);
            try {
                Logger.d(LOG_TAG1, LOG_TAG2, new Object[]{"openFile(1) - apkFile : " + file});
                // 파일 존재 여부 확인
                if (!file.exists()) {
                    Logger.d(LOG_TAG1, LOG_TAG2, context.getString(R.string.text_apk_not_found) + file);
                    Toast.makeText(context, context.getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
                    return;
                }

                Uri apkUri = FileProvider.getUriForFile(context, "com.tordaro.SmartFileManager.fileprovider", file);

                openIntent = new Intent(Intent.ACTION_VIEW);
                openIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");

                // APK 파일 경로 전달
                openIntent.putExtra("apk_file_path", file.getAbsolutePath());

                // 읽기 권한 및 새 태스크 허용 설정
                openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // NEW_TASK lets startActivity succeed even when context is not an Activity.
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(openIntent);

            } catch (IllegalArgumentException e) {
                // getUriForFile throws this when the path is outside the provider's configured
                // roots; the user sees no message in this case.
                Logger.e(LOG_TAG1, LOG_TAG2, "Invalid file URI: " + file + e);
            } catch (Exception e) {
                // 기타 예외 처리
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        } else {
            // Any type not matched above goes to an external app through the content URI built at
            // the top; when no app matches, startActivity throws ActivityNotFoundException, which
            // becomes a toast.
            openIntent = new Intent(Intent.ACTION_VIEW);
            openIntent.setDataAndType(fileUri, mimeType);
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(openIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.text_no_application_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a dialog listing every app that can view the file. Tapping one starts the view intent
     * restricted to that app's package, and Cancel closes the dialog. When no app matches, a toast
     * is shown and no dialog appears.
     */
    private void showOpenWithDialog(Context context, String filePath) {
        File file = new File(filePath);
        Uri fileUri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".fileprovider",
                file);

        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        if (mimeType == null) {
            mimeType = getMimeType(filePath);
        }

        Intent baseIntent = new Intent(Intent.ACTION_VIEW);
        baseIntent.setDataAndType(fileUri, mimeType);
        baseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager packageManager = context.getPackageManager();
        // Flags 0 means no extra filtering such as MATCH_DEFAULT_ONLY, so every activity that
        // resolves the intent is listed.
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(baseIntent, 0);

        if (resInfoList.isEmpty()) {
            Toast.makeText(context, R.string.text_no_apps_found, Toast.LENGTH_SHORT).show();
            return;
        }

        // Puts this app's own package first and orders the rest by package name rather than by
        // label, e.g. [org.b, own package, com.a] becomes [own package, com.a, org.b].
        resInfoList.sort((a, b) -> {
            String packageNameA = a.activityInfo.packageName;
            String packageNameB = b.activityInfo.packageName;

            if (packageNameA.equals("com.tordaro.SmartFileManager")) return -1;
            if (packageNameB.equals("com.tordaro.SmartFileManager")) return 1;

            return packageNameA.compareTo(packageNameB);
        });

        List<AppInfo> appInfoList = new ArrayList<>();
        for (ResolveInfo resInfo : resInfoList) {
            String appName = resInfo.loadLabel(packageManager).toString();
            Drawable appIcon = resInfo.loadIcon(packageManager);
            // Each entry gets a copy of the base intent restricted with setPackage, so a tap goes
            // straight to that app with the same data, type and read grant.
            Intent appIntent = new Intent(baseIntent);
            appIntent.setPackage(resInfo.activityInfo.packageName);
            appInfoList.add(new AppInfo(appName, appIcon, appIntent));
        }

        String appName = file.getName();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(appName);

        AppListAdapter adapter = new AppListAdapter(context, appInfoList);
        // which is the tapped row's index in appInfoList, the same list the adapter shows, so it
        // maps directly to the intent to start.
        builder.setAdapter(adapter, (dialog, which) -> {
            AppInfo selectedAppInfo = appInfoList.get(which);
            context.startActivity(selectedAppInfo.appIntent);
        });

        builder.setNegativeButton(context.getString(R.string.text_cancel), (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    /**
     * Enters multi-select mode with only the pressed row selected and clears any earlier
     * selection. The listener hears about the mode change before the item change, and a full
     * refresh then shows the indicators on every visible row.
     */
    private void startMultiSelectMode(int position) {
        Logger.d(LOG_TAG1, LOG_TAG2, "startMultiSelectMode called for position: " + position);
        isMultiSelectMode = true;
        selectedPositions.clear();
        selectedPositions.add(position);

        if (onItemSelectionListener != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "Calling onMultiSelectModeChanged(true)");
            onItemSelectionListener.onMultiSelectModeChanged(true);
            onItemSelectionListener.onItemSelectionChanged(position, true);
        } else {
            Logger.e(LOG_TAG1, LOG_TAG2, "onItemSelectionListener is null!");
        }

        notifyDataSetChanged();
    }

    /**
     * Flips one row in or out of the set, then reports the row's new state. Removing the last
     * selected row leaves multi-select mode through exitMultiSelectMode; otherwise only that row
     * is rebound. Example: with {2, 5} selected, toggling 5 leaves {2} and refreshes row 5;
     * toggling 2 next leaves {} and ends the mode.
     */
    private void toggleSelection(int position) {
        Logger.d(LOG_TAG1, LOG_TAG2, "toggleSelection called for position: " + position);
        if (selectedPositions.contains(position)) {
            // position is boxed here, so this calls Set.remove(Object) and removes that value, not
            // an element at an index.
            selectedPositions.remove(position);
            Logger.d(LOG_TAG1, LOG_TAG2, "Removed from selection. Total: " + selectedPositions.size());
        } else {
            selectedPositions.add(position);
            Logger.d(LOG_TAG1, LOG_TAG2, "Added to selection. Total: " + selectedPositions.size());
        }

        if (onItemSelectionListener != null) {
            onItemSelectionListener.onItemSelectionChanged(position, selectedPositions.contains(position));
        }

        if (selectedPositions.isEmpty()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "No items selected, exiting multi-select mode");
            exitMultiSelectMode();
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * Colors a file row from the shared state. In multi-select mode a selected row gets a blue
     * indicator and a light blue background, and the others get white; without an indicator view
     * the background alone shows the state. Outside multi-select the indicator is hidden and only
     * the single tapped row keeps the light blue background.
     */
    private void updateItemSelection(FileViewHolder holder, int position) {
        boolean isSelected = selectedPositions.contains(position);
        Logger.d(LOG_TAG1, LOG_TAG2, new Object[]{"updateItemSelection - position: " + position +
                ", isSelected: " + isSelected +
                ", isMultiSelectMode: " + isMultiSelectMode});

        if (isMultiSelectMode) {
            if (holder.selectionIndicator != null) {
                holder.selectionIndicator.setVisibility(View.VISIBLE);
                if (isSelected) {
                    holder.selectionIndicator.setBackgroundColor(
                            ContextCompat.getColor(context, android.R.color.holo_blue_bright));
                    holder.itemView.setBackgroundColor(
                            ContextCompat.getColor(context, android.R.color.holo_blue_light));
                } else {
                    holder.selectionIndicator.setBackgroundColor(
                            ContextCompat.getColor(context, android.R.color.transparent));
                    holder.itemView.setBackgroundColor(
                            ContextCompat.getColor(context, android.R.color.white));
                }
            } else {
                Logger.e(LOG_TAG1, LOG_TAG2, "selectionIndicator is null for position: " + position);
                // 대체 방법: 배경색으로만 표시
                if (isSelected) {
                    holder.itemView.setBackgroundColor(
                            ContextCompat.getColor(context, android.R.color.holo_blue_light));
                } else {
                    holder.itemView.setBackgroundColor(
                            ContextCompat.getColor(context, android.R.color.white));
                }
            }
        } else {
            if (holder.selectionIndicator != null) {
                holder.selectionIndicator.setVisibility(View.GONE);
            }
            if (selectedPosition == position) {
                holder.itemView.setBackgroundColor(
                        ContextCompat.getColor(context, android.R.color.holo_blue_light));
            } else {
                holder.itemView.setBackgroundColor(
                        ContextCompat.getColor(context, android.R.color.white));
            }
        }
    }

    /**
     * Copies the set before clearing it so the former positions can still be refreshed one by one;
     * unlike exitMultiSelectMode, it leaves isMultiSelectMode and the listener untouched.
     */
    public void clearSelections() {
        Logger.d(LOG_TAG1, LOG_TAG2, "clearSelections called - current selections: " + selectedPositions.size());
        Set<Integer> previousSelections = new HashSet<>(selectedPositions);
        selectedPositions.clear();

        for (Integer position : previousSelections) {
            notifyItemChanged(position);
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "All selections cleared");
    }

    /**
     * Clears the selection like clearSelections but refreshes every row at once; the mode flag is
     * also left as it is.
     */
    public void deselectAllFiles() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filesList.size();
    }

    /**
     * Date header rows sit in the same list as files and are marked only by a null type.
     */
    @Override
    public int getItemViewType(int position) {
        FileData file = filesList.get(position);
        if (file.getType() == null) {
            return VIEW_TYPE_DATE;
        } else {
            return VIEW_TYPE_FILE;
        }
    }

    /**
     * Returns files in the set's iteration order, which for a HashSet need not match list order.
     * Positions past the current end of the list are skipped, which matters after the list
     * shrinks, and date rows are never returned.
     */
    public List<FileData> getSelectedFiles() {
        List<FileData> result = new ArrayList<>();
        for (int position : selectedPositions) {
            if (position < filesList.size()) {
                FileData item = filesList.get(position);
                if (item.getType() != null) { // 파일만 포함 (날짜 그룹 제외)
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Returns a copy, so callers can change it without touching the adapter's selection.
     */
    public Set<Integer> getSelectedPositions() {
        return new HashSet<>(selectedPositions);
    }

    /**
     * Fills either a date header or a file row. The handlers set on a file row capture position
     * and fileData from this bind, and each bind replaces the handlers left by the previous one
     * because holders are reused.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_DATE) {
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            FileData fileData = filesList.get(position);
            dateViewHolder.dateTextView.setText(fileData.getDateGroup());
        } else {
            FileViewHolder fileViewHolder = (FileViewHolder) holder;
            FileData fileData = filesList.get(position);

            Logger.d(LOG_TAG1, LOG_TAG2, new Object[]{"Binding file: " + fileData.getName() + " at position: " + position});

            // 파일 정보 설정
            fileViewHolder.fileNameTextView.setText(highlightQuery(fileData.getName()));
            fileViewHolder.fileSizeTextView.setText(getReadableFileSize(fileData.getSize()));
            fileViewHolder.dateAddedTextView.setText(formatDate(fileData.getDateAdded()));

            loadFileIcon(fileViewHolder, fileData);

            // 중요: moreOptionsButton 클릭 리스너 설정
            if (fileViewHolder.moreOptionsButton != null) {
                Logger.d(LOG_TAG1, LOG_TAG2, "Setting up more options button for: " + fileData.getName());
                // Passes the bind-time position and file to the options listener; when there is no
                // listener, a toast says the menu is not set up.
                fileViewHolder.moreOptionsButton.setOnClickListener(v -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "More options button clicked for: " + fileData.getName());
                    if (onFileOptionsClickListener != null) {
                        onFileOptionsClickListener.onFileOptionsClick(v, position, fileData);
                    } else {
                        Logger.e(LOG_TAG1, LOG_TAG2, "onFileOptionsClickListener is null!");
                        Toast.makeText(context, context.getString(R.string.text_option_menu_uninitialized), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Logger.e(LOG_TAG1, LOG_TAG2, "moreOptionsButton is null for position: " + position);
            }

            // 다중 선택 상태에 따른 UI 업데이트
            updateItemSelection(fileViewHolder, position);

            // 아이템 클릭 리스너
            fileViewHolder.itemView.setOnClickListener(v -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "Item clicked - isMultiSelectMode: " + isMultiSelectMode);
                if (isMultiSelectMode) {
                    // 다중 선택 모드에서는 선택 토글
                    toggleSelection(position);
                } else {
                    // 기존 클릭 동작
                    int previousPosition = selectedPosition;
                    // getAdapterPosition gives the row's position at tap time, unlike the captured
                    // position. Both the old and the new highlighted rows are rebound before the
                    // file is opened and the listener gets its path.
                    selectedPosition = holder.getAdapterPosition();
                    notifyItemChanged(previousPosition);
                    notifyItemChanged(selectedPosition);
                    openFile(context, fileData.getPath());
                    if (onFileClickListener != null) {
                        onFileClickListener.onFileClick(fileData.getPath());
                    }
                }
            });

            // 롱 클릭으로 다중 선택 시작
            fileViewHolder.itemView.setOnLongClickListener(v -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "Long click detected for: " + fileData.getName());
                if (!isMultiSelectMode) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "Starting multi-select mode");
                    startMultiSelectMode(position);
                } else {
                    Logger.d(LOG_TAG1, LOG_TAG2, "Toggling selection");
                    toggleSelection(position);
                }
                // Returning true consumes the long press, so the click handler does not also run
                // for it.
                return true;
            });

            // 기존 선택 상태 표시 (다중 선택 모드가 아닐 때)
            if (!isMultiSelectMode) {
                // Sets the same colors that updateItemSelection sets outside multi-select mode;
                // this block runs last and wins, so the two must be kept in step.
                if (selectedPosition == position) {
                    fileViewHolder.itemView.setBackgroundColor(
                            ContextCompat.getColor(context, android.R.color.holo_blue_light));
                } else {
                    fileViewHolder.itemView.setBackgroundColor(
                            ContextCompat.getColor(context, android.R.color.white));
                }
            }
        }
    }

    /**
     * Inflates the header layout for VIEW_TYPE_DATE and the file row layout for any other type;
     * attachToRoot is false because RecyclerView adds the view itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DATE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_recent_files_item_group, parent, false);
            return new DateViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_recent_files_item, parent, false);
            return new FileViewHolder(view);
        }
    }

    /**
     * Selects every file row and skips date headers, e.g. for [header, file, file, header, file]
     * the set becomes {1, 2, 4}. It neither turns on multi-select mode nor calls the selection
     * listener.
     */
    public void selectAllFiles() {
        selectedPositions.clear();
        for (int i = 0; i < filesList.size(); i++) {
            FileData item = filesList.get(i);
            if (item.getType() != null) { // 파일만 선택 (날짜 그룹 제외)
                selectedPositions.add(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the mode from outside without calling onItemSelectionListener. Turning it off clears
     * the selection; turning it on keeps whatever is already selected.
     */
    public void setMultiSelectMode(boolean multiSelectMode) {
        Logger.d(LOG_TAG1, LOG_TAG2, "setMultiSelectMode called: " + multiSelectMode);
        this.isMultiSelectMode = multiSelectMode;
        if (!multiSelectMode) {
            selectedPositions.clear();
            Logger.d(LOG_TAG1, LOG_TAG2, "Multi-select mode disabled, selections cleared");
        }
        notifyDataSetChanged();
    }

    /**
     * query must not be null; highlightQuery matches without regard to case, so lowercasing here
     * only affects how the query is stored.
     */
    public void setQuery(String query) {
        this.query = query.toLowerCase(Locale.getDefault());
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's set itself rather than a copy, so later toggles and clears here also
     * change that set, and changes the caller makes show up on the next refresh.
     */
    public void setSelectedPositions(Set<Integer> positions) {
        this.selectedPositions = positions;
        notifyDataSetChanged();
    }

    /**
     * Called after a file row is tapped outside multi-select mode, once the path has been handed
     * to openFile.
     */
    public interface OnFileClickListener {
        void onFileClick(String filePath);
    }

    public interface OnFileLongClickListener {
        void onFileLongClick(String filePath);
    }

    /**
     * Receives the tapped button view, the bind-time position and that row's file.
     */
    public interface OnFileOptionsClickListener {
        void onFileOptionsClick(View view, int position, FileData file);
    }

    /**
     * onMultiSelectModeChanged is called from startMultiSelectMode and exitMultiSelectMode;
     * onItemSelectionChanged is called from startMultiSelectMode and toggleSelection.
     */
    public interface OnItemSelectionListener {
        void onItemSelectionChanged(int position, boolean isSelected);
        void onMultiSelectModeChanged(boolean isMultiSelectMode);
    }

    /**
     * Holds the header row's text view, which onBindViewHolder fills with getDateGroup.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {

        TextView dateTextView;


        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
        }
    }

    /**
     * Looks up each view once at creation so binding does not search the tree again;
     * updateItemSelection falls back to the background color when selectionIndicator is absent.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView fileIconImageView;
        TextView fileNameTextView;
        TextView fileSizeTextView;
        TextView dateAddedTextView;
        ImageView moreOptionsButton;
        View selectionIndicator; // null일 수 있음

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            fileIconImageView = itemView.findViewById(R.id.fileIconImageView);
            fileNameTextView = itemView.findViewById(R.id.fileNameTextView);
            fileSizeTextView = itemView.findViewById(R.id.fileSizeTextView);
            dateAddedTextView = itemView.findViewById(R.id.dateAddedTextView);
            moreOptionsButton = itemView.findViewById(R.id.moreOptionsButton);
            selectionIndicator = itemView.findViewById(R.id.selectionIndicator); // null일 수 있음
        }
    }

    /**
     * Pairs an app's label and icon with the intent that opens the file in that app, one per
     * resolved activity.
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

    /**
     * Shows one row per AppInfo in the open-with dialog; getView inflates app_list_item itself and
     * does not rely on a layout resource given to super.
     */
    public class AppListAdapter extends ArrayAdapter<AppInfo> {

        private final Context context;
        private final List<AppInfo> appInfoList;

        public AppListAdapter(@NonNull Context context, @NonNull List<AppInfo> appInfoList) {
            super(context, 0, appInfoList);
            this.context = context;
            this.appInfoList = appInfoList;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates only when there is no recycled view; a reused view already has both child
            // views, and only its icon and label are reset.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
            }

            AppInfo appInfo = appInfoList.get(position);

            ImageView appIcon = convertView.findViewById(R.id.appIcon);
            TextView appName = convertView.findViewById(R.id.appName);

            appIcon.setImageDrawable(appInfo.appIcon);
            appName.setText(appInfo.appName);

            return convertView;
        }
    }

}
