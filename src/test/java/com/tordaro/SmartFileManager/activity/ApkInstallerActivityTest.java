package com.tordaro.SmartFileManager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import com.tordaro.SmartFileManager.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallerActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = ApplicationProvider.getApplicationContext();
    private File apk;

    @Before
    public void setUp() throws Exception {
        // An APK built from this project's own resources and manifest by the build's aapt step.
        apk = tmp.newFile("SmartFileManager.apk");
        Files.copy(Paths.get("target", "resources.ap_"), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The user has granted all-files access.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }

    private static String text(ApkInstallerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertDetails(ApkInstallerActivity activity) {
        assertEquals("com.tordaro.SmartFileManager", text(activity, R.id.packageName));
        assertEquals("5.1.2.S", text(activity, R.id.appVersion));
        assertEquals("89", text(activity, R.id.versionCode));
        assertEquals("24 / 34", text(activity, R.id.minTarget));
        assertTrue(text(activity, R.id.permissions).contains("RECORD_AUDIO\n"));
    }

    @Test
    public void showsThePackageAndInstallsItThroughTheFileProvider() throws Exception {
        Intent intent = new Intent(context, ApkInstallerActivity.class).putExtra("apk_file_path", apk.getAbsolutePath());
        ApkInstallerActivity activity = Robolectric.buildActivity(ApkInstallerActivity.class, intent).setup().get();
        assertDetails(activity);

        activity.findViewById(R.id.installButton).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.tordaro.SmartFileManager.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void aContentUriIsCopiedToTheCacheAndInstalledFromThere() throws Exception {
        Uri shared = FileProvider.getUriForFile(context, "com.tordaro.SmartFileManager.fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(context, ApkInstallerActivity.class)
                .setDataAndType(shared, "application/vnd.android.package-archive");
        ApkInstallerActivity activity = Robolectric.buildActivity(ApkInstallerActivity.class, intent).setup().get();
        assertDetails(activity);

        activity.findViewById(R.id.installButton).performClick();
        Uri installed = shadowOf(activity).getNextStartedActivity().getData();
        assertTrue(installed.getPath(), installed.getLastPathSegment().startsWith("shared_"));
        try (InputStream in = context.getContentResolver().openInputStream(installed)) {
            assertEquals(apk.length(), in.readAllBytes().length);
        }
    }
}
