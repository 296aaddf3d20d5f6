/*
 * Contract each cloud back end implements, with every operation asynchronous: results come back
 * through CloudCallback onSuccess, or onError with a message. Uploads and downloads also report
 * through ProgressCallback. authenticate needs an Activity and answers through AuthCallback.
 */
package com.tordaro.SmartFileManager.cloud;

import android.app.Activity;

import java.util.List;

/**
 * 클라우드 스토리지 서비스 공통 인터페이스 (Google Drive, OneDrive)
 */
public interface CloudService {

    boolean isAuthenticated();

    void authenticate(Activity activity, AuthCallback callback);

    void logout();

    void listFiles(String folderId, CloudCallback<List<CloudFile>> callback);

    void searchFiles(String query, CloudCallback<List<CloudFile>> callback);

    void getFileDetails(String fileId, CloudCallback<CloudFile> callback);

    void uploadFile(String localFilePath, String fileName, String parentId, ProgressCallback progressCallback, CloudCallback<CloudFile> callback);

    void downloadFile(CloudFile cloudFile, String localFilePath, ProgressCallback progressCallback, CloudCallback<String> callback);

    void deleteFile(CloudFile cloudFile, CloudCallback<Boolean> callback);

    void shareFile(CloudFile cloudFile, CloudCallback<String> callback);

    interface AuthCallback {
        void onAuthSuccess();

        void onAuthFailure(String error);
    }

    /**
     * T varies by operation: a file list, one file, a String for share and download results, or a
     * Boolean for deletes.
     */
    interface CloudCallback<T> {
        void onSuccess(T result);

        void onError(String error);
    }

    interface ProgressCallback {
        void onProgress(int progress);
    }
}
