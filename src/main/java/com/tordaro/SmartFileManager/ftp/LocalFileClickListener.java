package com.tordaro.SmartFileManager.ftp;

import android.view.View;

import java.io.File;

/**
 * Click listener for the local-file {@code ViewHolder} (in {@link FtpLocalPanel.LocalFileAdapter});
 * {@code kind} selects whether the checkbox toggle (0) or the file click handler (otherwise) is called.
 */
public final class LocalFileClickListener implements View.OnClickListener {
    /**
     * 0 routes to toggleCheckboxSelection. Any other value routes to dispatchFileClick.
     */
    public final int kind;
    public final FtpLocalPanel.LocalFileAdapter.ViewHolder holder;
    public final File file;

    public LocalFileClickListener(FtpLocalPanel.LocalFileAdapter.ViewHolder holder, File file, int kind) {
        this.kind = kind;
        this.holder = holder;
        // Fields are final, so the listener keeps the File it was built with.
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: FtpLocalPanel.LocalFileAdapter.ViewHolder.toggleCheckboxSelection(holder, file, v); break;
            default: FtpLocalPanel.LocalFileAdapter.ViewHolder.dispatchFileClick(holder, file, v); break;
        }
    }
}
