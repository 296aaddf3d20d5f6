/*
 * Builds and shows the OneDrive screen's dialogs entirely from code-created views: sign-in and
 * sign-out, folder creation and renaming with live name checks, a single-list folder picker, a
 * level-by-level move browser, a network-required notice and an account summary. Each dialog takes
 * its context, strings, dp sizes and drive service from the owning fragment and returns without
 * showing anything while the fragment has no context. Most service calls hand their result to a
 * separate callback object built with this helper, which reaches back in through the static
 * package-level methods at the end. The move browser keeps its latest dialog in a shared field,
 * dismisses it before each step, shows a loading dialog, lists the target's subfolders and reopens
 * with an updated breadcrumb history.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.microsoft.identity.client.IClaimable;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudFileAdapter;
import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.fragment.OneDriveFragment;
import com.tordaro.SmartFileManager.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import unnamed.ExceptionMessages;

/**
 * OneDriveDialogHelper - 다이얼로그 관리 헬퍼
 *
 * OneDriveFragment의 다이얼로그 관련 로직을 분리
 * - 로그인/로그아웃 다이얼로그
 * - 폴더 생성/이름변경 다이얼로그
 * - 파일 이동 다이얼로그 (단순/계층적)
 * - 계정 정보 다이얼로그
 */
public class OneDriveDialogHelper {

    /**
     * TAG1 and TAG2 are passed as the first two arguments of every Logger call in this class, so
     * all of its log lines share the same pair of tags.
     */
    private static final String TAG1 = "OneDriveDialogHelper";
    private static final String TAG2 = "FM";

    // Fragment 참조
    private final OneDriveFragment fragment;

    // 네비게이션 다이얼로그 참조
    private AlertDialog currentNavigationDialog;

    // ==================== 콜백 인터페이스 ====================

    /**
     * 폴더 선택 콜백 인터페이스
     */
    public interface OnFolderSelectedListener {
        /**
         * Receives the id of the folder the picker was showing when the select button was pressed;
         * this is "root" if the user selects without opening any folder.
         */
        void onFolderSelected(String folderId);
    }

    /**
     * 폴더 계층 조회 콜백 인터페이스
     */
    public interface FolderHierarchyCallback {
        /**
         * Receives the object that loadFolderHierarchy builds from the listed subfolders. Its
         * parent folder field is left null there.
         */
        void onSuccess(FolderHierarchy hierarchy);
        /**
         * Receives the service's error text, or the literal "Service not available" when the
         * fragment had no drive service at call time.
         */
        void onError(String error);
    }

    // ==================== 네비게이션 아이템 클래스 ====================

    /**
     * 네비게이션 히스토리 아이템
     */
    public static final class NavItem {
        /**
         * One breadcrumb step: the id used to reopen the browser at that folder and the display
         * name shown in the path.
         */
        private final String folderId;
        private final String name;

        public NavItem(String folderId, String name) {
            this.folderId = folderId;
            this.name = name;
        }

        public String folderId() {
            return folderId;
        }

        public String name() {
            return name;
        }

        /**
         * Two items are equal only when both the id and the name match, and nulls are compared
         * through Objects.equals. The same id with a different display name therefore counts as a
         * different item.
         */
        @Override
        public final boolean equals(Object o) {
            if (o instanceof NavItem) {
                NavItem other = (NavItem) o;
                return Objects.equals(folderId, other.folderId) && Objects.equals(name, other.name);
            }
            return false;
        }

        @Override
        public final int hashCode() {
            // Combines both fields so that equal items hash alike. A null field contributes 0, so
            // NavItem(null, null) hashes to 0.
            return Objects.hashCode(folderId) * 31 + Objects.hashCode(name);
        }

        @Override
        public final String toString() {
            // Produces text such as NavItem[folderId=root, name=My OneDrive] and prints null
            // fields as the word null.
            return "NavItem[folderId=" + folderId + ", name=" + name + "]";
        }
    }

    // ==================== 폴더 계층 클래스 ====================

    /**
     * 폴더 계층 정보 (현재 폴더 + 하위 폴더)
     */
    public static class FolderHierarchy {
        /**
         * loadFolderHierarchy passes null here, so the move browser reads only the subfolder list.
         */
        final CloudFile parentFolder;       // 현재 폴더
        final List<CloudFile> subfolders;   // 하위 폴더

        public FolderHierarchy(CloudFile parentFolder, List<CloudFile> subfolders) {
            this.parentFolder = parentFolder;
            // A null list is replaced with an empty ArrayList, so showHierarchicalDialog can call
            // isEmpty and sort without a null check. A non-null list is kept as given, so that
            // later in-place sort reorders the caller's own list.
            this.subfolders = subfolders != null ? subfolders : new ArrayList<CloudFile>();
        }
    }

    // ==================== 생성자 ====================

    /**
     * OneDriveDialogHelper 생성자
     *
     * @param fragment 연결된 OneDriveFragment
     */
    public OneDriveDialogHelper(OneDriveFragment fragment) {
        // The fragment is held for the helper's whole lifetime. Methods read its context again
        // through getContext() on each call instead of caching it, so a detached fragment is
        // detected at the moment a dialog is about to be built.
        this.fragment = fragment;
        Logger.d(TAG1, TAG2, "OneDriveDialogHelper()");
    }

    // ==================== Step 1: 로그인/로그아웃 다이얼로그 ====================

    /**
     * Microsoft 계정 로그인 다이얼로그 표시
     */
    public void showLoginDialog() {
        // Every view below needs a context, so a detached fragment ends the call before anything
        // is built.
        if (fragment.getContext() == null) return;

        Logger.d(TAG1, TAG2, "showLoginDialog()");

        // Vertical card centred in the dialog: icon, title, message, feature card, notice and
        // trademark line, added in that order.
        LinearLayout container = new LinearLayout(fragment.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(fragment.dpToPx(24), fragment.dpToPx(20), fragment.dpToPx(24), fragment.dpToPx(20));
        container.setGravity(Gravity.CENTER);

        // OneDrive 아이콘
        ImageView iconView = new ImageView(fragment.getContext());
        iconView.setImageResource(R.drawable.ic_onedrive);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                fragment.dpToPx(64), fragment.dpToPx(64));
        // The icon is 64 by 64 dp with a 16 dp gap beneath it, centred horizontally within the
        // vertical container.
        iconParams.setMargins(0, 0, 0, fragment.dpToPx(16));
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(iconParams);
        container.addView(iconView);

        // 제목
        TextView titleView = new TextView(fragment.getContext());
        titleView.setText(fragment.getString(R.string.text_onedrive_login_title));
        titleView.setTextSize(20);
        ExceptionMessages.s(fragment.getContext(), R.color.text_primary, titleView, null, 1);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 0, 0, fragment.dpToPx(8));
        container.addView(titleView);

