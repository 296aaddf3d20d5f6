/*
 * Implements the cloud-service contract for OneDrive: MSAL handles sign-in and token renewal, an
 * API client makes the HTTP calls, a token store keeps the access token and its expiry, and a
 * cache manager holds folder listings. Construction starts MSAL setup asynchronously. Auth
 * requests made before setup finishes are queued through whenReady and later posted to the main
 * thread. Public file, folder and drive operations hand their work to ensureValidToken, which then
 * runs it on a cached thread pool, so results usually arrive on a pool thread. Operations that
 * change a folder's contents drop that folder's cached listing, and a successful sign-in also
 * preloads the user profile fields that the getters return.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.AcquireTokenParameters;
import com.microsoft.identity.client.AcquireTokenSilentParameters;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalException;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.cloud.TokenManager;
import com.tordaro.SmartFileManager.cloud.onedrive.database.OneDriveCacheManager;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OneDrive 클라우드 서비스 구현
 * MSAL (Microsoft Authentication Library) 사용
 */
public class OneDriveService implements CloudService {
    /**
     * Both tags are passed together to every Logger call in this class.
     */
    private static final String LOG_TAG1 = "OneDriveService";
    private static final String LOG_TAG2 = "FM";

    /**
     * Application context taken in the constructor and handed to MSAL and the API client.
     */
    private final Context context;
    /**
     * Holds the bearer token for requests; it is set on sign-in and on each ensureValidToken pass
     * that has a stored token, and set to null in both sign-out callbacks.
     */
    private final OneDriveApiClient apiClient;
    /**
     * Stores the access token with its expiry; its hasValidToken result picks the ensureValidToken
     * branch and feeds isAuthenticated.
     */
    private final TokenManager tokenManager;
    /**
     * Shared instance holding folder listings keyed by folder ID; listFiles treats a null result
     * from getCachedFiles as a cache miss.
     */
    private final OneDriveCacheManager cacheManager;
    /**
     * A cached pool creates a thread for each concurrent request and reuses idle ones, so a long
     * upload does not hold up other calls.
     */
    private final ExecutorService executor;
    /**
     * Null until MSAL's onCreated fires; null while isInitializing is false means setup failed or
     * threw, which whenReady treats as a cue to retry.
     */
    private ISingleAccountPublicClientApplication msalApp;
    /**
     * Signed-in account or null; it chooses silent versus interactive sign-in and is required for
     * the forced refresh inside ensureValidToken.
     */
    private IAccount currentAccount;

    // MSAL 초기화 완료 여부 및 대기 콜백
    private volatile boolean isInitialized = false;
    /**
     * True from the start of initializeMsal until onCreated, onError or a thrown exception; it
     * turns false before isInitialized turns true, while the account is still loading.
     */
    private volatile boolean isInitializing = false;
    /**
     * Copy-on-write, so the loop in processPendingCallbacks walks a snapshot even if another
     * thread adds an action at the same time.
     */
    private final CopyOnWriteArrayList<Runnable> pendingOnReady = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper; queued actions drained after setup run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // OneDrive API 스코프
    private static final String[] SCOPES = {
        "Files.ReadWrite",        // OneDrive 파일 읽기/쓰기
        "User.Read"               // 사용자 정보 읽기
    };

    // 청크 크기 설정
    private static final int CHUNK_SIZE = 10 * 1024 * 1024;
    /**
     * Files strictly under 4 MiB (4,194,304 bytes) go up in one request; anything at or above that
     * size uses an upload session, sent in CHUNK_SIZE pieces of 10 MiB (10,485,760 bytes).
     */
    private static final long SMALL_UPLOAD_LIMIT = 4 * 1024 * 1024;

    // 사용자 정보 캐시
    private String userDisplayName;
    /**
     * Together with userDisplayName, filled from the profile (mail, or userPrincipalName when mail
     * is empty) and cleared only in the completed sign-out callback.
     */
    private String userEmail;

    /**
     * 생성자
     */
    public OneDriveService(Context context) {
        // The application context is stored first because the API client and MSAL both use it;
        // initializeMsal runs last and returns before MSAL is ready, so a new instance reports
        // isInitialized false until onCreated and the account load complete.
        Logger.d(LOG_TAG1, LOG_TAG2, "OneDriveService() 생성자 호출");
        this.context = context.getApplicationContext();
        this.apiClient = new OneDriveApiClient(this.context);
        this.tokenManager = new TokenManager(context, "onedrive");
        this.cacheManager = OneDriveCacheManager.getInstance(context);
        this.executor = Executors.newCachedThreadPool();
        initializeMsal();
        Logger.d(LOG_TAG1, LOG_TAG2, "OneDriveService() 생성자 완료");
    }

    /**
     * Last setup error message, cleared at the start of each initializeMsal run and appended to
     * the failure text reported by authenticate and refreshAuthentication.
     */
    private String msalInitError;

