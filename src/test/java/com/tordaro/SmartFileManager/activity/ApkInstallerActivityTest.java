/*
 * Opens an APK in ApkInstallerActivity in two ways: as a file through the explorer, and as a
 * content Uri from another app. Both check the shown package details and the install intent. setUp
 * copies the build's aapt archive into Download as the APK. It then grants all-files access by
 * mapping the app's uid to its package and allowing the MANAGE_EXTERNAL_STORAGE app op. The
 * ArchiveWithoutCertificates shadow lets the archive be parsed without signature checks. Each test
 * asserts the details with assertDetails, clicks install and inspects the started intent.
 */
package com.tordaro.SmartFileManager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.fragment.ExplorerHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Installs the shadow below for every test in this class, in place of Robolectric's package
 * manager shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApkInstallerActivityTest.ArchiveWithoutCertificates.class)
public class ApkInstallerActivityTest {
    /**
     * Robolectric can't check an APK's signature on this JVM (it needs Android's native zip and
     * direct buffers), so here the archive is read as asked, less its signing certificates.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ArchiveWithoutCertificates extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected PackageInfo getPackageArchiveInfo(String path, int flags) {
            // Clears only the signing-certificates bit. If GET_PERMISSIONS |
            // GET_SIGNING_CERTIFICATES is asked for, just GET_PERMISSIONS reaches the parser, so
            // permissions are still listed.
            return super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNING_CERTIFICATES);
        }
    }

    /**
     * A fresh folder per test, deleted afterwards; it stands as the external storage volume.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private File apk;

    @Before
    public void setUp() throws Exception {
        // An APK built from this project's own resources and manifest by the build's aapt step.
        apk = new File(ExplorerHost.storageDir("Download"), "SmartFileManager.apk");
        // target/resources.ap_ must already exist, so the build's aapt step has to run before
        // these tests; REPLACE_EXISTING overwrites a copy left by an earlier test.
        Files.copy(Paths.get("target", "resources.ap_"), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The user has granted all-files access.
        ShadowEnvironment.addExternalDir(tmp.newFolder("storage").getAbsolutePath());
        int uid = context.getApplicationInfo().uid;
        // Ties the uid to this package, so the app-op mode set next is recorded for the same uid
        // and package pair.
        shadowOf(context.getPackageManager()).setPackagesForUid(uid, context.getPackageName());
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, context.getPackageName(),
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
        // The list holds one permission per line, so "RECORD_AUDIO\n" matches a whole entry such
        // as android.permission.RECORD_AUDIO followed by the next line.
        assertTrue(text(activity, R.id.permissions).contains("RECORD_AUDIO\n"));
    }

    @Test
    public void showsThePackageAndInstallsItThroughTheFileProvider() throws Exception {
        ApkInstallerActivity activity = ExplorerHost.openFile(apk);
        assertDetails(activity);

        activity.findViewById(R.id.installButton).performClick();
        // getNextStartedActivity removes the intent it returns, so a second call would not see it
        // again.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer as a content Uri under the app's FileProvider
        // authority rather than as a raw file path.
        assertEquals("com.tordaro.SmartFileManager.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void aContentUriIsCopiedToTheCacheAndInstalledFromThere() throws Exception {
        // Another app hands the APK over as its own content Uri.
        Uri shared = Uri.parse("content://com.example.downloads/document/7");
        // Makes the content resolver return this stream for that Uri; the stream can be read only
        // once.
        shadowOf(context.getContentResolver()).registerInputStream(shared, new FileInputStream(apk));
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(context, ApkInstallerActivity.class)
                .setDataAndType(shared, "application/vnd.android.package-archive");
        // Built directly from the intent, without the explorer, as when another app sends a view
        // intent.
        ApkInstallerActivity activity = Robolectric.buildActivity(ApkInstallerActivity.class, intent).setup().get();
        assertDetails(activity);

        activity.findViewById(R.id.installButton).performClick();
        Uri installed = shadowOf(activity).getNextStartedActivity().getData();
        // The installed copy's file name starts with "shared_"; the message shows the full path on
        // failure.
        assertTrue(installed.getPath(), installed.getLastPathSegment().startsWith("shared_"));
        assertEquals("com.tordaro.SmartFileManager.fileprovider", installed.getAuthority());
        // Equal length to the source shows that the whole stream was copied into the cache
        // directory.
        assertEquals(apk.length(), new File(context.getCacheDir(), installed.getLastPathSegment()).length());
    }
}
