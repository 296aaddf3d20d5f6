/*
 * Builds a scrollable list of other apps from a static table of entries, one row each with an
 * icon, a name, an installed/install badge and an arrow. Tapping a row launches the app if it is
 * installed; otherwise it opens the app's page in the Galaxy Store app, or on the web if the store
 * app is missing. A bottom button hands off to SmartAppsUtils to open the full store listing.
 * After the view exists, the fragment logs a screen view, registers an overflow menu tied to the
 * view lifecycle, and posts a banner ad into its container. The banner manager is then paused,
 * resumed and destroyed in step with the fragment.
 */
package com.tordaro.SmartFileManager.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;
import com.tordaro.SmartFileManager.util.SmartAppsUtils;

/**
 * 다른 앱들을 소개하는 Fragment 클래스
 */
public class TordaRoAppsFragment extends Fragment {

    /**
     * Both tags are passed together to Logger.e when launching an installed app fails.
     */
    private static final String LOG_TAG1 = "TordaRoAppsFragment";
    private static final String LOG_TAG2 = "FM";

    /**
     * 배너 광고 컨테이너
     */
    private FrameLayout adContainerView;
    /**
     * Created lazily on the first showBannerAd call and reused after that. It is destroyed and
     * nulled in onDestroyView, so a recreated view gets a new manager bound to its new container.
     */
    private AdmobBannerManager bannerAdManager;

    /**
     * 앱 목록 - 각 앱의 기본 정보(이름 리소스, 패키지명, 아이콘 리소스)를 담고 있음
     */
    private static final String[][] TORDARO_APPS = {
            {"text_appname_all_currency_converter", "com.tordaro.SmartAllCurrencyConverter", "appicon_all_currency_converter"},
            {"text_appname_smart_quick_settings", "com.tordaro.SmartQuickSettings", "appicon_smart_quick_settings"},
            {"text_appname_smart_app_manager", "com.sampledev.SmartUninstaller", "appicon_smart_app_manager"},
            {"text_appname_smart_file_manager", "com.tordaro.SmartFileManager", "appicon_smart_file_manager"},
            {"text_appname_smart_calculator", "com.sampledev.SmartCalculator", "appicon_smart_calculator"},
            {"text_appname_smart_password_manager", "com.tordaro.smartpassword", "appicon_smart_password_manager"},
            {"text_appname_smart_translator", "com.sampledev.GGTranslate", "appicon_smart_translator"},
            {"text_appname_magnetic_field_meter", "com.tordaro.smartmetaldetector", "appicon_magnetic_field_meter"},
            {"text_appname_police_siren", "com.sampledev.PoliceSiren", "appicon_police_siren"},
            {"text_appname_noise_meter", "com.tordaro.smartsoundmeter", "appicon_noise_meter"},
            {"text_appname_special_day_reminder", "com.tordaro.smartdday", "appicon_special_day_reminder"},
            {"text_appname_smart_notes", "com.sampledev.SmartNotepad", "appicon_smart_notes"},
            {"text_appname_smart_scanner", "com.tordaro.scanner", "appicon_smart_scanner"},
            {"text_appname_smart_distance", "com.tordaro.smartdistance", "appicon_smart_distance"},
            {"text_appname_smart_travel", "com.tordaro.traveler", "appicon_smart_travel"},
            {"text_appname_smart_heart_rate", "com.tordaro.smartheart", "appicon_smart_heart"},
            {"text_appname_vibration_meter", "com.tordaro.vibrationmeter", "appicon_vibration_meter"},
            {"text_appname_fake_gps", "com.tordaro.gpsset", "appicon_fake_gps"},
    };