    /**
     * MSAL 비동기 초기화
     * ISingleAccountPublicClientApplication 인터페이스 사용
     */
    private void initializeMsal() {
        Logger.d(LOG_TAG1, LOG_TAG2, "initializeMsal() 시작");
        // Set before the async create call so that whenReady, authenticate and
        // refreshAuthentication queue their work instead of retrying or failing while setup is in
        // flight.
        isInitializing = true;
        msalInitError = null;

        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "initializeMsal() createSingleAccountPublicClientApplication 호출...");
            // Client settings come from the raw auth_config_onedrive resource; the listener fires
            // later, so the outcome lands in the callbacks below.
            PublicClientApplication.createSingleAccountPublicClientApplication(
                    context,
                    R.raw.auth_config_onedrive,
                    new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                        @Override
                        public void onCreated(ISingleAccountPublicClientApplication application) {
                            // Assigned before the account load because loadCurrentAccount returns
                            // early when msalApp is null.
                            msalApp = application;
                            isInitializing = false;
                            Logger.d(LOG_TAG1, LOG_TAG2, "initializeMsal() onCreated - MSAL 앱 생성 완료!");
                            // 계정 로드 후 초기화 완료 처리
                            loadCurrentAccount(() -> {
                                // isInitialized turns true only after the account callback,
                                // whether it found an account, found none, or failed, so queued
                                // actions see currentAccount already settled.
                                isInitialized = true;
                                Logger.d(LOG_TAG1, LOG_TAG2, "initializeMsal() 계정 로드 완료 → 대기 콜백 실행");
                                processPendingCallbacks();
                            });
                        }

                        @Override
                        public void onError(MsalException exception) {
                            isInitialized = false;
                            isInitializing = false;
                            // Kept for later failure messages; because msalApp is still null, the
                            // next whenReady call restarts setup.
                            msalInitError = exception.getMessage();
                            Logger.e(LOG_TAG1, LOG_TAG2, "initializeMsal() onError - MSAL 초기화 실패: " + exception.getClass().getSimpleName() + " / " + exception.getMessage());
                            if (exception.getCause() != null) {
                                Logger.e(LOG_TAG1, LOG_TAG2, "initializeMsal() onError cause: " + exception.getCause().toString());
                            }
                            // Actions queued so far are dropped without running; the error text is
                            // only logged there.
                            failPendingCallbacks("MSAL initialization failed: " + exception.getMessage());
                        }
                    }
            );
        } catch (Exception e) {
            // A synchronous throw leaves msalApp null and isInitializing false, so the next
            // whenReady call retries; queued actions stay in the list for that retry.
            isInitializing = false;
            msalInitError = e.getMessage();
            Logger.e(LOG_TAG1, LOG_TAG2, "initializeMsal() 예외: " + e.getClass().getSimpleName() + " / " + e.getMessage());
            if (e.getCause() != null) {
                Logger.e(LOG_TAG1, LOG_TAG2, "initializeMsal() 예외 cause: " + e.getCause().toString());
            }
        }
    }

    /**
     * 초기화 완료 후 대기 중인 콜백 실행
     */
    private void processPendingCallbacks() {
        Logger.d(LOG_TAG1, LOG_TAG2, "processPendingCallbacks() 대기 콜백 수: " + pendingOnReady.size());
        // Posting instead of running inline means each queued action runs later on the main
        // thread, in queue order, after this MSAL callback returns.
        for (Runnable callback : pendingOnReady) {
            mainHandler.post(callback);
        }
        // Cleared after posting so that a later drain does not post the same actions a second
        // time.
        pendingOnReady.clear();
    }

    /**
     * 초기화 실패 시 대기 중인 콜백 제거
     */
    private void failPendingCallbacks(String error) {
        // Clearing means a later successful retry will not run the actions that were queued before
        // this failure.
        Logger.d(LOG_TAG1, LOG_TAG2, "failPendingCallbacks() 대기 콜백 수: " + pendingOnReady.size());
        pendingOnReady.clear();
    }

    /**
     * MSAL 준비 완료 후 콜백 실행
     */
    public void whenReady(Runnable callback) {
        // Three states: when ready, the action runs now on the caller's thread; when failed (not
        // initializing, no app), it is queued and setup restarts; otherwise setup is in progress,
        // including the gap after onCreated while the account loads, and the action waits in the
        // queue.
        if (isInitialized && msalApp != null) {
            callback.run();
        } else if (!isInitializing && msalApp == null) {
            // 초기화 실패 상태 → 재시도
            Logger.w(LOG_TAG1, LOG_TAG2, "whenReady() MSAL 초기화 실패 상태, 재시도...");
            // Added before the restart so that the drain after the new onCreated includes it.
            pendingOnReady.add(callback);
            initializeMsal();
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "whenReady() 초기화 진행 중 → 대기 큐에 추가");
            pendingOnReady.add(callback);
        }
    }

    /**
     * 현재 로그인된 계정 로드 (isInitialized 설정은 onCreated에서)
     */
    private void loadCurrentAccount(Runnable onComplete) {
        // Every path shown here ends by running onComplete, including a null app, an account error
        // and a thrown exception, so the setup chain does not stall on a failed account lookup.
        if (msalApp == null) {
            Logger.w(LOG_TAG1, LOG_TAG2, "loadCurrentAccount() msalApp is null");
            if (onComplete != null) onComplete.run();
            return;
        }

        try {
            msalApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
                @Override
                public void onAccountLoaded(IAccount activeAccount) {
                    // A null account means no one is signed in, so authenticate will go straight
                    // to interactive sign-in.
                    currentAccount = activeAccount;
                    if (activeAccount != null) {
                        Logger.d(LOG_TAG1, LOG_TAG2, "기존 계정 로드: " + activeAccount.getUsername());
                    } else {
                        Logger.d(LOG_TAG1, LOG_TAG2, "로그인된 계정 없음");
                    }
                    if (onComplete != null) onComplete.run();
                }

                @Override
                public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {
                    // Qualified with OneDriveService.this because the parameter named
                    // currentAccount shadows the field.
                    OneDriveService.this.currentAccount = currentAccount;
                    Logger.d(LOG_TAG1, LOG_TAG2, "계정 변경됨");
                    // onComplete can also run from here, so in the refresh path acquireTokenSilent
                    // starts with whichever account this callback reports.
                    if (onComplete != null) onComplete.run();
                }

                @Override
                public void onError(MsalException exception) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "계정 로드 오류: " + exception.getMessage());
                    // An account-load error still completes with currentAccount unchanged, so
                    // setup still finishes.
                    if (onComplete != null) onComplete.run();
                }
            });
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "loadCurrentAccount 예외: " + e.getMessage());
            if (onComplete != null) onComplete.run();
        }
    }

    // ===========================================
    // 인증 (Authentication)
    // ===========================================

    @Override
    public void authenticate(Activity activity, AuthCallback callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "authenticate() isInitialized=" + isInitialized
                + ", isInitializing=" + isInitializing
                + ", msalApp=" + (msalApp != null ? "OK" : "null")
                + ", activity=" + (activity != null ? activity.getClass().getSimpleName() : "null"));

        // Not ready: while setup is running, the request is deferred through whenReady; otherwise
        // it fails at once with the stored setup error, and this path does not restart setup.
        if (!isInitialized || msalApp == null) {
            if (isInitializing) {
                // MSAL 초기화 중이면 완료 후 자동으로 인증 시도
                Logger.d(LOG_TAG1, LOG_TAG2, "authenticate() MSAL 초기화 중, 완료 대기...");
                // authenticateAfterReady calls authenticate again, so the ready checks run once
                // more, this time with the account already loaded.
                whenReady(() -> authenticateAfterReady(activity, callback));
                return;
            }
            // With a stored error E the message reads "MSAL not initialized. Error: E Please try
            // again."; with no stored error the middle part is left out.
            StringBuilder errMsg = new StringBuilder("MSAL not initialized.");
            if (msalInitError != null) {
                errMsg.append(" Error: ").append(msalInitError);
            }
            errMsg.append(" Please try again.");
            Logger.e(LOG_TAG1, LOG_TAG2, "authenticate() " + errMsg.toString());
            if (callback != null) {
                callback.onAuthFailure(errMsg.toString());
            }
            return;
        }

        // A known account tries silent sign-in first; if that fails, acquireTokenSilent falls
        // through to interactive sign-in.
        if (currentAccount != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "authenticate() currentAccount 존재, silent 시도: " + currentAccount.getUsername());
            acquireTokenSilent(activity, callback);
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "authenticate() currentAccount 없음, interactive 시도");
            acquireTokenInteractive(activity, callback);
        }
    }

    /**
     * MSAL 준비 후 authenticate 재시도
     */
    private void authenticateAfterReady(Activity activity, AuthCallback callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "authenticate() MSAL 준비 완료, 인증 재시도");
        authenticate(activity, callback);
    }

    /**
     * 대화형 로그인
     */
    private void acquireTokenInteractive(Activity activity, AuthCallback callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "acquireTokenInteractive()");

        // Interactive sign-in needs an Activity to host the MSAL UI, so a null one fails here;
        // this also ends the silent-to-interactive fallback when the caller gave no Activity.
        if (activity == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "acquireTokenInteractive() activity is null");
            if (callback != null) {
                callback.onAuthFailure("Activity is null");
            }
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "acquireTokenInteractive() scopes=" + java.util.Arrays.toString(SCOPES));

        // Success goes through handleAuthSuccess; errors and a user cancel both map to
        // onAuthFailure, and a cancel gets the fixed text "Authentication cancelled".
        AcquireTokenParameters parameters = new AcquireTokenParameters.Builder()
            .startAuthorizationFromActivity(activity)
            .withScopes(Arrays.asList(SCOPES))
            .withCallback(new AuthenticationCallback() {
                @Override
                public void onSuccess(IAuthenticationResult authenticationResult) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "acquireTokenInteractive() onSuccess!");
                    handleAuthSuccess(authenticationResult, callback);
                }

                @Override
                public void onError(MsalException exception) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "acquireTokenInteractive() onError: " + exception.getClass().getSimpleName() + " / " + exception.getMessage());
                    if (exception.getCause() != null) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "acquireTokenInteractive() cause: " + exception.getCause().toString());
                    }
                    if (callback != null) {
                        callback.onAuthFailure(exception.getMessage());
                    }
                }

                @Override
                public void onCancel() {
                    Logger.d(LOG_TAG1, LOG_TAG2, "acquireTokenInteractive() onCancel - 사용자가 취소");
                    if (callback != null) {
                        callback.onAuthFailure("Authentication cancelled");
                    }
                }
            })
            .build();

        Logger.d(LOG_TAG1, LOG_TAG2, "acquireTokenInteractive() msalApp.acquireToken() 호출...");
        // Returns at once; the outcome arrives later through the callback built above.
        msalApp.acquireToken(parameters);
    }

    /**
     * Silent 로그인
     */
    private void acquireTokenSilent(Activity activity, AuthCallback callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "acquireTokenSilent()");

        // The authority comes from MSAL's default configuration, unlike the refresh in
        // ensureValidToken, which takes it from the account.
        String authority = msalApp.getConfiguration().getDefaultAuthority()
            .getAuthorityURL().toString();

        AcquireTokenSilentParameters parameters = new AcquireTokenSilentParameters.Builder()
            .forAccount(currentAccount)
            .fromAuthority(authority)
            .withScopes(Arrays.asList(SCOPES))
            .withCallback(new SilentAuthenticationCallback() {
                @Override
                public void onSuccess(IAuthenticationResult authenticationResult) {
                    handleAuthSuccess(authenticationResult, callback);
                }

                @Override
                public void onError(MsalException exception) {
                    Logger.w(LOG_TAG1, LOG_TAG2, "Silent 인증 실패, interactive 시도: " + exception.getMessage());
                    // Any silent failure, whatever its cause, falls back to interactive sign-in
                    // with the same Activity and callback, so the caller hears only the final
                    // outcome.
                    acquireTokenInteractive(activity, callback);
                }
            })
            .build();

        msalApp.acquireTokenSilentAsync(parameters);
    }

    /**
     * 인증 성공 처리
     */
    private void handleAuthSuccess(IAuthenticationResult result, AuthCallback callback) {
        // Shared by silent and interactive success, so both leave the service in the same state.
        String accessToken = result.getAccessToken();
        // currentAccount is replaced with the account on the result, so later silent calls target
        // that account.
        currentAccount = result.getAccount();

        Logger.d(LOG_TAG1, LOG_TAG2, "handleAuthSuccess() account=" + (currentAccount != null ? currentAccount.getUsername() : "null")
                + ", tokenLength=" + (accessToken != null ? accessToken.length() : 0)
                + ", expiresOn=" + result.getExpiresOn());

        // 토큰 저장
        long expiresOn = result.getExpiresOn().getTime();
        // No refresh token is stored; renewal goes through MSAL silent calls that use
        // currentAccount. The expiry is saved in epoch milliseconds taken from getExpiresOn.
        tokenManager.saveToken(accessToken, null, expiresOn);

        // API 클라이언트에 토큰 설정
        apiClient.setAccessToken(accessToken);

        // 드라이브 프로비저닝 및 사용자 정보 로드 (백그라운드)
        provisionDriveAndLoadUserInfo();

        // The caller hears of success before the background preload finishes, so
        // getUserDisplayName and getUserEmail can still be null or stale right after this
        // callback.
        if (callback != null) {
            callback.onAuthSuccess();
        }
    }

    @Override
    public boolean isAuthenticated() {
        // Both conditions must hold; an expired stored token makes this false even though
        // ensureValidToken could still renew it on the next call.
        return currentAccount != null && tokenManager.hasValidToken();
    }

    @Override
    public void logout() {
        Logger.d(LOG_TAG1, LOG_TAG2, "logout()");

        // Cleanup depends on the outcome: a completed sign-out clears the account, tokens, API
        // token, cached listings and user fields; a sign-out error clears the first three but
        // keeps listings and user fields; a thrown exception clears only the account and tokens.
        if (msalApp != null) {
            try {
                msalApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                    @Override
                    public void onSignOut() {
                        Logger.d(LOG_TAG1, LOG_TAG2, "로그아웃 완료");
                        currentAccount = null;
                        tokenManager.clearTokens();
                        apiClient.setAccessToken(null);
                        cacheManager.invalidateAll();
                        userDisplayName = null;
                        userEmail = null;
                    }

                    @Override
                    public void onError(MsalException exception) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "로그아웃 오류: " + exception.getMessage());
                        currentAccount = null;
                        tokenManager.clearTokens();
                        apiClient.setAccessToken(null);
                    }
                });
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "logout 예외: " + e.getMessage());
                currentAccount = null;
                tokenManager.clearTokens();
            }
        } else {
            // With no MSAL app there is nothing to sign out of, so only local state is cleared.
            tokenManager.clearTokens();
            currentAccount = null;
        }
    }

    public void refreshAuthentication(Activity activity, AuthCallback callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "refreshAuthentication() isInitialized=" + isInitialized + ", isInitializing=" + isInitializing);

        // Same readiness gate as authenticate, but the failure text uses a colon form, for example
        // "MSAL not initialized: E" when error E is stored.
        if (!isInitialized || msalApp == null) {
            if (isInitializing) {
                // MSAL 초기화 중이면 완료 후 갱신
                Logger.d(LOG_TAG1, LOG_TAG2, "refreshAuthentication() MSAL 초기화 중, 완료 대기...");
                whenReady(() -> refreshAuthenticationDeferred(activity, callback));
                return;
            }
            if (callback != null) {
                callback.onAuthFailure("MSAL not initialized" +
                    (msalInitError != null ? ": " + msalInitError : ""));
            }
            return;
        }

        // Unlike authenticate, a missing account does not start interactive sign-in directly; the
        // account is reloaded from MSAL first, and the call fails with "No account found" if none
        // is there.
        if (currentAccount != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "refreshAuthentication() silent 토큰 갱신 시도");
            acquireTokenSilent(activity, callback);
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "refreshAuthentication() 계정 없음, loadCurrentAccount 시도");
            // loadCurrentAccount updates the field before it runs this lambda, so the check below
            // sees the reloaded account.
            loadCurrentAccount(() -> {
                if (currentAccount != null) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "refreshAuthentication() 계정 로드됨, silent 재시도");
                    acquireTokenSilent(activity, callback);
                } else {
                    if (callback != null) {
                        callback.onAuthFailure("No account found");
                    }
                }
            });
        }
    }

    /**
     * MSAL 준비 후 refreshAuthentication 재시도
     */
    private void refreshAuthenticationDeferred(Activity activity, AuthCallback callback) {
        refreshAuthentication(activity, callback);
    }

    // ===========================================
    // 파일 조회 (File Listing)
    // ===========================================

    @Override
    public void listFiles(String folderId, CloudCallback<List<CloudFile>> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "listFiles: " + folderId);

        // 캐시 확인
        List<CloudFile> cachedFiles = cacheManager.getCachedFiles(folderId);
        // On a cache hit the callback gets the cached list at once on the caller's thread; a
        // refresh then rewrites the cache in the background without calling back, so newer data
        // appears on a later listFiles call.
        if (cachedFiles != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "listFiles: 캐시 히트 (" + cachedFiles.size() + " 파일)");
            if (callback != null) {
                callback.onSuccess(cachedFiles);
            }
            // 백그라운드 새로고침
            refreshFilesInBackground(folderId);
            return;
        }

        // On a cache miss, ensureValidToken prepares the token, the fetch runs on the pool, and
        // the callback fires on that pool thread.
        ensureValidToken(() -> {
            executor.execute(() -> {
                try {
                    JSONObject response = apiClient.listChildren(folderId);
                    // parseFileList stamps folderId onto each item, so the parent ID matches the
                    // key that the list is cached under.
                    List<CloudFile> files = parseFileList(response, folderId);

                    // 캐시 저장
                    cacheManager.cacheFiles(folderId, files);

                    Logger.d(LOG_TAG1, LOG_TAG2, "listFiles 성공: " + files.size() + " 파일");
                    if (callback != null) {
                        callback.onSuccess(files);
                    }
                } catch (Exception e) {
                    // Only the exception message reaches the callback, and Java allows that
                    // message to be null.
                    Logger.e(LOG_TAG1, LOG_TAG2, "listFiles 실패: " + e.getMessage());
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        });
    }

    /**
     * 폴더의 하위 폴더만 조회
     */
    public void listFolders(String folderId, CloudCallback<List<CloudFile>> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "listFolders: " + folderId);

        // This method goes to the network every time and never reads or writes the listing cache;
        // folders are picked by the isFolder flag that convertToCloudFile sets from the folder
        // facet.
        ensureValidToken(() -> {
            executor.execute(() -> {
                try {
                    JSONObject response = apiClient.listChildren(folderId);
                    List<CloudFile> allItems = parseFileList(response, folderId);

                    // 폴더만 필터링
                    List<CloudFile> folders = new ArrayList<>();
                    for (CloudFile item : allItems) {
                        if (item.isFolder()) {
                            folders.add(item);
                        }
                    }

                    if (callback != null) {
                        callback.onSuccess(folders);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "listFolders 실패: " + e.getMessage());
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        });
    }

    @Override
    public void getFileDetails(String fileId, CloudCallback<CloudFile> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "getFileDetails: " + fileId);

        // Single-item lookup, also uncached; convertToCloudFile takes parentId from the item's own
        // parentReference.
        ensureValidToken(() -> {
            executor.execute(() -> {
                try {
                    JSONObject response = apiClient.getItemDetails(fileId);
                    CloudFile file = convertToCloudFile(response);

                    if (callback != null) {
                        callback.onSuccess(file);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "getFileDetails 실패: " + e.getMessage());
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        });
    }

    // ===========================================
    // 파일 작업 (File Operations)
    // ===========================================

    @Override
    public void uploadFile(String localPath, String fileName, String remoteFolderId,
                          ProgressCallback progressCallback, CloudCallback<CloudFile> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "uploadFile: " + localPath + " -> " + remoteFolderId);

        ensureValidToken(() -> {
            executor.execute(() -> {
                try {
                    // A missing file reports length 0, takes the single-request path, and fails
                    // when readFileBytes opens it, which reaches onError.
                    File localFile = new File(localPath);
                    String name = localFile.getName();
                    long fileSize = localFile.length();

                    JSONObject response;

                    // The comparison is strict: 4,194,303 bytes go in one request, while 4,194,304
                    // bytes open an upload session.
                    if (fileSize < SMALL_UPLOAD_LIMIT) {
                        // 작은 파일: 단일 요청으로 업로드
                        byte[] content = readFileBytes(localFile);
                        response = apiClient.uploadSmall(remoteFolderId, name, content);

                        if (progressCallback != null) {
                            // The small path has no intermediate progress; it reports 100 once the
                            // request returns.
                            progressCallback.onProgress(100);
                        }
                    } else {
                        // 대용량 파일: 청크 업로드
                        response = uploadLargeFile(remoteFolderId, name, localFile, fileSize, progressCallback);
                    }

                    // For the large path the response is the last chunk's reply. After conversion,
                    // the cached listing under remoteFolderId is dropped so the next listFiles on
                    // that folder refetches it.
                    CloudFile uploadedFile = convertToCloudFile(response);

                    // 캐시 무효화
                    cacheManager.invalidateFolder(remoteFolderId);

                    Logger.d(LOG_TAG1, LOG_TAG2, "uploadFile 완료: " + name);
                    if (callback != null) {
                        callback.onSuccess(uploadedFile);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "uploadFile 실패: " + e.getMessage());
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        });
    }

    /**
     * 대용량 파일 청크 업로드
     */
    private JSONObject uploadLargeFile(String parentFolderId, String fileName, File file,
                                       long fileSize, ProgressCallback progressCallback) throws IOException {
        // 업로드 세션 생성
        JSONObject session = apiClient.createUploadSession(parentFolderId, fileName);
        // optString returns an empty string when the key is absent, and the check below turns that
        // into an IOException.
        String uploadUrl = session.optString("uploadUrl");

        if (uploadUrl == null || uploadUrl.isEmpty()) {
            throw new IOException("Failed to get upload URL from session");
        }

        // offset counts the bytes already sent, and each chunk's inclusive start..end range is
        // derived from it.
        long offset = 0;
        // One 10 MiB buffer is reused for every full chunk.
        byte[] buffer = new byte[CHUNK_SIZE];
        JSONObject result = null;

        try (FileInputStream fis = new FileInputStream(file)) {
            while (offset < fileSize) {
                // read can return fewer bytes than the buffer holds even in the middle of the
                // file; offset and the range follow bytesRead, so a short read just produces a
                // smaller chunk.
                int bytesRead = fis.read(buffer);
                if (bytesRead == -1) break;

                // A full read sends the buffer itself; a short read copies only the filled part,
                // so leftover bytes from the previous chunk are not sent.
                byte[] chunk = bytesRead < CHUNK_SIZE ? Arrays.copyOf(buffer, bytesRead) : buffer;
                long start = offset;
                // For a 25 MiB file (26,214,400 bytes) the ranges are 0-10,485,759, then
                // 10,485,760-20,971,519, then 20,971,520-26,214,399, and progress reports 40, 80
                // and 100.
                long end = offset + bytesRead - 1;

                // The total size goes with every chunk; the reply is kept each time, and only the
                // last one is returned.
                result = apiClient.uploadChunk(uploadUrl, chunk, start, end, fileSize);

                offset += bytesRead;

                if (progressCallback != null) {
                    // offset * 100 is computed as a long, so large files do not overflow before
                    // the division; the percentage is rounded down.
                    int progress = (int) ((offset * 100) / fileSize);
                    progressCallback.onProgress(progress);
                }
            }
        }

        // If the stream ends before fileSize bytes have been read, the loop stops and this returns
        // the last chunk's reply.
        return result;
    }

    @Override
    public void downloadFile(CloudFile file, String localPath,
                            ProgressCallback progressCallback, CloudCallback<String> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "downloadFile: " + file.getName());

        ensureValidToken(() -> {
            executor.execute(() -> {
                try {
                    // Progress values are narrowed to int with a cast; when there is no
                    // progressCallback, a null listener is passed to the client.
                    apiClient.downloadContent(file.getId(), localPath, progressCallback != null ?
                        progress -> progressCallback.onProgress((int) progress) : null);

                    Logger.d(LOG_TAG1, LOG_TAG2, "downloadFile 완료: " + localPath);
                    // On success the callback gets back the same localPath the caller supplied.
                    if (callback != null) {
                        callback.onSuccess(localPath);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "downloadFile 실패: " + e.getMessage());
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        });
    }

    @Override
    public void deleteFile(CloudFile file, CloudCallback<Boolean> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "deleteFile: " + file.getName());

        ensureValidToken(() -> {
            executor.execute(() -> {
                try {
                    // The parent listing is invalidated only when the CloudFile carries a parent
                    // ID; an item without one leaves the cached listings unchanged.
                    apiClient.deleteItem(file.getId());

                    // 캐시 무효화
                    if (file.getParentId() != null) {
                        cacheManager.invalidateFolder(file.getParentId());
                    }

                    Logger.d(LOG_TAG1, LOG_TAG2, "deleteFile 완료: " + file.getName());
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "deleteFile 실패: " + e.getMessage());
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        });
    }

    /**
     * 파일 이름 변경
     */
    public void renameFile(CloudFile file, String newName, CloudCallback<CloudFile> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "renameFile: " + file.getName() + " -> " + newName);

        ensureValidToken(() -> {
            executor.execute(() -> {
                try {
                    // Only the name field is sent, so the item stays in its folder, and the old
                    // parent ID is the listing that gets invalidated.
                    JSONObject updates = new JSONObject();
                    updates.put("name", newName);

                    JSONObject response = apiClient.updateItem(file.getId(), updates);
                    CloudFile renamedFile = convertToCloudFile(response);

                    // 캐시 무효화
                    if (file.getParentId() != null) {
                        cacheManager.invalidateFolder(file.getParentId());
                    }

                    if (callback != null) {
                        callback.onSuccess(renamedFile);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "renameFile 실패: " + e.getMessage());
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        });
    }

    /**
     * 파일 이동
     */
    public void moveFile(CloudFile file, String newParentId, CloudCallback<CloudFile> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "moveFile: " + file.getName() + " -> " + newParentId);

        ensureValidToken(() -> {
            executor.execute(() -> {
                try {
                    // OneDrive의 "특수 폴더 별칭"을 실제 폴더 ID로 변환
                    String resolvedParentId = newParentId;
                    // "root" is replaced with the real root folder ID from the API client before
                    // parentReference is built; that resolved ID is also the destination
                    // invalidated below.
                    if ("root".equals(newParentId)) {
                        resolvedParentId = apiClient.getRootFolderId();
                        Logger.d(LOG_TAG1, LOG_TAG2, "moveFile: root resolved to " + resolvedParentId);
                    }

                    // The request body has the shape {"parentReference":{"id":resolvedParentId}}.
                    JSONObject updates = new JSONObject();
                    JSONObject parentRef = new JSONObject();
                    parentRef.put("id", resolvedParentId);
                    updates.put("parentReference", parentRef);

                    JSONObject response = apiClient.updateItem(file.getId(), updates);
                    CloudFile movedFile = convertToCloudFile(response);

                    // 캐시 무효화 (원본 + 대상 폴더)
                    if (file.getParentId() != null) {
                        // Both source and destination listings are dropped, since the item left
                        // one folder and joined the other.
                        cacheManager.invalidateFolder(file.getParentId());
                    }
                    cacheManager.invalidateFolder(resolvedParentId);

                    if (callback != null) {
                        callback.onSuccess(movedFile);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "moveFile 실패: " + e.getMessage());
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        });
    }

    // ===========================================
    // 폴더 작업 (Folder Operations)
    // ===========================================

    public void createFolder(String parentFolderId, String folderName,
                            CloudCallback<CloudFile> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "createFolder: " + folderName);

        ensureValidToken(() -> {
            executor.execute(() -> {
                try {
                    // parentFolderId is invalidated exactly as passed, so the new folder shows up
                    // on the next uncached listing of that key.
                    JSONObject response = apiClient.createFolder(parentFolderId, folderName);
                    CloudFile folder = convertToCloudFile(response);

                    // 캐시 무효화
                    cacheManager.invalidateFolder(parentFolderId);

                    Logger.d(LOG_TAG1, LOG_TAG2, "createFolder 완료: " + folderName);
                    if (callback != null) {
                        callback.onSuccess(folder);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "createFolder 실패: " + e.getMessage());
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        });
    }

    // ===========================================
    // 공유 및 검색 (Share & Search)
    // ===========================================

    @Override
    public void shareFile(CloudFile file, CloudCallback<String> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "shareFile: " + file.getName());

        ensureValidToken(() -> {
            executor.execute(() -> {
                try {
                    JSONObject response = apiClient.createSharingLink(file.getId());
                    // Starts empty, so a response without a link object or webUrl gives an empty
                    // string through onSuccess rather than an error.
                    String shareLink = "";

                    JSONObject link = response.optJSONObject("link");
                    if (link != null) {
                        shareLink = link.optString("webUrl", "");
                    }

                    Logger.d(LOG_TAG1, LOG_TAG2, "shareFile 완료: " + shareLink);
                    if (callback != null) {
                        callback.onSuccess(shareLink);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "shareFile 실패: " + e.getMessage());
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        });
    }

    @Override
    public void searchFiles(String query, CloudCallback<List<CloudFile>> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "searchFiles: " + query);

        ensureValidToken(() -> {
            executor.execute(() -> {
                try {
                    JSONObject response = apiClient.search(query);
                    // Passing a null parentId keeps each result's own parentReference ID, since
                    // results can come from many folders; search results are not cached.
                    List<CloudFile> files = parseFileList(response, null);

                    Logger.d(LOG_TAG1, LOG_TAG2, "searchFiles 성공: " + files.size() + " 결과");
                    if (callback != null) {
                        callback.onSuccess(files);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "searchFiles 실패: " + e.getMessage());
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        });
    }

    // ===========================================
    // 드라이브 정보 (Drive Info)
    // ===========================================

    /**
     * 드라이브 사용량 정보 조회
     */
    public void getDriveInfo(CloudCallback<JSONObject> callback) {
        ensureValidToken(() -> {
            executor.execute(() -> {
                try {
                    // The raw JSON is passed through unparsed.
                    JSONObject driveInfo = apiClient.getDriveInfo();

                    if (callback != null) {
                        callback.onSuccess(driveInfo);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "getDriveInfo 실패: " + e.getMessage());
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        });
    }

    /**
     * 로그인한 사용자 정보 조회
     */
    public void getUserProfileInfo(CloudCallback<JSONObject> callback) {
        ensureValidToken(() -> {
            executor.execute(() -> {
                try {
                    JSONObject userInfo = apiClient.getUserProfile();
                    // Also updates the fields read by the getters; for example, an empty or
                    // missing mail with userPrincipalName U leaves userEmail set to U.
                    userDisplayName = userInfo.optString("displayName", "");
                    userEmail = userInfo.optString("mail", "");
                    if (userEmail.isEmpty()) {
                        userEmail = userInfo.optString("userPrincipalName", "");
                    }
                    Logger.d(LOG_TAG1, LOG_TAG2, "getUserProfileInfo 성공: " + userDisplayName + " / " + userEmail);

                    if (callback != null) {
                        callback.onSuccess(userInfo);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "getUserProfileInfo 실패: " + e.getMessage());
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        });
    }

    // ===========================================
    // Helper Methods
    // ===========================================

    /**
     * 로그인 성공 후 드라이브 프로비저닝 및 사용자 정보 로드
     * 백그라운드에서 실행
     */
    private void provisionDriveAndLoadUserInfo() {
        // Runs on the pool without ensureValidToken and relies on the token that handleAuthSuccess
        // has just set on the API client.
        executor.execute(() -> {
            // 1) 드라이브 프로비저닝 확인
            try {
                // Only driveType from this reply is used, for logging; because each step has its
                // own try, a failure here does not stop the profile load below.
                JSONObject driveInfo = apiClient.getDriveInfo();
                String driveType = driveInfo.optString("driveType", "unknown");
                Logger.d(LOG_TAG1, LOG_TAG2, "드라이브 프로비저닝 확인: " + driveType);
            } catch (Exception e) {
                // 드라이브 정보 조회 실패 시에도 계속 진행
                Logger.w(LOG_TAG1, LOG_TAG2, "드라이브 프로비저닝 요청 실패 (첫 사용이면 정상): " + e.getMessage());
            }

            // 2) 사용자 정보 사전 로드
            try {
                // Same mail-then-userPrincipalName fallback as getUserProfileInfo.
                JSONObject userProfile = apiClient.getUserProfile();
                userDisplayName = userProfile.optString("displayName", "");
                userEmail = userProfile.optString("mail", "");
                if (userEmail.isEmpty()) {
                    userEmail = userProfile.optString("userPrincipalName", "");
                }
                Logger.d(LOG_TAG1, LOG_TAG2, "사용자 정보 로드: " + userDisplayName + " / " + userEmail);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "사용자 정보 로드 실패: " + e.getMessage());
            }
        });
    }

    /**
     * 토큰 유효성 확인 및 갱신
     * silent 인증으로 토큰을 갱신한 후 실제 API 호출에 사용
     */
    private void ensureValidToken(Runnable action) {
        // In every branch the action runs synchronously on the calling thread. Each
        // caller therefore wraps its network work in executor.execute itself.
        String token = tokenManager.getAccessToken();

        // When the stored token is valid, it is put on the API client and the action runs.
        if (token != null && tokenManager.hasValidToken()) {
            apiClient.setAccessToken(token);
            action.run();
        } else if (token != null) {
            // When a token exists but hasValidToken rejects it, a forced silent refresh is tried
            // first.
            Logger.w(LOG_TAG1, LOG_TAG2, "토큰 만료됨, silent 갱신 시도");

            // silent 토큰 갱신 시도 (UI 없이 백그라운드)
            if (currentAccount != null && msalApp != null) {
                try {
                    // This refresh asks for Files.ReadWrite.All plus User.Read, a different scope
                    // set from the SCOPES used at sign-in, and takes the authority from the
                    // account rather than from the configuration.
                    String[] scopes = {"Files.ReadWrite.All", "User.Read"};
                    // This MSAL call blocks the calling thread until it returns;
                    // forceRefresh(true) bypasses any cached access token and gets a new one.
                    IAuthenticationResult silentResult = msalApp.acquireTokenSilent(
                        new AcquireTokenSilentParameters.Builder()
                            .forAccount(currentAccount)
                            .fromAuthority(currentAccount.getAuthority())
                            .forceRefresh(true)
                            .withScopes(java.util.Arrays.asList(scopes))
                            .build()
                    );
                    String newToken = silentResult.getAccessToken();
                    long expiresOn = silentResult.getExpiresOn().getTime();
                    // The new token and expiry replace the stored ones, so the next call takes the
                    // first branch.
                    tokenManager.saveToken(newToken, null, expiresOn);
                    apiClient.setAccessToken(newToken);
                    Logger.d(LOG_TAG1, LOG_TAG2, "토큰 silent 갱신 성공");
                    action.run();
                    // Returning here keeps the fallback below from running the action a second
                    // time.
                    return;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "토큰 silent 갱신 실패, 기존 토큰으로 시도: " + e.getMessage());
                }
            } else {
                Logger.w(LOG_TAG1, LOG_TAG2, "토큰 만료, 계정 없음 — 기존 토큰으로 시도");
            }

            // If the refresh failed or there was no account or app, the old token is set anyway
            // and the action runs; any server rejection then reaches the caller through the
            // action's own catch block.
            apiClient.setAccessToken(token);
            action.run();
        } else {
            // With no stored token the request still runs, so its error reaches the callback.
            action.run();
        }
    }

    /**
     * 파일 바이트 읽기
     */
    private byte[] readFileBytes(File file) throws IOException {
        // The int cast holds the full length for the only caller here, which passes files under 4
        // MiB.
        byte[] content = new byte[(int) file.length()];
        try (FileInputStream fis = new FileInputStream(file)) {
            int offset = 0;
            while (offset < content.length) {
                // The loop is needed because one read can return fewer bytes than requested; if
                // the file ends early, the rest of the array stays zero and is returned as it is.
                int read = fis.read(content, offset, content.length - offset);
                if (read == -1) break;
                offset += read;
            }
        }
        return content;
    }

    /**
     * JSONObject를 CloudFile로 변환
     */
    private CloudFile convertToCloudFile(JSONObject item) {
        // The item is built field by field, and missing keys get defaults such as empty strings
        // and size 0; any exception is logged and the partly filled object is returned, so this
        // method never returns null.
        CloudFile file = new CloudFile();

        try {
            file.setId(item.optString("id", ""));
            file.setName(item.optString("name", ""));
            file.setSize(item.optLong("size", 0));

            // 폴더 확인
            boolean isFolder = item.has("folder");
            // Folder status is the presence of a "folder" key, whatever its contents.
            file.setFolder(isFolder);

            // MIME 타입
            JSONObject fileFacet = item.optJSONObject("file");
            // The file facet takes priority for the MIME type; folders without one get a fixed
            // folder type, and items with neither keep CloudFile's default.
            if (fileFacet != null) {
                file.setMimeType(fileFacet.optString("mimeType", ""));
            } else if (isFolder) {
                file.setMimeType("application/vnd.ms-folder");
            }

            // 타임스탬프
            String lastModified = item.optString("lastModifiedDateTime", "");
            // Timestamps are parsed only when present; a parse failure stores null.
            if (!lastModified.isEmpty()) {
                file.setModifiedDate(parseIso8601Date(lastModified));
            }

            String created = item.optString("createdDateTime", "");
            if (!created.isEmpty()) {
                file.setCreatedDate(parseIso8601Date(created));
            }

            // 부모 폴더
            JSONObject parentRef = item.optJSONObject("parentReference");
            // The parent ID is set only when it is non-empty, and parseFileList may overwrite it
            // afterwards.
            if (parentRef != null) {
                String parentId = parentRef.optString("id", "");
                if (!parentId.isEmpty()) {
                    file.setParentId(parentId);
                }
            }

            // 공유 상태
            file.setShared(item.has("shared"));

            // 웹 URL
            file.setWebViewLink(item.optString("webUrl", ""));

            // 다운로드 URL (@microsoft.graph.downloadUrl)
            file.setDownloadUrl(item.optString("@microsoft.graph.downloadUrl", ""));

            // 썸네일
            JSONObject thumbnails = item.optJSONObject("thumbnails");
            // Only the medium thumbnail URL is read; other sizes are ignored.
            if (thumbnails != null) {
                JSONObject medium = thumbnails.optJSONObject("medium");
                if (medium != null) {
                    file.setThumbnailUrl(medium.optString("url", ""));
                }
            }

            // 기본값: 스타 없음
            file.setStarred(false);

            // 기본값: 휴지통 아님
            file.setTrashed(false);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "convertToCloudFile 오류: " + e.getMessage());
        }

        return file;
    }

    /**
     * 파일 목록 파싱
     */
    private List<CloudFile> parseFileList(JSONObject response, String parentId) {
        List<CloudFile> files = new ArrayList<>();

        try {
            // Items are read from the "value" array; a response without it gives an empty list,
            // and an error partway through keeps the items converted so far.
            JSONArray items = response.optJSONArray("value");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    CloudFile file = convertToCloudFile(item);
                    // A non-null parentId overrides each item's own parentReference ID.
                    if (parentId != null) {
                        file.setParentId(parentId);
                    }
                    files.add(file);
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "parseFileList 오류: " + e.getMessage());
        }

        return files;
    }

    /**
     * ISO 8601 날짜 파싱
     */
    private Date parseIso8601Date(String dateStr) {
        try {
            // A new formatter is built for each call because SimpleDateFormat is not thread-safe
            // and this code runs on pool threads.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // 밀리초 및 타임존 제거
            String trimmed = dateStr;
            // Cutting at the first dot removes the fractional seconds and any Z after them in one
            // step; a value with no fraction loses only its trailing Z. The rest is then read as
            // UTC.
            if (trimmed.contains(".")) {
                trimmed = trimmed.substring(0, trimmed.indexOf('.'));
            }
            if (trimmed.endsWith("Z")) {
                trimmed = trimmed.substring(0, trimmed.length() - 1);
            }

            return sdf.parse(trimmed);
        } catch (Exception e) {
            Logger.w(LOG_TAG1, LOG_TAG2, "날짜 파싱 실패: " + dateStr);
            // Null marks the date as unknown, and convertToCloudFile stores it as it is.
            return null;
        }
    }

    /**
     * 백그라운드에서 파일 목록 새로고침
     */
    private void refreshFilesInBackground(String folderId) {
        // A fresh listing overwrites the cache for folderId; failures are only logged, and the
        // older cached list stays in place.
        ensureValidToken(() -> {
            executor.execute(() -> {
                try {
                    JSONObject response = apiClient.listChildren(folderId);
                    List<CloudFile> files = parseFileList(response, folderId);
                    cacheManager.cacheFiles(folderId, files);
                    Logger.d(LOG_TAG1, LOG_TAG2, "백그라운드 새로고침 완료: " + folderId);
                } catch (Exception e) {
                    Logger.w(LOG_TAG1, LOG_TAG2, "백그라운드 새로고침 실패: " + e.getMessage());
                }
            });
        });
    }

    // ===========================================
    // Public Getters
    // ===========================================

    public OneDriveCacheManager getCacheManager() {
        return cacheManager;
    }

    public IAccount getCurrentAccount() {
        return currentAccount;
    }

    /**
     * 로그인된 사용자 이름 반환 (로컬 캐시)
     */
    public String getUserDisplayName() {
        // Null until a profile load succeeds, and null again after a completed sign-out.
        return userDisplayName;
    }

    /**
     * 로그인된 사용자 이메일 반환 (로컬 캐시)
     */
    public String getUserEmail() {
        return userEmail;
    }

    public OneDriveApiClient getApiClient() {
        return apiClient;
    }

    /**
     * 캐시 강제 무효화
     */
    public void invalidateCache(String folderId) {
        // Drops one folder's listing so that the next listFiles on it goes to the network.
        cacheManager.invalidateFolder(folderId);
    }

    /**
     * 전체 캐시 무효화
     */
    public void invalidateAllCache() {
        // Drops every cached listing, the same effect as a completed sign-out has on the cache.
        cacheManager.invalidateAll();
    }
}
