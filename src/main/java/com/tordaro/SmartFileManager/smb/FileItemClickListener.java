/*
 * Forwards a click on a file row to one of three static actions on SmbFileAdapter.FileViewHolder,
 * chosen by the mode fixed at construction. The holder, the file info and the clicked view are
 * passed through unchanged.
 */
package com.tordaro.SmartFileManager.smb;

import android.view.View;

public final class FileItemClickListener implements View.OnClickListener {
    // Selects which holder action this listener triggers
    public final int mode;
    public final SmbFileAdapter.FileViewHolder holder;
    public final SmbFileInfo info;

    public FileItemClickListener(SmbFileAdapter.FileViewHolder holder,
                                 SmbFileInfo info, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.info = info;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        SmbFileInfo info = this.info;
        SmbFileAdapter.FileViewHolder holder = this.holder;
        switch (mode) {
            case 0:
                SmbFileAdapter.FileViewHolder.invokeCheckboxClick(holder, info, view);
                break;
            case 1:
                SmbFileAdapter.FileViewHolder.invokeDownloadClick(holder, info, view);
                break;
            // Any mode other than 0 or 1 lands here, so an unexpected mode value still runs the
            // file click handler rather than being ignored.
            default:
                SmbFileAdapter.FileViewHolder.invokeFileClick(holder, info, view);
        }
    }
}
