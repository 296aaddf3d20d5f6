/*
 * Keeps the OneDrive folder path as two parallel stacks on the fragment: the ids of the folders
 * above the current one, and their names at the same positions. It rebuilds the breadcrumb bar
 * from them. Entering a folder pushes the current id and name before switching, going back pops
 * one pair and makes it current, a breadcrumb click pops down to the chosen folder, and the root
 * jump clears both stacks. Each move that changes folder then sets the fragment's current id and
 * name, its title, the breadcrumb bar and the file list, in that order.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.graphics.Typeface;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.fragment.OneDriveFragment;
import com.tordaro.SmartFileManager.util.Logger;

import java.util.Stack;

/**
 * OneDriveFragment의 폴더 내비게이션 및 브레드크럼 처리를 담당하는 헬퍼 클래스
 * - 브레드크럼 UI 업데이트
 * - 폴더 이동/뒤로가기/루트 이동
 * - 경로 스택 관리
 */
public class OneDriveNavigationHelper {
    private static final String LOG_TAG1 = "OneDriveNavigationHelper";
    private static final String LOG_TAG2 = "FM";

    /**
     * Owns no navigation state itself; both stacks and the current folder id and name live on this
     * fragment.
     */
    private final OneDriveFragment fragment;

    public OneDriveNavigationHelper(OneDriveFragment fragment) {
        this.fragment = fragment;
        Logger.d(LOG_TAG1, LOG_TAG2, "OneDriveNavigationHelper()");
    }

