package com.tordaro.SmartFileManager.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.utils.AdmobBannerManager;
import com.tordaro.SmartFileManager.utils.AutoResizeTextView;
import com.tordaro.SmartFileManager.utils.CommonUtils;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.utils.Logger;
import com.tordaro.SmartFileManager.utils.SmartAppsUtils;

import java.util.Locale;

/**
 * Serves as the listener for the clickable views wired in setupViews; each of those ids needs a
 * branch in onClick.
 */
public class AppInfoActivityBack20251002 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Menu id of the share entry, shared by onCreateOptionsMenu, which adds it, and
     * onOptionsItemSelected, which matches it.
     */
    private static final int MENU_RECOMMEND = 1008;

    private static final String LOG_TAG1 = "AppInfoActivity";
    private static final String LOG_TAG2 = "FM";

    private View abView;
    private LayoutInflater inflater;

    private LinearLayout mainLayout;

    private FrameLayout adContainerView;

    /**
     * Null until the lambda posted by setupAdBanner first runs, so every lifecycle use checks for
     * null.
     */
    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager consentManager;

    /**
     * Sends an ACTION_SEND intent to the address from a string resource, with the app name as
     * subject and a body of three empty lines followed by, for example, "(Google, Pixel 7, en, SDK
     * 34)". Any exception, including no matching app, is logged.
     */
    private void composeEmail() {
        try {
            Configuration config = getResources().getConfiguration();
            // Uses only the language of the top-priority locale in the configuration.
            Locale locale = config.getLocales().get(0);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.text_info_value_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    "\n\n\n" + "(" + Build.MANUFACTURER + ", " + Build.MODEL + ", " + locale.getLanguage() + ", SDK " + Build.VERSION.SDK_INT + ")" + " \n");
            startActivity(emailIntent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Falls back to "1.0" only when the package lookup throws; a null versionName is passed
     * through as null.
     */
    private String getAppVersion() {
        String version = "1.0";
        try {
            PackageInfo i = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = i.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return version;
    }

    // OpenUrl
    private void openUrl(String link) {
        try {
            // Uri.parse does not validate the link, so a bad link or a missing handler shows up as
            // an exception from startActivity and is logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // Currently does nothing
    private void openUrlIfNotSamsung(String link) {
    }

    private void setupActionBar() {
        // Returns early when the theme provides no action bar, leaving abView and inflater null
        // and showing no custom title.
        if (getSupportActionBar() == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "setupActionBar() failed: " + ("ActionBar is null! Check your theme or layout."));
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        inflater = LayoutInflater.from(this);
        // The null root is deliberate, since setCustomView attaches the view; onCreate suppresses
        // the InflateParams warning for this.
        abView = inflater.inflate(R.layout.actionbar_custom_title, null);
        // The title view is looked up as an AutoResizeTextView, so the layout must declare that
        // type under this id, or the assignment throws ClassCastException.
        AutoResizeTextView textTitle = abView.findViewById(R.id.acionbar_title);
        textTitle.setText(R.string.title_app_info);
        getSupportActionBar().setCustomView(abView);
    }

    private void setupAdBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        // The lambda is queued to the UI thread and runs after the container is attached and laid
        // out, not inside onStart.
        adContainerView.post(() -> {
            // Each onStart reaches here, but the manager is created only on the first pass; later
            // starts only ask it to show again.
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(
                        this,
                        adContainerView,
                        "ca-app-pub-0000000000000000/0000000000" // your real ad unit id
                );
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    private void setupBackPressedHandler() {
        // The callback is tied to this activity's lifecycle and removed with it; pressing back
        // finishes the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    private void setupConsentManager() {
        // Obtains the singleton with the application context; the consent values are only written
        // to the log.
        consentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() " + "ADS UMP SDK:isGDPR()->" + consentManager.isGDPR(getApplicationContext()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() " + "ADS UMP SDK:canRequestAds()->" + consentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() " + "ADS UMP SDK:isPrivacyOptionsRequired()->" + consentManager.isPrivacyOptionsRequired());
    }

    /**
     * Depends on setContentView having run, since each id is resolved in that layout and a null
     * result would fail at once.
     */
    private void setupViews() {
        mainLayout = findViewById(R.id.main_layout);
        Button buttonUpdate = findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(this);
        TextView text03 = findViewById(R.id.Text03); // version
        TextView text05 = findViewById(R.id.Text05); // company
        TextView text07 = findViewById(R.id.Text07); // email
        text05.setText("Example Corp.");
        text07.setOnClickListener(this);
        // Underlined through <u> markup to look like a link, parsed with flag 0 (legacy mode).
        text07.setText(Html.fromHtml("<u>" + getString(R.string.text_info_value_email) + "</u>", 0));
        text03.setText(getAppVersion());
        TextView tvcopyright = findViewById(R.id.TextCopyright);
        tvcopyright.setOnClickListener(this);
        tvcopyright.setText(Html.fromHtml("<u>" + getString(R.string.text_tordaro) + "</u>", 0));
        TextView tvprivacy = findViewById(R.id.TextPrivacyPolicy);
        tvprivacy.setOnClickListener(this);
        tvprivacy.setText(Html.fromHtml("<u>" + getString(R.string.text_info_value_privacy) + "</u>", 0));
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.TextCopyright) {
            openUrlIfNotSamsung(getString(R.string.text_tordaro));
        } else if (viewId == R.id.TextPrivacyPolicy) {
            openUrl(getString(R.string.text_privacy_link));
        } else if (viewId == R.id.buttonUpdate) {
            // Uses the application context for the update check.
            SmartAppsUtils.linkCheckForUpdates(getApplicationContext());
        } else if (viewId == R.id.Text05) {
            openUrlIfNotSamsung(getString(R.string.text_tordaro));
        } else if (viewId == R.id.Text07) {
            composeEmail();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
        super.onCreate(savedInstanceState);
        // Set before setupViews, which resolves its ids inside this layout.
        setContentView(R.layout.activity_app_info);
        setupActionBar();
        setupViews();
        setupBackPressedHandler();
        setupConsentManager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu);
        // Shows the share entry with its first letter upper-cased; returning true displays the
        // menu.
        menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_recommend)));
        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        // The banner is destroyed before super.onDestroy; no banner exists if the posted lambda
        // never ran.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in setupActionBar finishes this screen rather than navigating to a
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == MENU_RECOMMEND) {
            SmartAppsUtils.linkAppShare(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPrepareOptionsMenu()");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();
        // Recorded on every resume, including returns from the email app or browser.
        FirebaseAnalyticsManager.getInstance(this).logScreenView("FILE_AppInfoActivity", "FILE_AppInfoActivity");
        if (mainLayout != null) {
            // White is applied again on every resume.
            mainLayout.setBackgroundColor(Color.WHITE);
        }
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    protected void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        // Runs on every start; the container is looked up again and an existing manager is reused.
        setupAdBanner();
    }

    @Override
    protected void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }
}
