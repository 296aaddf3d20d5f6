package com.tordaro.SmartFileManager.ftp;

import android.view.View;

/**
 * Click listener for {@link FtpFileAdapter.FileViewHolder} views; {@code kind} selects
 * whether the checkbox handler (0) or the item handler (otherwise) is called.
 */
public final class FileViewClickListener implements View.OnClickListener {
    /**
     * 0 routes to onCheckboxClick. Any other value, not just 1, routes to onItemClick.
     */
    public final int kind;
    public final FtpFileAdapter.FileViewHolder holder;
    public final FtpFileInfo info;

    public FileViewClickListener(FtpFileAdapter.FileViewHolder holder, FtpFileInfo info, int kind) {
        this.kind = kind;
        this.holder = holder;
        // All fields are final, so each listener is bound to one holder, item and kind.
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: FtpFileAdapter.FileViewHolder.onCheckboxClick(holder, info, v); break;
            default: FtpFileAdapter.FileViewHolder.onItemClick(holder, info, v); break;
        }
    }
}
