/*
 * Builds and shows, in code rather than layout XML, the dialogs for Google sign-in and logout,
 * account and API-key settings, scope migration, rename, copy and new folder, and the folder
 * pickers that move one file or several. Every view, string and size comes from the
 * GoogleDriveFragment given to the constructor, and every Drive call goes through that fragment's
 * drive service with asynchronous callbacks. A move runs as a chain: a loading dialog, a
 * listFolders call, then a picker whose options either confirm a move or rebuild the picker for
 * another folder with an updated NavItem history list. The one mutable field,
 * currentNavigationDialog, holds the picker on screen, so each step can close the previous one and
 * a finished move can close the last. Methods read fragment state such as the current folder id at
 * the moment they run and build views, so they expect the UI thread and an attached fragment.
 */
package com.tordaro.SmartFileManager.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.fragment.GoogleDriveFragment;
import com.tordaro.SmartFileManager.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GoogleDriveDialogHelper - 다이얼로그 관리 전담 컴포넌트
 *
 * GoogleDriveFragment에서 다이얼로그 관련 로직을 분리하여
 * UI 로직과 비즈니스 로직을 분리합니다.
 *
 * 담당 기능:
 * - 로그인 다이얼로그
 * - API 사용량 제한 다이얼로그
 * - API 키 설정 다이얼로그
 * - Scope 마이그레이션 다이얼로그
 * - 파일 이동 다이얼로그 (Hierarchical Navigation)
 * - API 설정 다이얼로그
 */
@SuppressWarnings("UnnecessaryUnicodeEscape,TextBlockMigration")
public class GoogleDriveDialogHelper {

    /**
     * Both tags are passed together as the first two arguments of every Logger.d and Logger.e call
     * in this class, so log lines from here can be filtered by either one.
     */
    private static final String LOG_TAG1 = "GoogleDriveDialogHelper";
    private static final String LOG_TAG2 = "FM";

    // 의존성
    private final GoogleDriveFragment fragment;

    // 네비게이션 상태
    private AlertDialog currentNavigationDialog;

    // 네비게이션 아이템 데이터 클래스
    public record NavItem(String folderId, String name) {}

    // ==================== Callback Interfaces ====================

    /**
     * 폴더 계층 구조 로드 콜백
     */
    public interface FolderHierarchyCallback {
        /**
         * Receives the loaded subfolders of one folder; loadParentFolderInfo only ever builds the
         * hierarchy with a null parentFolder, so implementations should not rely on a parent being
         * present.
         */
        void onSuccess(FolderHierarchy hierarchy);
        /**
         * Receives the listFolders error text unchanged; the pickers put it straight into their
         * error toast.
         */
        void onError(String error);
    }

    /**
     * 폴더 계층 구조
     */
    public record FolderHierarchy(CloudFile parentFolder, List<CloudFile> subfolders) {
        /**
         * Compact constructor: a null subfolder list becomes a new empty ArrayList, so callers can
         * call isEmpty and sort without a null check. A non-null list is kept as passed, not
         * copied, so sorting hierarchy.subfolders() later reorders the list that listFolders
         * returned.
         */
        public FolderHierarchy {
            subfolders = subfolders == null ? new ArrayList<>() : subfolders;
        }

        /**
         * Form for a hierarchy with no parent folder; loadParentFolderInfo uses only this form,
         * for root and non-root folders alike.
         */
        public FolderHierarchy(List<CloudFile> subfolders) {
            this(null, subfolders);
        }
    }

    // ==================== Constructor ====================

    public GoogleDriveDialogHelper(GoogleDriveFragment fragment) {
        // The helper keeps no context of its own: every view, colour and string below is resolved
        // through this fragment at the moment a method runs, so the methods expect the fragment to
        // be attached and to have a context.
        this.fragment = fragment;
    }

    // ==================== Login/Logout ====================

    /**
     * 구글 로그인 다이얼로그 표시
     */
    public void showLoginDialog() {
        // Lays out, in one centred vertical LinearLayout, a 64 dp icon, a bold title, a message, a
        // card of five feature lines and two small notices, then shows them with a sign-in button
        // that runs authenticateUser.
        Logger.d(LOG_TAG1, LOG_TAG2, "showLoginDialog()");

        // 안전한 다이얼로그 레이아웃 (XML 대신 코드로 생성)
        LinearLayout layout = new LinearLayout(fragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(fragment.dpToPx(24), fragment.dpToPx(20), fragment.dpToPx(24), fragment.dpToPx(20));
        layout.setGravity(Gravity.CENTER);

        // 아이콘
        ImageView iconView = new ImageView(fragment.getContext());
        iconView.setImageResource(R.drawable.ic_add_to_drive_64px);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                fragment.dpToPx(64), fragment.dpToPx(64));
        iconParams.setMargins(0, 0, 0, fragment.dpToPx(16));
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(iconParams);
        layout.addView(iconView);

        // 제목
        TextView titleView = new TextView(fragment.getContext());
        titleView.setText(fragment.getString(R.string.text_gdrive_login_title));
        titleView.setTextSize(20);
        titleView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 0, 0, fragment.dpToPx(8));
        layout.addView(titleView);

