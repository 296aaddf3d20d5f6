/*
 * Defers one of three GoogleDriveDialogHelper success calls by storing their seven arguments in
 * shared fields and replaying them in run(). Each constructor sets mode and fills the fields in
 * its own order, and run() reads them back with casts in that same order. A field's runtime type
 * therefore depends on the constructor used, and the fields are reused across modes, so go by each
 * constructor's assignments.
 */
package com.tordaro.SmartFileManager.cloud;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

public final class DialogHierarchyRunnable implements Runnable {

    public final int    mode;
    public final Object target;
    public final AlertDialog file;
    public final Object dialog;
    public final String folderId;
    public final String folderName;
    public final List entries;
    public final Object extra;

    /**
     * Mode 0: dialog holds the CloudFile, folderId and folderName hold the perms and webLink
     * strings, entries holds files and extra holds arg; run() passes them back in that order.
     */
    public DialogHierarchyRunnable(GoogleDriveDialogHelper.LoadFolderErrorHandler mProgressDialog, AlertDialog parentId, CloudFile folder, String perms, String webLink, List files, List arg) {
        mode        = 0;
        this.target = mProgressDialog;
        this.file   = parentId;
        this.dialog = folder;
        this.folderId  = perms;
        this.folderName = webLink;
        this.entries  = files;
        this.extra = arg;
    }

    /**
     * Mode 1: extra holds the FolderHierarchy and entries holds the folders list, which run()
     * passes last.
     */
    public DialogHierarchyRunnable(GoogleDriveDialogHelper.FolderInfoErrorHandler mProgressDialog, AlertDialog parentId, CloudFile folder, String webLink, String cloudType, GoogleDriveDialogHelper.FolderHierarchy hierarchy, List folders) {
        mode        = 1;
        this.target = mProgressDialog;
        this.file   = parentId;
        this.dialog = folder;
        this.folderId  = webLink;
        this.folderName = cloudType;
        this.extra = hierarchy;
        this.entries  = folders;
    }

    /**
     * Mode 2 differs: dialog holds the FolderHierarchy and extra holds the items list, while
     * entries holds folders and is passed right after the AlertDialog.
     */
    public DialogHierarchyRunnable(GoogleDriveDialogHelper.MultiFolderInfoHandler mProgressDialog, AlertDialog parentId, List folders, String fileId, String cloudPath, GoogleDriveDialogHelper.FolderHierarchy hierarchy, List items) {
        mode        = 2;
        this.target = mProgressDialog;
        this.file   = parentId;
        this.entries  = folders;
        this.folderId  = fileId;
        this.folderName = cloudPath;
        this.dialog = hierarchy;
        this.extra = items;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GoogleDriveDialogHelper.LoadFolderErrorHandler.invokeLoadFolderSuccessHandler((GoogleDriveDialogHelper.LoadFolderErrorHandler) target, file, (CloudFile) dialog, folderId, folderName, entries, (List) extra);
                break;
            case 1:
                GoogleDriveDialogHelper.FolderInfoErrorHandler.invokeFolderInfoSuccessHandler((GoogleDriveDialogHelper.FolderInfoErrorHandler) target, file, (CloudFile) dialog, folderId, folderName, (GoogleDriveDialogHelper.FolderHierarchy) extra, entries);
                break;
            // Any mode other than 0 or 1 lands here, and only the third constructor sets mode 2.
            default: /* case 2 */
                GoogleDriveDialogHelper.MultiFolderInfoHandler.invokeMultiFolderInfoSuccessHandler((GoogleDriveDialogHelper.MultiFolderInfoHandler) target, file, entries, folderId, folderName, (GoogleDriveDialogHelper.FolderHierarchy) dialog, (List) extra);
                break;
        }
    }
}
