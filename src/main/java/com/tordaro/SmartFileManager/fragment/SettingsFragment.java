/*
 * Builds the settings screen. It inflates a fixed layout and wires its buttons to handlers that
 * open in-app screens, system settings pages or home-screen widget pin requests. It also adds one
 * row per entry of a static app table, each showing text and an icon looked up by resource name,
 * plus launch and store buttons whose state depends on whether that package is installed.
 * onViewCreated posts initBannerAd, which creates the banner manager; the pause, resume and
 * view-destroy callbacks then check it for null, since it exists only between that posted call and
 * onDestroyView. The options menu comes from a MenuProvider bound to the view lifecycle, and item
 * selection is delegated to a shared helper.
 */
package com.tordaro.SmartFileManager.fragment;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.CommonUtils;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.IntentUtils;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;
import com.tordaro.SmartFileManager.widget.WidgetProviderBattery;
import com.tordaro.SmartFileManager.widget.WidgetProviderFavorites;
import com.tordaro.SmartFileManager.widget.WidgetProviderStorage;

public class SettingsFragment extends Fragment {

    private static final String LOG_TAG1 = "SettingsFragment";
    private static final String LOG_TAG2 = "FM";

    private static final int MENU_CURRENCY_SUPPORT_INFO = 1121;
    private static final int MENU_REMOVE_ADS = 11002;
    /**
     * Banner container, looked up again in every onViewCreated, so it always refers to the current
     * view's container.
     */
    private FrameLayout adContainerView;
    /**
     * Created lazily by initBannerAd and set back to null in onDestroyView, so each new view gets
     * a manager built around its own container.
     */
    private AdmobBannerManager bannerAdManager;
    SharedPreferences prefsDefault;
    /**
     * Obtained in onCreate; initBannerAd reads its consent state only for logging.
     */
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    // Settings 앱 배열 (title, desc, package name, icon)
    private static final String[][] TORDARO_APPS = {
            {"text_appname_all_currency_converter", "text_appdesc_all_currency_converter", "com.tordaro.SmartAllCurrencyConverter", "appicon_all_currency_converter"},
            {"text_appname_smart_quick_settings", "text_appdesc_smart_quick_settings", "com.tordaro.SmartQuickSettings", "appicon_smart_quick_settings"},
            {"text_appname_smart_calculator", "text_appdesc_smart_calculator", "com.sampledev.SmartCalculator", "appicon_smart_calculator"},
            {"text_appname_smart_app_manager", "text_appdesc_smart_app_manager", "com.sampledev.SmartUninstaller", "appicon_smart_app_manager"},
            {"text_appname_smart_file_manager", "text_appdesc_smart_file_manager", "com.tordaro.SmartFileManager", "appicon_smart_file_manager"},
            {"text_appname_smart_password_manager", "text_appdesc_smart_password_manager", "com.tordaro.smartpassword", "appicon_smart_password_manager"},
            {"text_appname_smart_translator", "text_appdesc_smart_translator", "com.sampledev.GGTranslate", "appicon_smart_translator"},
            {"text_appname_magnetic_field_meter", "text_appdesc_magnetic_field_meter", "com.tordaro.smartmetaldetector", "appicon_magnetic_field_meter"},
            {"text_appname_police_siren", "text_appdesc_police_siren", "com.sampledev.PoliceSiren", "appicon_police_siren"},
            {"text_appname_noise_meter", "text_appdesc_noise_meter", "com.tordaro.smartsoundmeter", "appicon_noise_meter"},
            {"text_appname_special_day_reminder", "text_appdesc_special_day_reminder", "com.tordaro.smartdday", "appicon_special_day_reminder"},
            {"text_appname_smart_notes", "text_appdesc_smart_notes", "com.sampledev.SmartNotepad", "appicon_smart_notes"},
            {"text_appname_smart_scanner", "text_appdesc_smart_scanner", "com.tordaro.scanner", "appicon_smart_scanner"},
            {"text_appname_smart_distance", "text_appdesc_smart_distance", "com.tordaro.smartdistance", "appicon_smart_distance"},
            {"text_appname_smart_travel", "text_appdesc_smart_travel", "com.tordaro.traveler", "appicon_smart_travel"},
    };

