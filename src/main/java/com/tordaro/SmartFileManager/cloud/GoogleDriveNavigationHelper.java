/*
 * Tracks the open Google Drive folder using two parallel stacks held by the fragment: the
 * navigation stack of parent folder ids and the title stack of their names. Entering a folder
 * pushes the current id and name. Back, up, breadcrumb and root moves pop or clear the stacks,
 * then set the new current folder, refresh the title, rebuild the navigation bar and reload the
 * listing. The breadcrumb list is rebuilt from the stacks on every update, with a fixed root entry
 * first. Each entry's level is its position, which is also the stack size to pop back to when that
 * entry is tapped.
 */
package com.tordaro.SmartFileManager.cloud;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.fragment.GoogleDriveFragment;
import com.tordaro.SmartFileManager.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.ExceptionMessages;
import unnamed.LogBuilder;
import unnamed.ScrollRunnable;

/**
 * GoogleDriveFragment의 네비게이션 기능을 담당하는 헬퍼 클래스
 * 브레드크럼 네비게이션, 폴더 탐색, 뒤로가기 기능을 처리합니다.
 */
public class GoogleDriveNavigationHelper {
    private static final String TAG = "FM"; // 로그 필터링용 태그
    private static final String CLASS_NAME = "GoogleDriveNavigationHelper"; // 클래스명

    /**
     * Owner of all navigation state: the current folder id and name, both stacks, the root view
     * and the resources are read and written through it, so the helper keeps no path of its own.
     */
    private final GoogleDriveFragment fragment;

    /**
     * 브레드크럼 아이템 데이터 클래스
     */
    public static final class BreadcrumbItem {
        private final String name;
        private final String folderId;
        /**
         * Position in the breadcrumb list, 0 for the root; navigateToBreadcrumb pops the
         * navigation stack down to this size.
         */
        private final int level;

        public BreadcrumbItem(String name, String folderId, int level) {
            this.name = name;
            this.folderId = folderId;
            this.level = level;
        }

        /**
         * These static accessors return the same fields as name(), folderId() and level().
         */
        public static String getFolderId(BreadcrumbItem item) { return item.folderId; }
        public static int getLevel(BreadcrumbItem item) { return item.level; }
        public static String getName(BreadcrumbItem item) { return item.name; }

        public String name() { return name; }
        public String folderId() { return folderId; }
        public int level() { return level; }

        /**
         * Value equality over all three fields, so two entries for the same folder at different
         * levels are not equal.
         */
        @Override
        public final boolean equals(Object o) {
            if (o instanceof BreadcrumbItem) {
                BreadcrumbItem other = (BreadcrumbItem) o;
                return level == other.level && Objects.equals(name, other.name)
                        && Objects.equals(folderId, other.folderId);
            }
            return false;
        }

        @Override
        public final int hashCode() {
            // Combines all three field hashes, so equal items always hash alike.
            return (Objects.hashCode(name) + level * 31) * 31 + Objects.hashCode(folderId);
        }

        @Override
        public final String toString() {
            return BreadcrumbItem.class.getSimpleName() + "[name=" + name + ", folderId=" + folderId
                    + ", level=" + level + "]";
        }
    }

    /**
     * GoogleDriveFragment 참조를 받는 생성자
     */
    public GoogleDriveNavigationHelper(GoogleDriveFragment fragment) {
        this.fragment = fragment;
    }

    // 외부 리스너/러너블 객체에서 호출하는 진입점

    public static void onBackButtonClick(GoogleDriveNavigationHelper helper, View view) {
        // The static entry points forward to the private handlers, so listeners and posted
        // runnables can reach them with the helper passed in.
        helper.backButtonClicked(view);
    }

    public static void onFullPathItemClick(GoogleDriveNavigationHelper helper, List<BreadcrumbItem> items,
                                           DialogInterface dialog, int which) {
        // which is the tapped row index; the dialog built its rows from this same list, so the
        // index lines up with items.
        helper.fullPathItemSelected(items, dialog, which);
    }

    public static void onBreadcrumbScrollPosted(HorizontalScrollView scrollView) {
        scrollToRightEnd(scrollView);
    }

