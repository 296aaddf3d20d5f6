/*
 * Renders a list of FtpServer records as cards in a RecyclerView and forwards taps on them to
 * callbacks that the host sets. setServers swaps in the data and triggers a full rebind.
 * onCreateViewHolder inflates a card, and onBindViewHolder hands the server at that position to
 * ServerViewHolder.bind. bind sets every view on the recycled card: the icon and badge colours for
 * FTP or SFTP, the secure and favorite markers, the draft or incomplete badge and the
 * last-connected line. It also attaches click handlers that capture that server. The three
 * listeners are optional and are read only when a tap happens.
 */
package com.tordaro.SmartFileManager.ftp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FileFormatters;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying FTP servers in a RecyclerView list.
 * Provides click, long-click and menu-click callbacks for each server item.
 */
public class FtpServerAdapter extends RecyclerView.Adapter<FtpServerAdapter.ServerViewHolder> {

    private static final String LOG_TAG1 = "FtpServerAdapter";
    private static final String LOG_TAG2 = "FM";

    private final Context context;
    /**
     * Never null, because the constructor and setServers both substitute an empty list. setServers
     * keeps the caller's reference rather than a copy, so changes the caller makes to that list
     * appear only after the next notify.
     */
    private List<FtpServer> servers;
    /**
     * Each listener may be null. The lambdas in bind read these fields at tap time, so a listener
     * set after rows are already bound still takes effect without a rebind.
     */
    private OnServerClickListener clickListener;
    private OnServerLongClickListener longClickListener;
    private OnServerMenuClickListener menuClickListener;

    public FtpServerAdapter(Context context) {
        this.context = context;
        this.servers = new ArrayList<>();
    }

