/*
 * Events a file panel reports to its host: directory change, file open, selection change, copy or
 * move requests, and gaining focus, each naming the source panel.
 */
package com.tordaro.SmartFileManager.splitview;

import java.io.File;
import java.util.List;

public interface FilePanelCallback {
    void onDirectoryChanged(FilePanel panel, File newDir);
    void onFileOpen(FilePanel panel, File file);
    void onSelectionChanged(FilePanel panel, List<File> selectedFiles);
    void onRequestCopyTo(FilePanel panel, List<File> files);
    void onRequestMoveTo(FilePanel panel, List<File> files);
    void onPanelFocused(FilePanel panel);
}