    /**
     * 화면 UI 설정 및 앱 목록 생성
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // 레이아웃 설정
        View view = inflater.inflate(R.layout.fragment_tordaro_apps, container, false);

        // 앱 리스트 레이아웃 컨테이너
        LinearLayout layoutAppList = view.findViewById(R.id.layout_app_list);
        // Rows are added straight into this container, so they exist before the view is returned.
        // If the context is already gone, the list stays empty.
        createAppList(layoutAppList);

        // 하단 전체 보기 버튼 클릭 리스너 설정
        View btnAllTordaRo = view.findViewById(R.id.btn_all_tordaro);
        // The full-listing button ignores the clicked view and always opens the same store link.
        btnAllTordaRo.setOnClickListener(this::onStoreButtonClick);

        return view;
    }

    /**
     * 앱 목록을 리스트 레이아웃으로 생성
     */
    private void createAppList(LinearLayout layoutAppList) {
        Context context = getContext();
        // Without a context nothing can be inflated or resolved, so the list is left empty rather
        // than failing.
        if (layoutAppList == null || context == null) return;

        // Converts the dp sizes below to pixels. For example, at density 2.0 the padding becomes
        // 28px by 24px, the icon 80px and the arrow 40px; casting to int truncates fractions.
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < TORDARO_APPS.length; i++) {
            // Each table entry must hold three strings in this order: string resource name,
            // package name, drawable resource name. A shorter entry would throw
            // ArrayIndexOutOfBoundsException here.
            final String[] spec = TORDARO_APPS[i];
            String resAppName = spec[0];
            final String pkgName = spec[1];
            String resIcon = spec[2];

            // 문자열 리소스 ID를 동적으로 가져오기
            int appNameResId = getResources().getIdentifier(resAppName, "string", context.getPackageName());
            // getIdentifier returns 0 when no string resource has that name. In that case the raw
            // resource key itself is shown as the app name.
            String appName = appNameResId != 0 ? getString(appNameResId) : resAppName;

            // 아이콘 리소스 ID를 동적으로 가져오기
            int iconResId = getResources().getIdentifier(resIcon, "drawable", context.getPackageName());

            // The install state is read once here and captured by both the badge and the click
            // listener. Both keep this value until the view is rebuilt.
            boolean isInstalled = isAppInstalled(pkgName);

            // 개별 앱 row 생성
            LinearLayout appRow = new LinearLayout(getContext());
            appRow.setOrientation(LinearLayout.HORIZONTAL);
            appRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
            // The selector background plus clickable and focusable give the row pressed and focus
            // feedback.
            appRow.setBackgroundResource(android.R.drawable.list_selector_background);
            appRow.setClickable(true);
            appRow.setFocusable(true);

            int hPad = (int) (14 * density);
            int vPad = (int) (12 * density);
            appRow.setPadding(hPad, vPad, hPad, vPad);

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            appRow.setLayoutParams(rowParams);

            // 앱 아이콘
            ImageView iconImage = new ImageView(getContext());
            // A missing drawable also yields 0 from getIdentifier, so the platform's default app
            // icon is used instead.
            if (iconResId != 0) {
                iconImage.setImageResource(iconResId);
            } else {
                iconImage.setImageResource(android.R.drawable.sym_def_app_icon);
            }
            int iconSize = (int) (40 * density);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            // The 12dp vertical padding value doubles as the gap between the icon and the name.
            iconParams.setMarginEnd(vPad);
            iconImage.setLayoutParams(iconParams);

            // 앱 이름
            TextView nameText = new TextView(getContext());
            nameText.setText(appName);
            nameText.setTextSize(14);
            nameText.setTypeface(null, android.graphics.Typeface.NORMAL);
            nameText.setMaxLines(1);
            nameText.setEllipsize(TextUtils.TruncateAt.END);
            nameText.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            // Zero width with weight 1 lets the name fill whatever space the badge and arrow
            // leave. The single-line ellipsizing above then cuts long names with a trailing
            // ellipsis instead of pushing the badge off screen.
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            nameText.setLayoutParams(nameParams);

            // 설치 상태 배지
            TextView statusBadge = new TextView(getContext());
            statusBadge.setTextSize(11);
            // Installed apps get the installed text and colours; all others get the install call
            // to action with the accent colours.
            if (isInstalled) {
                statusBadge.setText(getString(R.string.text_installed));
                statusBadge.setTextColor(ContextCompat.getColor(context, R.color.cat_down_accent));
                statusBadge.setBackgroundResource(R.drawable.bg_badge_installed);
            } else {
                statusBadge.setText(getString(R.string.text_install));
                statusBadge.setTextColor(ContextCompat.getColor(context, R.color.accent_primary));
                statusBadge.setBackgroundResource(R.drawable.bg_badge_install);
            }

            // 우측 화살표 아이콘
            ImageView arrowIcon = new ImageView(getContext());
            arrowIcon.setImageResource(R.drawable.ic_chevron_right_24px);
            arrowIcon.setColorFilter(ContextCompat.getColor(context, R.color.text_secondary));
            int arrowSize = (int) (20 * density);
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowSize, arrowSize);
            arrowParams.setMarginStart((int) (8 * density));
            arrowIcon.setLayoutParams(arrowParams);

            // 클릭 리스너
            appRow.setOnClickListener(v -> handleAppClick(isInstalled, pkgName, v));

            // row에 뷰 추가
            appRow.addView(iconImage);
            // Children of the horizontal row are laid out in the order they are added: icon, name,
            // badge, then arrow.
            appRow.addView(nameText);
            appRow.addView(statusBadge);
            appRow.addView(arrowIcon);

            layoutAppList.addView(appRow);

