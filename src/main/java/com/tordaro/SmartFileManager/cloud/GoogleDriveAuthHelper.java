/*
 * Runs Google Drive sign-in for a GoogleDriveFragment, reading its drive service, swipe-refresh
 * spinner, adapter and views and writing its authenticated flag, while keeping no state of its
 * own. checkAuthentication is the starting point: an authenticated account loads files at once, an
 * account that still needs authentication gets a silent check, and no account gets only a toast.
 * authenticateUser runs the interactive flow, and its failures lead to dialogs that offer a retry
 * or a refresh. Every async callback moves to the UI thread through the activity and checks
 * isAdded before posting and again inside the runnable, because the fragment can detach in
 * between. verifyExistingApiKey checks a user-supplied API key on its own and warns when the key
 * is invalid or the check fails.
 */
package com.tordaro.SmartFileManager.cloud;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.fragment.GoogleDriveFragment;
import com.tordaro.SmartFileManager.util.Logger;

import java.util.List;

/**
 * 구글 드라이브 인증 관련 기능을 담당하는 헬퍼 클래스
 */
public class GoogleDriveAuthHelper {
    /**
     * Both tags are passed together to every Logger call in this class.
     */
    private static final String LOG_TAG1 = "GoogleDriveAuthHelper";
    private static final String LOG_TAG2 = "FM";
    
    /**
     * All shared state, including the spinner, the adapter, the authenticated flag and the drive
     * service, lives on this fragment, so every callback reaches it through this one reference.
     */
    private final GoogleDriveFragment fragment;
    
    public GoogleDriveAuthHelper(GoogleDriveFragment fragment) {
        this.fragment = fragment;
    }
    
