/*
 * Shows every image in the opened file's folder in a swipeable pager, with a control panel for
 * zoom, rotation, brightness and contrast, and actions to delete, save an edited copy, show
 * metadata and share. onCreate takes the starting file from the intent data or a "FILE_PATH"
 * extra, lists sibling files by extension and builds the pager. The control handlers reach the
 * visible PhotoView through getCurrentPhotoView, which looks up the pager's bound view holder.
 * Both SeekBars run 0..200 with 100 as neutral, and one colour-matrix formula turns them into the
 * on-screen preview and the saved copy. A main-looper Handler hides the panel after a delay, and
 * each interaction restarts that delay.
 */
package com.tordaro.SmartFileManager.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.chrisbanes.photoview.PhotoView;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.adapters.ImagePagerAdapter;
import com.tordaro.SmartFileManager.utils.AdmobBannerManager;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class ImageViewerActivity extends AppCompatActivity {

    private static final String LOG_TAG1 = "ImageViewerActivity";
    private static final String LOG_TAG2 = "FM";
    /**
     * Matched as suffixes against lowercased file names in onCreate; files with any other
     * extension are left out of the pager.
     */
    private static final String[] IMAGE_EXTS = {
            ".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp", ".heif", ".heic", ".avif"
    };

    private ViewPager2 viewPager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private FrameLayout adContainerView;
    private AdmobBannerManager bannerAdManager;
    /**
     * The file the activity was opened with; saveCurrentImage writes into this file's folder
     * whichever page is showing.
     */
    private Uri initialUri;
    /**
     * Order matches pager positions, so indexes from viewPager.getCurrentItem() are looked up
     * directly in this list.
     */
    private List<Uri> imageUris;

    private ImageButton btnZoomIn, btnZoomOut, btnRotateLeft, btnRotateRight, btnResetRotation;
    private ImageButton btnDelete, btnSaveAs, btnMetadata, btnShare, btnClose;
    private SeekBar seekBarBrightness, seekBarContrast;
    private TextView brightnessValue, contrastValue;
    private ImageButton btnResetBrightness, btnResetContrast;

    /**
     * Filled from saved state in onCreate; brightness and contrast hold SeekBar progress values,
     * where 100 means no change.
     */
    private int currentPage = 0;
    private float currentRotation = 0f;
    private int currentBrightness = 100;
    private int currentContrast = 100;
    /**
     * Created in setupAutoHide; every control handler that shows the panel uses it, so
     * setupAutoHide must have run before any control is touched.
     */
    private Handler hideHandler;
    private Runnable hideRunnable;

    // Show, Hide

    private void toggleControlPanel() {
        Logger.d(LOG_TAG1, LOG_TAG2, "toggleControlPanel()");
        View controlPanel = findViewById(R.id.controlPanel);
        // Hiding by hand also cancels the pending auto-hide, so a stale runnable cannot fire
        // later.
        if (controlPanel.getVisibility() == View.VISIBLE) {
            hideHandler.removeCallbacks(hideRunnable);
            controlPanel.setVisibility(View.GONE);
        } else {
            showControlPanelAndDelayHide();
        }
    }

    private void showControlPanelAndDelayHide() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showControlPanelAndDelayHide()");
        View controlPanel = findViewById(R.id.controlPanel);
        controlPanel.setVisibility(View.VISIBLE);
        // Removing before posting keeps one pending hide at most, so each interaction restarts the
        // full 5000 ms countdown.
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, 5000);
    }

    // EdgeToEdge
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        // Inset handling is wrapped so a failure is only logged and the viewer still opens with
        // the default layout.
        try {
            EdgeToEdge.enable(this);
            View rootView = findViewById(R.id.root_view);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Padding the root by the system-bar insets keeps the content clear of the status
                // and navigation bars once edge-to-edge is on.
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "EdgeToEdge - e :" + e);
        }

        // A data URI takes priority; the "FILE_PATH" extra is read only when there is none, and
        // with neither the activity finishes before any view is looked up.
        Intent intent = getIntent();
        initialUri = intent.getData();
        if (initialUri == null) {
            String path = intent.getStringExtra("FILE_PATH");
            if (path != null) {
                initialUri = Uri.fromFile(new File(path));
            }
        }
        if (initialUri == null) {
            finish();
            return;
        }
        File imageFile = new File(initialUri.getPath());
        File parentDir = imageFile.getParentFile();
        // files is null when the parent is missing or is not a directory, or when listFiles itself
        // returns null.
        File[] files = (parentDir != null && parentDir.isDirectory())
                ? parentDir.listFiles((dir, name) -> {
            String lower = name.toLowerCase(Locale.US);
            for (String ext : IMAGE_EXTS) {
                if (lower.endsWith(ext)) return true;
            }
            return false;
        }) : null;

        // An empty or null listing falls back to a one-item list holding just the opened URI.
        // Otherwise files are sorted by File's natural pathname order, so a.jpg, b.png, c.gif
        // become pages 0, 1 and 2.
        if (files != null && files.length > 0) {
            imageUris = Arrays.stream(files)
                    .sorted()
                    .map(Uri::fromFile)
                    .collect(Collectors.toList());
        } else {
            imageUris = Collections.singletonList(initialUri);
        }

        viewPager = findViewById(R.id.viewPager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageUris);
        viewPager.setAdapter(adapter);
        // indexOf depends on Uri equality; if initialUri is not in the list, for example because
        // its extension is not in IMAGE_EXTS, the pager starts at page 0. Opening c.jpg beside
        // a.jpg and b.jpg gives index 2.
        int startIndex = imageUris.indexOf(initialUri);
        viewPager.setCurrentItem(startIndex >= 0 ? startIndex : 0, false);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The new page's view holder may not be bound yet when the page is selected, so
                // the click listener is attached after 100 ms.
                viewPager.postDelayed(ImageViewerActivity.this::attachPhotoViewClick, 100);
            }
        });
        // Attaches the tap-to-toggle listener for the starting page.
        attachPhotoViewClick();

        btnZoomIn = findViewById(R.id.btnZoomIn);
        btnZoomOut = findViewById(R.id.btnZoomOut);
        btnRotateLeft = findViewById(R.id.btnRotateLeft);
        btnRotateRight = findViewById(R.id.btnRotateRight);
        btnResetRotation = findViewById(R.id.btnResetRotation);
        btnDelete = findViewById(R.id.btnDelete);
        btnSaveAs = findViewById(R.id.btnSaveAs);
        btnMetadata = findViewById(R.id.btnMetadata);
        btnShare = findViewById(R.id.btnShare);
        btnClose = findViewById(R.id.btnClose);

        seekBarBrightness = findViewById(R.id.seekBarBrightness);
        seekBarContrast = findViewById(R.id.seekBarContrast);
        brightnessValue = findViewById(R.id.brightnessValue);
        contrastValue = findViewById(R.id.contrastValue);
        btnResetBrightness = findViewById(R.id.btnResetBrightness);
        btnResetContrast = findViewById(R.id.btnResetContrast);

        // Saved state takes priority; otherwise the page is recomputed from initialUri the same
        // way as startIndex above.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("currentPage", 0);
            currentRotation = savedInstanceState.getFloat("currentRotation", 0f);
            currentBrightness = savedInstanceState.getInt("currentBrightness", 100);
            currentContrast = savedInstanceState.getInt("currentContrast", 100);
        } else {
            int idx = imageUris.indexOf(initialUri);
            currentPage = idx >= 0 ? idx : 0;
        }

        // Moves to the chosen page without animation; this call also covers the restored page
        // after recreation.
        viewPager.setCurrentItem(currentPage, false);
        seekBarBrightness.setProgress(currentBrightness);
        seekBarContrast.setProgress(currentContrast);

        // setupControlActions comes first because setupAutoHide only creates the handler and
        // runnable; no handler that uses them runs until the user touches a control.
        setupControlActions();
        setupAutoHide();

        // The consent manager is used here only to log its state; the banner itself is requested
        // in onStart.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(getApplicationContext()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
    }

    private int dpToPx(int dp) {
        Logger.d(LOG_TAG1, LOG_TAG2, "dpToPx()");
        // Converts using the display density; at density 2.75, 7 dp gives 19.25, which rounds to
        // 19 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void setupControlActions() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setupControlActions()");
        btnZoomIn.setOnClickListener(v -> {
            PhotoView photoView = getCurrentPhotoView();
            if (photoView != null) {
                float scale = photoView.getScale();
                float max = photoView.getMaximumScale();
                // Zooms in by 25% per tap with animation, capped at the view's maximum; with max
                // 3.0, scale 2.0 becomes 2.5 and then 3.125, which is clamped to 3.0.
                photoView.setScale(Math.min(scale * 1.25f, max), true);
            }
            showControlPanelAndDelayHide();
        });

        btnZoomOut.setOnClickListener(v -> {
            PhotoView photoView = getCurrentPhotoView();
            if (photoView != null) {
                float scale = photoView.getScale();
                float min = photoView.getMinimumScale();
                // 0.8 undoes a 1.25 step, so 1.25 becomes 1.0; the result never goes below the
                // view's minimum scale.
                photoView.setScale(Math.max(scale * 0.8f, min), true);
            }
            showControlPanelAndDelayHide();
        });

        btnRotateLeft.setOnClickListener(v -> {
            View photoView = getCurrentPhotoView();
            if (photoView != null) {
                // Rotation is read from the view itself, so each page keeps its own angle and
                // currentRotation mirrors the last page rotated. Steps add up without wrapping: 0,
                // then -90, then -180.
                currentRotation = photoView.getRotation() - 90f;
                photoView.setRotation(currentRotation);
                showControlPanelAndDelayHide();
            }
        });

        btnRotateRight.setOnClickListener(v -> {
            View photoView = getCurrentPhotoView();
            if (photoView != null) {
                // Each tap adds 90 degrees to the view's current angle, so 0 becomes 90 and then
                // 180, with no wrap at 360.
                currentRotation = photoView.getRotation() + 90f;
                photoView.setRotation(currentRotation);
                showControlPanelAndDelayHide();
            }
        });

        btnResetRotation.setOnClickListener(v -> {
            PhotoView photoView = getCurrentPhotoView();
            if (photoView != null) {
                currentRotation = 0f;
                photoView.setRotation(currentRotation);
                // Resets the scale to 1 without animation, and resetFilters brings both sliders
                // back to neutral.
                photoView.setScale(1f, false);
                resetFilters();
                showControlPanelAndDelayHide();
            }
        });

        btnDelete.setOnClickListener(v -> deleteCurrentImage());
        btnSaveAs.setOnClickListener(v -> saveCurrentImage());
        btnMetadata.setOnClickListener(v -> showImageMetadata());
        btnClose.setOnClickListener(v -> finish());

        // Padding
        seekBarBrightness.setPadding(0, 0, 0, 0);
        // With zero padding and zero minimum height, the track can shrink to the 7 dp cap set
        // below.
        seekBarBrightness.setMinimumHeight(0);
        // setMaxHeight exists only from API 29, so older versions keep the default track height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            seekBarBrightness.setMaxHeight(dpToPx(7)); // max 7dp
        }
        // Range 0..200 with 100 in the middle, so the slider moves brightness both ways from
        // neutral.
        seekBarBrightness.setMax(200);
        seekBarBrightness.setProgress(100);
        seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the offset from neutral: progress 130 shows "30" and progress 0 shows
                // "-100".
                brightnessValue.setText(String.valueOf(progress - 100));
                // Runs on every progress change, including the setProgress calls made by the reset
                // buttons, so the preview and hide timer always follow the slider.
                applyFilters();
                showControlPanelAndDelayHide();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekBarContrast.setPadding(0, 0, 0, 0);
        seekBarContrast.setMinimumHeight(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            seekBarContrast.setMaxHeight(dpToPx(7)); // max 7dp
        }
        seekBarContrast.setMax(200);
        seekBarContrast.setProgress(100);
        seekBarContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shown as a multiplier: progress 150 shows "1.50", 100 shows "1.00" and 0 shows
                // "0.00".
                float c = progress / 100.0f;
                contrastValue.setText(String.format(Locale.US, "%.2f", c));
                applyFilters();
                showControlPanelAndDelayHide();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Resetting through setProgress lets the slider listener update the label and the preview.
        btnResetBrightness.setOnClickListener(v -> {
            seekBarBrightness.setProgress(100);
            showControlPanelAndDelayHide();
        });
        btnResetContrast.setOnClickListener(v -> {
            seekBarContrast.setProgress(100);
            showControlPanelAndDelayHide();
        });

        // Sharing does not restart the hide timer, unlike the other controls.
        btnShare.setOnClickListener(v -> {
            shareCurrentImage();
        });
    }

    private void setupAutoHide() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setupAutoHide()");
        View controlPanel = findViewById(R.id.controlPanel);
        // Main-looper handler, so the runnable changes panel visibility on the UI thread.
        hideHandler = new Handler(Looper.getMainLooper());
        hideRunnable = () -> controlPanel.setVisibility(View.GONE);

        // The first display hides after 3000 ms; later interactions use the 5000 ms delay in
        // showControlPanelAndDelayHide.
        controlPanel.setVisibility(View.VISIBLE);
        hideHandler.postDelayed(hideRunnable, 3000);

        View rootView = findViewById(R.id.root_view);
        // Taps on the root outside the photo also toggle the panel.
        rootView.setOnClickListener(v -> toggleControlPanel());
    }

    private void attachPhotoViewClick() {
        Logger.d(LOG_TAG1, LOG_TAG2, "attachPhotoViewClick()");
        View controlPanel = findViewById(R.id.controlPanel);
        // If no holder is bound for the current page yet, the method reposts itself every 100 ms
        // until a PhotoView is found.
        PhotoView photoView = getCurrentPhotoView();
        if (photoView != null) {
            photoView.setOnClickListener(v -> toggleControlPanel());
        } else {
            // The page's view holder may not be bound yet; retry shortly
            viewPager.postDelayed(this::attachPhotoViewClick, 100);
        }
    }

    // ======================= Saving, Deleting =======================
    private void deleteCurrentImage() {
        Logger.d(LOG_TAG1, LOG_TAG2, "deleteCurrentImage()");
        // Acts on the page currently shown, which may differ from initialUri. A missing file or a
        // failed delete shows an error and keeps the viewer open.
        Uri currentUri = imageUris.get(viewPager.getCurrentItem());
        File f = new File(currentUri.getPath());
        if (!f.exists() || !f.delete()) {
            Toast.makeText(this, R.string.text_file_delete_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Asks the media scanner to refresh the folder; the activity then finishes, so the pager
        // never has to drop the deleted page.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(f.getParentFile())));
        Toast.makeText(this, R.string.text_file_deleted, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void saveCurrentImage() {
        Logger.d(LOG_TAG1, LOG_TAG2, "saveCurrentImage()");
        PhotoView photoView = getCurrentPhotoView();
        if (photoView == null) return;
        Drawable drawable = photoView.getDrawable();
        if (drawable == null) {
            Toast.makeText(this, R.string.text_image_save_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap originalBitmap = null;
        // Only a BitmapDrawable yields a bitmap here; any other drawable type ends in the
        // save-error toast.
        if (drawable instanceof BitmapDrawable) {
            originalBitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if (originalBitmap == null) {
            Toast.makeText(this, R.string.text_image_save_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The output keeps the source bitmap's width and height in ARGB_8888.
        Bitmap finalBitmap = Bitmap.createBitmap(
                originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(finalBitmap);

        Matrix matrix = new Matrix();
        // Applies the view's current rotation, in degrees, to the drawn bitmap.
        matrix.postRotate(photoView.getRotation());

        // Same formula as applyFilters, so the saved file matches the preview: each RGB channel
        // becomes contrast times the channel plus brightness, and alpha is unchanged. With
        // brightness progress 150 and contrast progress 50, a channel of 200 becomes 0.5*200+50 =
        // 150.
        int brightness = seekBarBrightness.getProgress() - 100;
        float contrast = seekBarContrast.getProgress() / 100.0f;
        ColorMatrix colorMatrix = new ColorMatrix(new float[] {
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0
        });
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        canvas.drawBitmap(originalBitmap, matrix, paint);

        // The copy goes into initialUri's folder, which is the same folder the pager's list was
        // built from.
        File originalFile = new File(initialUri.getPath());
        File outDir = originalFile.getParentFile();
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date());
        // The name follows Edited_<yyyyMMdd_HHmmss>_<0..9999>.jpg; the random suffix makes a clash
        // less likely when two saves happen in the same second.
        int random = (int)(Math.random() * 10000);
        File outFile = new File(outDir, "Edited_" + timestamp + "_" + random + ".jpg");

        Logger.d(LOG_TAG1, LOG_TAG2, "saveCurrentImage() - out:" + outFile);

        // try-with-resources closes the stream; any exception, including one from opening the
        // file, is shown to the user with its message.
        try (FileOutputStream out = new FileOutputStream(outFile)) {
            // JPEG at quality 100, so any transparency in the ARGB bitmap is not kept in the file.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(outFile)));
            Toast.makeText(this,
                    String.format(getString(R.string.text_image_saved), outFile.getName()),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this,
                    getString(R.string.text_image_save_error_with_reason, e.getMessage()),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // ======================= Metadata and Share =======================
    private void showImageMetadata() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showImageMetadata()");
        // Reads the page currently shown and returns silently if its file no longer exists.
        Uri currentUri = imageUris.get(viewPager.getCurrentItem());
        File imageFile = new File(currentUri.getPath());
        if (!imageFile.exists()) return;

        String name = imageFile.getName();
        String size = Formatter.formatFileSize(this, imageFile.length());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the image header is read and no pixels are allocated; if
        // decoding fails, BitmapFactory sets the sizes to -1 and the dialog shows "-1x-1".
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        String resolution = String.format(Locale.US,
                "%dx%d", width, height);

        String info = String.format(Locale.US,
                "Name: %s\nSize: %s\nResolution: %s\nPath: %s",
                name, size, resolution, imageFile.getPath());

        new AlertDialog.Builder(this)
                .setTitle("Image Metadata")
                .setMessage(info)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void shareCurrentImage() {
        // The null check guards against an empty entry in the list before the path is turned into
        // a File.
        Uri currentUri = imageUris.get(viewPager.getCurrentItem());
        if (currentUri == null) {
            Toast.makeText(this, R.string.text_invalid_file_uri, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(currentUri.getPath());
        String fileName = file.getName();
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared in the manifest; getUriForFile throws if the file lies outside that provider's
        // configured paths.
        Uri shareUri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".fileprovider",
                file
        );
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        // Grants the receiving app read access to the content URI for this share.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.text_send) + " " + fileName));
    }

    // ======================= Helpers  =======================

    private void resetFilters() {
        // setProgress does not fire the listener when the value is already 100, so the explicit
        // applyFilters call makes sure the neutral filter is applied in every case.
        Logger.d(LOG_TAG1, LOG_TAG2, "resetFilters()");
        seekBarBrightness.setProgress(100);
        seekBarContrast.setProgress(100);
        applyFilters();
    }

    private PhotoView getCurrentPhotoView() {
        Logger.d(LOG_TAG1, LOG_TAG2, "getCurrentPhotoView()");
        // ViewPager2's first child is its internal RecyclerView. The holder lookup returns null
        // while the current position is not bound, so every caller must handle null.
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        RecyclerView.ViewHolder holder = recyclerView
                .findViewHolderForAdapterPosition(viewPager.getCurrentItem());
        if (holder instanceof ImagePagerAdapter.Holder) {
            return ((ImagePagerAdapter.Holder) holder).photoView;
        }
        return null;
    }

    // Applies brightness and contrast from the SeekBars to the current image
    private void applyFilters() {
        // Only the visible page's view receives the filter; views for other pages keep whatever
        // filter they already had.
        Logger.d(LOG_TAG1, LOG_TAG2, "applyFilters()");
        ImageView photoView = getCurrentPhotoView();
        if (photoView == null) return;
        int p = seekBarBrightness.getProgress() - 100;
        float c = seekBarContrast.getProgress() / 100.0f;
        ColorMatrix colorMatrix = new ColorMatrix(new float[] {
                c, 0, 0, 0, p,
                0, c, 0, 0, p,
                0, 0, c, 0, p,
                0, 0, 0, 1, 0
        });
        photoView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    private float getCurrentPhotoViewRotation() {
        Logger.d(LOG_TAG1, LOG_TAG2, "getCurrentPhotoViewRotation()");
        View photoView = getCurrentPhotoView();
        // Returns 0 when no view is bound, so saved state always gets a number.
        return (photoView != null) ? photoView.getRotation() : 0f;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home button goes through the back dispatcher, so it behaves the same
            // as a back press.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // AdMob
    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // The banner manager is created lazily in onStart's posted task, so it can still be null
        // here.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume");
        FirebaseAnalyticsManager.getInstance(this).
                logScreenView("FILE_ImageViewerActivity",
                        "FILE_ImageViewerActivity");
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("currentPage", viewPager.getCurrentItem());
        outState.putFloat("currentRotation", getCurrentPhotoViewRotation());
        outState.putInt("currentBrightness", seekBarBrightness.getProgress());
        outState.putInt("currentContrast", seekBarContrast.getProgress());
    }

    @Override
    protected void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        adContainerView = findViewById(R.id.ad_view_container);
        // Posting waits until the container has been attached and laid out; the manager is created
        // once and reused on later starts.
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(
                        ImageViewerActivity.this,
                        adContainerView,
                        "ca-app-pub-0000000000000000/0000000000");
            }
            bannerAdManager.showBannerIfAllowed();
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
    }

    @Override
    protected void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();
        // Cancels any pending hide so the runnable does not touch views after destruction.
        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideRunnable);
        }
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
    }
}
