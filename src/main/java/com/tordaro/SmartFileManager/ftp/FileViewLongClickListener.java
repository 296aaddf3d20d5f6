package com.tordaro.SmartFileManager.ftp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.Serializable;

/**
 * Long-click listener for the FTP panel file / server adapters.
 *
 * <p>{@code kind} selects the target: 0 for an {@link FtpFileInfo} in
 * {@link FtpFileAdapter.FileViewHolder}, 1 for a {@link File} in
 * {@link FtpLocalPanel.LocalFileAdapter.ViewHolder}, otherwise an {@link FtpServer} in
 * {@link FtpServerAdapter.ServerViewHolder}.
 */
public final class FileViewLongClickListener implements View.OnLongClickListener {
    /**
     * kind must match the runtime types of holder and item. A mismatch throws ClassCastException
     * only when the long click happens.
     */
    public final int kind;
    public final RecyclerView.ViewHolder holder;
    public final Serializable item;

    public FileViewLongClickListener(RecyclerView.ViewHolder holder, Serializable item, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        // The handler's boolean is returned unchanged and tells Android whether the long click was
        // consumed. Any kind other than 0 or 1 is treated as a server row.
        switch (kind) {
            case 0:
                return FtpFileAdapter.FileViewHolder.onItemLongClick((FtpFileAdapter.FileViewHolder) holder, (FtpFileInfo) item, v);
            case 1:
                return FtpLocalPanel.LocalFileAdapter.ViewHolder.dispatchFileLongClick((FtpLocalPanel.LocalFileAdapter.ViewHolder) holder, (File) item, v);
            default:
                return FtpServerAdapter.ServerViewHolder.onLongClick((FtpServerAdapter.ServerViewHolder) holder, (FtpServer) item, v);
        }
    }
}
