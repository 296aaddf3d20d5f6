/*
 * Shows the details of an APK file and hands it to the system package installer. onCreate wires
 * the views and buttons, then checks storage access. Once access is held, loadApkDetailsFromIntent
 * picks a source from the launching intent and resolves it to a File. loadApkDetails parses that
 * file with PackageManager to fill the icon, name, versions, package, SDK levels and a sorted
 * permission list with chosen entries in red. Installing reads only the "apk_file_path" extra and
 * shares the file through a FileProvider URI. A banner ad manager is created lazily in onStart and
 * is then resumed, paused and destroyed with the activity.
 */
package com.tordaro.SmartFileManager.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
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
import com.tordaro.SmartFileManager.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApkInstallerActivity extends AppCompatActivity {

    /**
     * Both tags are passed together on every Logger call in this class.
     */
    private static final String LOG_TAG1 = "ApkInstallerActivity";
    private static final String LOG_TAG2 = "FM";

    /**
     * onRequestPermissionsResult loads details only when the result carries this code.
     */
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE = 101;

    private ImageView appIcon;
    private FontFitTextView appName;
    private FontFitTextView appVersion;
    private FontFitTextView packageName;
    private FontFitTextView versionCode;

    private TextView permissions;

    private Button installButton;
    private Button cancelButton;

    private FontFitTextView minTarget;

    private FrameLayout adContainerView;

    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk_installer);

        // Any exception here is only logged, and the layout then keeps its default insets.
        try {
            EdgeToEdge.enable(this);
            // Pads root_view by the system bar insets so content is not drawn under the status or
            // navigation bars. Returning windowInsets unconsumed lets child views still receive
            // them.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_view), (
		        v, windowInsets) -> {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                    return windowInsets;
                });
        }catch (Exception e){
            Logger.e(LOG_TAG1, LOG_TAG2, "EdgeToEdge - e :" + e);
        }

        // 커스텀 액션바 설정
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // 뒤로 가기 버튼 표시
            actionBar.setDisplayShowCustomEnabled(true); // 커스텀 뷰 표시 활성화
            actionBar.setDisplayShowTitleEnabled(false); // 기본 타이틀 비활성화

            // 커스텀 뷰 설정
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null parent, so layout params on the layout's root are dropped and
            // setCustomView applies its defaults.
            View customView = inflater.inflate(R.layout.actionbar_custom_title_for_activity, null);

            FontFitTextView title = customView.findViewById(R.id.acionbar_title);
            title.setText(R.string.title_apk_installer);
            actionBar.setCustomView(customView); // 커스텀 뷰 설정
        }

        appIcon = findViewById(R.id.appIcon);
        appName = findViewById(R.id.appName);
        appVersion = findViewById(R.id.appVersion);
        packageName = findViewById(R.id.packageName);
        versionCode = findViewById(R.id.versionCode);
        permissions = findViewById(R.id.permissions);
        installButton = findViewById(R.id.installButton);
        cancelButton = findViewById(R.id.cancelButton);
        minTarget = findViewById(R.id.minTarget);

        // The install button reads the "apk_file_path" extra again, not whichever source was used
        // for display.
        installButton.setOnClickListener(v -> installApk());
        cancelButton.setOnClickListener(v -> finish());

        // Details are loaded only from inside this call or from the permission result, so this
        // must come after the views are bound.
        checkAndRequestPermissions();

        // The consent values are only logged here.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->"+googleMobileAdsConsentManager.isGDPR(getApplicationContext()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->"+googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->"+ googleMobileAdsConsentManager.isPrivacyOptionsRequired());

    }

    @Override
    protected void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();

        // Banner ADs
        adContainerView = findViewById(R.id.ad_view_container);
        // Set up the banner once the container view has been laid out.
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(
                        this,
                        adContainerView,
                        "ca-app-pub-0000000000000000/0000000000");
            }
            bannerAdManager.showBannerIfAllowed();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume");
        FirebaseAnalyticsManager.getInstance(this).logScreenView("FILE_ApkInstallerActivity", "FILE_ApkInstallerActivity");
        // Banner ADs
        // Call the BannerAd resume method to signal the app is resumed.
        if (bannerAdManager != null) {
            // The manager is created by the posted runnable, which can run after the first
            // onResume. In that case this call is skipped on first resume.
            bannerAdManager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // Banner ADs
        // Call the BannerAd pause method to signal the app is paused.
        if (bannerAdManager != null) {
            // Null until the posted runnable has run at least once.
            bannerAdManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();
        // Banner ADs
        // Call the BannerAd destroy method to clean up BannerAd resources.
        if (bannerAdManager != null) {
            // Skipped if the activity is destroyed before the posted runnable ever ran.
            bannerAdManager.destroy();
        }
    }

    // 액션바의 뒤로 가기 버튼 처리
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the up button enabled in onCreate, and it closes the screen like
        // Cancel.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkAndRequestPermissions() {
        Logger.d(LOG_TAG1, LOG_TAG2, "checkAndRequestPermissions()");
        // On API 30 and above, all-files access is checked. Below that, the runtime
        // READ_EXTERNAL_STORAGE permission is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                // Opens the system all-files-access screen for this package. Details are not
                // loaded on this branch.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "MANAGE_EXTERNAL_STORAGE permission granted");
                loadApkDetailsFromIntent();
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, and its outcome arrives in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_EXTERNAL_STORAGE);
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "READ_EXTERNAL_STORAGE permission granted");
                loadApkDetailsFromIntent();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onRequestPermissionsResult()");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_READ_EXTERNAL_STORAGE) {
            // An empty grantResults array, as when the request is cancelled, is treated like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.d(LOG_TAG1, LOG_TAG2, "READ_EXTERNAL_STORAGE permission granted");
                loadApkDetailsFromIntent();
            } else {
                Logger.e(LOG_TAG1, LOG_TAG2, "READ_EXTERNAL_STORAGE permission denied");
                Toast.makeText(this, getString(R.string.text_file_access_needed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadApkDetailsFromIntent() {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadApkDetailsFromIntent()");
        Intent intent = getIntent();
        // The three possible sources, in priority order: a path string extra, the intent data URI,
        // then a Uri extra.
        String apkFilePath = intent.getStringExtra("apk_file_path");
        Uri apkUri = intent.getData();
        Uri apkUriExtra = intent.getParcelableExtra("apk_file_uri");
        Logger.d(LOG_TAG1, LOG_TAG2, "loadApkDetails() - apkFilePath: " + apkFilePath);
        Logger.d(LOG_TAG1, LOG_TAG2, "loadApkDetails() - apkUri: " + apkUri);
        Logger.d(LOG_TAG1, LOG_TAG2, "loadApkDetails() - apkUriExtra: " + apkUriExtra);

        // A path extra wins even when a data URI is also present.
        if (apkFilePath != null) {
            handleApkFilePath(apkFilePath);
        } else if (apkUri != null) {
            handleApkUri(apkUri);
        } else if (apkUriExtra != null) {
            handleApkUri(apkUriExtra);
        } else {
            Logger.e(LOG_TAG1, LOG_TAG2, "APK 파일 경로와 URI 모두 null입니다.");
            Toast.makeText(this, getString(R.string.text_invalid_file_info), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleApkFilePath(String apkFilePath) {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleApkFilePath() - apkFilePath: " + apkFilePath);
        // Only existence is checked. Whether the file really is an APK is decided later by
        // getPackageArchiveInfo.
        File apkFile = new File(apkFilePath);
        if (apkFile.exists()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "APK 파일이 존재합니다: " + apkFilePath);
            loadApkDetails(apkFile);
        } else {
            Logger.e(LOG_TAG1, LOG_TAG2, "APK 파일을 찾을 수 없습니다: " + apkFilePath);
            Toast.makeText(this, getString(R.string.text_apk_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleApkUri(Uri apkUri) {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleApkUri() - apkUri: " + apkUri);
        try {
            File apkFile = new File(apkUri.getPath());
            if (apkFile.exists()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "APK 파일이 URI 경로에서 존재합니다: " + apkUri.getPath());
                loadApkDetails(apkFile);
            } else {
                Logger.e(LOG_TAG1, LOG_TAG2, "APK URI 경로에서 파일이 존재하지 않습니다: " + apkUri.getPath());
                Toast.makeText(this, getString(R.string.text_invalid_file_info), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "URI 처리 중 오류 발생: " + e.getMessage());
            Toast.makeText(this, getString(R.string.text_uri_processing_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadApkDetails(File apkFile) {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadApkDetails() - apkFile:" + apkFile);
        try {
            PackageManager pm = getPackageManager();
            // Parses the archive without installing it. It returns null when the file cannot be
            // parsed, which leads to the not-found toast below.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {

                appIcon.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
                appName.setText(packageInfo.applicationInfo.loadLabel(pm).toString());

                // The int version code is shown as a decimal string, for example 42 becomes "42".
                versionCode.setText(String.valueOf(packageInfo.versionCode));
                appVersion.setText(packageInfo.versionName);
                packageName.setText(packageInfo.packageName);
                // Shown as "min / target", for example "21 / 34".
                minTarget.setText(packageInfo.applicationInfo.minSdkVersion  + " / " +  packageInfo.applicationInfo.targetSdkVersion);
                if (packageInfo.requestedPermissions != null) {
                    List<String> permissionList = new ArrayList<>();
                    for (String permission : packageInfo.requestedPermissions) {
                        // Extract the last part of the permission string to display only the relevant part.
                        String shortPermission = permission.substring(permission.lastIndexOf(".") + 1);
                        permissionList.add(shortPermission);
                    }
                    // Sort the permission list alphabetically.
                    Collections.sort(permissionList);
                    // Create a SpannableString to hold formatted text for permissions.
                    SpannableString spannableString = new SpannableString("");

                    for (String permission : permissionList) {
                        // Check if the permission is "dangerous" and needs to be highlighted.
                        if (isDangerousPermission("android.permission." + permission)) {
                            // If so, create a SpannableString specifically for this permission with red text for emphasis.
                            SpannableString spannableCurrentPermission = new SpannableString(permission + "\n");
                            // The span covers only the name, not the trailing newline.
                            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge
                            // uncoloured.
                            spannableCurrentPermission.setSpan(new ForegroundColorSpan(Color.RED), 0, permission.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Concatenate the existing SpannableString with the formatted permission SpannableString.
                            spannableString = SpannableString.valueOf(TextUtils.concat(spannableString, spannableCurrentPermission));
                        } else {
                            // For non-dangerous permissions, simply append them to the SpannableString without special formatting.
                            spannableString = SpannableString.valueOf(TextUtils.concat(spannableString, new SpannableString(permission + "\n")));
                        }
                    }

                    // Set the SpannableString containing the formatted permission list to the permissions TextView.
                    permissions.setText(spannableString);
                } else {
                    // A single blank is shown when the APK requests no permissions.
                    permissions.setText(" ");
                }

            } else {
                // Reached when the archive could not be parsed. The views keep their layout
                // defaults.
                Toast.makeText(this, getString(R.string.text_apk_details_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure while filling the views is only logged, with no toast. Fields already
            // set before the exception keep their new values.
            Logger.e(LOG_TAG1, LOG_TAG2, e.getMessage());
        }
    }

    /**
     * Returns true only for an exact, case-sensitive match against the full names of the ten
     * permissions listed here. Every other name, including other runtime permissions, returns
     * false.
     */
    private boolean isDangerousPermission(String permission) {
        // Define a set of risky permissions.
        String[] riskyPermissions = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS
        };

        // Check if the permission in question is one of the listed risky permissions.
        for (String riskyPermission : riskyPermissions) {
            // The comparison uses the full name, so callers must pass "android.permission.X", not
            // the short form.
            if (permission.equals(riskyPermission)) {
                return true; // Permission is risky
            }
        }
        return false; // Permission is not considered risky
    }

    /**
     * Installation uses only the path extra. When the screen was opened with a URI, getStringExtra
     * returns null, the File constructor throws, and the failure is only logged.
     */
    private void installApk() {
        Logger.d(LOG_TAG1, LOG_TAG2, "installApk()");
        try {
            File apkFile = new File(getIntent().getStringExtra("apk_file_path"));
            if (apkFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                // FIle 공개
                Uri apkUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // Lets the receiving installer read the content URI, which it could not open
                // otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                // The file may have been deleted or moved since the details were shown.
                Toast.makeText(this, getString(R.string.text_apk_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e.getMessage());
        }
    }
}
