/*
 * Displays a text document, passed in as the launching intent's data URI, in an editable lined
 * view. The user can resize the font, scroll, save back to a filesystem path and share the file.
 * onCreate wires the buttons, resolves a display name and a filesystem path from the URI, then
 * hands the URI to loadText. loadText detects the charset and reads up to 500,000 characters on a
 * shared background executor, then posts the result to the main thread. A text watcher sets
 * isTextChanged on every edit, and the back callback uses that flag to decide whether to offer a
 * save dialog. A banner manager is created once in onStart and is paused, resumed and destroyed
 * along with the activity lifecycle.
 */
package com.tordaro.SmartFileManager.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.utils.AdmobBannerManager;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.FontFitTextView;
import com.tordaro.SmartFileManager.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.utils.LinedEditText;
import com.tordaro.SmartFileManager.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import charset.CharsetDetector;

/**
 * Holds the view references, the unsaved-changes flag and the resolved file path that the load,
 * save, share and back-navigation paths all share.
 */
public class TextEditorActivity extends AppCompatActivity {

    private static final String LOG_TAG1 = "TextEditorActivity";
    private static final String LOG_TAG2 = "FM";
    /**
     * Request code checked in onRequestPermissionsResult, so that a granted write permission
     * resumes the save the user asked for.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Static, so one worker thread is shared by every instance of this activity, and loads from
     * separate instances run one after another in submission order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Carries results from the executor back to the UI thread, the only thread allowed to touch
     * the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScrollView scrollView;
    private HorizontalScrollView horizontalScrollView01;
    private LinedEditText textViewer;
    private TextView textPath;
    private ProgressBar progressBar;
    /**
     * Passed to setTextSize(float), which uses scaled pixels; onCreate starts it at 15.
     */
    private float fontSize;
    private Uri fileUri;
    /**
     * Target for saving and sharing; stays null when getPathFromUri cannot resolve a path.
     */
    private String filePath;
    /**
     * Set by any text change, including the programmatic setText in loadText, which is why loading
     * clears it again afterwards.
     */
    private boolean isTextChanged = false;
    private FrameLayout adContainerView;
    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * Grows by 2 per tap with no upper bound; for example, 15 becomes 17.
     */
    private void increaseFontSize() {
        fontSize += 2;
        textViewer.setTextSize(fontSize);
    }

    /**
     * Shrinks by 2 but clamps at 10; for example, from 11 one tap gives 9, which is raised to 10.
     */
    private void decreaseFontSize() {
        fontSize -= 2;
        if (fontSize < 10) {
            fontSize = 10;
        }
        textViewer.setTextSize(fontSize);
    }

