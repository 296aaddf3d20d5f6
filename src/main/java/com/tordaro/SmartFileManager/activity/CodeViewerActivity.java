/*
 * Loads the file named by the launching intent on one background thread, decodes it as UTF-8 and
 * shows the text once it is back on the main thread. onCreate picks the source and starts the
 * read. readText does all the I/O on the executor and posts its result through the main-looper
 * handler to showText, which alone touches the views. onDestroy drops pending posts and stops the
 * executor, and showText also checks the activity state, so a late result never reaches a closed
 * screen.
 */
package com.tordaro.SmartFileManager.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.ViewerActivityHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the text of a JSON or XML file, read-only, from the FILE_PATH extra or the intent's Uri.
 */
public class CodeViewerActivity extends AppCompatActivity {
    private static final String LOG_TAG1 = "CodeViewerActivity";
    private static final String LOG_TAG2 = "FM";

    /**
     * One worker thread, so a single read runs per activity.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TextView codeText;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        // When the helper reports the layout could not be set, the activity closes before any
        // findViewById call can run against views that are not there.
        if (!ViewerActivityHelper.safeSetContentView(this, R.layout.activity_code_viewer)) {
            finish();
            return;
        }
        ViewerActivityHelper.setupEdgeToEdge(this);
        ViewerActivityHelper.setupActionBar(this, R.string.text_title_code_viewer);

        codeText = findViewById(R.id.codeText);
        progressBar = findViewById(R.id.progressBar);
        TextView textPath = findViewById(R.id.textPath);

        Intent intent = getIntent();
        String filePath = intent.getStringExtra("FILE_PATH");
        Uri uri = intent.getData();
        if (uri == null && filePath != null) uri = Uri.fromFile(new File(filePath));
        // With neither source, the spinner is hidden, a toast is shown and no read is started, but
        // the activity stays open.
        if (uri == null) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // Shows the full path when FILE_PATH was given; otherwise it shows only the Uri's last
        // segment.
        textPath.setText(filePath != null ? filePath : uri.getLastPathSegment());
        // uri was reassigned above, so the lambda needs this final copy.
        final Uri source = uri;
        executor.execute(() -> readText(source));
    }

    private void readText(Uri uri) {
        String text = null;
        // file: Uris are opened straight from their path; any other scheme goes through the
        // ContentResolver, which may return null, and the loop's null check then yields an empty
        // string.
        try (InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while (in != null && (read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            // The whole file is buffered in memory and decoded as UTF-8, whatever its real
            // encoding.
            text = out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            // Any failure leaves text null, and showText turns that into the file-not-found toast.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        final String result = text;
        handler.post(() -> showText(result));
    }

    private void showText(String text) {
        if (isFinishing() || isDestroyed()) return;
        progressBar.setVisibility(View.GONE);
        if (text == null) {
            Toast.makeText(this, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        codeText.setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Pending posts are cleared first, then shutdownNow interrupts a read that is still
        // running.
        handler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        super.onDestroy();
    }
}