    public static void onBreadcrumbDotsClick(GoogleDriveNavigationHelper helper, View view) {
        helper.breadcrumbDotsClicked(view);
    }

    public static void onUpButtonClick(GoogleDriveNavigationHelper helper, View view) {
        helper.upButtonClicked(view);
    }

    public static void onHomeButtonClick(GoogleDriveNavigationHelper helper, View view) {
        helper.rootQuickClicked(view);
    }

    public static void onBreadcrumbLayoutPosted(GoogleDriveNavigationHelper helper, LinearLayout layout) {
        helper.breadcrumbLayoutPosted(layout);
    }

    /**
     * 뒤로가기 버튼 클릭 처리
     */
    private void backButtonClicked(View v) {
        navigateBack();
    }
    
    /**
     * Breadcrumb dots 클릭 처리
     */
    private void breadcrumbDotsClicked(View v) {
        showFullPathDialog();
    }
    
    /**
     * 전체 경로 다이얼로그 아이템 선택 처리
     */
    private void fullPathItemSelected(List<BreadcrumbItem> items, DialogInterface dialog, int which) {
        // Tapping the row of the folder that is already open is ignored inside
        // navigateToBreadcrumb.
        BreadcrumbItem selectedItem = items.get(which);
        navigateToBreadcrumb(selectedItem);
    }

    /**
     * 브레드크럼 레이아웃 업데이트 처리
     */
    private void breadcrumbLayoutPosted(LinearLayout layout) {
        optimizeBreadcrumbDisplay(layout);
    }

    /**
     * 상위 폴더 버튼 클릭 처리
     */
    private void upButtonClicked(View v) {
        navigateToParent();
    }

    /**
     * 루트 폴더 버튼 클릭 처리
     */
    private void rootQuickClicked(View v) {
        navigateToRootQuick();
    }

