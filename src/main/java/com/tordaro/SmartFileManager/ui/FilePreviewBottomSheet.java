/*
 * Shows a bottom sheet for one file whose path comes from the fragment arguments, with its name,
 * size and date, parent folder and, for image or video extensions, a Glide thumbnail. newInstance
 * stores the path, and onViewCreated reads it back and closes the sheet if the path is absent or
 * the file is gone. It then fills the views and wires four buttons. Open, select and delete go to
 * the listener from setActionListener, while share builds its own FileProvider intent. Every
 * button closes the sheet afterward, and the listener is a plain field, so a recreated sheet has
 * none until it is set again.
 */
package com.tordaro.SmartFileManager.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FileFormatters;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;

public class FilePreviewBottomSheet extends BottomSheetDialogFragment {

    private static final String LOG_TAG1 = "FilePreviewBottomSheet";
    private static final String LOG_TAG2 = "FM";
    /**
     * Bundle key under which newInstance stores the path and onViewCreated reads it back.
     */
    private static final String ARG_PATH = "path";

    public interface PreviewActionListener {
        void onPreviewOpen(@NonNull File file);
        void onPreviewDelete(@NonNull File file);
        void onPreviewSelect(@NonNull File file);
    }

    /**
     * May be null, in which case the open, select and delete buttons only close the sheet.
     */
    private PreviewActionListener listener;

    /**
     * The path goes through the arguments bundle so the framework restores it if the fragment is
     * recreated.
     */
    public static FilePreviewBottomSheet newInstance(String path) {
        FilePreviewBottomSheet sheet = new FilePreviewBottomSheet();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        sheet.setArguments(args);
        return sheet;
    }

    public void setActionListener(PreviewActionListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_file_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        // Yields null both when there are no arguments and when the key is missing, and either
        // case closes the sheet below.
        String pathStr = arguments != null ? arguments.getString(ARG_PATH) : null;
        if (pathStr == null) {
            dismissAllowingStateLoss();
            return;
        }
        File file = new File(pathStr);
        // Closing here avoids reading size and date from a missing file, for which File reports 0
        // for both.
        if (!file.exists()) {
            dismissAllowingStateLoss();
            return;
        }

        ImageView thumb   = view.findViewById(R.id.previewThumbnail);
        TextView  tvName  = view.findViewById(R.id.previewName);
        TextView  tvMeta  = view.findViewById(R.id.previewMeta);
        TextView  tvPath  = view.findViewById(R.id.previewPath);

        tvName.setText(file.getName());

        tvMeta.setText(FileFormatters.sizeAndDate(requireContext(), file.length(), file.lastModified()));

        File parent = file.getParentFile();
        // A path with no parent, such as "/", leaves the folder line blank.
        tvPath.setText(parent != null ? parent.getAbsolutePath() : "");

        // Only image and video files get a loaded thumbnail
        String nameLow = file.getName().toLowerCase();
        // The regex must match the whole lower-cased name, so "Clip.MP4" becomes "clip.mp4" and
        // gets a thumbnail, while "notes.txt" falls to the default icon.
        if (nameLow.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp|heic|heif|mp4|mkv|avi|mov|webm|3gp)$")) {
            try {
                // Glide.with(this) ties the load to the fragment's lifecycle, and the default icon
                // shows both while loading and on load failure. The catch only covers exceptions
                // thrown while the request is being set up.
                Glide.with(this)
                        .load(file)
                        .placeholder(R.drawable.ic_file_default)
                        .error(R.drawable.ic_file_default)
                        .into(thumb);
            } catch (Exception ignored) {
                thumb.setImageResource(R.drawable.ic_file_default);
            }
        } else {
            thumb.setImageResource(R.drawable.ic_file_default);
        }

        View btnOpen = view.findViewById(R.id.actionOpen);
        View btnShare = view.findViewById(R.id.actionShare);
        View btnSelect = view.findViewById(R.id.actionSelect);
        View btnDelete = view.findViewById(R.id.actionDelete);

        // Each click forwards the captured file and then closes the sheet.
        // dismissAllowingStateLoss avoids an IllegalStateException if the host's state was already
        // saved.
        btnOpen.setOnClickListener(v -> {
            if (listener != null) listener.onPreviewOpen(file);
            dismissAllowingStateLoss();
        });

        // Sharing is handled here without the listener, and the sheet closes even when shareFile
        // fails, since failures are only logged.
        btnShare.setOnClickListener(v -> {
            shareFile(file);
            dismissAllowingStateLoss();
        });

        btnSelect.setOnClickListener(v -> {
            if (listener != null) listener.onPreviewSelect(file);
            dismissAllowingStateLoss();
        });

        btnDelete.setOnClickListener(v -> {
            if (listener != null) listener.onPreviewDelete(file);
            dismissAllowingStateLoss();
        });
    }

    /**
     * The authority must match a FileProvider declared by the app, and getUriForFile throws if the
     * file lies outside its configured paths. Any exception, including a failed startActivity, is
     * caught and logged.
     */
    private void shareFile(@NonNull File file) {
        try {
            Uri fileUri = FileProvider.getUriForFile(
                    requireContext(),
                    "com.tordaro.SmartFileManager.fileprovider",
                    file
            );

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("*/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // The read grant lets the receiving app open the content URI, and the chooser is
            // titled with the file name.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sendIntent, file.getName()));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "shareFile() failed: " + e.getMessage());
        }
    }
}
