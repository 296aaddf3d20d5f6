/*
 * Wraps Google Sign-In and the Drive v3 client behind the CloudService contract. Sign-in state
 * comes from GoogleSignIn's last signed-in account, and initializeDriveService builds the shared
 * driveService client from that account plus an optional user API key. Most Drive operations first
 * pass checkApiUsage, then run the blocking request on apiExecutor and post the outcome to
 * mainHandler, so network results reach callbacks on the main thread. Folder listings are served
 * from CloudFileCacheManager when an entry exists, and successful writes invalidate the affected
 * folder keys. Sign-in keeps one pending AuthCallback in currentAuthCallback, which the silent and
 * interactive paths report to and then clear.
 */
package com.tordaro.SmartFileManager.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Permission;
import com.tordaro.SmartFileManager.cloud.database.CloudFileCacheManager;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Google Drive API 연동 서비스
 * 구글 드라이브 파일 관리 기능 제공
 */
public class GoogleDriveService implements CloudService {
    
    private static final String LOG_TAG1 = "GoogleDriveService";
    private static final String LOG_TAG2 = "FM";
    
    /**
     * Request code used when sign-in falls back to startActivityForResult. handleActivityResult
     * ignores results with any other code, and getSignInRequestCode exposes the value so a host
     * activity can route results here.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Private preferences file that holds only the scope version. needsScopeMigration reads the
     * key with a default of 0, and markScopeMigrationComplete writes CURRENT_SCOPE_VERSION into
     * it.
     */
    private static final String PREF_NAME = "google_drive_prefs";
    private static final String PREF_SCOPE_VERSION = "google_drive_scope_version";
    // OAuth scope 버전 (현재 drive.file 스코프)
    private static final int CURRENT_SCOPE_VERSION = 2;
    /** Default preference holding the Drive API root URL; unset means the real service. */
    public static final String PREF_DRIVE_ROOT_URL = "google_drive_root_url";
    
    private final Context context;
    private final TokenManager tokenManager;
    private final ApiUsageManager apiUsageManager;
    private final CloudFileCacheManager cacheManager;
    /**
     * Cached pool shared by every Drive call except the stream download, which makes its own
     * executor. Threads are created on demand, so a slow listing does not hold back a concurrent
     * upload or delete.
     */
    private final ExecutorService apiExecutor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper so results computed on pool threads are handed to callbacks on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Set once by initializeGoogleSignIn and stays null if building the options threw;
     * authenticate checks for that before using it.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Shared Drive client, rebuilt by initializeDriveService and set to null by logout and
     * migrateScope. Worker lambdas read this field when they run, not when they are submitted, so
     * a rebuild affects requests that start afterwards.
     */
    private Drive driveService;
    /**
     * Callback of the sign-in in progress. handleSignInResult, handleSignInError,
     * startSignInIntent and handleActivityResult report to it once and set it to null;
     * handleActivityResult also treats null as a result that has already been reported.
     */
    private AuthCallback currentAuthCallback;
    /**
     * Optional launcher registered by the host. When set, startSignInIntent launches through it;
     * otherwise it falls back to activity.startActivityForResult with RC_SIGN_IN.
     */
    private ActivityResultLauncher<Intent> signInLauncher;
    
