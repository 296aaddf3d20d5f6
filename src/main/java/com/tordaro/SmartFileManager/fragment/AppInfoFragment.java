package com.tordaro.SmartFileManager.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;
import com.tordaro.SmartFileManager.util.SmartAppsUtils;

import java.util.Locale;

/**
 * Serves as the single click listener for the buttons and text links bound in setupViews, and
 * onClick dispatches on the clicked view's id.
 */
public class AppInfoFragment extends Fragment implements View.OnClickListener {
    private static final String LOG_TAG1 = "AppInfoFragment";
    private static final String LOG_TAG2 = "FM";

    /**
     * Assigned in setupViews and stays null until the view exists, which is why onResume checks it
     * before repainting the background.
     */
    private LinearLayout mainLayout;
    private FrameLayout adContainerView;
    /**
     * Remains null until the first posted showAdBanner runs, so onPause and onResume must
     * null-check it because either can run before that post executes.
     */
    private AdmobBannerManager bannerAdManager; // ✅ 배너 광고 관리자(이 프래그먼트 전용)
    /**
     * Obtained in onCreate and only used here to log the consent state.
     */
    private GoogleMobileAdsConsentManager consentManager;

    public AppInfoFragment() {
    }

    @Override
    public void onClick(View view) {
        // An id with no matching branch is ignored.
        final int viewId = view.getId();

        if (viewId == R.id.TextCopyright) {
            openUrlIfNotSamsung(getString(
                    R.string.text_info_value_tordaro_link));

        } else if (viewId == R.id.TextPrivacyPolicy) {
            openUrl(getString(R.string.text_privacy_link));

        } else if (viewId == R.id.buttonUpdate) {
            // getContext returns null once the fragment is detached, so the update link is skipped
            // in that case.
            Context context = getContext();
            if (context != null) {
                SmartAppsUtils.linkCheckForUpdates(context);
            }

        } else if (viewId == R.id.buttonRateApp) {
            // Prefers the in-app review helper from MainActivity and falls back to the store link
            // when the helper is null.
            try {
                if (getActivity() instanceof MainActivity activity) {
                    if (activity.getInAppReviewHelper() != null) {
                        // ✅ InAppReview 사용 가능 → SmartAppsUtils 거치지 않고 직접 호출
                        activity.getInAppReviewHelper().onRateButtonClicked(activity);
                    } else {
                        Context context = getContext();
                        if (context != null) {
                            // ✅ null 위험 없이 static 메서드 직접 호출
                            SmartAppsUtils.linkRateApp(context);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the review flow is logged and then falls back to the store
                // link, so a tap on Rate still leads somewhere.
                Logger.e(LOG_TAG1, LOG_TAG2, e);
                Context context = getContext();
                if (context != null) {
                    // ✅ null 위험 없이 static 메서드 직접 호출
                    SmartAppsUtils.linkRateApp(context);
                }
            }

        } else if (viewId == R.id.text05) {
            openUrlIfNotSamsung(getString(R.string.text_tordaro));

        } else if (viewId == R.id.text07) {
            composeEmail();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
        super.onCreate(savedInstanceState);

        // requireContext is valid here because onCreate runs after the fragment is attached.
        consentManager = GoogleMobileAdsConsentManager.getInstance(requireContext());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + consentManager.isGDPR(requireContext()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + consentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + consentManager.isPrivacyOptionsRequired());
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_app_info, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView()");
        // 배너 광고 파기(이 프래그먼트 전용)
        if (bannerAdManager != null) {
            // The ad view belongs to this fragment's view hierarchy, so it is released with the
            // view rather than in onDestroy. Nulling the field makes showAdBanner create a new
            // manager for the next view.
            bannerAdManager.destroy();
            bannerAdManager = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // 배너 광고 일시정지(이 프래그먼트 전용)
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();

        // The color is resolved again on every resume, so it is read from the current resources.
        if (mainLayout != null && getContext() != null) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_common_page));
        }

        // Set action bar title
        if (getActivity() instanceof MainActivity mainActivity) {
            // The title is set on each resume so that it is restored when the user returns to this
            // fragment in the shared activity.
            mainActivity.setActionBarTitle(getString(R.string.text_app_info_title));
        }

        // 배너 광고 재개(이 프래그먼트 전용)
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // ✅ Firebase 화면 로그 기록
        String screenName = "FILE_" + LOG_TAG1; // 고유한 화면 이름
        // Logs the screen as "FILE_AppInfoFragment" for both the screen name and the screen class.
        FirebaseAnalyticsManager.getInstance(requireContext())
                .logScreenView(screenName, screenName);

        /* 메뉴 초기화 */
        setupMenu();

        // Setup views
        setupViews(view);

        // Initialize banner ad
        setupAdBanner(view); // 이 프래그먼트 전용 배너 광고 초기화
    }

    /**
     * 메뉴 초기화
     */
    private void setupMenu() {
        // Step1: Create menu provider
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Step1-1: Initialize menu
                menu.clear();

                // Step1-2: Add menu items
                Context context = getContext();
                if (context == null) return;

                OverflowMenuHelper.addCommonMenuItems(menu, context);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Step1-1: Handle common menu items
                return OverflowMenuHelper.handleCommonMenuItem(AppInfoFragment.this, menuItem.getItemId());
            }
        };

        // Step2: Add menu provider to activity
        if (getActivity() != null) {
            // Bound to the view lifecycle owner with RESUMED, so the items appear only while the
            // fragment is resumed and are removed automatically when the view is destroyed. No
            // manual removeMenuProvider call is needed.
            getActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
    }

    private void setupViews(View view) {
        mainLayout = view.findViewById(R.id.main_layout);

        // Set click listeners
        view.findViewById(R.id.buttonUpdate).setOnClickListener(this);
        view.findViewById(R.id.buttonRateApp).setOnClickListener(this);

        // Set application info
        TextView textVersion = view.findViewById(R.id.text03);
        TextView textCompany = view.findViewById(R.id.text05);
        TextView textEmail = view.findViewById(R.id.text07);

        textCompany.setText("Example Software Co.");
        textEmail.setOnClickListener(this);
        // The underline, applied through HTML markup, makes the address look like a tappable link.
        textEmail.setText(Html.fromHtml("<u>" + getString(R.string.text_info_value_email) + "</u>", Html.FROM_HTML_MODE_LEGACY));
        // Filled from the package manager, or "1.0" when that lookup is unavailable.
        textVersion.setText(getAppVersion());

        // Add hyperlinks to copyright and privacy policy
        TextView linkCopyright = view.findViewById(R.id.TextCopyright);
        linkCopyright.setOnClickListener(this);
        linkCopyright.setText(Html.fromHtml("<u>" + getString(R.string.text_tordaro) + "</u>", Html.FROM_HTML_MODE_LEGACY));

        TextView linkPrivacyPolicy = view.findViewById(R.id.TextPrivacyPolicy);
        linkPrivacyPolicy.setOnClickListener(this);
        linkPrivacyPolicy.setText(Html.fromHtml("<u>" + getString(R.string.text_info_value_privacy) + "</u>", Html.FROM_HTML_MODE_LEGACY));

        // Setup expandable app intro toggle
        setupAppIntroToggle(view);
    }

    private void setupAppIntroToggle(View headerView) {
        // Setup expandable app intro section (collapsible)
        View appIntroHeader = headerView.findViewById(R.id.appIntroHeader);
        TextView appDescription = headerView.findViewById(R.id.textAppDescription);
        ImageView appIntroToggle = headerView.findViewById(R.id.iconAppIntroToggle);

        // Returns without wiring the toggle if the layout lacks any of the three views.
        if (appIntroHeader == null || appDescription == null || appIntroToggle == null) {
            return;
        }

        Context context = getContext();
        if (context == null) return;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the description starts expanded until the user collapses it.
        boolean expanded = sharedPreferences.getBoolean("pref_appinfo_desc_expanded", true);
        // Applies the initial state without animation, so the arrow does not spin when the screen
        // opens.
        applyAppIntroState(appDescription, appIntroToggle, expanded, false);

        appIntroHeader.setOnClickListener(v -> {
            Context clickContext = getContext();
            if (clickContext == null) return;

            // Toggle the description and remember the new state
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(clickContext);
            // The new state is derived from the current visibility rather than the stored
            // preference, so each tap inverts exactly what is shown.
            boolean newExpanded = appDescription.getVisibility() != View.VISIBLE;
            applyAppIntroState(appDescription, appIntroToggle, newExpanded, true);
            // apply writes asynchronously, and the next setup reads the same key back.
            preferences.edit().putBoolean("pref_appinfo_desc_expanded", newExpanded).apply();
        });
    }

    private void setupAdBanner(View view) {
        adContainerView = view.findViewById(R.id.ad_view_container);
        // Load the banner once the container has been laid out
        adContainerView.post(() -> showAdBanner());
    }

    private void showAdBanner() {
        // Reuses an existing manager, so a repeated call only re-requests the banner.
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(this, adContainerView, "YOUR_BANNER_AD_UNIT_ID");
        }
        bannerAdManager.showBannerIfAllowed();
    }