    /**
     * 기본 설정 및 광고 동의 관리자 초기화
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        super.onCreate(savedInstanceState);

        // Default shared preferences of the host activity; requireActivity does not throw here
        // because the fragment is already attached when onCreate runs.
        prefsDefault = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireActivity());

        // Fetched with the activity through getInstance; the three log lines below only report
        // consent state and change nothing.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());

    }

    /**
     * View 초기화 및 리스너 설정
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        // App Settings 버튼
        v.findViewById(R.id.btn_app_info).setOnClickListener(this::onAppInfoClick);
        v.findViewById(R.id.btn_app_settings).setOnClickListener(this::onAppSettingsClick);
        v.findViewById(R.id.btn_add_widget1).setOnClickListener(this::onAddWidget1Click);
        v.findViewById(R.id.btn_add_widget2).setOnClickListener(this::onAddWidget2Click);
        v.findViewById(R.id.btn_add_widget3).setOnClickListener(this::onAddWidget3Click);

        // App List - LinearLayout에 항목 추가
        android.widget.LinearLayout appListLayout = v.findViewById(R.id.layout_app_list);

        // 앱 목록 컨테이너(layout_app_list) 배경 drawable 적용
        appListLayout.setBackgroundResource(R.drawable.bg_app_list_container);

        // 내부 여백 적용
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels by multiplying by density and truncating: at density 2.75, 6dp
        // gives 16px (16.5 truncated) and 4dp gives 11px.
        int containerPadding = (int) (6 * density);
        int containerPaddingV = (int) (4 * density);
        appListLayout.setPadding(containerPadding, containerPaddingV, containerPadding, containerPaddingV);

        // One row per table entry, in table order; each entry is read at indexes 0 to 3 as title
        // key, description key, package name and drawable key, so every entry needs at least four
        // elements.
        for (String[] appInfo : TORDARO_APPS) {

            String titleKey = appInfo[0];
            String descKey = appInfo[1];
            String packageName = appInfo[2];
            String iconKey = appInfo[3];

            // 리소스 키로부터 실제 문자열/drawable 리소스 ID 획득
            int titleId = getResources().getIdentifier(titleKey, "string", requireContext().getPackageName());
            // getIdentifier returns 0 when no resource has that name; the title then shows the raw
            // key instead of failing.
            String title = (titleId != 0) ? getString(titleId) : titleKey;

            int descId = getResources().getIdentifier(descKey, "string", requireContext().getPackageName());
            // A missing description becomes an empty string, which later skips the description
            // TextView entirely.
            String desc = (descId != 0) ? getString(descId) : "";

            // Stays 0 when the drawable is missing; the icon then falls back to the platform
            // default app icon.
            int iconId = getResources().getIdentifier(iconKey, "drawable", requireContext().getPackageName());

            // 패키지 설치 여부 확인
            boolean isInstalled = false;
            try {
                // Reaching the next line means the package exists; flags 0 asks for no extra
                // package details, and only the not-found exception is expected.
                requireContext().getPackageManager().getPackageInfo(packageName, 0);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // Effectively final copy for the row click lambda, since isInstalled is reassigned
            // above; the value is fixed when the view is built, so installing or removing the app
            // later does not change the row until the view is rebuilt.
            final boolean installed = isInstalled;

            // Same density as before; at 2.75 this gives a 22px icon margin, 16px vertical padding
            // (16.5 truncated), 88px icons and 99px buttons.
            float d = getResources().getDisplayMetrics().density;
            int padH = (int) (8 * d);
            int padV = (int) (6 * d);
            int iconSize = (int) (32 * d);
            int btnSize = (int) (36 * d);

            // 앱 1행 LinearLayout - 배경 drawable 적용
            android.widget.LinearLayout appRow = new android.widget.LinearLayout(getContext());
            appRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            appRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
            appRow.setPadding(containerPadding, padV, containerPadding, padV);
            // The platform selector background gives the row visible pressed feedback for its
            // click listener.
            appRow.setBackgroundResource(android.R.drawable.list_selector_background);

            // 앱 아이콘
            ImageView icon = new ImageView(getContext());
            if (iconId != 0) {
                icon.setImageResource(iconId);
            } else {
                icon.setImageResource(android.R.drawable.sym_def_app_icon);
            }
            android.widget.LinearLayout.LayoutParams iconParams = new android.widget.LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.setMarginEnd(padH);
            icon.setLayoutParams(iconParams);

            // 텍스트 영역 (이름 + 설명)
            android.widget.LinearLayout textLayout = new android.widget.LinearLayout(getContext());
            textLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
            textLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
            // Width 0 with weight 1 makes the text column take all space left after the fixed-size
            // icon and two buttons, so long names ellipsize instead of pushing the buttons off the
            // row.
            android.widget.LinearLayout.LayoutParams textParams = new android.widget.LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            textParams.setMarginEnd(containerPaddingV);
            textLayout.setLayoutParams(textParams);

            // 앱 이름 TextView
            TextView nameText = new TextView(getContext());
            nameText.setText(title);
            nameText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 13);
            nameText.setTypeface(null, android.graphics.Typeface.BOLD);
            // A single line with an end ellipsis keeps a long title from wrapping.
            nameText.setMaxLines(1);
            nameText.setEllipsize(android.text.TextUtils.TruncateAt.END);
            nameText.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.settings_app_name_text));
            textLayout.addView(nameText);

            // 앱 설명 TextView
            if (!TextUtils.isEmpty(desc)) {
                TextView descText = new TextView(getContext());
                descText.setText(desc);
                descText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 11);
                descText.setMaxLines(1);
                descText.setEllipsize(android.text.TextUtils.TruncateAt.END);
                descText.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.text_secondary));
                textLayout.addView(descText);
            }

            // 열기 버튼 (설치된 경우에만 활성화)
            ImageView launchBtn = new ImageView(getContext());
            launchBtn.setImageResource(R.drawable.ic_play_circle_24px);
            launchBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            android.widget.LinearLayout.LayoutParams launchParams = new android.widget.LinearLayout.LayoutParams(btnSize, btnSize);
            launchParams.setMarginEnd((int) (2 * d));
            launchBtn.setLayoutParams(launchParams);
            launchBtn.setContentDescription(getString(R.string.text_open));

            // Installed packages get a tinted button that launches them; otherwise the button is
            // disabled, dimmed to 40% alpha and has no listener.
            if (isInstalled) {
                launchBtn.setColorFilter(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.settings_app_btn_installed));
                // packageName is the per-iteration local, so each button launches its own row's
                // package.
                launchBtn.setOnClickListener(view -> onLaunchAppClick(packageName, view));
            } else {
                launchBtn.setColorFilter(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.settings_app_btn_disabled));
                launchBtn.setEnabled(false);
                launchBtn.setAlpha(0.4f);
            }

            // 마켓/스토어 버튼 (설치: 스토어 아이콘, 미설치: 다운로드 아이콘)
            ImageView marketBtn = new ImageView(getContext());
            marketBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            marketBtn.setLayoutParams(new android.widget.LinearLayout.LayoutParams(btnSize, btnSize));
            // Installed rows show a shop icon, uninstalled rows a download icon in the accent
            // color.
            if (isInstalled) {
                marketBtn.setImageResource(R.drawable.ic_shop_24px);
                marketBtn.setColorFilter(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.settings_app_btn_installed));
            } else {
                marketBtn.setImageResource(R.drawable.ic_download_24px);
                marketBtn.setColorFilter(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.accent_primary));
            }
            marketBtn.setContentDescription(getString(isInstalled ? R.string.text_open_with : R.string.text_download));
            // Wired in both states; it always opens the web store URL from getMarketUrl, unlike
            // the whole-row click.
            marketBtn.setOnClickListener(view -> onMarketLinkClick(packageName, view));

            // 행에 아이콘, 텍스트, 버튼 추가
            appRow.addView(icon);
            appRow.addView(textLayout);
            appRow.addView(launchBtn);
            appRow.addView(marketBtn);

            // 행 전체에 하단 여백
            android.widget.LinearLayout.LayoutParams rowParams = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.bottomMargin = (int) (2 * getResources().getDisplayMetrics().density);
            appRow.setLayoutParams(rowParams);

            // 전체 행 클릭 시 설치된 앱은 실행, 미설치 앱은 스토어로 이동
            appRow.setOnClickListener(view -> launchOrOpenStore(installed, packageName, view));

            appListLayout.addView(appRow);
        }

        // Currently only shows a not-supported toast.
        v.findViewById(R.id.btn_all_tordaro).setOnClickListener(this::onAllTordaroClick);
        // The numbered buttons open system settings pages through the handlers further down.
        v.findViewById(R.id.button0101).setOnClickListener(this::onSoundSettingsClick);
        v.findViewById(R.id.button0102).setOnClickListener(this::onBackgroundSettingsClick);
        v.findViewById(R.id.button0103).setOnClickListener(this::onMobileSettingsClick);
        v.findViewById(R.id.button0104).setOnClickListener(this::onGpsSettingsClick);
        v.findViewById(R.id.button0107).setOnClickListener(this::onLanguageSettingsClick);
        v.findViewById(R.id.button0108).setOnClickListener(this::onDateTimeSettingsClick);

        return v;
    }

    /**
     * AdMob 배너 설정 및 광고 로드
     */
    private void initBannerAd() {

        // Created once per view; onDestroyView clears it so the next view's container gets a fresh
        // manager.
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(
                    this,
                    adContainerView,
                    "ca-app-pub-0000000000000000/0000000000"
            );
        }

