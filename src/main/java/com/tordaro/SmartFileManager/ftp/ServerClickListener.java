package com.tordaro.SmartFileManager.ftp;

import android.view.View;

/**
 * Click listener for the server {@code ViewHolder} (in {@link FtpServerAdapter});
 * {@code kind} selects whether the click handler (0) or the menu handler (otherwise) is called.
 */
public final class ServerClickListener implements View.OnClickListener {
    /**
     * 0 routes to onClick. Any other value routes to onMenuClick, so callers pass 0 for the row
     * and anything else for its menu.
     */
    public final int kind;
    public final FtpServerAdapter.ServerViewHolder holder;
    public final FtpServer server;

    public ServerClickListener(FtpServerAdapter.ServerViewHolder holder, FtpServer server, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.server = server;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: FtpServerAdapter.ServerViewHolder.onClick(holder, server, v); break;
            default: FtpServerAdapter.ServerViewHolder.onMenuClick(holder, server, v); break;
        }
    }
}
