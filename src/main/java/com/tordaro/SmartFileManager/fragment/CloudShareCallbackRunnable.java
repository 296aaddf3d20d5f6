/*
 * Packs a callback target, one argument and an integer selector into a Runnable, so the call can
 * be posted and run later. When it runs, it casts the target and argument to the types the chosen
 * case expects. It then forwards to a static helper on a Google Drive, LAN share, OneDrive or PC
 * connection fragment callback.
 */
package com.tordaro.SmartFileManager.fragment;

import com.tordaro.SmartFileManager.smb.SmbServer;

import java.util.List;

/**
 * Runs one of several cloud, LAN or PC connection callbacks, chosen by taskType.
 */
public final class CloudShareCallbackRunnable implements Runnable {
    /**
     * Selector read by run. Values 0 to 8 pick a named case, and any other value, including
     * negative ones, falls through to the PC connection capability-change handler.
     */
    public final int taskType;
    public final Object target;
    public final Object argument;

    /**
     * Parameter order is type, then target, then argument. If the target or argument has the wrong
     * class for the chosen type, run throws ClassCastException.
     */
    public CloudShareCallbackRunnable(int type, Object target, Object item) {
        this.taskType = type;
        this.target = target;
        this.argument = item;
    }

    @Override
    public final void run() {
        int type = taskType;

        switch (type) {
            case 0:
                // Cases 0, 3 and 7 pass the argument on as a raw List, so its element type is not
                // checked here.
                GoogleDriveFragment.FileListCallback.runOnSuccess((GoogleDriveFragment.FileListCallback) this.target, (List) this.argument);
                return;
            case 1:
                GoogleDriveFragment.FileListCallback.runOnError((GoogleDriveFragment.FileListCallback) this.target, (String) this.argument);
                return;
            case 2:
                GoogleDriveFragment.SearchCallback.runOnSearchError((GoogleDriveFragment.SearchCallback) this.target, (String) this.argument);
                return;
            case 3:
                LanShareFragment.ScanListener.runScanComplete((LanShareFragment.ScanListener) this.target, (List) this.argument);
                return;
            case 4:
                LanShareFragment.ScanListener.runError((LanShareFragment.ScanListener) this.target, (String) this.argument);
                return;
            case 5:
                LanShareFragment.ScanListener.runDeviceFound((LanShareFragment.ScanListener) this.target, (SmbServer) this.argument);
                return;
            case 6:
                OneDriveFragment.FileListCallback.handleError((OneDriveFragment.FileListCallback) this.target, (String) this.argument);
                return;
            case 7:
                OneDriveFragment.FileListCallback.handleSuccess((OneDriveFragment.FileListCallback) this.target, (List) this.argument);
                return;
            case 8:
                OneDriveFragment.SearchCallback.handleError((OneDriveFragment.SearchCallback) this.target, (String) this.argument);
                return;
            default:
                PCConnectionFragment.DiscoveryCallback.runOnCapabilitiesChanged((PCConnectionFragment.DiscoveryCallback) this.target, (String) this.argument);
                return;
        }
    }
}