    private void composeEmail() {
        try {
            // Takes the first, highest-priority locale of the current configuration.
            Locale currentLocale = getResources().getConfiguration().getLocales().get(0);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.text_info_value_email)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_app_label));
            // Blank lines leave room for the user's message above a device line such as "(maker,
            // model, en, SDK 34)".
            intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n(" + Build.MANUFACTURER + ", " + Build.MODEL + ", " + currentLocale.getLanguage() + ", SDK " + Build.VERSION.SDK_INT + ") \n");

            // If no app can handle the intent, the exception is logged and, unlike in openUrl, no
            // toast is shown.
            startActivity(intent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void openUrlIfNotSamsung(String url) {
        // Intentionally does nothing
    }

    /**
     * Expanded shows the description and rotates the arrow to 180 degrees, and collapsed hides it
     * with GONE and returns the arrow to 0 degrees. Animated changes take 200 ms.
     */
    private void applyAppIntroState(TextView descriptionView, ImageView toggleView, boolean expanded, boolean animate) {
        descriptionView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        final float targetRotation = expanded ? 180f : 0f;
        if (animate) {
            toggleView.animate()
                    .rotation(targetRotation)
                    .setDuration(200)
                    .start();
        } else {
            toggleView.setRotation(targetRotation);
        }
    }

    private String getAppVersion() {
        try {
            Context context = getContext();
            // Returns "1.0" when the fragment is detached, the same fallback used when the package
            // lookup fails.
            if (context == null) return "1.0";

            // Flags are 0 because only the version name is needed.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return "1.0";
        }
    }

    private void openUrl(String url) {
        try {
            // Opens the URL in whichever app handles ACTION_VIEW. If none exists, the exception is
            // caught and a "no apps found" toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, R.string.text_no_apps_found, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