    // 텍스트 문서를 별도 스레드에서 최대 문자 수까지 읽어 화면에 표시한다.
    private void loadText(Uri uri) {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadText() uri=" + uri);
        // 별도 스레드에서 작업 처리
        executor.execute(() -> {
            // The text is built in a local buffer on the worker thread, and only the finished
            // string crosses over to the main thread.
            StringBuilder text = new StringBuilder();
            boolean isTextTruncated = false; // 길이 초과 여부를 추적하는 플래그
            // Each line counts as its length plus the platform separator length. With a
            // one-character separator, 100,000 lines of 4 characters total exactly 500,000 and
            // still fit, because only exceeding the cap truncates.
            final int MAX_CHARS = 500000; // 최대 허용 문자 수

            try {
                // Default charset name, replaced by whatever detectEncoding reports.
                String encoding = "UTF-8";

                // 파일 스키마에 따라 스트림을 생성하고 인코딩을 감지
                InputStream inputStream = null;
                // Content URIs are opened through the content resolver; any other scheme is
                // treated as a plain filesystem path taken from uri.getPath().
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    inputStream = getContentResolver().openInputStream(uri);
                    // Detection consumes part of the stream, so the stream is closed and the
                    // source reopened so that decoding starts from the first byte.
                    encoding = detectEncoding(inputStream);
                    inputStream.close();
                    inputStream = getContentResolver().openInputStream(uri);
                } else {
                    inputStream = new FileInputStream(new File(uri.getPath()));
                    encoding = detectEncoding(inputStream);
                    inputStream.close();
                    inputStream = new FileInputStream(new File(uri.getPath()));
                }

                // 파일을 읽는 로직
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, encoding))) {
                    String line;
                    int totalCharacters = 0;

                    // readLine strips the original line terminators, and each line gets
                    // System.lineSeparator() instead, so CRLF and LF files end up with the same
                    // separator.
                    while ((line = reader.readLine()) != null) {
                        int lineLength = line.length() + System.lineSeparator().length();

                        // 최대 문자 수를 초과하면 중단
                        if (totalCharacters + lineLength > MAX_CHARS) {
                            // Worked example: with totalCharacters at 499,990 and a 20-character
                            // line, lineLength is 21, so only the first 10 characters are
                            // appended, with no separator after them.
                            int remainingChars = MAX_CHARS - totalCharacters;
                            if (remainingChars > 0) {
                                text.append(line, 0, Math.min(remainingChars, line.length()));
                            }
                            isTextTruncated = true;
                            break;
                        }

                        text.append(line).append(System.lineSeparator());
                        totalCharacters += lineLength;
                    }
                }
            } catch (Exception e) {
                // Any failure, such as an unopenable URI or an unsupported charset name, is only
                // logged, and whatever was read before it is still shown.
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // 불필요한 제어 문자를 제거하고 정제
            String sanitizedText = text.toString().replaceAll("\\p{C}", "");

            // 결과를 메인 스레드에서 처리
            boolean finalIsTextTruncated = isTextTruncated;
            // The flag is copied into a final local before this line because the lambda can only
            // capture effectively final variables.
            handler.post(() -> {
                // 액티비티가 파괴되지 않았는지 확인
                if (!isFinishing() && !isDestroyed()) {
                    progressBar.setVisibility(ProgressBar.GONE); // 로딩 인디케이터 숨기기
                    textViewer.setText(sanitizedText); // 텍스트 뷰에 텍스트 설정
                    // setText fires the text watcher, which sets the flag to true, so it is
                    // cleared afterwards; otherwise back would prompt to save a file the user
                    // never edited.
                    isTextChanged = false; // 텍스트 변경 여부 초기화

                    // 텍스트 길이 초과 시 사용자에게 알림
                    if (finalIsTextTruncated) {
                        Toast.makeText(this, getString(R.string.text_document_too_long), Toast.LENGTH_LONG).show();
                    }
                }
            });
        });
    }

    // 텍스트 인코딩을 감지하는 메서드
    private String detectEncoding(InputStream inputStream) throws IOException {
        // Feeds the stream to the detector in 4 KB chunks until the stream ends or the detector
        // reports it is done, so reading can stop early on large files.
        CharsetDetector detector = new CharsetDetector(null);
        byte[] buf = new byte[4096];
        int nread;
        // read is evaluated before isDone, so one more chunk may be read after detection finishes
        // and then dropped; the caller reopens the stream anyway.
        while ((nread = inputStream.read(buf)) > 0 && !detector.isDone()) {
            detector.handleData(buf, 0, nread);
        }
        // Signals end of input so the detector can settle on a result from what it has seen.
        detector.dataEnd();
        String detectedCharset = detector.getDetectedCharset();
        // Falls back to UTF-8 when the detector reports no charset.
        return detectedCharset != null ? detectedCharset : "UTF-8";
    }

    /**
     * Follows the same read path as loadText, but infers truncation afterwards from the final
     * length, and applies the result on the main thread without checking whether the activity is
     * finishing or destroyed.
     */
    private void loadText1(Uri uri) {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadText() uri=" + uri);
        executor.execute(() -> {
            StringBuilder text = new StringBuilder();

            try {
                InputStream inputStream;
                String encoding;

                // 파일 스키마 확인에 따라 스트림 생성
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    inputStream = getContentResolver().openInputStream(uri);
                    encoding = detectEncoding(inputStream);
                    inputStream.close(); // 감지 후 닫기
                    inputStream = getContentResolver().openInputStream(uri); // 다시 열기
                } else {
                    inputStream = new FileInputStream(new File(uri.getPath()));
                    encoding = detectEncoding(inputStream);
                    inputStream.close(); // 감지 후 닫기
                    inputStream = new FileInputStream(new File(uri.getPath())); // 다시 열기
                }

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, encoding))) {
                    final int MAX_CHARS = 500000; // 최대 허용 문자 수
                    int totalCharacters = 0; // 현재 총 문자 수 추적
                    String line;

                    while ((line = reader.readLine()) != null) {
                        int lineLength = line.length() + System.lineSeparator().length();
                        if (totalCharacters + lineLength > MAX_CHARS) {
                            // Math.max keeps the end index from going negative; for example, with
                            // 5 characters left, only line.substring(0, 5) is appended.
                            text.append(line.substring(0, Math.max(0, MAX_CHARS - totalCharacters)));
                            break;
                        }
                        text.append(line).append(System.lineSeparator());
                        totalCharacters += lineLength;
                    }
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            // 필요 없는 문자 제거 및 정제
            String sanitizedText = text.toString().replaceAll("\\p{C}", "");

            // 메인 스레드에서 결과 처리
            handler.post(() -> {
                progressBar.setVisibility(ProgressBar.GONE); // 로딩 아이콘 숨기기
                textViewer.setText(sanitizedText);
                isTextChanged = false;
                // Truncation is judged from the length after sanitizing, so the notice shows once
                // the shown text reaches 500,000 characters.
                if (sanitizedText.length() >= 500000) {
                    Toast.makeText(this, getString(R.string.text_document_too_long), Toast.LENGTH_LONG).show();
                }
            });
        });
    }


    /**
     * Returns the provider's DISPLAY_NAME for content URIs and the last path segment for file
     * URIs. Any other scheme, a missing column, an empty or null cursor, or a query error yields
     * an empty string.
     */
    private String getDisplayNameFromUri(Uri uri) {
        String displayName = "";
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                //목록을 열른다.
                if (cursor != null && cursor.moveToFirst()) {
                    // 표시명(실제 디스크상 파일명과 다를 수 있음)을 찾는다.
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        displayName = cursor.getString(nameIndex);
                    }
                }
            } catch (Exception ignored) {
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            File file = new File(uri.getPath());
            displayName = file.getName();
        }
        return displayName;

    }

    //PS) returns external storage path
    @Nullable
    private String getPathFromUri(Uri uri) {
        // Tries three routes: document URIs by their ID, other content URIs by their _data column,
        // and file URIs directly; any other URI yields null.
        Logger.d(LOG_TAG1, LOG_TAG2, "getPathFromUri()");
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            // Document IDs are read as type, a colon, then the rest; for example,
            // "primary:Download/a.txt" splits into "primary" and "Download/a.txt".
            String[] split = documentId.split(":");
            String type = split[0];

            // 내부 스토리지의 경우
            if ("primary".equalsIgnoreCase(type)) {
                // The path is built under this app's external files directory and returned only if
                // its canonical form stays inside that directory; ".." segments that climb out
                // give null.
                File baseDir = getExternalFilesDir(null);
                String path = baseDir + "/" + split[1];
                return isInsideDirectory(baseDir, new File(path)) ? path : null;
            }
            // MediaStore URI 처리
            switch (type) {
                // Image, video and audio documents give null, so the share button reports them as
                // not found.
                case "image", "video", "audio" -> {
                    // 입력 파일이 이미지,비디오,오디오인 경우 null 로 리턴
                    return null;
                }
            }
            // MediaStore 에서 URI를 찾아서 해당 파일의 실제 경로를 가져오기 위한 설정
            Uri contentUri = MediaStore.Files.getContentUri("external");
            // For other document types, the part after the colon is looked up as the _id in the
            // external MediaStore Files table.
            String selection = "_id=?";
            String[] selectionArgs = new String[]{split[1]};

            return getDataColumn(contentUri, selection, selectionArgs);
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Content URIs that are not document URIs are queried directly for their _data column.
            return getDataColumn(uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Compares canonical paths so that ".." and symbolic links are resolved first. Appending the
     * separator stops a sibling such as "/base2/x" from matching base "/base". A null base or an
     * IOException gives false.
     */
    private static boolean isInsideDirectory(@Nullable File baseDir, File file) {
        if (baseDir == null) {
            return false;
        }
        try {
            String base = baseDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return false;
        }
    }

    @Nullable
    private String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
        // Queries only the _data column and returns the first row's value, or null when the cursor
        // is null or empty or any error occurs; getColumnIndexOrThrow turns a missing column into
        // such an error.
        String column = "_data";
        String[] projection = {column};
        try (Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return null;
    }


    /**
     * Empty editor text is refused with a toast. Otherwise the file at filePath is overwritten
     * with the editor contents, encoded by String.getBytes() in the platform default charset.
     */
    private void saveTextToFile() {
        // TextEditor 의 문자열을 버퍼에 쓴다.
        String text = textViewer.getText().toString();
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.text_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(filePath);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(text.getBytes());
            Toast.makeText(this, getString(R.string.text_save_to) + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            // Cleared only after a successful write, so a failed save still prompts on back.
            isTextChanged = false;
        } catch (IOException e) {
            Toast.makeText(this, R.string.text_error_saving, Toast.LENGTH_SHORT).show();
        }
    }

    private void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Posted so the scroll runs after pending layout, when getBottom reflects the current text
     * height.
     */
    private void scrollToBottom() {
        scrollView.post(() -> scrollView.smoothScrollTo(0, textViewer.getBottom()));
    }

    /**
     * Yes runs saveTextToFile and then finish; No finishes without saving; Cancel has a null
     * listener and only dismisses, so the editor stays open.
     */
    private void showSaveDialog() {
        new AlertDialog.Builder(TextEditorActivity.this)
                .setMessage(R.string.text_save_changes)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    saveTextToFile();
                    finish();
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> finish())
                .setNeutralButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Builds the screen, wires every control, then loads the intent's document if a data URI is
     * present; consent state is only logged here, and ads are handled from onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_editor);
        // Edge-to-edge setup is wrapped in a try block, so a failure is only logged and the layout
        // keeps its default insets.
        try {
            EdgeToEdge.enable(this);
            final View root = findViewById(R.id.root_view);
            ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Padding the root by the system bar insets keeps the content out from under the
                // status and navigation bars.
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "EdgeToEdge - e :" + e);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // A custom view replaces the default title, which is hidden on the line above.
            View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_title_for_activity, null);
            FontFitTextView titleTextView = actionBarView.findViewById(R.id.acionbar_title);
            titleTextView.setText(R.string.title_text_editor);
            actionBar.setCustomView(actionBarView);
        }
        textViewer = findViewById(R.id.textViewer); // TextEditor 인스턴스화(화면그림출력위해)
        textPath = findViewById(R.id.textPath);
        progressBar = findViewById(R.id.progressBar);
        scrollView = findViewById(R.id.scrollView); // ScrollView 인스턴스화(이동을 위해서)
        horizontalScrollView01 = findViewById(R.id.horizontalScrollView01);
        // 시작할 글씨의 크기(font size) 수정
        fontSize = 15;
        textViewer.setTextSize(fontSize);

        // 버튼 ImageButton 만들기
        ImageButton upButton = findViewById(R.id.upButton);
        ImageButton downButton = findViewById(R.id.downButton);
        ImageButton btnShare = findViewById(R.id.btnShare);

        ImageButton saveButton = findViewById(R.id.saveButton);

        // 초기로 파일 열때 수평스크롤(HorizontalScrollView)을 오른쪽으로 한번만 이동시키기
        // 1.5초 뒤에 좌우 스크롤을 텍스트 파일의 끝으로 이동한다.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Scrolls to far right
                horizontalScrollView01.post(new Runnable() {
                    public void run() {
                        horizontalScrollView01.fullScroll(View.FOCUS_RIGHT);
                    }
                });
            }
        }, 1500); // 1.5sec 는 1500

        // 텍스트를 변경하면 저장여부를 물어 보는 플래그 Flag
        textViewer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isTextChanged = true; // 변경이 있음을 알리는 Flag(플래그)세우기
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Without WRITE_EXTERNAL_STORAGE, the save waits for the permission result;
        // onRequestPermissionsResult calls saveTextToFile once the permission is granted.
        saveButton.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            } else {
                saveTextToFile();
            }
        }); // 저장

        // Finishes at once, without the unsaved-changes prompt that back shows.
        findViewById(R.id.closeButton).setOnClickListener(v -> finish());

        findViewById(R.id.fontPlusButton).setOnClickListener(v -> increaseFontSize()); // 글씨크게(폰트크게)

        findViewById(R.id.fontMinusButton).setOnClickListener(v -> decreaseFontSize()); // 글씨작게(폰트작게)
        upButton.setOnClickListener(v -> scrollToTop());
        downButton.setOnClickListener(v -> scrollToBottom());
        btnShare.setOnClickListener(v -> shareTextFile());

        // TextEditor 가 켜질때 인텐드를 가져온다.
        Intent viewIntent = getIntent();
        fileUri = viewIntent.getData();
        // 인텐드에서 한 화면에 텍스트 읽어 오기
        if (fileUri != null) {
            // TextEditor 인텐드에서
            final String filename = getDisplayNameFromUri(fileUri);
            // TextEditor 의 파일명을 보여준다.
            textPath.setText(filename);
            // May be null; in that case sharing reports the file as not found.
            filePath = getPathFromUri(fileUri);
            // 로딩 또는 버퍼의 텍스트를 TextEditor의 문자열로 복사한다.
            loadText(fileUri);
        }
        // 뒤로가기를 클릭했을 경우를 대비했다.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 텍스트가 변경되었다면 파일을 저장할건지 질문하고 변경이 없다면 그대로 꺼진다.
                if (TextEditorActivity.this.isTextChanged) {
                    showSaveDialog(); // 종료시 파일을 저장할건지 물어본다.
                } else {
                    finish();
                }
            }
        };
        // Registered with this activity as the lifecycle owner, so the callback is active only
        // while the activity is started.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        // Initialize ConsentManager
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(getApplicationContext()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());

    }

    @Override
    protected void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();
        // The banner manager is created in onStart and may not exist yet, hence the null checks
        // here and in onPause and onResume.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through the back dispatcher, so it gets the same unsaved-changes
        // prompt as the back button.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        if (bannerAdManager != null) bannerAdManager.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // Only the first result is checked because exactly one permission is requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveTextToFile();
            } else {
                Toast.makeText(this, R.string.text_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume");
        //PS) FIREBASE ANALYTICS 스크린뷰 call
        FirebaseAnalyticsManager.getInstance(this).logScreenView("FILE_TextEditorActivity", "FILE_TextEditorActivity");
        if (bannerAdManager != null) bannerAdManager.resume();
    }

    @Override
    protected void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        // Posted so the container is laid out first. The manager is created only on the first
        // start and reused afterwards, while showBannerIfAllowed runs on every start.
        adContainerView = findViewById(R.id.ad_view_container);
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                String bannerAdUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";  //Activity 에 적용한 값
                bannerAdManager = new AdmobBannerManager(this, adContainerView, bannerAdUnitId);
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
    }

    // 문서의 내용을 공유하는 앱(Intent.createChooser)을 선택하도록 열기
    private void shareTextFile() {
        Logger.d(LOG_TAG1, LOG_TAG2, "shareTextFile()");
        // Requires a resolved path to a file that exists. The file on disk is shared, not any
        // unsaved text in the editor.
        if (filePath == null || filePath.isEmpty()) {
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
            return; // 파일 경로가 없으면 함수 종료
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        Uri fileUri;
        try {
            // FileProvider throws IllegalArgumentException when the file lies outside the paths it
            // is configured to serve, which is reported to the user as a failure.
            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, getString(R.string.text_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/octet-stream");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // Gives the receiving app temporary read access to the content URI, since it cannot open
        // the file path itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 읽기 권한 허용
        Intent chooser = Intent.createChooser(shareIntent, "File share");
        startActivity(chooser);
    }

}