    /**
     * 스크롤 뷰를 오른쪽 끝까지 스크롤
     */
    private static void scrollToRightEnd(HorizontalScrollView scrollView) {
        // FOCUS_RIGHT scrolls to the far right edge, where the current folder's entry sits.
        scrollView.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * 브레드크럼 네비게이션 아이템들을 생성합니다
     */
    private void createBreadcrumbNavigation(LinearLayout breadcrumbContainer) {
        // Clears the previous views first, because this runs on every UI update and would
        // otherwise append a second copy of the path.
        breadcrumbContainer.removeAllViews();
        
        List<BreadcrumbItem> breadcrumbData = prepareBreadcrumbData();
        
        for (int i = 0; i < breadcrumbData.size(); i++) {
            BreadcrumbItem item = breadcrumbData.get(i);
            // The last entry is the current folder, so it gets the highlighted style, no click
            // handler and no trailing separator. As a result, n items produce 2n - 1 children; for
            // example, 3 items give text, chevron, text, chevron, text.
            boolean isCurrentLevel = (i == breadcrumbData.size() - 1);
            
            // 브레드크럼 아이템 생성
            View breadcrumbItemView = createBreadcrumbItemView(item, isCurrentLevel);
            breadcrumbContainer.addView(breadcrumbItemView);
            
            // 현재 레벨이 아닌 경우 구분자 추가
            if (!isCurrentLevel) {
                View separatorView = createBreadcrumbSeparator();
                breadcrumbContainer.addView(separatorView);
            }
        }
    }

    /**
     * 개별 브레드크럼 아이템 뷰를 생성합니다
     */
    private View createBreadcrumbItemView(BreadcrumbItem item, boolean isCurrentLevel) {
        TextView breadcrumbText = new TextView(fragment.getContext());
        breadcrumbText.setText(item.name());
        // These padding values are raw pixels, unlike the width and separator sizes, which go
        // through dpToPx.
        breadcrumbText.setPadding(12, 8, 12, 8);
        // getDimensionPixelSize already returns pixels, so the size is set with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        breadcrumbText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                fragment.getResources().getDimensionPixelSize(R.dimen.font_size_normal));
        
        // 긴 폴더 이름 처리를 위한 ellipsize 설정
        breadcrumbText.setMaxLines(1);
        // Middle truncation keeps both ends of a long name visible within the 120 dp width cap.
        breadcrumbText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        breadcrumbText.setMaxWidth(fragment.dpToPx(120)); // 최대 너비 제한
        
        // 세로 중앙 정렬
        breadcrumbText.setGravity(Gravity.CENTER_VERTICAL);
        
        if (isCurrentLevel) {
            // 현재 레벨은 뱃지/버튼 스타일로 표시
            ExceptionMessages.setTextColorAndStyle(fragment.getContext(), R.color.breadcrumb_text_active,
                    breadcrumbText, null, 1);
            breadcrumbText.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.breadcrumb_current_bg));
        } else {
            // 클릭 가능한 이전 레벨 스타일
            breadcrumbText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
            // Each earlier entry jumps to its folder when tapped; the lambda captures the item,
            // including its level.
            breadcrumbText.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.breadcrumb_clickable_bg));
            
            // 클릭 이벤트 추가
            breadcrumbText.setOnClickListener(v -> navigateToBreadcrumb(item));
            breadcrumbText.setClickable(true);
            breadcrumbText.setFocusable(true);
        }
        
        return breadcrumbText;
    }

    /**
     * 브레드크럼 구분자 뷰를 생성합니다
     */
    private View createBreadcrumbSeparator() {
        ImageView separator = new ImageView(fragment.getContext());
        separator.setImageResource(R.drawable.ic_chevron_right);
        separator.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        
        // A 16 dp square chevron with 4 dp of margin on each side; compressBreadcrumb also uses
        // this for the separator placed before the dots.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                fragment.dpToPx(16), fragment.dpToPx(16));
        params.gravity = Gravity.CENTER_VERTICAL; // 세로 중앙 정렬
        params.setMargins(fragment.dpToPx(4), 0, fragment.dpToPx(4), 0);
        separator.setLayoutParams(params);
        
        return separator;
    }

    /**
     * 브레드크럼에서 특정 폴더로 이동합니다
     */
    private void navigateToBreadcrumb(BreadcrumbItem item) {
        // Leaves the stack and listing untouched when the target is already open, so no reload
        // happens.
        if (BreadcrumbItem.getFolderId(item).equals(fragment.getCurrentFolderId())) {
            return; // 이미 현재 폴더인 경우 무시
        }
        
        Logger.d(CLASS_NAME, TAG, LogBuilder.buildString(new StringBuilder("브레드크럼으로 이동: ")
                .append(BreadcrumbItem.getName(item)).append(" ("), BreadcrumbItem.getFolderId(item), ")"));
        
        // 브레드크럼 레벨에 따라 네비게이션 스택 조정
        adjustNavigationStackToTarget(BreadcrumbItem.getLevel(item));
        
        // 현재 폴더 정보 업데이트
        fragment.setCurrentFolderId(BreadcrumbItem.getFolderId(item));
        // The stack is trimmed before the current folder changes, because updateNavigationUI
        // rebuilds the breadcrumb from the stacks and the current id. Example: with stack [root,
        // A, B], current C and the root name as first title, the entries are My Drive(0), A(1),
        // B(2), C(3). Tapping A pops the stack to size 1, leaving [root], and makes A current, so
        // the rebuild shows My Drive then A.
        fragment.setCurrentFolderName(BreadcrumbItem.getName(item));
        
        // UI 업데이트
        fragment.updateTitle();
        updateNavigationUI();
        // The listing reloads last, after the title and the bar already show the new folder.
        fragment.loadFiles();
    }


    /**
     * 브레드크럼 표시 최적화 - 긴 경로는 자동으로 중략 표시
     */
    private void optimizeBreadcrumbDisplay(LinearLayout breadcrumbContainer) {
        // 컨테이너 너비 확인
        int containerWidth = fragment.getResources().getDisplayMetrics().widthPixels - fragment.dpToPx(120);
        
        // Available width is the screen width minus 120 dp, not the container's own measured
        // width.
        int totalWidth = 0;
        for (int i = 0; i < breadcrumbContainer.getChildCount(); i++) {
            View child = breadcrumbContainer.getChildAt(i);
            // measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural width
            // regardless of the container.
            child.measure(0, 0);
            totalWidth += child.getMeasuredWidth();
        }
        
        // 컨테이너 너비를 초과하는 경우 중략 처리
        if (totalWidth > containerWidth && breadcrumbContainer.getChildCount() > 5) {
            // More than 5 children means at least 4 entries (7 children counting separators), so
            // paths of 3 or fewer entries are never shortened, even when they are too wide.
            compressBreadcrumb(breadcrumbContainer);
        }
    }
    
    /**
     * 브레드크럼을 압축하여 중략 표시
     */
    private void compressBreadcrumb(LinearLayout breadcrumbContainer) {
        // Works on child views rather than entries, so separators are counted too.
        int childCount = breadcrumbContainer.getChildCount();
        
        // 중간 항목들을 "..." 으로 대체
        List<View> newViews = new ArrayList<>();
        
        // 첫 번째 항목 (루트)
        if (childCount > 0) {
            newViews.add(breadcrumbContainer.getChildAt(0));
        }
        
        // "..." 항목 추가
        if (childCount > 4) {
            // Dots are inserted only when there are more than 4 children; callers reach this
            // method with at least 7.
            newViews.add(createBreadcrumbSeparator());
            
            TextView dotsView = new TextView(fragment.getContext());
            dotsView.setText(fragment.getString(R.string.text_breadcrumb_dots));
            dotsView.setPadding(12, 8, 12, 8);
            dotsView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            dotsView.setOnClickListener(v -> showFullPathDialog());
            newViews.add(dotsView);
        }
        
        // 마지막 4개 항목
        for (int i = Math.max(1, childCount - 4); i < childCount; i++) {
            // Keeps the last 4 children, which are the last two entries with their preceding
            // chevrons. Example with 9 children T0 S T1 S T2 S T3 S T4: the result is T0, new
            // chevron, dots, S, T3, S, T4. Math.max(1, ...) stops child 0 from being added twice
            // on short lists.
            newViews.add(breadcrumbContainer.getChildAt(i));
        }
        
        // 컨테이너 재구성
        breadcrumbContainer.removeAllViews();
        // The kept views were detached by removeAllViews just before; adding them back while still
        // attached would throw IllegalStateException.
        for (View view : newViews) {
            breadcrumbContainer.addView(view);
        }
    }

    /**
     * 네비게이션 스택을 목표 레벨에 맞게 조정
     */
    private void adjustNavigationStackToTarget(int targetLevel) {
        // 현재 스택 크기를 목표 레벨에 맞춤
        while (fragment.getNavigationStack().size() > targetLevel) {
            // Pops until the stack size equals the target level, popping the title stack in step.
            // A target at or above the current size pops nothing.
            fragment.getNavigationStack().pop();
            if (!fragment.getTitleStack().isEmpty()) {
                fragment.getTitleStack().pop();
            }
        }
    }

    /**
     * 루트 폴더로 이동합니다
     */
    public void goToRoot() {
        // Both stacks are cleared, so the bar is hidden. The id "root" matches the fixed first
        // breadcrumb entry, so no duplicate entry is added.
        fragment.getNavigationStack().clear();
        fragment.getTitleStack().clear();
        fragment.setCurrentFolderId("root");
        fragment.setCurrentFolderName(fragment.getString(R.string.text_google_drive)); // Google Drive 문자열 사용
        fragment.updateTitle();
        updateNavigationUI();
        fragment.loadFiles();
        
        Logger.d(CLASS_NAME, TAG, "루트로 이동");
    }

    /**
     * 이전 폴더로 이동합니다
     */
    public void navigateBack() {
        // Does nothing at the root, where the stack is empty.
        if (!fragment.getNavigationStack().isEmpty()) {
            String previousFolderId = fragment.getNavigationStack().pop();
            // If the title stack has run out while ids remain, the Google Drive name is used as
            // the title.
            String previousTitle = fragment.getTitleStack().isEmpty() ?
                    fragment.getString(R.string.text_google_drive) : fragment.getTitleStack().pop(); // Google Drive 문자열 사용
            
            fragment.setCurrentFolderId(previousFolderId);
            fragment.setCurrentFolderName(previousTitle);
            fragment.updateTitle();
            updateNavigationUI();
            fragment.loadFiles();
            
            Logger.d(CLASS_NAME, TAG, "이전 폴더로 이동: " + fragment.getCurrentFolderName() + " (" + fragment.getCurrentFolderId() + ")");
        }
    }

    /**
     * 폴더로 이동합니다
     */
    public void navigateToFolder(CloudFile folder) {
        // 현재 폴더를 네비게이션 스택에 저장
        fragment.getNavigationStack().push(fragment.getCurrentFolderId());
        // The current folder is pushed onto both stacks before it is replaced, so the two stacks
        // stay the same depth.
        fragment.getTitleStack().push(fragment.getCurrentFolderName());
        
        // 새 폴더로 이동
        fragment.setCurrentFolderId(folder.getId());
        fragment.setCurrentFolderName(folder.getName());
        fragment.updateTitle();
        updateNavigationUI();
        
        // 자동으로 브레드크럼을 오른쪽 끝으로 스크롤
        scrollBreadcrumbToEnd();
        
        fragment.loadFiles();
        
        Logger.d(CLASS_NAME, TAG, "폴더로 이동: " + fragment.getCurrentFolderName() + " (" + fragment.getCurrentFolderId() + ")");
    }
    
    /**
     * 브레드크럼을 오른쪽 끝으로 스크롤합니다
     */
    private void scrollBreadcrumbToEnd() {
        View view = fragment.getView();
        if (view != null) {
            // Skipped when the fragment's view is gone or the layout has no scroll view.
            HorizontalScrollView scrollView = view.findViewById(R.id.breadcrumbScrollView);
            if (scrollView != null) {
                // 레이아웃이 완료된 후 스크롤 실행
                scrollView.post(new ScrollRunnable(scrollView, 0));
            }
        }
    }
    

    /**
     * 전체 경로 다이얼로그를 표시합니다
     */
    private void showFullPathDialog() {
        // 전체 경로를 구성
        List<BreadcrumbItem> fullPath = prepareBreadcrumbData();
        
        // Names are taken in breadcrumb order, so row i is entry i of fullPath, which the click
        // lambda passes on.
        String[] pathItems = new String[fullPath.size()];
        for (int i = 0; i < fullPath.size(); i++) {
            pathItems[i] = BreadcrumbItem.getName(fullPath.get(i));
        }
        
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_full_path))
                .setItems(pathItems, (dialog, which) -> onFullPathItemClick(this, fullPath, dialog, which))
                .setNegativeButton(fragment.getString(R.string.text_close), null)
                .show();
    }
    
    /**
     * 상위 폴더로 빠른 이동
     */
    public void navigateToParent() {
        // Behaves like navigateBack plus a light haptic cue; at the top, a toast is shown instead.
        if (!fragment.getNavigationStack().isEmpty()) {
            navigateBack();
            fragment.provideLightHapticFeedback();
            Logger.d(CLASS_NAME, TAG, "상위 폴더로 이동");
        } else {
            fragment.showSafeToast(fragment.getString(R.string.text_already_top_folder), Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * 루트 폴더로 빠른 이동
     */
    public void navigateToRootQuick() {
        // At the root, nothing happens and no toast is shown.
        if (!fragment.getNavigationStack().isEmpty()) {
            goToRoot();
            fragment.showSafeToast(fragment.getString(R.string.text_moved_to_my_drive), Toast.LENGTH_SHORT);
            Logger.d(CLASS_NAME, TAG, "빠른 루트 이동");
        }
    }

    /**
     * 네비게이션 UI 업데이트
     */
    public void updateNavigationUI() {
        View view = fragment.getView();
        // Returns when the fragment has no view, either not yet created or already destroyed.
        if (view == null) return;
        
        View navigationCard = view.findViewById(R.id.navigationCard);
        LinearLayout breadcrumbContainer = view.findViewById(R.id.breadcrumbContainer);
        ImageButton backButton = view.findViewById(R.id.backButton);
        ImageButton upButton = view.findViewById(R.id.upButton);
        ImageButton homeButton = view.findViewById(R.id.homeButton);
        
        // The back, up and home buttons are optional in the layout; the card and the breadcrumb
        // container are required.
        if (navigationCard == null || breadcrumbContainer == null) return;
        
        // 루트 레벨에서는 네비게이션 카드 숨김
        if (fragment.getNavigationStack().isEmpty()) {
            // At the root, only the card and the home button are hidden; the back and up buttons
            // are left as they were.
            navigationCard.setVisibility(View.GONE);
            if (homeButton != null) homeButton.setVisibility(View.GONE);
            
        } else {
            // Deeper in the tree, the bar is shown, the breadcrumb is rebuilt, and the shortening
            // check is posted to the container's queue so it runs after the new children are
            // attached.
            navigationCard.setVisibility(View.VISIBLE);
            
            // 홈 버튼 설정
            if (homeButton != null) {
                homeButton.setVisibility(View.VISIBLE);
                // Listeners are set again on every update; each call replaces the previous
                // listener.
                homeButton.setOnClickListener(GoogleDriveNavigationHelper.this::rootQuickClicked);
            }
            
            // 브레드크럼 네비게이션 생성
            createBreadcrumbNavigation(breadcrumbContainer);
            
            // 뒤로가기 버튼 설정
            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(GoogleDriveNavigationHelper.this::backButtonClicked);
            }
            
            // 상위 폴더 버튼 설정
            if (upButton != null) {
                upButton.setVisibility(View.VISIBLE);
                upButton.setOnClickListener(GoogleDriveNavigationHelper.this::upButtonClicked);
            }
            
            // 브레드크럼 표시 최적화
            breadcrumbContainer.post(() -> onBreadcrumbLayoutPosted(this, breadcrumbContainer));
        }
    }

    /**
     * 브레드크럼 데이터 준비
     */
    private List<BreadcrumbItem> prepareBreadcrumbData() {
        // Builds entries from the top down: the fixed My Drive entry with id "root" at level 0,
        // then one entry per stacked folder, then the current folder if its id is not already
        // listed.
        List<BreadcrumbItem> breadcrumbData = new ArrayList<>();
        
        // 루트 항목 추가 (항상 첫 번째)
        breadcrumbData.add(new BreadcrumbItem(
            fragment.getString(R.string.text_my_drive), "root", 0));
        
        // 두 스택이 모두 비어있지 않을 때만 폴더 계층 구성
        if (!fragment.getTitleStack().isEmpty() && !fragment.getNavigationStack().isEmpty()) {
            // titleStack에서 모든 폴더 이름 가져오기
            List<String> titleList = new ArrayList<>(fragment.getTitleStack());
            // Fragment의 navigationStack 복사
            List<String> folderIdList = new ArrayList<>(fragment.getNavigationStack());
            
            // 중복 방지: 첫 번째 title이 루트 이름인 경우 건너뛰기
            if (!titleList.isEmpty()) {
                // When the first stacked title is a root name, that title and the first id are
                // dropped together, because the fixed entry already stands for the root.
                String firstTitle = titleList.get(0);
                if (firstTitle.equals(fragment.getString(R.string.text_google_drive)) ||
                    firstTitle.equals(fragment.getString(R.string.text_my_drive))) {
                    // title과 folderId 동기화
                    titleList.remove(0);
                    if (!folderIdList.isEmpty()) {
                        folderIdList.remove(0);
                    }
                }
            }
            
            // 스택에서 폴더 계층 구성
            for (int i = 0; i < titleList.size() && i < folderIdList.size(); i++) {
                // Title i is paired with id i, and the loop stops at the shorter list if the
                // stacks differ in length.
                String folderName = titleList.get(i);
                String folderId = folderIdList.get(i);
                
                // The level is the entry's index; for example, the first folder after the root
                // gets level 1.
                breadcrumbData.add(new BreadcrumbItem(
                    folderName, folderId, breadcrumbData.size()));
            }
        }
        
        // 현재 폴더가 breadcrumb에 없다면 추가
        String currentFolderId = fragment.getCurrentFolderId();
        // At the root, the current id "root" matches the fixed entry, so the current folder is not
        // added a second time.
        boolean currentExists = false;
        for (BreadcrumbItem item : breadcrumbData) {
            if (BreadcrumbItem.getFolderId(item).equals(currentFolderId)) {
                currentExists = true;
                break;
            }
        }
        
        if (!currentExists) {
            breadcrumbData.add(new BreadcrumbItem(
                fragment.getCurrentFolderName(), fragment.getCurrentFolderId(), 
                breadcrumbData.size()));
        }
        
        return breadcrumbData;
    }

}
