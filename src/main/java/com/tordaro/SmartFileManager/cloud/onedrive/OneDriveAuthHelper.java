/*
 * Checks whether the OneDrive fragment's user is signed in and either loads files, tries a silent
 * token refresh, or asks the user to log in. It also fills the fragment's usage label, first with
 * cached account details and then with the fetched profile and storage quota. All UI work goes
 * through the owning fragment, which supplies the service, views and dialog helper. Service
 * callbacks may arrive off the UI thread, so each one checks that the fragment is still attached,
 * posts to the UI thread, and checks again there.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.microsoft.identity.client.IClaimable;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.fragment.OneDriveFragment;
import com.tordaro.SmartFileManager.util.Logger;

import org.json.JSONObject;

/**
 * OneDrive 인증 헬퍼
 * - 인증 상태 확인
 * - 로그인 다이얼로그
 * - 토큰 자동 갱신
 * - 사용자 정보 표시
 */
public class OneDriveAuthHelper {

    private static final String LOG_TAG1 = "OneDriveAuthHelper";
    private static final String LOG_TAG2 = "FM";

    /**
     * Owning fragment and the only shared state; every method reads the service, views and context
     * through it at call time rather than caching them.
     */
    private final OneDriveFragment fragment;

    public OneDriveAuthHelper(OneDriveFragment fragment) {
        this.fragment = fragment;
        Logger.d(LOG_TAG1, LOG_TAG2, "OneDriveAuthHelper()");
    }

    /**
     * 인증 상태 확인
     */
    public void checkAuthentication() {
        Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication()");

        // With no service the check just returns, so neither files nor the login dialog appear.
        OneDriveService service = fragment.getDriveService();
        if (service == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "checkAuthentication() service is null!");
            return;
        }

        // MSAL 초기화 완료 후 인증 상태 확인
        service.whenReady(() -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication() MSAL 준비됨, 인증 상태 확인");

            // Runs only after the service reports it is ready, so the account lookup never sees a
            // half-initialised client.
            IClaimable acc = service.getCurrentAccount();
            Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication() account=" +
                    (acc != null ? acc.getUsername() : "null") +
                    ", isAuthenticated=" + service.isAuthenticated());

