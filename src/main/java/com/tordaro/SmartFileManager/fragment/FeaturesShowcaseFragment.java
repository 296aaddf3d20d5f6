/*
 * Builds a scrolling showcase screen of the app's features: a fading header, four staggered
 * animated counters, a horizontally auto-scrolling carousel of viewer cards, four vertical grids
 * of feature cards, and a banner ad. onCreateView inflates the layout and runs each setup step
 * once. The resume, pause and destroy callbacks drive the banner manager and tear down the
 * carousel's timers. The carousel loop is state shared between a main-thread Handler, a
 * ValueAnimator and a touch listener, coordinated through the userTouching flag. Grid cards with a
 * nonzero menu id navigate by calling the activity's drawer handler, so they follow the same path
 * as the side menu.
 */
package com.tordaro.SmartFileManager.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.AnimatedCounterView;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.CommonUtils;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything view-related below is built in onCreateView and released in onDestroyView, except the
 * menu provider, which is removed by the view lifecycle it is bound to.
 */
public class FeaturesShowcaseFragment extends Fragment {

    /**
     * Both tags are passed together on every Logger call in this class.
     */
    private static final String LOG_TAG1 = "FeaturesShowcaseFragment";
    private static final String LOG_TAG2 = "FM";

    /**
     * Assigned in setupAd and read later by the posted showBannerAd call, which is why it is a
     * field and not a local.
     */
    private FrameLayout adContainerView;
    /**
     * Created lazily by showBannerAd and forwarded resume and pause. It is destroyed and nulled in
     * onDestroyView, so a recreated view builds a fresh one.
     */
    private AdmobBannerManager bannerAdManager;

    private RecyclerView viewerCarousel;
    /**
     * Bound to the main looper so posted scroll steps run on the UI thread, where the RecyclerView
     * may be touched. onDestroyView empties its queue.
     */
    private final Handler autoScrollHandler = new Handler(Looper.getMainLooper());
    /**
     * Built once per view in setupViewerCarousel. The same instance is re-posted after every step,
     * after a wrap reset and after a touch is released.
     */
    private Runnable autoScrollRunnable;
    /**
     * Holds the latest step's animator so stopAutoScroll and onDestroyView can cancel it. Each run
     * of the step replaces it with a new one.
     */
    private ValueAnimator scrollAnimator;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on the carousel. Every scheduled step
     * checks it and returns early while it is set.
     */
    private boolean userTouching = false;

