/*
 * Hosts the app's main screen: a toolbar with a search box, a navigation drawer of tools and a
 * single content container that every screen fragment is swapped into. Screens arrive from drawer
 * clicks, drawer header buttons, notification shortcuts (the EXTRA_NAVIGATE_TO extra) and
 * file-path shortcuts (the INTENT_KIND and INTENT_FILE_PATH extras). onCreate builds the UI,
 * places the start fragment, and sets up onboarding, the quick-action notification, widget
 * refreshes, in-app review and interstitial ads. The targetFragment, targetFilePath and
 * targetFileCreateRun fields tie onCreate, onNewIntent, onStart and onStop together so a path
 * shortcut opens once per start. A custom back handler closes the drawer, lets the fragment react,
 * pops the back stack, or falls back to the home screen.
 */
package com.tordaro.SmartFileManager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.SmartFileManager.activity.OnboardingActivity;
import com.tordaro.SmartFileManager.activity.VaultActivity;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.classes.PermissionListener;
import com.tordaro.SmartFileManager.fragment.AppInfoFragment;
import com.tordaro.SmartFileManager.fragment.AppSettingsFragment;
import com.tordaro.SmartFileManager.fragment.DuplicateFinderFragment;
import com.tordaro.SmartFileManager.fragment.FavoritesFragment;
import com.tordaro.SmartFileManager.fragment.FeaturesShowcaseFragment;
import com.tordaro.SmartFileManager.fragment.FileExplorerFragment;
import com.tordaro.SmartFileManager.fragment.FtpFragment;
import com.tordaro.SmartFileManager.fragment.GlobalSearchFragment;
import com.tordaro.SmartFileManager.fragment.GoogleDriveFragment;
import com.tordaro.SmartFileManager.fragment.JunkCleanerFragment;
import com.tordaro.SmartFileManager.fragment.LanShareFragment;
import com.tordaro.SmartFileManager.fragment.LargeFileFinderFragment;
import com.tordaro.SmartFileManager.fragment.MainFragment;
import com.tordaro.SmartFileManager.fragment.OneDriveFragment;
import com.tordaro.SmartFileManager.fragment.PCConnectionFragment;
import com.tordaro.SmartFileManager.fragment.RecentFilesFragment;
import com.tordaro.SmartFileManager.fragment.TordaRoAppsFragment;
import com.tordaro.SmartFileManager.fragment.SplitViewFragment;
import com.tordaro.SmartFileManager.fragment.SystemInfoFragment;
import com.tordaro.SmartFileManager.fragment.TrashFragment;
import com.tordaro.SmartFileManager.util.AdmobInterstitialManager;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.InAppReviewHelper;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.SmartAppsUtils;
import com.tordaro.SmartFileManager.util.ThemeHelper;
import com.tordaro.SmartFileManager.util.TordaRoNotificationManager;
import com.tordaro.SmartFileManager.util.ViewerActivityHelper;
import com.tordaro.SmartFileManager.widget.WidgetProviderBattery;
import com.tordaro.SmartFileManager.widget.WidgetProviderFavorites;
import com.tordaro.SmartFileManager.widget.WidgetProviderStorage;

import java.util.Locale;

