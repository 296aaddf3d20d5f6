/*
 * Lists FTP session log entries in a RecyclerView, with one row per entry showing its message,
 * optional details, formatted time, and an icon and tint chosen by entry type. Entries come either
 * from the shared FtpSessionLog instance through refresh or from a caller through setLogEntries.
 * Both replace the whole list and rebind every row. The same session log instance also formats
 * each entry's timestamp while a row is bound.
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

import com.tordaro.SmartFileManager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView Adapter for FTP session logs
 */
public class FtpLogAdapter extends RecyclerView.Adapter<FtpLogAdapter.LogViewHolder> {
    
    private static final String LOG_TAG1 = "FtpLogAdapter";
    private static final String LOG_TAG2 = "FM";
    private final Context context;
    /**
     * Taken once in the constructor from FtpSessionLog.getInstance(). It serves both as the source
     * for refresh and as the time formatter in bind.
     */
    private final FtpSessionLog sessionLog;
    private List<FtpSessionLog.LogEntry> logEntries;

    public FtpLogAdapter(Context context) {
        this.context = context;
        this.sessionLog = FtpSessionLog.getInstance();
        // Starts empty, so no rows show until refresh or setLogEntries is called.
        this.logEntries = new ArrayList<>();
    }
    
    /**
     * Refresh the log entries from session log
     */
    public void refresh() {
        // Swaps in the session log's current entries and rebinds all rows, since entries may have
        // been added or changed at any position.
        this.logEntries = sessionLog.getLogEntries();
        notifyDataSetChanged();
    }
    
    public void setLogEntries(List<FtpSessionLog.LogEntry> entries) {
        // A null argument becomes an empty list, so getItemCount and onBindViewHolder always have
        // a list to read.
        this.logEntries = entries != null ? entries : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ftp_log, parent, false);
        return new LogViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        FtpSessionLog.LogEntry entry = logEntries.get(position);
        holder.bind(entry);
    }
    
    @Override
    public int getItemCount() {
        return logEntries.size();
    }
    
    /**
     * ViewHolder for log items
     */
    public class LogViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivLogIcon;
        private final TextView tvLogMessage;
        private final TextView tvLogDetails;
        private final TextView tvLogTime;
        
        public LogViewHolder(@NonNull View itemView) {
            super(itemView);
            // The views are looked up once per holder, and bind only updates them for each reused
            // row.
            ivLogIcon = itemView.findViewById(R.id.ivLogIcon);
            tvLogMessage = itemView.findViewById(R.id.tvLogMessage);
            tvLogDetails = itemView.findViewById(R.id.tvLogDetails);
            tvLogTime = itemView.findViewById(R.id.tvLogTime);
        }
        
        public void bind(FtpSessionLog.LogEntry entry) {
            // Message
            tvLogMessage.setText(entry.message);
            
            // Details
            if (entry.details != null && !entry.details.isEmpty()) {
                // Details show only when non-empty, and both branches set the visibility because
                // recycled rows may carry the previous entry's state.
                tvLogDetails.setText(entry.details);
                tvLogDetails.setVisibility(View.VISIBLE);
            } else {
                tvLogDetails.setVisibility(View.GONE);
            }
            
            // Time
            tvLogTime.setText(sessionLog.formatTime(entry.timestamp));
            
            // Icon and color based on type
            int iconRes;
            int colorRes;
            
            // Each listed type picks its own icon and tint, and any other type gets the info icon
            // in the accent color. DELETE and ERROR share the error color but use different icons.
            switch (entry.type) {
                case CONNECT:
                    iconRes = R.drawable.ic_link;
                    colorRes = R.color.success_color;
                    break;
                case DISCONNECT:
                    iconRes = R.drawable.ic_link_off;
                    colorRes = R.color.text_secondary;
                    break;
                case UPLOAD:
                    iconRes = R.drawable.ic_upload;
                    colorRes = R.color.ftp_sftp_icon_tint;
                    break;
                case DOWNLOAD:
                    iconRes = R.drawable.ic_download;
                    colorRes = R.color.accent_primary;
                    break;
                case DELETE:
                    iconRes = R.drawable.ic_delete;
                    colorRes = R.color.error_modern;
                    break;
                case RENAME:
                    iconRes = R.drawable.ic_edit;
                    colorRes = R.color.ftp_server_icon_tint;
                    break;
                case CREATE:
                    iconRes = R.drawable.ic_folder_add;
                    colorRes = R.color.ftp_folder_icon_tint;
                    break;
                case ERROR:
                    iconRes = R.drawable.ic_error_outline;
                    colorRes = R.color.error_modern;
                    break;
                case WARNING:
                    iconRes = R.drawable.ic_warning;
                    colorRes = R.color.warning;
                    break;
                default:
                    iconRes = R.drawable.ic_info_outline;
                    colorRes = R.color.accent_primary;
                    break;
            }
            
            ivLogIcon.setImageResource(iconRes);
            // The color resource is resolved through ContextCompat before it is applied as a tint
            // filter.
            ivLogIcon.setColorFilter(ContextCompat.getColor(context, colorRes));
            
            // Tint the message for errors
            if (entry.type == FtpSessionLog.LogType.ERROR) {
                // The text color is set in both branches because a recycled row that last showed
                // an error would otherwise keep the error color.
                tvLogMessage.setTextColor(ContextCompat.getColor(context, R.color.error_modern));
            } else {
                tvLogMessage.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            }
        }
    }
}
