/*
 * Shows the user's Google Drive as a browsable, sortable, searchable file list inside an Android
 * fragment. GoogleDriveService does the fetching, and a CloudFileAdapter shows the results after
 * they are sorted with settings stored in default SharedPreferences. onCreateView wires the views
 * and then calls checkAuthentication, which does one of three things: loads the current folder,
 * tries a silent token refresh, or asks the dialog helper for a login. Selection mode, search mode
 * and folder depth are state on the fragment, and onBackPressed unwinds them in that order before
 * applying the root exit policy. Five helper objects receive the fragment itself and read or
 * change its state through the public getters and setters, while service callbacks switch to the
 * UI thread before touching any view.
 */
package com.tordaro.SmartFileManager.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BackPressHandler;
import com.tordaro.SmartFileManager.cloud.ApiUsageManager;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudFileAdapter;
import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.cloud.GoogleDriveAuthHelper;
import com.tordaro.SmartFileManager.cloud.GoogleDriveDialogHelper;
import com.tordaro.SmartFileManager.cloud.GoogleDriveFileOperations;
import com.tordaro.SmartFileManager.cloud.GoogleDriveNavigationHelper;
import com.tordaro.SmartFileManager.cloud.GoogleDriveSelectionHelper;
import com.tordaro.SmartFileManager.cloud.GoogleDriveService;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Serves as the adapter's click listener and as a back-press handler. In onBackPressed, returning
 * true means the press was consumed, and false is the path the code's own comments mark as going
 * home.
 */