            // divider (마지막 항목 제외)
            if (i < TORDARO_APPS.length - 1) {
                // Dividers go only between rows, so a table of 18 entries yields 17 dividers. Each
                // is 1dp tall and inset 52dp from the start edge, which is 104px at density 2.0.
                android.view.View divider = new android.view.View(getContext());
                divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider));
                LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (1 * density));
                // 아이콘 너비만큼 왼쪽 들여쓰기
                divParams.setMarginStart((int) (52 * density));
                divider.setLayoutParams(divParams);
                layoutAppList.addView(divider);
            }
        }
    }

    /**
     * 앱이 설치되어 있는지 확인
     *
     * @param packageName 확인할 패키지명
     * @return 설치 여부
     */
    private boolean isAppInstalled(String packageName) {
        try {
            Context context = getContext();
            // With no context the app is reported as not installed, so its row shows the install
            // badge.
            if (context == null) return false;

            // getPackageInfo throws NameNotFoundException for an unknown package. Reaching the
            // next line therefore means the package is present.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Expected when app is not installed
            return false;
        }
    }

    /**
     * 앱 클릭 처리
     *
     * @param isInstalled 설치 여부
     * @param packageName 패키지명
     * @param view 클릭된 뷰
     */
    private void handleAppClick(boolean isInstalled, String packageName, View view) {
        if (isInstalled) {
            // 이미 설치된 앱은 실행
            try {
                Context context = getContext();
                if (context != null) {
                    // A package can be installed yet have no launcher activity. The launch intent
                    // is then null and the tap does nothing.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                    }
                }
            } catch (Exception e) {
                // Failures while starting the activity are logged and not shown to the user.
                Logger.e(LOG_TAG1,LOG_TAG2, e);
            }
        } else {
            // 설치되지 않은 앱은 삼성스토어로 이동
            openAppInStore(packageName);
        }
    }

    /**
     * 스토어 버튼 클릭 처리
     *
     * @param view 클릭된 뷰
     */
    private void onStoreButtonClick(View view) {
        // Delegates to openTordaRoStore, which also handles its own errors.
        openTordaRoStore();
    }

    private void showBannerAd() {

        // This runs from a posted callback, so the fragment may have been detached or lost its
        // activity by the time it executes.
        if (!isAdded() || getActivity() == null) return;

        // The manager is built only once per view and bound to the current container.
        if (bannerAdManager == null) {
            bannerAdManager =
                    new AdmobBannerManager(
                            this,
                            adContainerView,
                            "ca-app-pub-0000000000000000/0000000000"
                    );
        }

        // The container is made visible before showBannerIfAllowed runs; whether an ad is actually
        // loaded is decided inside the manager.
        adContainerView.setVisibility(View.VISIBLE);
        bannerAdManager.showBannerIfAllowed();
    }


    /**
     * 특정 앱을 삼성스토어에서 열기
     *
     * @param packageName 패키지명
     */
    private void openAppInStore(String packageName) {
        try {
            // 먼저 삼성스토어로 시도
            try {
                // Restricting the intent to the store app's package makes startActivity throw
                // ActivityNotFoundException when that app is absent, which triggers the web
                // fallback.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + packageName));
                intent.setPackage("com.sec.android.app.samsungapps");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 삼성스토어가 없으면 웹 브라우저로 갤럭시 스토어 열기
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://galaxystore.samsung.com/detail/" + packageName));
                // The web page is opened with a generic view intent, so any installed browser can
                // handle it.
                startActivity(webIntent);
            }
        } catch (Exception e) {
            // Note: Context may be null if fragment is detached
            String errorMessage = getString(R.string.text_market_link_error);
            // Reached when even the web fallback cannot be started, such as when no browser
            // handles the link, or on any other failure.
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 스토어에서 앱 전체 보기
     */
    private void openTordaRoStore() {
        try {
            if (getActivity() != null) {
                // With no activity nothing happens and no error is shown.
                SmartAppsUtils.linkRateApp(getActivity());
            }

        } catch (Exception e) {
            // Note: Context may be null if fragment is detached
            String errorMessage = getString(R.string.text_market_link_error);
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 메뉴 설정 MenuProvider 사용
     */
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first drops any items already in the menu, so only the common items
                // remain.
                menu.clear();
                Context context = getContext();
                if (context == null) return;

                // The common items are added only when a context is available; otherwise the menu
                // stays empty.
                OverflowMenuHelper.addCommonMenuItems(menu, context);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returns true only if the helper consumed the item, letting other providers or
                // the activity handle the rest.
                return OverflowMenuHelper.handleCommonMenuItem(
                        TordaRoAppsFragment.this,
                        menuItem.getItemId());
            }
        };

        if (getActivity() != null) {
            // Binding to the view lifecycle owner at RESUMED shows the items only while this
            // fragment is resumed and removes the provider when its view is destroyed.
            // getViewLifecycleOwner requires an existing view, so this must run from onViewCreated
            // or later.
            getActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
    }

    @Override
    public void onDestroyView() {
        // The ad is released before the view goes away, and the field is nulled so a later
        // showBannerAd builds a new manager.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        if (bannerAdManager != null) {
            // Stops ad activity while the fragment is not in the foreground; nothing happens if no
            // ad has been set up yet.
            bannerAdManager.pause();
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        // The action bar title is reset on every resume, since another screen may have changed it
        // while this one was in the background.
        super.onResume();
        // Update action bar title
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitle(
                    getString(R.string.text_title_tordaro_apps));
        }

        if (bannerAdManager != null) {
            // Resumes the ad paused in onPause; before the first posted showBannerAd runs, the
            // manager is still null and this is skipped.
            bannerAdManager.resume();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A screen view is logged each time the view is created, including after the fragment
        // returns from the back stack.
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("FILE_TordaRoAppsFragment","FILE_TordaRoAppsFragment");

        // 메뉴 설정
        setupMenu();

        // 광고 컨테이너
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // Posting defers showing the ad until after the container has been attached and laid out;
        // showBannerAd re-checks attachment when it runs.
        adContainerView.post(this::showBannerAd);

    }
}