/**
 * Every screen this activity shows replaces the content of R.id.frame_container, so
 * findFragmentById on that container returns the screen on display; drawer clicks arrive through
 * the NavigationView listener this class implements.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag : AppCompatActivity Class for Master
     */
    private static final String LOG_TAG1 = "MainActivity";
    private static final String LOG_TAG2 = "FM";

    /**
     * Fragment ID : FragmentManager 1,2 depth
     */
    private String mTag;
    private Fragment currentFragment;

    /**
     * Actionbar Title : 좌측 상단 메뉴 그룹 배열변수
     */
    String[] appMenuList;
    /**
     * Loaded from the same string array as appMenuList; setActionBarTitleNum reads only
     * appMenuList.
     */
    private String[] navMenuTitles;

    /**
     * Navigation View menu item ID groups for explorer category collapse.
     */
    private static final int[] EXPLORER_CATEGORY_IDS = {
            R.id.left_main_menu_cat_gallery,
            R.id.left_main_menu_cat_videos,
            R.id.left_main_menu_cat_music,
            R.id.left_main_menu_cat_documents,
            R.id.left_main_menu_cat_download
    };

    /** Tree branch prefixes for submenu items (mid / last). */
    private static final String CAT_PREFIX_MID = "├\u00A0";
    /**
     * applyCategoryTitlePrefixes strips exactly these characters (├, └ and the no-break space)
     * from the start of category titles and shows tree icons instead.
     */
    private static final String CAT_PREFIX_END = "└\u00A0";

    // 로그인 요청 코드
    private static final int RC_SIGN_IN = 1001;

    private String lastThemeMode = null;

    private GoogleDriveFragment googleDriveFragment;

    /**
     * Interstitial Ad Manager : 전면 광고 관리
     */
    private AdmobInterstitialManager interstitialAdManager;

    /**
     * In-App Review Helper : 인앱 리뷰 유도 시스템
     */
    private InAppReviewHelper inAppReviewHelper;

    /**
     * Get InAppReviewHelper instance
     * 
     * @return InAppReviewHelper instance
     */
    public InAppReviewHelper getInAppReviewHelper() {
        return inAppReviewHelper;
    }

    /**
     * 온보딩 결과를 메인 화면에 적용하는 콜백.
     * OnboardingActivity가 종료되면 호출되며 권한 요청 등 필요한 후속 처리를 트리거한다.
     */
    private ActivityResultLauncher<Intent> onboardingLauncher;
    /** 알림 권한 요청 콜백 런처 */
    private ActivityResultLauncher<String> notificationPermissionLauncher;

    /**
     * Initialization Classes variables : class 변수
     */
    public SharedPreferences prefsDefault;

    /**
     * Written by setActionBarTitleNum even when the position is out of range and the title is left
     * unchanged.
     */
    int selectedPosition = 0; // Selected Menu position


    /**
     * Holds the last string passed to setActionBarTitle, whether or not that string is a path.
     */
    public String savedDirPath; //path from sub fragment

    NavigationView navigationView;
    /**
     * Stays null when the layout has no nav_scroll_indicator view, and updateNavScrollIndicator
     * then returns at once.
     */
    private View navScrollIndicator;
    // 검색
    MenuItem searchItem; //searchItem event
    /**
     * Assigned only when the search action view really is a SearchView; the submit listener uses
     * it to reset the box.
     */
    SearchView mSearchView;

    // 상단 커스텀 액션바
    // 방식 = Custom Texts + Action Bar Menu Items
    View actionBarView;
    /**
     * actionBarView is inflated in onCreate but only attached to the action bar when
     * setActionBarTitle runs, so no title shows until a fragment or the back handler sets one.
     */
    LayoutInflater inflator;

    // 외부 Intent 로 전달받은 대상 정보
    String targetFragment = "";
    /**
     * onCreate and onNewIntent turn missing extras into empty strings so onStart can call isEmpty
     * on both fields without a null check.
     */
    String targetFilePath = "";
    /**
     * Set to true once onCreate has placed its start fragment and cleared in onStop; onStart opens
     * a shortcut path only while it is false, so the placement from onCreate is not repeated on
     * the first start.
     */
    boolean targetFileCreateRun = false;

    /**
     * onBackPressed 처리 로직 (OnBackPressedDispatcher 콜백에서 호출).
     * Drawer, Fragment, 백스택, 현재 화면을 기준으로 뒤로가기 동작을 결정한다.
     */
    private void handleBackPress() {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleBackPress()");

        // Drawer가 열려있으면 먼저 닫기
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The first press only closes an open drawer and is consumed; nothing else happens until
        // the next press.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            Logger.d(LOG_TAG1, LOG_TAG2, "handleBackPress() - Closing drawer");
            drawer.closeDrawer(GravityCompat.START);
            return;
        }

        // Fragment의 BackPressHandler 인터페이스 확인
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // A fragment implementing BackPressHandler may consume the press by returning true, for
        // example to go up a folder, before any back stack handling.
        if (currentFragment instanceof BackPressHandler) {
            if (((BackPressHandler) currentFragment).onBackPressed()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "Fragment handled back press");
                return;
            }
        }

        // FragmentManager 백스택 확인
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Entries come from showFragment, which adds each replacement to the back stack; drawer
        // navigation replaces without adding, so after a drawer switch this count can be zero.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            Logger.d(LOG_TAG1, LOG_TAG2, "handleBackPress() - Popping back stack");
            fragmentManager.popBackStack();
            return;
        }

        // At the root, a fragment tagged "MainFragment" ends the activity; this also covers a
        // FileExplorerFragment opened from a path shortcut, because onCreate and onStart tag it
        // "MainFragment".
        if (currentFragment != null && "MainFragment".equals(currentFragment.getTag())) {
            Logger.d(LOG_TAG1, LOG_TAG2, "handleBackPress() - Finishing Activity");
            finish();
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "handleBackPress() - Switching to First Fragment");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replacing without addToBackStack means the next back press sees the MainFragment tag
            // with an empty stack and finishes.
            fragmentTransaction.replace(R.id.frame_container, new MainFragment(), "MainFragment");
            fragmentTransaction.commit();

            NavigationView nav = navigationView;
            if (nav != null) {
                Menu menu = nav.getMenu();
                if (menu != null && menu.size() > 0) {
                    // The drawer's first top-level item is treated as the home entry and marked
                    // checked to match the screen just restored.
                    menu.getItem(0).setChecked(true);
                }
            }
            setActionBarTitle("홈");
        }
    }

    /**
     * 알림 인텐트에서 네비게이션 타겟을 추출하여 해당 Fragment로 이동한다.
     * onCreate / onNewIntent에서 호출됨.
     */
    private void handleNotificationShortcut(Intent intent) {
        // A null intent or an absent or empty EXTRA_NAVIGATE_TO means a normal launch, and nothing
        // changes.
        if (intent == null) return;
        String navTarget = intent.getStringExtra("EXTRA_NAVIGATE_TO");
        if (navTarget == null || navTarget.isEmpty()) return;

        Logger.d(LOG_TAG1, LOG_TAG2, "handleNotificationShortcut() navTarget: " + navTarget);

        Fragment fragment = null;
        // Each accepted value is a fragment class name that also becomes the fragment tag through
        // showFragment; any other value leaves fragment null.
        switch (navTarget) {
            case "SplitViewFragment":
                fragment = new SplitViewFragment();
                break;
            case "JunkCleanerFragment":
                fragment = new JunkCleanerFragment();
                break;
            case "DuplicateFinderFragment":
                fragment = new DuplicateFinderFragment();
                break;
            case "MainFragment":
                fragment = new MainFragment();
                break;
            case "RecentFilesFragment":
                fragment = new RecentFilesFragment();
                break;
            case "GlobalSearchFragment":
                fragment = new GlobalSearchFragment();
                break;
            case "FileExplorerFragment":
                fragment = new FileExplorerFragment();
                break;
            case "LargeFileFinderFragment":
                fragment = new LargeFileFinderFragment();
                break;
        }

        // showFragment adds this screen to the back stack, so back returns to the screen that was
        // there. The extra is removed afterwards, even for an unknown target, so a later pass over
        // the same intent does not navigate again.
        if (fragment != null) {
            showFragment(fragment, navTarget);
        }

        // 동일 인텐트 재처리 방지
        intent.removeExtra("EXTRA_NAVIGATE_TO");
    }

    /**
     * 파일 탐색기 카테고리 ID 여부 판정
     */
    private boolean isExplorerCategoryId(int itemId) {
        // Linear check against the five category IDs; any other drawer ID returns false.
        for (int cat : EXPLORER_CATEGORY_IDS) {
            if (itemId == cat) return true;
        }
        return false;
    }


    /**
     * 전면 광고 표시가 필요한 화면 구분
     *
     * @param fileType 프래그먼트 태그
     */
    private boolean shouldShowInterstitialAd(final String fileType) {
        // A null tag never shows an ad; only these five fragment tags do, whether they are reached
        // from the drawer, showFragment or tryShowInterstitialAd.
        if (fileType == null) return false;

        // 광고 표시 대상 프래그먼트
        return fileType.equals("SystemInfoFragment")
                || fileType.equals("DuplicateFinderFragment")
                || fileType.equals("LargeFileFinderFragment")
                || fileType.equals("FavoritesFragment")
                || fileType.equals("TrashFragment");
    }

    /**
     * MainFragment의 MANAGE_EXTERNAL_STORAGE 권한 요청 트리거.
     * 온보딩 완료 후 이 메서드가 호출되어 권한 요청을 띄운다.
     */
    private void triggerStoragePermissionForMainFragment() {
        try {
            // onCreate runs executePendingTransactions, so by the time onboarding returns the
            // start fragment is attached and can be found by tag. If the fragment under
            // "MainFragment" is a FileExplorerFragment from a path shortcut, the instanceof check
            // fails and no request is made.
            Fragment f = getSupportFragmentManager().findFragmentByTag("MainFragment");
            if (f instanceof MainFragment) {
                ((MainFragment) f).requestManageExternalStoragePermission(new PermissionListener() {
                    // The request outcome is not used here; both callbacks do nothing.
                    @Override public void onPermissionGranted() { /* noop */ }
                    @Override public void onPermissionDenied() { /* noop */ }
                });
            }
        } catch (Exception e) {
            // Any failure while looking up the fragment or starting the request is only logged, so
            // returning from onboarding never crashes the activity.
            Logger.e(LOG_TAG1, LOG_TAG2, "triggerStoragePermissionForMainFragment: " + e.getMessage());
        }
    }

    /**
     * The result code and data are ignored; completing or cancelling onboarding both lead to the
     * storage permission request.
     */
    private void onOnboardingResult(ActivityResult result) {
        // 온보딩 완료 후 결과와 무관하게 메인 화면의
        // Manage External Storage 권한 요청을 트리거한다.
        triggerStoragePermissionForMainFragment();
    }

    /**
     * 알림 권한 요청 결과 처리.
     * 권한이 승인되면 즉시 퀵액션 알림을 표시한다.
     */
    private void onNotificationPermissionResult(Boolean isGranted) {
        Logger.d(LOG_TAG1, LOG_TAG2, "POST_NOTIFICATIONS permission granted: " + isGranted);
        // Only a grant posts the notification; a denial is logged and nothing more happens.
        if (isGranted) {
            // 권한 승인 후 저장된 설정에 따라 퀵액션 알림 표시
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Same parsing as onCreate: the setting is stored as a string with default "2", and a
            // non-numeric value becomes 0.
            int notilinkintegration = 0;
            try {
                notilinkintegration = Integer.parseInt(
                        prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2"));
            } catch (NumberFormatException e) {
                notilinkintegration = 0;
            }
            // The application context is passed so the notification manager does not hold this
            // activity.
            TordaRoNotificationManager.sendNotificationForNotiLink(
                    getApplicationContext(), notilinkintegration);
        }
    }

    /**
     * The saved theme (PREFERENCE_THEME_MODE) is applied before the activity's configuration is
     * made, so the first layout already uses it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        ThemeHelper.applyTheme(newBase);
        super.attachBaseContext(newBase);
    }

    /**
     * Needed for the inflate call that passes a null parent for the custom action bar view.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ActivityResultLauncher 등록 : onCreate 최상단에서 수행
        onboardingLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onOnboardingResult
        );

        // 최초 실행 시 온보딩 화면을 표시한다.
        SharedPreferences onboardingPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Launch on first run. The flag defaults to false, so onboarding opens when the key is
        // missing. The rest of onCreate still builds the main UI underneath, which is why the
        // permission trigger can find MainFragment when onboarding returns. The launcher is
        // registered first because the activity result library requires registration before the
        // activity is started.
        boolean onboardingShown = onboardingPrefs.getBoolean("PREFERENCE_ONBOARDING_SHOWN", false);
        if (!onboardingShown) {
            Intent onboardingIntent = new Intent(this, OnboardingActivity.class);
            onboardingLauncher.launch(onboardingIntent);
        }

        // POST_NOTIFICATIONS 권한 요청 콜백 등록
        notificationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onNotificationPermissionResult);

        // If the layout cannot be set, the activity finishes immediately, and none of the views
        // below are looked up.
        if (!ViewerActivityHelper.safeSetContentView(this, R.layout.activity_main)) {
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The home icon and the default title are hidden; the title is shown through actionBarView
        // as a custom view instead.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        inflator = LayoutInflater.from(this);
        // Inflated with no parent because the action bar adopts it later through setCustomView.
        actionBarView = inflator.inflate(R.layout.actionbar_custom_title, null);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Without the drawer the back handling and toggle cannot work, so the activity closes
        // instead of running with a broken layout.
        if (drawer == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "DrawerLayout not found - finishing");
            finish();
            return;
        }

        // The toggle drives the toolbar's drawer icon and opens or closes the drawer when that
        // icon is tapped.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.text_navigation_drawer_open, R.string.text_navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // When the drawer opens, the indicator is recomputed because the menu's height may have
        // changed while it was closed, for example after the categories were expanded.
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // 드로어가 열릴 때 스크롤 가능 여부 재확인
                if (navigationView != null) {
                    // NavigationView renders its menu in an internal RecyclerView; the first such
                    // child is the list whose scroll state is checked.
                    for (int i = 0; i < navigationView.getChildCount(); i++) {
                        View child = navigationView.getChildAt(i);
                        if (child instanceof RecyclerView) {
                            updateNavScrollIndicator((RecyclerView) child);
                            break;
                        }
                    }
                }
            }
        });

        // Matches the toolbar icon to the drawer's current state after the listeners are attached.
        toggle.syncState();

        /*
         * [네비게이션 추가] Navigation View 처리
         */
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // As with the drawer, a missing NavigationView ends the activity because the menu setup
        // below needs it.
        if (navigationView == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "NavigationView not found - finishing");
            finish();
            return;
        }
        navigationView.setNavigationItemSelectedListener(this);
        // Both helpers read the menu and post work to the NavigationView, so they run only after
        // the view is known to be non-null.
        setupExplorerCategoriesToggle();    // 파일 탐색기 카테고리 토글 설정
        setupNavScrollIndicator();           // 스크롤 인디케이터 설정

        // 네비게이션 헤더 뷰 클릭 이벤트 핸들러 등록
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);
        // Each header button closes the drawer, then opens its screen through showFragment, which
        // puts it on the back stack.
        if (headerView != null) {
            TextView devGroup = headerView.findViewById(R.id.devGroup);
            if (devGroup != null) {
                // Tapping the header's devGroup text opens the app rating link directly rather
                // than the in-app review flow.
                devGroup.setOnClickListener(v -> SmartAppsUtils.linkRateApp(this));
            }
            // Search
            setNavHeaderClickListener(headerView, R.id.btnNavSearch,
                    () -> showFragment(new GlobalSearchFragment(), "GlobalSearchFragment"));
            // Features
            setNavHeaderClickListener(headerView, R.id.btnNavFeatures,
                    () -> showFragment(new FeaturesShowcaseFragment(), "FeaturesShowcaseFragment"));
            // Junk Cleaner
            setNavHeaderClickListener(headerView, R.id.btnNavJunkCleaner,
                    () -> showFragment(new JunkCleanerFragment(), "JunkCleanerFragment"));
            // App Info
            setNavHeaderClickListener(headerView, R.id.btnNavAppInfo,
                    () -> showFragment(new AppInfoFragment(), "AppInfoFragment"));
            // App Settings
            setNavHeaderClickListener(headerView, R.id.btnNavAppSettings,
                    () -> showFragment(new AppSettingsFragment(), "AppSettingsFragment"));
        } else {
            // A header that fails to inflate is treated as fatal, and the activity finishes just
            // like a missing drawer.
            Logger.e(LOG_TAG1, LOG_TAG2, "Navigation header inflation failed");
            finish();
            return;
        }

        /*
         * 좌측 탐색 영역 메뉴 제목을 배열로 : Array
         */
        appMenuList = getResources().getStringArray(R.array.text_nav_drawer_items);

        // nav drawer titles from resources
        navMenuTitles = getResources().getStringArray(R.array.text_nav_drawer_items);

        /*
         * [Intent 처리] 외부에서 전달된 Intent 값
         */
        try {
            // Path-shortcut extras from the launching intent; either can be absent, and both are
            // normalized just below.
            targetFragment = getIntent().getStringExtra("INTENT_KIND"); // 인텐트 프래그먼트 타입
            targetFilePath = getIntent().getStringExtra("INTENT_FILE_PATH");

            Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() targetFragment, targetFilePath : " + targetFragment + "," + targetFilePath);

            // After this point both fields are non-null, which the isEmpty checks below and in
            // onStart rely on; an exception here is only logged.
            if (targetFragment == null) targetFragment = "";
            if (targetFilePath == null) targetFilePath = "";
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() - targetFileCreateRun, targetFragment, targetFilePath : " + targetFileCreateRun + ", " + targetFragment + ", " + targetFilePath);

        // Default start screen when no shortcut path was given.
        Fragment fragment = new MainFragment();

        // A non-empty INTENT_FILE_PATH opens the explorer at that path through the SHORTCUTSPATH
        // argument. INTENT_KIND is not checked here, unlike in onStart.
        if (!targetFilePath.isEmpty()) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();

            Bundle args = new Bundle();
            args.putString("SHORTCUTSPATH", targetFilePath);
            fragment = new FileExplorerFragment();
            fragment.setArguments(args);

            // Tagged "MainFragment" on purpose: back handling treats it as the root, and search
            // submission and refreshFileExplorerFragment look it up by this tag.
            fragmentTransaction.replace(R.id.frame_container, fragment, "MainFragment");
            fragmentTransaction.commit();
            // Runs the transaction now so the start fragment exists before the onboarding result,
            // the notification shortcut at the end of onCreate, or onResume looks it up.
            fragmentManager.executePendingTransactions();
        } else {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.frame_container, fragment, "MainFragment");
            fragmentTransaction.commit();
            // Same synchronous commit as the shortcut branch, so MainFragment is attached before
            // onResume checks its tag.
            fragmentManager.executePendingTransactions();
        }

        // From here until onStop, onStart will not place the shortcut fragment a second time.
        targetFileCreateRun = true;         // mark targetFileActivity has run
        /*
         * Get preferences info
         */
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);

        /*
         * Notification 바 초기화 : Check notification
         */
        int notilinkintegration = 0;
        // Stored as a string, defaulting to "2"; an unparsable value becomes 0, and on Android 13+
        // 0 also skips the permission prompt below.
        try {
            notilinkintegration = Integer.parseInt(
                    prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2"));
        } catch (NumberFormatException e) {
            notilinkintegration = 0;
        }

        // The quick-action notification is posted on this channel (API 26+).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The quick-action notification is posted on this channel, so it is created before any
            // send below.
            TordaRoNotificationManager.createChannel(getApplicationContext());
        }

        // Android 13+ 알림 권한 확인 : 미승인 시 권한 요청
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13+, with the permission granted the notification is posted now. Without
            // it, the permission is requested only when the setting is non-zero, and
            // onNotificationPermissionResult posts the notification after a grant.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                TordaRoNotificationManager.sendNotificationForNotiLink(
                        getApplicationContext(), notilinkintegration);
            } else if (notilinkintegration != 0) {
                // 퀵액션 표시가 활성화된 경우에만 권한 요청
                notificationPermissionLauncher.launch(
                        Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            // Android 13 미만은 런타임 권한 불필요
            TordaRoNotificationManager.sendNotificationForNotiLink(
                    getApplicationContext(), notilinkintegration);
        }

        /*
         * 초기 위젯 업데이트 : 각 위젯별 Broadcast Intent 전송
         */
        refreshAllWidgets(this);
        /*
         * Firebase Analytics : 액티비티별로 설정
         */
        FirebaseAnalyticsManager.getInstance(this).logScreenView("FILE_MainActivity", "FILE_MainActivity");

        /*
         * In-App Review 시스템 초기화
         */
        inAppReviewHelper = new InAppReviewHelper(this);
        // Records this launch with the review helper before onResume schedules a review attempt.
        inAppReviewHelper.recordAppLaunch(); // 앱 실행 기록

        /*
         * OnBackPressedCallback 등록
         * deprecated된 onBackPressed() 대체
         */
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The callback is created enabled and the shown code never disables it, so every
                // back press comes here; the activity ends only through the finish call inside
                // handleBackPress.
                handleBackPress();
            }
        });

        /*
         * Initialize main interstitial advertising SDK : 메인 액티비티용 전면 광고 SDK 초기화
         */
        setupInterstitialAd();

        /*
         * Handle notification shortcut navigation
         */
        handleNotificationShortcut(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The search action view comes from menu_main; if the item is absent, the menu still
        // inflates without search wiring.
        searchItem = menu.findItem(R.id.action_search);

        if (searchItem != null) {
            View searchView = searchItem.getActionView();

            // If the action view is not the AppCompat SearchView, no listeners are attached and
            // the menu is returned as is.
            if (!(searchView instanceof SearchView)) {
                return super.onCreateOptionsMenu(menu);
            }
            mSearchView = (SearchView) searchView;
            // Focus raises the soft keyboard; opening and closing are only logged by the static
            // helpers below.
            mSearchView.setOnFocusChangeListener(this::onSearchFocusChanged);
            mSearchView.setOnSearchClickListener(MainActivity::onSearchOpenClick);
            mSearchView.setOnCloseListener(MainActivity::onSearchCloseClick);
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                public boolean onQueryTextChange(String newText) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "setOnQueryTextListener onQueryTextChange() newText : " + newText);
                    // Typing is only logged; returning false leaves the SearchView's default
                    // handling in place.
                    return false;
                }

                public boolean onQueryTextSubmit(String query) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "setOnQueryTextListener onQueryTextSubmit()");

                    // The query is shown in a long toast before the box is reset.
                    Toast.makeText(MainActivity.this, query, Toast.LENGTH_LONG).show();
                    // Collapsing, clearing the text and iconifying return the toolbar to its
                    // closed state, so the next search starts empty.
                    try {
                        // 검색창 상태를 초기화
                        searchItem.collapseActionView(); // 창을 닫음
                        mSearchView.setQuery("", false); // 글자 지움
                        mSearchView.setIconified(true);  // 아이콘 상태로 복귀
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                    // [검색 모드 진입] "MainFragment" 태그의 FileExplorerFragment에게 검색어 전달
                    try {
                        // Only an explorer registered under the tag "MainFragment", as the
                        // path-shortcut code registers it, receives the query; an explorer opened
                        // from the drawer is tagged "FileExplorerFragment" and gets nothing.
                        Fragment f = getSupportFragmentManager().findFragmentByTag("MainFragment");
                        if (f instanceof FileExplorerFragment) {
                            ((FileExplorerFragment) f).setSearchMode(query);
                        }
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                    // Returning false leaves the submit event to SearchView's default handling
                    // after the query has been passed on.
                    return false;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 검색창 포커스 변경 시 소프트 키보드 표시
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        Logger.d(LOG_TAG1, LOG_TAG2, "setOnFocusChangeListener() - hasFocus : " + hasFocus);
        // Focus loss does nothing; only gaining focus requests the keyboard for the focused view.
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        }
    }

    /**
     * Only logs the open; the SearchView expands through its own default behaviour.
     */
    private static void onSearchOpenClick(View view) {
        Logger.d(LOG_TAG1, LOG_TAG2, "setOnSearchClickListener()");
    }

    /**
     * Returning false lets the SearchView run its default close behaviour.
     */
    private static boolean onSearchCloseClick() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setOnCloseListener()");
        return false;
    }

    /**
     * onDestroy : 광고 리소스 정리
     */
    @Override
    public void onDestroy() {
        // The ad manager is cleared and the field nulled before super, so a late
        // displayInterstitial call finds no manager and does nothing.
        if (interstitialAdManager != null) {
            interstitialAdManager.clearAd();
            interstitialAdManager = null;
        }
        super.onDestroy();
    }

    // Handle navigation view item clicks here.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Stays null for the vault, rate and unmatched branches; only a non-null fragment causes a
        // transaction below.
        Fragment fragment = null;

        int itemId = item.getItemId();
        // Each branch builds a new fragment and sets mTag, which is used both as the transaction
        // tag and to decide whether an ad is shown.
        if (itemId == R.id.left_main_menu_01) {
            fragment = new FileExplorerFragment();
            mTag = "FileExplorerFragment";
        } else if (itemId == R.id.left_main_menu_02) {
            fragment = new MainFragment();
            mTag = "MainFragment";
        } else if (itemId == R.id.left_main_menu_03) {
            fragment = new SystemInfoFragment();
            mTag = "SystemInfoFragment";
        } else if (itemId == R.id.left_main_menu_05) {
            // 설정 메뉴 클릭 시 새로운 Fragment로 교체
            fragment = new AppSettingsFragment();
            mTag = "AppSettingsFragment";
        } else if (itemId == R.id.left_main_menu_app_info) {
            fragment = new AppInfoFragment();
            mTag = "AppInfoFragment";
        } else if (itemId == R.id.left_main_menu_smart_apps) {
            fragment = new TordaRoAppsFragment();
            mTag = "TordaRoAppsFragment";
        } else if (itemId == R.id.left_main_menu_06) {
            fragment = new FavoritesFragment();
            mTag = "FavoritesFragment";
        } else if (itemId == R.id.left_main_menu_07) {
            // 최근 파일 클릭 시 RecentFilesFragment로 교체
            fragment = new RecentFilesFragment();
            mTag = "RecentFilesFragment";
        } else if (itemId == R.id.left_main_menu_search) {
            fragment = new GlobalSearchFragment();
            mTag = "GlobalSearchFragment";
        } else if (itemId == R.id.left_main_menu_trash) {
            fragment = new TrashFragment();
            mTag = "TrashFragment";
        } else if (itemId == R.id.left_main_menu_vault) {
            // 금고 액티비티 실행
            Intent vaultIntent = new Intent(this, VaultActivity.class);
            // The vault is a separate activity, so the current fragment stays; the early return
            // skips the ad check and the transaction.
            startActivity(vaultIntent);
            // 드로어 닫기
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer != null) {
                drawer.closeDrawer(GravityCompat.START);
            }
            return true;
        } else if (itemId == R.id.left_main_menu_cat_gallery) {
            // All five category items open the explorer at a public storage directory, and all
            // share the "FileExplorerFragment" tag.
            fragment = FileExplorerFragment.newInstanceForPublicDir(
                    Environment.DIRECTORY_DCIM);
            mTag = "FileExplorerFragment";
        } else if (itemId == R.id.left_main_menu_cat_videos) {
            fragment = FileExplorerFragment.newInstanceForPublicDir(
                    Environment.DIRECTORY_MOVIES);
            mTag = "FileExplorerFragment";
        } else if (itemId == R.id.left_main_menu_cat_music) {
            fragment = FileExplorerFragment.newInstanceForPublicDir(
                    Environment.DIRECTORY_MUSIC);
            mTag = "FileExplorerFragment";
        } else if (itemId == R.id.left_main_menu_cat_documents) {
            fragment = FileExplorerFragment.newInstanceForPublicDir(
                    Environment.DIRECTORY_DOCUMENTS);
            mTag = "FileExplorerFragment";
        } else if (itemId == R.id.left_main_menu_cat_download) {
            fragment = FileExplorerFragment.newInstanceForPublicDir(
                    Environment.DIRECTORY_DOWNLOADS);
            mTag = "FileExplorerFragment";
        } else if (itemId == R.id.left_main_menu_cloud_google) {
            fragment = new GoogleDriveFragment();
            mTag = "GoogleDriveFragment";
        } else if (itemId == R.id.left_main_menu_cloud_onedrive) {
            fragment = new OneDriveFragment();
            mTag = "OneDriveFragment";
        } else if (itemId == R.id.left_main_menu_large_files) {
            fragment = new LargeFileFinderFragment();
            mTag = "LargeFileFinderFragment";
        } else if (itemId == R.id.left_main_menu_duplicate_finder) {
            fragment = new DuplicateFinderFragment();
            mTag = "DuplicateFinderFragment";
        } else if (itemId == R.id.left_main_menu_junk_cleaner) {
            fragment = new JunkCleanerFragment();
            mTag = "JunkCleanerFragment";
        } else if (itemId == R.id.left_main_menu_pc_connection) {
            fragment = new PCConnectionFragment();
            mTag = "PCConnectionFragment";
        } else if (itemId == R.id.left_main_menu_split_view) {
            fragment = new SplitViewFragment();
            mTag = "SplitViewFragment";
        } else if (itemId == R.id.left_main_menu_lan_share) {
            fragment = new LanShareFragment();
            mTag = "LanShareFragment";
        } else if (itemId == R.id.left_main_menu_ftp_sftp) {
            fragment = new FtpFragment();
            mTag = "FtpFragment";
        } else if (itemId == R.id.left_main_menu_features) {
            fragment = new FeaturesShowcaseFragment();
            mTag = "FeaturesShowcaseFragment";
        } else if (itemId == R.id.left_main_menu_rate) {
            // Rate App 버튼 클릭 시 인앱 리뷰 요청
            if (inAppReviewHelper != null) {
                // Prefers the in-app review flow; if the helper is not yet created, it falls back
                // to the store link.
                inAppReviewHelper.onRateButtonClicked(this);
            } else {
                // Fallback : 평가 링크로 직접 이동
                SmartAppsUtils.linkRateApp(this);
            }
            // 드로어 닫기
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer != null) {
                drawer.closeDrawers();
            }
            // Like the vault branch, returns early without an ad or a fragment change.
            return true;
        } else {
            // An unmatched ID leaves fragment null, so the screen stays; "MainFragment" is not an
            // ad tag, so no ad shows either.
            mTag = "MainFragment";
        }

        // 프래그먼트 태그 기준으로 전면 광고 표시
        if (shouldShowInterstitialAd(mTag)) {
            // The ad is requested before the new fragment is committed, so it appears over the
            // screen change.
            displayInterstitial();
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // updating the main content by replacing fragments
            fragmentTransaction.replace(R.id.frame_container, fragment, mTag);

            fragmentTransaction.commit();
            // Synchronous execution means the new fragment is attached before the drawer closes.
            getSupportFragmentManager().executePendingTransactions();
        }

        // 카테고리 클릭 → 파일 탐색기 열고 사이드바 체크 상태 유지
        if (isExplorerCategoryId(itemId)) {
            if (navigationView != null) {
                navigationView.setCheckedItem(R.id.left_main_menu_01);
                // 메뉴 갱신 후 체크 상태 재적용
                navigationView.post(() -> navigationView.setCheckedItem(R.id.left_main_menu_01));
            }
        }

        // Every fragment-switching branch ends here, so the drawer closes after each selection.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Normalizes the extras exactly like onCreate. onStart uses them only after an onStop has
        // cleared targetFileCreateRun, which is the path a relaunch into the existing activity
        // takes.
        super.onNewIntent(intent);
        try {
            targetFragment = intent.getStringExtra("INTENT_KIND"); // 인텐트 프래그먼트 타입
            targetFilePath = intent.getStringExtra("INTENT_FILE_PATH");

            Logger.d(LOG_TAG1, LOG_TAG2, "onNewIntent() targetFragment, targetFilePath : " + targetFragment + "," + targetFilePath);

            // The notification shortcut is handled immediately, while a path shortcut is left for
            // onStart.
            if (targetFragment == null) targetFragment = "";
            if (targetFilePath == null) targetFilePath = "";

            // 알림 인텐트 바로가기 처리
            handleNotificationShortcut(intent);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // Logs before super so the entry marks the start of resume handling.
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        super.onResume();

        try {
            Fragment currentFragment = getSupportFragmentManager()
                    .findFragmentById(R.id.frame_container);
            // A review attempt is scheduled only while the home screen, tagged "MainFragment", is
            // in the container.
            if (currentFragment != null &&
                    "MainFragment".equals(currentFragment.getTag())) {
                // 2초 후 인앱 리뷰 표시 시도
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (inAppReviewHelper != null && !isFinishing() && !isDestroyed()) {
                        inAppReviewHelper.tryShowInAppReview(this);
                    }
                }, 2000);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");

        super.onStart();

        Logger.d(LOG_TAG1, LOG_TAG2, "onStart() - targetFileCreateRun, targetFragment, targetFilePath : " + targetFileCreateRun + ", " + targetFragment + ", " + targetFilePath);

        // All three must hold. After onStop, targetFileCreateRun is false but both strings are
        // empty, so this only runs when onNewIntent supplied both a kind and a path before this
        // start. For example, an intent with INTENT_KIND "x" and INTENT_FILE_PATH
        // "/sdcard/Download" opens that folder.
        if (!targetFileCreateRun && !targetFragment.isEmpty() && !targetFilePath.isEmpty()) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();

            Bundle args = new Bundle();
            args.putString("SHORTCUTSPATH", targetFilePath);
            Fragment fragment = new FileExplorerFragment();
            fragment.setArguments(args);

            // Same "MainFragment" tag as the onCreate shortcut branch, so back and search treat it
            // as the root screen.
            fragmentTransaction.replace(R.id.frame_container, fragment, "MainFragment");

            fragmentTransaction.commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }


    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");

        // Clearing here means a plain return to the app does not reopen the last shortcut path;
        // only a new intent can set these again.
        targetFragment = "";
        targetFilePath = "";
        targetFileCreateRun = false;

        Logger.d(LOG_TAG1, LOG_TAG2, "onStop() - targetFileCreateRun, targetFragment, targetFilePath : " + targetFileCreateRun + ", " + targetFragment + ", " + targetFilePath);

        super.onStop();
    }

    /**
     * 모든 위젯 업데이트 Broadcast 전송
     * 
     * @param context 컨텍스트
     */
    private void refreshAllWidgets(Context context) {
        // Each widget provider is refreshed in its own try block, so a failure for one type does
        // not stop the other two.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        
        // WidgetProviderStorage 업데이트
        try {
            ComponentName storageWidget = new ComponentName(context, WidgetProviderStorage.class);
            int[] storageIds = widgetManager.getAppWidgetIds(storageWidget);
            // Providers with no placed widgets get no broadcast; a non-empty ID array triggers an
            // update broadcast for those IDs.
            if (storageIds != null && storageIds.length > 0) {
                Intent storageUpdateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                storageUpdateIntent.setComponent(storageWidget);
                storageUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, storageIds);
                // The explicit component makes the update reach only this provider.
                context.sendBroadcast(storageUpdateIntent);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        
        // WidgetProviderFavorites 업데이트
        try {
            // Same steps for the favorites widget.
            ComponentName favoritesWidget = new ComponentName(context, WidgetProviderFavorites.class);
            int[] favoritesIds = widgetManager.getAppWidgetIds(favoritesWidget);
            if (favoritesIds != null && favoritesIds.length > 0) {
                Intent favoritesUpdateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                favoritesUpdateIntent.setComponent(favoritesWidget);
                favoritesUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, favoritesIds);
                context.sendBroadcast(favoritesUpdateIntent);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        
        // WidgetProviderBattery 업데이트
        try {
            // Same steps for the battery widget.
            ComponentName batteryWidget = new ComponentName(context, WidgetProviderBattery.class);
            int[] batteryIds = widgetManager.getAppWidgetIds(batteryWidget);
            if (batteryIds != null && batteryIds.length > 0) {
                Intent batteryUpdateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                batteryUpdateIntent.setComponent(batteryWidget);
                batteryUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, batteryIds);
                context.sendBroadcast(batteryUpdateIntent);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }


    /**
     * [네비게이션 드로어 헤더 버튼 클릭 헬퍼] 드로어를 닫고 작업을 실행한다.
     */
    private void setNavHeaderClickListener(View headerView, int btnId, Runnable action) {
        // A missing button ID is skipped silently, so a header layout without one of the buttons
        // still works.
        View btn = headerView.findViewById(btnId);
        if (btn != null) {
            // The drawer is closed before the action runs, so the new screen is not covered by the
            // open drawer.
            btn.setOnClickListener(v -> {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer != null) drawer.closeDrawer(GravityCompat.START);
                action.run();
            });
        }
    }

    /**
     * 툴바의 커스텀 타이틀 텍스트를 업데이트한다.
     */
    public void setActionBarTitle(String title) {

        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "setActionBarTitle() title : " + title);

            // The title is also kept in savedDirPath, so the last title stays readable on the
            // activity.
            this.savedDirPath = title;

            // actionBarView is null before onCreate inflates it; a call that early only updates
            // savedDirPath.
            if (actionBarView != null) {
                // 제목 텍스트만 변경
                TextView tv = actionBarView.findViewById(R.id.acionbar_title);
                if (tv != null) {
                    tv.setText(title);
                }

                if (getSupportActionBar() != null) {
                    // Setting the custom view on every call attaches it on the first call; later
                    // calls only change the text.
                    getSupportActionBar().setCustomView(actionBarView);
                }
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // 네비게이션 아이템 인덱스를 받아 툴바 텍스트를 변경하는 함수
    public void setActionBarTitleNum(int position) {
        // Out-of-range positions and a null array leave the title unchanged, but selectedPosition
        // is still updated below.
        if (appMenuList != null && position >= 0 && position < appMenuList.length) {
            // 인덱스 전달 방식을 문자열 방식으로 위임
            String orgTitle = appMenuList[position];
            // Locale.US gives the same upper-casing on every device; for example, a menu title
            // "Favorites" becomes "FAVORITES".
            String strTitle = orgTitle.toUpperCase(Locale.US);
            setActionBarTitle(strTitle);
        }
        // Records the position even when no title was applied.
        this.selectedPosition = position;
    }

    /**
     * 그림자 표시 : 좌측 네비 아래에 스크롤 인디케이터 표시
     */
    private void setupNavScrollIndicator() {
        navScrollIndicator = findViewById(R.id.nav_scroll_indicator);
        // The listener is attached in a posted task because the NavigationView's internal
        // RecyclerView may not exist until after layout.
        if (navScrollIndicator != null && navigationView != null) {
            // NavigationView 내부 RecyclerView에 스크롤 리스너 연결
            navigationView.post(this::attachNavScrollListener);
        }
    }

    private void attachNavScrollListener() {
        try {
            // Only the first RecyclerView child is used, matching the lookup in the drawer-open
            // listener.
            for (int i = 0; i < navigationView.getChildCount(); i++) {
                View child = navigationView.getChildAt(i);
                if (child instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) child;

                    // 초기 상태 체크
                    updateNavScrollIndicator(recyclerView);

                    // Each scroll re-evaluates whether more items lie below, so the indicator
                    // hides once the list reaches the bottom.
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                            updateNavScrollIndicator(rv);
                        }
                    });

                    // 인디케이터 클릭 시 리스트 부드럽게 스크롤
                    navScrollIndicator.setOnClickListener(v -> {
                        // A tap scrolls down by half the list's height; a 900-pixel list moves 450
                        // pixels.
                        recyclerView.smoothScrollBy(0, recyclerView.getHeight() / 2);
                    });

                    // Stops after wiring one list, so a second click listener is never set on the
                    // indicator.
                    break;
                }
            }
        } catch (Exception e) {
            // A failure only leaves the indicator unwired; the drawer still works.
            Logger.e(LOG_TAG1, LOG_TAG2, "setupNavScrollIndicator error: " + e.getMessage());
        }
    }

    private void updateNavScrollIndicator(@NonNull RecyclerView recyclerView) {
        if (navScrollIndicator == null) return;

        // canScrollVertically(1): 아래로 더 스크롤될 내용이 있으면 true
        boolean canScrollDown = recyclerView.canScrollVertically(1);

        // Fades in over 200 ms only when not already visible, so repeated scroll events do not
        // restart the animation.
        if (canScrollDown) {
            if (navScrollIndicator.getVisibility() != View.VISIBLE) {
                navScrollIndicator.setAlpha(0f);
                navScrollIndicator.setVisibility(View.VISIBLE);
                navScrollIndicator.animate().alpha(1f).setDuration(200).start();
            }
        } else {
            // Fades out over 200 ms and sets GONE only when the animation ends, so the view keeps
            // its space until the fade completes.
            if (navScrollIndicator.getVisibility() == View.VISIBLE) {
                navScrollIndicator.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .withEndAction(this::hideNavScrollIndicator)
                        .start();
            }
        }
    }

    private void hideNavScrollIndicator() {
        // End action of the fade-out in updateNavScrollIndicator.
        navScrollIndicator.setVisibility(View.GONE);
    }

    /**
     * 파일 탐색기 카테고리 접기/펼치기 기능 설정
     */
    private void setupExplorerCategoriesToggle() {
        if (navigationView == null) return;
        Menu menu = navigationView.getMenu();
        MenuItem toggleItem = menu.findItem(R.id.left_main_menu_01);
        if (toggleItem != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // The default false means the categories start collapsed until the user expands them
            // once.
            boolean isExpanded = sp.getBoolean("pref_explorer_categories_expanded", false);
            applyExplorerCategoriesVisibility(isExpanded);
            // Visibility and icons are applied to the menu at once; the toggle button in the
            // action view is bound later, after the view exists.
            applyCategoryTitlePrefixes();

            // RecyclerView 생성 완료 후 토글 버튼 초기화 및 클릭 설정
            navigationView.post(() -> bindExplorerToggle(toggleItem, sp));
        }
    }

    /**
     * 액션 뷰 내부의 토글 버튼 아이콘을 초기화하고 클릭 리스너를 설정한다.
     */
    private void bindExplorerToggle(MenuItem toggleItem, SharedPreferences sp) {
        // The explorer item's action view holds the expand button; without an action view or
        // button, the toggle is silently not wired.
        View actionView = toggleItem.getActionView();
        if (actionView == null) return;

        ImageButton toggleBtn = actionView.findViewById(R.id.navExpandToggle);
        if (toggleBtn == null) return;

        // 초기 상태에 맞게 아이콘 설정
        updateToggleIcon(toggleBtn, sp.getBoolean("pref_explorer_categories_expanded", false));

        // 토글 버튼 클릭 리스너
        toggleBtn.setOnClickListener(v -> onExplorerToggleClick(sp, toggleBtn, v));
    }

    /**
     * 카테고리 서브메뉴 항목에 트리 분기 아이콘을 설정하고 제목에 남은 prefix(├ / └)를 제거한다.
     * 마지막 항목은 end 아이콘, 나머지는 mid 아이콘을 사용한다.
     */
    private void applyCategoryTitlePrefixes() {
        if (navigationView == null) return;
        Menu menu = navigationView.getMenu();
        // Of the five category items, index 4, the last, gets the end branch icon and indices 0 to
        // 3 get the middle one.
        for (int i = 0; i < EXPLORER_CATEGORY_IDS.length; i++) {
            MenuItem item = menu.findItem(EXPLORER_CATEGORY_IDS[i]);
            if (item != null) {
                // Set tree branch icon
                item.setIcon(i == EXPLORER_CATEGORY_IDS.length - 1
                        ? R.drawable.ic_tree_branch_end
                        : R.drawable.ic_tree_branch_mid);
                // Ensure no text prefix remains if it was applied earlier
                CharSequence title = item.getTitle();
                if (title != null) {
                    String titleStr = title.toString();
                    // Counts leading tree characters and no-break spaces; for example, "└"
                    // followed by a no-break space and "Download" gives startIndex 2, and the
                    // title becomes "Download".
                    int startIndex = 0;
                    for (int j = 0; j < titleStr.length(); j++) {
                        char c = titleStr.charAt(j);
                        if (c == '├' || c == '└' || c == '\u00A0') {
                            startIndex++;
                        } else {
                            break;
                        }
                    }
                    // Titles without a prefix are left untouched.
                    if (startIndex > 0) {
                        item.setTitle(titleStr.substring(startIndex));
                    }
                }
            }
        }
    }

    private void updateToggleIcon(ImageButton toggleBtn, boolean isExpanded) {
        if (toggleBtn == null) return;
        // Expanded shows the remove icon and collapsed the add icon, so the icon names the action
        // a tap will perform.
        toggleBtn.setImageResource(isExpanded
                ? R.drawable.ic_remove_24px
                : R.drawable.ic_add);
    }

    /**
     * 토글 버튼 클릭 시 펼치기/접기 상태를 토글하고 아이콘을 갱신한다.
     */
    private void onExplorerToggleClick(SharedPreferences sp, ImageButton toggleBtn, View anchor) {
        // The current state is read from preferences rather than a local field, so the stored
        // value decides what each tap flips.
        boolean current = sp.getBoolean("pref_explorer_categories_expanded", false);
        boolean newState = !current;
        // apply() writes asynchronously, but the menu and icon update right away from newState.
        sp.edit().putBoolean("pref_explorer_categories_expanded", newState).apply();
        applyExplorerCategoriesVisibility(newState);
        updateToggleIcon(toggleBtn, newState);

        // 사이드바 체크 상태 초기화 (카테고리 선택 후 남아있던 체크 제거)
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            // Clears any category check left from an earlier category click, then checks the
            // explorer item itself.
            for (int catId : EXPLORER_CATEGORY_IDS) {
                MenuItem cat = menu.findItem(catId);
                if (cat != null) cat.setChecked(false);
            }
            navigationView.setCheckedItem(R.id.left_main_menu_01);
        }
    }

    /**
     * 파일 탐색기 카테고리 서브메뉴 항목 visibility 일괄 설정
     */
    private void applyExplorerCategoriesVisibility(boolean visible) {
        // Sets only visibility; check state and icons are handled by the callers.
        if (navigationView == null) return;
        Menu menu = navigationView.getMenu();
        for (int catId : EXPLORER_CATEGORY_IDS) {
            MenuItem item = menu.findItem(catId);
            if (item != null) item.setVisible(visible);
        }
    }

    /**
     * Unlike drawer navigation, screens opened here go on the back stack, so back pops to the
     * previous screen; ad display uses the same tag rule.
     */
    public void showFragment(Fragment fragment, String tag) {
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "showFragment() tag: " + tag);
            
            // 프래그먼트 태그 기준으로 전면 광고 표시
            if (shouldShowInterstitialAd(tag)) {
                displayInterstitial();
            }
            
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, fragment, tag);
            // A null name is enough because popBackStack in handleBackPress pops only the top
            // entry.
            fragmentTransaction.addToBackStack(null); // 뒤로가기 지원
            fragmentTransaction.commit();
            // Runs the transaction synchronously so the new fragment is attached when this method
            // returns; any failure is logged rather than thrown.
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Setup interstitial advertising SDK : 전면 광고 SDK 설정
     */
    private void setupInterstitialAd() {
        // The manager is created once and reused; each call to this method starts another preload.
        if (interstitialAdManager == null) {
            // 광고 단위 ID(Ad unit ID) 설정
            interstitialAdManager = new AdmobInterstitialManager(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }

        // 전면 광고를 사전 로드하여 준비 상태로 만듭니다
        interstitialAdManager.loadAd();
        Logger.d(LOG_TAG1, LOG_TAG2, "setupInterstitialAd() - 전면 광고 사전 로드 시작");
    }

    public void displayInterstitial() {
        if (interstitialAdManager != null) {
            // 광고 제거 상태 확인
            if (!interstitialAdManager.isAdFreePurchased()) {
                // Skipped entirely when the user has bought ad removal; otherwise an ad is shown
                // only if one has loaded.
                interstitialAdManager.showAdIfAvailable();
            }
        }
    }

    /**
     * Lets fragments request an ad under the same five-tag rule used for navigation.
     */
    public void tryShowInterstitialAd(String fileType) {
        if (shouldShowInterstitialAd(fileType)) {
            displayInterstitial();
        }
    }

    // 현재 Fragment에 onActivityResult 결과 전달
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After super, the result is also passed explicitly to the fragment in the content
        // container.
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d(LOG_TAG1, LOG_TAG2, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        // 현재 Fragment에게 결과 전달
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (currentFragment != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "Forwarding result to current fragment: " + currentFragment.getClass().getSimpleName());
            // Only the fragment in frame_container gets the result; fragments no longer on screen
            // do not.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 특정 Fragment를 리프레시하는 메서드 (필요시 사용)
    public void refreshFileExplorerFragment() {
        // Looks up the explorer registered under "MainFragment"; if that fragment is missing or of
        // another type, the failure is caught and only logged.
        try {
            ((FileExplorerFragment) getSupportFragmentManager().findFragmentByTag("MainFragment")).refreshList();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * 주어진 ID의 네비게이션 아이템만 체크 상태로 설정한다.
     *
     * @param menuItemId 현재 활성화할 네비게이션 아이템 ID
     */
    public void setDrawerMenuChecked(int menuItemId) {
        // Looks up the view again instead of using the navigationView field.
        NavigationView navView = findViewById(R.id.nav_view);
        if (navView != null) {
            Menu menu = navView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Each item checked on the menu is compared with the requested ID, so exactly the
                // matching item ends up checked and all others are unchecked.
                item.setChecked(item.getItemId() == menuItemId);
            }
        }
    }
}
