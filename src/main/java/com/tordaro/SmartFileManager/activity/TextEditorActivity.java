package com.tordaro.SmartFileManager.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.LinedEditText;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.ViewerActivityHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mozilla.universalchardet.UniversalDetector;

import unnamed.ExceptionMessages;
import unnamed.LogHelper;
import unnamed.MessageBuilder;

/**
 * Opens a text file from the intent's Uri, loads at most 200000 chars off the main thread, and
 * saves edits back in the detected charset.
 */
public class TextEditorActivity extends AppCompatActivity {
    private static final String LOG_TAG1 = "TextEditorActivity";
    private static final String LOG_TAG2 = "FM";

    // Request code for the onRequestPermissionsResult() callback function
    private static final int REQUEST_WRITE_STORAGE = 112;

    // The executor responsible for loading text off the main thread
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    // The main handler associated with the activity's main thread
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LinedEditText textViewer;
    private TextView textPath;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private HorizontalScrollView horizontalScrollView01;
    private TextWatcher textChangeWatcher;
    private String filePath;
    // Uri of the file being edited
    private Uri fileUri;
    // Indicates whether the text in the view has changed
    private boolean isTextChanged = false;
    // Keep a reference to manager so we can pause/resume/destroy it
    private AdmobBannerManager bannerAdManager;

    private String detectedEncoding = "UTF-8";
    private float fontSize;

    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    // Frame layout to hold the Adview for banner
    private FrameLayout adContainerView;

    private void decreaseFontSize() {
        this.fontSize -= 2;
        // Floor of 10. Starting from 15, steps of 2 give 13, 11, then 9 is raised to 10, and a
        // later increase gives 12.
        if (this.fontSize < 10) {
            this.fontSize = 10;
        }
        this.textViewer.setTextSize(this.fontSize);
    }

    /**
     * Detects the character encoding of the data in the given {@link InputStream}
     * using juniversalchardet. If no charset is detected,
     * falls back to UTF-8 as the default charset.
     *
     * @param stream The input stream to analyze.
     * @return The detected charset name or "UTF-8" if encoding cannot be determined.
     * @throws IOException If an I/O error occurs while reading the stream.
     */
    @NonNull
    private String detectEncoding(final InputStream stream) throws IOException {
        final UniversalDetector detector = new UniversalDetector(null);
        final byte[] buffer = new byte[4096];

        int bytesRead;
        // Feed the detector with data until done or end of stream.
        while ((bytesRead = stream.read(buffer)) > 0 && !detector.isDone()) {
            detector.handleData(buffer, 0, bytesRead);
        }
        // dataEnd lets the detector settle on a result from the bytes it has seen, even for short
        // input.
        detector.dataEnd();

        final String charset = detector.getDetectedCharset();
        // Return detected charset or fallback to UTF-8.
        return (charset != null) ? charset : "UTF-8";
    }