    /**
     * Checked before the overflow helper sees the item, so a common overflow item with this same
     * id would never reach the helper.
     */
    private static final int MENU_SEARCH = 2003;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_features_showcase, container, false);

        // Setup toolbar menu
        setupMenu();

        // Animate hero section
        setupHeroAnimation(view);

        // Animate counters
        setupCounters(view);

        // Auto-scrolling viewer carousel
        setupViewerCarousel(view);

        // Setup feature grids
        setupFeatureGrid(view, R.id.cloudGrid, getCloudItems());
        setupFeatureGrid(view, R.id.networkGrid, getNetworkItems());
        setupFeatureGrid(view, R.id.toolsGrid, getToolsItems());
        setupFeatureGrid(view, R.id.productivityGrid, getProductivityItems());

        // Setup Ad Banner
        setupAd(view);

        return view;
    }

    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first drops any items already in the menu when this provider runs, so
                // the search action and the common overflow items are built from an empty menu.
                menu.clear();
                // Any exception while building the menu is logged and swallowed, which leaves
                // whatever items were added before it.
                try {
                    Logger.d(LOG_TAG1, LOG_TAG2, "onPrepareOptionsMenu()");

                    // Search item
                    menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, CommonUtils.stringFirstUpper(getString(android.R.string.search_go)))
                        .setIcon(R.drawable.ic_search_24px)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    // Add common items in overflow
                    Context context = getContext();
                    // Without a context the common overflow items are skipped, and only the search
                    // action remains.
                    if (context == null) return;
                    OverflowMenuHelper.addCommonMenuItems(menu, context);

                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                // Search is consumed even when the host is not MainActivity, so it never falls
                // through to the helper.
                if (id == MENU_SEARCH) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showFragment(new GlobalSearchFragment(), "GlobalSearchFragment");
                    }
                    return true;
                }

                // Every other id goes to the shared helper, and its boolean is returned unchanged
                // to say whether the item was handled.
                return OverflowMenuHelper.handleCommonMenuItem(FeaturesShowcaseFragment.this, item.getItemId());
            }
        };

        if (getActivity() != null) {
            // Binding the provider to the view lifecycle at RESUMED shows its items only while the
            // view is resumed and removes them when the view is destroyed. That is why
            // onDestroyView does no manual removal. With no activity, no menu is added.
            getActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logged each time the view is created, not on each resume.
        FirebaseAnalyticsManager.getInstance(requireContext())
                .logScreenView("FILE_FeaturesShowcaseFragment", "FILE_FeaturesShowcaseFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView");
        // Clears every pending message on this handler, including a queued wrap reset. Counter
        // callbacks are posted on the root view instead, so they rely on their own isAdded checks.
        autoScrollHandler.removeCallbacksAndMessages(null);
        if (scrollAnimator != null) {
            // Cancelling still delivers onAnimationEnd to the step's listener before the reference
            // is nulled.
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume");
        if (bannerAdManager != null) bannerAdManager.resume();
        // The title and drawer highlight are set again on every resume, so they match this screen
        // after another screen on top of it is closed.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.text_title_features));
            ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_features);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause");
        if (bannerAdManager != null) bannerAdManager.pause();
    }

    private void setupHeroAnimation(View root) {
        View title = root.findViewById(R.id.heroTitle);
        View subtitle = root.findViewById(R.id.heroSubtitle);

        // The start state is set before animate() so the first frame is already hidden. The title
        // drops 20 px while fading in over 0–600 ms. The subtitle only fades, over 300–800 ms, so
        // it finishes 200 ms after the title.
        title.setAlpha(0f);
        title.setTranslationY(-20f);
        subtitle.setAlpha(0f);

        title.animate().alpha(1f).translationY(0f).setDuration(600).setInterpolator(new DecelerateInterpolator()).start();
        subtitle.animate().alpha(1f).setDuration(500).setStartDelay(300).start();
    }

    private void setupCounters(View root) {
        AnimatedCounterView cViewers  = root.findViewById(R.id.counterViewers);
        AnimatedCounterView cServices = root.findViewById(R.id.counterServices);
        AnimatedCounterView cCloud    = root.findViewById(R.id.counterCloud);
        AnimatedCounterView cProd     = root.findViewById(R.id.counterProductivity);

        // Start counter animations with staggered delays
        root.postDelayed(() -> { if (isAdded()) cViewers.animateTo(9, 1200); }, 400);
        root.postDelayed(() -> { if (isAdded()) cServices.animateTo(8, 1200); }, 600);
        root.postDelayed(() -> { if (isAdded()) cCloud.animateTo(2, 1200); }, 800);
        root.postDelayed(() -> { if (isAdded()) cProd.animateTo(5, 1200); }, 1000);
    }

    // ========== Viewer Auto-Scroll Carousel ==========

    private void setupViewerCarousel(View root) {
        viewerCarousel = root.findViewById(R.id.viewerCarousel);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        viewerCarousel.setLayoutManager(layoutManager);

        // The adapter keeps the list it is given; the auto-scroll step reads its size through
        // getItemCount.
        ViewerAdapter adapter = new ViewerAdapter(getViewerItems());
        viewerCarousel.setAdapter(adapter);

        // Touch listener: pause auto-scroll on user interaction
        viewerCarousel.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // The listener only observes touches: it returns false, so the RecyclerView keeps
                // its own drag scrolling. A touch-down sets the flag first and then stops the
                // queued step and any running animator, so a step that still fires returns early.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    userTouching = true;
                    stopAutoScroll();
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    userTouching = false;
                    // Resume auto-scroll 4 seconds after the touch ends
                    autoScrollHandler.postDelayed(autoScrollRunnable, 4000);
                }
                return false;
            }
        });

        // Slow infinite auto-scroll
        final int itemWidthPx = (int) (128 * getResources().getDisplayMetrics().density);
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Each early return ends the loop, because nothing is re-posted. Only a later
                // touch release starts it again.
                if (!isAdded() || viewerCarousel == null || userTouching) return;

                int total = viewerCarousel.getAdapter() != null
                        ? viewerCarousel.getAdapter().getItemCount() : 0;
                // With an empty adapter the loop stops here for good unless a touch restarts it.
                if (total == 0) return;

                // Scroll smoothly by one item width using a slow animator
                int maxScroll = viewerCarousel.computeHorizontalScrollRange()
                        - viewerCarousel.computeHorizontalScrollExtent();
                int currentScroll = viewerCarousel.computeHorizontalScrollOffset();
                int target = itemWidthPx;
                boolean wrapped = false;

                // If a full step would reach or pass the end, it is shortened to land exactly on
                // the end and a reset is flagged. Example: maxScroll 1000, current 900, step 256
                // gives 900 + 256 >= 1000, so target is 100. If the content fits on screen,
                // maxScroll is 0 and the step is an immediate zero-length wrap.
                if (currentScroll + target >= maxScroll) {
                    target = maxScroll - currentScroll;
                    wrapped = true;
                }

                // The animator runs from 0 to target in 800 ms at constant speed, so a shortened
                // final step moves more slowly.
                scrollAnimator = ValueAnimator.ofInt(0, target);
                scrollAnimator.setDuration(800);
                scrollAnimator.setInterpolator(new LinearInterpolator());
                // prev is a one-element array because the lambda can only capture effectively
                // final locals. Scrolling by the difference between successive values makes the
                // moves add up to exactly target. For example, values 0, 40, 100 scroll by 40 and
                // then 60, a total of 100.
                final int[] prev = {0};
                scrollAnimator.addUpdateListener(animation -> {
                    if (viewerCarousel == null) return;
                    int val = (int) animation.getAnimatedValue();
                    viewerCarousel.scrollBy(val - prev[0], 0);
                    prev[0] = val;
                });
                // A final copy is needed for the anonymous listener to capture the wrap decision.
                final boolean needReset = wrapped;
                scrollAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        // This also runs after cancel() from stopAutoScroll or onDestroyView, so a
                        // cancelled step still schedules the next one. The checks at the top of
                        // run decide whether that step does anything.
                        if (!isAdded() || viewerCarousel == null) return;
                        if (needReset) {
                            // After a wrap the list rests at its end for 1500 ms, jumps to
                            // position 0 without animation, then waits the usual 2000 ms before
                            // the next step.
                            autoScrollHandler.postDelayed(() -> {
                                if (!isAdded() || viewerCarousel == null || userTouching) return;
                                viewerCarousel.scrollToPosition(0);
                                autoScrollHandler.postDelayed(autoScrollRunnable, 2000);
                            }, 1500);
                        } else {
                            // A normal step pauses 2000 ms between moves, so one full cycle takes
                            // 2800 ms.
                            autoScrollHandler.postDelayed(autoScrollRunnable, 2000);
                        }
                    }
                });
                scrollAnimator.start();
            }
        };
        // Initial pause then begin auto-scroll
        autoScrollHandler.postDelayed(autoScrollRunnable, 3000);
    }

    private void stopAutoScroll() {
        // Removes every queued instance of the step runnable, but not a queued wrap-reset lambda,
        // which checks userTouching itself.
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
    }

    /**
     * Every carousel item uses menu id 0 because carousel cards never navigate.
     */
    private List<FeatureItem> getViewerItems() {
        List<FeatureItem> items = new ArrayList<>();
        items.add(new FeatureItem(R.drawable.ic_image_40px,    R.string.text_title_image_viewer,      R.string.text_feat_desc_image_viewer,      R.color.feat_icon_image_bg,    R.color.feat_icon_image,    0));
        items.add(new FeatureItem(R.drawable.ic_videocam_40px, R.string.text_title_video_player,      R.string.text_feat_desc_video_player,      R.color.feat_icon_video_bg,    R.color.feat_icon_video,    0));
        items.add(new FeatureItem(R.drawable.ic_music_note_40px, R.string.text_title_music_player,    R.string.text_feat_desc_music_player,      R.color.feat_icon_music_bg,    R.color.feat_icon_music,    0));
        items.add(new FeatureItem(R.drawable.ic_file_pdf,      R.string.text_title_pdf_viewer,        R.string.text_feat_desc_pdf_viewer,        R.color.feat_icon_pdf_bg,      R.color.feat_icon_pdf,      0));
        items.add(new FeatureItem(R.drawable.ic_article_40px,  R.string.text_title_text_editor,       R.string.text_feat_desc_text_editor,       R.color.feat_icon_text_bg,     R.color.feat_icon_text,     0));
        items.add(new FeatureItem(R.drawable.ic_file_code,     R.string.text_title_code_viewer,       R.string.text_feat_desc_code_viewer,       R.color.feat_icon_code_bg,     R.color.feat_icon_code,     0));
        items.add(new FeatureItem(R.drawable.ic_description_24px, R.string.text_title_html_viewer,    R.string.text_feat_desc_html_viewer,       R.color.feat_icon_html_bg,     R.color.feat_icon_html,     0));
        items.add(new FeatureItem(R.drawable.ic_description_24px, R.string.text_title_markdown_viewer, R.string.text_feat_desc_markdown_viewer, R.color.feat_icon_markdown_bg, R.color.feat_icon_markdown, 0));
        items.add(new FeatureItem(R.drawable.ic_android_40px,  R.string.text_title_apk_installer,     R.string.text_feat_desc_apk_installer,      R.color.feat_icon_apk_bg,       R.color.feat_icon_apk,      0));
        return items;
    }

    // ========== Grid Setup ==========

    public static class FeatureItem {
        /**
         * All values are resource ids: a drawable, two strings and two colors. menuItemId is a
         * drawer menu id, and 0 means the grid card gets no click navigation.
         */
        final int iconRes, titleRes, descRes, iconBgColorRes, iconTintColorRes, menuItemId;

        public FeatureItem(int iconRes, int titleRes, int descRes,
                    int iconBgColorRes, int iconTintColorRes, int menuItemId) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.descRes = descRes;
            this.iconBgColorRes = iconBgColorRes;
            this.iconTintColorRes = iconTintColorRes;
            this.menuItemId = menuItemId;
        }
    }

    private List<FeatureItem> getCloudItems() {
        List<FeatureItem> items = new ArrayList<>();
        // Each menu id must exist in the drawer menu, because navigateToFeature looks the item up
        // there by id.
        items.add(new FeatureItem(R.drawable.ic_drive_export_48px, R.string.text_google_drive,
                R.string.text_feat_desc_google_drive, R.color.feat_icon_gdrive_bg,
                R.color.feat_icon_gdrive,  R.id.left_main_menu_cloud_google));
        items.add(new FeatureItem(R.drawable.ic_onedrive,          R.string.text_onedrive,
                R.string.text_feat_desc_onedrive,  R.color.feat_icon_onedrive_bg,
                R.color.feat_icon_onedrive, R.id.left_main_menu_cloud_onedrive));
        return items;
    }

    private List<FeatureItem> getNetworkItems() {
        List<FeatureItem> items = new ArrayList<>();
        items.add(new FeatureItem(R.drawable.ic_computer,   R.string.text_title_pc_connection,
                R.string.text_feat_desc_pc_connection,   R.color.feat_icon_pc_bg,
                R.color.feat_icon_pc,   R.id.left_main_menu_pc_connection));
        items.add(new FeatureItem(R.drawable.ic_lan_share,  R.string.text_title_lan_share,
                R.string.text_feat_desc_lan_share, R.color.feat_icon_lan_bg,
                R.color.feat_icon_lan,  R.id.left_main_menu_lan_share));
        items.add(new FeatureItem(R.drawable.ic_server_ftp, R.string.text_title_ftp_sftp,
                R.string.text_feat_desc_ftp_sftp, R.color.feat_icon_ftp_bg,
                R.color.feat_icon_ftp,  R.id.left_main_menu_ftp_sftp));
        return items;
    }

    private List<FeatureItem> getToolsItems() {
        List<FeatureItem> items = new ArrayList<>();
        items.add(new FeatureItem(R.drawable.ic_lock_48px,              R.string.text_title_vault,            R.string.text_feat_desc_vault,             R.color.feat_icon_vault_bg,  R.color.feat_icon_vault,  R.id.left_main_menu_vault));
        items.add(new FeatureItem(R.drawable.ic_height_48px,            R.string.text_title_large_files,      R.string.text_feat_desc_large_files,       R.color.feat_icon_large_bg,  R.color.feat_icon_large,  R.id.left_main_menu_large_files));
        items.add(new FeatureItem(R.drawable.ic_content_copy_48px,      R.string.text_title_duplicate_finder, R.string.text_feat_desc_duplicate_finder,  R.color.feat_icon_dup_bg,    R.color.feat_icon_dup,    R.id.left_main_menu_duplicate_finder));
        items.add(new FeatureItem(R.drawable.ic_cleaning_services_48px, R.string.text_title_junk_cleaner,     R.string.text_feat_desc_junk_cleaner,      R.color.feat_icon_junk_bg,   R.color.feat_icon_junk,   R.id.left_main_menu_junk_cleaner));
        items.add(new FeatureItem(R.drawable.ic_delete_48px,            R.string.text_title_trash,            R.string.text_feat_desc_trash,             R.color.feat_icon_trash_bg,  R.color.feat_icon_trash,  R.id.left_main_menu_trash));
        return items;
    }

    private List<FeatureItem> getProductivityItems() {
        List<FeatureItem> items = new ArrayList<>();
        items.add(new FeatureItem(R.drawable.ic_folder_open_48px, R.string.text_title_file_explorer, R.string.text_feat_desc_file_explorer, R.color.feat_icon_explorer_bg,  R.color.feat_icon_explorer,  R.id.left_main_menu_01));
        items.add(new FeatureItem(R.drawable.ic_split_view,       R.string.text_title_split_view,   R.string.text_feat_desc_split_view,   R.color.feat_icon_split_bg,     R.color.feat_icon_split,     R.id.left_main_menu_split_view));
        items.add(new FeatureItem(R.drawable.ic_bolt_48px,        R.string.text_recently_files,     R.string.text_feat_desc_recent_files, R.color.feat_icon_recent_bg,    R.color.feat_icon_recent,    R.id.left_main_menu_07));
        items.add(new FeatureItem(R.drawable.ic_search_48px,      R.string.text_title_global_search,R.string.text_feat_desc_global_search,R.color.feat_icon_search_bg,  R.color.feat_icon_search,    R.id.left_main_menu_search));
        items.add(new FeatureItem(R.drawable.ic_star_48px,        R.string.text_title_favorites,    R.string.text_feat_desc_favorites,    R.color.feat_icon_fav_bg,     R.color.feat_icon_fav,       R.id.left_main_menu_06));
        return items;
    }

    /**
     * Inflates one card per item into a vertical container, in list order, tints its icon, wires
     * navigation and staggers its entrance. Nothing clears the container first, so calling this
     * twice on the same view would append duplicate cards.
     */
    private void setupFeatureGrid(View root, int containerId, List<FeatureItem> items) {
        LinearLayout container = root.findViewById(containerId);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        float density = getResources().getDisplayMetrics().density;

        for (int i = 0; i < items.size(); i++) {
            FeatureItem item = items.get(i);
            // Passing the container as parent gives the card LinearLayout params, which extend
            // MarginLayoutParams; the cast below relies on that.
            View card = inflater.inflate(R.layout.item_feature_card, container, false);

            // Bottom spacing between cards
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
            // 8 dp spacing, for example 24 px at density 3.0.
            lp.bottomMargin = (int) (8 * density);
            card.setLayoutParams(lp);

            ImageView iconBg   = card.findViewById(R.id.feature_icon_bg);
            ImageView icon     = card.findViewById(R.id.feature_icon);
            TextView  title    = card.findViewById(R.id.feature_title);
            TextView  desc     = card.findViewById(R.id.feature_desc);

            icon.setImageResource(item.iconRes);
            title.setText(item.titleRes);
            desc.setText(item.descRes);

            Context ctx = getContext();
            // A missing context ends the whole method, so this card and any after it are not
            // added.
            if (ctx == null) return;
            int iconBgColor = ContextCompat.getColor(ctx, item.iconBgColorRes);
            int iconTint = ContextCompat.getColor(ctx, item.iconTintColorRes);

            // A new drawable per card lets each card keep its own background color.
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setShape(GradientDrawable.OVAL);
            bgDrawable.setColor(iconBgColor);
            iconBg.setImageDrawable(bgDrawable);
            icon.setColorFilter(iconTint);

            // Click navigation with a short press effect
            if (item.menuItemId != 0) {
                // The press shrinks the card to 96% over 80 ms. Only when that ends does it spring
                // back and navigate, so navigation starts about 80 ms after the tap.
                card.setOnClickListener(v -> v.animate().scaleX(0.96f).scaleY(0.96f).setDuration(80)
                        .withEndAction(() -> {
                            v.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
                            navigateToFeature(item.menuItemId);
                        }).start());
            }

            // Staggered entry animation
            card.setAlpha(0f);
            // Each card waits i × 100 ms. The fifth card (i = 4) starts at 400 ms and settles at
            // 800 ms. The delay restarts at 0 for each grid, so the four grids animate in
            // parallel.
            card.setTranslationY(60f);
            card.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(400)
                    .setStartDelay(i * 100L)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();

            container.addView(card);
        }
    }

    private void navigateToFeature(int menuItemId) {
        // Marks the drawer item as checked, then passes the same MenuItem to the activity's drawer
        // handler, so a card acts like picking that entry in the side menu. Nothing happens if the
        // host is not MainActivity or has no nav_view.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            NavigationView navView = activity.findViewById(R.id.nav_view);
            if (navView != null) {
                navView.setCheckedItem(menuItemId);
                activity.onNavigationItemSelected(navView.getMenu().findItem(menuItemId));
            }
        }
    }

    // ========== Ad Setup ==========

    private void setupAd(View root) {
        adContainerView = root.findViewById(R.id.ad_view_container);
        // Posting defers creation until the container's queue runs, after onCreateView has
        // returned the view.
        adContainerView.post(() -> showBannerAd());
    }

    private void showBannerAd() {
        String bannerUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        // Reused if already created for this view; onDestroyView nulls it so the next view gets a
        // new manager.
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(this, adContainerView, bannerUnitId);
        }
        // Whether a banner actually appears is decided inside the manager.
        bannerAdManager.showBannerIfAllowed();
    }

    /**
     * An inner class, so each adapter holds a reference to its fragment; it only reads the item
     * list passed in.
     */
    public class ViewerAdapter extends RecyclerView.Adapter<ViewerAdapter.VH> {
        private final List<FeatureItem> items;

        public ViewerAdapter(List<FeatureItem> items) { this.items = items; }

        public class VH extends RecyclerView.ViewHolder {
            ImageView iconBg, icon;
            TextView title, desc;
            /**
             * Child views are looked up once per holder and reused on every bind.
             */
            public VH(@NonNull View v) {
                super(v);
                iconBg = v.findViewById(R.id.viewer_icon_bg);
                icon   = v.findViewById(R.id.viewer_icon);
                title  = v.findViewById(R.id.viewer_title);
                desc   = v.findViewById(R.id.viewer_desc);
            }
        }

        @NonNull @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feature_viewer, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            FeatureItem item = items.get(position);
            holder.icon.setImageResource(item.iconRes);
            holder.title.setText(item.titleRes);
            holder.desc.setText(item.descRes);

            // Colors are resolved from the item view's context, so binding does not depend on the
            // fragment still being attached.
            int iconBgColor = ContextCompat.getColor(holder.itemView.getContext(), item.iconBgColorRes);
            int iconTint = ContextCompat.getColor(holder.itemView.getContext(),  item.iconTintColorRes);
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setShape(GradientDrawable.OVAL);
            bgDrawable.setColor(iconBgColor);
            holder.iconBg.setImageDrawable(bgDrawable);
            holder.icon.setColorFilter(iconTint);

            // Subtle press effect
            holder.itemView.setOnClickListener(v -> v.animate().scaleX(0.92f).scaleY(0.92f).setDuration(80)
                    .withEndAction(() -> v.animate().scaleX(1f).scaleY(1f).setDuration(80).start())
                    .start());

        }

        /**
         * The auto-scroll step reads this count and stops its loop when it is zero.
         */
        @Override public int getItemCount() { return items.size(); }
    }
}