public class GoogleDriveFragment extends Fragment implements
        CloudFileAdapter.OnFileClickListener, BackPressHandler {

    /**
     * Every Logger call in the class passes both tags as a pair.
     */
    private static final String LOG_TAG1 = "GoogleDriveFragment";
    private static final String LOG_TAG2 = "FM";

    // 권한 요청 코드
    private static final int REQUEST_STORAGE_PERMISSION = 100;

    // 서비스
    private GoogleDriveService driveService;

    // UI 요소
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;
    private TextView usageInfoView;  // API 사용량 표시용
    private ProgressBar progressBar;
    private FloatingActionButton fabUpload;
    private LinearLayout selectionBottomBar;  // 선택 모드 하단 바

    // 데이터 관리
    private CloudFileAdapter adapter;
    /**
     * Passed to driveService.listFiles on every load. "root" is the Drive API's alias for the top
     * of My Drive, and enterFolder and exitFolder replace it with real folder ids.
     */
    private String currentFolderId = "root";
    private String currentFolderName = "Google Drive";
    /**
     * Local mirror of the sign-in state. loadFiles refuses to list anything until this is true. It
     * is set by checkAuthentication, by the refresh callbacks, by onResume and by
     * setAuthenticated, and cleared when a load fails with an authentication-looking error.
     */
    private boolean isAuthenticated = false; // 인증 상태 추적

    // 권한 요청 런처
    private ActivityResultLauncher<String> permissionLauncher;

    // 선택 모드
    private boolean isSelectionMode = false;
    private TextView selectionCountText;

    // 검색 모드 관련 변수
    private boolean isSearchMode = false;
    /**
     * Kept so that refreshCurrentView can run the same search again. An empty string means there
     * is no search to repeat.
     */
    private String lastSearchQuery = "";

    // 백버튼 처리 관련 변수
    private boolean isExitConfirmationShown = false;
    /**
     * Time in milliseconds from System.currentTimeMillis. It starts at 0 and is reset to 0 in
     * onPause, so the first root back press after resuming can never count as a fast double press.
     */
    private long lastBackPressTime = 0;
    /**
     * Window for the fast double press. Two root back presses less than 2000 ms apart make
     * handleRootBackPress return false before the saved policy is even read.
     */
    private static final int BACK_PRESS_INTERVAL = 2000; // 2초 간격

    // 도우미 클래스
    private GoogleDriveNavigationHelper navigationHelper;
    private GoogleDriveFileOperations fileOperations;
    private GoogleDriveDialogHelper dialogHelper;
    private GoogleDriveAuthHelper authHelper;
    private GoogleDriveSelectionHelper selectionHelper;

    // 파일 선택 런처
    private ActivityResultLauncher<Intent> filePickerLauncher;

    // 폴더 네비게이션 스택
    private final Stack<FolderInfo> folderStack = new Stack<>();

    // 폴더 이동 기능을 위한 스택
    private Stack<String> navigationStack;  // 폴더 ID들을 저장하는 스택
    /**
     * Both stacks are created in onCreate rather than here, inside the same try block as the
     * service. If the GoogleDriveService constructor throws, they are never assigned.
     */
    private Stack<String> titleStack;       // 폴더 이름들을 저장하는 스택

    // 정렬 설정 적용
    private List<CloudFile> applySavedSortSettings(List<CloudFile> files) {
        if (files == null || files.isEmpty() || getContext() == null) {
            return files;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String sortType = prefs.getString("PREF_GOOGLE_SORT_TYPE", "name");
        boolean ascending = prefs.getBoolean("PREF_GOOGLE_SORT_ORDER", true);

        Logger.d(LOG_TAG1, LOG_TAG2, "applySavedSortSettings() - sortType: " + sortType + ", ascending: " + ascending);

        // The copy keeps the caller's list untouched, so the unsorted list the service callback
        // received stays as it was.
        List<CloudFile> sortedFiles = new ArrayList<>(files);

        switch (sortType) {
            case "name":
                sortedFiles.sort((a, b) -> {
                    // 폴더와 파일 구분 먼저
                    if (a.isFolder() != b.isFolder()) {
                        // The folder-before-file result is returned before the ascending flag is
                        // applied, so reversing the order never moves files above folders.
                        return a.isFolder() ? -1 : 1;
                    }

                    int comparison = a.getName().compareToIgnoreCase(b.getName());
                    return ascending ? comparison : -comparison;
                });
                break;

            case "date":
                sortedFiles.sort((a, b) -> {
                    // 폴더와 파일 구분 먼저
                    if (a.isFolder() != b.isFolder()) {
                        return a.isFolder() ? -1 : 1;
                    }

                    // Items with no modified date go last when ascending and first when
                    // descending, since both null branches flip with the flag. Two undated items
                    // compare as equal.
                    if (a.getModifiedDate() == null && b.getModifiedDate() == null) return 0;
                    if (a.getModifiedDate() == null) return ascending ? 1 : -1;
                    if (b.getModifiedDate() == null) return ascending ? -1 : 1;

                    int comparison = a.getModifiedDate().compareTo(b.getModifiedDate());
                    return ascending ? comparison : -comparison;
                });
                break;

            case "size":
                sortedFiles.sort((a, b) -> {
                    // 폴더와 파일 구분 먼저
                    if (a.isFolder() != b.isFolder()) {
                        return a.isFolder() ? -1 : 1;
                    }

                    // Long.compare is used instead of subtracting the sizes, which could overflow
                    // for values far apart.
                    int comparison = Long.compare(a.getSize(), b.getSize());
                    return ascending ? comparison : -comparison;
                });
                break;

            case "type":
                sortedFiles.sort((a, b) -> {
                    // 폴더와 파일 구분 먼저
                    if (a.isFolder() != b.isFolder()) {
                        return a.isFolder() ? -1 : 1;
                    }

                    // Extension compares first, ignoring case, and the name breaks ties.
                    // Ascending, "a.txt", "B.txt" and "c.pdf" end up as c.pdf, a.txt, B.txt, and
                    // descending reverses both keys.
                    int comparison = a.getFileExtension().compareToIgnoreCase(b.getFileExtension());
                    if (comparison == 0) {
                        // 확장자가 같으면 이름으로 정렬
                        comparison = a.getName().compareToIgnoreCase(b.getName());
                    }
                    return ascending ? comparison : -comparison;
                });
                break;
        }

        return sortedFiles;
    }

    /**
     * Picks one of three paths from the service's account and token state. A signed-in,
     * authenticated account sets the flag and loads at once. An account without a valid token
     * tries a silent refresh and leaves the flag to that callback. No account clears the flag and
     * shows the login dialog. loadFiles calls this when the flag is false, and the first branch
     * sets the flag before calling loadFiles, so the two calls never loop.
     */
    private void checkAuthentication() {
        Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication() 인증 상태 확인...");

        // 현재 계정 확인
        GoogleSignInAccount account = driveService.getCurrentAccount();
        if (account != null && driveService.isAuthenticated()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication() 이미 인증됨: " + account.getEmail());
            isAuthenticated = true;
            authHelper.updateUserInfo(account);
            loadFiles(); // 바로 파일 로드
        } else if (account != null) {
            // 계정은 있지만 인증되지 않은 경우, 토큰 갱신 시도
            Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication() 계정 있음, 토큰 갱신 시도: " + account.getEmail());
            refreshAuthenticationSilently();
        } else {
            // 계정이 없는 경우 로그인 화면 표시
            Logger.d(LOG_TAG1, LOG_TAG2, "checkAuthentication() 인증되지 않음, 로그인 필요");
            isAuthenticated = false;
            dialogHelper.showLoginDialog();
        }
    }

    /**
     * 조용히 토큰 갱신 시도
     */
    private void refreshAuthenticationSilently() {
        swipeRefreshLayout.setRefreshing(true);
        driveService.refreshAuthentication(getActivity(), new CloudService.AuthCallback() {
            @Override
            public void onAuthSuccess() {
                Logger.d(LOG_TAG1, LOG_TAG2, "refreshAuthenticationSilently() onAuthSuccess() 자동 토큰 갱신 성공");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        isAuthenticated = true;
                        swipeRefreshLayout.setRefreshing(false);
                        // The account is read again after the refresh, and user info is only
                        // updated when an account is present. The file load and usage update run
                        // either way.
                        GoogleSignInAccount account = driveService.getCurrentAccount();
                        if (account != null) {
                            authHelper.updateUserInfo(account);
                        }
                        loadFiles();
                        updateUsageInfo();
                    });
                }
            }

            @Override
            public void onAuthFailure(String error) {
                Logger.w(LOG_TAG1, LOG_TAG2, "refreshAuthenticationSilently() onAuthFailure() 자동 토큰 갱신 실패: " + error);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        swipeRefreshLayout.setRefreshing(false);
                        isAuthenticated = false;
                        dialogHelper.showLoginDialog();
                    });
                }
            }
        });
    }

    // 검색 모드 종료
    private void exitSearchMode() {
        isSearchMode = false;
        lastSearchQuery = "";
        // 원래 폴더의 파일 목록 다시 로드
        loadFiles();
        Logger.d(LOG_TAG1, LOG_TAG2, "exitSearchMode() 검색 모드 종료");
    }

    /**
     * 파일 검색
     */
    private void searchFiles(String query) {
        Logger.d(LOG_TAG1, LOG_TAG2, "searchFiles()");
        lastSearchQuery = query;
        isSearchMode = true;
        swipeRefreshLayout.setRefreshing(true);

        driveService.searchFiles(query, new CloudService.CloudCallback<List<CloudFile>>() {
            @Override
            public void onSuccess(List<CloudFile> files) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        List<CloudFile> sortedFiles = applySavedSortSettings(files);
                        adapter.updateFiles(sortedFiles);
                        swipeRefreshLayout.setRefreshing(false);
                        updateUsageInfo();

                        // Sorting keeps the item count, so testing the unsorted list gives the
                        // same answer as testing the sorted one.
                        if (files.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(getString(R.string.text_search_no_results, query));
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    });
                }
            }

            // On failure, search mode stays on and the previous list stays on screen, so the next
            // back press still leaves search mode.
            @Override
            public void onError(String error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        swipeRefreshLayout.setRefreshing(false);
                        updateUsageInfo();
                        String errorMessage = getString(R.string.text_search_failed) + ": " + error;
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                    });
                }
            }
        });
    }

    /**
     * 현재 폴더의 파일 목록 로드
     */
    public void loadFiles() {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadFiles()");

        if (!isAuthenticated) {
            Logger.d(LOG_TAG1, LOG_TAG2, "loadFiles() 인증되지 않음, 인증 확인 먼저 수행");
            checkAuthentication();
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "loadFiles() 폴더에서 파일 로딩: " + currentFolderId);
        swipeRefreshLayout.setRefreshing(true);
        // The empty view is hidden before the request so an earlier "no files" message does not
        // show under the spinner.
        emptyView.setVisibility(View.GONE);

        driveService.listFiles(currentFolderId, new CloudService.CloudCallback<List<CloudFile>>() {
            @Override
            public void onSuccess(List<CloudFile> files) {
                Logger.d(LOG_TAG1, LOG_TAG2, "loadFiles() onSuccess() 파일 로딩 성공: " + files.size() + " 개 항목");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        List<CloudFile> sortedFiles = applySavedSortSettings(files);
                        adapter.updateFiles(sortedFiles);
                        swipeRefreshLayout.setRefreshing(false);
                        updateUsageInfo();

                        if (sortedFiles.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(R.string.text_no_files_found);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                // Error strings are matched by content, in order. The exact-case API limit text
                // wins first. Then "unauthorized" or "authentication" in any case signs the user
                // out locally. For example, "Authentication failed" lowercases to contain
                // "authentication" and leads to the login dialog, and any other text ends in a
                // toast.
                Logger.e(LOG_TAG1, LOG_TAG2, "loadFiles() onError() 파일 로딩 실패: " + error);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        swipeRefreshLayout.setRefreshing(false);
                        updateUsageInfo();

                        // API 사용량 초과
                        if (error.contains("API usage limit exceeded")) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(R.string.text_gdrive_api_limit_exceeded);
                            dialogHelper.showApiKeyRegistrationDialog();
                        } else if (error.toLowerCase().contains("unauthorized")
                                || error.toLowerCase().contains("authentication")) {
                            // 인증 오류인 경우 다시 로그인
                            Logger.w(LOG_TAG1, LOG_TAG2, "loadFiles() onError() 인증 오류 발생, 인증 새로고침");
                            isAuthenticated = false;
                            dialogHelper.showLoginDialog();
                        } else {
                            String errorMessage = getString(R.string.text_error_loading_files) + ": " + error;
                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 백버튼 설정값 반환
     */
    private String getBackPressAction() {
        if (getContext() != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            return sharedPreferences.getString("google_drive_back_press_action", "toast_warning");
        }
        return "toast_warning";
    }

    /**
     * 루트 위치에서 백버튼 처리
     */
    private boolean handleRootBackPress() {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleRootBackPress() 백버튼: 루트 위치에서 처리");

        // 빠른 더블 백버튼 체크
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastBackPressTime) < BACK_PRESS_INTERVAL) {
            Logger.d(LOG_TAG1, LOG_TAG2, "handleRootBackPress() 백버튼: 빠른 더블 백버튼으로 홈 이동");
            return false; // 홈으로 이동
        }

        lastBackPressTime = currentTime;

        // 설정에 따른 백버튼 처리
        String backPressAction = getBackPressAction();

        switch (backPressAction) {
            case "immediate_exit":
                // 즉시 홈 이동
                Logger.d(LOG_TAG1, LOG_TAG2, "handleRootBackPress() 백버튼: 즉시 홈 이동 설정");
                return false;

            case "confirmation_dialog":
                // 다이얼로그로 홈 이동 확인
                Logger.d(LOG_TAG1, LOG_TAG2, "handleRootBackPress() 백버튼: 종료 확인 다이얼로그 표시");
                showExitConfirmationDialog();
                return true;

            case "toast_warning":
            default:
                // 토스트 경고 후 홈 이동
                Logger.d(LOG_TAG1, LOG_TAG2, "handleRootBackPress() 백버튼: 토스트 경고 표시");
                showExitConfirmationToast(true);
                return true;
        }
    }

    // 백버튼 처리
    @Override
    public boolean onBackPressed() {
        Logger.d(LOG_TAG1, LOG_TAG2, "GoogleDriveFragment.onBackPressed() called");

        // 선택 모드인 경우
        if (isSelectionMode) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() 백버튼: 선택 모드 종료");
            exitSelectionMode();
            return true;
        }

        // 검색 모드인 경우
        if (isSearchMode) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() 백버튼: 검색 모드 종료");
            exitSearchMode();
            return true;
        }

        // 네비게이션 스택이 있는 경우 (하위 폴더에 있음)
        if (!navigationStack.isEmpty()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() 백버튼: 상위 폴더로 이동");
            navigationHelper.navigateBack();
            provideLightHapticFeedback();
            return true;
        }

        // 네비게이션 스택이 비어있는 경우 (루트 위치에 있음)
        return handleRootBackPress();
    }


    // 파일 선택 런처 초기화
    private void initializeActivityResultLaunchers() {
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "filePickerLauncher result: " + result.getResultCode());
                    if (result.getResultCode() == android.app.Activity.RESULT_OK
                            && result.getData() != null) {
                        // 파일 URI 가져오기
                        android.net.Uri fileUri = result.getData().getData();
                        if (fileUri != null) {
                            fileOperations.uploadFileFromUri(fileUri);
                        }
                    }
                });

        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        Toast.makeText(getContext(), getString(R.string.text_gdrive_storage_permission_granted), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(),
                                getString(R.string.text_storage_permission_required),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    // 도우미 클래스 초기화
    private void initializeHelpers() {
        Logger.d(LOG_TAG1, LOG_TAG2, "initializeHelpers()");
        navigationHelper = new GoogleDriveNavigationHelper(this);
        fileOperations = new GoogleDriveFileOperations(this);
        dialogHelper = new GoogleDriveDialogHelper(this);
        authHelper = new GoogleDriveAuthHelper(this);
        selectionHelper = new GoogleDriveSelectionHelper(this);
    }

    // UI 요소 초기화
    private void initializeViews(View view) {
        Logger.d(LOG_TAG1, LOG_TAG2, "initializeViews()");
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        emptyView = view.findViewById(R.id.emptyView);
        usageInfoView = view.findViewById(R.id.usageInfoView);
        progressBar = view.findViewById(R.id.progressBar);
        fabUpload = view.findViewById(R.id.fabUpload);
        selectionBottomBar = view.findViewById(R.id.selectionBottomBar);
        selectionCountText = view.findViewById(R.id.selectionCountText);
    }

    /**
     * The adapter starts with an empty list, and the fragment is its listener, so taps come back
     * to onFileClick, onFileLongClick and onFileOptionsClick.
     */
    private void setupRecyclerView() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setupRecyclerView()");
        adapter = new CloudFileAdapter(getContext(), new ArrayList<>(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Pull-to-refresh goes through refreshCurrentView, so in search mode it runs the search again
     * instead of listing the folder.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this::refreshCurrentView);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);
    }

    private void setupFab() {
        fabUpload.setOnClickListener(v -> showUploadOptions());
    }

    // 선택 모드 하단 바 버튼 설정
    private void setupSelectionMode(View view) {
        Logger.d(LOG_TAG1, LOG_TAG2, "setupSelectionMode()");
        if (view == null) {
            return;
        }

        if (selectionBottomBar == null) {
            selectionBottomBar = view.findViewById(R.id.selectionBottomBar);
        }
        if (selectionCountText == null) {
            selectionCountText = view.findViewById(R.id.selectionCountText);
        }

        View btnDownload = view.findViewById(R.id.btnDownloadSelected);
        View btnDelete = view.findViewById(R.id.btnDeleteSelected);
        View btnMove = view.findViewById(R.id.btnMoveSelected);

        if (btnDownload != null) {
            btnDownload.setOnClickListener(v -> selectionHelper.downloadSelectedFiles());
        }
        if (btnDelete != null) {
            btnDelete.setOnClickListener(v -> selectionHelper.deleteSelectedFiles());
        }
        if (btnMove != null) {
            btnMove.setOnClickListener(v -> selectionHelper.moveSelectedFiles());
        }
    }

    // 홈/상위/뒤로 네비게이션 버튼 설정
    private void setupEnhancedNavigation(View view) {
        ImageButton homeButton = view.findViewById(R.id.homeButton);
        ImageButton upButton = view.findViewById(R.id.upButton);
        ImageButton backButton = view.findViewById(R.id.backButton);

        if (homeButton != null) {
            homeButton.setOnClickListener(v -> navigationHelper.navigateToRootQuick());
        }
        if (upButton != null) {
            upButton.setOnClickListener(v -> navigationHelper.navigateToParent());
        }
        if (backButton != null) {
            backButton.setOnClickListener(v -> navigationHelper.navigateBack());
        }
    }

    // MenuProvider 구현
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            // Removes whatever the menu already holds before inflating this fragment's items.
            menu.clear();
            menuInflater.inflate(R.menu.menu_google_drive_fragment, menu);

            // 검색 메뉴 설정
            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) searchItem.getActionView();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The query is trimmed, and a blank or whitespace-only submit does nothing.
                    // Searching only happens on submit, not while typing.
                    if (!query.trim().isEmpty()) {
                        searchFiles(query.trim());
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // 검색어가 완전히 지워진 경우 검색 모드 종료
                    if (newText.isEmpty() && isSearchMode) {
                        exitSearchMode();
                    }
                    return true;
                }
            });

            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(@NonNull MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(@NonNull MenuItem item) {
                    // Collapsing the search action view also leaves search mode, and returning
                    // true lets the collapse go ahead.
                    if (isSearchMode) {
                        exitSearchMode();
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            int itemId = menuItem.getItemId();

            if (itemId == R.id.action_refresh) {
                refreshCurrentView();
                return true;
            } else if (itemId == R.id.action_go_to_root) {
                // 루트 위치로 빠른 이동 메뉴
                navigationHelper.goToRoot();
                return true;
            } else if (itemId == R.id.sort_by_name) {
                // 정렬 토글 처리
                fileOperations.toggleSort("name");
                return true;
            } else if (itemId == R.id.sort_by_date) {
                fileOperations.toggleSort("date");
                return true;
            } else if (itemId == R.id.sort_by_size) {
                fileOperations.toggleSort("size");
                return true;
            } else if (itemId == R.id.sort_by_type) {
                fileOperations.toggleSort("type");
                return true;
            } else if (itemId == R.id.action_select_multiple) {
                if (isSelectionMode) {
                    exitSelectionMode();
                } else {
                    enterSelectionMode();
                }
                return true;
            } else if (itemId == R.id.action_upload) {
                selectFileToUpload();
                return true;
            } else if (itemId == R.id.action_new_folder) {
                dialogHelper.showCreateFolderDialog();
                return true;
            } else if (itemId == R.id.action_api_settings) {
                dialogHelper.showApiSettingsDialog();
                return true;
            } else if (itemId == R.id.action_account_info) {
                dialogHelper.showAccountInfoDialog();
                return true;
            } else if (itemId == R.id.action_logout) {
                dialogHelper.showLogoutDialog();
                return true;
            }

            return false;
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            // 정렬 메뉴 아이템의 제목을 현재 정렬 상태에 맞게 업데이트
            if (getContext() != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                String currentSortType = prefs.getString("PREF_GOOGLE_SORT_TYPE", "name");
                boolean currentSortOrder = prefs.getBoolean("PREF_GOOGLE_SORT_ORDER", true);

                MenuItem sortByName = menu.findItem(R.id.sort_by_name);
                MenuItem sortByDate = menu.findItem(R.id.sort_by_date);
                MenuItem sortBySize = menu.findItem(R.id.sort_by_size);
                MenuItem sortByType = menu.findItem(R.id.sort_by_type);

                if (sortByName != null) {
                    String nameTitle = getString(R.string.text_sort_by_name);
                    if ("name".equals(currentSortType)) {
                        nameTitle += currentSortOrder ? " ▲" : " ▼";
                    }
                    sortByName.setTitle(nameTitle);
                }

                if (sortByDate != null) {
                    String dateTitle = getString(R.string.text_sort_by_date);
                    if ("date".equals(currentSortType)) {
                        dateTitle += currentSortOrder ? " ▲" : " ▼";
                    }
                    sortByDate.setTitle(dateTitle);
                }

                if (sortBySize != null) {
                    String sizeTitle = getString(R.string.text_sort_by_size);
                    if ("size".equals(currentSortType)) {
                        sizeTitle += currentSortOrder ? " ▲" : " ▼";
                    }
                    sortBySize.setTitle(sizeTitle);
                }

                if (sortByType != null) {
                    String typeTitle = getString(R.string.text_sort_by_type);
                    if ("type".equals(currentSortType)) {
                        typeTitle += currentSortOrder ? " ▲" : " ▼";
                    }
                    sortByType.setTitle(typeTitle);
                }
            }
        }
    };

    /**
     * 홈 이동 확인 다이얼로그 표시
     */
    private void showExitConfirmationDialog() {
        if (getContext() == null) {
            return;
        }

        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.text_back_press_confirm_exit_title))
                .setMessage(getString(R.string.text_back_press_confirm_exit_message))
                .setPositiveButton(getString(R.string.text_back_press_go_home), (dialog, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "showExitConfirmationDialog() 백버튼: 사용자 확인으로 홈 이동");
                    navigateToHome();
                })
                .setNegativeButton(getString(R.string.text_back_press_continue), (dialog, which) -> {
                    Logger.d(LOG_TAG1, LOG_TAG2, "showExitConfirmationDialog() 백버튼: 사용자가 계속 사용 선택");
                    dialog.dismiss();
                })
                .setCancelable(true)
                .show();
    }

    /**
     * 백버튼 처리 설정에 따른 동작
     */
    private void showExitConfirmationToast(boolean showWarning) {
        if (!showWarning) {
            isExitConfirmationShown = false;
            return;
        }

        if (!isExitConfirmationShown) {
            isExitConfirmationShown = true;

            String message = getString(R.string.text_back_press_exit_google_drive);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

            // 3초 후 플래그 리셋
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                isExitConfirmationShown = false;
            }, 3000);
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "showExitConfirmationToast() 백버튼: 토스트 경고 후 재입력으로 홈 이동");
            navigateToHome();
        }
    }

    /**
     * 홈 화면으로 이동
     */
    private void navigateToHome() {
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();

            // MainFragment로 이동
            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, new MainFragment(), "MainFragment");
            fragmentTransaction.commit();

            // 메뉴, 액션바 제목 변경
            mainActivity.setDrawerMenuChecked(R.id.left_main_menu_02);
            mainActivity.setActionBarTitle(getString(R.string.title_home));

            // 사용자 피드백
            String message = getString(R.string.text_back_press_moved_to_home);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

            // 햅틱 피드백
            provideLightHapticFeedback();

            Logger.d(LOG_TAG1, LOG_TAG2, "navigateToHome() 백버튼: 홈 화면으로 이동 완료");
        }
    }

    /**
     * 업로드 옵션 다이얼로그 표시
     */
    private void showUploadOptions() {
        String[] options = {getString(R.string.text_select_file), getString(R.string.text_create_folder)};

        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.text_upload_options))
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        selectFileToUpload();
                    } else if (which == 1) {
                        dialogHelper.showCreateFolderDialog();
                    }
                })
                .show();
    }

    /**
     * 업로드할 파일 선택
     */
    private void selectFileToUpload() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        filePickerLauncher.launch(Intent.createChooser(intent, getString(R.string.text_select_file_to_upload)));
    }

    // Fragment 생명주기 메서드들
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ActivityResultLauncher 초기화
        initializeActivityResultLaunchers();

        // 메뉴 시스템 등록
        requireActivity().addMenuProvider(menuProvider, this, Lifecycle.State.RESUMED);

        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() GoogleDriveService 생성...");
            driveService = new GoogleDriveService(getContext());
            Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() GoogleDriveService 생성 완료");

            // 네비게이션 관련 스택 초기화
            navigationStack = new Stack<>();
            titleStack = new Stack<>();

            // 도우미 클래스 초기화
            initializeHelpers();

            // 저장된 상태가 있다면 복원 - 파일 목록을 직접 복원하지 않고 스택만 복원
            if (savedInstanceState != null) {
                restoreNavigationState(savedInstanceState);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "onCreate() GoogleDriveService 생성 오류: " + e.getMessage());
            driveService = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_google_drive, container, false);

        // UI 요소 초기화
        initializeViews(view);

        // RecyclerView 설정
        setupRecyclerView();

        // SwipeRefreshLayout 설정
        setupSwipeRefresh();

        // FAB 설정
        setupFab();

        // 선택 모드 관련 UI 설정
        setupSelectionMode(view);

        // 네비게이션 기능 설정
        setupEnhancedNavigation(view);

        // API 사용량 정보 업데이트
        updateUsageInfo();

        // 인증 상태 확인
        checkAuthentication();

        return view;
    }

    @Override
    public void onDestroy() {

        // 네비게이션 스택 정리
        resetNavigationState();
        super.onDestroy();
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy() GoogleDriveFragment 종료 및 정리 완료");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Firebase Analytics 현재 프래그먼트 정보 전송
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView(
                "FILE_GoogleDriveFragment",
                "FILE_GoogleDriveFragment"
        );
        ((MainActivity)requireContext()).setActionBarTitleNum(7);

        // 기존 인증 상태 확인
        if (driveService != null && driveService.isAuthenticated() && !isAuthenticated) {
            isAuthenticated = true;
            loadFiles();
        }

        // API 키 검증 상태 확인 및 복구
        authHelper.verifyExistingApiKey();

        // 네비게이션 상태 확인 및 UI 업데이트
        navigationHelper.updateNavigationUI();
    }

    /**
     * 백버튼 처리를 위한 onPause 오버라이드
     * 프래그먼트가 백그라운드로 갈 때 상태 초기화
     */
    @Override
    public void onPause() {
        super.onPause();

        // 백버튼 관련 상태 초기화
        isExitConfirmationShown = false;
        lastBackPressTime = 0;
    }

    /**
     * 네비게이션 상태 초기화
     */
    private void resetNavigationState() {
        // 폴더 스택들 초기화
        navigationStack.clear();
        titleStack.clear();
        currentFolderId = "root";
        currentFolderName = "Google Drive";

        // 검색/선택 모드 해제
        isSearchMode = false;
        isSelectionMode = false;
        lastSearchQuery = "";

        // 백버튼 관련 상태 초기화
        isExitConfirmationShown = false;
        lastBackPressTime = 0;

        Logger.d(LOG_TAG1, LOG_TAG2, "resetNavigationState() 네비게이션 상태 리셋 완료");
    }

    // Activity Result 처리
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d(LOG_TAG1, LOG_TAG2, "onActivityResult() requestCode=" + requestCode +
                ", resultCode=" + resultCode);

        // Google Sign In 결과 처리
        if (requestCode == GoogleDriveService.getSignInRequestCode()) {
            if (driveService != null) {
                Logger.d(LOG_TAG1, LOG_TAG2, "Forwarding result to GoogleDriveService");
                driveService.handleActivityResult(requestCode, resultCode, data);
            } else {
                Logger.e(LOG_TAG1, LOG_TAG2, "driveService is null, cannot handle result");
            }
        }
    }

    // 파일 클릭 처리
    @Override
    public void onFileClick(CloudFile file) {
        if (file.isFolder()) {
            navigationHelper.navigateToFolder(file);
        } else {
            fileOperations.showFilePreview(file);
        }
    }

    // 파일 길게 누르기 처리 - 선택 모드 진입
    @Override
    public void onFileLongClick(CloudFile file) {
        if (!isSelectionMode) {
            enterSelectionMode();
        }
        adapter.toggleSelection(file);
        updateSelectionCount();
    }

    /**
     * fileOperations is null if onCreate stopped before the helpers were built, so the options
     * dialog is skipped then.
     */
    @Override
    public void onFileOptionsClick(CloudFile file) {
        if (fileOperations != null) {
            fileOperations.showFileOptionsDialog(file);
        }
    }

    /**
     * 선택 모드 진입
     */
    public void enterSelectionMode() {
        isSelectionMode = true;
        if (selectionBottomBar != null) {
            selectionBottomBar.setVisibility(View.VISIBLE);
        }
        fabUpload.hide();
        if (adapter != null) {
            adapter.setSelectionMode(true);
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "enterSelectionMode() 선택 모드 진입");
    }

    /**
     * 선택 모드 종료
     */
    public void exitSelectionMode() {
        isSelectionMode = false;
        if (selectionBottomBar != null) {
            selectionBottomBar.setVisibility(View.GONE);
        }
        fabUpload.show();
        if (adapter != null) {
            adapter.clearSelection();
            adapter.setSelectionMode(false);
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "exitSelectionMode() 선택 모드 종료");
    }

    /**
     * 선택 개수 갱신 - 선택 항목이 없으면 선택 모드 종료
     */
    public void updateSelectionCount() {
        if (adapter != null) {
            if (adapter.getSelectedCount() == 0) {
                exitSelectionMode();
            } else {
                selectionHelper.updateSelectionButtons();
            }
        }
    }

    /**
     * 액티비티 제목을 현재 폴더 이름으로 변경
     */
    public void updateTitle() {
        if (getActivity() != null) {
            getActivity().setTitle(currentFolderName);
        }
    }

    /**
     * API 사용량 및 계층 정보 업데이트
     */
    public void updateUsageInfo() {
        if (driveService != null) {
            ApiUsageManager usageManager = driveService.getApiUsageManager();

            String usageText = getString(R.string.text_gdrive_usage_info,
                    usageManager.getCurrentTier(),
                    usageManager.getCurrentUsage(),
                    usageManager.getDailyLimit(),
                    usageManager.getRemainingApiCalls());

            usageInfoView.setText(usageText);

            // 사용량에 따른 색상 변경
            int textColor;
            if (usageManager.isPremiumActive()) {
                // 프리미엄 상태
                textColor = androidx.core.content.ContextCompat.getColor(requireContext(), R.color.premium_color);
            } else if (usageManager.isUsingUserApiKey()) {
                // 사용자 API 키 모드
                textColor = androidx.core.content.ContextCompat.getColor(requireContext(), R.color.user_key_color);
            } else {
                // 기본 상태
                textColor = androidx.core.content.ContextCompat.getColor(requireContext(),
                        R.color.text_secondary);
            }

            // 사용량 경고 상태 확인
            if (usageManager.shouldShowUsageWarning()) {
                textColor = androidx.core.content.ContextCompat.getColor(requireContext(), R.color.warning);

                // 사용량 경고 처리
                showUsageWarningIfNeeded();
            }

            usageInfoView.setTextColor(textColor);

            Logger.d(LOG_TAG1, LOG_TAG2, "updateUsageInfo() 사용량 정보 업데이트: " + usageText);
        }
    }

    /**
     * 사용량 경고 표시 처리
     */
    private void showUsageWarningIfNeeded() {
        if (driveService != null) {
            ApiUsageManager usageManager = driveService.getApiUsageManager();

            if (usageManager.shouldShowUsageWarning()) {
                String warningMessage = usageManager.getUsageWarningMessage();

                // 프리미엄이 아닌 경우 업그레이드 다이얼로그 표시
                if (!usageManager.isPremiumActive()) {
                    dialogHelper.showUpgradeOptionsDialog(warningMessage);
                } else {
                    // 이미 프리미엄인 경우 간단한 토스트 메시지
                    Toast.makeText(getContext(), warningMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 폴더 진입 - 폴더 스택과 현재 폴더 정보 업데이트
     */
    public void enterFolder(String folderId, String folderName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "enterFolder: " + folderName + " (ID: " + folderId + ")");

        // 루트 폴더를 처음 진입하는 경우 스택에 루트도 추가
        if (folderStack.isEmpty() && !folderId.equals("root")) {
            folderStack.push(new FolderInfo("root", getString(R.string.text_root_my_drive)));
        }

        // 폴더 정보 스택에 추가
        folderStack.push(new FolderInfo(folderId, folderName));

        // 현재 폴더 정보 업데이트
        setCurrentFolderId(folderId);
        setCurrentFolderName(folderName);

        Logger.d(LOG_TAG1, LOG_TAG2, "폴더 스택 크기: " + folderStack.size());
    }

    /**
     * 폴더 나가기 - 폴더 스택과 현재 폴더 정보 업데이트
     */
    public void exitFolder() {
        if (!folderStack.isEmpty()) {
            folderStack.pop();

            if (!folderStack.isEmpty()) {
                FolderInfo previousFolder = folderStack.peek();
                setCurrentFolderId(previousFolder.getId());
                setCurrentFolderName(previousFolder.getName());
            } else {
                // 루트로 돌아갔을 경우
                setCurrentFolderId("root");
                setCurrentFolderName(getString(R.string.text_root_my_drive));
            }
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "exitFolder - 남은 스택 크기: " + folderStack.size());
    }

    /**
     * 저장 권한 요청
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13(API 33) 이상에서는 READ_MEDIA_IMAGES 권한을 사용
            permissionLauncher.launch(android.Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            // Android 12(API 32) 이하에서는 READ_EXTERNAL_STORAGE 권한 사용
            permissionLauncher.launch(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * 현재 폴더 새로고침
     */
    public void refreshCurrentView() {
        if (isSearchMode && !lastSearchQuery.isEmpty()) {
            // 검색 모드인 경우 검색 다시 수행
            searchFiles(lastSearchQuery);
        } else {
            // 일반 폴더 모드인 경우 파일 목록 다시 로드
            loadFiles();
        }
    }

    /**
     * Fragment 상태 저장 시 네비게이션 상태도 함께 저장
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // 네비게이션 스택 상태 저장 (파일 목록은 저장하지 않음)
        outState.putStringArrayList("navigationStack", new ArrayList<>(navigationStack));
        outState.putStringArrayList("titleStack", new ArrayList<>(titleStack));
        outState.putString("currentFolderId", currentFolderId);
        outState.putString("currentFolderName", currentFolderName);
        outState.putBoolean("isSearchMode", isSearchMode);
        outState.putString("lastSearchQuery", lastSearchQuery);
    }

    /**
     * Fragment 상태 복원 시 네비게이션 상태도 함께 복원
     */
    private void restoreNavigationState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<String> savedNavStack = savedInstanceState.getStringArrayList("navigationStack");
            ArrayList<String> savedTitleStack = savedInstanceState.getStringArrayList("titleStack");

            if (savedNavStack != null) {
                navigationStack.clear();
                navigationStack.addAll(savedNavStack);
            }

            if (savedTitleStack != null) {
                titleStack.clear();
                titleStack.addAll(savedTitleStack);
            }

            currentFolderId = savedInstanceState.getString("currentFolderId", "root");
            currentFolderName = savedInstanceState.getString("currentFolderName", "Google Drive");
            isSearchMode = savedInstanceState.getBoolean("isSearchMode", false);
            lastSearchQuery = savedInstanceState.getString("lastSearchQuery", "");
        }
    }

    /**
     * 네트워크 상태 확인
     */
    public boolean isNetworkAvailable() {
        if (getContext() == null) {
            return false;
        }

        try {
            android.net.ConnectivityManager connectivityManager =
                    (android.net.ConnectivityManager) getContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

            android.net.Network network = connectivityManager.getActiveNetwork();
            android.net.NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "isNetworkAvailable() 네트워크 상태 확인 오류: " + e.getMessage());
            return true; // 오류 시 네트워크가 있는 것으로 간주
        }
    }

    /**
     * 가벼운 햅틱 피드백 제공
     */
    public void provideLightHapticFeedback() {
        if (getContext() != null) {
            try {
                android.os.Vibrator vibrator = (android.os.Vibrator) getContext().getSystemService(android.content.Context.VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator()) {
                    android.os.VibrationEffect vibrationEffect = android.os.VibrationEffect.createOneShot(30, android.os.VibrationEffect.DEFAULT_AMPLITUDE);
                    vibrator.vibrate(vibrationEffect);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "provideLightHapticFeedback() 햅틱 피드백 오류: " + e.getMessage());
            }
        }
    }

    /**
     * Context 안전성 확인 후 Toast 표시
     */
    public void showSafeToast(String message, int duration) {
        if (isFragmentActive() && getContext() != null) {
            try {
                Toast.makeText(getContext(), message, duration).show();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "showSafeToast() Toast 표시 오류: " + e.getMessage());
            }
        }
    }

    /**
     * Fragment 활성 상태 확인
     */
    private boolean isFragmentActive() {
        return isAdded() && !isDetached() && !isRemoving() && isVisible();
    }

    /**
     * DP를 픽셀로 변환
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    // ========================================================================================
    // Getter/Setter 메서드들
    // ========================================================================================

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public TextView getUsageInfoView() {
        return usageInfoView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Controls the separate progress bar, not the pull-to-refresh spinner that loads and searches
     * use, and does nothing if the view is missing.
     */
    public void showProgressBar(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public LinearLayout getSelectionBottomBar() {
        return selectionBottomBar;
    }

    public TextView getSelectionCountText() {
        return selectionCountText;
    }

    public CloudFileAdapter getAdapter() {
        return adapter;
    }

    public String getCurrentFolderId() {
        return currentFolderId;
    }

    public void setCurrentFolderId(String folderId) {
        this.currentFolderId = folderId;
    }

    public String getCurrentFolderName() {
        return currentFolderName;
    }

    public void setCurrentFolderName(String folderName) {
        this.currentFolderName = folderName;
    }

    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.isAuthenticated = authenticated;
    }

    public boolean isSelectionMode() {
        return isSelectionMode;
    }

    /**
     * These getters return the live stacks, not copies, so a helper that pushes or pops changes
     * the fragment's navigation state directly.
     */
    public Stack<FolderInfo> getFolderStack() {
        return folderStack;
    }

    public Stack<String> getNavigationStack() {
        return navigationStack;
    }

    public Stack<String> getTitleStack() {
        return titleStack;
    }

    public GoogleDriveService getDriveService() {
        return driveService;
    }

    public GoogleDriveFileOperations getFileOperations() {
        return fileOperations;
    }

    public GoogleDriveDialogHelper getDialogHelper() {
        return dialogHelper;
    }

    // 폴더 정보 저장을 위한 내부 클래스
    public static class FolderInfo {
        private final String id;
        private final String name;

        public FolderInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
