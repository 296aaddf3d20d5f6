/*
 * Shows the details of an Android package archive handed over by intent and lets the user pass it
 * to the system installer. Storage access is checked first, and details load only when access is
 * already held or is granted through the runtime request. loadApkDetailsFromIntent then picks one
 * source (the path extra, then the intent data Uri, then a Uri extra), turns it into a local File,
 * and loadApkDetails fills the views. That method records the parsed file in loadedApkFile, which
 * installApk falls back to when the intent has no path extra, exposing the file through a
 * FileProvider Uri. A banner ad manager is created once and is paused, resumed and destroyed along
 * with the activity lifecycle.
 */
package com.tordaro.SmartFileManager.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.IntentCompat;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.FontFitTextView;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.ViewerActivityHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApkInstallerActivity extends AppCompatActivity {
    private static final String LOG_TAG1 = "ApkInstallerActivity";
    private static final String LOG_TAG2 = "FM";
    /**
     * Matched in onRequestPermissionsResult; results for any other request code are passed to
     * super and otherwise ignored here.
     */
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE = 101;

    private ImageView appIcon;
    private FontFitTextView appName, appVersion, packageName, versionCode,minTarget;
    private TextView permissions;
    private Button installButton, cancelButton;
    // The archive the shown details were read from (for a content Uri, its copy in the cache).
    private File loadedApkFile;

    private FrameLayout adContainerView;
    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1,LOG_TAG2,"onCreate()");
        super.onCreate(savedInstanceState);

        // Finish the activity if setContentView fails
        if (!ViewerActivityHelper.safeSetContentView(this, R.layout.activity_apk_installer)) {
            finish();
            return;
        }
        ViewerActivityHelper.setupEdgeToEdge(this);
        ViewerActivityHelper.setupActionBar(this, R.string.text_title_apk_installer);

        // Bind views
        appIcon = findViewById(R.id.appIcon);
        appName = findViewById(R.id.appName);
        appVersion = findViewById(R.id.appVersion);
        packageName = findViewById(R.id.packageName);
        versionCode = findViewById(R.id.versionCode);
        permissions = findViewById(R.id.permissions);
        installButton = findViewById(R.id.installButton);
        cancelButton = findViewById(R.id.cancelButton);
        minTarget=findViewById(R.id.minTarget);

        // Installation reads the path extra again, or else installs the archive the details came from.
        installButton.setOnClickListener(view -> installApk());
        cancelButton.setOnClickListener(view -> finish());

        // Check and request storage permissions
        checkAndRequestPermissions();

        // Shared UMP/AdMob consent manager
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        Logger.d(LOG_TAG1,LOG_TAG2,"onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(getApplicationContext()));
        Logger.d(LOG_TAG1,LOG_TAG2,"onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1,LOG_TAG2,"onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());

        // [Firebase Analytics] Screen View
        FirebaseAnalyticsManager.getInstance(this)
                .logScreenView("FILE_ApkInstallerActivity", "FILE_ApkInstallerActivity");
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2,  "onStart()" );
        super.onStart();
        adContainerView = findViewById(R.id.ad_view_container);
        // The post defers banner setup until the container has been attached and laid out; the
        // finishing or destroyed check stops a queued task from building an ad for an activity
        // that is going away.
        adContainerView.post(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Created only once, so a restart (onStop then onStart) reuses the same manager and
            // only asks it to show the banner again.
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(
                        this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    /**
     * Decides whether details can be loaded now; only the branches where access is already held
     * call loadApkDetailsFromIntent directly.
     */
    private void checkAndRequestPermissions() {
        Logger.d(LOG_TAG1,LOG_TAG2,"checkAndRequestPermissions()");
        // From Android 11 on, broad file access is a special app access granted in system settings
        // rather than through a runtime dialog; when it is missing, the settings screen is opened
        // and no details are loaded in this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                // startActivity throws if no activity handles the settings action; that failure is
                // only logged and the screen stays empty.
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1,LOG_TAG2, "Failed to open permission settings: " + e.getMessage());
                }
            } else {
                Logger.d(LOG_TAG1,LOG_TAG2,"MANAGE_EXTERNAL_STORAGE permission granted");
                loadApkDetailsFromIntent();
            }
        } else {
            // Below Android 11 the runtime READ_EXTERNAL_STORAGE permission is used, and the
            // user's answer arrives later in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        REQUEST_CODE_READ_EXTERNAL_STORAGE);
            } else {
                Logger.d(LOG_TAG1,LOG_TAG2,"READ_EXTERNAL_STORAGE permission granted");
                loadApkDetailsFromIntent();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.d(LOG_TAG1,LOG_TAG2,"onRequestPermissionsResult()");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_READ_EXTERNAL_STORAGE) {
            // An empty grantResults array, as when the request is interrupted, is treated the same
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.d(LOG_TAG1,LOG_TAG2,"READ_EXTERNAL_STORAGE permission granted");
                loadApkDetailsFromIntent();
            } else {
                Logger.e(LOG_TAG1,LOG_TAG2,"READ_EXTERNAL_STORAGE permission denied");
                Toast.makeText(this, getString(R.string.text_file_access_needed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Resolves the intent to one archive source and hands it on; it shows a toast and fills
     * nothing if no source is present.
     */
    private void loadApkDetailsFromIntent() {
        Logger.d(LOG_TAG1,LOG_TAG2,"loadApkDetailsFromIntent()");
        Intent intent = getIntent();
        String apkFilePath = intent.getStringExtra("apk_file_path");
        Uri apkUri = intent.getData();
        Uri apkUriEx = IntentCompat.getParcelableExtra(intent, "apk_file_uri", Uri.class);
        Logger.d(LOG_TAG1,LOG_TAG2,"loadApkDetails() - apkFilePath: " + apkFilePath);
        Logger.d(LOG_TAG1,LOG_TAG2,"loadApkDetails() - apkUri: " + apkUri);
        Logger.d(LOG_TAG1,LOG_TAG2,"loadApkDetails() - apkUriExtra: " + apkUriEx);

        // Order matters: a path extra wins over any Uri, and the intent data wins over the
        // apk_file_uri extra; only the first non-null source is used.
        if (apkFilePath != null) {
            handleApkFilePath(apkFilePath);
            return;
        }
        if (apkUri != null) {
            handleApkUri(apkUri);
            return;
        }
        if (apkUriEx != null) {
            handleApkUri(apkUriEx);
            return;
        }

        Logger.e(LOG_TAG1,LOG_TAG2,"APK \ud30c\uc77c \uacbd\ub85c\uc640 URI \ubaa8\ub450 null\uc785\ub2c8\ub2e4.");
        // Reached only when all three sources are null, so none of the detail views are filled.
        Toast.makeText(this, getString(R.string.text_invalid_file_info), Toast.LENGTH_SHORT).show();
    }


    /**
     * Only existence is checked here; whether the file is actually a readable package is decided
     * by loadApkDetails.
     */
    private void handleApkFilePath(String apkFilePath) {
        Logger.d(LOG_TAG1,LOG_TAG2,"handleApkFilePath() - apkFilePath: " + apkFilePath);
        File apkFile = new File(apkFilePath);
        if (apkFile.exists()) {
            Logger.d(LOG_TAG1,LOG_TAG2,"APK \ud30c\uc77c\uc774 \uc874\uc7ac\ud569\ub2c8\ub2e4: " + apkFilePath);
            loadApkDetails(apkFile);
        } else {
            Logger.e(LOG_TAG1,LOG_TAG2,"APK \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4: " + apkFilePath);
            Toast.makeText(this, getString(R.string.text_apk_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleApkUri(Uri apkUri) {
        Logger.d(LOG_TAG1,LOG_TAG2,"handleApkUri() - apkUri: " + apkUri);
        try {
            String scheme = apkUri.getScheme();
            // Calling equalsIgnoreCase on the constant also covers a Uri without a scheme, whose
            // null scheme falls through to the unsupported branch.
            if ("file".equalsIgnoreCase(scheme)) {
                // Handle 'file://' URI
                File apkFile = new File(apkUri.getPath());
                if (apkFile.exists()) {
                    loadApkDetails(apkFile);
                } else {
                    Logger.e(LOG_TAG1,LOG_TAG2, "file URI not found: " + apkUri);
                    Toast.makeText(this, getString(R.string.text_apk_not_found), Toast.LENGTH_SHORT).show();
                }

            } else if ("content".equalsIgnoreCase(scheme)) {
                // Handle 'content://' URI: copy it into the cache folder first
                File tempFile = copyContentUriToCache(apkUri);
                // getPackageArchiveInfo takes a filesystem path, so a content Uri is usable only
                // through its copy in the cache folder.
                if (tempFile != null && tempFile.exists()) {
                    loadApkDetails(tempFile);
                } else {
                    Logger.e(LOG_TAG1,LOG_TAG2, "content URI copy failed: " + apkUri);
                    Toast.makeText(this, getString(R.string.text_uri_processing_error), Toast.LENGTH_SHORT).show();
                }

            } else {
                Logger.e(LOG_TAG1,LOG_TAG2, "Unsupported URI scheme: " + scheme);
                Toast.makeText(this, getString(R.string.text_invalid_file_info), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1,LOG_TAG2,  "handleApkUri() error: " + e.getMessage());
            Toast.makeText(this, getString(R.string.text_uri_processing_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the cached copy, named shared_ followed by the current time in milliseconds, or null
     * when the provider returns no stream or any read or write fails.
     */
    private File copyContentUriToCache(Uri uri) {
        File cacheDir = getCacheDir();
        File tempApkFile = new File(cacheDir, "shared_" + System.currentTimeMillis() + ".apk");
        try {
            try (InputStream inputStream = getContentResolver().openInputStream(uri);
                 FileOutputStream outputStream = new FileOutputStream(tempApkFile)) {

                if (inputStream == null) return null;

                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                return tempApkFile;
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1,LOG_TAG2, "copyContentUriToCache() failed: " + e.getMessage());
            // Removes a partially written copy when an exception interrupts the copy.
            if (tempApkFile.exists()) tempApkFile.delete();
            return null;
        }
    }

    /**
     * Parses the archive with the package manager and writes icon, label, versions, package name,
     * SDK levels and the requested permissions into the views.
     */
    private void loadApkDetails(File apkFile) {
        Logger.d(LOG_TAG1,LOG_TAG2,"loadApkDetails() - apkFile:" + apkFile);

        try {
            PackageManager pm = getPackageManager();
            int flags = PackageManager.GET_PERMISSIONS;

            // Android 9 (API 28) replaced GET_SIGNATURES with GET_SIGNING_CERTIFICATES; signing
            // data is requested, but the view filling below does not read it.
            flags |= Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;

            // Returns null when the file is not a parsable package, which leads to the
            // details-not-found toast below.
            PackageInfo apkInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), flags);

            if (apkInfo != null && apkInfo.applicationInfo != null) {
                // An archive's applicationInfo carries no source path; setting sourceDir and
                // publicSourceDir lets loadIcon and loadLabel read the archive's own resources
                // instead of falling back to defaults.
                apkInfo.applicationInfo.sourceDir = apkFile.getAbsolutePath();
                apkInfo.applicationInfo.publicSourceDir = apkFile.getAbsolutePath();
                // Set only after a successful parse, so the install fallback points only at an
                // archive that could be read.
                loadedApkFile = apkFile;

                // Icon
                appIcon.setImageDrawable(apkInfo.applicationInfo.loadIcon(pm));
                // Name
                appName.setText(apkInfo.applicationInfo.loadLabel(pm).toString());
                // Version code
                versionCode.setText(String.valueOf(apkInfo.versionCode));
                // Version name ("-" when null)
                appVersion.setText(apkInfo.versionName != null ? apkInfo.versionName : "-");
                // Package name
                packageName.setText(apkInfo.packageName);
                // minSdk / targetSdk
                minTarget.setText(apkInfo.applicationInfo.minSdkVersion + " / " + apkInfo.applicationInfo.targetSdkVersion);

                // Requested permissions
                if (apkInfo.requestedPermissions != null) {
                    List<String> permissionList = new ArrayList<>();
                    for (String permission : apkInfo.requestedPermissions) {
                        String shortName = permission;
                        // Keeps the text after the last dot, so android.permission.CAMERA becomes
                        // CAMERA; a name with no dot, or one ending in a dot, is kept whole.
                        int lastDot = permission.lastIndexOf(".");
                        if (lastDot >= 0 && lastDot < permission.length() - 1) {
                            shortName = permission.substring(lastDot + 1);
                        }
                        permissionList.add(shortName);
                    }

                    // Sorting happens after shortening, so the list is ordered by short name, not
                    // by full name.
                    Collections.sort(permissionList);

                    SpannableString permissionString = new SpannableString("");
                    for (String permission : permissionList) {
                        // The short name is matched as android.permission.<name>, so only the part
                        // after the last dot decides whether a permission is highlighted.
                        if (isDangerousPermission("android.permission." + permission)) {
                            SpannableString redPermission = new SpannableString(permission + "\n");
                            // The span covers the name only, not the trailing newline, and
                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on
                            // the color.
                            redPermission.setSpan(new ForegroundColorSpan(
                                            ContextCompat.getColor(this, R.color.error_red)),
                                    0, permission.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // TextUtils.concat keeps the spans of both parts;
                            // SpannableString.valueOf wraps the result so the accumulator keeps
                            // its type across iterations.
                            permissionString = SpannableString.valueOf(TextUtils.concat(permissionString, redPermission));
                        } else {
                            SpannableString normalPermission = new SpannableString(permission + "\n");
                            permissionString = SpannableString.valueOf(TextUtils.concat(permissionString, normalPermission));
                        }
                    }
                    permissions.setText(permissionString);
                } else {
                    // An archive that requests no permissions shows a single space rather than the
                    // previous text.
                    permissions.setText(" ");
                }

            } else {
                Toast.makeText(this, getString(R.string.text_apk_details_not_found), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any failure while parsing or filling views is only logged, so views already set in
            // this call keep their new values.
            Logger.e(LOG_TAG1,LOG_TAG2,e.getMessage());
        }
    }

    /**
     * Linear search over a fixed list of ten full permission names, rebuilt on every call;
     * comparison is exact and case-sensitive.
     */
    private boolean isDangerousPermission(String permission) {
        // Dangerous permissions highlighted in the list
        String[] dangerousPermissions = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS,
        };

        for (String dangerousPermission : dangerousPermissions) {
            if (permission.equals(dangerousPermission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the archive to the system installer; every failure ends in a toast or a log entry,
     * never an exception leaving the method.
     */
    private void installApk() {
        Logger.d(LOG_TAG1,LOG_TAG2,"installApk()");
        try {
            Intent intent = getIntent();
            String apkFilePath = intent.getStringExtra("apk_file_path");
            // An APK opened by Uri has no path extra; it is installed from the file shown.
            if ((apkFilePath == null || apkFilePath.isEmpty()) && loadedApkFile != null) {
                apkFilePath = loadedApkFile.getAbsolutePath();
            }

            // An empty path extra is treated like a missing one, and with no loaded file the
            // not-found toast is shown.
            if (apkFilePath != null && !apkFilePath.isEmpty()) {
                File apkFile = new File(apkFilePath);
                if (apkFile.exists()) {
                    Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    // The FileProvider authority is the app's package name plus .fileprovider;
                    // getUriForFile throws IllegalArgumentException for a file outside the
                    // provider's configured paths, which the outer catch only logs.
                    installIntent.setDataAndType(FileProvider.getUriForFile(ApkInstallerActivity.this, this.getApplicationContext().getPackageName() + ".fileprovider", apkFile),
                            "application/vnd.android.package-archive");
                    // Lets the installer read the content Uri without holding any storage
                    // permission of its own.
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        // A device with no activity for ACTION_INSTALL_PACKAGE ends up here, with
                        // a failure toast instead of a crash.
                        startActivity(installIntent);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1,LOG_TAG2,"Install intent failed: " + e.getMessage());
                        Toast.makeText(ApkInstallerActivity.this, getString(R.string.text_failed), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, getString(R.string.text_apk_not_found), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.text_apk_not_found), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1,LOG_TAG2, "installApk error: " + e.getMessage());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1,LOG_TAG2,"onResume");
        // The manager exists only after the posted onStart task has run, so an early resume simply
        // skips this.
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onDestroy()");
        super.onDestroy();
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            // Cleared after destroy so that later callbacks see no manager and skip it.
            bannerAdManager = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1,LOG_TAG2,"onPause()");
        // Pauses the banner while the activity is not in the foreground; onResume resumes it.
        if (bannerAdManager != null) bannerAdManager.pause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up button goes through the back dispatcher, so it behaves exactly
            // like a back press, including any registered callbacks.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