        // With the ad-free purchase recorded, the container becomes GONE and takes no layout
        // space; otherwise it is made visible before the manager decides whether a banner may be
        // shown.
        if (!bannerAdManager.isAdFreePurchased()) {

            adContainerView.setVisibility(View.VISIBLE);
            bannerAdManager.showBannerIfAllowed();

            // UMP SDK 동의 상태 확인 (개인정보 보호 옵션 필요 여부)
            try {

                // getContext is null if the fragment was detached before this posted call ran; the
                // logging is then skipped.
                Context context = getContext();

                if (context != null) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK:isGDPR() -> " + googleMobileAdsConsentManager.isGDPR(context));
                    Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK:canRequestAds() -> " + googleMobileAdsConsentManager.canRequestAds());
                    Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK:isPrivacyOptionsRequired() -> " + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
                }

            } catch (Exception e) {
                // Failures while reading consent state are only logged and never affect the
                // banner.
                Logger.e(LOG_TAG1, LOG_TAG2, "UMP Consent 정보 확인 중 오류", e);
            }

        } else {

            adContainerView.setVisibility(View.GONE);
            Logger.d(LOG_TAG1, LOG_TAG2, "IN-APP-BILLING: 광고 제거 인앱 결제 상태 - 광고 숨김 처리");

        }

    }

    /**
     * 앱 설정 화면으로 이동
     */
    private void onAppSettingsClick(View v) {

        // instanceof is also false for a null activity, so a detached fragment or a different host
        // makes the click do nothing.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFragment(new AppSettingsFragment(), "AppSettingsFragment");
        }

    }

    private void onAppInfoClick(View v) {

        // Same host check as above, opening the app info screen instead.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFragment(new AppInfoFragment(), "AppInfoFragment");
        }

    }

    private void onAllTordaroClick(View v) {

        try {

            Logger.d(LOG_TAG1, LOG_TAG2, "v.findViewById(R.id.btn_all_tordaro).setOnClickListener 1");

            // Shows the not-supported toast on each click.
            Toast.makeText(getContext(), getString(R.string.text_not_supported), Toast.LENGTH_SHORT).show();

        } catch (android.content.ActivityNotFoundException ex) {

            Logger.d(LOG_TAG1, LOG_TAG2, "v.findViewById(R.id.btn_all_tordaro).setOnClickListener 3");

            Toast.makeText(getContext(), getString(R.string.text_not_supported), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * 패키지명으로 마켓 URL 생성
     * 삼성 스토어 링크
     */
    private String getMarketUrl(String packageName) {
        // 삼성 스토어 링크 사용
        return "https://apps.samsung.com/appquery/appDetail.as?appId=" + packageName;
    }

    /**
     * 설치된 앱 실행
     */
    private void onLaunchAppClick(String packageName, View v) {
        // Null when detached, in which case the click does nothing.
        Context context = getContext();
        if (context != null) {
            // getLaunchIntentForPackage returns null for a package that is not installed or has no
            // launcher activity; both cases end silently.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                try {
                    startActivity(launchIntent);
                } catch (Exception e) {
                    // Start failures are only logged, with no message to the user.
                    Logger.e(LOG_TAG1, LOG_TAG2, "Launch failed: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 마켓 링크 열기 (앱 설치 페이지로 이동)
     * 삼성 스토어 설치 페이지로 이동
     */
    private void onMarketLinkClick(String packageName, View v) {
        // Built from the package name alone; installed and uninstalled packages get the same URL.
        String marketUrl = getMarketUrl(packageName);

        // A toast appears only if both startActivity calls throw.
        try {
            // 먼저 삼성 스토어로 시도
            startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(marketUrl)));
        } catch (Exception e) {
            try {
                // 실패 시 한 번 더 시도
                startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(marketUrl)));
            } catch (Exception ex) {
                // 다시 실패하면 오류 메시지 표시
                Toast.makeText(getContext(), getString(R.string.text_market_link_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles a whole-row click; isInstalled is the value captured when the row was built, not a
     * fresh check.
     */
    private void launchOrOpenStore(boolean isInstalled, String packageName, View v) {
        try {
            Context context = getContext();
            if (context != null) {
                if (isInstalled) {
                    // Null if the package was removed since the row was built or has no launcher
                    // activity; nothing happens then.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        try {
                            startActivity(launchIntent);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, "Launch failed: " + e.getMessage());
                        }
                    }
                } else {
                    try {
                        // The store-app deep link is limited to that one package by setPackage, so
                        // when that app is absent startActivity throws ActivityNotFoundException
                        // instead of resolving elsewhere.
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("samsungapps://ProductDetail/" + packageName));
                        storeIntent.setPackage("com.sec.android.app.samsungapps");
                        startActivity(storeIntent);
                    } catch (android.content.ActivityNotFoundException e) {
                        // Falls back to the web detail page; if nothing handles it either, the
                        // exception reaches the outer catch and shows the market error toast.
                        startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://galaxystore.samsung.com/detail/" + packageName)));
                    }
                }
            }
        } catch (Exception e) {
            // Catches any failure left from either branch, including the web fallback.
            Toast.makeText(getContext(), getString(R.string.text_market_link_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 사운드(Sound) 설정 화면으로 이동
     */
    private void onSoundSettingsClick(View v) {

        // Returns early when detached, because both the helper call and the toast need the
        // activity.
        if (getActivity() == null) {
            return;
        }

        try {

            // Candidate intents are passed in order, the last being the general system settings
            // intent; an ActivityNotFoundException leaving the helper becomes a toast.
            CommonUtils.startActivitySafetyForStatement(
                    getActivity(),
                    IntentUtils.INTENT_SOUND_SETTINGS_CASE_01,
                    IntentUtils.INTENT_SYSTEM_SETTINGS_CASE_01
            );

        } catch (ActivityNotFoundException e) {
            CommonUtils.showToastMsg(getActivity(), getString(R.string.text_activity_not_found));
        }

    }

    /**
     * 배경 설정 화면으로 이동
     */
    private void onBackgroundSettingsClick(View v) {

        if (getActivity() == null) {
            return;
        }

        try {

            // Three background-specific candidates come before the general system settings
            // fallback.
            CommonUtils.startActivitySafetyForStatement(
                    getActivity(),
                    IntentUtils.INTENT_BACKGROUND_SETTINGS_CASE_01,
                    IntentUtils.INTENT_BACKGROUND_SETTINGS_CASE_02,
                    IntentUtils.INTENT_BACKGROUND_SETTINGS_CASE_03,
                    IntentUtils.INTENT_SYSTEM_SETTINGS_CASE_01
            );

        } catch (ActivityNotFoundException e) {
            CommonUtils.showToastMsg(getActivity(), getString(R.string.text_activity_not_found));
        }

    }

    /**
     * 모바일 설정 화면으로 이동 (데이터 연결, 네트워크 설정 등)
     */
    private void onMobileSettingsClick(View v) {
        if (getActivity() == null) {
            return;
        }

        try {

            // Same pattern: one mobile-network candidate, then the general settings fallback.
            CommonUtils.startActivitySafetyForStatement(
                    getActivity(),
                    IntentUtils.INTENT_MOBILE_SETTINGS_CASE_01,
                    IntentUtils.INTENT_SYSTEM_SETTINGS_CASE_01
            );

        } catch (ActivityNotFoundException e) {
            CommonUtils.showToastMsg(getActivity(), getString(R.string.text_activity_not_found));
        }

    }

    /**
     * GPS 설정 화면으로 이동
     */
    private void onGpsSettingsClick(View v) {

        if (getActivity() == null) {
            return;
        }

        try {

            // One location-settings candidate, then the general settings fallback.
            CommonUtils.startActivitySafetyForStatement(
                    getActivity(),
                    IntentUtils.INTENT_GPS_SETTINGS_CASE_01,
                    IntentUtils.INTENT_SYSTEM_SETTINGS_CASE_01
            );

        } catch (ActivityNotFoundException e) {
            CommonUtils.showToastMsg(getActivity(), getString(R.string.text_activity_not_found));
        }

    }

    /**
     * 언어 및 입력 설정 화면으로 이동
     */
    private void onLanguageSettingsClick(View v) {
        if (getActivity() == null) {
            return;
        }

        try {

            // Two language candidates in order, then the general settings fallback.
            CommonUtils.startActivitySafetyForStatement(
                    getActivity(),
                    IntentUtils.INTENT_LANGUAGE_SETTINGS_CASE_01,
                    IntentUtils.INTENT_LANGUAGE_SETTINGS_CASE_02,
                    IntentUtils.INTENT_SYSTEM_SETTINGS_CASE_01
            );

        } catch (ActivityNotFoundException e) {
            CommonUtils.showToastMsg(getActivity(), getString(R.string.text_activity_not_found));
        }

    }

    /**
     * 날짜 및 시간 설정 화면으로 이동
     */
    private void onDateTimeSettingsClick(View v) {
        if (getActivity() == null) {
            return;
        }

        try {

            // One date and time candidate, then the general settings fallback.
            CommonUtils.startActivitySafetyForStatement(
                    getActivity(),
                    IntentUtils.INTENT_DATETIME_SETTINGS_CASE_01,
                    IntentUtils.INTENT_SYSTEM_SETTINGS_CASE_01
            );

        } catch (ActivityNotFoundException e) {
            CommonUtils.showToastMsg(getActivity(), getString(R.string.text_activity_not_found));
        }

    }

    /**
     * 홈 화면에 배터리 위젯 추가
     */
    private void onAddWidget1Click(View v) {
        // Index 1 maps to the battery provider in getWidgetProvider.
        requestAddWidgetToHomeScreen(1);
    }

    /**
     * 홈 화면에 즐겨찾기 위젯 추가
     */
    private void onAddWidget2Click(View v) {
        // Index 2 maps to the favorites provider.
        requestAddWidgetToHomeScreen(2);
    }

    /**
     * 홈 화면에 스토리지 위젯 추가
     */
    private void onAddWidget3Click(View v) {
        // Index 3 maps to the storage provider.
        requestAddWidgetToHomeScreen(3);
    }

    /**
     * 홈 화면에 위젯을 추가 요청하는 메서드 (1, 2, 3)
     *
     * @param widgetIndex 1=배터리, 2=즐겨찾기, 3=스토리지
     */
    private void requestAddWidgetToHomeScreen(int widgetIndex) {

        Logger.d(LOG_TAG1, LOG_TAG2, "requestAddWidgetToHomeScreen() 호출 - type: " + widgetIndex);

        Context context = getContext();
        // A detached fragment makes no request and shows no toast.
        if (context == null) {
            return;
        }

        // AppWidgetManager 인스턴스 가져오기
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // 홈 화면에 위젯 추가 지원 여부 확인
        if (appWidgetManager.isRequestPinAppWidgetSupported()) {

            // Null for an index outside 1 to 3, or when detached between the check above and this
            // call; the not-found toast is shown then.
            ComponentName widgetProvider = getWidgetProvider(widgetIndex);
            if (widgetProvider == null) {
                Toast.makeText(context, getString(R.string.text_not_found_widget), Toast.LENGTH_SHORT).show();
                return;
            }

            // 인텐트 생성
            Intent pinIntent = new Intent(context, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means all three widget buttons share one
            // PendingIntent opening MainActivity; from API 31 the platform requires a mutability
            // flag, so FLAG_IMMUTABLE is added there.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, pinIntent,
                    android.os.Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

            // 위젯 추가 요청
            appWidgetManager.requestPinAppWidget(widgetProvider, null, pendingIntent);

            // 사용자에게 메시지 표시
            Toast.makeText(context, getString(R.string.text_widget_add_request_msg), Toast.LENGTH_SHORT).show();

            // The toast and this log run right after the request is sent, before the user answers
            // the launcher's pin dialog, so they do not mean the widget was added.
            Logger.d(LOG_TAG1, LOG_TAG2, "requestPinAppWidget() 호출 완료");

        } else {
            // 위젯 추가를 지원하지 않는 런처
            Toast.makeText(context, getString(R.string.text_widget_add_not_supported), Toast.LENGTH_SHORT).show();
            Logger.d(LOG_TAG1, LOG_TAG2, "requestPinAppWidget() 미지원");
        }
    }

    /**
     * 위젯 타입에 따라 ComponentName 반환
     *
     * @param widgetIndex 1=배터리, 2=즐겨찾기, 3=스토리지
     * @return ComponentName 또는 null
     */
    private ComponentName getWidgetProvider(int widgetIndex) {

        // Without a context no ComponentName can be built, so null is returned and the caller
        // shows the not-found toast.
        Context context = getContext();
        if (context == null) {
            return null;
        }

        // 위젯 프로바이더 반환
        return switch (widgetIndex) {
            // Each case pairs this app's package with a provider class; any other index falls to
            // default and yields null.
            case 1 -> new ComponentName(context, WidgetProviderBattery.class);
            case 2 -> new ComponentName(context, WidgetProviderFavorites.class);
            case 3 -> new ComponentName(context, WidgetProviderStorage.class);
            default -> null;
        };

    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView()");

        // Destroyed together with the view because the manager was built around that view's
        // container; nulling lets initBannerAd create a new one for the next view.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }

        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onPause() {

        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // Null before the posted initBannerAd has run and after onDestroyView, so pause is skipped
        // then.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }

        super.onPause();

    }

    @Override
    public void onResume() {

        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        super.onResume();

        // Marks the settings entry in the drawer on every resume.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_07);
        }

        // The title update is wrapped so that a failure there is only logged and does not stop the
        // banner resume below.
        try {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.text_title_settings));
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // Same null rule as in onPause.
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }

    }

    @Override
    public void onSaveInstanceState(@androidx.annotation.NonNull Bundle outState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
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
    public void onViewCreated(@androidx.annotation.NonNull View view, Bundle savedInstanceState) {

        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");

        super.onViewCreated(view, savedInstanceState);

        // Logs one screen view per view creation, so a rebuilt view logs again.
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("FILE_SettingsFragment", "FILE_SettingsFragment");

        // Called here rather than in onCreate because the provider is bound to
        // getViewLifecycleOwner, which exists only once the view is created.
        setupMenu();

        // The field must be set before posting, because initBannerAd reads it when it runs.
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // post defers initBannerAd to the view's message queue, so it runs after onViewCreated
        // returns instead of inside it.
        adContainerView.post(this::initBannerAd);

    }

    /**
     * 메뉴 설정 (MenuProvider 사용, Fragment에서 사용)
     */
    private void setupMenu() {

        MenuProvider menuProvider = new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

                // Removes every item already in the menu, so it holds only what the helper adds
                // below.
                menu.clear();

                Context context = getContext();
                // Skipped when detached, leaving the cleared menu empty.
                if (context == null) {
                    return;
                }

                // 공통 메뉴 항목 추가
                OverflowMenuHelper.addCommonMenuItems(menu, context);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                // Returns true only for items the helper recognises; false lets other handlers
                // receive the selection.
                if (OverflowMenuHelper.handleCommonMenuItem(SettingsFragment.this, menuItem.getItemId())) {
                    return true;
                }

                // 모든 메뉴 항목은 OverflowMenuHelper에서 처리되므로 여기서는 처리하지 않음
                return false;
            }

        };

        // LifecycleOwner를 통해 메뉴 라이프사이클 관리
        if (getActivity() != null) {
            // With the view lifecycle owner and RESUMED, the items appear only while the view is
            // resumed and the provider is removed when the view is destroyed, so rebuilding the
            // view does not stack providers.
            getActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }

    }

}
