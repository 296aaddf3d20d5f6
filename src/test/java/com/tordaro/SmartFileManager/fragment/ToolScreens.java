package com.tordaro.SmartFileManager.fragment;

import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** The tools screens' files and dialogs (the screens open through MainActivity: ShellHost). */
final class ToolScreens {

    private ToolScreens() {
    }

    static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    static File write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /** A sparse file: length bytes, with the given text at offset. */
    static File sparse(File file, long length, long offset, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
            raf.seek(offset);
            raf.write(text.getBytes());
        }
        return file;
    }

    static String text(Fragment fragment, int id) {
        return ((android.widget.TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    /** Presses the delete/clean button of the latest dialog_delete_confirm dialog. */
    static void confirmLatestDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnDelete).performClick();
        ShellHost.idle();
    }
}