        // 설명 메시지
        TextView messageView = new TextView(fragment.getContext());
        messageView.setText(fragment.getString(R.string.text_onedrive_login_message));
        messageView.setTextSize(14);
        messageView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, 0, 0, fragment.dpToPx(16));
        container.addView(messageView);

        // 기능 안내 카드
        LinearLayout featureCard = new LinearLayout(fragment.getContext());
        featureCard.setOrientation(LinearLayout.VERTICAL);
        featureCard.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_feature_card));
        // The feature card is a nested vertical layout with its own background drawable, so the
        // bullet rows inside it read as one boxed group.
        featureCard.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        // 기능 목록
        String[] features = {
                fragment.getString(R.string.text_feature_upload_download),
                fragment.getString(R.string.text_feature_create_manage_folder),
                fragment.getString(R.string.text_feature_share_move),
                fragment.getString(R.string.text_feature_access_all_onedrive),
                fragment.getString(R.string.text_feature_viewable_in_onedrive)
        };

        // Builds one horizontal row per feature string: a bold accent-coloured bullet followed by
        // the text. The five strings above give five rows.
        for (String feature : features) {
            LinearLayout featureRow = new LinearLayout(fragment.getContext());
            featureRow.setOrientation(LinearLayout.HORIZONTAL);
            featureRow.setPadding(0, fragment.dpToPx(2), 0, fragment.dpToPx(2));

            TextView bullet = new TextView(fragment.getContext());
            bullet.setText("• ");
            bullet.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
            bullet.setTextSize(14);
            bullet.setTypeface(null, Typeface.BOLD);
            featureRow.addView(bullet);

            TextView featureText = new TextView(fragment.getContext());
            featureText.setText(feature);
            featureText.setTextSize(13);
            featureText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            featureRow.addView(featureText);

            featureCard.addView(featureRow);
        }
        container.addView(featureCard);

        // 안내 문구
        TextView noticeView = new TextView(fragment.getContext());
        noticeView.setText(fragment.getString(R.string.text_secure_microsoft_login));
        noticeView.setTextSize(11);
        noticeView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        noticeView.setGravity(Gravity.CENTER);
        noticeView.setPadding(0, fragment.dpToPx(12), 0, 0);
        container.addView(noticeView);

        // Microsoft 상표 안내
        TextView trademarkView = new TextView(fragment.getContext());
        trademarkView.setText(fragment.getString(R.string.text_microsoft_trademark_notice));
        trademarkView.setTextSize(10);
        trademarkView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        trademarkView.setGravity(Gravity.CENTER);
        trademarkView.setPadding(0, fragment.dpToPx(8), 0, 0);
        container.addView(trademarkView);

        // Building the views can take time after the first context check, so attachment is checked
        // again before a dialog is created on the fragment's context.
        if (!fragment.isAdded()) return;

        // With setCancelable(false), neither back nor an outside tap closes this dialog, so the
        // user must choose login or cancel.
        AlertDialog dialog = new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setView(container)
                .setPositiveButton(R.string.text_login_with_microsoft, (d, which) -> {
                    // The click can come long after the dialog appeared, so the fragment is
                    // checked again before login starts.
                    if (!fragment.isAdded()) return;
                    performLogin();
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.dismiss())
                .setCancelable(false)
                .create();

        // AlertDialog exposes its buttons only once it has been shown, so the colour and bold
        // styling below must come after show().
        dialog.show();

        // 버튼 스타일링
        TextView positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
            positiveButton.setTypeface(null, Typeface.BOLD);
        }
        TextView negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        }
    }

    /**
     * Microsoft 로그인 수행
     */
    private void performLogin() {
        // Starts the interactive sign-in. It stops early, with only a log entry, when the service
        // or the hosting activity is missing, because authenticate needs both.
        Logger.d(TAG1, TAG2, "performLogin() 시작");
        OneDriveService service = fragment.getDriveService();
        if (service == null) {
            Logger.e(TAG1, TAG2, "performLogin() service is null!");
            return;
        }
        if (fragment.getActivity() == null) {
            Logger.e(TAG1, TAG2, "performLogin() activity is null!");
            return;
        }
        Logger.d(TAG1, TAG2, "performLogin() authenticate 호출...");

        // The refresh spinner is turned on before authenticate starts, and this method never turns
        // it off again.
        fragment.getSwipeRefreshLayout().setRefreshing(true);

        // The activity is passed because sign-in runs from it; the result goes to a callback
        // object built with this helper.
        service.authenticate(fragment.getActivity(), new OneDriveDialogHelper$1(this));
    }

    /**
     * 로그아웃 다이얼로그 표시
     */
    public void showLogoutDialog() {
        if (fragment.getContext() == null) return;

        Logger.d(TAG1, TAG2, "showLogoutDialog()");

        // Picks the name shown in the confirmation. It uses the signed-in account's username
        // first, then the service's e-mail if it is non-empty, and otherwise the localised unknown
        // text. For example, a null username with an empty e-mail shows the unknown text.
        OneDriveService service = fragment.getDriveService();
        String accountName = fragment.getString(R.string.text_unknown);
        if (service != null) {
            IClaimable account = service.getCurrentAccount();
            if (account != null && account.getUsername() != null) {
                accountName = account.getUsername();
            } else if (service.getUserEmail() != null && !service.getUserEmail().isEmpty()) {
                accountName = service.getUserEmail();
            }
        }

        // A null negative listener just closes the dialog. Only the positive button reaches
        // performLogout.
        new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setTitle(R.string.text_logout)
                .setMessage(fragment.getString(R.string.text_logout_confirm_fmt, accountName))
                .setPositiveButton(R.string.text_logout, (d, which) -> performLogout())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * 로그아웃 수행
     */
    private void performLogout() {
        // Signs out and then resets the screen. With no service, nothing happens here: no toast
        // and no reopened login dialog.
        OneDriveService service = fragment.getDriveService();
        if (service != null) {
            service.logout();
            // The fragment's authenticated flag is cleared right after the service logs out,
            // before the file list and usage text are reset.
            fragment.setAuthenticated(false);
            if (fragment.getAdapter() != null) {
                // Swaps in a fresh empty list so the signed-out account's files disappear from the
                // adapter at once.
                fragment.getAdapter().updateFiles(new ArrayList<CloudFile>());
            }
            fragment.showSafeToast(fragment.getString(R.string.text_logged_out), Toast.LENGTH_SHORT);
            if (fragment.getUsageInfoView() != null) {
                fragment.getUsageInfoView().setText(
                        fragment.getString(R.string.text_onedrive_not_logged_in));
            }
            // The login dialog opens again as the last step, so the user lands straight on the
            // sign-in prompt.
            showLoginDialog();
        }
    }

    // ==================== Step 2: 폴더 생성 다이얼로그 ====================

    /**
     * 새 폴더 생성 다이얼로그 표시
     */
    public void showCreateFolderDialog() {
        if (fragment.getContext() == null) return;

        Logger.d(TAG1, TAG2, "showCreateFolderDialog()");

        // Same card structure as the rename dialog: title, location line, labelled input box and a
        // status line that starts hidden.
        LinearLayout container = new LinearLayout(fragment.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(fragment.dpToPx(24), fragment.dpToPx(16), fragment.dpToPx(24), fragment.dpToPx(16));

        // 제목 TextView
        TextView titleView = new TextView(fragment.getContext());
        titleView.setText(fragment.getString(R.string.text_create_folder_title));
        titleView.setTextSize(18);
        ExceptionMessages.s(fragment.getContext(), R.color.text_primary, titleView, null, 1);
        titleView.setPadding(0, 0, 0, fragment.dpToPx(8));
        container.addView(titleView);

        // 현재 위치 표시
        TextView locationView = new TextView(fragment.getContext());
        // The location shows the fragment's current folder name; performCreateFolder uses that
        // same folder's id as the parent.
        locationView.setText(fragment.getString(R.string.text_create_location_fmt, fragment.getCurrentFolderName()));
        locationView.setTextSize(13);
        locationView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        locationView.setPadding(0, 0, 0, fragment.dpToPx(16));
        container.addView(locationView);

        // 입력 필드 컨테이너
        LinearLayout inputContainer = new LinearLayout(fragment.getContext());
        inputContainer.setOrientation(LinearLayout.VERTICAL);
        inputContainer.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_input_container));
        inputContainer.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        // 입력 필드 라벨
        TextView inputLabel = new TextView(fragment.getContext());
        inputLabel.setText(fragment.getString(R.string.text_folder_name));
        inputLabel.setTextSize(12);
        ExceptionMessages.s(fragment.getContext(), R.color.colorAccent, inputLabel, null, 1);
        inputContainer.addView(inputLabel);

        // 폴더 이름 입력 필드
        final EditText input = new EditText(fragment.getContext());
        input.setHint(fragment.getString(R.string.text_new_folder_hint));
        input.setTextSize(16);
        input.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        input.setHintTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        // A null background removes the EditText's own underline, so only the surrounding input
        // container's drawable frames the field.
        input.setBackground(null);
        input.setPadding(0, fragment.dpToPx(8), 0, fragment.dpToPx(4));
        input.setSelectAllOnFocus(true);
        inputContainer.addView(input);
        container.addView(inputContainer);

        // 유효성 검사 메시지
        final TextView statusText = new TextView(fragment.getContext());
        statusText.setTextSize(12);
        statusText.setPadding(0, fragment.dpToPx(8), 0, 0);
        // The status line stays hidden until the first edit, so an empty field shows no message
        // when the dialog opens.
        statusText.setVisibility(View.GONE);
        container.addView(statusText);

        // 실시간 유효성 검사
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Runs after each edit on the trimmed text. The checks come in this order: empty hides
            // the status; a slash or backslash shows an error; over 100 characters shows a
            // warning; anything else shows the available colour. For example, "a/b" is an error,
            // 101 letters is a warning, and "   " counts as empty.
            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString().trim();
                if (name.isEmpty()) {
                    statusText.setVisibility(View.GONE);
                } else if (name.contains("/") || name.contains("\\")) {
                    statusText.setText(fragment.getString(R.string.text_folder_name_cannot_contain_slashes));
                    statusText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.error));
                    statusText.setVisibility(View.VISIBLE);
                } else if (name.length() > 100) {
                    statusText.setText(fragment.getString(R.string.text_folder_name_too_long));
                    statusText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.warning));
                    statusText.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText(fragment.getString(R.string.text_name_available));
                    statusText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.success));
                    statusText.setVisibility(View.VISIBLE);
                }
            }
        });

        new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setView(container)
                .setPositiveButton(R.string.text_create, (d, which) -> {
                    // The name handed to performCreateFolder comes from
                    // ExceptionMessages.h(input), not from the trimmed text the watcher checked.
                    String folderName = ExceptionMessages.h(input);
                    // Only a non-empty name without a slash or backslash starts creation. A name
                    // over 100 characters still passes, because the watcher only marks it as a
                    // warning. Any other name closes the dialog with no action.
                    if (!folderName.isEmpty() && !folderName.contains("/") && !folderName.contains("\\")) {
                        performCreateFolder(folderName);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();

        // Focus is taken at once, but the keyboard request is posted 100 ms later so that it runs
        // after the dialog shown above is on screen.
        input.requestFocus();
        input.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) fragment.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_IMPLICIT asks the input method to show the keyboard for this field without
                // forcing it open.
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    /**
     * 폴더 생성 수행
     */
    private void performCreateFolder(String folderName) {
        // Does nothing when the service is missing. Otherwise it shows the fragment's progress bar
        // and creates the folder inside the fragment's current folder id, passing the name on to
        // the result callback.
        OneDriveService service = fragment.getDriveService();
        if (service == null) return;

        fragment.showProgressBar(true);

        service.createFolder(fragment.getCurrentFolderId(), folderName, new OneDriveDialogHelper$9(this, folderName));
    }

    // ==================== Step 3: 이름 변경 다이얼로그 ====================

    /**
     * 이름 변경 다이얼로그 표시
     */
    public void showRenameDialog(CloudFile file) {
        if (fragment.getContext() == null) return;

        Logger.d(TAG1, TAG2, "showRenameDialog()");

        LinearLayout container = new LinearLayout(fragment.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(fragment.dpToPx(24), fragment.dpToPx(16), fragment.dpToPx(24), fragment.dpToPx(16));

        // 파일/폴더 구분 표시 TextView
        TextView titleView = new TextView(fragment.getContext());
        // The title names the item kind, folder or file, using the CloudFile's folder flag.
        String itemType = file.isFolder() ? fragment.getString(R.string.text_folder) : fragment.getString(R.string.text_file);
        titleView.setText(fragment.getString(R.string.text_rename_title_fmt, itemType));
        titleView.setTextSize(18);
        ExceptionMessages.s(fragment.getContext(), R.color.text_primary, titleView, null, 1);
        titleView.setPadding(0, 0, 0, fragment.dpToPx(8));
        container.addView(titleView);

        // 현재 이름 포맷
        TextView currentNameView = new TextView(fragment.getContext());
        currentNameView.setText(fragment.getString(R.string.text_current_name_fmt, file.getName()));
        currentNameView.setTextSize(13);
        currentNameView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        currentNameView.setPadding(0, 0, 0, fragment.dpToPx(16));
        container.addView(currentNameView);

        // 입력 필드 컨테이너
        LinearLayout inputContainer = new LinearLayout(fragment.getContext());
        inputContainer.setOrientation(LinearLayout.VERTICAL);
        inputContainer.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_input_container));
        inputContainer.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        // 입력 필드 라벨
        TextView inputLabel = new TextView(fragment.getContext());
        inputLabel.setText(fragment.getString(R.string.text_new_name));
        inputLabel.setTextSize(12);
        ExceptionMessages.s(fragment.getContext(), R.color.colorAccent, inputLabel, null, 1);
        inputContainer.addView(inputLabel);

        final EditText input = new EditText(fragment.getContext());
        // Prefilled with the current name; with select-all-on-focus the whole name is selected, so
        // typing replaces it outright.
        input.setText(file.getName());
        input.setTextSize(16);
        input.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        input.setHintTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        input.setBackground(null);
        input.setPadding(0, fragment.dpToPx(8), 0, fragment.dpToPx(4));
        input.setSelectAllOnFocus(true);
        inputContainer.addView(input);
        container.addView(inputContainer);

        // 유효성 검사 메시지
        final TextView statusText = new TextView(fragment.getContext());
        statusText.setTextSize(12);
        statusText.setPadding(0, fragment.dpToPx(8), 0, 0);
        statusText.setVisibility(View.GONE);
        container.addView(statusText);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the trimmed text in order: empty is an error; identical to the current
                // name (case-sensitive) shows a neutral note; a slash or backslash is an error;
                // over 100 characters is a warning; anything else is available. For example, with
                // a current name of "Report.pdf", typing " Report.pdf " trims back to the same
                // name and shows the neutral note.
                String name = s.toString().trim();
                if (name.isEmpty()) {
                    statusText.setText(fragment.getString(R.string.text_enter_name_please));
                    statusText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.error));
                    statusText.setVisibility(View.VISIBLE);
                } else if (name.equals(file.getName())) {
                    statusText.setText(fragment.getString(R.string.text_same_as_current_name));
                    statusText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
                    statusText.setVisibility(View.VISIBLE);
                } else if (name.contains("/") || name.contains("\\")) {
                    statusText.setText(fragment.getString(R.string.text_name_cannot_contain_slashes));
                    statusText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.error));
                    statusText.setVisibility(View.VISIBLE);
                } else if (name.length() > 100) {
                    statusText.setText(fragment.getString(R.string.text_name_too_long));
                    statusText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.warning));
                    statusText.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText(fragment.getString(R.string.text_name_available));
                    statusText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.success));
                    statusText.setVisibility(View.VISIBLE);
                }
            }
        });

        new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setView(container)
                .setPositiveButton(R.string.text_rename_action, (d, which) -> {
                    // The new name comes from ExceptionMessages.h(input).
                    String newName = ExceptionMessages.h(input);
                    // Only a non-empty name that differs from the current one reaches
                    // performRename; an unchanged name simply closes the dialog.
                    if (!newName.isEmpty() && !newName.equals(file.getName())) {
                        performRename(file, newName);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();

        input.requestFocus();
        input.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) fragment.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    /**
     * 이름 변경 수행
     */
    private void performRename(CloudFile file, String newName) {
        // Does nothing when the service is missing. Otherwise it shows the progress bar and asks
        // the service to rename the given CloudFile, passing the new name on to the result
        // callback.
        OneDriveService service = fragment.getDriveService();
        if (service == null) return;

        fragment.showProgressBar(true);

        service.renameFile(file, newName, new OneDriveDialogHelper$4(this, newName));
    }

    // ==================== Step 4: 파일 이동 다이얼로그 ====================

    /**
     * 파일 이동 다이얼로그 표시 (네비게이션 히스토리 기반)
     */
    public void showMoveDialog(CloudFile file) {
        // The file's name is logged before any other check, so the argument must not be null.
        Logger.d(TAG1, TAG2, "showMoveDialog() - 파일: " + file.getName());

        if (fragment.getContext() == null) return;

        // 네트워크 연결 체크
        if (!isNetworkAvailable()) {
            showNetworkRequiredDialog(fragment.getString(R.string.text_move_file_title));
            return;
        }

        // 네비게이션 히스토리에서 현재 경로 탐색 구축
        List<NavItem> navigationHistory = buildNavigationHistoryFromStack();

        Logger.d(TAG1, TAG2, "시작 위치: " + fragment.getCurrentFolderName() + " (ID: " + fragment.getCurrentFolderId() + ")");
        for (NavItem navItem : navigationHistory) {
            Logger.d(TAG1, TAG2, "  > " + navItem.name());
        }

        // 탐색 다이얼로그 표시
        showHierarchicalNavigationDialog(file, fragment.getCurrentFolderId(), fragment.getCurrentFolderName(), navigationHistory);
    }

    /**
     * 폴더 선택 다이얼로그 표시
     *
     * @param actionTitle 다이얼로그 제목
     * @param listener 폴더 선택 콜백
     */
    public void showFolderSelectionDialog(String actionTitle, OnFolderSelectedListener listener) {
        // Single-dialog folder picker. Tapping a folder lists its subfolders in the same
        // RecyclerView, Up goes back one level, and Select returns the id of the folder being
        // shown. It always starts at root, whatever folder the fragment is showing.
        if (fragment.getContext() == null) return;

        // 다이얼로그 내부 탐색 히스토리
        final Stack<String> dialogFolderIdHistory = new Stack<>();
        final Stack<String> dialogFolderNameHistory = new Stack<>();

        // 다이얼로그 내부에서 사용할 현재 폴더 정보
        final String[] dialogCurrentFolderId = { "root" };
        final String[] dialogCurrentFolderName = { fragment.getString(R.string.text_my_onedrive) };

        // Inflated with a null parent because the AlertDialog takes ownership of the view through
        // setView.
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.dialog_folder_selection, null);

        TextView tvCurrentFolder = view.findViewById(R.id.tvCurrentFolder);
        RecyclerView rvFolders = view.findViewById(R.id.rvFolders);
        ProgressBar progressBar = view.findViewById(R.id.progressBarFolderSelection);
        AppCompatButton btnUp = view.findViewById(R.id.btnUp);
        AppCompatButton btnSelect = view.findViewById(R.id.btnSelectFolder);
        AppCompatButton btnCancel = view.findViewById(R.id.btnCancelFolder);

        // 현재 폴더명 초기 설정
        if (tvCurrentFolder != null) {
            tvCurrentFolder.setText(dialogCurrentFolderName[0]);
        }

        // 폴더 목록 및 어댑터
        final List<CloudFile> folderList = new ArrayList<>();
        // The click listener is created inside the adapter's constructor call, before the adapter
        // variable exists, so it reaches the adapter through this holder, which is filled right
        // after construction.
        final CloudFileAdapter[] adapterHolder = new CloudFileAdapter[1];

        CloudFileAdapter adapter = new CloudFileAdapter(fragment.getContext(), folderList,
                new CloudFileAdapter.OnFileClickListener() {
                    @Override
                    public void onFileClick(CloudFile file) {
                        // Only folder taps navigate; file taps do nothing. The current folder is
                        // pushed before it is replaced, so Up can return to it.
                        if (file.isFolder()) {
                            // 현재 위치를 히스토리에 저장
                            dialogFolderIdHistory.push(dialogCurrentFolderId[0]);
                            dialogFolderNameHistory.push(dialogCurrentFolderName[0]);
                            // 현재 위치 업데이트
                            dialogCurrentFolderId[0] = file.getId();
                            dialogCurrentFolderName[0] = file.getName();
                            // 현재 위치 표시 업데이트
                            if (tvCurrentFolder != null) {
                                tvCurrentFolder.setText(dialogCurrentFolderName[0]);
                            }
                            // 하위 폴더 로드
                            loadFoldersForDialog(dialogCurrentFolderId[0], folderList, adapterHolder[0], progressBar);
                        }
                    }

                    @Override
                    public void onFileLongClick(CloudFile file) {
                        // 롱클릭 미사용
                    }

                    @Override
                    public void onFileOptionsClick(CloudFile file) {
                        // 옵션 클릭 미사용
                    }
                });
        adapterHolder[0] = adapter;

        if (rvFolders != null) {
            rvFolders.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
            rvFolders.setAdapter(adapter);
        }

        AlertDialog dialog = new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setTitle(actionTitle)
                .setView(view)
                .setCancelable(true)
                .create();

        // 상위 폴더 버튼 클릭
        if (btnUp != null) {
            // Up does nothing at the starting level, where the history is empty. For example,
            // after opening root, then A, then B, the id stack holds [root, A]; Up pops A, and a
            // second Up pops root.
            btnUp.setOnClickListener(v -> {
                if (!dialogFolderIdHistory.isEmpty()) {
                    dialogCurrentFolderId[0] = dialogFolderIdHistory.pop();
                    // If the name stack is ever shorter than the id stack, the root display name
                    // is used rather than popping an empty stack.
                    dialogCurrentFolderName[0] = dialogFolderNameHistory.isEmpty()
                            ? fragment.getString(R.string.text_my_onedrive)
                            : dialogFolderNameHistory.pop();
                    if (tvCurrentFolder != null) {
                        tvCurrentFolder.setText(dialogCurrentFolderName[0]);
                    }
                    loadFoldersForDialog(dialogCurrentFolderId[0], folderList, adapter, progressBar);
                }
            });
        }

        // 현재 폴더 선택 버튼 클릭
        if (btnSelect != null) {
            btnSelect.setOnClickListener(v -> {
                // The dialog is closed first and then the listener gets the current id, so any
                // dialog the listener opens is not stacked under this one.
                dialog.dismiss();
                if (listener != null) {
                    listener.onFolderSelected(dialogCurrentFolderId[0]);
                }
            });
        }

        // 취소 버튼 클릭
        if (btnCancel != null) {
            btnCancel.setOnClickListener(v -> dialog.dismiss());
        }

        // The dialog is shown before the first listing so the progress bar inside it is visible
        // while root's folders load.
        dialog.show();

        // 초기 폴더 목록 로드
        loadFoldersForDialog(dialogCurrentFolderId[0], folderList, adapter, progressBar);
    }

    /**
     * 네비게이션 히스토리를 빌드 (Stack에서 추출)
     */
    private List<NavItem> buildNavigationHistoryFromStack() {
        // Walks the fragment's navigation stack from bottom to top (index 0 is the oldest push)
        // and pairs each id with the title at the same index. If the title stack is shorter, the
        // id itself is used as the name. For example, ids [root, X] with titles [My OneDrive] give
        // (root, My OneDrive) and (X, X).
        List<NavItem> history = new ArrayList<>();

        Stack<String> navStack = fragment.getNavigationStack();
        Stack<String> titleStack = fragment.getTitleStack();

        if (navStack != null && !navStack.isEmpty()) {
            for (int i = 0; i < navStack.size(); i++) {
                String folderId = navStack.get(i);
                String folderName = (titleStack != null && i < titleStack.size())
                        ? titleStack.get(i)
                        : folderId;
                history.add(new NavItem(folderId, folderName));
            }
        }

        // 스택이 비어 있고 현재 폴더가 root가 아니면 root 추가
        if (history.isEmpty() && !"root".equals(fragment.getCurrentFolderId())) {
            history.add(new NavItem("root", fragment.getString(R.string.text_my_onedrive)));
        }

        return history;
    }

    /**
     * 계층적 다이얼로그 표시
     */
    private void showHierarchicalDialog(CloudFile file, String parentFolderId, String parentFolderName,
                                         FolderHierarchy hierarchy, List<NavItem> navigationHistory) {
        // Shows one level of the move browser: a file header, the breadcrumb path, a divider, then
        // a fixed-height scroll list with an optional up row, a move-here row or a
        // current-location hint, and the sorted subfolders.
        Logger.d(TAG1, TAG2, "showHierarchicalDialog()");

        if (fragment.getContext() == null) return;

        LinearLayout container = new LinearLayout(fragment.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(fragment.dpToPx(16), fragment.dpToPx(8), fragment.dpToPx(16), fragment.dpToPx(8));

        // 파일 정보 헤더
        container.addView(createMoveFileHeaderWithLocation(file, parentFolderName));

        // 네비게이션 breadcrumb 영역
        container.addView(createBreadcrumbNavigation(navigationHistory, parentFolderName));

        // 구분선
        container.addView(createDivider());

        // 스크롤 가능한 목록 영역
        ScrollView scrollView = new ScrollView(fragment.getContext());
        // The list area is fixed at 350 dp tall, so long folder lists scroll inside the dialog
        // instead of stretching it.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, fragment.dpToPx(350));
        scrollView.setLayoutParams(scrollParams);

        LinearLayout listContainer = new LinearLayout(fragment.getContext());
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setPadding(fragment.dpToPx(8), fragment.dpToPx(8), fragment.dpToPx(8), fragment.dpToPx(8));

        // 상위 폴더로 이동 (최상위가 아닌 경우)
        if (!"root".equals(parentFolderId)) {
            View parentOption = createParentFolderOption();
            parentOption.setOnClickListener(v -> navigateToParent(file, navigationHistory));
            listContainer.addView(parentOption);

            // 구분선
            listContainer.addView(createSeparator());
        }

        // 현재 폴더를 이 위치로 이동 옵션
        String currentParentId = file.getParentId() != null ? file.getParentId() : "root";
        // Move here is offered only when the browsed folder differs from the file's current
        // parent; moving a file into the folder it is already in is never offered.
        if (!parentFolderId.equals(currentParentId)) {
            View moveHereOption = createMoveHereOption(parentFolderName);
            moveHereOption.setOnClickListener(v -> confirmAndExecuteMove(file, parentFolderId, parentFolderName));
            listContainer.addView(moveHereOption);

            listContainer.addView(createSeparator());
        } else {
            // 현재 파일이 이 폴더에 있음을 표시
            TextView currentHint = new TextView(fragment.getContext());
            currentHint.setText(fragment.getString(R.string.text_file_current_location));
            currentHint.setTextSize(13);
            currentHint.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
            currentHint.setGravity(Gravity.CENTER);
            currentHint.setPadding(fragment.dpToPx(16), fragment.dpToPx(8), fragment.dpToPx(16), fragment.dpToPx(8));
            listContainer.addView(currentHint);

            listContainer.addView(createSeparator());
        }

        // 하위 폴더 목록
        List<CloudFile> subfolders = hierarchy.subfolders;
        // An empty subfolder list shows a placeholder line in place of the header and rows.
        if (subfolders.isEmpty()) {
            TextView emptyText = new TextView(fragment.getContext());
            emptyText.setText(fragment.getString(R.string.text_no_subfolders));
            emptyText.setTextSize(13);
            emptyText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setPadding(fragment.dpToPx(16), fragment.dpToPx(24), fragment.dpToPx(16), fragment.dpToPx(24));
            listContainer.addView(emptyText);
        } else {
            // 하위 폴더 섹션 라벨
            TextView subfoldersLabel = new TextView(fragment.getContext());
            subfoldersLabel.setText(fragment.getString(R.string.text_subfolders_header));
            subfoldersLabel.setTextSize(12);
            ExceptionMessages.s(fragment.getContext(), R.color.text_secondary, subfoldersLabel, null, 1);
            subfoldersLabel.setPadding(fragment.dpToPx(12), fragment.dpToPx(8), fragment.dpToPx(12), fragment.dpToPx(4));
            listContainer.addView(subfoldersLabel);

            // 이름순 정렬
            subfolders.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));

            for (CloudFile folder : subfolders) {
                // 이동 대상 파일 자체는 제외
                if (folder.getId().equals(file.getId())) continue;

                View folderOption = createSubfolderOption(folder);
                // Tapping a subfolder opens the next level with the current folder added to the
                // breadcrumb history.
                folderOption.setOnClickListener(v -> navigateToSubfolder(file, folder, parentFolderId, parentFolderName, navigationHistory));
                listContainer.addView(folderOption);
            }
        }

        scrollView.addView(listContainer);
        container.addView(scrollView);

        // Stored in the shared field so the next navigation step can dismiss it. Cancel clears the
        // field so a closed dialog is not kept.
        currentNavigationDialog = new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setTitle(fragment.getString(R.string.text_browse_folder_title_fmt, parentFolderName))
                .setView(container)
                .setNegativeButton(android.R.string.cancel, (d, w) -> currentNavigationDialog = null)
                .create();

        currentNavigationDialog.show();
    }

    /**
     * Breadcrumb 네비게이션 UI 생성
     */
    private LinearLayout createBreadcrumbNavigation(List<NavItem> history, String currentFolderName) {
        // Lays out home icon, then a chevron and name for each history item, then a final chevron
        // and the current name. For example, history [My OneDrive, A] with current B reads home ›
        // My OneDrive › A › B. An empty history shows home followed directly by the current name
        // with no chevron.
        Logger.d(TAG1, TAG2, "createBreadcrumbNavigation()");

        LinearLayout navContainer = new LinearLayout(fragment.getContext());
        navContainer.setOrientation(LinearLayout.VERTICAL);
        navContainer.setPadding(fragment.dpToPx(12), fragment.dpToPx(8), fragment.dpToPx(12), fragment.dpToPx(8));
        navContainer.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_navigation_path));

        // 라벨
        TextView label = new TextView(fragment.getContext());
        label.setText(fragment.getString(R.string.text_current_location_label));
        label.setTextSize(11);
        label.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        label.setPadding(0, 0, 0, fragment.dpToPx(4));
        navContainer.addView(label);

        // Long paths scroll sideways inside the bar instead of wrapping, and the scrollbar itself
        // is hidden.
        HorizontalScrollView scrollView = new HorizontalScrollView(fragment.getContext());
        scrollView.setHorizontalScrollBarEnabled(false);

        LinearLayout breadcrumbLayout = new LinearLayout(fragment.getContext());
        breadcrumbLayout.setOrientation(LinearLayout.HORIZONTAL);
        breadcrumbLayout.setGravity(Gravity.CENTER_VERTICAL);

        // 홈 아이콘
        ImageView homeIcon = new ImageView(fragment.getContext());
        homeIcon.setImageResource(R.drawable.ic_home);
        homeIcon.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(
                fragment.dpToPx(16), fragment.dpToPx(16));
        homeParams.setMargins(0, 0, fragment.dpToPx(8), 0);
        homeIcon.setLayoutParams(homeParams);
        breadcrumbLayout.addView(homeIcon);

        // 히스토리 항목들
        for (NavItem item : history) {
            // 구분자
            ImageView separator = new ImageView(fragment.getContext());
            separator.setImageResource(R.drawable.ic_chevron_right);
            separator.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
            LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(
                    fragment.dpToPx(12), fragment.dpToPx(12));
            sepParams.setMargins(fragment.dpToPx(4), 0, fragment.dpToPx(4), 0);
            separator.setLayoutParams(sepParams);
            breadcrumbLayout.addView(separator);

            TextView itemView = new TextView(fragment.getContext());
            itemView.setText(item.name());
            itemView.setTextSize(12);
            itemView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            itemView.setMaxLines(1);
            // Earlier steps are cut in the middle so both ends of each name stay visible, while
            // the current name below is cut at its end.
            itemView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            itemView.setPadding(fragment.dpToPx(4), fragment.dpToPx(2), fragment.dpToPx(4), fragment.dpToPx(2));
            itemView.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_input_container));
            breadcrumbLayout.addView(itemView);
        }

        // 마지막 화살표 (현재 폴더로)
        if (!history.isEmpty()) {
            ImageView lastSep = new ImageView(fragment.getContext());
            lastSep.setImageResource(R.drawable.ic_chevron_right);
            lastSep.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
            LinearLayout.LayoutParams lastSepParams = new LinearLayout.LayoutParams(
                    fragment.dpToPx(12), fragment.dpToPx(12));
            lastSepParams.setMargins(fragment.dpToPx(4), 0, fragment.dpToPx(4), 0);
            lastSep.setLayoutParams(lastSepParams);
            breadcrumbLayout.addView(lastSep);
        }

        // 현재 폴더
        TextView currentView = new TextView(fragment.getContext());
        currentView.setText(currentFolderName);
        currentView.setTextSize(12);
        ExceptionMessages.s(fragment.getContext(), R.color.colorAccent, currentView, null, 1);
        currentView.setMaxLines(1);
        currentView.setEllipsize(TextUtils.TruncateAt.END);
        breadcrumbLayout.addView(currentView);

        scrollView.addView(breadcrumbLayout);
        navContainer.addView(scrollView);

        return navContainer;
    }

    /**
     * 파일 정보 헤더 (위치 표시 포함)
     */
    private LinearLayout createMoveFileHeaderWithLocation(CloudFile file, String currentLocation) {
        // Two-row header: the file's icon with its name and either the folder label or its
        // formatted size, then the folder being browsed.
        Logger.d(TAG1, TAG2, "createMoveFileHeaderWithLocation()");

        LinearLayout container = new LinearLayout(fragment.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_move_file_header));
        container.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        // 첫 번째 줄: 아이콘 + 파일명
        LinearLayout row1 = new LinearLayout(fragment.getContext());
        row1.setOrientation(LinearLayout.HORIZONTAL);
        row1.setGravity(Gravity.CENTER_VERTICAL);

        ImageView iconView = new ImageView(fragment.getContext());
        if (file.isFolder()) {
            iconView.setImageResource(R.drawable.folder02_48);
        } else {
            // Files get a MIME-based icon tinted with the file colour. Folders keep their untinted
            // folder image.
            iconView.setImageResource(getFileTypeIcon(file.getMimeType()));
            iconView.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.file_color));
        }
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                fragment.dpToPx(32), fragment.dpToPx(32));
        iconParams.setMargins(0, 0, fragment.dpToPx(12), 0);
        iconView.setLayoutParams(iconParams);
        row1.addView(iconView);

        LinearLayout textLayout = new LinearLayout(fragment.getContext());
        textLayout.setOrientation(LinearLayout.VERTICAL);

        TextView nameView = new TextView(fragment.getContext());
        nameView.setText(file.getName());
        nameView.setTextSize(14);
        ExceptionMessages.s(fragment.getContext(), R.color.text_primary, nameView, null, 1);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(nameView);

        TextView infoView = new TextView(fragment.getContext());
        infoView.setText(file.isFolder()
                ? fragment.getString(R.string.text_folder)
                : file.getFormattedSize());
        infoView.setTextSize(12);
        infoView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        textLayout.addView(infoView);

        row1.addView(textLayout);
        container.addView(row1);

        // 위치 표시 라인
        TextView locationView = new TextView(fragment.getContext());
        locationView.setText(fragment.getString(R.string.text_browsing_location_fmt, currentLocation));
        locationView.setTextSize(11);
        locationView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        // The 44 dp left padding equals the 32 dp icon plus its 12 dp right margin, so the
        // location line starts under the file name.
        locationView.setPadding(fragment.dpToPx(44), fragment.dpToPx(4), 0, 0);
        container.addView(locationView);

        return container;
    }

    /**
     * 구분선 생성
     */
    private View createDivider() {
        // Full-width 1 dp line with no margins, used between the header blocks. createSeparator is
        // the inset version used inside the list.
        View divider = new View(fragment.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, fragment.dpToPx(1));
        divider.setLayoutParams(params);
        divider.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.border_light));
        return divider;
    }

    /**
     * 목록 항목 사이 구분선 생성 (좌우/상하 여백 포함)
     */
    private View createSeparator() {
        View separator = new View(fragment.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, fragment.dpToPx(1));
        // 16 dp side and 8 dp vertical margins keep list separators inset from the edges and
        // spaced from the rows around them.
        params.setMargins(fragment.dpToPx(16), fragment.dpToPx(8), fragment.dpToPx(16), fragment.dpToPx(8));
        separator.setLayoutParams(params);
        separator.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.border_light));
        return separator;
    }

    /**
     * 상위 폴더 옵션 생성
     */
    private View createParentFolderOption() {
        Logger.d(TAG1, TAG2, "createParentFolderOption()");

        // Clickable row styled like the move-here option but in the accent colour. Its click
        // handler is attached by showHierarchicalDialog.
        LinearLayout option = new LinearLayout(fragment.getContext());
        option.setOrientation(LinearLayout.HORIZONTAL);
        option.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));
        option.setGravity(Gravity.CENTER_VERTICAL);
        option.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_move_here_option));
        option.setClickable(true);
        option.setFocusable(true);

        ImageView iconView = new ImageView(fragment.getContext());
        iconView.setImageResource(R.drawable.ic_folder);
        iconView.setRotation(-90); // 위쪽 화살표 느낌
        iconView.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                fragment.dpToPx(24), fragment.dpToPx(24));
        iconParams.setMargins(0, 0, fragment.dpToPx(12), 0);
        iconView.setLayoutParams(iconParams);
        option.addView(iconView);

        TextView textView = new TextView(fragment.getContext());
        textView.setText(fragment.getString(R.string.text_go_to_parent_folder));
        textView.setTextSize(14);
        ExceptionMessages.s(fragment.getContext(), R.color.colorAccent, textView, null, 1);
        option.addView(textView);

        return option;
    }

    /**
     * 이 폴더로 이동 옵션 생성
     */
    private View createMoveHereOption(String currentFolderName) {
        Logger.d(TAG1, TAG2, "createMoveHereOption()");

        // Green (success) row naming the folder being browsed; showHierarchicalDialog attaches the
        // confirm-and-move click.
        LinearLayout option = new LinearLayout(fragment.getContext());
        option.setOrientation(LinearLayout.HORIZONTAL);
        option.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));
        option.setGravity(Gravity.CENTER_VERTICAL);
        option.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_move_here_option));
        option.setClickable(true);
        option.setFocusable(true);

        ImageView iconView = new ImageView(fragment.getContext());
        iconView.setImageResource(R.drawable.ic_folder);
        iconView.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.success));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                fragment.dpToPx(24), fragment.dpToPx(24));
        iconParams.setMargins(0, 0, fragment.dpToPx(12), 0);
        iconView.setLayoutParams(iconParams);
        option.addView(iconView);

        TextView textView = new TextView(fragment.getContext());
        textView.setText(fragment.getString(R.string.text_move_here_fmt, currentFolderName));
        textView.setTextSize(14);
        ExceptionMessages.s(fragment.getContext(), R.color.success, textView, null, 1);
        option.addView(textView);

        return option;
    }

    /**
     * 하위 폴더 옵션 생성
     */
    private View createSubfolderOption(CloudFile folder) {
        Logger.d(TAG1, TAG2, "createSubfolderOption()");

        LinearLayout option = new LinearLayout(fragment.getContext());
        option.setOrientation(LinearLayout.HORIZONTAL);
        option.setPadding(fragment.dpToPx(16), fragment.dpToPx(10), fragment.dpToPx(16), fragment.dpToPx(10));
        option.setGravity(Gravity.CENTER_VERTICAL);
        option.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_folder_option));
        option.setClickable(true);
        option.setFocusable(true);

        ImageView iconView = new ImageView(fragment.getContext());
        iconView.setImageResource(R.drawable.folder02_48);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                fragment.dpToPx(24), fragment.dpToPx(24));
        iconParams.setMargins(0, 0, fragment.dpToPx(12), 0);
        iconView.setLayoutParams(iconParams);
        option.addView(iconView);

        TextView nameView = new TextView(fragment.getContext());
        nameView.setText(folder.getName());
        nameView.setTextSize(14);
        nameView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 makes the name take all remaining width, so the chevron stays at
        // the right edge and long names are cut short with an ellipsis.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        nameView.setLayoutParams(nameParams);
        option.addView(nameView);

        // 화살표
        ImageView arrowView = new ImageView(fragment.getContext());
        arrowView.setImageResource(R.drawable.ic_chevron_right);
        arrowView.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                fragment.dpToPx(16), fragment.dpToPx(16));
        arrowView.setLayoutParams(arrowParams);
        option.addView(arrowView);

        return option;
    }

    // ==================== 계층적 네비게이션 헬퍼 메서드 ====================

    /**
     * 폴더 계층 로드 (단일 폴더 + 하위 폴더)
     */
    private void loadFolderHierarchy(String folderId, FolderHierarchyCallback callback) {
        // Adapts the service's folder listing to FolderHierarchyCallback and wraps the list with a
        // null parent. With no service, onError is called at once on the calling thread.
        Logger.d(TAG1, TAG2, "loadFolderHierarchy() - " + folderId);

        OneDriveService service = fragment.getDriveService();
        if (service == null) {
            callback.onError("Service not available");
            return;
        }

        service.listFolders(folderId, new CloudService.CloudCallback<List<CloudFile>>() {
            @Override
            public void onSuccess(List<CloudFile> folders) {
                Logger.d(TAG1, TAG2, "loadFolderHierarchy 성공: " + folders.size() + " 하위 폴더");
                callback.onSuccess(new FolderHierarchy(null, folders));
            }

            @Override
            public void onError(String error) {
                Logger.e(TAG1, TAG2, "loadFolderHierarchy 실패: " + error);
                callback.onError(error);
            }
        });
    }

    /**
     * 하위 폴더로 이동
     */
    private void navigateToSubfolder(CloudFile file, CloudFile subfolder,
                                      String parentFolderId, String parentFolderName,
                                      List<NavItem> navigationHistory) {
        Logger.d(TAG1, TAG2, "navigateToSubfolder()");

        // 새로운 네비게이션 히스토리 생성 (현재 폴더 추가)
        List<NavItem> newHistory = new ArrayList<>(navigationHistory);
        newHistory.add(new NavItem(parentFolderId, parentFolderName));

        // 해당 하위 폴더를 루트로 하는 탐색 다이얼로그 표시
        showHierarchicalNavigationDialog(file, subfolder.getId(), subfolder.getName(), newHistory);
    }

    /**
     * 상위 폴더로 이동
     */
    private void navigateToParent(CloudFile file, List<NavItem> navigationHistory) {
        Logger.d(TAG1, TAG2, "navigateToParent() - 히스토리 크기: " + navigationHistory.size());

        // With no history there is nothing to step back to, so the browser reopens at root with an
        // empty path.
        if (navigationHistory.isEmpty()) {
            // 히스토리가 없으면 root로 다이얼로그 다시 표시
            showHierarchicalNavigationDialog(file, "root", fragment.getString(R.string.text_my_onedrive), new ArrayList<NavItem>());
            return;
        }

        // 상위 폴더 찾기
        NavItem parent = navigationHistory.get(navigationHistory.size() - 1);

        // 히스토리에서 마지막 항목 제거
        List<NavItem> newHistory = new ArrayList<>(navigationHistory);
        newHistory.remove(newHistory.size() - 1);

        // 상위 폴더로 이동
        showHierarchicalNavigationDialog(file, parent.folderId(), parent.name(), newHistory);
    }

    /**
     * 네비게이션 다이얼로그 표시 (이동 대상 폴더 탐색)
     */
    private void showHierarchicalNavigationDialog(CloudFile file, String folderId, String folderName,
                                                   List<NavItem> navigationHistory) {
        Logger.d(TAG1, TAG2, "showHierarchicalNavigationDialog()");

        // 기존 다이얼로그 닫기
        if (currentNavigationDialog != null && currentNavigationDialog.isShowing()) {
            currentNavigationDialog.dismiss();
        }

        if (fragment.getContext() == null) return;

        // 로딩 표시
        AlertDialog loadingDialog = createLoadingDialog(fragment.getString(R.string.text_browsing_folders));
        loadingDialog.show();

        // 폴더 계층 로드
        loadFolderHierarchy(folderId, new OneDriveDialogHelper$5(this, loadingDialog, file, folderId, folderName, navigationHistory));
    }

    /**
     * 파일 이동 확인 및 실행
     */
    private void confirmAndExecuteMove(CloudFile file, String targetFolderId, String targetFolderName) {
        Logger.d(TAG1, TAG2, "confirmAndExecuteMove()");

        if (fragment.getContext() == null) return;

        // The confirmation names both the file and the destination folder, which the user must
        // accept before anything moves.
        String message = fragment.getString(R.string.text_confirm_move_fmt, file.getName(), targetFolderName);

        new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setTitle(R.string.text_confirm_move_title)
                .setMessage(message)
                .setPositiveButton(R.string.text_move, (dialog, which) ->
                        executeFileMove(file, targetFolderId, targetFolderName))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * 파일 이동 실행
     */
    private void executeFileMove(CloudFile file, String targetFolderId, String targetFolderName) {
        Logger.d(TAG1, TAG2, "executeFileMove()");

        OneDriveService service = fragment.getDriveService();
        if (service == null) return;

        // The fragment's progress bar is shown before the move starts; this method does not hide
        // it again.
        fragment.showProgressBar(true);

        // The service moves the file to the chosen folder id; the destination's name and id go to
        // the result callback.
        service.moveFile(file, targetFolderId, new OneDriveDialogHelper$6(this, targetFolderName, targetFolderId));
    }

    /**
     * 지정한 폴더로 이동하여 목록 다시 로드 (UI 스레드)
     */
    private void navigateToFolder(String folderId, String folderName) {
        Logger.d(TAG1, TAG2, "navigateToFolder()");

        // Runs the switch through runOnUiThread so it can be called from any thread. isAdded is
        // checked again inside because the fragment can detach before the posted code runs.
        if (fragment.isAdded() && fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(() -> {
                if (!fragment.isAdded()) return;
                // The id and name are set before loadFiles is called.
                fragment.setCurrentFolderId(folderId);
                fragment.setCurrentFolderName(folderName);
                fragment.loadFiles();
            });
        }
    }

    // ==================== 헬퍼 메서드 ====================

    /**
     * 폴더 목록 로드 (이동 다이얼로그용)
     */
    private void loadFoldersForDialog(String folderId, List<CloudFile> folderList,
                                       CloudFileAdapter adapter, ProgressBar progressBar) {
        // Does nothing, and leaves the progress bar hidden, when the service is missing. Otherwise
        // it shows the progress bar and hands the shared list, adapter and bar to the listing
        // callback.
        OneDriveService service = fragment.getDriveService();
        if (service == null) return;

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        service.listFolders(folderId, new OneDriveDialogHelper$11(this, progressBar, folderList, adapter));
    }

    /**
     * 파일 타입별 아이콘 반환
     */
    @DrawableRes
    private int getFileTypeIcon(String mimeType) {
        // The first match wins, so order matters: prefix checks for image, video and audio come
        // first, then substring checks. For example, "application/pdf" gives the PDF icon and
        // "text/plain" the document icon. A spreadsheet type containing "officedocument" also
        // gives the document icon, because that check runs before the spreadsheet one. A null type
        // gets the generic file icon.
        if (mimeType == null) return R.drawable.ic_file;

        if (mimeType.startsWith("image/")) {
            return R.drawable.ic_image;
        } else if (mimeType.startsWith("video/")) {
            return R.drawable.ic_video;
        } else if (mimeType.startsWith("audio/")) {
            return R.drawable.ic_audio;
        } else if (mimeType.contains("pdf")) {
            return R.drawable.ic_pdf;
        } else if (mimeType.contains("document") || mimeType.contains("text")) {
            return R.drawable.ic_document;
        } else if (mimeType.contains("spreadsheet")) {
            return R.drawable.ic_spreadsheet;
        } else if (mimeType.contains("presentation")) {
            return R.drawable.ic_presentation;
        } else if (mimeType.contains("zip") || mimeType.contains("archive")) {
            return R.drawable.ic_archive;
        } else {
            return R.drawable.ic_file;
        }
    }

    /**
     * 로딩 다이얼로그 생성
     */
    private AlertDialog createLoadingDialog(String message) {
        // Message-only and not cancellable, so it stays until code dismisses it. It is only
        // created here; the caller shows it.
        Logger.d(TAG1, TAG2, "createLoadingDialog()");

        return new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setMessage(message)
                .setCancelable(false)
                .create();
    }

    // ==================== 네트워크 상태 체크 ====================

    /**
     * 네트워크 연결 상태 확인
     *
     * @return true: 연결됨, false: 연결 안됨
     */
    private boolean isNetworkAvailable() {
        // Reports false when detached or when there is no active network. Otherwise it reports
        // whether the active network declares internet capability, without checking that the
        // connection has been validated.
        if (fragment.getContext() == null) return false;

        try {
            ConnectivityManager cm = (ConnectivityManager) fragment.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return true; // 확인 불가 시 시도 허용

            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) return false;

            NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
            return capabilities != null &&
                    (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        } catch (Exception e) {
            return true; // 에러 시 시도 허용
        }
    }

    /**
     * 네트워크 필요 다이얼로그 표시
     *
     * @param operation 수행하려던 작업 설명
     */
    private void showNetworkRequiredDialog(String operation) {
        Logger.d(TAG1, TAG2, "showNetworkRequiredDialog()");

        if (fragment.getContext() == null) return;

        new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setTitle(R.string.text_network_required_title)
                .setMessage(fragment.getString(R.string.text_network_required_message_fmt, operation))
                .setPositiveButton(R.string.text_wifi_settings, (d, which) -> {
                    try {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        fragment.startActivity(intent);
                    } catch (Exception e) {
                        Logger.e(TAG1, TAG2, ExceptionMessages.l(e, new StringBuilder("Wi-Fi 설정 열기 실패: ")));
                    }
                })
                .setNegativeButton(android.R.string.ok, null)
                .show();
    }

    // ==================== 계정 정보 다이얼로그 ====================

    /**
     * 계정 정보 다이얼로그 표시
     */
    public void showAccountInfoDialog() {
        // Nothing is shown when the service is missing. Otherwise a loading dialog appears first,
        // and it is handed with the service to the callback that receives the profile.
        if (fragment.getContext() == null) return;

        Logger.d(TAG1, TAG2, "showAccountInfoDialog()");

        OneDriveService service = fragment.getDriveService();
        if (service == null) return;

        // 로딩 다이얼로그 표시
        AlertDialog loadingDialog = createLoadingDialog(fragment.getString(R.string.text_loading_account_info));
        loadingDialog.show();

        // 계정 정보 조회
        service.getUserProfileInfo(new OneDriveDialogHelper$2(this, service, loadingDialog));
    }

    /**
     * 계정 정보 다이얼로그 레이아웃 생성
     */
    private void buildAccountInfoLayout(String userName, String userEmail, long totalBytes, long usedBytes) {
        // Builds and shows the account summary: a header with name and/or e-mail, a detail section
        // with the same values, and a storage section only when a total size is known.
        if (fragment.getContext() == null) return;

        ScrollView scrollView = new ScrollView(fragment.getContext());
        LinearLayout layout = new LinearLayout(fragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(fragment.dpToPx(24), fragment.dpToPx(16), fragment.dpToPx(24), fragment.dpToPx(16));

        // 프로필 헤더
        LinearLayout headerLayout = new LinearLayout(fragment.getContext());
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_file_header));
        headerLayout.setPadding(fragment.dpToPx(16), fragment.dpToPx(16), fragment.dpToPx(16), fragment.dpToPx(16));

        // OneDrive 아이콘
        ImageView iconView = new ImageView(fragment.getContext());
        iconView.setImageResource(R.drawable.ic_onedrive);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                fragment.dpToPx(48), fragment.dpToPx(48));
        iconParams.setMargins(0, 0, fragment.dpToPx(16), 0);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(iconParams);
        headerLayout.addView(iconView);

        // 사용자 정보
        LinearLayout userInfoLayout = new LinearLayout(fragment.getContext());
        userInfoLayout.setOrientation(LinearLayout.VERTICAL);
        userInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        // Null and empty strings both count as missing, so the view never shows a blank name or
        // e-mail line.
        boolean hasUserName = userName != null && !userName.isEmpty();
        boolean hasUserEmail = userEmail != null && !userEmail.isEmpty();

        if (hasUserName) {
            TextView nameText = new TextView(fragment.getContext());
            nameText.setText(userName);
            nameText.setTextSize(16);
            ExceptionMessages.s(fragment.getContext(), R.color.text_primary, nameText, null, 1);
            userInfoLayout.addView(nameText);
        }

        if (hasUserEmail) {
            TextView emailText = new TextView(fragment.getContext());
            emailText.setText(userEmail);
            emailText.setTextSize(13);
            emailText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            emailText.setPadding(0, fragment.dpToPx(4), 0, 0);
            userInfoLayout.addView(emailText);
        }

        // When neither value is present, a single load-failed line fills the header and the
        // account detail section below stays empty.
        if (!hasUserName && !hasUserEmail) {
            TextView fallbackText = new TextView(fragment.getContext());
            fallbackText.setText(fragment.getString(R.string.text_account_info_load_failed));
            fallbackText.setTextSize(14);
            fallbackText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
            userInfoLayout.addView(fallbackText);
        }

        headerLayout.addView(userInfoLayout);
        layout.addView(headerLayout);

        // 구분 공간
        View spacer = new View(fragment.getContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, fragment.dpToPx(20)));
        layout.addView(spacer);

        // 계정 섹션
        TextView accountSection = new TextView(fragment.getContext());
        accountSection.setText(fragment.getString(R.string.text_microsoft_account));
        accountSection.setTextSize(14);
        ExceptionMessages.s(fragment.getContext(), R.color.colorAccent, accountSection, null, 1);
        accountSection.setPadding(0, 0, 0, fragment.dpToPx(8));
        layout.addView(accountSection);

        // 계정 정보 상세
        LinearLayout accountLayout = new LinearLayout(fragment.getContext());
        accountLayout.setOrientation(LinearLayout.VERTICAL);
        accountLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_detail_section));
        accountLayout.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        if (hasUserName) {
            addLabelValueRow(accountLayout, fragment.getString(R.string.text_name), userName, false);
        }
        if (hasUserEmail) {
            // The e-mail row gets top padding only when a name row comes before it, so the first
            // row of the section never starts with a gap.
            addLabelValueRow(accountLayout, fragment.getString(R.string.text_email), userEmail, hasUserName);
        }
        layout.addView(accountLayout);

        // 저장 공간 섹션
        if (totalBytes > 0) {
            View spacer2 = new View(fragment.getContext());
            spacer2.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, fragment.dpToPx(16)));
            layout.addView(spacer2);

            TextView storageSection = new TextView(fragment.getContext());
            storageSection.setText(fragment.getString(R.string.text_desc_onedrive));
            storageSection.setTextSize(14);
            ExceptionMessages.s(fragment.getContext(), R.color.colorAccent, storageSection, null, 1);
            storageSection.setPadding(0, 0, 0, fragment.dpToPx(8));
            layout.addView(storageSection);

            LinearLayout storageLayout = new LinearLayout(fragment.getContext());
            storageLayout.setOrientation(LinearLayout.VERTICAL);
            storageLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_detail_section));
            storageLayout.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

            String usedStr = Formatter.formatFileSize(fragment.getContext(), usedBytes);
            String totalStr = Formatter.formatFileSize(fragment.getContext(), totalBytes);
            // Free space is clamped at zero: for example, a 5 GB total with 6 GB used shows 0 free
            // rather than a negative size.
            String freeStr = Formatter.formatFileSize(fragment.getContext(), totalBytes - usedBytes > 0 ? totalBytes - usedBytes : 0);

            addLabelValueRow(storageLayout, fragment.getString(R.string.text_storage_used), usedStr, false);
            addLabelValueRow(storageLayout, fragment.getString(R.string.text_storage_total), totalStr, true);
            addLabelValueRow(storageLayout, fragment.getString(R.string.text_storage_free), freeStr, true);
            layout.addView(storageLayout);
        }

        scrollView.addView(layout);

        new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * 라벨-값 행 추가 헬퍼 메서드
     */
    private void addLabelValueRow(LinearLayout parent, String label, String value, boolean addMargin) {
        LinearLayout row = new LinearLayout(fragment.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // addMargin adds 8 dp of top padding, to space this row from the row above it.
        row.setPadding(0, addMargin ? fragment.dpToPx(8) : 0, 0, 0);

        TextView labelView = new TextView(fragment.getContext());
        labelView.setText(label);
        labelView.setTextSize(13);
        labelView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        // The 80 dp minimum label width lines values up in one column when labels are short. The
        // value takes the remaining width, 16 dp to the right.
        labelView.setMinWidth(fragment.dpToPx(80));
        row.addView(labelView);

        TextView valueView = new TextView(fragment.getContext());
        valueView.setText(value);
        valueView.setTextSize(13);
        valueView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        valueParams.setMargins(fragment.dpToPx(16), 0, 0, 0);
        valueView.setLayoutParams(valueParams);
        row.addView(valueView);

        parent.addView(row);
    }

    // ==================== Accessors for the callback classes ($N) ====================

    static OneDriveFragment getFragment(OneDriveDialogHelper helper) {
        // Gives callers in this package the fragment that the given helper works for.
        return helper.fragment;
    }

    static void buildAccountInfoBridge(OneDriveDialogHelper helper, String userName, String userEmail, long totalBytes, long usedBytes) {
        // Passes the profile values straight through; storage rows appear only when totalBytes is
        // above zero.
        helper.buildAccountInfoLayout(userName, userEmail, totalBytes, usedBytes);
    }

    static void showHierarchyDialog(OneDriveDialogHelper helper, CloudFile file, String folderId, String folderName,
                                    FolderHierarchy hierarchy, List<NavItem> navigationHistory) {
        // The dialog shown is stored in the helper's navigation field, replacing any earlier
        // reference.
        helper.showHierarchicalDialog(file, folderId, folderName, hierarchy, navigationHistory);
    }

    static AlertDialog getCurrentNavigationDialog(OneDriveDialogHelper helper) {
        // May be null before the first browse step or after Cancel or clearNavigationDialog.
        return helper.currentNavigationDialog;
    }

    static void clearNavigationDialog(OneDriveDialogHelper helper) {
        // Only forgets the reference; the dialog itself is not dismissed here.
        helper.currentNavigationDialog = null;
    }

    static void navigateTo(OneDriveDialogHelper helper, String folderId, String folderName) {
        // Passes through to navigateToFolder, which moves the work onto the UI thread.
        helper.navigateToFolder(folderId, folderName);
    }
}