    public GoogleDriveService(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "GoogleDriveService() 생성자 호출");
        // Any exception from building the collaborators is logged and rethrown, so construction
        // either completes or fails as a whole; no partly built instance is returned.
        try {
            this.context = context;
            Logger.d(LOG_TAG1, LOG_TAG2, "GoogleDriveService() TokenManager 생성...");
            this.tokenManager = new TokenManager(context, "google_drive");
            Logger.d(LOG_TAG1, LOG_TAG2, "GoogleDriveService() ApiUsageManager 생성...");
            this.apiUsageManager = new ApiUsageManager(context);
            Logger.d(LOG_TAG1, LOG_TAG2, "GoogleDriveService() CacheManager 생성...");
            this.cacheManager = CloudFileCacheManager.getInstance(context);
            
            Logger.d(LOG_TAG1, LOG_TAG2, "GoogleDriveService() Google Sign-In 초기화...");
            // The sign-in client is built first. It does not depend on Drive state, and
            // authenticate, logout, migrateScope and refreshAuthentication use it later.
            initializeGoogleSignIn();
            
            // 기존 로그인 상태 확인 및 Drive 서비스 초기화
            if (isAuthenticated()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "GoogleDriveService() 이미 인증됨, Drive 서비스 초기화...");
                // A still-valid account from an earlier session lets Drive calls work straight
                // away, without going through authenticate.
                initializeDriveService();
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "GoogleDriveService() 아직 인증되지 않음");
            }
            Logger.d(LOG_TAG1, LOG_TAG2, "GoogleDriveService() 생성자 완료");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "GoogleDriveService() 생성자 오류: " + e.getMessage());
            throw e;
        }
    }
    
    /**
     * Google Sign-In 초기화
     */
    private void initializeGoogleSignIn() {
        // Failures are logged and swallowed, which leaves googleSignInClient null; authenticate
        // then reports text_auth_not_initialized instead of starting a sign-in.
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "initializeGoogleSignIn() 앱 패키지: " + context.getPackageName());
            
            // Google Sign-In 옵션 설정 (이메일, ID 토큰, drive.file 스코프)
            Logger.d(LOG_TAG1, LOG_TAG2, "initializeGoogleSignIn() GoogleSignInOptions 빌드...");
            // Requests email, an ID token for the web client id from resources, and the drive.file
            // scope. The same scope string is used for the GoogleAccountCredential in
            // initializeDriveService and validateApiKey, so a scope change has to touch all three
            // places. Raising CURRENT_SCOPE_VERSION makes needsScopeMigration return true for
            // users whose stored version is lower.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(context.getString(com.tordaro.SmartFileManager.R.string.default_web_client_id))
                    .requestScopes(new com.google.android.gms.common.api.Scope("https://www.googleapis.com/auth/drive.file"))
                    .build();
            
            // Google Sign-In 클라이언트 생성
            Logger.d(LOG_TAG1, LOG_TAG2, "initializeGoogleSignIn() GoogleSignInClient 생성...");
            googleSignInClient = GoogleSignIn.getClient(context, gso);
            Logger.d(LOG_TAG1, LOG_TAG2, "initializeGoogleSignIn() GoogleSignInClient 생성 완료");
            
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "initializeGoogleSignIn() initializeGoogleSignIn 오류: " + e.getMessage());
        }
    }
    
    @Override
    public boolean isAuthenticated() {
        Logger.d(LOG_TAG1, LOG_TAG2, "isAuthenticated()");
        try {
            // GoogleSignIn 계정 확인
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            // An expired account counts as signed out, so authenticate takes the silentSignIn path
            // instead of reusing it.
            boolean isSignedIn = account != null && !account.isExpired();
            
            Logger.d(LOG_TAG1, LOG_TAG2, "인증 상태: " + isSignedIn);
            return isSignedIn;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "isAuthenticated() 인증 확인 오류: " + e.getMessage());
            // Any error from the sign-in library reads as not authenticated rather than
            // propagating to the caller.
            return false;
        }
    }
    
    @Override
    public void authenticate(Activity activity, AuthCallback callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "authenticate() 호출됨");
        try {
            // 콜백 저장
            this.currentAuthCallback = callback;

            // The callback was stored before this check, so the asynchronous silent and
            // interactive paths can report to it later. This early failure and the
            // existing-account branch below call the callback directly and leave the stored
            // reference in place.
            if (googleSignInClient == null) {
                Logger.e(LOG_TAG1, LOG_TAG2, "authenticate() 오류: GoogleSignInClient가 null임!");
                if (callback != null) {
                    callback.onAuthFailure(context.getString(com.tordaro.SmartFileManager.R.string.text_auth_not_initialized));
                }
                return;
            }

            // 기존 계정이 있는지 확인
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            // With no usable account, silentSignIn is tried before any chooser is shown. The
            // listener is registered against the activity, so the Tasks API drops it if that
            // activity stops before the task completes.
            if (account == null || account.isExpired()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "authenticate() 자동 로그인 시도...");

                // 자동 로그인 시도 (사용자 선택 화면 생략)
                googleSignInClient.silentSignIn()
                        .addOnCompleteListener(activity, task ->
                            authenticateResult(activity, task)
                        );
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "authenticate() 기존 유효 계정 사용");
                // An account that is already valid only needs the Drive client rebuilt. No intent
                // is shown, and currentAuthCallback is not cleared on this path.
                initializeDriveService();
                if (callback != null) {
                    callback.onAuthSuccess();
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "authenticate() 예외: " + e.getMessage());
            if (callback != null) {
                callback.onAuthFailure(context.getString(com.tordaro.SmartFileManager.R.string.text_auth_error_msg_fmt, e.getMessage()));
            }
        }
    }

    /**
     * Continuation of silentSignIn. Success goes through the same handleSignInResult path as the
     * interactive flow; any failure falls back to the account chooser through startSignInIntent,
     * so silent failure is never reported to the callback on its own.
     */
    private void authenticateResult(Activity activity, com.google.android.gms.tasks.Task<GoogleSignInAccount> task) {
        Logger.d(LOG_TAG1, LOG_TAG2, "authenticate() 자동 로그인 완료. 성공: " + task.isSuccessful());
        if (task.isSuccessful()) {
            // 자동 로그인 성공
            GoogleSignInAccount result = task.getResult();
            handleSignInResult(result);
        } else {
            // 자동 로그인 실패 - 수동 로그인 시도
            Logger.d(LOG_TAG1, LOG_TAG2, "authenticate() 자동 로그인 실패, 수동 로그인 시작");
            if (task.getException() != null) {
                Logger.d(LOG_TAG1, LOG_TAG2, "authenticate() 자동 로그인 예외: " + task.getException().getMessage());
            }
            startSignInIntent(activity);
        }
    }
    
    @Override
    public void logout() {
        Logger.d(LOG_TAG1, LOG_TAG2, "logout() 로그아웃 호출됨");
        // Sign-out completes asynchronously, but the tokens and the Drive client are cleared at
        // once, so calls made after logout returns find no client even before the task finishes.
        // Folder caches in cacheManager are not touched here.
        googleSignInClient.signOut()
                .addOnCompleteListener(task ->
                    Logger.d(LOG_TAG1, LOG_TAG2, "logout() 로그아웃 완료")
                );
        tokenManager.clearTokens();
        driveService = null;
    }
    
    
    /**
     * Serves a folder listing from the cache when an entry exists. Otherwise it pages through the
     * Drive listing, then caches the full list and delivers it on the main thread. A cache hit
     * skips checkApiUsage and calls onSuccess synchronously on the caller's thread.
     */
    @Override
    public void listFiles(String folderId, CloudCallback<List<CloudFile>> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "listFiles()");

        // Check cache first
        List<CloudFile> cachedFiles = cacheManager.getCachedFiles(folderId);
        // Only null counts as a miss here; a non-null empty list is returned as a hit without
        // contacting Drive.
        if (cachedFiles != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "listFiles() Cache hit, returning " + cachedFiles.size() + " files");
            callback.onSuccess(cachedFiles);
            return;
        }

        // Quota is checked only after a miss, so cached listings never count against usage.
        if (!checkApiUsage()) {
            callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_usage_exceeded_fmt, apiUsageManager.getUsageWarningMessage()));
            return;
        }

        apiExecutor.execute(() -> {
            List<CloudFile> fileList = null;
            String err = null;
            try {
                String query;
                // Both null and "root" are sent as the literal 'root' alias. For example,
                // listFiles(null, cb) and listFiles("root", cb) send the same query, but the
                // result is cached under the raw folderId, so they fill two separate cache
                // entries.
                if (folderId == null || folderId.equals("root")) {
                    query = "'root' in parents and trashed=false";
                } else {
                    query = "'" + folderId + "' in parents and trashed=false";
                }

                Logger.d(LOG_TAG1, LOG_TAG2, "파일 목록 API 호출. 티어: " + apiUsageManager.getCurrentTier());

                List<CloudFile> files = new ArrayList<>();
                String pageToken = null;
                // The do-while sends at least one request with a null page token. For example, 250
                // children arrive as pages of 100, 100 and 50, and the last page returns no token,
                // which ends the loop.
                do {
                    FileList result = driveService.files().list()
                            .setQ(query)
                            .setFields("nextPageToken,files(id,name,mimeType,size,modifiedTime,createdTime,parents,webViewLink,thumbnailLink,owners,shared,description,md5Checksum,starred,trashed)")
                            .setOrderBy("folder,name")
                            .setPageSize(100)
                            .setPageToken(pageToken)
                            .execute();

                    for (File file : result.getFiles()) {
                        CloudFile cloudFile = convertToCloudFile(file);
                        // The listing is cached under folderId ("root" for My Drive, whose items
                        // name its real id as parent), so items carry that key for invalidation.
                        cloudFile.setParentId(folderId);
                        files.add(cloudFile);
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                fileList = files;

                Logger.d(LOG_TAG1, LOG_TAG2, "listFiles() API 호출 성공. 파일 수: " + files.size());

            } catch (Exception e) {
                // 파일 목록 조회 실패
                Logger.e(LOG_TAG1, LOG_TAG2, "listFiles() 파일 목록 조회 오류", e);
                err = e.getMessage();
            }
            // fileList is set only on success and err only on failure. A failure whose exception
            // has no message leaves both null, and the fallback string in the posted lambda covers
            // that case.
            List<CloudFile> finalResult = fileList;
            String finalErr = err;
            mainHandler.post(() -> {
                if (finalResult != null) {
                    // Only successful listings are cached; a failure leaves no entry, so the next
                    // call for this folder goes to the API again.
                    cacheManager.cacheFiles(folderId, finalResult);
                    callback.onSuccess(finalResult);
                } else {
                    String msg = finalErr;
                    callback.onError(msg != null ? msg : context.getString(com.tordaro.SmartFileManager.R.string.text_file_list_load_failed));
                }
            });
        });
    }

    /**
     * Runs one name-contains query over the whole Drive and reads a single page of up to 50
     * results; no page token is followed. Results are neither read from nor written to the cache.
     */
    @Override
    public void searchFiles(String query, CloudCallback<List<CloudFile>> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "searchFiles()");
        if (!checkApiUsage()) {
            callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_usage_exceeded));
            return;
        }

        apiExecutor.execute(() -> {
            List<CloudFile> fileList = null;
            String err = null;
            try {
                // Backslashes are escaped before quotes. Escaping quotes first would turn ' into
                // \' and the backslash pass would then double it to \\', breaking the quoted
                // literal. For example, the input O'Neil\x becomes O\'Neil\\x inside the
                // single-quoted query.
                String escapedQuery = query.replace("\\", "\\\\").replace("'", "\\'");
                String searchQuery = "name contains '" + escapedQuery + "' and trashed=false";

                FileList result = driveService.files().list()
                        .setQ(searchQuery)
                        .setFields("files(id,name,mimeType,size,modifiedTime,createdTime,parents,webViewLink,thumbnailLink)")
                        .setPageSize(50)
                        .execute();

                List<CloudFile> files = new ArrayList<>();
                for (File file : result.getFiles()) {
                    // Here parentId comes from convertToCloudFile as the first real Drive parent
                    // or "root". listFiles overwrites it with the requested cache key instead, so
                    // search results may carry different parent values for the same file.
                    CloudFile cloudFile = convertToCloudFile(file);
                    files.add(cloudFile);
                }
                fileList = files;

            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "searchFiles() 파일 검색 오류", e);
                err = e.getMessage();
            }
            List<CloudFile> finalResult = fileList;
            String finalErr = err;
            mainHandler.post(() -> {
                if (finalResult != null) {
                    callback.onSuccess(finalResult);
                } else {
                    String msg = finalErr;
                    callback.onError(msg != null ? msg : context.getString(com.tordaro.SmartFileManager.R.string.text_search_failed));
                }
            });
        });
    }

    /**
     * Fetches one file by id with the same extended field set as listFiles, so the result carries
     * owners, checksum and flags. Nothing is cached and no folder is invalidated.
     */
    @Override
    public void getFileDetails(String fileId, CloudCallback<CloudFile> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "getFileDetails()");
        if (!checkApiUsage()) {
            callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_usage_exceeded));
            return;
        }

        apiExecutor.execute(() -> {
            CloudFile cloudFile = null;
            String err = null;
            try {
                File file = driveService.files().get(fileId)
                        .setFields("id,name,mimeType,size,modifiedTime,createdTime,parents,webViewLink,thumbnailLink,owners,shared,description,md5Checksum,starred,trashed")
                        .execute();
                cloudFile = convertToCloudFile(file);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "getFileDetails() 파일 상세 정보 조회 오류", e);
                err = e.getMessage();
            }
            CloudFile finalResult = cloudFile;
            String finalErr = err;
            mainHandler.post(() -> {
                if (finalResult != null) {
                    callback.onSuccess(finalResult);
                } else {
                    String msg = finalErr;
                    callback.onError(msg != null ? msg : context.getString(com.tordaro.SmartFileManager.R.string.text_file_details_load_failed));
                }
            });
        });
    }

    /**
     * Lists only folders under parentId, in a single page of up to 100 sorted by name. Unlike
     * listFiles, it neither reads nor writes the cache, and each folder keeps its real first Drive
     * parent rather than the requested key.
     */
    public void listFolders(String parentId, CloudCallback<List<CloudFile>> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "listFolders() - parentId: " + parentId);
        if (!checkApiUsage()) {
            callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_usage_exceeded));
            return;
        }

        apiExecutor.execute(() -> {
            List<CloudFile> folderList = null;
            String err = null;
            try {
                String query;
                // null and "root" both query the 'root' alias. Unlike listDirectSubfolders, an
                // empty string is not mapped to root here and goes into the quoted id as given.
                if (parentId == null || parentId.equals("root")) {
                    query = "mimeType='application/vnd.google-apps.folder' and 'root' in parents and trashed=false";
                    Logger.d(LOG_TAG1, LOG_TAG2, "Querying root folders with: " + query);
                } else {
                    query = "mimeType='application/vnd.google-apps.folder' and '" + parentId + "' in parents and trashed=false";
                    Logger.d(LOG_TAG1, LOG_TAG2, "Querying subfolders of " + parentId + " with: " + query);
                }

                FileList result = driveService.files().list()
                        .setQ(query)
                        .setFields("files(id,name,mimeType,modifiedTime,parents)")
                        .setOrderBy("name")
                        .setPageSize(100)
                        .execute();

                List<CloudFile> folders = new ArrayList<>();
                Logger.d(LOG_TAG1, LOG_TAG2, "Found " + result.getFiles().size() + " folders");

                for (File file : result.getFiles()) {
                    CloudFile cloudFile = convertToCloudFile(file);
                    // Assigns the same value convertToCloudFile has already set: the first listed
                    // parent, or "root" when the list is absent or empty.
                    if (file.getParents() != null && !file.getParents().isEmpty()) {
                        cloudFile.setParentId(file.getParents().get(0));
                    } else {
                        cloudFile.setParentId("root");
                    }
                    folders.add(cloudFile);
                    Logger.d(LOG_TAG1, LOG_TAG2, "  - Folder: " + cloudFile.getName() + " (ID: " + cloudFile.getId() + ", Parent: " + cloudFile.getParentId() + ")");
                }
                folderList = folders;

            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "listFolders() 폴더 목록 조회 오류", e);
                err = e.getMessage();
            }
            List<CloudFile> finalResult = folderList;
            String finalErr = err;
            mainHandler.post(() -> {
                if (finalResult != null) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "listFolders() completed successfully with " + finalResult.size() + " folders");
                    callback.onSuccess(finalResult);
                } else {
                    String msg = finalErr;
                    callback.onError(msg != null ? msg : context.getString(com.tordaro.SmartFileManager.R.string.text_folder_list_load_failed));
                }
            });
        });
    }

    /**
     * Works like listFolders, but normalises a null or empty parentId to "root" and then drops
     * results whose first parent is not the requested id. It has the same single-page limit of 100
     * and does not use the cache.
     */
    public void listDirectSubfolders(String parentId, CloudCallback<List<CloudFile>> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "listDirectSubfolders() - parentId: " + parentId);
        if (!checkApiUsage()) {
            callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_usage_exceeded));
            return;
        }

        apiExecutor.execute(() -> {
            List<CloudFile> folderList = null;
            String err = null;
            try {
                String folderId = parentId;
                // After this step, folderId is never null or empty, so the equals call in the
                // parent check below cannot see a null receiver.
                if (folderId == null || folderId.isEmpty()) {
                    folderId = "root";
                }

                String query = "mimeType='application/vnd.google-apps.folder' and '" + folderId + "' in parents and trashed=false";
                Logger.d(LOG_TAG1, LOG_TAG2, "Query: " + query);

                FileList result = driveService.files().list()
                        .setQ(query)
                        .setFields("files(id,name,mimeType,modifiedTime,createdTime,parents)")
                        .setOrderBy("name")
                        .setPageSize(100)
                        .execute();

                List<CloudFile> folders = new ArrayList<>();
                for (File file : result.getFiles()) {
                    // Only the first parent is compared. A folder with several parents is kept
                    // only when the requested id is listed first, and a folder with no parent list
                    // skips the check and is kept.
                    if (file.getParents() != null && !file.getParents().isEmpty()) {
                        String actualParent = file.getParents().get(0);
                        if (!folderId.equals(actualParent)) {
                            Logger.w(LOG_TAG1, LOG_TAG2, "Skipping folder with mismatched parent: " + file.getName() +
                                  " (expected: " + folderId + ", actual: " + actualParent + ")");
                            continue;
                        }
                    }
                    CloudFile cloudFile = convertToCloudFile(file);
                    folders.add(cloudFile);
                    Logger.d(LOG_TAG1, LOG_TAG2, "Added folder: " + cloudFile.getName() + " (Parent: " + cloudFile.getParentId() + ")");
                }
                Logger.d(LOG_TAG1, LOG_TAG2, "Total direct subfolders: " + folders.size());
                folderList = folders;

            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "listDirectSubfolders() 오류", e);
                err = e.getMessage();
            }
            List<CloudFile> finalResult = folderList;
            String finalErr = err;
            mainHandler.post(() -> {
                if (finalResult != null) {
                    callback.onSuccess(finalResult);
                } else {
                    String msg = finalErr;
                    callback.onError(msg != null ? msg : context.getString(com.tordaro.SmartFileManager.R.string.text_folder_list_load_failed));
                }
            });
        });
    }

    /**
     * Creates a folder through a metadata-only create request. The caller gets a CloudFile built
     * from the fields requested here, which exclude size and links.
     */
    public void createFolder(String folderName, String parentId, CloudCallback<CloudFile> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "createFolder()");
        if (!checkApiUsage()) {
            callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_usage_exceeded_fmt, apiUsageManager.getUsageWarningMessage()));
            return;
        }

        apiExecutor.execute(() -> {
            CloudFile cloudFile = null;
            String err = null;
            try {
                Logger.d(LOG_TAG1, LOG_TAG2, "createFolder() 폴더 생성: " + folderName + " in parent: " + parentId);

                File folderMetadata = new File();
                folderMetadata.setName(folderName);
                folderMetadata.setMimeType("application/vnd.google-apps.folder");

                // A null, empty or "root" parent leaves parents unset, so Drive creates the folder
                // at the top of My Drive.
                if (parentId != null && !parentId.isEmpty() && !parentId.equals("root")) {
                    folderMetadata.setParents(Collections.singletonList(parentId));
                }

                File createdFolder = driveService.files().create(folderMetadata)
                        .setFields("id,name,mimeType,createdTime,modifiedTime,parents")
                        .execute();

                Logger.d(LOG_TAG1, LOG_TAG2, "createFolder() 폴더 생성 성공: " + createdFolder.getId());
                cloudFile = convertToCloudFile(createdFolder);

            } catch (Exception e) {
                // 폴더 생성 실패
                Logger.e(LOG_TAG1, LOG_TAG2, "createFolder() 폴더 생성 오류: " + e.getMessage());
                err = e.getMessage();
            }
            CloudFile finalResult = cloudFile;
            String finalErr = err;
            mainHandler.post(() -> {
                if (finalResult != null) {
                    // Invalidates the raw parentId. A folder created with parent "root" clears the
                    // "root" listing, while one created with null clears the null key that
                    // listFiles(null) would have filled.
                    cacheManager.invalidateFolder(parentId);
                    callback.onSuccess(finalResult);
                } else {
                    String msg = finalErr;
                    callback.onError(msg != null ? msg : context.getString(com.tordaro.SmartFileManager.R.string.text_folder_create_failed));
                }
            });
        });
    }

    /**
     * Uploads the whole file in one create request from a FileInputStream whose length is set from
     * the local file. Progress is not reported during the transfer; progressCallback receives a
     * single 100 after the request returns.
     */
    @Override
    public void uploadFile(String localFilePath, String fileName, String parentId, ProgressCallback progressCallback, CloudCallback<CloudFile> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "uploadFile()");
        if (!checkApiUsage()) {
            callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_usage_exceeded_fmt, apiUsageManager.getUsageWarningMessage()));
            return;
        }

        apiExecutor.execute(() -> {
            CloudFile cloudFile = null;
            String err = null;
            try {
                java.io.File localFile = new java.io.File(localFilePath);
                // A missing local file sets err without throwing, so the shared failure branch
                // below still runs and reports the localised message.
                if (!localFile.exists()) {
                    err = context.getString(com.tordaro.SmartFileManager.R.string.text_local_file_not_exist_fmt, localFilePath);
                } else {
                    // Only null falls back to the local file name; an empty string is sent to
                    // Drive as given.
                    String uploadFileName = (fileName != null) ? fileName : localFile.getName();
                    Logger.d(LOG_TAG1, LOG_TAG2, "uploadFile() 파일 업로드: " + uploadFileName + " to parent: " + parentId);

                    File fileMetadata = new File();
                    fileMetadata.setName(uploadFileName);

                    if (parentId != null && !parentId.isEmpty() && !parentId.equals("root")) {
                        fileMetadata.setParents(Collections.singletonList(parentId));
                    }

                    // The MIME type is taken only from the extension of the upload name. For
                    // example, report.PDF maps to application/pdf, and an unknown extension falls
                    // back to application/octet-stream.
                    String mimeType = getMimeType(uploadFileName);

                    FileInputStream inputStream = new FileInputStream(localFile);
                    InputStreamContent mediaContent = new InputStreamContent(mimeType, inputStream);
                    mediaContent.setLength(localFile.length());

                    File uploadedFile = driveService.files().create(fileMetadata, mediaContent)
                            .setFields("id,name,mimeType,size,modifiedTime,createdTime,parents,webViewLink")
                            .execute();

                    inputStream.close();

                    if (progressCallback != null) {
                        mainHandler.post(() ->
                            progressCallback.onProgress(100)
                        );
                    }

                    Logger.d(LOG_TAG1, LOG_TAG2, "uploadFile() 파일 업로드 성공: " + uploadedFile.getId());
                    cloudFile = convertToCloudFile(uploadedFile);
                }
            } catch (Exception e) {
                // 파일 업로드 실패
                Logger.e(LOG_TAG1, LOG_TAG2, "uploadFile() 파일 업로드 오류: " + e.getMessage());
                err = e.getMessage();
            }
            CloudFile finalResult = cloudFile;
            String finalErr = err;
            mainHandler.post(() -> {
                if (finalResult != null) {
                    // Invalidates by the raw parentId, the same key listFiles uses when it caches
                    // a listing for that folder.
                    cacheManager.invalidateFolder(parentId);
                    callback.onSuccess(finalResult);
                } else {
                    String msg = finalErr;
                    callback.onError(msg != null ? msg : context.getString(com.tordaro.SmartFileManager.R.string.text_file_upload_failed));
                }
            });
        });
    }
    
    /**
     * Creates missing parent directories, opens the target for writing and delegates to the stream
     * variant. On error, the partly written file is deleted before onError; on success, the
     * callback receives the local path rather than the file name the stream variant reports.
     */
    @Override
    public void downloadFile(CloudFile cloudFile, String localFilePath, ProgressCallback progressCallback, CloudCallback<String> cloudCallback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "downloadFile() with path: " + localFilePath);
        try {
            java.io.File targetFile = new java.io.File(localFilePath);

            java.io.File parentDir = targetFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                boolean dirCreated = parentDir.mkdirs();
                Logger.d(LOG_TAG1, LOG_TAG2, "downloadFile() Directory created: " + dirCreated);
            }

            // FileOutputStream truncates any existing file at this path. The stream variant takes
            // over the stream and closes it in its finally block.
            OutputStream outputStream = new FileOutputStream(targetFile);

            downloadFile(cloudFile, outputStream, progressCallback, new CloudCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "downloadFile() File saved to: " + localFilePath);
                    cloudCallback.onSuccess(localFilePath);
                }

                @Override
                public void onError(String error) {
                    if (targetFile.exists()) {
                        boolean deleted = targetFile.delete();
                        Logger.d(LOG_TAG1, LOG_TAG2, "downloadFile() Failed file deleted: " + deleted);
                    }
                    cloudCallback.onError(error);
                }
            });

        } catch (java.io.IOException e) {
            // Only opening the output file can fail synchronously here. Download failures arrive
            // later through the wrapping callback's onError.
            Logger.e(LOG_TAG1, LOG_TAG2, "downloadFile() 파일 생성 오류", e);
            cloudCallback.onError(e.getMessage());
        }
    }

    /**
     * Makes two requests: a metadata get that reads only the size, used for percentages, then a
     * media download copied in 8 KB chunks. Once the worker runs, the caller's stream is closed in
     * the finally block, and on success the callback receives cloudFile.getName(). checkApiUsage
     * counts this as one call.
     */
    public void downloadFile(CloudFile cloudFile, OutputStream outputStream, ProgressCallback progressCallback, CloudCallback<String> cloudCallback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "downloadFile() with OutputStream");
        if (!checkApiUsage()) {
            cloudCallback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_usage_exceeded));
            return;
        }

        // Each download gets its own single-thread executor, which its task shuts down after
        // posting the result, so the thread ends with the download.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            java.io.InputStream inputStream = null;
            boolean success = false;
            String error = null;

            try {
                File fileMetadata = driveService.files().get(cloudFile.getId())
                        .setFields("size")
                        .execute();

                // A missing size becomes 0. That disables progress reporting but does not stop the
                // download.
                long totalSize = fileMetadata.getSize() != null ? fileMetadata.getSize() : 0;
                Logger.d(LOG_TAG1, LOG_TAG2, "File size: " + totalSize + " bytes");

                inputStream = driveService.files().get(cloudFile.getId()).executeMediaAsInputStream();

                byte[] buffer = new byte[8192];
                int bytesRead;
                long totalRead = 0;
                int lastProgress = 0;

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    totalRead += bytesRead;

                    if (totalSize > 0 && progressCallback != null) {
                        // Progress is a truncated integer percentage, posted only when it changes.
                        // For a 1,000,000-byte file, the first 8192-byte chunk gives
                        // 819200/1000000 = 0, so nothing is posted until 1% at 10,000 bytes;
                        // 2,500,000 of 5,000,000 gives 50. Multiplying in long before dividing
                        // keeps the precision without overflow.
                        int progress = (int) ((totalRead * 100) / totalSize);
                        if (progress != lastProgress) {
                            handler.post(() -> progressCallback.onProgress(progress));
                            lastProgress = progress;
                        }
                    }
                }

                // Flushed before success is set, so buffered bytes that fail to write are reported
                // as an error instead of a completed download.
                outputStream.flush();
                success = true;
                Logger.d(LOG_TAG1, LOG_TAG2, "downloadFile() Download completed: " + totalRead + " bytes");

            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "downloadFile() 파일 다운로드 오류", e);
                error = e.getMessage();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // The stream passed in is closed on every exit from the worker, so callers
                    // must not write to it after this call.
                    outputStream.close();
                } catch (java.io.IOException e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "downloadFile() 스트림 닫기 오류", e);
                }
            }

            boolean finalSuccess = success;
            String finalError = error;
            handler.post(() -> {
                if (finalSuccess) {
                    cloudCallback.onSuccess(cloudFile.getName());
                } else {
                    cloudCallback.onError(finalError != null ? finalError : context.getString(com.tordaro.SmartFileManager.R.string.text_file_download_failed));
                }
            });

            // Shutdown runs after the result is posted; the executor accepts no more tasks and its
            // thread exits once this task returns.
            executor.shutdown();
        });
    }
    
    /**
     * Deletes through files().delete, which removes the file permanently rather than moving it to
     * the trash, then invalidates the cache under the file's stored parentId.
     */
    @Override
    public void deleteFile(CloudFile cloudFile, CloudCallback<Boolean> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "deleteFile()");
        if (!checkApiUsage()) {
            callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_usage_exceeded));
            return;
        }

        apiExecutor.execute(() -> {
            boolean success = false;
            String err = null;
            try {
                driveService.files().delete(cloudFile.getId()).execute();
                success = true;
            } catch (Exception e) {
                // 파일 삭제 실패
                Logger.e(LOG_TAG1, LOG_TAG2, "deleteFile() 파일 삭제 오류", e);
                err = e.getMessage();
            }
            boolean finalSuccess = success;
            String finalErr = err;
            mainHandler.post(() -> {
                if (finalSuccess) {
                    // For items loaded by listFiles, parentId is the listing key, so this
                    // invalidation hits the entry the user was browsing.
                    cacheManager.invalidateFolder(cloudFile.getParentId());
                    callback.onSuccess(true);
                } else {
                    String msg = finalErr;
                    callback.onError(msg != null ? msg : context.getString(com.tordaro.SmartFileManager.R.string.text_file_delete_failed));
                }
            });
        });
    }
    
    /**
     * Grants reader access to anyone with the link, then reads webViewLink back in a second
     * request. The permission stays in place even if the second request fails, and a null link is
     * reported through onError with the generic share message.
     */
    @Override
    public void shareFile(CloudFile cloudFile, CloudCallback<String> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "shareFile()");
        if (!checkApiUsage()) {
            callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_usage_exceeded));
            return;
        }

        apiExecutor.execute(() -> {
            String link = null;
            String err = null;
            try {
                Permission permission = new Permission()
                        .setType("anyone")
                        .setRole("reader");

                // No email or domain is attached, because type "anyone" applies to everyone who
                // holds the link.
                driveService.permissions().create(cloudFile.getId(), permission).execute();

                File file = driveService.files().get(cloudFile.getId())
                        .setFields("webViewLink")
                        .execute();
                link = file.getWebViewLink();
            } catch (Exception e) {
                // 파일 공유 실패
                Logger.e(LOG_TAG1, LOG_TAG2, "shareFile() 파일 공유 오류", e);
                err = e.getMessage();
            }
            String finalLink = link;
            String finalErr = err;
            mainHandler.post(() -> {
                if (finalLink != null) {
                    callback.onSuccess(finalLink);
                } else {
                    String msg = finalErr;
                    callback.onError(msg != null ? msg : context.getString(com.tordaro.SmartFileManager.R.string.text_file_share_failed));
                }
            });
        });
    }
    
    /**
     * Moves the file in one update call with no metadata body, adding targetFolderId and removing
     * the stored parentId.
     */
    public void moveFile(CloudFile sourceFile, String targetFolderId, CloudCallback<CloudFile> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "moveFile()");
        if (!checkApiUsage()) {
            callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_usage_exceeded_fmt, apiUsageManager.getUsageWarningMessage()));
            return;
        }
        apiExecutor.execute(() -> {
            CloudFile cloudFile = null;
            String err = null;
            try {
                Logger.d(LOG_TAG1, LOG_TAG2, "파일 이동: " + sourceFile.getName() + " to parent: " + targetFolderId);

                // removeParents receives whatever parentId the CloudFile carries. For items from
                // listFiles, that is the key the listing was requested with, not necessarily the
                // Drive parent id.
                String previousParents = sourceFile.getParentId();
                File updatedFile = driveService.files().update(sourceFile.getId(), null)
                        .setAddParents(targetFolderId)
                        .setRemoveParents(previousParents)
                        .setFields("id,name,parents")
                        .execute();

                Logger.d(LOG_TAG1, LOG_TAG2, "moveFile() 파일 이동 성공");
                cloudFile = convertToCloudFile(updatedFile);

            } catch (Exception e) {
                // 파일 이동 실패
                Logger.e(LOG_TAG1, LOG_TAG2, "moveFile() 파일 이동 오류: " + e.getMessage());
                err = e.getMessage();
            }
            CloudFile finalResult = cloudFile;
            String finalErr = err;
            mainHandler.post(() -> {
                if (finalResult != null) {
                    // Both folders are invalidated because the file leaves one listing and joins
                    // the other; the source key is read from sourceFile, which this method does
                    // not change.
                    cacheManager.invalidateFolder(sourceFile.getParentId());  // Invalidate source folder cache
                    cacheManager.invalidateFolder(targetFolderId);  // Invalidate target folder cache
                    callback.onSuccess(finalResult);
                } else {
                    String msg = finalErr;
                    callback.onError(msg != null ? msg : context.getString(com.tordaro.SmartFileManager.R.string.text_file_move_failed));
                }
            });
        });
    }
    
    /**
     * Copies the source into targetFolderId when one is given. The copy is named newName, or the
     * localised "copy of" format around the source name when newName is null or empty.
     */
    public void copyFile(CloudFile sourceFile, String targetFolderId, String newName, CloudCallback<CloudFile> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "copyFile()");
        if (!checkApiUsage()) {
            callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_usage_exceeded_fmt, apiUsageManager.getUsageWarningMessage()));
            return;
        }
        apiExecutor.execute(() -> {
            CloudFile cloudFile = null;
            String err = null;
            try {
                Logger.d(LOG_TAG1, LOG_TAG2, "파일 복사: " + sourceFile.getName() + " to parent: " + targetFolderId);
                File copyMetadata = new File();
                // An empty newName is treated like null, so the copy always gets a non-empty name
                // derived from the source.
                if (newName != null && !newName.isEmpty()) {
                    copyMetadata.setName(newName);
                } else {
                    copyMetadata.setName(context.getString(com.tordaro.SmartFileManager.R.string.text_copy_of_fmt, sourceFile.getName()));
                }
                if (targetFolderId != null && !targetFolderId.isEmpty()) {
                    copyMetadata.setParents(Collections.singletonList(targetFolderId));
                }
                File copiedFile = driveService.files().copy(sourceFile.getId(), copyMetadata)
                        .setFields("id,name,mimeType,size,modifiedTime,createdTime,parents")
                        .execute();
                Logger.d(LOG_TAG1, LOG_TAG2, "copyFile() 파일 복사 성공");
                cloudFile = convertToCloudFile(copiedFile);
            } catch (Exception e) {
                // 파일 복사 실패
                Logger.e(LOG_TAG1, LOG_TAG2, "copyFile() 파일 복사 오류: " + e.getMessage());
                err = e.getMessage();
            }
            CloudFile finalResult = cloudFile;
            String finalErr = err;
            mainHandler.post(() -> {
                if (finalResult != null) {
                    // Invalidates the target folder, or the source's folder when no target was
                    // given. An empty targetFolderId is still non-null, so it is used as the key.
                    cacheManager.invalidateFolder(targetFolderId != null ? targetFolderId : sourceFile.getParentId());
                    callback.onSuccess(finalResult);
                } else {
                    String msg = finalErr;
                    callback.onError(msg != null ? msg : context.getString(com.tordaro.SmartFileManager.R.string.text_file_copy_failed));
                }
            });
        });
    }
    
    /**
     * Sends a metadata-only update that carries just the new name, as given, and returns a
     * CloudFile built from the fields requested here.
     */
    public void renameFile(CloudFile file, String newName, CloudCallback<CloudFile> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "renameFile()");
        if (!checkApiUsage()) {
            callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_usage_exceeded_fmt, apiUsageManager.getUsageWarningMessage()));
            return;
        }
        apiExecutor.execute(() -> {
            CloudFile cloudFile = null;
            String err = null;
            try {
                Logger.d(LOG_TAG1, LOG_TAG2, "renameFile() 파일명 변경: " + file.getName() + " to: " + newName);

                File fileMetadata = new File();
                fileMetadata.setName(newName);

                File updatedFile = driveService.files().update(file.getId(), fileMetadata)
                        .setFields("id,name,mimeType,size,modifiedTime,createdTime,parents")
                        .execute();

                Logger.d(LOG_TAG1, LOG_TAG2, "renameFile() 파일명 변경 성공");
                cloudFile = convertToCloudFile(updatedFile);

            } catch (Exception e) {
                // 파일명 변경 실패
                Logger.e(LOG_TAG1, LOG_TAG2, "renameFile() 파일명 변경 오류: " + e.getMessage());
                err = e.getMessage();
            }
            CloudFile finalResult = cloudFile;
            String finalErr = err;
            mainHandler.post(() -> {
                if (finalResult != null) {
                    // The listing that shows the file is keyed by its stored parentId, so that
                    // entry is cleared to show the new name on the next listFiles.
                    cacheManager.invalidateFolder(file.getParentId());  // Invalidate cache for the folder containing this file
                    callback.onSuccess(finalResult);
                } else {
                    String msg = finalErr;
                    callback.onError(msg != null ? msg : context.getString(com.tordaro.SmartFileManager.R.string.text_file_rename_failed));
                }
            });
        });
    }
    
    /**
     * Flips the starred flag with a metadata-only update and reports the new state.
     */
    public void toggleStarred(CloudFile file, CloudCallback<Boolean> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "toggleStarred()");
        if (!checkApiUsage()) {
            callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_usage_exceeded_fmt, apiUsageManager.getUsageWarningMessage()));
            return;
        }
        apiExecutor.execute(() -> {
            Boolean starredState = null;
            String err = null;
            try {
                // The new state is computed from the local CloudFile's flag, not from Drive, so
                // the request sets whatever is the opposite of what the object currently holds.
                boolean newStarredState = !file.isStarred();
                Logger.d(LOG_TAG1, LOG_TAG2, file.getName() + " 즐겨찾기 상태 설정: " + newStarredState);

                File fileMetadata = new File();
                fileMetadata.setStarred(newStarredState);

                driveService.files().update(file.getId(), fileMetadata).execute();

                Logger.d(LOG_TAG1, LOG_TAG2, "toggleStarred() 즐겨찾기 상태 업데이트 성공");
                starredState = newStarredState;

            } catch (Exception e) {
                // 즐겨찾기 상태 업데이트 실패
                Logger.e(LOG_TAG1, LOG_TAG2, "toggleStarred() 즐겨찾기 상태 업데이트 오류: " + e.getMessage());
                err = e.getMessage();
            }
            Boolean finalResult = starredState;
            String finalErr = err;
            mainHandler.post(() -> {
                if (finalResult != null) {
                    // The local object is updated only after Drive accepted the change, and on the
                    // main thread. No folder cache is invalidated here.
                    file.setStarred(finalResult);
                    callback.onSuccess(finalResult);
                } else {
                    String msg = finalErr;
                    callback.onError(msg != null ? msg : context.getString(com.tordaro.SmartFileManager.R.string.text_file_favorite_failed));
                }
            });
        });
    }
    
    /**
     * API 사용량 체크
     */
    private boolean checkApiUsage() {
        // Counts one unit per public operation before its work is queued, not one per HTTP
        // request. listFiles counts once even when it pages, and downloadFile counts once for its
        // two requests.
        Logger.d(LOG_TAG1, LOG_TAG2, "checkApiUsage()");

        // A refused call returns before incrementApiUsage, so a blocked attempt does not add to
        // usage.
        if (!apiUsageManager.canMakeApiCall()) {
            Logger.w(LOG_TAG1, LOG_TAG2, "checkApiUsage() API 사용량 한도 초과: " + apiUsageManager.getUsageWarningMessage());
            return false;
        }

        // Usage is incremented before the request runs, so a request that later fails has still
        // been counted.
        apiUsageManager.incrementApiUsage();

        if (apiUsageManager.shouldShowUsageWarning()) {
            Logger.w(LOG_TAG1, LOG_TAG2, "checkApiUsage() 사용량 경고: " + apiUsageManager.getUsageWarningMessage());
        }

        return true;
    }

    /**
     * 파일 확장자로 MIME 타입 확인
     */
    private String getMimeType(String fileName) {
        // Takes everything after the last dot and lower-cases it. A name without a dot gives
        // lastIndexOf -1 + 1 = 0, so the whole name becomes the extension. For example, "Makefile"
        // gives "makefile" and octet-stream, "photo.JPG" gives image/jpeg, and "archive.tar.gz"
        // gives "gz" and application/gzip.
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();

        switch (extension) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "webp": return "image/webp";
            case "pdf": return "application/pdf";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls": return "application/vnd.ms-excel";
            case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "ppt": return "application/vnd.ms-powerpoint";
            case "pptx": return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "txt": return "text/plain";
            case "json": return "application/json";
            case "xml": return "application/xml";
            case "html": case "htm": return "text/html";
            case "css": return "text/css";
            case "js": return "application/javascript";
            case "java": return "text/x-java-source";
            case "kt": return "text/x-kotlin";
            case "py": return "text/x-python";
            case "cpp": case "cc": case "cxx": return "text/x-c++src";
            case "c": return "text/x-csrc";
            case "h": return "text/x-chdr";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "flac": return "audio/flac";
            case "mp4": return "video/mp4";
            case "avi": return "video/avi";
            case "mov": return "video/quicktime";
            case "zip": return "application/zip";
            case "rar": return "application/x-rar-compressed";
            case "7z": return "application/x-7z-compressed";
            case "tar": return "application/x-tar";
            case "gz": return "application/gzip";
            default: return "application/octet-stream";
        }
    }
    
    /**
     * Google Drive File을 CloudFile로 변환
     */
    private CloudFile convertToCloudFile(File googleFile) {
        // Maps one Drive File onto a new CloudFile. Fields left out of the request's setFields
        // come back null and are mapped to defaults: false for the flags, unset size and dates,
        // and "root" as parent. The result therefore depends on which fields the calling request
        // asked for.
        CloudFile cloudFile = new CloudFile();
        
        cloudFile.setId(googleFile.getId());
        cloudFile.setName(googleFile.getName());
        // Whether an item is a folder depends only on its MIME type being the Drive folder type; a
        // null MIME type counts as a file.
        cloudFile.setFolder("application/vnd.google-apps.folder".equals(googleFile.getMimeType()));
        cloudFile.setMimeType(googleFile.getMimeType());
        cloudFile.setWebViewLink(googleFile.getWebViewLink());
        cloudFile.setThumbnailUrl(googleFile.getThumbnailLink());
        cloudFile.setDescription(googleFile.getDescription());
        cloudFile.setMd5Checksum(googleFile.getMd5Checksum());
        // Boxed Boolean flags are null when not requested, so each is unboxed only after a null
        // check to avoid a NullPointerException.
        cloudFile.setStarred(googleFile.getStarred() != null ? googleFile.getStarred() : false);
        cloudFile.setTrashed(googleFile.getTrashed() != null ? googleFile.getTrashed() : false);
        cloudFile.setShared(googleFile.getShared() != null ? googleFile.getShared() : false);

        if (googleFile.getSize() != null) {
            cloudFile.setSize(googleFile.getSize());
        }
        
        if (googleFile.getModifiedTime() != null) {
            // DateTime.getValue is in epoch milliseconds, so it converts directly to
            // java.util.Date.
            cloudFile.setModifiedDate(new Date(googleFile.getModifiedTime().getValue()));
        }

        if (googleFile.getCreatedTime() != null) {
            cloudFile.setCreatedDate(new Date(googleFile.getCreatedTime().getValue()));
        }

        // Only the first parent is kept. An absent or empty list becomes "root", which is also
        // what happens when parents were not among the requested fields.
        if (googleFile.getParents() != null && !googleFile.getParents().isEmpty()) {
            String parentId = googleFile.getParents().get(0);
            cloudFile.setParentId(parentId);
            Logger.d(LOG_TAG1, LOG_TAG2, "File: " + googleFile.getName() + " has parent: " + parentId);
        } else {
            cloudFile.setParentId("root");
            Logger.d(LOG_TAG1, LOG_TAG2, "File: " + googleFile.getName() + " has no parent, setting to root");
        }

        // Owners are reduced to their email addresses. When owners were not requested, the list is
        // left unset rather than set to an empty list.
        if (googleFile.getOwners() != null) {
            List<String> ownersList = new ArrayList<>();
            for (com.google.api.services.drive.model.User owner : googleFile.getOwners()) {
                ownersList.add(owner.getEmailAddress());
            }
            cloudFile.setOwners(ownersList);
        }
        
        return cloudFile;
    }
    
    /**
     * Builds a separate Drive client from the signed-in account's OAuth credential, with the
     * candidate key added as a key query parameter, and calls about.get for the user. Success
     * means that request passed with the key attached. It does not go through checkApiUsage and
     * does not touch driveService.
     */
    public void validateApiKey(String apiKey, CloudCallback<Boolean> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "validateApiKey() API 키 검증 시작...");

        apiExecutor.execute(() -> {
            boolean validationSuccess = false;
            String validationError = null;

            try {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
                if (account == null) {
                    validationError = context.getString(com.tordaro.SmartFileManager.R.string.text_user_not_authenticated);
                } else {
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                            context,
                            Collections.singleton("https://www.googleapis.com/auth/drive.file")
                    );
                    credential.setSelectedAccount(account.getAccount());

                    final String keyForTest = apiKey;
                    Drive validationDriveService = new Drive.Builder(
                            new NetHttpTransport(),
                            GsonFactory.getDefaultInstance(),
                            credential)
                            .setRootUrl(driveRootUrl())
                            .setApplicationName("Smart File Manager")
                            .setHttpRequestInitializer(request -> {
                                credential.initialize(request);
                                // The custom initializer replaces the credential that the Builder
                                // constructor set as request initializer, so credential.initialize
                                // must run here or requests would carry only the key.
                                request.getUrl().set("key", keyForTest);
                            })
                            .build();

                    Logger.d(LOG_TAG1, LOG_TAG2, "validateApiKey() About 호출로 API 키 테스트...");
                    About about = validationDriveService.about().get()
                            .setFields("user")
                            .execute();

                    // A response without a user counts as invalid even though the HTTP call
                    // succeeded.
                    if (about != null && about.getUser() != null) {
                        validationSuccess = true;
                        Logger.d(LOG_TAG1, LOG_TAG2, "validateApiKey() API 키 검증 성공");
                    } else {
                        validationError = context.getString(com.tordaro.SmartFileManager.R.string.text_invalid_api_response);
                    }
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "validateApiKey() API 키 검증 실패: " + e.getMessage());
                String errorMessage = e.getMessage() != null ? e.getMessage() : "";
                // Errors are classified by substrings of the message, checked in this order. A
                // message containing both 403 and quotaExceeded therefore gets the permission
                // text, and a message that happens to contain 400 anywhere gets the format text.
                if (errorMessage.contains("403")) {
                    validationError = context.getString(com.tordaro.SmartFileManager.R.string.text_api_key_invalid_or_no_permission);
                } else if (errorMessage.contains("400")) {
                    validationError = context.getString(com.tordaro.SmartFileManager.R.string.text_api_key_invalid_format);
                } else if (errorMessage.contains("quotaExceeded")) {
                    validationError = context.getString(com.tordaro.SmartFileManager.R.string.text_api_key_quota_exceeded);
                } else {
                    validationError = context.getString(com.tordaro.SmartFileManager.R.string.text_api_validation_failed_fmt, errorMessage);
                }
            }

            boolean finalValidationSuccess = validationSuccess;
            String finalValidationError = validationError;

            // The callback never receives false: success always delivers true, and every failure
            // goes to onError.
            mainHandler.post(() -> {
                if (finalValidationSuccess) {
                    callback.onSuccess(true);
                } else {
                    callback.onError(finalValidationError != null ? finalValidationError : context.getString(com.tordaro.SmartFileManager.R.string.text_api_key_validation_failed));
                }
            });
        });
    }
    
    public String getCurrentTierInfo() {
        return apiUsageManager.getUsageInfo();
    }
    
    /**
     * True only while usage is in the warning range and no user API key is registered.
     */
    public boolean shouldShowUpgradePrompt() {
        return apiUsageManager.shouldShowUsageWarning() && !apiUsageManager.isUsingUserApiKey();
    }

    /**
     * 현재 로그인된 Google 계정 정보 반환
     * @return GoogleSignInAccount 객체, 로그인되지 않았으면 null
     */
    public GoogleSignInAccount getCurrentAccount() {
        // Unlike isAuthenticated, this returns the account even when it has expired.
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            Logger.d(LOG_TAG1, LOG_TAG2, "getCurrentAccount() getCurrentAccount: " + (account != null ? account.getEmail() : "null"));
            return account;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "getCurrentAccount() 현재 계정 가져오기 오류: " + e.getMessage());
            return null;
        }
    }

    /**
     * API 사용량 매니저 반환
     * @return ApiUsageManager 인스턴스
     */
    public ApiUsageManager getApiUsageManager() {
        return apiUsageManager;
    }

    
    /**
     * OAuth 인증 콜백 처리
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results from the legacy startActivityForResult path and, through
        // handleSignInResult(int, Intent), from the launcher path.
        Logger.d(LOG_TAG1, LOG_TAG2, "handleActivityResult() requestCode=" + requestCode + ", resultCode=" + resultCode);

        // Results with any other request code are ignored entirely and no callback is touched.
        if (requestCode == RC_SIGN_IN) {
            // A null callback means the current sign-in has already been reported or none is
            // pending, so this result is dropped without side effects.
            if (currentAuthCallback == null) {
                Logger.w(LOG_TAG1, LOG_TAG2, "handleActivityResult() 이미 처리된 콜백, 무시");
                return;
            }
            // Any result code other than RESULT_CANCELED is handed to
            // getSignedInAccountFromIntent, which decides success from the intent data.
            if (resultCode != Activity.RESULT_CANCELED) {
                try {
                    // getResult(ApiException.class) rethrows a sign-in failure as ApiException so
                    // handleSignInError can map its status code to a message.
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                            .getResult(ApiException.class);
                    Logger.d(LOG_TAG1, LOG_TAG2, "handleActivityResult() 로그인 결과 수신됨");
                    handleSignInResult(account);
                } catch (ApiException e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "handleActivityResult() 로그인 실패, ApiException: " + e.getStatusCode());
                    handleSignInError(e);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "handleActivityResult() 로그인 실패, 예외: " + e.getMessage());
                    if (currentAuthCallback != null) {
                        currentAuthCallback.onAuthFailure(context.getString(com.tordaro.SmartFileManager.R.string.text_sign_in_failed_fmt, e.getMessage()));
                        currentAuthCallback = null;
                    }
                }
            } else {
                Logger.w(LOG_TAG1, LOG_TAG2, "handleActivityResult() 로그인 취소됨");
                if (currentAuthCallback != null) {
                    currentAuthCallback.onAuthFailure(context.getString(com.tordaro.SmartFileManager.R.string.text_sign_in_cancelled));
                    currentAuthCallback = null;
                }
            }
        }
    }
    
    /**
     * 로그인 결과 처리
     */
    private void handleSignInResult(GoogleSignInAccount account) {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleSignInResult()");
        // The order is: Drive client, then tokens, then scope version, and only then the callback.
        // Code running in onAuthSuccess therefore already sees driveService rebuilt and
        // needsScopeMigration returning false.
        if (account != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "handleSignInResult() 로그인 성공");

            // Drive 서비스 초기화
            initializeDriveService();

            // 토큰 정보 저장
            saveAccountTokens(account);
            // Every sign-in that reaches this point requested the drive.file scope built into the
            // options, so the current scope version is recorded here.
            markScopeMigrationComplete();

            if (currentAuthCallback != null) {
                currentAuthCallback.onAuthSuccess();
                currentAuthCallback = null;
            }
        } else {
            Logger.e(LOG_TAG1, LOG_TAG2, "handleSignInResult() 로그인 실패: account가 null");
            if (currentAuthCallback != null) {
                currentAuthCallback.onAuthFailure(context.getString(com.tordaro.SmartFileManager.R.string.text_auth_failed_account_null));
                currentAuthCallback = null;
            }
        }
    }
    
    /**
     * 계정 토큰 저장
     */
    private void saveAccountTokens(GoogleSignInAccount account) {
        try {
            // Nothing is saved when the account carries no server auth code, and any failure while
            // saving is logged without affecting the sign-in result.
            if (account.getServerAuthCode() != null) {
                // 토큰 만료 시간을 1시간 후로 설정
                long expiryTime = System.currentTimeMillis() + (60 * 60 * 1000L); // 1 hour
                tokenManager.saveToken(account.getIdToken(), account.getServerAuthCode(), expiryTime);
                Logger.d(LOG_TAG1, LOG_TAG2, "saveAccountTokens() 계정 토큰 저장됨");
            }
        } catch (Exception e) {
            Logger.w(LOG_TAG1, LOG_TAG2, "saveAccountTokens() 토큰 저장 실패: " + e.getMessage());
        }
    }
    
    /**
     * Reads the override from the default shared preferences on each call, and an unset key gives
     * Drive.DEFAULT_ROOT_URL. A change affects only clients built afterwards, by the next
     * initializeDriveService or validateApiKey.
     */
    private String driveRootUrl() {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_DRIVE_ROOT_URL, Drive.DEFAULT_ROOT_URL);
    }

    /**
     * Drive 서비스 초기화
     */
    private void initializeDriveService() {
        // Takes the last signed-in account without checking expiry. With no account, driveService
        // is left as it was, and any exception is only logged.
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "initializeDriveService() Drive 서비스 초기화...");
            
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if (account != null) {
                // OAuth 인증 설정
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                        context,
                        Collections.singleton("https://www.googleapis.com/auth/drive.file")
                );
                credential.setSelectedAccount(account.getAccount());
                
                // 사용자 API 키 확인 및 로깅
                String userApiKey = getEffectiveApiKey();

                // The tier and key are read at build time. A later key change needs
                // refreshDriveServiceWithNewApiKey to rebuild the client before requests carry it.
                String currentTier = apiUsageManager.getCurrentTier();
                Logger.d(LOG_TAG1, LOG_TAG2, "initializeDriveService() 현재 티어: " + currentTier);
                Logger.d(LOG_TAG1, LOG_TAG2, "initializeDriveService() API 키 사용: " + (userApiKey != null ? "사용자 키" : "OAuth만"));
                
                // Drive 서비스 빌드
                Drive.Builder builder = new Drive.Builder(
                        new NetHttpTransport(),
                        GsonFactory.getDefaultInstance(),
                        credential
                )
                .setRootUrl(driveRootUrl())
                .setApplicationName("Smart File Manager");
                
                // 사용자 API 키 설정
                if (userApiKey != null && !userApiKey.isEmpty()) {
                    // An empty key skips this branch and falls to OAuth only, the same as a null
                    // key.
                    final String apiKeyToUse = userApiKey;
                    Logger.d(LOG_TAG1, LOG_TAG2, "initializeDriveService() 사용자 API 키를 Drive 서비스에 적용");

                    // API 키를 모든 요청에 적용하는 HttpRequestInitializer
                    builder.setHttpRequestInitializer(request -> {
                        // OAuth 인증 유지
                        credential.initialize(request);
                        // API 키 요청에 추가
                        request.getUrl().set("key", apiKeyToUse);
                        Logger.d(LOG_TAG1, LOG_TAG2, "initializeDriveService()  사용자 API 키로 요청 초기화됨");
                    });
                } else {
                    // OAuth만 사용
                    Logger.d(LOG_TAG1, LOG_TAG2, "initializeDriveService()  OAuth 전용 설정 사용 (기본/프리미엄)");
                    // The credential alone authorises requests here, with no key parameter added.
                    builder.setHttpRequestInitializer(credential);
                }
                
                // Replaces the shared client. Requests already running keep the instance they
                // read, and later requests use this one.
                driveService = builder.build();
                
                Logger.d(LOG_TAG1, LOG_TAG2, "initializeDriveService()  Drive 서비스 초기화 완료, 티어: " + currentTier);
            } else {
                Logger.w(LOG_TAG1, LOG_TAG2, "initializeDriveService()  Drive 서비스 초기화 불가: 계정 없음");
            }
            
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "initializeDriveService()  Drive 서비스 초기화 오류: " + e.getMessage());
        }
    }

    /**
     * 로그인 오류 처리
     */
    private void handleSignInError(ApiException e) {
        // Status codes not listed below fall into the formatted generic message, which carries the
        // numeric code.
        String errorMessage;
        switch (e.getStatusCode()) {
            case 4: // SIGN_IN_REQUIRED
                errorMessage = context.getString(com.tordaro.SmartFileManager.R.string.text_sign_in_required);
                break;
            case 5: // INVALID_ACCOUNT
                errorMessage = context.getString(com.tordaro.SmartFileManager.R.string.text_invalid_account);
                break;
            case 7: // NETWORK_ERROR
                errorMessage = context.getString(com.tordaro.SmartFileManager.R.string.text_network_error);
                break;
            case 12501: // SIGN_IN_CANCELLED
                errorMessage = context.getString(com.tordaro.SmartFileManager.R.string.text_sign_in_cancelled);
                break;
            case 12500: // SIGN_IN_FAILED
                errorMessage = context.getString(com.tordaro.SmartFileManager.R.string.text_sign_in_failed);
                break;
            default:
                errorMessage = context.getString(com.tordaro.SmartFileManager.R.string.text_auth_error_msg_fmt, String.valueOf(e.getStatusCode()));
                break;
        }

        Logger.e(LOG_TAG1, LOG_TAG2, errorMessage + "handleSignInError()  (코드: " + e.getStatusCode() + ")");

        if (currentAuthCallback != null) {
            currentAuthCallback.onAuthFailure(errorMessage);
            currentAuthCallback = null;
        }
    }
    
    /**
     * Google Sign-In Intent 시작
     */
    private void startSignInIntent(Activity activity) {
        // Any failure while building or launching the intent, including a null sign-in client, is
        // caught below and reported to the pending callback, which is then cleared.
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "startSignInIntent() 로그인 인텐트 생성...");
            Intent signInIntent = googleSignInClient.getSignInIntent();

            // The registered launcher takes priority. Its result reaches this class only if the
            // host forwards it to handleSignInResult(int, Intent); the legacy path depends on the
            // activity's onActivityResult forwarding to handleActivityResult.
            if (signInLauncher != null) {
                // ActivityResultLauncher 사용
                Logger.d(LOG_TAG1, LOG_TAG2, "startSignInIntent() ActivityResultLauncher로 시작");
                signInLauncher.launch(signInIntent);
            } else {
                // 런처가 없으면 startActivityForResult 사용
                Logger.d(LOG_TAG1, LOG_TAG2, "startSignInIntent() legacy startActivityForResult 경로, RC_SIGN_IN: " + RC_SIGN_IN);
                activity.startActivityForResult(signInIntent, RC_SIGN_IN);
            }

            Logger.d(LOG_TAG1, LOG_TAG2, "startSignInIntent() 로그인 인텐트 시작 완료");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "startSignInIntent() 로그인 인텐트 시작 실패: " + e.getMessage());
            if (currentAuthCallback != null) {
                currentAuthCallback.onAuthFailure(context.getString(com.tordaro.SmartFileManager.R.string.text_sign_in_start_failed_fmt, e.getMessage()));
                currentAuthCallback = null;
            }
        }
    }

    /**
     * ActivityResultLauncher 설정
     */
    public void setSignInLauncher(ActivityResultLauncher<Intent> launcher) {
        // Takes effect only for sign-ins that reach startSignInIntent after this call; passing
        // null returns to the legacy startActivityForResult path.
        this.signInLauncher = launcher;
    }

    /**
     * 로그인 결과 처리 (공개 메서드)
     */
    public void handleSignInResult(int resultCode, Intent data) {
        // Supplies RC_SIGN_IN so a launcher result follows exactly the same checks as a legacy
        // result, including the already-handled guard.
        handleActivityResult(RC_SIGN_IN, resultCode, data);
    }

    /**
     * 로그인 요청 코드 반환
     */
    public static int getSignInRequestCode() {
        return RC_SIGN_IN;
    }

    
    /**
     * 수동으로 캐시 새로고침
     */
    public void invalidateAllCache() {
        // Clears every cached listing, so each folder's next listFiles goes to the API.
        Logger.d(LOG_TAG1, LOG_TAG2, "invalidateAllCache() Manual cache refresh");
        cacheManager.invalidateAll();
    }

    public void invalidateFolderCache(String folderId) {
        // The key is passed through unchanged, so it must be in the same form listFiles was called
        // with for the entry to match.
        Logger.d(LOG_TAG1, LOG_TAG2, "invalidateFolderCache() for: " + folderId);
        cacheManager.invalidateFolder(folderId);
    }
    
    /**
     * 새로운 API 키 설정 후 Drive 서비스 재초기화
     * API 키가 변경되었을 때 호출해야 함
     */
    public void refreshDriveServiceWithNewApiKey() {
        // Rebuilds the client only when signed in with an unexpired account; otherwise the
        // existing client, with whatever key it was built with, stays in place.
        Logger.d(LOG_TAG1, LOG_TAG2, "refreshDriveServiceWithNewApiKey() 새 API 설정으로 Drive 서비스 재초기화");
        
        try {
            // 인증 상태 확인 후 Drive 서비스 재초기화
            if (isAuthenticated()) {
                initializeDriveService();
                Logger.d(LOG_TAG1, LOG_TAG2, "refreshDriveServiceWithNewApiKey() Drive 서비스 재초기화 완료. 새 티어: " + apiUsageManager.getCurrentTier());
            } else {
                Logger.w(LOG_TAG1, LOG_TAG2, "refreshDriveServiceWithNewApiKey() Drive 서비스 재초기화 불가: 인증되지 않음");
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "refreshDriveServiceWithNewApiKey() Drive 서비스 재초기화 오류: " + e.getMessage());
        }
    }
    
    /**
     * 유효한 API 키 가져오기
     * 사용자 API 키를 사용 중이면 그 키를, 아니면 null 반환 (OAuth만 사용)
     */
    private String getEffectiveApiKey() {
        // Returns the stored key only while the manager reports that a user key is in use. The
        // stored value may itself be null or empty, and initializeDriveService treats both as no
        // key.
        try {
            // 사용자 API 키를 사용 중이면 그 키 반환
            if (apiUsageManager.isUsingUserApiKey()) {
                String userApiKey = apiUsageManager.getUserApiKey();
                Logger.d(LOG_TAG1, LOG_TAG2, "getEffectiveApiKey() 사용자 API 키 사용");
                return userApiKey;
            }
            
            // 그 외에는 null 반환 (기본 OAuth 설정 사용)
            Logger.d(LOG_TAG1, LOG_TAG2, "getEffectiveApiKey() 무료 사용자 - OAuth만 사용");
            return null;
            
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "getEffectiveApiKey() 유효한 API 키 가져오기 오류: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * 사용자가 API 키를 등록한 후 통합 처리
     * 1. API 키 파라미터로 바로 검증
     * 2. 검증 성공 시 ApiUsageManager에 저장
     * 3. Drive 서비스 재초기화
     */
    public void registerAndValidateApiKey(String userApiKey, CloudCallback<Boolean> callback) {
        // The format is checked locally first, so a malformed key is rejected synchronously
        // without a network request. The key is stored and the client rebuilt only after the live
        // check succeeds; validation failures from validateApiKey reach this caller's onError
        // unchanged.
        Logger.d(LOG_TAG1, LOG_TAG2, "registerAndValidateApiKey() API 키 등록 및 검증...");
        
        // 1. API 키 형식 기본 검증
        if (!isValidApiKeyFormat(userApiKey)) {
            callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_key_format_invalid));
            return;
        }
        
        // 2. 실제 API 키 검증
        validateApiKey(userApiKey, new CloudCallback<Boolean>() {
            // Storage happens before refreshDriveServiceWithNewApiKey because getEffectiveApiKey
            // reads the key from apiUsageManager while the client is rebuilt.
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    // 3. ApiUsageManager에 저장
                    
                    apiUsageManager.setUserApiKey(userApiKey);
                    
                    // 4. Drive 서비스 재초기화
                    refreshDriveServiceWithNewApiKey();
                    
                    Logger.d(LOG_TAG1, LOG_TAG2, "registerAndValidateApiKey() API 키 등록 성공");
                    callback.onSuccess(true);
                } else {
                    callback.onError(context.getString(com.tordaro.SmartFileManager.R.string.text_api_key_validation_failed));
                }
            }
            
            @Override
            public void onError(String error) {
                Logger.e(LOG_TAG1, LOG_TAG2, "registerAndValidateApiKey() API 키 검증 오류: " + error);
                callback.onError(error);
            }
        });
    }
    
    /**
     * API 키 형식 기본 검증
     * Google API 키는 보통 39자 길이이며 특정 패턴을 가짐
     */
    private boolean isValidApiKeyFormat(String apiKey) {
        // Returns false for null or blank input and then applies the length, prefix and character
        // rules in sequence. Each rule returns on failure, so a key that breaks several rules logs
        // only the first one.
        Logger.d(LOG_TAG1, LOG_TAG2, "isValidApiKeyFormat()");
        
        if (apiKey == null || apiKey.trim().isEmpty()) {
            return false;
        }
        
        apiKey = apiKey.trim();
        
        // Google API 키 길이 검증 (보통 39자)
        if (apiKey.length() != 39) {
            Logger.w(LOG_TAG1, LOG_TAG2, "isValidApiKeyFormat() API 키 길이 검증 실패: " + apiKey.length());
            return false;
        }
        
        // Google API 키는 보통 'AIza'로 시작
        if (!apiKey.startsWith("AIza")) {
            Logger.w(LOG_TAG1, LOG_TAG2, "isValidApiKeyFormat() API 키 접두사 검증 실패");
            return false;
        }
        
        // 허용된 문자만 포함했는지 검증 (알파벳 대소문자, 숫자, 하이픈, 언더스코어)
        if (!apiKey.matches("^[A-Za-z0-9_-]+$")) {
            Logger.w(LOG_TAG1, LOG_TAG2, "isValidApiKeyFormat() API 키 문자 검증 실패");
            return false;
        }
        
        Logger.d(LOG_TAG1, LOG_TAG2, "isValidApiKeyFormat() API 키 형식 검증 통과");
        return true;
    }
    
    /**
     * 현재 등록된 API 키가 여전히 유효한지 검증
     */
    public void verifyCurrentApiKey(CloudCallback<Boolean> callback) {
        Logger.d(LOG_TAG1, LOG_TAG2, "verifyCurrentApiKey()");
        
        // With no user key there is nothing to check, so success is reported synchronously without
        // a network call.
        if (!apiUsageManager.isUsingUserApiKey()) {
            // 사용자 API 키가 없는 경우 - 기본 설정이므로 성공 처리
            callback.onSuccess(true);
            return;
        }
        
        String currentApiKey = apiUsageManager.getUserApiKey();
        Logger.d(LOG_TAG1, LOG_TAG2, "verifyCurrentApiKey() 현재 API 키 검증...");
        
        // The check runs on apiExecutor with a separate client. A failed check, including a
        // network error, reaches onError and leaves the stored key in place.
        validateApiKey(currentApiKey, new CloudCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isValid) {
                if (!isValid) {
                    Logger.w(LOG_TAG1, LOG_TAG2, "verifyCurrentApiKey() 현재 API 키가 더 이상 유효하지 않음");
                    // 유효하지 않은 API 키 제거
                    apiUsageManager.removeUserApiKey();
                    // 사용자 키 없이 재초기화
                    refreshDriveServiceWithNewApiKey();
                }
                callback.onSuccess(isValid);
            }
            
            @Override
            public void onError(String error) {
                Logger.e(LOG_TAG1, LOG_TAG2, "verifyCurrentApiKey() 현재 API 키 검증 실패: " + error);
                callback.onError(error);
            }
        });
    }

    /**
     * OAuth scope 마이그레이션 필요 여부 확인
     * 스코프가 변경된 경우 사용자가 재인증해야 함
     * @return 마이그레이션 필요 여부
     */
    public boolean needsScopeMigration() {
        // Needs an account, but not an unexpired one: an expired account still triggers the
        // version comparison.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return false; // 로그인하지 않은 경우 마이그레이션 불필요
        }
        
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // An absent entry reads as 0, so a signed-in user who never finished a sign-in through
        // handleSignInResult or migrateScope counts as needing migration. For example, a stored 1
        // gives 1 < 2, which is true, and a stored 2 gives false.
        int savedVersion = prefs.getInt(PREF_SCOPE_VERSION, 0);
        boolean needsMigration = savedVersion < CURRENT_SCOPE_VERSION;
        
        Logger.d(LOG_TAG1, LOG_TAG2, "needsScopeMigration() savedVersion=" + savedVersion + ", currentVersion=" + CURRENT_SCOPE_VERSION + ", needsMigration=" + needsMigration);
        return needsMigration;
    }
    
    /**
     * OAuth scope 마이그레이션 완료 표시
     * 재인증 성공 후 호출
     */
    public void markScopeMigrationComplete() {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an immediate needsScopeMigration call already sees the new value.
        prefs.edit().putInt(PREF_SCOPE_VERSION, CURRENT_SCOPE_VERSION).apply();
        Logger.d(LOG_TAG1, LOG_TAG2, "markScopeMigrationComplete() scopeVersion=" + CURRENT_SCOPE_VERSION);
    }
    
    /**
     * OAuth scope 마이그레이션을 위한 재인증
     * 로그아웃 후 다시 로그인하여 새로운 scope 권한 획득
     * @param activity 호출하는 Activity
     * @param callback 결과 콜백
     */
    public void migrateScope(Activity activity, AuthCallback callback) {
        // Runs revokeAccess, then signOut, then authenticate, each started from the previous
        // task's completion listener. Their outcomes are not checked, so re-authentication starts
        // even if revoking or signing out failed.
        Logger.d(LOG_TAG1, LOG_TAG2, "migrateScope() 스코프 마이그레이션 시작 - 로그아웃 후 재인증");
        
        // 기존 토큰 무효화 및 캐시 클리어
        tokenManager.clearTokens();
        // Local state is cleared before the revoke finishes, so the service has no Drive client
        // for the whole re-authentication.
        cacheManager.invalidateAll();
        driveService = null;
        
        // Google Sign-In 계정 해제하여 완전한 재인증 유도
        googleSignInClient.revokeAccess()
            .addOnCompleteListener(task -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "migrateScope() revokeAccess 완료, 재인증 시작");
                
                // 로그아웃 후 재인증 프로세스 시작
                googleSignInClient.signOut()
                    .addOnCompleteListener(signOutTask ->
                        authenticate(activity, new AuthCallback() {
                            @Override
                            public void onAuthFailure(String error) {
                                Logger.e(LOG_TAG1, LOG_TAG2, "migrateScope() 스코프 마이그레이션 실패: " + error);
                                if (callback != null) {
                                    callback.onAuthFailure(error);
                                }
                            }

                            @Override
                            public void onAuthSuccess() {
                                markScopeMigrationComplete();
                                Logger.d(LOG_TAG1, LOG_TAG2, "migrateScope() 스코프 마이그레이션 완료");
                                if (callback != null) {
                                    callback.onAuthSuccess();
                                }
                            }
                        })
                    );
            });
    }

    /**
     * 인증 토큰 새로고침
     * @param activity 호출하는 Activity
     * @param callback 결과 콜백
     */
    public void refreshAuthentication(Activity activity, AuthCallback callback) {
        // Signs out first so that authenticate cannot reuse the existing account and must obtain a
        // fresh one through silentSignIn or the chooser. Tokens and driveService are not cleared
        // here, unlike logout.
        googleSignInClient.signOut()
                .addOnCompleteListener(task -> {
                    authenticate(activity, callback);
                });
    }
}
