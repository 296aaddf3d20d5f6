/*
 * Drives the vault screen opened from the drawer. It first asks for the device credential, keeps
 * the add button disabled until that succeeds, and finishes if the request is cancelled. Once
 * unlocked, documents returned by the system picker are stored encrypted under the app's files
 * directory, listed, restored into the Downloads collection of the media store, and deleted.
 */
package com.tordaro.SmartFileManager.activity;

import static com.tordaro.SmartFileManager.ShellHost.row;
import static com.tordaro.SmartFileManager.ShellHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.DeviceMedia;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.keystore.StandInKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class VaultActivityTest {
    /**
     * Marking both the keyguard and the device as secure gives the device a credential for the
     * vault to confirm; the keystore provider is installed before the activity starts.
     */
    @Before
    public void setUp() {
        StandInKeyStoreProvider.install();
        DeviceMedia.mediaStore();
        KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
    }

    /**
     * Writes the text to a file and returns a content URI for it under the app's FileProvider
     * authority, which is the form of URI a document picker hands back.
     */
    private static Uri shared(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                "com.tordaro.SmartFileManager.fileprovider", f);
    }

    /**
     * ISO-8859-1 maps each byte to exactly one character, so a plain ASCII word stored unencrypted
     * would show up as a substring whatever bytes surround it.
     */
    private static boolean contains(File f, String text) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).contains(text);
    }

    @Test
    public void afterTheCredentialAddsEncryptedThenRestoresToDownloadsAndDeletes() throws Exception {
        VaultActivity vault = ShellHost.openActivity(R.id.left_main_menu_vault);
        ShadowActivity shadow = shadowOf(vault);
        RecyclerView list = vault.findViewById(R.id.vaultRecycler);

        // The credential confirmation is the first activity started for a result; until it returns
        // RESULT_OK the add button stays disabled.
        ShadowActivity.IntentForResult auth = shadow.getNextStartedActivityForResult();
        assertTrue(auth.intent.getAction().startsWith("android.app.action.CONFIRM_DEVICE_CREDENTIAL"));
        assertFalse(vault.findViewById(R.id.btnVaultAdd).isEnabled());
        shadow.receiveResult(auth.intent, Activity.RESULT_OK, null);

        vault.findViewById(R.id.btnVaultAdd).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        File cache = vault.getCacheDir();
        // A ClipData with two items is a multiple selection, so one pick adds both files.
        ClipData picked = ClipData.newRawUri("", shared(cache, "diary.txt", "my secret diary"));
        picked.addItem(new ClipData.Item(shared(cache, "plan.txt", "the secret plan")));
        Intent result = new Intent();
        result.setClipData(picked);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, result);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Each picked file becomes one blob in files/vault. Because neither blob holds the word
        // "secret" and the index file lacks "diary", both contents and names are shown to be
        // stored in encrypted form.
        File[] blobs = new File(vault.getFilesDir(), "vault").listFiles();
        assertEquals(2, blobs.length);
        for (File blob : blobs) assertFalse(contains(blob, "secret"));
        assertFalse(contains(new File(vault.getFilesDir(), "vault_index.json"), "diary"));

        // Restore the first row to Downloads, delete the other.
        String restored = ((TextView) row(list, 0).findViewById(R.id.vaultItemName)).getText().toString();
        row(list, 0).findViewById(R.id.vaultItemRestore).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        ContentResolver cr = vault.getContentResolver();
        // The restored file is looked up in Downloads by the name the row showed. Its content may
        // be either original, because the tests do not fix the order of the list.
        try (Cursor c = cr.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DISPLAY_NAME + "=?",
                new String[]{restored}, null)) {
            assertTrue(c.moveToFirst());
            try (InputStream in = cr.openInputStream(
                    Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, c.getString(0)))) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(text.equals("my secret diary") || text.equals("the secret plan"));
            }
        }

        // Deleting the last row must empty both the list and the blob directory.
        row(list, 0).findViewById(R.id.vaultItemDelete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, new File(vault.getFilesDir(), "vault").listFiles().length);
    }

    @Test
    public void aCancelledCredentialClosesTheVault() {
        VaultActivity vault = ShellHost.openActivity(R.id.left_main_menu_vault);
        ShadowActivity shadow = shadowOf(vault);
        // Cancelling the credential request finishes the activity before anything is listed.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(vault.isFinishing());
        assertEquals(0, ((RecyclerView) vault.findViewById(R.id.vaultRecycler)).getAdapter().getItemCount());
    }
}