    @NonNull
    @Override
    public ServerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the item layout's layout params resolve against it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ftp_server, parent, false);
        return new ServerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServerViewHolder holder, int position) {
        // position comes from the range reported by getItemCount over this same list, so it is
        // always a valid index.
        FtpServer server = servers.get(position);
        holder.bind(server);
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    /**
     * Set the servers list and refresh the adapter.
     */
    public void setServers(List<FtpServer> servers) {
        // Replacing null with an empty list lets getItemCount and onBindViewHolder skip null
        // checks.
        this.servers = servers != null ? servers : new ArrayList<>();
        // No diff is computed, so every visible row is rebound without item animations.
        notifyDataSetChanged();
    }

    /**
     * Get current servers list.
     */
    public List<FtpServer> getServers() {
        // Returns the list the adapter is displaying, not a copy.
        return servers;
    }

    public void setOnServerClickListener(OnServerClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnServerLongClickListener(OnServerLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setOnServerMenuClickListener(OnServerMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    /**
     * Declared as an inner, non-static class so bind can reach the adapter's context and its
     * listener fields.
     */
    public class ServerViewHolder extends RecyclerView.ViewHolder {

        private final MaterialCardView cardView;
        private final ImageView ivServerIcon;
        private final ImageView ivSecure;
        private final ImageView ivFavorite;
        private final TextView tvServerName;
        private final TextView tvServerAddress;
        private final TextView tvConnectionType;
        private final TextView tvLastConnected;
        private final TextView tvStatusBadge;
        private final ImageView ivMenu;

        public ServerViewHolder(@NonNull View itemView) {
            super(itemView);

            // The views are looked up once per holder and cached, because bind runs again every
            // time the holder is recycled.
            cardView = itemView.findViewById(R.id.cardServer);
            ivServerIcon = itemView.findViewById(R.id.ivServerIcon);
            ivSecure = itemView.findViewById(R.id.ivSecure);
            ivFavorite = itemView.findViewById(R.id.ivFavorite);
            tvServerName = itemView.findViewById(R.id.tvServerName);
            tvServerAddress = itemView.findViewById(R.id.tvServerAddress);
            tvConnectionType = itemView.findViewById(R.id.tvConnectionType);
            tvLastConnected = itemView.findViewById(R.id.tvLastConnected);
            tvStatusBadge = itemView.findViewById(R.id.tvStatusBadge);
            ivMenu = itemView.findViewById(R.id.ivMenu);
        }

        /**
         * Holders are reused, so each conditional view must be set in both branches. For example,
         * a card that showed a favorite star for one server must hide it when bound to a server
         * that is not a favorite.
         */
        public void bind(FtpServer server) {
            // Server name (display name or hostname)
            tvServerName.setText(server.getEffectiveDisplayName());

            // Server address
            String address = server.getHostname() + ":" + server.getPort();
            // For example, hostname "nas" and port 2121 display as "nas:2121".
            tvServerAddress.setText(address);

            // Connection type badge
            ConnectionType connType = server.getConnectionType();
            tvConnectionType.setText(connType.getDisplayName());

            // Apply different styling based on protocol (FTP vs SFTP)
            if (connType.isSftp()) {
                // SFTP: Use SFTP icon and colored badge
                ivServerIcon.setImageResource(R.drawable.ic_server_sftp);
                // The tint is reapplied on every bind so an SFTP card reused for an FTP server
                // does not keep the SFTP colour, and the reverse.
                ivServerIcon.setColorFilter(ContextCompat.getColor(context, R.color.ftp_sftp_icon_tint));

                // Style type badge for SFTP
                tvConnectionType.setBackgroundResource(R.drawable.bg_sftp_type_badge);
                tvConnectionType.setTextColor(ContextCompat.getColor(context, R.color.ftp_sftp_type_text));
            } else {
                // Regular FTP: Use server icon and default badge
                ivServerIcon.setImageResource(R.drawable.ic_server_ftp);
                ivServerIcon.setColorFilter(ContextCompat.getColor(context, R.color.ftp_server_icon_tint));

                // Style type badge for FTP
                tvConnectionType.setBackgroundResource(R.drawable.bg_ftp_type_badge);
                tvConnectionType.setTextColor(ContextCompat.getColor(context, R.color.ftp_server_type_text));
            }

            // Security indicator
            ivSecure.setVisibility(connType.isSecure() ? View.VISIBLE : View.GONE);
            // The tint is set only while the icon is visible; a hidden icon keeps whatever tint it
            // last had.
            if (connType.isSecure()) {
                ivSecure.setColorFilter(ContextCompat.getColor(context, R.color.ftp_secure_indicator));
            }

            // Favorite indicator
            ivFavorite.setVisibility(server.isFavorite() ? View.VISIBLE : View.GONE);
            if (server.isFavorite()) {
                ivFavorite.setColorFilter(ContextCompat.getColor(context, R.color.ftp_favorite_color));
            }

            // Status badge (Draft / Incomplete)
            if (server.isDraft()) {
                // Draft is checked first and takes precedence, so a draft that is also not ready
                // shows only the Draft badge. Incomplete is shown only for non-draft servers that
                // fail isReadyForConnection.
                tvStatusBadge.setText(R.string.text_ftp_status_draft);
                tvStatusBadge.setBackgroundResource(R.drawable.bg_ftp_draft_badge);
                tvStatusBadge.setTextColor(ContextCompat.getColor(context, R.color.ftp_draft_text));
                tvStatusBadge.setVisibility(View.VISIBLE);
            } else if (!server.isReadyForConnection()) {
                tvStatusBadge.setText(R.string.text_ftp_status_incomplete);
                tvStatusBadge.setBackgroundResource(R.drawable.bg_ftp_incomplete_badge);
                tvStatusBadge.setTextColor(ContextCompat.getColor(context, R.color.ftp_incomplete_text));
                tvStatusBadge.setVisibility(View.VISIBLE);
            } else {
                tvStatusBadge.setVisibility(View.GONE);
            }

            // Last connected timestamp (only when the server has been connected before)
            if (server.getLastConnected() > 0) {
                // Only a positive value counts as a previous connection; zero or a negative value
                // hides the line. The formatted date fills the placeholder in the string resource.
                String lastTime = FileFormatters.date(server.getLastConnected());
                tvLastConnected.setText(context.getString(R.string.text_ftp_last_connected, lastTime));
                tvLastConnected.setVisibility(View.VISIBLE);
            } else {
                tvLastConnected.setVisibility(View.GONE);
            }

            // Click handlers
            cardView.setOnClickListener(v -> {
                // The lambda captures the server from this bind call. Rebinding the holder
                // replaces the handler, so a recycled card never reports its previous server.
                if (clickListener != null) {
                    clickListener.onServerClick(server);
                }
            });

            cardView.setOnLongClickListener(v -> {
                if (longClickListener != null) {
                    longClickListener.onServerLongClick(server, cardView);
                    // Returning true consumes the long press so the card does not treat it as an
                    // ordinary press as well. With no listener set, returning false leaves the
                    // event to default handling.
                    return true;
                }
                return false;
            });

            ivMenu.setOnClickListener(v -> {
                if (menuClickListener != null) {
                    // The menu icon, not the card, is passed as the anchor view.
                    menuClickListener.onServerMenuClick(server, ivMenu);
                }
            });
        }
    }

    /**
     * Click listener for server items.
     */
    public interface OnServerClickListener {
        void onServerClick(FtpServer server);
    }

    /**
     * Long-click listener for server items.
     */
    public interface OnServerLongClickListener {
        void onServerLongClick(FtpServer server, View anchorView);
    }

    /**
     * Menu click listener for server items.
     */
    public interface OnServerMenuClickListener {
        void onServerMenuClick(FtpServer server, View anchorView);
    }
}