            // Three cases: an account with a valid token loads directly, an account without a
            // valid token tries a silent refresh, and no account shows the login dialog.
            if (acc != null && service.isAuthenticated()) {
                // ✅ 로그인되어 있으면 sign-in prompt 없이 바로 진행
                Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication() 이미 인증됨: " + acc.getUsername());
                fragment.setAuthenticated(true);
                // User info is refreshed before the file list so the label updates even while
                // files are still loading.
                updateUserInfo();
                fragment.loadFiles();
            } else if (acc != null) {
                // 이전 로그인 기록은 있으나 토큰 만료 가능성 → 조용히 갱신 시도
                Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication() 계정 있음, 토큰 갱신 시도");
                // Outcome arrives asynchronously and ends in either the authenticated path or the
                // login dialog.
                refreshAuthenticationSilently();
            } else {
                // ✅ 로그인 기록 없음 → 명시적으로 sign-in prompt 표시
                Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication() 인증되지 않음, 로그인 다이얼로그 표시");
                fragment.setAuthenticated(false);
                fragment.getDialogHelper().showLoginDialog();
            }
        });
    }

    /**
     * MSAL 조용한 토큰 갱신 시도
     */
    private void refreshAuthenticationSilently() {
        // The spinner turned on here is cleared in both the success and the failure callback.
        fragment.getSwipeRefreshLayout().setRefreshing(true);

        OneDriveService service = fragment.getDriveService();
        if (service == null) return;

        service.refreshAuthentication(fragment.getActivity(),
                new CloudService.AuthCallback() {
                    @Override
                    public void onAuthSuccess() {
                        Logger.d(LOG_TAG1, LOG_TAG2, "자동 토큰 갱신 성공");
                        // Checked before posting because the fragment may have detached while the
                        // refresh ran; the check inside the posted block covers detaching between
                        // posting and running.
                        if (!fragment.isAdded() || fragment.getActivity() == null) return;
                        fragment.getActivity().runOnUiThread(() -> {
                            if (!fragment.isAdded()) return;
                            fragment.setAuthenticated(true);
                            fragment.getSwipeRefreshLayout().setRefreshing(false);
                            updateUserInfo();
                            fragment.loadFiles();
                        });
                    }

                    @Override
                    public void onAuthFailure(String error) {
                        Logger.w(LOG_TAG1, LOG_TAG2, "자동 토큰 갱신 실패: " + error);
                        if (!fragment.isAdded() || fragment.getActivity() == null) return;
                        fragment.getActivity().runOnUiThread(() -> {
                            // A failed silent refresh falls back to the same interactive login
                            // dialog used when no account exists.
                            if (!fragment.isAdded()) return;
                            fragment.getSwipeRefreshLayout().setRefreshing(false);
                            fragment.setAuthenticated(false);
                            fragment.getDialogHelper().showLoginDialog();
                        });
                    }
                });
    }

    /**
     * 인증 오류 다이얼로그
     */
    public void showAuthErrorDialog(String error) {
        // Without a context no dialog can be built, so the error is silently dropped.
        if (fragment.getContext() == null) return;

        // The raw error text is inserted into the localised format string as its single argument.
        String message = String.format(
                fragment.getString(R.string.text_onedrive_auth_error_fmt), error);

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.text_onedrive_login_title)
                .setMessage(message)
                .setPositiveButton(R.string.text_retry, (dialog, which) -> {
                    OneDriveService service = fragment.getDriveService();
                    if (service != null && fragment.getActivity() != null) {
                        // Retry starts an interactive sign-in; success repeats the authenticated
                        // path from checkAuthentication, while failure shows only a toast and does
                        // not reopen this dialog.
                        service.authenticate(fragment.getActivity(),
                                new CloudService.AuthCallback() {
                                    @Override
                                    public void onAuthSuccess() {
                                        if (!fragment.isAdded() || fragment.getActivity() == null) return;
                                        fragment.getActivity().runOnUiThread(() -> {
                                            if (!fragment.isAdded()) return;
                                            fragment.setAuthenticated(true);
                                            updateUserInfo();
                                            fragment.loadFiles();
                                        });
                                    }
                                    @Override
                                    public void onAuthFailure(String err) {
                                        if (!fragment.isAdded() || fragment.getActivity() == null) return;
                                        fragment.getActivity().runOnUiThread(() -> {
                                            if (!fragment.isAdded()) return;
                                            Toast.makeText(fragment.getContext(),
                                                    err, Toast.LENGTH_LONG).show();
                                        });
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.text_cancel, null)
                .show();
    }

    // ===== 사용자 정보 표시 =====

    /**
     * 사용자 정보 업데이트
     * - 이메일을 즉시 표시 (캐시된 값 사용)
     * - 클라우드에서 저장소 용량 가져오기
     * - displayName 가져오기 (옵션)
     */
    public void updateUserInfo() {
        // Two phases: cached values are shown at once, then fetched profile data overwrites them
        // and triggers the storage lookup.
        OneDriveService service = fragment.getDriveService();
        if (service == null) return;

        // 캐시된 이메일 즉시 표시 (빠른 UI 업데이트)
        String cachedEmail = service.getUserEmail();
        String cachedName = service.getUserDisplayName();
        // Gives the label text immediately, before any network call returns.
        displayUserInfo(cachedName, cachedEmail);

        // 클라우드에서 최신 정보 가져오기 (displayName 포함)
        service.getUserProfileInfo(new CloudService.CloudCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (fragment.getActivity() == null) return;

                String name = result.optString("displayName", "");
                String email = result.optString("mail", "");
                if (email.isEmpty()) email = result.optString("userPrincipalName", "");
                // Copied into a separate variable because the reassigned email cannot be captured
                // by the lambda below.
                String finalEmail = email;

                // Fragment가 아직 Activity에 연결되어 있는지 확인
                if (!fragment.isAdded() || fragment.getActivity() == null) return;

                // UI 스레드에서 실행
                fragment.getActivity().runOnUiThread(() -> {
                    if (!fragment.isAdded()) return;

                    // 사용자 이메일과 displayName 표시
                    displayUserInfo(name, finalEmail);

                    // 저장소 용량 가져오기
                    loadStorageInfo(service, finalEmail, name);
                });
            }

            @Override
            public void onError(String error) {
                Logger.w(LOG_TAG1, LOG_TAG2, "getUserProfileInfo 실패, 캐시 값으로 유지: " + error);
                // 실패 시 캐시된 정보로 저장소 용량만 로드
                loadStorageInfo(service, cachedEmail, cachedName);
            }
        });
    }

    /**
     * 사용자 정보 표시
     */
    private void displayUserInfo(String name, String email) {
        // Returns when the label view is gone, for example before the fragment's view exists.
        if (fragment.getUsageInfoView() == null) return;

        // 이메일을 기본으로 표시
        String displayText;
        // Email wins over name, and with neither the plain OneDrive label is shown.
        if (email != null && !email.isEmpty()) {
            displayText = String.format(fragment.getString(R.string.text_onedrive_login_info_fmt), email);
        } else if (name != null && !name.isEmpty()) {
            displayText = String.format(fragment.getString(R.string.text_onedrive_login_info_fmt), name);
        } else {
            displayText = fragment.getString(R.string.text_onedrive);
        }

        fragment.getUsageInfoView().setText(displayText);
        // Colour is reset each time so the label always uses the secondary text colour.
        fragment.getUsageInfoView().setTextColor(
                ContextCompat.getColor(fragment.requireContext(), R.color.text_secondary)
        );
    }

    /**
     * 저장소 용량 정보 로드
     */
    private void loadStorageInfo(OneDriveService service, String userEmail, String userName) {
        service.getDriveInfo(new CloudService.CloudCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Fragment가 아직 Activity에 연결되어 있는지 확인
                if (!fragment.isAdded() || fragment.getActivity() == null) return;
                if (fragment.getUsageInfoView() == null) return;

                // UI 스레드에서 실행
                fragment.getActivity().runOnUiThread(() -> {
                    try {
                        // Fragment가 아직 유효한지 다시 확인
                        if (!fragment.isAdded()) return;

                        Context ctx = fragment.getContext();
                        if (ctx == null) return;

                        // A missing quota object or a total of 0 leaves the label as
                        // displayUserInfo set it.
                        JSONObject quota = result.optJSONObject("quota");
                        if (quota != null) {
                            long total = quota.optLong("total", 0);
                            long used = quota.optLong("used", 0);

                            if (total > 0) {
                                // Byte counts are turned into locale-aware human-readable sizes
                                // using the current context.
                                String usedStr = Formatter.formatFileSize(ctx, used);
                                String totalStr = Formatter.formatFileSize(ctx, total);

                                String infoText = fragment.getString(R.string.text_onedrive_storage_info_fmt, usedStr, totalStr);

                                // 이메일과 용량 정보 조합
                                String displayText = infoText;
                                if (userEmail != null && !userEmail.isEmpty()) {
                                    displayText = userEmail + "  •  " + infoText;
                                } else if (userName != null && !userName.isEmpty()) {
                                    displayText = userName + "  •  " + infoText;
                                }

                                // Replaces the email-only text written earlier by displayUserInfo.
                                fragment.getUsageInfoView().setText(displayText);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while building the text is logged, and the label keeps its
                        // previous content.
                        Logger.e(LOG_TAG1, LOG_TAG2, "저장소 정보 표시 실패: " + e.getMessage());
                    }
                });
            }

            @Override
            public void onError(String error) {
                // Only logged; the label keeps the user text already shown.
                Logger.w(LOG_TAG1, LOG_TAG2, "저장소 정보 로드 실패: " + error);
            }
        });
    }
}