    /**
     * Get the value of the data column for this Uri. This is useful for MediaStore Uris, and other
     * file-based ContentProviders.
     *
     * @param uri The Uri to query.
     */
    private String getDataColumn(Uri uri, String selection, String[] selectionArgs) {

        final String column = "_data";
        final String[] projection = {column};

        try (Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // A provider without a "_data" column throws here; that and any query error end in
                // a null return.
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return null;
    }

    /**
     * @param uri The Uri to check.
     * @return The filename
     */
    private String getDisplayNameFromUri(Uri uri) {
        // Stays empty for schemes other than content and file, or when the provider has no display
        // name.
        String displayName = "";
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index != -1) {
                        displayName = cursor.getString(index);
                    }
                }
            } catch (Exception ignored) {
            }
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            displayName = (new File(uri.getPath())).getName();
        }
        return displayName;
    }

    /**
     * @param uri The Uri to check.
     * @return the absolute path
     */
    private String getPathFromUri(final Uri uri) {
        Logger.d(LOG_TAG1, LOG_TAG2, "getPathFromUri()");
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            // A document id without a "type:rest" form has no path.
            if (split.length < 2) return null;

            final String type = split[0];
            // Only this comparison ignores case; the switch below matches exact lowercase names.
            if ("primary".equalsIgnoreCase(type)) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }

            switch (type) {
                case "audio":
                case "image":
                case "video":
                    // Media documents give no path, so filePath stays null and saving goes through
                    // the content Uri while sharing reports file not found.
                    return null;
                default:
                    // Any other type is looked up by its id in the external MediaStore files
                    // table.
                    final Uri contentUri = MediaStore.Files.getContentUri("external");
                    return getDataColumn(contentUri, "_id=?", new String[]{split[1]});
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(uri, null, null);
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Increase the TextView size
     */
    private void increaseFontSize() {
        this.fontSize += 2;
        this.textViewer.setTextSize(this.fontSize);
    }

    private void showFileNotFound() {
        if (isFinishing() || isDestroyed()) return;

        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
    }

    private void setDetectedEncoding(String charset) {
        detectedEncoding = charset;
    }

    /**
     * Apply text to UI with safe fallback.
     *
     * @param text        The text to display.
     * @param isTruncated Indicates whether the loaded text was truncated.
     */
    private void applyLoadedText(String text, boolean isTruncated) {
        // The load finishes on the background thread and may post here after the activity has
        // gone.
        if (isFinishing() || isDestroyed()) return;

        progressBar.setVisibility(View.GONE);
        // Temporarily disable TextWatcher to prevent marking text as modified
        textViewer.removeTextChangedListener(textChangeWatcher);
        try {
            textViewer.setText(text);
        } catch (OutOfMemoryError | Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "setText failed: " + e.getMessage());
            textViewer.setText(""); // fallback
            Toast.makeText(this,
                    getString(R.string.text_document_too_long),
                    Toast.LENGTH_LONG).show();
        } finally {
            // Reattached even when setText fails, so later user edits are still tracked.
            textViewer.addTextChangedListener(textChangeWatcher);
        }

        // A fresh load counts as unmodified, so back exits without the save prompt.
        isTextChanged = false;

        if (isTruncated) {
            Toast.makeText(this, getString(R.string.text_document_too_long), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Detect the charset, then read up to MAX_LOAD_CHARS characters from the uri with it.
     */
    private void readTextWithDetection(Uri fileUri) {
        final StringBuilder sb = new StringBuilder();
        final int MAX_LOAD_CHARS = 200000; // safe default
        boolean isTruncated = false;
        int loadedLength = 0;

        try {
            // --- Step 1: detect the charset on its own stream
            String detectedCharset = "UTF-8";
            // Detection reads an unknown amount of this stream, so it gets its own stream and the
            // text is read from a fresh one starting at byte 0.
            try (InputStream detectStream = openInputStreamSafe(fileUri)) {
                if (detectStream != null) {
                    detectedCharset = detectEncoding(detectStream);
                }
            }

            final String charset = detectedCharset;
            // Posted before the text itself, so on the main looper the encoding is set before
            // applyLoadedText runs, and a later save writes back in that same charset.
            handler.post(() -> setDetectedEncoding(charset));

            // --- Step 2: read file content (this stream is separate and will not interfere)
            InputStream stream = openInputStreamSafe(fileUri);
            if (stream == null) {
                handler.post(this::showFileNotFound);
                // Returning here skips the final post, so showFileNotFound is what hides the
                // progress bar on this path.
                return;
            }

            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream, charset))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Check size before appending to avoid big StringBuilder growth
                    int addLen = line.length() + System.lineSeparator().length();
                    // The cap counts each line plus its separator. For example, with loadedLength
                    // 199990 and a 30-char line, addLen is 31 and the total would pass 200000, so
                    // only the first 10 chars are appended, with no separator, and reading stops.
                    if (loadedLength + addLen > MAX_LOAD_CHARS) {
                        int remaining = MAX_LOAD_CHARS - loadedLength;
                        if (remaining > 0) {
                            sb.append(line, 0, Math.min(remaining, line.length()));
                        }
                        isTruncated = true;
                        break;
                    }
                    sb.append(line).append(System.lineSeparator());
                    loadedLength += addLen;
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // This runs on text already capped, so the result is never longer than MAX_LOAD_CHARS.
        // Line breaks and tabs are kept, so a save writes the lines back as they were.
        final String safeText = sb.toString().replaceAll("[\\p{C}&&[^\\n\\r\\t]]", "");
        final boolean finalTruncated = isTruncated;
        handler.post(() -> applyLoadedText(safeText, finalTruncated));
    }

    /**
     * Update UI with loaded text.
     */
    private void displayLoadedText(String text) {
        progressBar.setVisibility(View.GONE);
        textViewer.setText(text);
        isTextChanged = false;
        if (text.length() >= 200000) {
            Toast.makeText(this, getString(R.string.text_document_too_long), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Read all text from a file without blocking the main thread.
     *
     * @param fileUri File uri.
     */
    private void readTextFromUri(Uri fileUri) {
        // Use StringBuilder to collect the file's content
        final StringBuilder sb = new StringBuilder();
        try (InputStream stream = "content".equalsIgnoreCase(fileUri.getScheme())
                ? getContentResolver().openInputStream(fileUri)
                : new FileInputStream(new File(fileUri.getPath()))) {
            String detectedCharset;
            try (InputStream detectionStream = "content".equalsIgnoreCase(fileUri.getScheme())
                    ? getContentResolver().openInputStream(fileUri)
                    : new FileInputStream(new File(fileUri.getPath()))) {
                detectedCharset = detectEncoding(detectionStream);
            }

            final int MAX_LOAD_CHARS = 200000; // safe threshold
            int loadedLength = 0;
            // Read line by line using a BufferedReader for efficiency
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, detectedCharset))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int addLen = line.length() + System.lineSeparator().length();
                    if (loadedLength + addLen > MAX_LOAD_CHARS) {
                        sb.append(line.substring(0, Math.max(0, MAX_LOAD_CHARS - loadedLength)));
                        break;
                    }
                    sb.append(line).append(System.lineSeparator());
                    loadedLength += addLen;
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        final String safeText = sb.toString().replaceAll("\\p{C}", "");
        handler.post(() -> displayLoadedText(safeText));
    }

    /**
     * Scroll to the end of the TextView
     */
    private void scrollHorizontalToEnd() {
        this.horizontalScrollView01.fullScroll(View.FOCUS_RIGHT);
    }

    private void postScrollHorizontalToEnd() {
        if (isFinishing() || isDestroyed()) return;

        horizontalScrollView01.post(this::scrollHorizontalToEnd);
    }

    private void handleSaveClick(View v) {
        saveTextToFile();
    }

    private void handleCloseClick(View v) {
        finish();
    }

    private void handleFontIncreaseClick(View v) {
        increaseFontSize();
    }

    private void handleFontDecreaseClick(View v) {
        decreaseFontSize();
    }

    private void handleScrollTopClick(View v) {
        scrollToTop();
    }

    private void handleScrollBottomClick(View v) {
        scrollToBottom();
    }

    private void handleShareClick(View v) {
        shareTextFile();
    }

    private void loadBannerAd() {
        if (isFinishing() || isDestroyed()) return;

        // The manager is created once and reused across restarts until onDestroy releases it.
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }
        bannerAdManager.showBannerIfAllowed();
    }

    /**
     * Scroll the scrollview to bottom (with animation)
     */
    private void smoothScrollToBottom() {
        this.scrollView.smoothScrollTo(0, this.textViewer.getBottom());
    }

    /**
     * Dialog callback (Save & exit)
     */
    private void onSaveDialogYes(DialogInterface dialog, int which) {
        // finish runs whatever the save outcome, so a failed save still closes the editor after
        // its error toast.
        saveTextToFile();
        finish();
    }

    /**
     * Dialog callback (Exit)
     */
    private void onSaveDialogNo(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Load a text file without blocking the main thread.
     *
     * @param uri Content or file uri.
     */
    private void loadText(Uri uri) {
        Logger.d(LOG_TAG1, LOG_TAG2, MessageBuilder.concat("loadText() uri=", uri));
        executor.execute(() -> readTextWithDetection(uri));
    }

    private void loadText1(Uri uri) {
        Logger.d(LOG_TAG1, LOG_TAG2, MessageBuilder.concat("loadText() uri=", uri));
        executor.execute(() -> readTextFromUri(uri));
    }

    @Nullable
    private InputStream openInputStreamSafe(Uri uri) {
        try {
            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                return getContentResolver().openInputStream(uri);
            } else {
                String path = uri.getPath();
                if (path != null) return new FileInputStream(new File(path));
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.withMessage(e, new StringBuilder("openInputStreamSafe() failed: ")));
        }
        return null;
    }

    /**
     * Write text to this viewer's file.
     */
    private void saveTextToFile() {
        final String content = textViewer.getText().toString();
        // Empty text is never saved, so this editor cannot clear a file to zero bytes.
        if (content.isEmpty()) {
            Toast.makeText(this, R.string.text_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Case 1: Uri based SAF content
            if (fileUri != null && ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(fileUri.getScheme())) {
                // Mode "wt" truncates, so a shorter text leaves no old bytes at the end of the
                // file.
                try (OutputStream os = getContentResolver().openOutputStream(fileUri, "wt")) {
                    // When the provider returns no stream, nothing is written, no toast is shown
                    // and the text stays marked as changed.
                    if (os != null) {
                        // A charset name the platform cannot encode throws here and ends in the
                        // error toast below.
                        os.write(content.getBytes(detectedEncoding));
                        os.flush();
                        Toast.makeText(this, R.string.text_save_completed, Toast.LENGTH_SHORT).show();
                        isTextChanged = false;
                    }
                }
                return;
            }

            // Case 2: fallback to filePath based File API
            if (filePath != null && !filePath.isEmpty()) {
                File file = new File(filePath);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(content.getBytes(detectedEncoding));
                    fos.flush();
                    Toast.makeText(this, getString(R.string.text_save_completed), Toast.LENGTH_SHORT).show();
                    isTextChanged = false;
                }
                return;
            }

            // Case 3: nothing to save to
            Toast.makeText(this, R.string.text_error_saving, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.withMessage(e, new StringBuilder("saveTextToFile() error: ")));
            Toast.makeText(this, R.string.text_error_saving, Toast.LENGTH_SHORT).show();
        }
    }

    private void scrollToBottom() {
        // Posted so the bottom position is read after any pending layout.
        this.scrollView.post(this::smoothScrollToBottom);
    }

    private void scrollToTop() {
        this.scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Share text file
     */
    private void shareTextFile() {
        Logger.d(LOG_TAG1, LOG_TAG2, "shareTextFile()");
        // Sharing needs a real path, so a content Uri that resolved to no path cannot be shared.
        if (filePath == null || filePath.isEmpty()) {
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
            return;
        }

        File shareFile = new File(filePath);
        if (!shareFile.exists()) {
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
            return;
        }

        // Generate URI via FileProvider
        Uri fileUri;
        try {
            // The authority must match the FileProvider declared in the manifest; a file outside
            // its configured paths throws IllegalArgumentException.
            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", shareFile);
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, getString(R.string.text_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/octet-stream");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // Lets the receiving app read the Uri without its own storage access.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(shareIntent, "File share"));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, ExceptionMessages.withMessage(e, new StringBuilder("Share failed: ")));
        }
    }

    /**
     * Show a dialog asking the user if they want to save before leaving
     */
    private void showSaveDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.text_save_changes)
                .setPositiveButton(android.R.string.yes, this::onSaveDialogYes)
                .setNegativeButton(android.R.string.no, this::onSaveDialogNo)
                .setNeutralButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);

        // Safely set content view
        if (!ViewerActivityHelper.safeSetContentView(this, R.layout.activity_text_editor)) {
            finish();
            return;
        }

        // Edge-to-edge apply
        ViewerActivityHelper.setupEdgeToEdge(this);

        // Setup ActionBar
        ViewerActivityHelper.setupActionBar(this, R.string.text_title_text_editor);

        textViewer = findViewById(R.id.textViewer);
        textPath = findViewById(R.id.textPath);
        progressBar = findViewById(R.id.progressBar);
        scrollView = findViewById(R.id.scrollView);
        horizontalScrollView01 = findViewById(R.id.horizontalScrollView01);

        fontSize = 15; // Set the default TextView font size to 15
        textViewer.setTextSize(fontSize);

        // Scroll the horizontal view to the line end once the text is laid out
        handler.postDelayed(this::postScrollHorizontalToEnd, 1500); // 1.5 sec delay

        // Add a TextWatcher that will monitor changes of the contents of the textViewer
        textChangeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isTextChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // Attached before loading starts; applyLoadedText detaches it around its own setText.
        textViewer.addTextChangedListener(textChangeWatcher);

        final ImageButton saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this::handleSaveClick);

        final ImageButton closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this::handleCloseClick);

        final ImageButton fontPlusButton = findViewById(R.id.fontPlusButton);
        fontPlusButton.setOnClickListener(this::handleFontIncreaseClick);

        final ImageButton fontMinusButton = findViewById(R.id.fontMinusButton);
        fontMinusButton.setOnClickListener(this::handleFontDecreaseClick);

        final ImageButton upButton = findViewById(R.id.upButton);
        upButton.setOnClickListener(this::handleScrollTopClick);

        final ImageButton downButton = findViewById(R.id.downButton);
        downButton.setOnClickListener(this::handleScrollBottomClick);

        final ImageButton btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(this::handleShareClick);

        // Start reading and delivering the file
        final Intent intent = getIntent();
        fileUri = intent.getData();

        if (fileUri != null) {
            // Get the file name so we can display it
            String filename = getDisplayNameFromUri(fileUri);
            textPath.setText(filename);
            // Get the file path in case we want to save changes made to it further down
            filePath = getPathFromUri(fileUri);
            // Asynchronously load the text to avoid too much work on the main thread
            loadText(fileUri);
        }

        // Intercept the back button: if text has been changed by the user prompt for it to be saved first
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Only user edits set this flag, so an untouched file closes without the prompt.
                if (isTextChanged) {
                    showSaveDialog();
                } else {
                    finish();
                }
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // Consent manager used before ad requests
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        Logger.d(LOG_TAG1, LOG_TAG2,
                LogHelper.logAndStart(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->",
                        new Object[]{LogHelper.logAndStart(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->",
                                new Object[]{"onCreate() ADS UMP SDK:isGDPR()->"
                                        + this.googleMobileAdsConsentManager.isGDPR(getApplicationContext())})
                                .append(this.googleMobileAdsConsentManager.canRequestAds()).toString()})
                        .append(this.googleMobileAdsConsentManager.isPrivacyOptionsRequired()).toString());

        // Google Analytics trace
        FirebaseAnalyticsManager.getInstance(this).logScreenView("FILE_TextEditorActivity", "FILE_TextEditorActivity");
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        // Drops queued UI updates, such as the delayed scroll, so they cannot run against
        // destroyed views.
        handler.removeCallbacksAndMessages(null);

        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }

        if (executor != null && !executor.isShutdown()) {
            // Interrupts a read still in progress; a result it posts afterwards is ignored by the
            // isDestroyed check.
            executor.shutdownNow();
            executor = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button goes through the back dispatcher so that unsaved changes still trigger
            // the save prompt.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // Null until the first posted loadBannerAd has run.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a granted write permission the save is retried.
        if (requestCode == REQUEST_WRITE_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveTextToFile();
            } else {
                Toast.makeText(this, R.string.text_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume");
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        // Looked up again on every start; posting defers the ad load until after the current
        // main-thread work.
        adContainerView = findViewById(R.id.ad_view_container);
        adContainerView.post(this::loadBannerAd);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
    }
}