        // 설명
        TextView messageView = new TextView(fragment.getContext());
        messageView.setText(fragment.getString(R.string.text_gdrive_login_message));
        messageView.setTextSize(14);
        messageView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, 0, 0, fragment.dpToPx(16));
        layout.addView(messageView);

        // 기능 소개 컨테이너
        LinearLayout featureContainer = new LinearLayout(fragment.getContext());
        featureContainer.setOrientation(LinearLayout.VERTICAL);
        featureContainer.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_feature_card));
        featureContainer.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        // Each string becomes one row of the card below: a bold accent bullet followed by the text
        // in secondary colour; adding an entry here adds a row with no other change needed.
        String[] features = {
            fragment.getString(R.string.text_feature_upload_download),
            fragment.getString(R.string.text_feature_create_manage_folder),
            fragment.getString(R.string.text_feature_share_move),
            fragment.getString(R.string.text_feature_privacy_protection),
            fragment.getString(R.string.text_feature_viewable_in_drive)
        };

        for (String feature : features) {
            LinearLayout itemLayout = new LinearLayout(fragment.getContext());
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.setPadding(0, fragment.dpToPx(2), 0, fragment.dpToPx(2));

            TextView bullet = new TextView(fragment.getContext());
            bullet.setText("• ");
            bullet.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
            bullet.setTextSize(14);
            bullet.setTypeface(null, Typeface.BOLD);
            itemLayout.addView(bullet);

            TextView text = new TextView(fragment.getContext());
            text.setText(feature);
            text.setTextSize(13);
            text.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            itemLayout.addView(text);

            featureContainer.addView(itemLayout);
        }
        // The card is added to the outer layout only after all rows are in it, so the rows keep
        // their 2 dp vertical padding inside the card's own 16 dp by 12 dp padding.
        layout.addView(featureContainer);

        // 보안 안내 메시지
        TextView securityMessage = new TextView(fragment.getContext());
        securityMessage.setText(fragment.getString(R.string.text_secure_oauth_login));
        securityMessage.setTextSize(11);
        securityMessage.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        securityMessage.setGravity(Gravity.CENTER);
        securityMessage.setPadding(0, fragment.dpToPx(12), 0, 0);
        layout.addView(securityMessage);

        // 구글 상표 안내 문구
        TextView googleTrademarkNotice = new TextView(fragment.getContext());
        googleTrademarkNotice.setText(fragment.getString(R.string.text_google_trademark_notice));
        googleTrademarkNotice.setTextSize(10);
        googleTrademarkNotice.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        googleTrademarkNotice.setGravity(Gravity.CENTER);
        googleTrademarkNotice.setPadding(0, fragment.dpToPx(8), 0, 0);
        layout.addView(googleTrademarkNotice);

        // Not cancelable, so Back or a tap outside does not close it and the user leaves only
        // through a button. Sign-in runs authenticateUser; cancel only dismisses and changes
        // nothing else.
        AlertDialog dialog = new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setView(layout)
                .setPositiveButton(R.string.text_login_with_google, (dialogLogin, which) -> authenticateUser())
                .setNegativeButton(android.R.string.cancel, (dialogCancel, which) -> dialogCancel.dismiss())
                .setCancelable(false)
                .create();

        // The buttons are restyled only after show() because AlertDialog creates its button views
        // while it is being shown; before that getButton returns null.
        dialog.show();

        // 버튼 색상 설정
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The null checks cover a dialog that was built without that button, so restyling never
        // throws.
        if (positiveButton != null) {
            positiveButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
            positiveButton.setTypeface(null, Typeface.BOLD);
        }

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        }
    }

    /**
     * 사용자 인증 수행
     */
    private void authenticateUser() {
        // Starts Google sign-in through the drive service after checking that the service and an
        // Activity are available.
        Logger.d(LOG_TAG1, LOG_TAG2, "authenticateUser() 사용자 인증 프로세스 시작...");

        // Without a drive service there is nothing to authenticate against, so the user gets a
        // long toast and the spinner is never started.
        if (fragment.getDriveService() == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "authenticateUser() 오류: driveService가 NULL!");
            fragment.showSafeToast(fragment.getString(R.string.text_drive_service_not_initialized), Toast.LENGTH_LONG);
            return;
        }

        // authenticate needs an Activity; when the fragment has none the method logs and returns
        // quietly, with no toast.
        if (fragment.getActivity() == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "authenticateUser() 오류: Activity가 NULL!");
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "authenticateUser() DriveService와 Activity 확인 완료, 인증 시작...");
        // Turns the pull-to-refresh spinner on as the busy indicator. This method clears it again
        // only when authenticate throws below.
        fragment.getSwipeRefreshLayout().setRefreshing(true);

        try {
            // The callback object is built with this helper instance, and the sign-in result
            // arrives through it later, not as a return value of this call.
            fragment.getDriveService().authenticate(fragment.getActivity(), new GoogleDriveDialogHelper$2(this));
            Logger.d(LOG_TAG1, LOG_TAG2, "authenticate() 메서드 호출 성공");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "authenticate() 호출 예외: " + e.getMessage());
            fragment.getSwipeRefreshLayout().setRefreshing(false);
            fragment.showSafeToast(fragment.getString(R.string.text_auth_error_msg_fmt, e.getMessage()), Toast.LENGTH_LONG);
        }
    }

    /**
     * 인증 에러 시 재시도 옵션 제공 다이얼로그
     */
    private void showAuthErrorDialog(String error) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showAuthErrorDialog()");

        // Shows the error text inside the auth-error format; retry calls authenticateUser again,
        // which repeats its checks and restarts the spinner. The dialog is cancelable, and cancel
        // or Back only dismiss it.
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.text_auth_error)
                .setMessage(fragment.getString(R.string.text_gdrive_auth_error_fmt, error))
                .setPositiveButton(R.string.text_retry, (dialog, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "사용자가 재시도 선택");
                    authenticateUser();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "사용자가 재시도 취소");
                    dialog.dismiss();
                })
                .setCancelable(true)
                .show();
    }

    /**
     * 로그아웃 다이얼로그 표시
     */
    public void showLogoutDialog() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showLogoutDialog()");
        // The account only supplies the email for the confirmation text, with the unknown label
        // when there is none. The drive service itself is used without a null check, so logout
        // should only be offered while it exists.
        GoogleSignInAccount account = fragment.getDriveService().getCurrentAccount();
        String email = account != null ? account.getEmail() : fragment.getString(R.string.text_unknown);

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.text_logout)
                .setMessage(fragment.getString(R.string.text_logout_confirm_fmt, email))
                .setPositiveButton(R.string.text_logout, (dialog, which) -> {
                    // Logout order: sign out in the service, clear the fragment's authenticated
                    // flag, empty the list adapter so no file of the old account stays on screen,
                    // toast, reset the usage text, and reopen the login dialog last.
                    fragment.getDriveService().logout();
                    fragment.setAuthenticated(false);

                    fragment.getAdapter().updateFiles(new ArrayList<>());

                    fragment.showSafeToast(fragment.getString(R.string.text_logged_out), Toast.LENGTH_SHORT);

                    // The usage view is optional, so its text is replaced only when the fragment
                    // has one.
                    if (fragment.getUsageInfoView() != null) {
                        fragment.getUsageInfoView().setText(fragment.getString(R.string.text_not_logged_in));
                    }

                    showLoginDialog();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ==================== API Usage/API Key Dialogs ====================

    /**
     * API 사용량 제한 초과 다이얼로그 표시
     */
    public void showApiKeyRegistrationDialog() {
        // Shown when API usage is exhausted. Its register button leads to the coming-soon dialog
        // named after that button, the neutral button opens the key guide, and later just
        // dismisses.
        Logger.d(LOG_TAG1, LOG_TAG2, "showApiKeyRegistrationDialog()");

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_api_usage_exceeded))
                .setMessage(fragment.getString(R.string.text_api_usage_message))
                .setPositiveButton(R.string.text_register_api_key,
                        (dialog, which) -> showComingSoonDialog(fragment.getString(R.string.text_register_api_key)))
                .setNeutralButton(R.string.text_view_guide, (dialog, which) -> showApiKeyGuide())
                .setNegativeButton(R.string.text_later, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * 계정 정보 다이얼로그 표시
     */
    public void showAccountInfoDialog() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showAccountInfoDialog()");

        // Needs a signed-in account: without one it shows the not-logged-in toast and returns
        // before reading the usage manager.
        GoogleSignInAccount account = fragment.getDriveService().getCurrentAccount();
        if (account == null) {
            fragment.showSafeToast(fragment.getString(R.string.text_not_logged_in), Toast.LENGTH_SHORT);
            return;
        }

        ApiUsageManager usageManager = fragment.getDriveService().getApiUsageManager();

        // The account format receives six values in this order: email, display name, tier name,
        // then current usage, daily limit and remaining calls, the three numbers turned into
        // strings with String.valueOf; e.g. usage 120 and limit 1000 are passed as "120" and
        // "1000".
        String info = fragment.getString(R.string.text_account_info_fmt,
            account.getEmail(),
            account.getDisplayName(),
            usageManager.getCurrentTier(),
            String.valueOf(usageManager.getCurrentUsage()),
            String.valueOf(usageManager.getDailyLimit()),
            String.valueOf(usageManager.getRemainingApiCalls())
        );

        // OK only closes; the neutral button opens the API settings menu, so the account info acts
        // as an entry to it.
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.text_account_info_title)
                .setMessage(info)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.text_manage_api, (dialog, which) -> showApiSettingsDialog())
                .show();
    }

    /**
     * 사용량 정보 표시 갱신
     */
    private void updateUserInfo(GoogleSignInAccount account) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateUserInfo()");

        // Writes email, tier, current usage and daily limit into the fragment's usage view.
        // Nothing happens without a drive service or a usage view; the account must be non-null
        // because its email is read whenever the service exists.
        if (fragment.getDriveService() != null) {
            ApiUsageManager usageManager = fragment.getDriveService().getApiUsageManager();
            fragment.getString(R.string.text_login_info_fmt, account.getEmail(), usageManager.getCurrentTier());

            if (fragment.getUsageInfoView() != null) {
                String usageText = fragment.getString(R.string.text_login_usage_fmt,
                    account.getEmail(),
                    usageManager.getCurrentTier(),
                    String.valueOf(usageManager.getCurrentUsage()),
                    String.valueOf(usageManager.getDailyLimit()));
                fragment.getUsageInfoView().setText(usageText);
            }
        }
    }

    /**
     * 현재 API 키 수동 검증
     */
    private void verifyCurrentApiKeyManually() {
        Logger.d(LOG_TAG1, LOG_TAG2, "verifyCurrentApiKeyManually()");

        // The progress bar is made visible before the asynchronous check starts; the callback
        // object receives this helper, and this method does not hide the bar again.
        fragment.getProgressBar().setVisibility(View.VISIBLE);
        fragment.getDriveService().verifyCurrentApiKey(new GoogleDriveDialogHelper$5(this));
    }

    /**
     * API 키 입력 다이얼로그 표시
     */
    public void showApiKeyInputDialog() {
        // Builds a key form: a bold title, instructions, a bordered card holding a label, the
        // input and a format hint, and a hidden status line that checks the key's shape while the
        // user types.
        Logger.d(LOG_TAG1, LOG_TAG2, "showApiKeyInputDialog()");

        // 입력 레이아웃 생성
        LinearLayout layout = new LinearLayout(fragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(fragment.dpToPx(24), fragment.dpToPx(16), fragment.dpToPx(24), fragment.dpToPx(16));

        // 설명 텍스트
        TextView descView = new TextView(fragment.getContext());
        descView.setText(fragment.getString(R.string.text_api_key_input_title));
        descView.setTextSize(18);
        descView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        descView.setTypeface(null, Typeface.BOLD);
        descView.setPadding(0, 0, 0, fragment.dpToPx(8));
        layout.addView(descView);

        TextView instructionView = new TextView(fragment.getContext());
        instructionView.setText(fragment.getString(R.string.text_api_key_input_desc));
        instructionView.setTextSize(14);
        instructionView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        instructionView.setPadding(0, 0, 0, fragment.dpToPx(16));
        layout.addView(instructionView);

        // 커스텀 입력 컨테이너
        LinearLayout inputContainer = new LinearLayout(fragment.getContext());
        inputContainer.setOrientation(LinearLayout.VERTICAL);
        inputContainer.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_input_container));
        inputContainer.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        // 라벨
        TextView labelView = new TextView(fragment.getContext());
        labelView.setText(fragment.getString(R.string.text_api_key_label));
        labelView.setTextSize(12);
        labelView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        labelView.setTypeface(null, Typeface.BOLD);
        inputContainer.addView(labelView);

        // 입력 필드
        EditText apiKeyInput = new EditText(fragment.getContext());
        // Plain text input type, so the key is shown as typed rather than masked.
        apiKeyInput.setInputType(InputType.TYPE_CLASS_TEXT);
        apiKeyInput.setHint(fragment.getString(R.string.text_api_key_hint));
        apiKeyInput.setTextSize(16);
        apiKeyInput.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        apiKeyInput.setHintTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        apiKeyInput.setBackground(null); // 배경 제거
        apiKeyInput.setPadding(0, fragment.dpToPx(8), 0, fragment.dpToPx(4));

        // 커서 색상 설정 (API 29 이상)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // setTextCursorDrawable exists only from API 29, so devices below that keep the
            // theme's default cursor.
            apiKeyInput.setTextCursorDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.cursor_primary));
        }

        inputContainer.addView(apiKeyInput);

        // 형식 안내
        TextView formatHint = new TextView(fragment.getContext());
        formatHint.setText(fragment.getString(R.string.text_api_key_format_hint));
        formatHint.setTextSize(11);
        formatHint.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        formatHint.setPadding(0, fragment.dpToPx(4), 0, 0);
        inputContainer.addView(formatHint);

        layout.addView(inputContainer);

        // 상태 텍스트
        TextView statusText = new TextView(fragment.getContext());
        statusText.setTextSize(12);
        statusText.setPadding(0, fragment.dpToPx(8), 0, 0);
        // Starts hidden; only the text watcher and the validate button make it visible.
        statusText.setVisibility(View.GONE);
        layout.addView(statusText);

        // 실시간 검증
        apiKeyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on the trimmed text; first match wins: empty hides the line; a key without
                // the required prefix shows an error; a prefixed key of any length other than 39
                // shows a warning with its actual length; otherwise a success line. E.g. a
                // prefixed 12-character entry gets the length warning filled with 12.
                String key = s.toString().trim();
                if (key.isEmpty()) {
                    statusText.setVisibility(View.GONE);
                } else if (!key.startsWith("AIza")) {
                    statusText.setText(fragment.getString(R.string.text_api_key_must_start_with));
                    statusText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.error));
                    statusText.setVisibility(View.VISIBLE);
                } else if (key.length() != 39) {
                    statusText.setText(fragment.getString(R.string.text_api_key_length_fmt, key.length()));
                    statusText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.warning));
                    statusText.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText(fragment.getString(R.string.text_api_key_format_ok));
                    statusText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.success));
                    statusText.setVisibility(View.VISIBLE);
                }
            }
        });

        // The positive button gets a null listener here on purpose; its real listener is attached
        // once the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setView(layout)
                .setPositiveButton(R.string.text_validate_and_register, null)
                .setNeutralButton(R.string.text_help, (dialogHelp, which) -> showApiKeyGuide())
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // 검증 중 다이얼로그가 닫히지 않도록 표시 후 버튼 리스너 교체
        dialog.setOnShowListener(dialogShow -> {
            // getButton returns the button only after the dialog is shown, hence the
            // OnShowListener. A listener set directly on the button replaces AlertDialog's
            // built-in handler, which dismisses the dialog after every button click, so the dialog
            // stays open for empty input and during validation.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view -> {
                String key = apiKeyInput.getText().toString().trim();
                // Only emptiness blocks sending; the prefix and length messages are advisory, so a
                // key shown with a warning is still passed to validateAndRegisterApiKey.
                if (!key.isEmpty()) {
                    validateAndRegisterApiKey(key, dialog);
                } else {
                    statusText.setText(fragment.getString(R.string.text_api_key_enter_please));
                    statusText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.error));
                    statusText.setVisibility(View.VISIBLE);
                }
            });
        });

        dialog.show();
    }

    /**
     * API 키 검증 및 등록
     */
    private void validateAndRegisterApiKey(String apiKey, AlertDialog dialog) {
        // Locks the dialog before the network check: the positive button shows the validating text
        // and is disabled, and Back no longer cancels, so the same key cannot be sent twice. The
        // dialog goes to the callback object along with this helper; this method does not unlock
        // it.
        Logger.d(LOG_TAG1, LOG_TAG2, "validateAndRegisterApiKey()");

        // 로딩 UI
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(fragment.getString(R.string.text_validating));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        dialog.setCancelable(false);

        Logger.d(LOG_TAG1, LOG_TAG2, "API 키 검증 프로세스 시작");

        fragment.getDriveService().registerAndValidateApiKey(apiKey, new GoogleDriveDialogHelper$4(this, dialog));
    }

    /**
     * API 설정 다이얼로그 표시
     */
    public void showApiSettingsDialog() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showApiSettingsDialog()");

        // Returns silently without a drive service, because the usage manager and everything shown
        // here come from it.
        if (fragment.getDriveService() == null) return;

        ApiUsageManager usageManager = fragment.getDriveService().getApiUsageManager();

        String usageInfo = usageManager.getUsageInfo();
        // The title is the heading, a blank line, then the current-status format filled with the
        // usage manager's summary string.
        String title = fragment.getString(R.string.text_account_api_settings_title) + "\n\n" + fragment.getString(R.string.text_current_status_fmt, usageInfo);

        // 옵션 준비
        String[] options;
        // The menu depends on whether a user key is in use: five entries (change, remove, verify,
        // usage details, guide) with a user key, only usage details without one.
        // handleApiSettingsOption decodes the tapped index against the same two layouts.
        boolean isUserApiKey = usageManager.isUsingUserApiKey();

        if (isUserApiKey) {
            options = new String[]{
                fragment.getString(R.string.text_change_api_key),
                fragment.getString(R.string.text_remove_api_key),
                fragment.getString(R.string.text_verify_current_api_key),
                fragment.getString(R.string.text_view_usage_details),
                fragment.getString(R.string.text_api_key_guide_menu)
            };
        } else {
            options = new String[]{
                fragment.getString(R.string.text_view_usage_details)
            };
        }

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(title)
                .setItems(options, (dialog, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "옵션 선택: " + which);
                    // Only the index is passed on; the handler re-reads isUsingUserApiKey to pick
                    // the layout, so this menu and the handler must keep the same order.
                    handleApiSettingsOption(which, usageManager);
                })
                .setNegativeButton(R.string.text_close, null)
                .show();
    }

    /**
     * API 설정 옵션 처리
     */
    private void handleApiSettingsOption(int which, ApiUsageManager usageManager) {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleApiSettingsOption() - option: " + which);
        Logger.d(LOG_TAG1, LOG_TAG2, "isUsingUserApiKey: " + usageManager.isUsingUserApiKey());

        // 현재 API 키 상태를 명확히 확인
        boolean hasUserApiKey = usageManager.isUsingUserApiKey();

        // The index mapping mirrors the option arrays: with a user key 0 change, 1 remove, 2
        // verify, 3 usage details, 4 guide; without one only 0, usage details. E.g. index 2 with a
        // user key starts verifyCurrentApiKeyManually. The layout is chosen by the key state at
        // tap time, and an index with no case does nothing.
        if (hasUserApiKey) {
            Logger.d(LOG_TAG1, LOG_TAG2, "사용자 API 키 분기 진입");
            // 사용자 API 키를 사용 중인 경우
            switch (which) {
                case 0: showApiKeyInputDialog(); break; // 변경
                case 1: confirmRemoveApiKey(); break;    // 삭제
                case 2: verifyCurrentApiKeyManually(); break; // 상태 확인
                case 3: showUsageDetails(); break;       // 상세 사용량
                case 4: showApiKeyGuide(); break;        // 설정 가이드
            }
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "기본(무료) 분기 진입");
            // 기본(무료) API 사용 중인 경우
            switch (which) {
                case 0: showUsageDetails(); break;       // 상세 사용량
            }
        }
    }

    // ==================== Scope Migration ====================

    /**
     * Scope 마이그레이션 다이얼로그 표시 (기존 사용자용)
     */
    public void showScopeMigrationDialog() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showScopeMigrationDialog()");

        // Returns before building any view when the fragment has no context, since every view
        // below is created from it.
        if (fragment.getContext() == null) return;

        // 커스텀 메시지 레이아웃 생성
        LinearLayout messageLayout = new LinearLayout(fragment.getContext());
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setPadding(fragment.dpToPx(24), fragment.dpToPx(20), fragment.dpToPx(24), fragment.dpToPx(20));
        messageLayout.setGravity(Gravity.CENTER);

        // 아이콘
        ImageView iconView = new ImageView(fragment.getContext());
        iconView.setImageResource(R.drawable.ic_add_to_drive_64px);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                fragment.dpToPx(64), fragment.dpToPx(64));
        iconParams.setMargins(0, 0, 0, fragment.dpToPx(16));
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(iconParams);
        messageLayout.addView(iconView);

        // 제목
        TextView titleView = new TextView(fragment.getContext());
        titleView.setText(fragment.getString(R.string.text_scope_migration_title));
        titleView.setTextSize(20);
        titleView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 0, 0, fragment.dpToPx(12));
        messageLayout.addView(titleView);

        // 설명
        TextView messageView = new TextView(fragment.getContext());
        messageView.setText(fragment.getString(R.string.text_scope_migration_message));
        messageView.setTextSize(14);
        messageView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        messageView.setLineSpacing(0, 1.3f);
        messageView.setPadding(0, 0, 0, fragment.dpToPx(16));
        messageLayout.addView(messageView);

        // 간단한 포인트 컨테이너
        LinearLayout pointsContainer = new LinearLayout(fragment.getContext());
        pointsContainer.setOrientation(LinearLayout.VERTICAL);
        pointsContainer.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_feature_card));
        pointsContainer.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        // Three points, each drawn as a row with a bold accent check mark and secondary text, in
        // the same card style as the login dialog's feature list.
        String[] points = {
            fragment.getString(R.string.text_scope_migration_point1),
            fragment.getString(R.string.text_scope_migration_point2),
            fragment.getString(R.string.text_scope_migration_point3)
        };

        for (String point : points) {
            LinearLayout pointLayout = new LinearLayout(fragment.getContext());
            pointLayout.setOrientation(LinearLayout.HORIZONTAL);
            pointLayout.setPadding(0, fragment.dpToPx(2), 0, fragment.dpToPx(2));

            TextView bullet = new TextView(fragment.getContext());
            bullet.setText("✓ ");
            bullet.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
            bullet.setTextSize(14);
            bullet.setTypeface(null, Typeface.BOLD);
            pointLayout.addView(bullet);

            TextView pointText = new TextView(fragment.getContext());
            pointText.setText(point);
            pointText.setTextSize(13);
            pointText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            pointLayout.addView(pointText);

            pointsContainer.addView(pointLayout);
        }
        messageLayout.addView(pointsContainer);

        // 구글 계정 안내
        TextView privacyNote = new TextView(fragment.getContext());
        privacyNote.setText(fragment.getString(R.string.text_scope_migration_privacy));
        privacyNote.setTextSize(11);
        privacyNote.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        privacyNote.setGravity(Gravity.CENTER);
        privacyNote.setPadding(0, fragment.dpToPx(12), 0, 0);
        messageLayout.addView(privacyNote);

        // Not cancelable: the user must choose re-login or later; there is no way to keep the
        // current session from this dialog.
        AlertDialog dialog = new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setView(messageLayout)
                .setPositiveButton(R.string.text_scope_migration_relogin, (dialogPrimary, which) -> performScopeMigration())
                .setNegativeButton(R.string.text_later, (dialogLater, which) -> {
                    // Declining does not keep the old session: the service logs out, the
                    // fragment's authenticated flag is cleared, the migration is recorded as
                    // complete through the drive service, and the login dialog opens. The record
                    // is written after logout and before the login dialog is shown.
                    Logger.d(LOG_TAG1, LOG_TAG2, "showScopeMigrationDialog() 사용자가 나중에 선택");

                    // 즉시 로그아웃 처리
                    fragment.getDriveService().logout();
                    fragment.setAuthenticated(false);

                    // 마이그레이션 건너뛰기 기록
                    fragment.getDriveService().markScopeMigrationComplete();

                    // 로그인 다이얼로그 표시
                    showLoginDialog();
                })
                .setCancelable(false)
                .create();

        // Only the positive button is restyled, after show() because the button exists only then.
        dialog.show();

        // 버튼 색상 설정
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
            positiveButton.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Scope 마이그레이션 수행 (재로그인)
     */
    private void performScopeMigration() {
        Logger.d(LOG_TAG1, LOG_TAG2, "performScopeMigration() 시작");

        // The re-login needs both the drive service and an Activity; if either is missing it logs
        // and returns with no toast. Otherwise the spinner is turned on and migrateScope receives
        // the Activity and a callback built with this helper; this method does not turn the
        // spinner off.
        if (fragment.getDriveService() == null || fragment.getActivity() == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "performScopeMigration() driveService 또는 Activity가 null");
            return;
        }

        // 프로그레스 표시
        fragment.getSwipeRefreshLayout().setRefreshing(true);

        // 다시 로그인 시도
        fragment.getDriveService().migrateScope(fragment.getActivity(), new GoogleDriveDialogHelper$1(this));
    }

    // ==================== File Move Navigation System ====================

    /**
     * 파일 이동 다이얼로그 표시
     */
    public void showMoveDialog(CloudFile file) {
        // Entry point for moving one file: it checks the network, builds the starting history from
        // the fragment's folder stack and opens the picker at the folder the fragment is showing.
        Logger.d(LOG_TAG1, LOG_TAG2, "showMoveDialog() - 파일: " + file.getName());

        // 네트워크 상태 확인
        if (!isNetworkAvailable()) {
            // Without a network the picker is never opened; the blocking dialog names the
            // operation with the move-file title.
            showNetworkRequiredDialog(fragment.getString(R.string.text_move_file_title));
            return;
        }

        // 폴더 스택 기반 네비게이션 히스토리 생성
        List<NavItem> navigationHistory = buildNavigationHistoryFromStack();

        // The start folder id and name come from the fragment, not from the file, so the picker
        // opens where the user is browsing.
        Logger.d(LOG_TAG1, LOG_TAG2, "시작 위치: " + fragment.getCurrentFolderName() + " (ID: " + fragment.getCurrentFolderId() + ")");
        Logger.d(LOG_TAG1, LOG_TAG2, "초기 히스토리:");
        for (NavItem nav : navigationHistory) {
            Logger.d(LOG_TAG1, LOG_TAG2, "  > " + nav.name);
        }

        // 계층적 네비게이션 방식 사용
        showHierarchicalNavigationDialog(file, fragment.getCurrentFolderId(), fragment.getCurrentFolderName(), navigationHistory);
    }

    /**
     * MyDrive → CloudFolder1 → CloudFolder2 네비게이션 히스토리 생성
     */
    private List<NavItem> buildNavigationHistory() {
        // Copies every folder-stack entry except the last into NavItems, in stack order, so a
        // stack [X, A, B] gives [X, A] and a one-entry stack gives an empty list. A null or empty
        // stack also yields an empty list.
        List<NavItem> history = new ArrayList<>();

        if (fragment.getFolderStack() != null && !fragment.getFolderStack().isEmpty()) {
            for (int i = 0; i < fragment.getFolderStack().size() - 1; i++) { // 현재 폴더 제외
                GoogleDriveFragment.FolderInfo folderInfo = fragment.getFolderStack().get(i);
                history.add(new NavItem(folderInfo.getId(), folderInfo.getName()));
                Logger.d(LOG_TAG1, LOG_TAG2, "히스토리 추가: " + folderInfo.getName());
            }
        }

        return history;
    }

    /**
     * folderStack에서 네비게이션 히스토리 생성
     */
    private List<NavItem> buildNavigationHistoryFromStack() {
        // Unlike buildNavigationHistory, this keeps every stack entry, the last one included, in
        // stack order, e.g. a stack [X, A] gives [X, A].
        List<NavItem> history = new ArrayList<>();

        // folderStack을 기반으로 네비게이션 히스토리 구성
        List<GoogleDriveFragment.FolderInfo> stack = fragment.getFolderStack();
        if (stack != null && !stack.isEmpty()) {
            // folderStack의 모든 폴더를 히스토리에 추가
            for (GoogleDriveFragment.FolderInfo folderInfo : stack) {
                history.add(new NavItem(folderInfo.getId(), folderInfo.getName()));
                Logger.d(LOG_TAG1, LOG_TAG2, "스택에서 히스토리 추가: " + folderInfo.getName());
            }
        }

        // root가 있으면 추가 (folderStack에 없을 경우 대비)
        if (history.isEmpty() && !fragment.getCurrentFolderId().equals("root")) {
            // With an empty stack and a folder other than root, the history is seeded with root
            // under the My Drive label so parent navigation has a target; at root with an empty
            // stack the list stays empty. getCurrentFolderId must not be null here because equals
            // is called on it.
            history.add(new NavItem("root", fragment.getString(R.string.text_my_drive)));
            Logger.d(LOG_TAG1, LOG_TAG2, "root를 히스토리 시작점으로 추가");
        }

        return history;
    }

    // ==================== System Folder Navigation Implementation ====================

    /**
     * 계층적 네비게이션 다이얼로그 표시 (Windows/Linux 시스템 스타일)
     */
    private void showHierarchicalNavigationDialog(CloudFile file, String currentFolderId, String currentFolderName, List<NavItem> navigationHistory) {
        // Every navigation step of the single-file picker comes through here: it closes the picker
        // on screen, shows a non-cancelable loading dialog, loads the folder's subfolders and then
        // builds a fresh picker for that folder.
        Logger.d(LOG_TAG1, LOG_TAG2, "showHierarchicalNavigationDialog()");
        Logger.d(LOG_TAG1, LOG_TAG2, "현재 폴더: " + currentFolderName + " (ID: " + currentFolderId + ")");
        Logger.d(LOG_TAG1, LOG_TAG2, "파일 위치: " + file.getName() + " (Parent: " + file.getParentId() + ")");
        Logger.d(LOG_TAG1, LOG_TAG2, "네비게이션 히스토리:");
        for (NavItem nav : navigationHistory) {
            Logger.d(LOG_TAG1, LOG_TAG2, "  - " + nav.name + " (ID: " + nav.folderId + ")");
        }

        // 기존 다이얼로그가 있으면 먼저 닫기
        if (currentNavigationDialog != null && currentNavigationDialog.isShowing()) {
            // currentNavigationDialog is the only reference to the picker, so dismissing it here
            // keeps one picker of this flow on screen while the next one loads; the field is
            // overwritten when the new picker is built.
            currentNavigationDialog.dismiss();
        }

        // 로딩 다이얼로그 표시
        AlertDialog loadingDialog = createLoadingDialog(fragment.getString(R.string.text_browsing_folders));
        // The loading dialog is local to this call and cannot be cancelled by the user, so only
        // the two callbacks below close it.
        loadingDialog.show();

        // 현재 폴더의 계층 구조 로드 (하위 폴더만)
        loadFolderHierarchy(currentFolderId, new FolderHierarchyCallback() {
            @Override
            public void onSuccess(FolderHierarchy hierarchy) {
                // The load can finish after the fragment is detached; the callback then returns
                // before touching any view or string.
                if (!fragment.isAdded()) return;

                // The loading dialog closes before the new picker is built, so the two never
                // overlap.
                loadingDialog.dismiss();
                showHierarchicalDialog(file, currentFolderId, currentFolderName, hierarchy, navigationHistory);
            }

            @Override
            public void onError(String error) {
                // The same detach guard on failure; an error closes the loading dialog and shows a
                // toast with the service text, and no picker is left open because the previous one
                // was dismissed before loading.
                if (!fragment.isAdded()) return;

                loadingDialog.dismiss();
                fragment.showSafeToast(fragment.getString(R.string.text_error_loading_folders, error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 폴더 계층 구조 로드
     */
    private void loadFolderHierarchy(String folderId, FolderHierarchyCallback callback) {
        // Two-stage load: listFolders returns the direct subfolders, then loadParentFolderInfo
        // wraps them into a FolderHierarchy for the callback. A listFolders error is passed
        // straight to the caller's onError with the service's text.
        Logger.d(LOG_TAG1, LOG_TAG2, "loadFolderHierarchy() - Loading subfolders for: " + folderId);

        // 현재 폴더의 하위 폴더만 로드
        fragment.getDriveService().listFolders(folderId, new CloudService.CloudCallback<List<CloudFile>>() {
            @Override
            public void onSuccess(List<CloudFile> subfolders) {
                // The subfolder list is logged by count and then one line per folder; it must be
                // non-null here because size() is called on it.
                Logger.d(LOG_TAG1, LOG_TAG2, "Successfully loaded " + subfolders.size() + " subfolders for: " + folderId);
                for (CloudFile subfolder : subfolders) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "  - Subfolder: " + subfolder.getName() + " (ID: " + subfolder.getId() + ")");
                }
                loadParentFolderInfo(folderId, subfolders, callback);
            }

            @Override
            public void onError(String error) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Failed to load subfolders for: " + folderId + ", Error: " + error);
                callback.onError(error);
            }
        });
    }

    /**
     * 부모 폴더 정보 로드
     */
    private void loadParentFolderInfo(String currentFolderId, List<CloudFile> subfolders, FolderHierarchyCallback callback) {
        // Both branches build the same hierarchy with no parent folder: at root there is none, and
        // elsewhere the parent is not looked up. The callback runs synchronously on whatever
        // thread delivered the listFolders result.
        Logger.d(LOG_TAG1, LOG_TAG2, "loadParentFolderInfo()");

        // root 폴더인 경우 부모가 없음
        if ("root".equals(currentFolderId)) {
            FolderHierarchy hierarchy = new FolderHierarchy(subfolders);
            callback.onSuccess(hierarchy);
            return;
        }

        // 부모 폴더 정보는 별도로 필요 없으므로 빈 정보로 처리
        FolderHierarchy hierarchy = new FolderHierarchy(subfolders);
        callback.onSuccess(hierarchy);
    }

    /**
     * 계층적 네비게이션 다이얼로그 UI 표시 (네비게이션 히스토리 지원)
     */
    private void showHierarchicalDialog(CloudFile file, String currentFolderId, String currentFolderName, FolderHierarchy hierarchy, List<NavItem> navigationHistory) {
        // Builds the single-file picker for one folder: a file header with the browsing location,
        // a breadcrumb, a divider and a scroll area of options, then stores the new dialog in
        // currentNavigationDialog.
        Logger.d(LOG_TAG1, LOG_TAG2, "showHierarchicalDialog()");

        LinearLayout layout = new LinearLayout(fragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(fragment.dpToPx(16), fragment.dpToPx(8), fragment.dpToPx(16), fragment.dpToPx(8));

        // 파일 헤더
        View headerView = createMoveFileHeaderWithLocation(file, currentFolderName);
        layout.addView(headerView);

        // 네비게이션 브레드크럼 (네비게이션 히스토리 표시)
        View breadcrumbView = createBreadcrumbNavigation(navigationHistory, currentFolderName);
        layout.addView(breadcrumbView);

        // 디바이더
        View divider1 = createDivider();
        layout.addView(divider1);

        // 폴더 옵션들을 담을 스크롤 뷰
        ScrollView scrollView = new ScrollView(fragment.getContext());
        // A fixed 350 dp height keeps the dialog the same size whatever the number of subfolders;
        // longer lists scroll inside it.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            fragment.dpToPx(350)
        );
        scrollView.setLayoutParams(scrollParams);

        LinearLayout optionsLayout = new LinearLayout(fragment.getContext());
        optionsLayout.setOrientation(LinearLayout.VERTICAL);
        optionsLayout.setPadding(fragment.dpToPx(8), fragment.dpToPx(8), fragment.dpToPx(8), fragment.dpToPx(8));

        // "root" is the id the Drive API accepts for the top of My Drive; it is compared by string
        // against folder and parent ids.
        String rootId = "root";

        // 상위 폴더로 이동 (root가 아닌 경우)
        if (!currentFolderId.equals(rootId)) {
            // At root there is no parent option at all; elsewhere it pops the history through
            // navigateToParent, followed by a separator.
            View parentOption = createParentFolderOption();
            parentOption.setOnClickListener(v -> navigateToParent(file, navigationHistory));
            optionsLayout.addView(parentOption);

            // 디바이더
            View divider = createSeparator();
            optionsLayout.addView(divider);
        }

        // 현재 폴더로 이동 (파일이 이미 있는 폴더가 아닌 경우만)
        String fileParentId = file.getParentId() != null ? file.getParentId() : rootId;
        // A file with no parent id counts as sitting in root. Moving here is offered only when the
        // shown folder differs from that parent: a file in A while browsing A gets the explanatory
        // text instead, while browsing A's subfolder B offers moving into B.
        if (!currentFolderId.equals(fileParentId)) {
            View moveHereOption = createMoveHereOption(currentFolderName);
            moveHereOption.setOnClickListener(v -> confirmAndExecuteMove(file, currentFolderId, currentFolderName));
            optionsLayout.addView(moveHereOption);

            // 디바이더
            View divider = createSeparator();
            optionsLayout.addView(divider);
        } else {
            // 현재 위치에서는 이동할 수 없음을 안내
            TextView notAvailableText = new TextView(fragment.getContext());
            notAvailableText.setText(fragment.getString(R.string.text_file_current_location));
            notAvailableText.setTextSize(13);
            notAvailableText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
            notAvailableText.setGravity(Gravity.CENTER);
            notAvailableText.setPadding(fragment.dpToPx(16), fragment.dpToPx(8), fragment.dpToPx(16), fragment.dpToPx(8));
            optionsLayout.addView(notAvailableText);

            View divider = createSeparator();
            optionsLayout.addView(divider);
        }

        // 하위 폴더들 (이동할 파일 자신 제외)
        List<CloudFile> subfolders = hierarchy.subfolders();
        // An empty list shows a centred placeholder; otherwise a bold header and the subfolders
        // sorted by name, ignoring case.
        if (subfolders.isEmpty()) {
            TextView noSubfoldersText = new TextView(fragment.getContext());
            noSubfoldersText.setText(fragment.getString(R.string.text_no_subfolders));
            noSubfoldersText.setTextSize(13);
            noSubfoldersText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
            noSubfoldersText.setGravity(Gravity.CENTER);
            noSubfoldersText.setPadding(fragment.dpToPx(16), fragment.dpToPx(24), fragment.dpToPx(16), fragment.dpToPx(24));
            optionsLayout.addView(noSubfoldersText);
        } else {
            // 하위 폴더 헤더
            TextView subfolderHeader = new TextView(fragment.getContext());
            subfolderHeader.setText(fragment.getString(R.string.text_subfolders_header));
            subfolderHeader.setTextSize(12);
            subfolderHeader.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            subfolderHeader.setTypeface(null, Typeface.BOLD);
            subfolderHeader.setPadding(fragment.dpToPx(12), fragment.dpToPx(8), fragment.dpToPx(12), fragment.dpToPx(4));
            optionsLayout.addView(subfolderHeader);

            // Sorts the hierarchy's list in place, so the list that listFolders returned is
            // reordered as well; e.g. [beta, Alpha, gamma] becomes [Alpha, beta, gamma].
            subfolders.sort((first, second) -> first.getName().compareToIgnoreCase(second.getName()));

            for (CloudFile folder : subfolders) {
                // 파일 자신은 목록에서 제외
                if (!folder.getId().equals(file.getId())) {
                    // The item being moved is left out of its own parent's listing, so a folder
                    // cannot be picked as its own destination from this level.
                    View folderOption = createSubfolderOption(folder);
                    // Tapping a subfolder pushes the shown folder onto a copy of the history and
                    // reloads the picker at that subfolder through navigateToSubfolder.
                    folderOption.setOnClickListener(v -> navigateToSubfolder(file, folder, currentFolderId, currentFolderName, navigationHistory));
                    optionsLayout.addView(folderOption);
                }
            }
        }

        scrollView.addView(optionsLayout);
        layout.addView(scrollView);

        // 다이얼로그 표시
        currentNavigationDialog = new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setTitle(fragment.getString(R.string.text_browse_folder_title_fmt, currentFolderName))
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // Cancel clears the field so later code does not dismiss or reuse a closed
                    // dialog; the builder button dismisses the dialog itself.
                    currentNavigationDialog = null;
                })
                .create();

        // The picker has no positive button; a move starts only from the move-here option and its
        // confirmation.
        currentNavigationDialog.show();
    }

    /**
     * Alternative picker built from an already loaded subfolder list and reached through
     * showFolderNavigationDialog. Unlike showHierarchicalDialog it compares with the fragment's
     * current folder instead of the file's parent, has its own back and new-folder buttons, and
     * does not store its dialog in currentNavigationDialog.
     */
    private void showNavigationDialog(CloudFile file, String parentFolderId, String parentFolderName, List<CloudFile> subfolders, List<NavItem> navigationHistory) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showNavigationDialog()");

        LinearLayout layout = new LinearLayout(fragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(fragment.dpToPx(16), fragment.dpToPx(8), fragment.dpToPx(16), fragment.dpToPx(8));

        // 이동할 파일 정보 표시
        View fileHeader = createMoveFileHeader(file);
        layout.addView(fileHeader);

        // 네비게이션 경로 표시
        View navigationPath = createNavigationPath(navigationHistory, parentFolderName);
        layout.addView(navigationPath);

        // 구분선
        View divider = new View(fragment.getContext());
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, fragment.dpToPx(1));
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.border_light));
        layout.addView(divider);

        // 폴더 목록 컨테이너
        ScrollView scrollView = new ScrollView(fragment.getContext());
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, fragment.dpToPx(300));
        scrollView.setLayoutParams(scrollParams);

        LinearLayout folderList = new LinearLayout(fragment.getContext());
        folderList.setOrientation(LinearLayout.VERTICAL);
        folderList.setPadding(fragment.dpToPx(8), fragment.dpToPx(8), fragment.dpToPx(8), fragment.dpToPx(8));

        // "현재 위치로 이동" 옵션 (현재 폴더와 같지 않을 때만)
        if (!"root".equals(parentFolderId) && !parentFolderId.equals(fragment.getCurrentFolderId())) {
            // Offered for a non-root folder only when it is not the folder the fragment shows, so
            // the fragment's own folder is never offered as a target.
            View moveHereOption = createMoveHereOption(parentFolderName);
            moveHereOption.setOnClickListener(v -> confirmAndExecuteMove(file, parentFolderId, parentFolderName));
            folderList.addView(moveHereOption);

            // 구분선
            View separator = createSeparator();
            folderList.addView(separator);
        }

        // "홈으로 이동" 옵션 (루트 폴더이고 현재 폴더와 같지 않을 때만)
        if ("root".equals(parentFolderId) && !parentFolderId.equals(fragment.getCurrentFolderId())) {
            // At root the target is root under the My Drive label, offered unless the fragment
            // already shows root.
            View homeOption = createMoveHereOption(fragment.getString(R.string.text_my_drive));
            homeOption.setOnClickListener(v -> confirmAndExecuteMove(file, "root", fragment.getString(R.string.text_my_drive)));
            folderList.addView(homeOption);

            // A separator follows the home option only when subfolder rows come after it.
            if (!subfolders.isEmpty()) {
                View separator = createSeparator();
                folderList.addView(separator);
            }
        }

        // 하위 폴더들
        if (subfolders.isEmpty()) {
            TextView noFoldersText = new TextView(fragment.getContext());
            noFoldersText.setText(fragment.getString(R.string.text_no_subfolders));
            noFoldersText.setTextSize(13);
            noFoldersText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
            noFoldersText.setGravity(Gravity.CENTER);
            noFoldersText.setPadding(fragment.dpToPx(16), fragment.dpToPx(24), fragment.dpToPx(16), fragment.dpToPx(24));
            folderList.addView(noFoldersText);
        } else {
            // 하위 폴더들을 이름순으로 정렬
            subfolders.sort((first, second) -> first.getName().compareToIgnoreCase(second.getName()));

            for (CloudFile folder : subfolders) {
                // 이동할 파일 자신과 현재 폴더는 제외
                if (!folder.getId().equals(file.getId()) && !folder.getId().equals(fragment.getCurrentFolderId())) {
                    // Skips the item being moved and the fragment's current folder, so neither can
                    // be browsed into from this list.
                    View folderOption = createNavigationFolderOption(folder);
                    folderOption.setOnClickListener(v -> {
                        // 현재 폴더 정보를 네비게이션 히스토리에 추가
                        List<NavItem> newHistory = new ArrayList<>(navigationHistory);
                        // Pushes the folder shown now before opening the tapped one, e.g. history
                        // [root] at A, tapping B opens B with [root, A]. The history is copied
                        // first so this dialog's own list is left unchanged.
                        newHistory.add(new NavItem(parentFolderId, parentFolderName));
                        showFolderNavigationDialog(file, folder.getId(), folder.getName(), newHistory);
                    });
                    folderList.addView(folderOption);
                }
            }
        }

        scrollView.addView(folderList);
        layout.addView(scrollView);

        // 액션 버튼들
        View actionButtons = createActionButtons(file, navigationHistory);
        // Back and new-folder buttons sit below the scroll area, outside the dialog's own button
        // bar.
        layout.addView(actionButtons);

        // A fresh dialog is built on every call; dialogs of this kind shown earlier are not
        // dismissed by this method.
        AlertDialog dialog = new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setTitle(fragment.getString(R.string.text_move_folder_title_fmt, parentFolderName))
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        dialog.show();
    }

    /**
     * 이동할 파일 정보 헤더 생성
     */
    private LinearLayout createMoveFileHeader(CloudFile file) {
        // Horizontal header: a 32 dp icon, the folder drawable for folders or a file-colour tinted
        // MIME icon for files, then the bold single-line name over either the folder label or the
        // formatted size.
        Logger.d(LOG_TAG1, LOG_TAG2, "createMoveFileHeader()");

        LinearLayout headerLayout = new LinearLayout(fragment.getContext());
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_move_file_header));
        headerLayout.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);

        // 파일 아이콘
        ImageView iconView = new ImageView(fragment.getContext());
        if (file.isFolder()) {
            iconView.setImageResource(R.drawable.folder02_48);
        } else {
            iconView.setImageResource(getFileTypeIcon(file.getMimeType()));
            iconView.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.file_color));
        }
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(fragment.dpToPx(32), fragment.dpToPx(32));
        iconParams.setMargins(0, 0, fragment.dpToPx(12), 0);
        iconView.setLayoutParams(iconParams);
        headerLayout.addView(iconView);

        // 파일 정보
        LinearLayout infoLayout = new LinearLayout(fragment.getContext());
        infoLayout.setOrientation(LinearLayout.VERTICAL);

        TextView nameView = new TextView(fragment.getContext());
        nameView.setText(file.getName());
        nameView.setTextSize(14);
        nameView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        nameView.setTypeface(null, Typeface.BOLD);
        // Long names are cut with an ellipsis on one line, so the header height stays fixed.
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        infoLayout.addView(nameView);

        TextView detailView = new TextView(fragment.getContext());
        detailView.setText(file.isFolder() ? fragment.getString(R.string.text_folder) : file.getFormattedSize());
        detailView.setTextSize(12);
        detailView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        infoLayout.addView(detailView);

        headerLayout.addView(infoLayout);
        return headerLayout;
    }

    /**
     * 이동할 파일 정보 헤더 생성 (현재 탐색 위치 포함)
     */
    private LinearLayout createMoveFileHeaderWithLocation(CloudFile file, String currentLocation) {
        // Same file row as createMoveFileHeader, stacked in a vertical block over a line naming
        // the folder being browsed.
        Logger.d(LOG_TAG1, LOG_TAG2, "createMoveFileHeaderWithLocation()");

        LinearLayout headerLayout = new LinearLayout(fragment.getContext());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_move_file_header));
        headerLayout.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        // 파일 정보 행
        LinearLayout fileRow = new LinearLayout(fragment.getContext());
        fileRow.setOrientation(LinearLayout.HORIZONTAL);
        fileRow.setGravity(Gravity.CENTER_VERTICAL);

        // 파일 아이콘
        ImageView iconView = new ImageView(fragment.getContext());
        if (file.isFolder()) {
            iconView.setImageResource(R.drawable.folder02_48);
        } else {
            iconView.setImageResource(getFileTypeIcon(file.getMimeType()));
            iconView.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.file_color));
        }
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(fragment.dpToPx(32), fragment.dpToPx(32));
        iconParams.setMargins(0, 0, fragment.dpToPx(12), 0);
        iconView.setLayoutParams(iconParams);
        fileRow.addView(iconView);

        // 파일 정보
        LinearLayout infoLayout = new LinearLayout(fragment.getContext());
        infoLayout.setOrientation(LinearLayout.VERTICAL);

        TextView nameView = new TextView(fragment.getContext());
        nameView.setText(file.getName());
        nameView.setTextSize(14);
        nameView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        nameView.setTypeface(null, Typeface.BOLD);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        infoLayout.addView(nameView);

        TextView detailView = new TextView(fragment.getContext());
        detailView.setText(file.isFolder() ? fragment.getString(R.string.text_folder) : file.getFormattedSize());
        detailView.setTextSize(12);
        detailView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        infoLayout.addView(detailView);

        fileRow.addView(infoLayout);
        headerLayout.addView(fileRow);

        // 현재 탐색 위치
        TextView locationText = new TextView(fragment.getContext());
        locationText.setText(fragment.getString(R.string.text_browsing_location_fmt, currentLocation));
        locationText.setTextSize(11);
        locationText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        // The 44 dp left padding equals the 32 dp icon plus its 12 dp right margin, so the
        // location line starts under the file name.
        locationText.setPadding(fragment.dpToPx(44), fragment.dpToPx(4), 0, 0);
        headerLayout.addView(locationText);

        return headerLayout;
    }

    /**
     * MIME 타입에 맞는 파일 아이콘 반환
     */
    private int getFileTypeIcon(String mimeType) {
        // A null MIME type gets the generic icon. Tests run top to bottom and the first match
        // wins: prefix tests for image, video and audio, then substring tests, e.g. "text/plain"
        // contains "text" and gets the document icon, and a type containing both "document" and
        // "spreadsheet" gets the document icon because that test comes first.
        if (mimeType == null) {
            return R.drawable.ic_file;
        }
        if (mimeType.startsWith("image/")) {
            return R.drawable.ic_image;
        }
        if (mimeType.startsWith("video/")) {
            return R.drawable.ic_video;
        }
        if (mimeType.startsWith("audio/")) {
            return R.drawable.ic_audio;
        }
        if (mimeType.contains("pdf")) {
            return R.drawable.ic_pdf;
        }
        if (mimeType.contains("document") || mimeType.contains("text")) {
            return R.drawable.ic_document;
        }
        if (mimeType.contains("spreadsheet")) {
            return R.drawable.ic_spreadsheet;
        }
        if (mimeType.contains("presentation")) {
            return R.drawable.ic_presentation;
        }
        if (mimeType.contains("zip") || mimeType.contains("archive")) {
            return R.drawable.ic_archive;
        }
        // Anything unmatched, such as application/octet-stream, falls back to the generic file
        // icon.
        return R.drawable.ic_file;
    }

    /**
     * 네비게이션 경로 표시 생성
     */
    private LinearLayout createNavigationPath(List<NavItem> navigationHistory, String currentFolderName) {
        // Builds a one-row path: home icon, then each history name with chevrons, then the current
        // folder in bold accent, all inside a horizontal scroll view without a scroll bar.
        Logger.d(LOG_TAG1, LOG_TAG2, "createNavigationPath()");

        LinearLayout pathLayout = new LinearLayout(fragment.getContext());
        pathLayout.setOrientation(LinearLayout.HORIZONTAL);
        pathLayout.setPadding(fragment.dpToPx(12), fragment.dpToPx(8), fragment.dpToPx(12), fragment.dpToPx(8));
        pathLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_navigation_path));

        // Home 아이콘
        ImageView homeIcon = new ImageView(fragment.getContext());
        homeIcon.setImageResource(R.drawable.ic_home);
        homeIcon.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(fragment.dpToPx(16), fragment.dpToPx(16));
        homeParams.setMargins(0, 0, fragment.dpToPx(8), 0);
        homeParams.gravity = Gravity.CENTER_VERTICAL;
        homeIcon.setLayoutParams(homeParams);
        pathLayout.addView(homeIcon);

        // 경로 텍스트
        HorizontalScrollView pathScroll = new HorizontalScrollView(fragment.getContext());
        pathScroll.setHorizontalScrollBarEnabled(false);

        LinearLayout pathItems = new LinearLayout(fragment.getContext());
        pathItems.setOrientation(LinearLayout.HORIZONTAL);

        // 네비게이션 히스토리를 경로로 표시
        for (int i = 0; i < navigationHistory.size(); i++) {
            NavItem historyItem = navigationHistory.get(i);

            // Inside the loop the history is non-empty, so this test holds on every pass and each
            // history entry, the first included, is preceded by a chevron; e.g. history [My Drive,
            // A] at B reads home › Home › A › B.
            if (i > 0 || navigationHistory.size() > 0) {
                // 구분자 추가
                ImageView separator = new ImageView(fragment.getContext());
                separator.setImageResource(R.drawable.ic_chevron_right);
                separator.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
                LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(fragment.dpToPx(12), fragment.dpToPx(12));
                sepParams.setMargins(fragment.dpToPx(4), 0, fragment.dpToPx(4), 0);
                sepParams.gravity = Gravity.CENTER_VERTICAL;
                separator.setLayoutParams(sepParams);
                pathItems.addView(separator);
            }

            // 히스토리 아이템
            TextView pathText = new TextView(fragment.getContext());
            // An entry whose name equals the My Drive string is shown with the Home label; other
            // names appear as they are, ellipsized in the middle.
            pathText.setText(historyItem.name.equals(fragment.getString(R.string.text_my_drive)) ? fragment.getString(R.string.text_home) : historyItem.name);
            pathText.setTextSize(12);
            pathText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            pathText.setMaxLines(1);
            pathText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            pathItems.addView(pathText);
        }

        // 현재 폴더 앞 구분자
        if (!navigationHistory.isEmpty() || !currentFolderName.equals(fragment.getString(R.string.text_my_drive))) {
            // 구분자 추가
            ImageView separator = new ImageView(fragment.getContext());
            // A chevron precedes the current folder when there is history or the current name is
            // not My Drive; at My Drive with empty history the name follows the home icon
            // directly.
            separator.setImageResource(R.drawable.ic_chevron_right);
            separator.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
            LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(fragment.dpToPx(12), fragment.dpToPx(12));
            sepParams.setMargins(fragment.dpToPx(4), 0, fragment.dpToPx(4), 0);
            sepParams.gravity = Gravity.CENTER_VERTICAL;
            separator.setLayoutParams(sepParams);
            pathItems.addView(separator);
        }

        // 현재 폴더 추가
        TextView currentText = new TextView(fragment.getContext());
        currentText.setText(currentFolderName);
        currentText.setTextSize(12);
        currentText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        currentText.setTypeface(null, Typeface.BOLD);
        currentText.setMaxLines(1);
        currentText.setEllipsize(TextUtils.TruncateAt.END);
        pathItems.addView(currentText);

        pathScroll.addView(pathItems);
        // Zero width with weight 1 lets the scroll view take all the row width left after the home
        // icon.
        pathScroll.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        pathLayout.addView(pathScroll);

        return pathLayout;
    }

    /**
     * 네비게이션 폴더 옵션 생성
     */
    private View createNavigationFolderOption(CloudFile folder) {
        // Clickable, focusable row with a 24 dp folder icon, a name that fills the free width and
        // a chevron; the caller attaches the click listener.
        Logger.d(LOG_TAG1, LOG_TAG2, "createNavigationFolderOption()");

        LinearLayout optionLayout = new LinearLayout(fragment.getContext());
        optionLayout.setOrientation(LinearLayout.HORIZONTAL);
        optionLayout.setPadding(fragment.dpToPx(12), fragment.dpToPx(10), fragment.dpToPx(12), fragment.dpToPx(10));
        optionLayout.setGravity(Gravity.CENTER_VERTICAL);
        optionLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_folder_option));
        optionLayout.setClickable(true);
        optionLayout.setFocusable(true);

        // 폴더 아이콘
        ImageView folderIcon = new ImageView(fragment.getContext());
        folderIcon.setImageResource(R.drawable.folder02_48);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(fragment.dpToPx(24), fragment.dpToPx(24));
        iconParams.setMargins(0, 0, fragment.dpToPx(12), 0);
        folderIcon.setLayoutParams(iconParams);
        optionLayout.addView(folderIcon);

        // 폴더 이름
        TextView nameView = new TextView(fragment.getContext());
        nameView.setText(folder.getName());
        nameView.setTextSize(14);
        nameView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        optionLayout.addView(nameView);

        // 화살표 아이콘
        ImageView arrowIcon = new ImageView(fragment.getContext());
        arrowIcon.setImageResource(R.drawable.ic_chevron_right);
        arrowIcon.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(fragment.dpToPx(16), fragment.dpToPx(16));
        arrowIcon.setLayoutParams(arrowParams);
        optionLayout.addView(arrowIcon);

        return optionLayout;
    }

    /**
     * 액션 버튼들 생성
     */
    private LinearLayout createActionButtons(CloudFile file, List<NavItem> navigationHistory) {
        // Builds the button row of showNavigationDialog: back only when there is history, then new
        // folder.
        Logger.d(LOG_TAG1, LOG_TAG2, "createActionButtons()");

        LinearLayout buttonsLayout = new LinearLayout(fragment.getContext());
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(8));
        buttonsLayout.setGravity(Gravity.CENTER);

        // 뒤로 버튼 (히스토리가 있는 경우)
        if (!navigationHistory.isEmpty()) {
            Button backButton = new Button(fragment.getContext());
            backButton.setText(fragment.getString(R.string.text_back));
            backButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            backButton.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_button_outline));
            backButton.setPadding(fragment.dpToPx(16), fragment.dpToPx(8), fragment.dpToPx(16), fragment.dpToPx(8));
            backButton.setOnClickListener(v -> {
                // Back pops the last history entry and opens that folder with the shortened copy,
                // e.g. [root, A] at B reopens A with [root].
                if (!navigationHistory.isEmpty()) {
                    NavItem lastFolder = navigationHistory.get(navigationHistory.size() - 1);
                    List<NavItem> newHistory = new ArrayList<>(navigationHistory);
                    newHistory.remove(newHistory.size() - 1);
                    showFolderNavigationDialog(file, lastFolder.folderId, lastFolder.name, newHistory);
                }
            });

            LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            backParams.setMargins(0, 0, fragment.dpToPx(12), 0);
            backButton.setLayoutParams(backParams);
            buttonsLayout.addView(backButton);
        }

        // 새 폴더 버튼
        Button newFolderButton = new Button(fragment.getContext());
        newFolderButton.setText(fragment.getString(R.string.text_new_folder_with_plus));
        newFolderButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.success));
        newFolderButton.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_button_outline));
        newFolderButton.setPadding(fragment.dpToPx(16), fragment.dpToPx(8), fragment.dpToPx(16), fragment.dpToPx(8));
        // New folder opens showCreateFolderDialog, whose location text names the fragment's
        // current folder.
        newFolderButton.setOnClickListener(v -> showCreateFolderDialog());

        buttonsLayout.addView(newFolderButton);

        return buttonsLayout;
    }

    /**
     * 다중 파일 이동 다이얼로그 표시
     */
    public void showMultiFileMoveDialog(List<CloudFile> files, String startFolderId, String startFolderName) {
        // Public entry for moving several files: outside root the history starts as [root] under
        // the My Drive label, so parent navigation leads back to root; at root it starts empty.
        Logger.d(LOG_TAG1, LOG_TAG2, "showMultiFileMoveDialog() - public entry point");
        Logger.d(LOG_TAG1, LOG_TAG2, "Starting folder: " + startFolderName + " (ID: " + startFolderId + ")");

        // 초기 네비게이션 히스토리 생성
        List<NavItem> navigationHistory = new ArrayList<>();
        if (!"root".equals(startFolderId)) {
            navigationHistory.add(new NavItem("root", fragment.getString(R.string.text_my_drive)));
        }

        // 내부 메서드 호출
        showMultiFileMoveDialogInternal(files, startFolderId, startFolderName, navigationHistory);
    }

    /**
     * 다중 파일 이동 다이얼로그 내부 구현
     */
    private void showMultiFileMoveDialogInternal(List<CloudFile> files, String startFolderId, String startFolderName, List<NavItem> navigationHistory) {
        // Multi-file counterpart of showHierarchicalNavigationDialog: close the previous picker,
        // show a loading dialog, load subfolders, then build the multi-file picker.
        Logger.d(LOG_TAG1, LOG_TAG2, "showMultiFileMoveDialogInternal()");

        // 기존 다이얼로그가 있으면 닫기
        if (currentNavigationDialog != null && currentNavigationDialog.isShowing()) {
            // Same one-picker rule as the single-file flow: the previous picker closes before the
            // next folder loads.
            currentNavigationDialog.dismiss();
        }

        // 로딩 다이얼로그 표시
        AlertDialog loadingDialog = createLoadingDialog(fragment.getString(R.string.text_browsing_folders));
        loadingDialog.show();

        // 다중 선택용 폴더 계층 구조 로드
        loadFolderHierarchy(startFolderId, new FolderHierarchyCallback() {
            @Override
            public void onSuccess(FolderHierarchy hierarchy) {
                // Detach guard as in the single-file flow; the loading dialog closes before the
                // picker or the error toast appears.
                if (!fragment.isAdded()) return;

                loadingDialog.dismiss();
                showMultiFileNavigationDialog(files, startFolderId, startFolderName, hierarchy, navigationHistory);
            }

            @Override
            public void onError(String error) {
                if (!fragment.isAdded()) return;

                loadingDialog.dismiss();
                fragment.showSafeToast(fragment.getString(R.string.text_error_loading_folders, error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 다중 선택용 네비게이션 다이얼로그
     */
    private void showMultiFileNavigationDialog(List<CloudFile> files, String currentFolderId, String currentFolderName, FolderHierarchy hierarchy, List<NavItem> navigationHistory) {
        // Same layout as showHierarchicalDialog with a multi-file header; moving is offered
        // everywhere except the fragment's current folder, and every selected item is excluded
        // from the subfolder list.
        Logger.d(LOG_TAG1, LOG_TAG2, "showMultiFileNavigationDialog()");
        Logger.d(LOG_TAG1, LOG_TAG2, "Current folder: " + currentFolderName + " (ID: " + currentFolderId + ")");
        Logger.d(LOG_TAG1, LOG_TAG2, "NavHistory size: " + navigationHistory.size());

        LinearLayout layout = new LinearLayout(fragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(fragment.dpToPx(16), fragment.dpToPx(8), fragment.dpToPx(16), fragment.dpToPx(8));

        // 다중 파일 정보 헤더
        View headerView = createMultiFileMoveHeader(files, currentFolderName);
        layout.addView(headerView);

        // 네비게이션 브레드크럼 (네비게이션 히스토리 표시)
        View breadcrumbView = createBreadcrumbNavigation(navigationHistory, currentFolderName);
        layout.addView(breadcrumbView);

        // 디바이더
        View divider1 = createDivider();
        layout.addView(divider1);

        // 폴더 옵션들을 담을 스크롤 뷰
        ScrollView scrollView = new ScrollView(fragment.getContext());
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            fragment.dpToPx(350)
        );
        scrollView.setLayoutParams(scrollParams);

        LinearLayout optionsLayout = new LinearLayout(fragment.getContext());
        optionsLayout.setOrientation(LinearLayout.VERTICAL);
        optionsLayout.setPadding(fragment.dpToPx(8), fragment.dpToPx(8), fragment.dpToPx(8), fragment.dpToPx(8));

        // 상위 폴더로 이동 (root가 아닌 경우)
        if (!currentFolderId.equals("root")) {
            // Parent option, outside root only: it pops the history, or falls back to root when
            // the history is empty, through navigateToParentForMultiFiles.
            View parentOption = createParentFolderOption();
            parentOption.setOnClickListener(v -> navigateToParentForMultiFiles(files, navigationHistory, currentFolderId));
            optionsLayout.addView(parentOption);

            View divider = createSeparator();
            optionsLayout.addView(divider);
        }

        // 현재 폴더로 이동 (시작 폴더가 아닌 경우만)
        if (!currentFolderId.equals(fragment.getCurrentFolderId())) {
            // The selected files are taken to sit in the fragment's current folder, so that folder
            // gets the explanatory text and every other folder offers the move.
            View moveHereOption = createMoveHereOption(currentFolderName);
            moveHereOption.setOnClickListener(v -> confirmAndExecuteMultiFileMove(files, currentFolderId, currentFolderName));
            optionsLayout.addView(moveHereOption);

            View divider = createSeparator();
            optionsLayout.addView(divider);
        } else {
            // 시작 위치에서는 이동할 수 없음을 안내
            TextView notAvailableText = new TextView(fragment.getContext());
            notAvailableText.setText(fragment.getString(R.string.text_files_current_location));
            notAvailableText.setTextSize(13);
            notAvailableText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
            notAvailableText.setGravity(Gravity.CENTER);
            notAvailableText.setPadding(fragment.dpToPx(16), fragment.dpToPx(8), fragment.dpToPx(16), fragment.dpToPx(8));
            optionsLayout.addView(notAvailableText);

            View divider = createSeparator();
            optionsLayout.addView(divider);
        }

        // 하위 폴더들 (이동할 파일들 제외)
        List<CloudFile> subfolders = hierarchy.subfolders();
        if (subfolders.isEmpty()) {
            TextView noSubfoldersText = new TextView(fragment.getContext());
            noSubfoldersText.setText(fragment.getString(R.string.text_no_subfolders));
            noSubfoldersText.setTextSize(13);
            noSubfoldersText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
            noSubfoldersText.setGravity(Gravity.CENTER);
            noSubfoldersText.setPadding(fragment.dpToPx(16), fragment.dpToPx(24), fragment.dpToPx(16), fragment.dpToPx(24));
            optionsLayout.addView(noSubfoldersText);
        } else {
            // 하위 폴더 헤더
            TextView subfolderHeader = new TextView(fragment.getContext());
            subfolderHeader.setText(fragment.getString(R.string.text_subfolders_header));
            subfolderHeader.setTextSize(12);
            subfolderHeader.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            subfolderHeader.setTypeface(null, Typeface.BOLD);
            subfolderHeader.setPadding(fragment.dpToPx(12), fragment.dpToPx(8), fragment.dpToPx(12), fragment.dpToPx(4));
            optionsLayout.addView(subfolderHeader);

            // In-place case-insensitive sort, as in the single-file picker, so the listFolders
            // list is reordered too.
            subfolders.sort((first, second) -> first.getName().compareToIgnoreCase(second.getName()));

            for (CloudFile folder : subfolders) {
                // 이동할 파일들이 아닌 폴더만 표시
                boolean isNotTargetFile = true;
                // Each subfolder is compared by id with every selected item and hidden on a match;
                // n subfolders and m files cost up to n×m comparisons, e.g. 20 folders and 5 files
                // make at most 100.
                for (CloudFile file : files) {
                    if (folder.getId().equals(file.getId())) {
                        isNotTargetFile = false;
                        break;
                    }
                }
                if (isNotTargetFile) {
                    View folderOption = createSubfolderOption(folder);
                    folderOption.setOnClickListener(v -> navigateToSubfolderForMultiFiles(files, folder, currentFolderId, currentFolderName, navigationHistory));
                    optionsLayout.addView(folderOption);
                }
            }
        }

        scrollView.addView(optionsLayout);
        layout.addView(scrollView);

        // 다이얼로그 표시
        currentNavigationDialog = new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setTitle(fragment.getString(R.string.text_browse_folder_title_fmt, currentFolderName))
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> currentNavigationDialog = null)
                .create();

        // Stored in currentNavigationDialog so the next navigation step or a finished batch move
        // can close it; cancel clears the field.
        currentNavigationDialog.show();
    }

    /**
     * Pushes the shown folder onto a copy of the history and reloads the picker at the tapped
     * subfolder; the calling dialog's list stays unchanged.
     */
    private void navigateToSubfolderForMultiFiles(List<CloudFile> files, CloudFile folder, String currentFolderId, String currentFolderName, List<NavItem> navigationHistory) {
        Logger.d(LOG_TAG1, LOG_TAG2, "navigateToSubfolderForMultiFiles()");

        // 하위 폴더로 이동
        List<NavItem> newHistory = new ArrayList<>(navigationHistory);
        newHistory.add(new NavItem(currentFolderId, currentFolderName));

        showMultiFileMoveDialogInternal(files, folder.getId(), folder.getName(), newHistory);
    }

    /**
     * The last history entry is the folder to return to and is removed from the copy passed on,
     * e.g. [root, A] at B returns to A with [root]; an empty history falls back to root with empty
     * history. currentFolderId is only logged.
     */
    private void navigateToParentForMultiFiles(List<CloudFile> files, List<NavItem> navigationHistory, String currentFolderId) {
        Logger.d(LOG_TAG1, LOG_TAG2, "navigateToParentForMultiFiles()");
        Logger.d(LOG_TAG1, LOG_TAG2, "Current folder ID: " + currentFolderId);
        Logger.d(LOG_TAG1, LOG_TAG2, "NavHistory size: " + navigationHistory.size());

        if (!navigationHistory.isEmpty()) {
            // 가장 최근 히스토리 아이템으로 이동
            NavItem parent = navigationHistory.get(navigationHistory.size() - 1);
            List<NavItem> newHistory = new ArrayList<>(navigationHistory);
            newHistory.remove(newHistory.size() - 1);

            Logger.d(LOG_TAG1, LOG_TAG2, "Navigating back to: " + parent.name + " (ID: " + parent.folderId + ")");
            showMultiFileMoveDialogInternal(files, parent.folderId, parent.name, newHistory);
        } else {
            // root로 이동 (더 이상 히스토리가 없음)
            Logger.d(LOG_TAG1, LOG_TAG2, "No history, navigating to root");
            showMultiFileMoveDialogInternal(files, "root", fragment.getString(R.string.text_my_drive), new ArrayList<>());
        }
    }

    /**
     * 다중 파일 이동 헤더 생성 (제목 + 위치 정보)
     */
    private LinearLayout createMultiFileMoveHeader(List<CloudFile> files, String currentLocation) {
        // Vertical header: the file count as a bold title, up to three names, a remainder line,
        // then the browsing location.
        Logger.d(LOG_TAG1, LOG_TAG2, "createMultiFileMoveHeader()");

        LinearLayout headerLayout = new LinearLayout(fragment.getContext());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_move_file_header));
        headerLayout.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        // 파일 개수 제목
        TextView titleText = new TextView(fragment.getContext());
        titleText.setText(fragment.getString(R.string.text_files_to_move_fmt, files.size()));
        titleText.setTextSize(16);
        titleText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        titleText.setTypeface(null, Typeface.BOLD);
        headerLayout.addView(titleText);

        // 이동할 파일 목록 (일부만 표시)
        for (int i = 0; i < Math.min(files.size(), 3); i++) {
            // Only the first three names are listed, in the order of the files list; five files
            // list three.
            CloudFile file = files.get(i);
            TextView fileText = new TextView(fragment.getContext());
            fileText.setText("• " + file.getName());
            fileText.setTextSize(12);
            fileText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            fileText.setPadding(fragment.dpToPx(8), fragment.dpToPx(2), 0, fragment.dpToPx(2));
            fileText.setMaxLines(1);
            fileText.setEllipsize(TextUtils.TruncateAt.END);
            headerLayout.addView(fileText);
        }

        // The remainder line appears only above three files and carries the count left out: 5
        // files give 2.
        if (files.size() > 3) {
            TextView moreText = new TextView(fragment.getContext());
            moreText.setText(fragment.getString(R.string.text_and_more_fmt, files.size() - 3));
            moreText.setTextSize(12);
            moreText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
            moreText.setPadding(fragment.dpToPx(8), fragment.dpToPx(2), 0, fragment.dpToPx(2));
            headerLayout.addView(moreText);
        }

        // 현재 위치 안내 추가
        TextView locationText = new TextView(fragment.getContext());
        locationText.setText(fragment.getString(R.string.text_browsing_location_fmt, currentLocation));
        locationText.setTextSize(11);
        locationText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        locationText.setPadding(0, fragment.dpToPx(8), 0, 0);
        headerLayout.addView(locationText);

        return headerLayout;
    }

    /**
     * 다중 파일 확인 및 실행
     */
    private void confirmAndExecuteMultiFileMove(List<CloudFile> files, String targetFolderId, String targetFolderName) {
        // Asks once for the whole batch with the file count and the target name; only the move
        // button starts executeMultiFileMove.
        Logger.d(LOG_TAG1, LOG_TAG2, "confirmAndExecuteMultiFileMove()");

        String message = fragment.getString(R.string.text_confirm_multi_move_fmt, files.size(), targetFolderName);

        new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setTitle(R.string.text_confirm_move_title)
                .setMessage(message)
                .setPositiveButton(R.string.text_move, (dialog, which) -> executeMultiFileMove(files, targetFolderId, targetFolderName))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * 다중 파일 이동 실행
     */
    private void executeMultiFileMove(List<CloudFile> files, String targetFolderId, String targetFolderName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "executeMultiFileMove()");

        // Non-cancelable progress dialog; its message is replaced per file by the background loop
        // and it closes only in the final UI step.
        AlertDialog progressDialog = new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_moving_files_title))
                .setMessage(fragment.getString(R.string.text_please_wait))
                .setCancelable(false)
                .create();
        progressDialog.show();

        // The counters are atomic because the move callbacks increment them, while the final UI
        // step reads them on the main thread.
        AtomicInteger successCount = new AtomicInteger(0);
        AtomicInteger errorCount = new AtomicInteger(0);
        // Captured before the thread starts and reused in the progress text and the result toast.
        int totalFiles = files.size();

        // 백그라운드에서 실행
        new Thread(() -> {
            for (int i = 0; i < files.size(); i++) {
                CloudFile file = files.get(i);
                final int index = i + 1;

                // 진행률 업데이트
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    // Progress text is posted to the UI thread for each file, e.g. the second of
                    // five shows that file's name with "2" and "5". The attach check is repeated
                    // inside because the fragment can detach before the post runs.
                    fragment.getActivity().runOnUiThread(() -> {
                        if (!fragment.isAdded()) return;
                        progressDialog.setMessage(fragment.getString(R.string.text_moving_progress_fmt,
                                file.getName(), String.valueOf(index), String.valueOf(totalFiles)));
                    });
                }

                // 파일 이동 실행
                CountDownLatch latch = new CountDownLatch(1);

                // A new one-count latch per file makes the thread wait for that move's callback,
                // success or error, before starting the next one, so moves never overlap and run
                // in list order.
                fragment.getDriveService().moveFile(file, targetFolderId, new CloudService.CloudCallback<CloudFile>() {
                    @Override
                    public void onSuccess(CloudFile result) {
                        successCount.incrementAndGet();
                        Logger.d(LOG_TAG1, LOG_TAG2, "이동 성공: " + file.getName() + " -> " + targetFolderName);
                        latch.countDown();
                    }

                    @Override
                    public void onError(String error) {
                        errorCount.incrementAndGet();
                        Logger.e(LOG_TAG1, LOG_TAG2, "이동 실패: " + file.getName() + " - " + error);
                        latch.countDown();
                    }
                });

                // If the thread is interrupted while waiting, the interrupt flag is restored and
                // the loop stops; files not yet moved count as neither success nor error, so the
                // two counts can add up to less than the total.
                try {
                    latch.await(); // 현재 파일 이동 완료까지 대기
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            // 결과 처리
            if (fragment.isAdded() && fragment.getActivity() != null) {
                // Final step on the UI thread: close the progress dialog and any open picker, show
                // the counts, leave selection mode, then refresh the list; nothing here runs once
                // the fragment is detached.
                fragment.getActivity().runOnUiThread(() -> {
                    if (!fragment.isAdded()) return;
                    progressDialog.dismiss();
                    if (currentNavigationDialog != null && currentNavigationDialog.isShowing()) {
                        currentNavigationDialog.dismiss();
                        currentNavigationDialog = null;
                    }
                    showMultiMoveResult(successCount.get(), errorCount.get(), totalFiles, targetFolderName);
                    // Selection mode ends whatever the mix of successes and failures, before the
                    // view is refreshed.
                    fragment.exitSelectionMode();
                    fragment.refreshCurrentView();
                });
            }
        }).start();
    }

    /**
     * 다중 파일 이동 결과 표시
     */
    private void showMultiMoveResult(int successCount, int errorCount, int totalCount, String targetFolderName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showMultiMoveResult()");

        String message;
        // No errors picks the all-success format with the success count; any error picks the
        // partial format with both counts as strings, e.g. 4 moved and 1 failed gives "4", "1" and
        // the target name. totalCount does not appear in either message.
        if (errorCount == 0) {
            message = fragment.getString(R.string.text_move_all_success_fmt, successCount, targetFolderName);
        } else {
            message = fragment.getString(R.string.text_move_partial_success_fmt, String.valueOf(successCount), String.valueOf(errorCount), targetFolderName);
        }

        fragment.showSafeToast(message, Toast.LENGTH_LONG);
    }

    /**
     * 단일 파일 이동 확인
     */
    private void confirmAndExecuteMove(CloudFile file, String targetFolderId, String targetFolderName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "confirmAndExecuteMove()");

        // Single-file confirmation naming the file and the target; only the move button calls
        // executeFileMove.
        String message = fragment.getString(R.string.text_confirm_move_fmt, file.getName(), targetFolderName);

        new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setTitle(R.string.text_confirm_move_title)
                .setMessage(message)
                .setPositiveButton(R.string.text_move, (dialog, which) -> executeFileMove(file, targetFolderId, targetFolderName))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    private void executeFileMove(CloudFile file, String targetFolderId, String targetFolderName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "executeFileMove()");

        // Shared by the pickers and the simple folder list: the fragment's progress bar shows
        // during the call and is hidden on both outcomes.
        fragment.showProgressBar(true);
        fragment.getDriveService().moveFile(file, targetFolderId, new CloudService.CloudCallback<>() {
            @Override
            public void onSuccess(CloudFile movedFile) {
                fragment.showProgressBar(false);
                fragment.showSafeToast(fragment.getString(R.string.text_move_single_success_fmt, movedFile.getName(), targetFolderName),
                               Toast.LENGTH_SHORT);

                // 이동 다이얼로그를 닫고 대상 폴더로 이동
                if (currentNavigationDialog != null && currentNavigationDialog.isShowing()) {
                    // After a success any open picker is closed and forgotten and the screen
                    // switches to the target folder; on failure the picker stays open so another
                    // target can be chosen.
                    currentNavigationDialog.dismiss();
                    currentNavigationDialog = null;
                }
                navigateToFolder(targetFolderId, targetFolderName);
            }

            @Override
            public void onError(String error) {
                fragment.showProgressBar(false);
                fragment.showSafeToast(fragment.getString(R.string.text_move_failed_fmt, error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 지정한 폴더로 화면 이동 (UI 스레드)
     */
    private void navigateToFolder(String folderId, String folderName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "navigateToFolder()");

        if (fragment.isAdded() && fragment.getActivity() != null) {
            // runOnUiThread runs the change at once on the UI thread or posts it from another
            // thread; the fragment's folder id and name are set first, then loadFiles is called.
            fragment.getActivity().runOnUiThread(() -> {
                if (!fragment.isAdded()) return;

                fragment.setCurrentFolderId(folderId);
                fragment.setCurrentFolderName(folderName);
                fragment.loadFiles();
                Logger.d(LOG_TAG1, LOG_TAG2, "Navigated to folder: " + folderName + " (ID: " + folderId + ")");
            });
        }
    }

    /**
     * 열려 있는 네비게이션 다이얼로그 닫기
     */
    private void dismissAllDialogs() {
        // Closes and forgets the picker held in currentNavigationDialog; other dialogs of this
        // class are not tracked and stay open.
        if (currentNavigationDialog != null && currentNavigationDialog.isShowing()) {
            currentNavigationDialog.dismiss();
            currentNavigationDialog = null;
        }
    }

    // ==================== API Key Management ====================

    /**
     * API 키 삭제 확인
     */
    private void confirmRemoveApiKey() {
        Logger.d(LOG_TAG1, LOG_TAG2, "confirmRemoveApiKey()");

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_remove_api_key))
                .setMessage(fragment.getString(R.string.text_remove_api_key_confirmation))
                .setPositiveButton(R.string.text_delete, (dialog, which) -> {
                    // After confirmation the key is removed from the usage manager before the
                    // service is rebuilt, and the usage display is updated last so it reflects the
                    // removal.
                    fragment.getDriveService().getApiUsageManager().removeUserApiKey();
                    // Later requests go without the removed key.
                    fragment.getDriveService().refreshDriveServiceWithNewApiKey();
                    fragment.showSafeToast(fragment.getString(R.string.text_api_key_removed), Toast.LENGTH_SHORT);
                    fragment.updateUsageInfo();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * 사용량 상세 정보 표시
     */
    private void showUsageDetails() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showUsageDetails()");

        ApiUsageManager usageManager = fragment.getDriveService().getApiUsageManager();
        // Four values in order: current usage, daily limit and remaining calls as strings, then
        // the tier name.
        String details = fragment.getString(R.string.text_usage_details_info_fmt,
            String.valueOf(usageManager.getCurrentUsage()),
            String.valueOf(usageManager.getDailyLimit()),
            String.valueOf(usageManager.getRemainingApiCalls()),
            usageManager.getCurrentTier()
        );

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.text_usage_stats_title)
                .setMessage(details)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * API 사용량 경고 및 업그레이드 옵션 다이얼로그 표시
     */
    public void showUpgradeOptionsDialog(String warningMessage) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showUpgradeOptionsDialog()");

        // Shows the caller's warning text as the message; the upgrade and register buttons each
        // open the coming-soon dialog named after that button, and later only closes.
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.text_api_usage_warning_title)
                .setMessage(warningMessage)
                .setPositiveButton(R.string.text_upgrade_to_premium, (dialog, which) -> {
                    showComingSoonDialog(fragment.getString(R.string.text_upgrade_to_premium));
                })
                .setNeutralButton(R.string.text_register_api_key, (dialog, which) -> {
                    showComingSoonDialog(fragment.getString(R.string.text_register_api_key));
                })
                .setNegativeButton(R.string.text_later, null)
                .show();
    }

    private void showPremiumUpgradeDialog() {
        // Opens the coming-soon dialog named with the upgrade text.
        Logger.d(LOG_TAG1, LOG_TAG2, "showPremiumUpgradeDialog()");
        showComingSoonDialog(fragment.getString(R.string.text_upgrade_to_premium));
    }

    // ==================== Rename ====================

    /**
     * 파일/폴더 이름 변경 다이얼로그 표시 (커스텀 스타일)
     */
    public void showRenameDialog(CloudFile file) {
        // Builds a rename form with the item type in its title, the current name, a pre-filled
        // input and a live validation line.
        Logger.d(LOG_TAG1, LOG_TAG2, "showRenameDialog()");

        // 커스텀 레이아웃 생성
        LinearLayout layout = new LinearLayout(fragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(fragment.dpToPx(24), fragment.dpToPx(16), fragment.dpToPx(24), fragment.dpToPx(16));

        // 제목 라벨
        TextView titleView = new TextView(fragment.getContext());
        // The item type in the title comes from isFolder: the folder label or the file label.
        String itemType = file.isFolder() ? fragment.getString(R.string.text_folder) : fragment.getString(R.string.text_file);
        titleView.setText(fragment.getString(R.string.text_rename_title_fmt, itemType));
        titleView.setTextSize(18);
        titleView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(0, 0, 0, fragment.dpToPx(8));
        layout.addView(titleView);

        // 현재 이름 표시
        TextView originalNameView = new TextView(fragment.getContext());
        originalNameView.setText(fragment.getString(R.string.text_current_name_fmt, file.getName()));
        originalNameView.setTextSize(13);
        originalNameView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        originalNameView.setPadding(0, 0, 0, fragment.dpToPx(16));
        layout.addView(originalNameView);

        // 입력 컨테이너 (배경과 테두리 포함)
        LinearLayout inputContainer = new LinearLayout(fragment.getContext());
        inputContainer.setOrientation(LinearLayout.VERTICAL);
        inputContainer.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_input_container));
        inputContainer.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        // 입력 필드 라벨
        TextView labelView = new TextView(fragment.getContext());
        labelView.setText(fragment.getString(R.string.text_new_name));
        labelView.setTextSize(12);
        labelView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        labelView.setTypeface(null, Typeface.BOLD);
        inputContainer.addView(labelView);

        // 입력 필드
        EditText nameInput = new EditText(fragment.getContext());
        // Pre-filled with the current name; select-all on focus lets the first keystroke replace
        // it.
        nameInput.setText(file.getName());
        nameInput.setTextSize(16);
        nameInput.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        nameInput.setHintTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        nameInput.setBackground(null);
        nameInput.setPadding(0, fragment.dpToPx(8), 0, fragment.dpToPx(4));

        // 전체 선택
        nameInput.setSelectAllOnFocus(true);
        inputContainer.addView(nameInput);

        layout.addView(inputContainer);

        // 유효성 검사 메시지
        TextView validationMessage = new TextView(fragment.getContext());
        validationMessage.setTextSize(12);
        validationMessage.setPadding(0, fragment.dpToPx(8), 0, 0);
        validationMessage.setVisibility(View.GONE);
        layout.addView(validationMessage);

        // 실시간 유효성 검사
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Checked on the trimmed text, first match wins: empty (error), same as the
                // current name (neutral), containing a slash or backslash (error), longer than 100
                // characters (warning), otherwise available. E.g. 101 characters give the warning,
                // while a long name with a slash gives the slash error.
                String name = s.toString().trim();
                if (name.isEmpty()) {
                    validationMessage.setText(fragment.getString(R.string.text_enter_name_please));
                    validationMessage.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.error));
                    validationMessage.setVisibility(View.VISIBLE);
                } else if (name.equals(file.getName())) {
                    validationMessage.setText(fragment.getString(R.string.text_same_as_current_name));
                    validationMessage.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
                    validationMessage.setVisibility(View.VISIBLE);
                } else if (name.contains("/") || name.contains("\\")) {
                    validationMessage.setText(fragment.getString(R.string.text_name_cannot_contain_slashes));
                    validationMessage.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.error));
                    validationMessage.setVisibility(View.VISIBLE);
                } else if (name.length() > 100) {
                    validationMessage.setText(fragment.getString(R.string.text_name_too_long));
                    validationMessage.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.warning));
                    validationMessage.setVisibility(View.VISIBLE);
                } else {
                    validationMessage.setText(fragment.getString(R.string.text_name_available));
                    validationMessage.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.success));
                    validationMessage.setVisibility(View.VISIBLE);
                }
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setView(layout)
                .setPositiveButton(R.string.text_rename_action, (dialogRename, which) -> {
                    // The rename runs for any trimmed name that is non-empty and differs from the
                    // current one; the slash and length messages do not stop it. An empty or
                    // unchanged name just closes the dialog.
                    String newName = nameInput.getText().toString().trim();
                    if (!newName.isEmpty() && !newName.equals(file.getName())) {
                        renameFile(file, newName);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        dialog.show();

        // 포커스 및 키보드 표시
        nameInput.requestFocus();
        // The keyboard request is posted 100 ms later on the input's handler, so it runs after the
        // dialog window is shown and the field has focus; SHOW_IMPLICIT asks without forcing the
        // keyboard.
        nameInput.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    private void renameFile(CloudFile file, String newName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "renameFile()");

        // Progress bar on, rename through the service, then on success a toast with the name the
        // service returned and a refresh, or on failure an error toast; the bar is hidden in both
        // cases.
        fragment.showProgressBar(true);
        fragment.getDriveService().renameFile(file, newName, new CloudService.CloudCallback<>() {
            @Override
            public void onSuccess(CloudFile renamedFile) {
                fragment.showProgressBar(false);
                fragment.showSafeToast(fragment.getString(R.string.text_rename_success_fmt, renamedFile.getName()), Toast.LENGTH_SHORT);
                fragment.refreshCurrentView();
            }

            @Override
            public void onError(String error) {
                fragment.showProgressBar(false);
                fragment.showSafeToast(fragment.getString(R.string.text_rename_failed_fmt, error), Toast.LENGTH_SHORT);
            }
        });
    }

    // ==================== Copy ====================

    /**
     * 파일 복사 다이얼로그 표시 (커스텀 스타일)
     */
    public void showCopyDialog(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showCopyDialog()");

        // Folders are refused up front with a toast, so only files reach the copy form.
        if (file.isFolder()) {
            fragment.showSafeToast(fragment.getString(R.string.text_copy_folder_not_supported), Toast.LENGTH_SHORT);
            return;
        }

        // 커스텀 레이아웃 생성
        LinearLayout layout = new LinearLayout(fragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(fragment.dpToPx(24), fragment.dpToPx(16), fragment.dpToPx(24), fragment.dpToPx(16));

        // 제목 라벨
        TextView titleView = new TextView(fragment.getContext());
        titleView.setText(fragment.getString(R.string.text_copy_file_title));
        titleView.setTextSize(18);
        titleView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(0, 0, 0, fragment.dpToPx(8));
        layout.addView(titleView);

        // 파일 정보 컨테이너
        LinearLayout fileInfoContainer = new LinearLayout(fragment.getContext());
        fileInfoContainer.setOrientation(LinearLayout.HORIZONTAL);
        fileInfoContainer.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_info_container));
        fileInfoContainer.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        // 파일 아이콘
        ImageView fileIcon = new ImageView(fragment.getContext());
        fileIcon.setImageResource(R.drawable.ic_file);
        fileIcon.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(fragment.dpToPx(24), fragment.dpToPx(24));
        iconParams.setMargins(0, 0, fragment.dpToPx(12), 0);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        fileIcon.setLayoutParams(iconParams);
        fileInfoContainer.addView(fileIcon);

        // 파일 정보
        LinearLayout fileTextInfo = new LinearLayout(fragment.getContext());
        fileTextInfo.setOrientation(LinearLayout.VERTICAL);

        TextView filenameText = new TextView(fragment.getContext());
        filenameText.setText(file.getName());
        filenameText.setTextSize(14);
        filenameText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        filenameText.setTypeface(null, Typeface.BOLD);
        fileTextInfo.addView(filenameText);

        TextView fileDetailText = new TextView(fragment.getContext());
        fileDetailText.setText(file.getFormattedSize());
        fileDetailText.setTextSize(12);
        fileDetailText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        fileTextInfo.addView(fileDetailText);

        fileInfoContainer.addView(fileTextInfo);
        layout.addView(fileInfoContainer);

        // 간격
        View spacer = new View(fragment.getContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fragment.dpToPx(16)));
        layout.addView(spacer);

        // 입력 컨테이너 (배경과 테두리 포함)
        LinearLayout inputContainer = new LinearLayout(fragment.getContext());
        inputContainer.setOrientation(LinearLayout.VERTICAL);
        inputContainer.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_input_container));
        inputContainer.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        // 입력 필드 라벨
        TextView labelView = new TextView(fragment.getContext());
        labelView.setText(fragment.getString(R.string.text_copy_name_label));
        labelView.setTextSize(12);
        labelView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        labelView.setTypeface(null, Typeface.BOLD);
        inputContainer.addView(labelView);

        // 입력 필드
        EditText nameInput = new EditText(fragment.getContext());
        // The default name is the copy-of format around the original name, selected on focus so it
        // can be replaced at once.
        nameInput.setText(fragment.getString(R.string.text_copy_of_fmt, file.getName()));
        nameInput.setTextSize(16);
        nameInput.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        nameInput.setHintTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        nameInput.setBackground(null);
        nameInput.setPadding(0, fragment.dpToPx(8), 0, fragment.dpToPx(4));

        // 전체 선택
        nameInput.setSelectAllOnFocus(true);
        inputContainer.addView(nameInput);

        layout.addView(inputContainer);

        AlertDialog dialog = new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setView(layout)
                .setPositiveButton(R.string.text_copy_action, (dialogCopy, which) -> {
                    String newName = nameInput.getText().toString().trim();
                    // Any non-empty trimmed name is accepted, and the copy goes to the fragment's
                    // current folder, not to a chosen one.
                    if (!newName.isEmpty()) {
                        copyFile(file, fragment.getCurrentFolderId(), newName);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        dialog.show();
    }

    private void copyFile(CloudFile file, String targetFolderId, String newName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "copyFile()");

        // Same progress, toast and refresh pattern as renameFile, with the copy's returned name in
        // the success toast.
        fragment.showProgressBar(true);
        fragment.getDriveService().copyFile(file, targetFolderId, newName, new CloudService.CloudCallback<>() {
            @Override
            public void onSuccess(CloudFile copiedFile) {
                fragment.showProgressBar(false);
                fragment.showSafeToast(fragment.getString(R.string.text_copy_success_fmt, copiedFile.getName()), Toast.LENGTH_SHORT);
                fragment.refreshCurrentView();
            }

            @Override
            public void onError(String error) {
                fragment.showProgressBar(false);
                fragment.showSafeToast(fragment.getString(R.string.text_copy_failed_fmt, error), Toast.LENGTH_SHORT);
            }
        });
    }

    // ==================== Move (Simple) ====================

    /**
     * 간단한 폴더 선택 다이얼로그 표시
     */
    private void showSimpleFolderSelectionDialog(CloudFile file) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showSimpleFolderSelectionDialog()");

        // Loads only root's direct subfolders behind a non-cancelable loading dialog and hands
        // them to showFolderListDialog, so deeper folders cannot be picked here.
        AlertDialog progressDialog = new AlertDialog.Builder(fragment.getContext())
                .setMessage(fragment.getString(R.string.text_loading_folders))
                .setCancelable(false)
                .create();
        progressDialog.show();

        fragment.getDriveService().listFolders("root", new CloudService.CloudCallback<>() {
            @Override
            public void onSuccess(List<CloudFile> folders) {
                progressDialog.dismiss();
                showFolderListDialog(folders, file);
            }

            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                fragment.showSafeToast(fragment.getString(R.string.text_folder_list_load_failed_fmt, error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 폴더 목록 다이얼로그 표시
     */
    private void showFolderListDialog(List<CloudFile> folders, CloudFile fileToMove) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showFolderListDialog()");

        // The array is one longer than the folder list: index 0 is the root entry and index i+1 is
        // folder i, so 3 folders give 4 entries.
        String[] folderNames = new String[folders.size() + 1];
        folderNames[0] = fragment.getString(R.string.text_root_my_drive_with_emoji);
        for (int i = 0; i < folders.size(); i++) {
            folderNames[i + 1] = folders.get(i).getName();
        }

        String message = fragment.getString(R.string.text_select_folder_move_fmt, fileToMove.getName());

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.text_move_file_title)
                .setMessage(message)
                .setItems(folderNames, (dialog, which) -> {
                    String targetFolderId;
                    String targetFolderName;

                    // Maps the tapped index back: 0 means root under the short root label,
                    // otherwise which−1 indexes the folder list, e.g. which 3 picks
                    // folders.get(2).
                    if (which == 0) {
                        targetFolderId = "root";
                        targetFolderName = fragment.getString(R.string.text_root_short);
                    } else {
                        CloudFile selectedFolder = folders.get(which - 1);
                        targetFolderId = selectedFolder.getId();
                        targetFolderName = selectedFolder.getName();
                    }

                    // Picking the folder the fragment already shows is refused with a toast; the
                    // list dialog has already closed, as item taps always close it.
                    if (targetFolderId.equals(fragment.getCurrentFolderId())) {
                        fragment.showSafeToast(fragment.getString(R.string.text_cannot_move_to_same_folder), Toast.LENGTH_SHORT);
                        return;
                    }

                    executeFileMove(fileToMove, targetFolderId, targetFolderName);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ==================== New Folder ====================

    /**
     * 새 폴더 생성 다이얼로그 표시 (커스텀 스타일)
     */
    public void showCreateFolderDialog() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showCreateFolderDialog()");

        // 커스텀 레이아웃 생성
        LinearLayout layout = new LinearLayout(fragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(fragment.dpToPx(24), fragment.dpToPx(16), fragment.dpToPx(24), fragment.dpToPx(16));

        // 제목 라벨
        TextView titleView = new TextView(fragment.getContext());
        titleView.setText(fragment.getString(R.string.text_create_folder_title));
        titleView.setTextSize(18);
        titleView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(0, 0, 0, fragment.dpToPx(8));
        layout.addView(titleView);

        // 위치 정보 표시
        TextView locationView = new TextView(fragment.getContext());
        // The location line names the fragment's current folder, the only place this form shows as
        // the target.
        locationView.setText(fragment.getString(R.string.text_create_location_fmt, fragment.getCurrentFolderName()));
        locationView.setTextSize(13);
        locationView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
        locationView.setPadding(0, 0, 0, fragment.dpToPx(16));
        layout.addView(locationView);

        // 입력 컨테이너 (배경과 테두리 포함)
        LinearLayout inputContainer = new LinearLayout(fragment.getContext());
        inputContainer.setOrientation(LinearLayout.VERTICAL);
        inputContainer.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_input_container));
        inputContainer.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));

        // 입력 필드 라벨
        TextView labelView = new TextView(fragment.getContext());
        labelView.setText(fragment.getString(R.string.text_folder_name));
        labelView.setTextSize(12);
        labelView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        labelView.setTypeface(null, Typeface.BOLD);
        inputContainer.addView(labelView);

        // 입력 필드
        EditText nameInput = new EditText(fragment.getContext());
        nameInput.setHint(fragment.getString(R.string.text_new_folder_hint));
        nameInput.setTextSize(16);
        nameInput.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        nameInput.setHintTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        nameInput.setBackground(null);
        nameInput.setPadding(0, fragment.dpToPx(8), 0, fragment.dpToPx(4));

        // 전체 선택
        nameInput.setSelectAllOnFocus(true);
        inputContainer.addView(nameInput);

        layout.addView(inputContainer);

        // 유효성 검사 메시지
        TextView validationMessage = new TextView(fragment.getContext());
        validationMessage.setTextSize(12);
        validationMessage.setPadding(0, fragment.dpToPx(8), 0, 0);
        validationMessage.setVisibility(View.GONE);
        layout.addView(validationMessage);

        // 실시간 유효성 검사
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Live checks on the trimmed text, first match wins: empty hides the line, a slash
                // or backslash is an error, more than 100 characters a warning, otherwise
                // available.
                String name = s.toString().trim();
                if (name.isEmpty()) {
                    validationMessage.setVisibility(View.GONE);
                } else if (name.contains("/") || name.contains("\\")) {
                    validationMessage.setText(fragment.getString(R.string.text_folder_name_cannot_contain_slashes));
                    validationMessage.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.error));
                    validationMessage.setVisibility(View.VISIBLE);
                } else if (name.length() > 100) {
                    validationMessage.setText(fragment.getString(R.string.text_folder_name_too_long));
                    validationMessage.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.warning));
                    validationMessage.setVisibility(View.VISIBLE);
                } else {
                    validationMessage.setText(fragment.getString(R.string.text_name_available));
                    validationMessage.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.success));
                    validationMessage.setVisibility(View.VISIBLE);
                }
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setView(layout)
                .setPositiveButton(R.string.text_create, (dialogCreate, which) -> {
                    String folderName = nameInput.getText().toString().trim();
                    // Create re-checks emptiness and slashes but not length, so a 101-character
                    // name is still passed on. Creation goes through the fragment's file
                    // operations, and a toast covers their absence.
                    if (!folderName.isEmpty() && !folderName.contains("/") && !folderName.contains("\\")) {
                        if (fragment.getFileOperations() != null) {
                            fragment.getFileOperations().createFolder(folderName);
                        } else {
                            fragment.showSafeToast(fragment.getString(R.string.text_folder_create_unavailable), Toast.LENGTH_SHORT);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        dialog.show();

        // 포커스 및 키보드 표시
        nameInput.requestFocus();
        // Same delayed keyboard request as the rename dialog: 100 ms after show, implicit.
        nameInput.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    private void showApiKeyValidationSuccess() {
        // Plain confirmation shown after a key passes validation; its single button only closes.
        Logger.d(LOG_TAG1, LOG_TAG2, "showApiKeyValidationSuccess()");

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.text_api_key_validation_success_title)
                .setMessage(fragment.getString(R.string.text_api_key_validation_success_message))
                .setPositiveButton(R.string.text_ok_great, null)
                .show();
    }

    private void showApiKeyValidationError(String error) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showApiKeyValidationError()");

        String title, message;

        // Maps the service's error text by substring, first match wins: missing Drive API access,
        // quotaExceeded, invalid format, malformed key; any other text becomes the message under a
        // generic title. E.g. an error containing quotaExceeded gets the quota title and message.
        // error must be non-null.
        if (error.contains("doesn't have Drive API access")) {
            title = fragment.getString(R.string.text_api_key_issue_title);
            message = fragment.getString(R.string.text_api_key_issue_message);
        } else if (error.contains("quotaExceeded")) {
            title = fragment.getString(R.string.text_api_key_quota_exceeded);
            message = fragment.getString(R.string.text_quota_exceeded_message);
        } else if (error.contains("Invalid API key format")) {
            title = fragment.getString(R.string.text_api_key_invalid_format);
            message = fragment.getString(R.string.text_invalid_api_key_format_message);
        } else if (error.contains("Malformed API key")) {
            title = fragment.getString(R.string.text_malformed_api_key_title);
            message = fragment.getString(R.string.text_malformed_api_key_message);
        } else {
            title = fragment.getString(R.string.text_api_key_validation_failed);
            message = error;
        }

        // Retry only closes the dialog so the user can try again from the input form; the neutral
        // button opens the key guide.
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.text_retry, null)
                .setNeutralButton(R.string.text_help, (dialog, which) -> showApiKeyGuide())
                .show();
    }

    private void showApiKeyGuide() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showApiKeyGuide()");

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.text_api_key_guide_title))
                .setMessage(fragment.getString(R.string.text_api_key_guide_message))
                .setPositiveButton(R.string.text_open_google_cloud_console, (dialog, which) -> {
                    // Opens the cloud console's credentials page with ACTION_VIEW; if no app can
                    // take the intent, startActivity throws, the error is logged and a short toast
                    // says no app was found.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://console.cloud.google.com/apis/credentials"));
                    try {
                        fragment.startActivity(intent);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "startActivity error: " + e.getMessage());
                        Toast.makeText(fragment.getContext(), R.string.text_no_app_found, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.text_close, null)
                .show();
    }

    // ==================== Utility Methods ====================

    /**
     * 로딩 다이얼로그 생성
     */
    private AlertDialog createLoadingDialog(String message) {
        // Returns a themed, non-cancelable message dialog without showing it; the caller shows it
        // and must dismiss it on every path, since the user cannot.
        Logger.d(LOG_TAG1, LOG_TAG2, "createLoadingDialog()");

        return new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setMessage(message)
                .setCancelable(false)
                .create();
    }

    /**
     * 상위 폴더로 이동 옵션 생성
     */
    private View createParentFolderOption() {
        // Clickable row used as the go-up entry: the folder icon turned −90 degrees and tinted
        // accent, bold accent text, and the same background as the move-here row; the caller sets
        // the listener.
        Logger.d(LOG_TAG1, LOG_TAG2, "createParentFolderOption()");

        LinearLayout optionLayout = new LinearLayout(fragment.getContext());
        optionLayout.setOrientation(LinearLayout.HORIZONTAL);
        optionLayout.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));
        optionLayout.setGravity(Gravity.CENTER_VERTICAL);
        optionLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_move_here_option));
        optionLayout.setClickable(true);
        optionLayout.setFocusable(true);

        // 상위 폴더 아이콘
        ImageView parentIcon = new ImageView(fragment.getContext());
        parentIcon.setImageResource(R.drawable.ic_folder);
        parentIcon.setRotation(-90);
        parentIcon.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(fragment.dpToPx(24), fragment.dpToPx(24));
        iconParams.setMargins(0, 0, fragment.dpToPx(12), 0);
        parentIcon.setLayoutParams(iconParams);
        optionLayout.addView(parentIcon);

        // 상위로 이동 텍스트
        TextView parentText = new TextView(fragment.getContext());
        parentText.setText(fragment.getString(R.string.text_go_to_parent_folder));
        parentText.setTextSize(14);
        parentText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        parentText.setTypeface(null, Typeface.BOLD);
        optionLayout.addView(parentText);

        return optionLayout;
    }

    /**
     * 현재 위치로 이동 옵션 생성
     */
    private View createMoveHereOption(String currentFolderName) {
        // Clickable row with a success-tinted move icon and the move-here text formatted with the
        // folder name; the caller decides the target in its listener.
        Logger.d(LOG_TAG1, LOG_TAG2, "createMoveHereOption()");

        LinearLayout optionLayout = new LinearLayout(fragment.getContext());
        optionLayout.setOrientation(LinearLayout.HORIZONTAL);
        optionLayout.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(12));
        optionLayout.setGravity(Gravity.CENTER_VERTICAL);
        optionLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_move_here_option));
        optionLayout.setClickable(true);
        optionLayout.setFocusable(true);

        // 이동 아이콘
        ImageView moveIcon = new ImageView(fragment.getContext());
        moveIcon.setImageResource(R.drawable.ic_move);
        moveIcon.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.success));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(fragment.dpToPx(24), fragment.dpToPx(24));
        iconParams.setMargins(0, 0, fragment.dpToPx(12), 0);
        moveIcon.setLayoutParams(iconParams);
        optionLayout.addView(moveIcon);

        // 현재 위치로 이동 텍스트
        TextView moveText = new TextView(fragment.getContext());
        moveText.setText(fragment.getString(R.string.text_move_here_fmt, currentFolderName));
        moveText.setTextSize(14);
        moveText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.success));
        moveText.setTypeface(null, Typeface.BOLD);
        optionLayout.addView(moveText);

        return optionLayout;
    }

    /**
     * 구분선 생성
     */
    private View createSeparator() {
        // A 1 dp light line inset 16 dp on the sides with 8 dp above and below, placed between
        // options; createDivider is the full-width variant without margins.
        Logger.d(LOG_TAG1, LOG_TAG2, "createSeparator()");

        View separator = new View(fragment.getContext());
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, fragment.dpToPx(1));
        separatorParams.setMargins(fragment.dpToPx(16), fragment.dpToPx(8), fragment.dpToPx(16), fragment.dpToPx(8));
        separator.setLayoutParams(separatorParams);
        separator.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.border_light));
        return separator;
    }

    /**
     * 폴더 옵션 생성 (기본 스타일)
     */
    private View createSubfolderOption(CloudFile folder) {
        // Same row as createNavigationFolderOption but with 16 dp side padding instead of 12; the
        // caller attaches the listener.
        Logger.d(LOG_TAG1, LOG_TAG2, "createSubfolderOption()");

        LinearLayout optionLayout = new LinearLayout(fragment.getContext());
        optionLayout.setOrientation(LinearLayout.HORIZONTAL);
        optionLayout.setPadding(fragment.dpToPx(16), fragment.dpToPx(10), fragment.dpToPx(16), fragment.dpToPx(10));
        optionLayout.setGravity(Gravity.CENTER_VERTICAL);
        optionLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_folder_option));
        optionLayout.setClickable(true);
        optionLayout.setFocusable(true);

        // 폴더 아이콘
        ImageView folderIcon = new ImageView(fragment.getContext());
        folderIcon.setImageResource(R.drawable.folder02_48);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(fragment.dpToPx(24), fragment.dpToPx(24));
        iconParams.setMargins(0, 0, fragment.dpToPx(12), 0);
        folderIcon.setLayoutParams(iconParams);
        optionLayout.addView(folderIcon);

        // 폴더 이름
        TextView nameView = new TextView(fragment.getContext());
        nameView.setText(folder.getName());
        nameView.setTextSize(14);
        nameView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_primary));
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        optionLayout.addView(nameView);

        // 화살표 아이콘
        ImageView arrowIcon = new ImageView(fragment.getContext());
        arrowIcon.setImageResource(R.drawable.ic_chevron_right);
        arrowIcon.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(fragment.dpToPx(16), fragment.dpToPx(16));
        arrowIcon.setLayoutParams(arrowParams);
        optionLayout.addView(arrowIcon);

        return optionLayout;
    }

    /**
     * 네비게이션 브레드크럼 생성
     */
    private LinearLayout createBreadcrumbNavigation(List<NavItem> navigationHistory, String currentFolderName) {
        // Vertical block with a current-location label over a horizontally scrolling path: home
        // icon, a chevron and boxed name per history entry, then a chevron and the bold current
        // name. E.g. history [My Drive, A] at B reads home › My Drive › A › B.
        Logger.d(LOG_TAG1, LOG_TAG2, "createBreadcrumbNavigation()");

        LinearLayout breadcrumbLayout = new LinearLayout(fragment.getContext());
        breadcrumbLayout.setOrientation(LinearLayout.VERTICAL);
        breadcrumbLayout.setPadding(fragment.dpToPx(12), fragment.dpToPx(8), fragment.dpToPx(12), fragment.dpToPx(8));
        breadcrumbLayout.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_navigation_path));

        // 현재 위치 라벨
        TextView locationLabel = new TextView(fragment.getContext());
        locationLabel.setText(fragment.getString(R.string.text_current_location_label));
        locationLabel.setTextSize(11);
        locationLabel.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
        locationLabel.setPadding(0, 0, 0, fragment.dpToPx(4));
        breadcrumbLayout.addView(locationLabel);

        // 경로 표시 (수평 스크롤)
        HorizontalScrollView pathScroll = new HorizontalScrollView(fragment.getContext());
        pathScroll.setHorizontalScrollBarEnabled(false);

        LinearLayout pathLayout = new LinearLayout(fragment.getContext());
        pathLayout.setOrientation(LinearLayout.HORIZONTAL);
        pathLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Home 아이콘
        ImageView homeIcon = new ImageView(fragment.getContext());
        homeIcon.setImageResource(R.drawable.ic_home);
        homeIcon.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(fragment.dpToPx(16), fragment.dpToPx(16));
        homeParams.setMargins(0, 0, fragment.dpToPx(8), 0);
        homeIcon.setLayoutParams(homeParams);
        pathLayout.addView(homeIcon);

        // 네비게이션 아이템들 추가
        for (int i = 0; i < navigationHistory.size(); i++) {
            NavItem navItem = navigationHistory.get(i);

            // 구분자
            ImageView separator = new ImageView(fragment.getContext());
            separator.setImageResource(R.drawable.ic_chevron_right);
            separator.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
            LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(fragment.dpToPx(12), fragment.dpToPx(12));
            sepParams.setMargins(fragment.dpToPx(4), 0, fragment.dpToPx(4), 0);
            separator.setLayoutParams(sepParams);
            pathLayout.addView(separator);

            // 폴더 이름
            TextView folderText = new TextView(fragment.getContext());
            folderText.setText(navItem.name);
            folderText.setTextSize(12);
            folderText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            folderText.setMaxLines(1);
            folderText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            folderText.setPadding(fragment.dpToPx(4), fragment.dpToPx(2), fragment.dpToPx(4), fragment.dpToPx(2));
            folderText.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_input_container));
            folderText.setClickable(true);
            folderText.setFocusable(true);
            pathLayout.addView(folderText);
        }

        // 현재 폴더 구분자
        if (!navigationHistory.isEmpty()) {
            // With empty history no chevron separates the home icon from the current name, so root
            // reads home then My Drive.
            ImageView separator = new ImageView(fragment.getContext());
            separator.setImageResource(R.drawable.ic_chevron_right);
            separator.setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.text_hint));
            LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(fragment.dpToPx(12), fragment.dpToPx(12));
            sepParams.setMargins(fragment.dpToPx(4), 0, fragment.dpToPx(4), 0);
            separator.setLayoutParams(sepParams);
            pathLayout.addView(separator);
        }

        // 현재 폴더 이름 (강조)
        TextView currentFolderText = new TextView(fragment.getContext());
        currentFolderText.setText(currentFolderName);
        currentFolderText.setTextSize(12);
        currentFolderText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        currentFolderText.setTypeface(null, Typeface.BOLD);
        currentFolderText.setMaxLines(1);
        currentFolderText.setEllipsize(TextUtils.TruncateAt.END);
        pathLayout.addView(currentFolderText);

        pathScroll.addView(pathLayout);
        breadcrumbLayout.addView(pathScroll);

        return breadcrumbLayout;
    }

    /**
     * 디바이더 생성
     */
    private View createDivider() {
        // Full-width 1 dp line in the light border colour, placed under the breadcrumb.
        View divider = new View(fragment.getContext());
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, fragment.dpToPx(1));
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.border_light));
        return divider;
    }

    /**
     * 계층적 다이얼로그 - 액션 버튼들 생성
     */
    private LinearLayout createHierarchicalActionButtons(CloudFile file, List<NavItem> navigationHistory, String currentFolderId) {
        // Row of back, home and new-folder buttons for the hierarchical picker, built the same way
        // as createActionButtons.
        Logger.d(LOG_TAG1, LOG_TAG2, "createHierarchicalActionButtons()");

        LinearLayout actionLayout = new LinearLayout(fragment.getContext());
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        actionLayout.setPadding(fragment.dpToPx(16), fragment.dpToPx(12), fragment.dpToPx(16), fragment.dpToPx(8));
        actionLayout.setGravity(Gravity.CENTER);

        // 뒤로 버튼
        if (!navigationHistory.isEmpty()) {
            Button backButton = new Button(fragment.getContext());
            backButton.setText(fragment.getString(R.string.text_back_with_arrow));
            backButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_secondary));
            backButton.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_button_outline));
            backButton.setPadding(fragment.dpToPx(16), fragment.dpToPx(8), fragment.dpToPx(16), fragment.dpToPx(8));
            // Back pops the last history entry and reopens that folder through
            // showHierarchicalNavigationDialog, e.g. [root, A] at B reopens A with [root].
            backButton.setOnClickListener(v -> {
                if (!navigationHistory.isEmpty()) {
                    NavItem lastFolder = navigationHistory.get(navigationHistory.size() - 1);
                    List<NavItem> newHistory = new ArrayList<>(navigationHistory);
                    newHistory.remove(newHistory.size() - 1);
                    showHierarchicalNavigationDialog(file, lastFolder.folderId, lastFolder.name, newHistory);
                }
            });

            LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            backParams.setMargins(0, 0, fragment.dpToPx(12), 0);
            backButton.setLayoutParams(backParams);
            actionLayout.addView(backButton);
        }

        // 홈 버튼
        Button homeButton = new Button(fragment.getContext());
        homeButton.setText(fragment.getString(R.string.text_home));
        homeButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.colorAccent));
        homeButton.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_button_outline));
        homeButton.setPadding(fragment.dpToPx(16), fragment.dpToPx(8), fragment.dpToPx(16), fragment.dpToPx(8));
        // Home restarts the picker at root under the My Drive label with an empty history.
        homeButton.setOnClickListener(v -> showHierarchicalNavigationDialog(file, "root", fragment.getString(R.string.text_my_drive), new ArrayList<>()));

        LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        homeParams.setMargins(0, 0, fragment.dpToPx(12), 0);
        homeButton.setLayoutParams(homeParams);
        actionLayout.addView(homeButton);

        // 새 폴더 생성
        Button newFolderButton = new Button(fragment.getContext());
        newFolderButton.setText(fragment.getString(R.string.text_new_folder_with_plus));
        newFolderButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.success));
        newFolderButton.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.bg_button_outline));
        newFolderButton.setPadding(fragment.dpToPx(16), fragment.dpToPx(8), fragment.dpToPx(16), fragment.dpToPx(8));
        // New folder passes the id of the folder being browsed, not the fragment's current folder.
        newFolderButton.setOnClickListener(v -> showCreateFolderInLocationDialog(currentFolderId));

        actionLayout.addView(newFolderButton);

        return actionLayout;
    }

    // ==================== Navigation Callback Handlers ====================

    /**
     * 현재 폴더의 부모 폴더 이름 가져오기
     */
    private String getParentFolderName(CloudFile file) {
        // A null or root parent gives the My Drive label; a parent equal to the fragment's current
        // folder gives that folder's name; any other parent gives the generic current-folder
        // label, since its name is not known here.
        Logger.d(LOG_TAG1, LOG_TAG2, "getParentFolderName()");

        if (file.getParentId() != null && !"root".equals(file.getParentId())) {
            // 부모가 현재 폴더이면 현재 폴더 이름, 아니면 "현재 폴더"로 표시
            return file.getParentId().equals(fragment.getCurrentFolderId()) ?
                fragment.getCurrentFolderName() : fragment.getString(R.string.text_current_folder);
        }
        return fragment.getString(R.string.text_my_drive);
    }

    /**
     * Copies the history, appends the folder shown now and reloads the picker at the tapped
     * subfolder, e.g. history [root] at A, tapping B gives [root, A] with B shown; the copy leaves
     * the older dialog's list unchanged.
     */
    private void navigateToSubfolder(CloudFile file, CloudFile folder, String currentFolderId, String currentFolderName, List<NavItem> navigationHistory) {
        Logger.d(LOG_TAG1, LOG_TAG2, "navigateToSubfolder()");

        Logger.d(LOG_TAG1, LOG_TAG2, "현재: " + currentFolderName + " (ID: " + currentFolderId + ")");
        Logger.d(LOG_TAG1, LOG_TAG2, "이동할 폴더: " + folder.getName() + " (ID: " + folder.getId() + ")");

        // 현재 폴더를 네비게이션 히스토리에 추가
        List<NavItem> newHistory = new ArrayList<>(navigationHistory);
        newHistory.add(new NavItem(currentFolderId, currentFolderName));

        Logger.d(LOG_TAG1, LOG_TAG2, "새 히스토리 크기: " + newHistory.size());
        for (NavItem nav : newHistory) {
            Logger.d(LOG_TAG1, LOG_TAG2, "  히스토리: " + nav.name);
        }

        // 선택한 폴더의 내용으로 다이얼로그 새로고침
        showHierarchicalNavigationDialog(file, folder.getId(), folder.getName(), newHistory);
    }

    private void navigateToParent(CloudFile file, List<NavItem> navigationHistory) {
        // The last history entry is taken as the parent, e.g. [root, A] at B reopens A with
        // [root]; an empty history reopens root under the My Drive label with an empty history.
        Logger.d(LOG_TAG1, LOG_TAG2, "navigateToParent() - 현재 히스토리 크기: " + navigationHistory.size());

        if (!navigationHistory.isEmpty()) {
            // 가장 최근 히스토리 아이템으로 이동
            NavItem parent = navigationHistory.get(navigationHistory.size() - 1);
            Logger.d(LOG_TAG1, LOG_TAG2, "상위 폴더로 이동: " + parent.name + " (ID: " + parent.folderId + ")");

            // 스택에서 마지막 아이템 제거
            List<NavItem> newHistory = new ArrayList<>(navigationHistory);
            newHistory.remove(newHistory.size() - 1);
            Logger.d(LOG_TAG1, LOG_TAG2, "새 히스토리 크기: " + newHistory.size());

            // 상위 폴더로 이동
            showHierarchicalNavigationDialog(file, parent.folderId, parent.name, newHistory);
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "히스토리가 없음, root로 이동");
            // 루트로 이동
            showHierarchicalNavigationDialog(file, "root", fragment.getString(R.string.text_my_drive), new ArrayList<>());
        }
    }

    private void navigateToParentFolder(CloudFile file, CloudFile currentFolder, List<NavItem> navigationHistory) {
        // Drops the last history entry, if any, and reopens the given folder, or root under the My
        // Drive label when it is null.
        Logger.d(LOG_TAG1, LOG_TAG2, "navigateToParentFolder()");

        // 부모 폴더로 이동
        List<NavItem> newHistory = new ArrayList<>(navigationHistory);
        if (!newHistory.isEmpty()) {
            newHistory.remove(newHistory.size() - 1);
        }

        showHierarchicalNavigationDialog(file,
            currentFolder != null ? currentFolder.getId() : "root",
            currentFolder != null ? currentFolder.getName() : fragment.getString(R.string.text_my_drive),
            newHistory);
    }

    /**
     * 특정 위치에서 새 폴더 생성 다이얼로그 표시
     */
    private void showCreateFolderInLocationDialog(String targetFolderId) {
        // 아직 구현되지 않아 안내 메시지만 표시
        fragment.showSafeToast(fragment.getString(R.string.text_todo_create_folder_here), Toast.LENGTH_SHORT);
    }

    private void showFolderNavigationDialog(CloudFile file, String folderId, String folderName, List<NavItem> navigationHistory) {
        // Loading step for showNavigationDialog: a loading dialog, a listFolders call for the
        // folder, then the picker or an error toast, each only while the fragment is attached.
        Logger.d(LOG_TAG1, LOG_TAG2, "showFolderNavigationDialog()");

        // 로딩 다이얼로그 표시
        AlertDialog loadingDialog = createLoadingDialog(fragment.getString(R.string.text_loading_folders));
        loadingDialog.show();

        // 폴더 하위 폴더들 로드
        fragment.getDriveService().listFolders(folderId, new CloudService.CloudCallback<List<CloudFile>>() {
            @Override
            public void onSuccess(List<CloudFile> subfolders) {
                if (!fragment.isAdded()) return;

                loadingDialog.dismiss();
                showNavigationDialog(file, folderId, folderName, subfolders, navigationHistory);
            }

            @Override
            public void onError(String error) {
                if (!fragment.isAdded()) return;

                loadingDialog.dismiss();
                fragment.showSafeToast(fragment.getString(R.string.text_error_loading_folders, error), Toast.LENGTH_SHORT);
            }
        });
    }

    // ==================== Network and Utility Methods ====================

    /**
     * 네트워크 연결 상태 확인
     */
    private boolean isNetworkAvailable() {
        // Connected means the active network reports internet capability; no context or null
        // capabilities count as offline.
        Logger.d(LOG_TAG1, LOG_TAG2, "isNetworkAvailable()");

        if (fragment.getContext() == null) return false;

        try {
            ConnectivityManager cm = (ConnectivityManager)
                fragment.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception e) {
            // A failed query counts as online, so the move flow goes ahead and a real network
            // problem surfaces later from the folder load instead.
            return true; // 에러 시 true로 반환
        }
    }

    /**
     * 네트워크 미연결 시 사용자 안내 다이얼로그 표시
     */
    private void showNetworkRequiredDialog(String operationName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showNetworkRequiredDialog()");

        // Names the blocked operation in the message; the positive button opens the system Wi-Fi
        // settings, and failing to open them is only logged.
        new AlertDialog.Builder(fragment.getContext(), R.style.CustomDialogTheme)
                .setTitle(R.string.text_network_required_title)
                .setMessage(fragment.getString(R.string.text_network_required_message_fmt, operationName))
                .setPositiveButton(R.string.text_wifi_settings, (dialog, which) -> {
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        fragment.startActivity(intent);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "Wi-Fi 설정 열기 실패: " + e.getMessage());
                    }
                })
                .setNegativeButton(android.R.string.ok, null)
                .show();
    }

    /**
     * 사용자 지원 문의 다이얼로그
     */
    private void showContactSupport() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showContactSupport()");

        // The support address comes from resources and fills both the message and the email
        // intent's recipient.
        String message = fragment.getString(R.string.text_contact_support_msg_fmt, fragment.getString(R.string.text_info_value_email));

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.text_contact_support)
                .setMessage(message)
                .setPositiveButton(R.string.text_send_email, (dialog, which) -> {
                    try {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type limits the chooser to mail apps; the body
                        // carries the app's version name read from PackageManager. Any failure,
                        // including a missing package entry or no app to take the chooser, ends in
                        // the no-email-app toast.
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{fragment.getString(R.string.text_info_value_email)});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.text_support_email_subject));

                        PackageManager pm = fragment.getContext().getPackageManager();
                        PackageInfo packageInfo = pm.getPackageInfo(fragment.getContext().getPackageName(), 0);
                        String emailBody = fragment.getString(R.string.text_support_email_fmt, packageInfo.versionName);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                        fragment.startActivity(Intent.createChooser(emailIntent, fragment.getString(R.string.text_send_email)));
                    } catch (Exception e) {
                        fragment.showSafeToast(fragment.getString(R.string.text_no_email_app), Toast.LENGTH_SHORT);
                    }
                })
                .setNegativeButton(R.string.text_close, null)
                .show();
    }

    /**
     * Coming Soon 다이얼로그 표시
     */
    private void showComingSoonDialog(String featureName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showComingSoonDialog()");

        // Names the feature in the coming-soon message; OK only closes.
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.text_coming_soon_title)
                .setMessage(fragment.getString(R.string.text_coming_soon_fmt, featureName))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // ==================== Accessors for the callback classes ($N) ====================

    static GoogleDriveFragment getFragment(GoogleDriveDialogHelper helper) {
        // Package-private static bridges: each takes a helper and returns its fragment or forwards
        // to a private method, so code in the same package outside this class can reach them.
        return helper.fragment;
    }

    static void updateUserInfoFor(GoogleDriveDialogHelper helper, GoogleSignInAccount account) {
        // Forwards to updateUserInfo, so the account must be non-null.
        helper.updateUserInfo(account);
    }

    static void showAuthErrorDialogFor(GoogleDriveDialogHelper helper, String error) {
        // Forwards to showAuthErrorDialog, whose retry button restarts authenticateUser.
        helper.showAuthErrorDialog(error);
    }

    static void showApiKeyValidationSuccess(GoogleDriveDialogHelper helper) {
        // Forwards to the success dialog shown after a key passes validation.
        helper.showApiKeyValidationSuccess();
    }

    static void showApiKeyError(GoogleDriveDialogHelper helper, String error) {
        // Forwards to showApiKeyValidationError, whose substring matching needs a non-null error.
        helper.showApiKeyValidationError(error);
    }
}