    /**
     * 자동 인증 시도
     */
    private void authenticateUserSilently() {
        // Checks authentication by listing the "root" folder instead of calling a separate auth
        // API. A successful listing proves the token works, and its result fills the file list
        // directly, so no second load is needed.
        Logger.d(LOG_TAG1, LOG_TAG2, "자동 인증 시도...");
        
        // Each callback path below turns this spinner off again unless the fragment has detached
        // by then.
        fragment.getSwipeRefreshLayout().setRefreshing(true);
        
        // 간단한 API 호출로 인증 상태 확인
        fragment.getDriveService().listFiles("root", new CloudService.CloudCallback<List<CloudFile>>() {
            @Override
            public void onSuccess(List<CloudFile> result) {
                Logger.d(LOG_TAG1, LOG_TAG2, "자동 인증 성공 - API 호출 성공");
                // These checks run on the callback's thread. The isAdded check is repeated inside
                // the runnable because the fragment can detach after the post and before it runs.
                if (!fragment.isAdded()) return;
                if (fragment.getActivity() == null) return;
                
                fragment.getActivity().runOnUiThread(() -> {
                    if (!fragment.isAdded()) return;
                    
                    fragment.setAuthenticated(true);
                    fragment.getSwipeRefreshLayout().setRefreshing(false);
                    
                    // 사용자 정보 업데이트
                    GoogleSignInAccount account = fragment.getDriveService().getCurrentAccount();
                    if (account != null) {
                        updateUserInfo(account);
                    }
                    
                    // 파일 목록 업데이트
                    fragment.getAdapter().updateFiles(result);
                    
                    // 용량 정보 업데이트
                    fragment.updateUsageInfo();
                    
                    // 빈 뷰 표시/숨김
                    View view = fragment.getView();
                    // getView can be null while the fragment is still added, for example after its
                    // view is destroyed, so the empty-view toggle is skipped then.
                    if (view != null) {
                        // An empty root folder (zero files) shows emptyView, and any non-empty
                        // result hides it.
                        if (result.isEmpty()) {
                            view.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                        } else {
                            view.findViewById(R.id.emptyView).setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                Logger.w(LOG_TAG1, LOG_TAG2, "자동 인증 실패: " + error);
                if (!fragment.isAdded()) return;
                if (fragment.getActivity() == null) return;
                
                fragment.getActivity().runOnUiThread(() -> {
                    if (!fragment.isAdded()) return;
                    
                    fragment.getSwipeRefreshLayout().setRefreshing(false);
                    fragment.setAuthenticated(false);
                    
                    // 오류 종류에 따라 다른 메시지 표시하지만 강제 UI 표시는 하지 않음
                    if (error.toLowerCase().contains("unauthorized") || 
                        error.toLowerCase().contains("authentication") ||
                        error.toLowerCase().contains("token")) {
                        // 토큰 관련 오류인 경우에만 재인증 시도
                        Logger.d(LOG_TAG1, LOG_TAG2, "토큰 문제 감지, 재인증 시도");
                        // refreshAuthentication turns the spinner back on and shows its own
                        // success or failure toast.
                        refreshAuthentication();
                    } else {
                        // 기타 오류는 사용자에게 수동 로그인 요청하지 않음
                        fragment.showSafeToast(fragment.getString(R.string.text_auth_checking_connection), android.widget.Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }
    
    /**
     * 구글 드라이브 인증
     */
    public void authenticateUser() {
        // The interactive flow needs a non-null drive service and activity. If either is missing
        // it stops with the spinner off, and only a missing service shows a toast.
        Logger.d(LOG_TAG1, LOG_TAG2, "인증 프로세스 시작...");
        
        if (fragment.getDriveService() == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "오류: driveService가 NULL!");
            fragment.getSwipeRefreshLayout().setRefreshing(false);
            fragment.showSafeToast(fragment.getString(R.string.text_drive_service_not_initialized), android.widget.Toast.LENGTH_LONG);
            return;
        }
        
        // The activity is passed to authenticate as the host for the sign-in UI, so nothing can
        // start without it.
        if (fragment.getActivity() == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "오류: Activity가 NULL!");
            fragment.getSwipeRefreshLayout().setRefreshing(false);
            return;
        }
        
        Logger.d(LOG_TAG1, LOG_TAG2, "DriveService와 Activity 확인 완료, 인증 시작...");
        
        fragment.getSwipeRefreshLayout().setRefreshing(true);
        
        // The catch handles only exceptions thrown synchronously by authenticate. Failures
        // reported later arrive through onAuthFailure instead.
        try {
            fragment.getDriveService().authenticate(fragment.getActivity(), new CloudService.AuthCallback() {
                @Override
                public void onAuthSuccess() {
                    Logger.d(LOG_TAG1, LOG_TAG2, "인증 성공!");
                    if (fragment.isAdded() && fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(() -> {
                            if (!fragment.isAdded()) return;
                            
                            fragment.setAuthenticated(true);
                            fragment.getSwipeRefreshLayout().setRefreshing(false);
                            fragment.showSafeToast(fragment.getString(R.string.text_login_successful), android.widget.Toast.LENGTH_SHORT);
                            
                            // 사용자 정보 업데이트
                            try {
                                GoogleSignInAccount account = fragment.getDriveService().getCurrentAccount();
                                if (account != null) {
                                    updateUserInfo(account);
                                    Logger.d(LOG_TAG1, LOG_TAG2, "사용자 정보 업데이트: " + account.getEmail());
                                }
                            } catch (Exception e) {
                                Logger.e(LOG_TAG1, LOG_TAG2, "사용자 정보 업데이트 오류: " + e.getMessage());
                            }
                            
                            // 파일 목록 로드
                            fragment.loadFiles();
                            // Usage info is refreshed after loadFiles is started. Whether the file
                            // list is already loaded at that point depends on the fragment's
                            // loadFiles.
                            fragment.updateUsageInfo();
                        });
                    }
                }
                
                @Override
                public void onAuthFailure(String error) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "인증 실패: " + error);
                    if (fragment.isAdded() && fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(() -> {
                            if (!fragment.isAdded()) return;
                            
                            fragment.getSwipeRefreshLayout().setRefreshing(false);
                            // The failure toast is skipped when the fragment is already marked
                            // authenticated, for example after an earlier successful login.
                            if (!fragment.isAuthenticated()) {
                                fragment.showSafeToast(fragment.getString(R.string.text_login_failed) + ": " + error, android.widget.Toast.LENGTH_LONG);
                            }
                            
                            // API 사용량 초과인 경우 등록 알림
                            if (error.contains("API usage limit exceeded")) {
                                showApiKeyRegistrationDialog();
                            } else if (error.toLowerCase().contains("cancelled") || 
                                error.toLowerCase().contains("cancel")) {
                                Logger.d(LOG_TAG1, LOG_TAG2, "사용자가 로그인 취소");
                            } else {
                                // Only when the fragment is still unauthenticated does the
                                // retry/refresh dialog appear.
                                if (!fragment.isAuthenticated()) {
                                    showAuthErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
            
            // This is logged as soon as authenticate returns, before any callback has reported a
            // result.
            Logger.d(LOG_TAG1, LOG_TAG2 , "authenticate() 메서드 호출 성공");
            
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "authenticate() 호출 예외: " + e.getMessage());
            // The spinner set above must be cleared here, because no callback will arrive once
            // authenticate has thrown.
            fragment.getSwipeRefreshLayout().setRefreshing(false);
            String errorMessage = fragment.getString(R.string.text_auth_error) + ": " + e.getMessage();
            fragment.showSafeToast(errorMessage, android.widget.Toast.LENGTH_LONG);
        }
    }
    
    /**
     * 인증 상태 확인
     */
    public void checkAuthentication() {
        // Picks one of three paths from the cached account and the service's isAuthenticated. An
        // account plus authentication loads files. An account alone starts the silent list probe.
        // No account clears the flag and shows a toast, without opening a sign-in screen.
        Logger.d(LOG_TAG1, LOG_TAG2, "인증 상태 확인...");
        
        GoogleSignInAccount account = fragment.getDriveService().getCurrentAccount();
        if (account != null && fragment.getDriveService().isAuthenticated()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "이미 인증됨: " + account.getEmail());
            fragment.setAuthenticated(true);
            updateUserInfo(account);
            fragment.loadFiles();
        } else if (account != null) {
            // 계정이 있지만 인증이 필요한 경우 - 조용히 재인증 시도
            Logger.d(LOG_TAG1, LOG_TAG2, "계정 있음, 인증 필요: " + account.getEmail());
            // The silent probe decides the authenticated flag in its callbacks, so it is not set
            // here.
            authenticateUserSilently();
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "인증되지 않음, 로그인 다이얼로그 표시");
            fragment.setAuthenticated(false);
            fragment.showSafeToast(fragment.getString(R.string.text_auth_login_required), android.widget.Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * 사용자 정보 업데이트
     */
    public void updateUserInfo(GoogleSignInAccount account) {
        // Nothing changes without a drive service. Only the usage view's text is set; it combines
        // email, tier, current usage and daily limit, with the two numbers converted by
        // String.valueOf before formatting.
        if (fragment.getDriveService() != null) {
            ApiUsageManager apiUsageManager = fragment.getDriveService().getApiUsageManager();
            String userInfo = fragment.getString(R.string.text_login_info_fmt,
                    account.getEmail(),
                    apiUsageManager.getCurrentTier());
            
            // A null usage view is skipped without error, since the fragment may not have one at
            // that moment.
            if (fragment.getUsageInfoView() != null) {
                String usageText = fragment.getString(R.string.text_login_usage_fmt,
                        account.getEmail(),
                        apiUsageManager.getCurrentTier(),
                        String.valueOf(apiUsageManager.getCurrentUsage()),
                        String.valueOf(apiUsageManager.getDailyLimit()));
                fragment.getUsageInfoView().setText(usageText);
            }
        }
    }
    
    /**
     * 시작 시 기존 API 키 검증
     */
    public void verifyExistingApiKey() {
        // Verification runs only when a user-supplied API key is in use. Otherwise the method does
        // nothing and makes no network call.
        if (fragment.getDriveService() != null && 
            fragment.getDriveService().getApiUsageManager().isUsingUserApiKey()) {
            
            Logger.d(LOG_TAG1, LOG_TAG2, "시작 시 기존 API 키 검증");
            
            fragment.getDriveService().verifyCurrentApiKey(new CloudService.CloudCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isValid) {
                    // A valid key shows nothing. An invalid key and a verification error both lead
                    // to the same notification dialog.
                    if (!isValid && fragment.isAdded() && fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(() -> {
                            if (!fragment.isAdded()) return;
                            
                            // API 키가 유효하지 않음
                            showApiKeyInvalidNotification();
                        });
                    }
                }

                @Override
                public void onError(String error) {
                    // An error during verification is treated the same as an invalid key, so the
                    // user is still warned.
                    Logger.e(LOG_TAG1, LOG_TAG2, "API 키 검증 오류: " + error);
                    if (fragment.isAdded() && fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(() -> {
                            if (!fragment.isAdded()) return;
                            
                            showApiKeyInvalidNotification();
                        });
                    }
                }
            });
        }
    }
    
    // === 인증 관련 UI 다이얼로그 메서드들 ===
    
    /**
     * 인증 오류 다이얼로그 표시
     */
    private void showAuthErrorDialog(String error) {
        // The isAdded guard matters because this dialog is reached from async failure callbacks.
        // Retry reruns authenticateUser, the neutral button calls refreshAuthentication, and
        // cancel only dismisses.
        if (!fragment.isAdded()) return;
        
        String message = fragment.getString(R.string.text_gdrive_auth_error_fmt, error);
        
        new AlertDialog.Builder(fragment.getContext())
            .setTitle(fragment.getString(R.string.text_auth_error))
            .setMessage(message)
            .setPositiveButton(fragment.getString(R.string.text_retry), (dialog, which) -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "사용자가 재시도 선택");
                // A retry starts the whole interactive flow again, with its own spinner and
                // callbacks.
                authenticateUser();
            })
            .setNegativeButton(fragment.getString(android.R.string.cancel), (dialog, which) -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "사용자가 재시도 취소");
                dialog.dismiss();
            })
            .setNeutralButton(fragment.getString(R.string.text_auth_refresh), (dialog, which) -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "사용자가 인증 새로고침 선택");
                refreshAuthentication();
            })
            .setCancelable(true)
            .show();
    }
    
    /**
     * 인증 새로고침
     */
    private void refreshAuthentication() {
        // On success this sets the authenticated flag, reloads files and refreshes usage, as
        // authenticateUser does. On failure it only stops the spinner and shows a toast, leaving
        // the authenticated flag unchanged.
        if (!fragment.isAdded()) return;
        
        fragment.getSwipeRefreshLayout().setRefreshing(true);
        
        fragment.getDriveService().refreshAuthentication(fragment.getActivity(), new CloudService.AuthCallback() {
            @Override
            public void onAuthSuccess() {
                // The activity check comes first because getActivity supplies the thread for the
                // post.
                if (!fragment.isAdded() || fragment.getActivity() == null) return;
                
                fragment.getActivity().runOnUiThread(() -> {
                    if (!fragment.isAdded()) return;
                    
                    fragment.setAuthenticated(true);
                    fragment.getSwipeRefreshLayout().setRefreshing(false);
                    fragment.showSafeToast(fragment.getString(R.string.text_auth_refreshed), android.widget.Toast.LENGTH_SHORT);
                    fragment.loadFiles();
                    fragment.updateUsageInfo();
                });
            }
            
            @Override
            public void onAuthFailure(String error) {
                if (!fragment.isAdded() || fragment.getActivity() == null) return;
                
                fragment.getActivity().runOnUiThread(() -> {
                    if (!fragment.isAdded()) return;
                    
                    fragment.getSwipeRefreshLayout().setRefreshing(false);
                    String errorMessage = fragment.getString(R.string.text_auth_refresh_failed_fmt, error);
                    fragment.showSafeToast(errorMessage, android.widget.Toast.LENGTH_LONG);
                });
            }
        });
    }
    
    /**
     * Reached when the stored user key fails verification. The two action buttons each show a
     * short toast. The negative button has no listener, so tapping it only closes the dialog.
     */
    private void showApiKeyInvalidNotification() {
        if (!fragment.isAdded()) return;
        
        new AlertDialog.Builder(fragment.getContext())
            .setTitle(fragment.getString(R.string.text_auth_api_key_problem))
            .setMessage(fragment.getString(R.string.text_auth_api_key_invalid_message))
            .setPositiveButton(fragment.getString(R.string.text_auth_register_new_key), (dialog, which) -> {
                fragment.showSafeToast(fragment.getString(R.string.text_auth_new_key_preparing), android.widget.Toast.LENGTH_SHORT);
            })
            .setNeutralButton(fragment.getString(R.string.text_upgrade_to_premium), (dialog, which) -> {
                fragment.showSafeToast(fragment.getString(R.string.text_auth_premium_preparing), android.widget.Toast.LENGTH_SHORT);
            })
            .setNegativeButton(fragment.getString(R.string.text_auth_continue_free), null)
            .show();
    }
    
    /**
     * Shown only from authenticateUser's failure path when the error contains the usage-limit
     * phrase. Register and guide each show a toast, and "later" dismisses.
     */
    private void showApiKeyRegistrationDialog() {
        if (!fragment.isAdded()) return;
        
        new AlertDialog.Builder(fragment.getContext())
            .setTitle(fragment.getString(R.string.text_api_usage_exceeded))
            .setMessage(fragment.getString(R.string.text_auth_api_limit_message))
            .setPositiveButton(fragment.getString(R.string.text_register_api_key), (dialog, which) -> {
                fragment.showSafeToast(fragment.getString(R.string.text_auth_api_key_preparing), android.widget.Toast.LENGTH_SHORT);
            })
            .setNeutralButton(fragment.getString(R.string.text_view_guide), (dialog, which) -> {
                fragment.showSafeToast(fragment.getString(R.string.text_auth_guide_preparing), android.widget.Toast.LENGTH_SHORT);
            })
            .setNegativeButton(fragment.getString(R.string.text_later), (dialog, which) -> {
                dialog.dismiss();
            })
            .show();
    }
}
