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
import com.tordaro.SmartFileManager.utils.CommonUtils;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.FontFitTextView;
import com.tordaro.SmartFileManager.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.utils.Logger;
import com.tordaro.SmartFileManager.utils.SmartAppsUtils;

import java.util.Locale;

/**
 * Registers itself as the click listener for the views bound in setupViews, so any id added there
 * needs a matching branch in onClick.
 */
public class AppInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Id of the share menu item; onCreateOptionsMenu adds it and onOptionsItemSelected matches it,
     * so both rely on this one value.
     */
    private static final int MENU_RECOMMEND = 1008;

    /**
     * Both tags are passed together to every Logger call in this class.
     */
    private static final String LOG_TAG1 = "ProgramInfoActivity";
    private static final String LOG_TAG2 = "FM";

    private View abView;
    private LayoutInflater inflater;

    private LinearLayout mainLayout;

    private FrameLayout adContainerView;

    /**
     * Stays null until the runnable posted from the first onStart has run, which is why onPause,
     * onResume and onDestroy check it for null first.
     */
    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager consentManager;

    /**
     * Builds an ACTION_SEND intent whose recipient comes from a string resource and whose subject
     * is the app name; the body is three blank lines followed by a device summary such as
     * "(Google, Pixel 7, en, SDK 34)". A failure, such as no app being able to handle the intent,
     * is logged and the screen stays open.
     */
    private void composeEmail() {
        try {
            Configuration config = getResources().getConfiguration();
            // Takes the first, highest-priority locale, and only its language code goes into the
            // body.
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
     * Returns the installed versionName, or "1.0" only when the package lookup throws; if
     * versionName itself is null, null is returned and shown.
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
            // Uri.parse accepts any string; an unhandled or malformed link shows up as an
            // exception from startActivity, which the catch logs.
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
        // The action bar is null under a theme without one; the early return leaves abView and
        // inflater unset and skips the custom title.
        if (getSupportActionBar() == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "setupActionBar() failed: " + ("ActionBar is null! Check your theme or layout."));
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        inflater = LayoutInflater.from(this);
        // Inflated with a null root because setCustomView attaches the view itself; onCreate's
        // InflateParams suppression covers this call.
        abView = inflater.inflate(R.layout.actionbar_custom_title_for_activity, null);
        FontFitTextView textTitle = abView.findViewById(R.id.acionbar_title);
        textTitle.setText(R.string.text_app_info_title);
        getSupportActionBar().setCustomView(abView);
    }

    private void setupAdBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        // post runs the lambda later on the UI thread, after the container has been attached and
        // laid out, and not during onStart itself.
        adContainerView.post(() -> {
            // onStart runs on every return to the screen, so the manager is created only once and
            // reused, while showBannerIfAllowed is called on each start.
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
        // Bound to this activity's lifecycle, so the dispatcher drops the callback on destroy;
        // back simply finishes the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    private void setupConsentManager() {
        // Uses the application context so the singleton does not hold this activity; the three
        // values are only logged and do not gate anything here.
        consentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() " + "ADS UMP SDK:isGDPR()->" + consentManager.isGDPR(getApplicationContext()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() " + "ADS UMP SDK:canRequestAds()->" + consentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() " + "ADS UMP SDK:isPrivacyOptionsRequired()->" + consentManager.isPrivacyOptionsRequired());
    }

    /**
     * Must run after setContentView, because every lookup searches that layout and a missing id
     * would give null and fail on the next call.
     */
    private void setupViews() {
        mainLayout = findViewById(R.id.main_layout);
        Button buttonUpdate = findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(this);
        TextView text03 = findViewById(R.id.text03); // version
        TextView text05 = findViewById(R.id.text05); // company
        TextView text07 = findViewById(R.id.text07); // email
        text05.setText("Example Corp.");
        text07.setOnClickListener(this);
        // Wraps the text in <u> so it reads as a link; flag 0 is the legacy HTML mode.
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
            openUrlIfNotSamsung(getString(R.string.text_info_value_tordaro_link));
        } else if (viewId == R.id.TextPrivacyPolicy) {
            openUrl(getString(R.string.text_privacy_link));
        } else if (viewId == R.id.buttonUpdate) {
            // Passes the application context rather than the activity.
            SmartAppsUtils.linkCheckForUpdates(getApplicationContext());
        } else if (viewId == R.id.text05) {
            openUrlIfNotSamsung(getString(R.string.text_tordaro));
        } else if (viewId == R.id.text07) {
            composeEmail();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
        super.onCreate(savedInstanceState);
        // The layout is set before the setup calls, since setupViews looks up ids inside it.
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
        // Adds the share entry with only its first letter capitalised; returning true makes the
        // menu show.
        menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_recommend)));
        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        // Releases the banner before super.onDestroy; if onStart's posted runnable never ran,
        // there is nothing to release.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in setupActionBar, and it finishes the screen
        // just as back does.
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
        // Logged on every resume, so coming back from the email app or browser records another
        // screen view.
        FirebaseAnalyticsManager.getInstance(this).logScreenView("FILE_ProgramInfoActivity", "FILE_ProgramInfoActivity");
        if (mainLayout != null) {
            // The background is reset to white on each resume, not only once in onCreate.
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
        // Called on every start; the container is looked up again, but an existing banner manager
        // is kept.
        setupAdBanner();
    }

    @Override
    protected void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }
}