    /**
     * 브레드크럼 업데이트
     */
    public void updateNavigationUI() {
        View view = fragment.getView();
        if (view == null) return;

        CardView card = view.findViewById(R.id.navigationCard);
        LinearLayout breadcrumbContainer = view.findViewById(R.id.breadcrumbContainer);
        HorizontalScrollView breadcrumbScroll = view.findViewById(R.id.breadcrumbScrollView);
        ImageButton backButton = view.findViewById(R.id.backButton);

        // Without the card or the container nothing can be drawn, so the update is skipped; the
        // scroll view and back button are optional.
        if (card == null || breadcrumbContainer == null) return;

        Stack<String> navigationStack = fragment.getNavigationStack();
        // An empty stack means no recorded parent folders, as at root, so the card is hidden.
        // Example: from root enter A, then B; the stack is [root, A], the titles are [My OneDrive
        // name, A], and the bar reads My OneDrive > A > B.
        if (!navigationStack.isEmpty()) {
            card.setVisibility(View.VISIBLE);
            breadcrumbContainer.removeAllViews();

            Stack<String> titleStack = fragment.getTitleStack();

            // "MY OneDrive" 루트 브레드크럼 (클릭 가능)
            addBreadcrumbItem(breadcrumbContainer, fragment.getString(R.string.text_my_onedrive), "root", true);

            // 중간 폴더들 (클릭 가능)
            for (int i = 0; i < navigationStack.size(); i++) {
                String folderId = navigationStack.get(i);
                // root는 이미 맨 앞에 추가했으므로 건너뜀
                if ("root".equals(folderId)) continue;

                addBreadcrumbSeparator(breadcrumbContainer);
                // Names are taken at the same index as the id; a titles stack shorter than the id
                // stack shows "..." instead of failing.
                String name = i < titleStack.size() ? titleStack.get(i) : "...";
                addBreadcrumbItem(breadcrumbContainer, name, folderId, true);
            }

            // 현재 폴더 (마지막, 클릭 불가)
            addBreadcrumbSeparator(breadcrumbContainer);
            // A null id and false make this the bold, non-clickable current item.
            addBreadcrumbItem(breadcrumbContainer, fragment.getCurrentFolderName(), null, false);

            // 항상 맨 오른쪽(현재 폴더)으로 스크롤
            if (breadcrumbScroll != null) {
                // Posted so the scroll runs after the newly added views are measured; scrolling
                // right away would use the old content width.
                breadcrumbScroll.post(() -> scrollToEnd(breadcrumbScroll));
            }

            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            }
        } else {
            card.setVisibility(View.GONE);
        }
    }

    /**
     * 브레드크럼 아이템 추가 (클릭 가능 여부 지원)
     */
    private void addBreadcrumbItem(LinearLayout container, String name, String folderId, boolean clickable) {
        // A detached fragment has no context, so the item is silently dropped.
        if (fragment.getContext() == null) return;
        TextView textView = new TextView(fragment.getContext());
        textView.setText(name);
        textView.setTextSize(13);

        int hPadding = fragment.dpToPx(4);
        int vPadding = fragment.dpToPx(4);
        textView.setPadding(hPadding, vPadding, hPadding, vPadding);

        // An item is clickable only when the flag is set and the id is non-null; a click passes
        // the captured id and name to navigateToSpecificFolder.
        if (clickable && folderId != null) {
            // 클릭 가능한 폴더
            textView.setTextColor(fragment.requireContext().getColor(R.color.text_primary));
            textView.setBackground(ContextCompat.getDrawable(fragment.requireContext(), R.drawable.breadcrumb_clickable_bg));
            textView.setOnClickListener(v -> onBreadcrumbClick(folderId, name, v));
        } else {
            // 현재 위치 (비활성): 뚜렷이 강조
            textView.setTextColor(fragment.requireContext().getColor(R.color.breadcrumb_text_active));
            textView.setTypeface(null, Typeface.BOLD);
            textView.setBackground(ContextCompat.getDrawable(fragment.requireContext(), R.drawable.breadcrumb_current_bg));
        }

        container.addView(textView);
    }

    private void addBreadcrumbSeparator(LinearLayout container) {
        if (fragment.getContext() == null) return;
        TextView separator = new TextView(fragment.getContext());
        separator.setText(" > ");
        separator.setTextSize(13);
        separator.setTextColor(fragment.requireContext().getColor(R.color.text_secondary));

        container.addView(separator);
    }

    private void onBreadcrumbClick(String folderId, String folderName, View clickedView) {
        navigateToSpecificFolder(folderId, folderName);
    }

    public static void scrollToEnd(HorizontalScrollView scrollView) {
        // 가로 스크롤을 끝까지 내림
        scrollView.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * The root entry is drawn separately from the stack, so a click on it goes to
     * navigateToRootQuick instead of the pop loop.
     */
    private void navigateToSpecificFolder(String folderId, String folderName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "navigateToSpecificFolder: " + folderName);

        if ("root".equals(folderId)) {
            navigateToRootQuick();
            return;
        }

        Stack<String> navigationStack = fragment.getNavigationStack();
        Stack<String> titleStack = fragment.getTitleStack();

        // 대상 폴더까지 스택을 정리: 대상 폴더를 찾을 때까지 pop
        while (!navigationStack.isEmpty()) {
            // Pops pairs from the top down to and including the target, leaving only the folders
            // above it. Example: with stack [root, A, B] and current folder C, clicking A pops B,
            // then A, leaving [root] with A current. If the id is never found, the loop empties
            // the stack.
            String topId = navigationStack.peek();
            if (topId.equals(folderId)) {
                // 대상 폴더 발견 - 이를 포함하여 pop (이동할 위치)
                navigationStack.pop();
                // Each id pop is paired with a title pop while titles remain, which keeps the two
                // stacks aligned.
                if (!titleStack.isEmpty()) {
                    titleStack.pop();
                }
                break;
            }
            // 대상이 아닌 상위 폴더 제거
            navigationStack.pop();
            if (!titleStack.isEmpty()) {
                titleStack.pop();
            }
        }

        // 대상 폴더로 이동
        fragment.setCurrentFolderId(folderId);
        // The name comes from the breadcrumb text, which is the titles entry or "...".
        fragment.setCurrentFolderName(folderName);
        fragment.updateTitle();
        updateNavigationUI();
        fragment.loadFiles();
    }

    /**
     * 루트로 이동
     */
    public void goToRoot() {
        navigateToRootQuick();
    }

    /**
     * 이전 폴더로 이동
     */
    public void navigateBack() {
        Stack<String> stack = fragment.getNavigationStack();
        Stack<String> titles = fragment.getTitleStack();

        // With an empty stack, as at root, nothing happens.
        if (!stack.isEmpty()) {
            // The popped pair becomes the current folder; if titles is empty, the root display
            // name is used instead.
            String previousId = stack.pop();
            // 안전하게 타이틀 팝
            String previousName = titles.isEmpty() ? fragment.getString(R.string.text_my_onedrive) : titles.pop();

            Logger.d(LOG_TAG1, LOG_TAG2, "navigateBack: -> " + previousName);

            fragment.setCurrentFolderId(previousId);
            fragment.setCurrentFolderName(previousName);
            fragment.updateTitle();

            updateNavigationUI();
            fragment.loadFiles();
        }
    }

    public void navigateToFolder(CloudFile folder) {
        Logger.d(LOG_TAG1, LOG_TAG2, "navigateToFolder: " + folder.getName());

        Stack<String> stack = fragment.getNavigationStack();
        Stack<String> titles = fragment.getTitleStack();

        // 현재 폴더 저장
        stack.push(fragment.getCurrentFolderId());
        // The current id and name are pushed together before switching, so both stacks grow by one
        // and navigateBack can restore both.
        titles.push(fragment.getCurrentFolderName());

        // 새 폴더로 이동
        fragment.setCurrentFolderId(folder.getId());
        fragment.setCurrentFolderName(folder.getName());
        fragment.updateTitle();

        updateNavigationUI();
        fragment.loadFiles();
    }

    /**
     * 부모 폴더로 이동
     */
    public void navigateToParent() {
        // Same as navigateBack: the parent is whatever pair sits on top of the stack.
        navigateBack();
    }

    public void navigateToRootQuick() {
        Logger.d(LOG_TAG1, LOG_TAG2, "navigateToRootQuick()");

        // 스택 모두 초기화
        fragment.getNavigationStack().clear();
        // With both stacks cleared, the following updateNavigationUI call hides the breadcrumb
        // card.
        fragment.getTitleStack().clear();

        // 루트로 설정
        fragment.setCurrentFolderId("root");
        // "root" is the id that updateNavigationUI skips and navigateToSpecificFolder routes to
        // this method.
        fragment.setCurrentFolderName(fragment.getString(R.string.text_my_onedrive));
        fragment.updateTitle();

        updateNavigationUI();
        fragment.loadFiles();
    }
}
