/*
 * Routes a click on a server row to a static handler on SmbServerAdapter.ServerViewHolder, passing
 * the holder, the server and the clicked view. The mode set at construction picks the handler.
 */
package com.tordaro.SmartFileManager.smb;

import android.view.View;

public final class ServerItemClickListener implements View.OnClickListener {
    // Selects which holder action this listener triggers
    public final int mode;
    public final SmbServerAdapter.ServerViewHolder holder;
    public final SmbServer server;

    public ServerItemClickListener(SmbServerAdapter.ServerViewHolder holder,
                                   SmbServer server, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.server = server;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        SmbServer server = this.server;
        SmbServerAdapter.ServerViewHolder holder = this.holder;
        switch (mode) {
            case 0:
                SmbServerAdapter.ServerViewHolder.handleServerClick(holder, server, view);
                break;
            // Any mode other than 0 calls handleServerMoreClick, so only mode 0 reaches
            // handleServerClick.
            default:
                SmbServerAdapter.ServerViewHolder.handleServerMoreClick(holder, server, view);
        }
    }
}
