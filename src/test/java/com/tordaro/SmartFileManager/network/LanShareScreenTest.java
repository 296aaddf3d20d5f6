package com.tordaro.SmartFileManager.network;

import static com.tordaro.SmartFileManager.ShellHost.waitFor;
import static com.tordaro.SmartFileManager.network.NetworkTestHost.latestDialog;
import static com.tordaro.SmartFileManager.ShellHost.named;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.fragment.LanShareFragment;
import com.tordaro.SmartFileManager.ftp.FtpLocalPanel;
import com.tordaro.SmartFileManager.smb.LanScanner;
import com.tordaro.SmartFileManager.smb.SmbRemotePanel;
import com.tordaro.SmartFileManager.smb.SmbServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The LAN screen against Debian's Samba (smbd) on 127.0.0.1:445 with a share in a temporary folder. */
@RunWith(RobolectricTestRunner.class)
public class LanShareScreenTest {
    /**
     * Holds smb.conf, the daemon's state and logs, and the share folder.
     */
    private static File dir;
    private static File share;
    private static Process smbd;

    @BeforeClass
    public static void startSamba() throws Exception {
        dir = Files.createTempDirectory("smbd").toFile();
        share = new File(dir, "share");
        share.mkdirs();
        File conf = new File(dir, "smb.conf");
        String d = dir.getPath();
        // Every state, cache, lock, pid and password path points into the temporary folder, so the
        // daemon uses none of the system's own directories. [pub] is the share the first test
        // browses, and guest ok with map to guest lets the guest entry in without credentials.
        Files.write(conf.toPath(), ("[global]\n interfaces = 127.0.0.1\n bind interfaces only = yes\n smb ports = 445\n"
                + " private dir = " + d + "\n lock directory = " + d + "\n state directory = " + d + "\n"
                + " cache directory = " + d + "\n pid directory = " + d + "\n ncalrpc dir = " + d + "/rpc\n"
                + " log file = " + d + "/log\n passdb backend = tdbsam:" + d + "/passdb.tdb\n"
                + " map to guest = Bad User\n guest account = root\n load printers = no\n disable spoolss = yes\n"
                + "[pub]\n path = " + share.getPath() + "\n read only = no\n guest ok = yes\n force user = root\n")
                .getBytes(StandardCharsets.UTF_8));
        // -s makes smbpasswd read the new password and its confirmation from standard input, hence
        // the two lines written next; closing the stream ends that input.
        Process passwd = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-s", "-a", "root").start();
        passwd.getOutputStream().write("secret1\nsecret1\n".getBytes(StandardCharsets.UTF_8));
        passwd.getOutputStream().close();
        assertEquals(0, passwd.waitFor());
        // -F keeps smbd in the foreground, so this Process is the daemon itself and destroy() in
        // stopSamba stops it; its output goes to a file in the folder.
        smbd = new ProcessBuilder("smbd", "-F", "-s", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "out")).start();
        // Polls every 100 ms for up to 20 seconds until a socket to port 445 connects; past the
        // deadline the last connect error is thrown and class setup fails.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", 445)) {
                break;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopSamba() {
        if (smbd != null) smbd.destroy();
    }

    @Test
    public void addGuestServerBrowseUploadDownload() throws Exception {
        // Written straight into the share's folder, so the remote listing has a known 6-byte file.
        Files.write(new File(share, "on-share.txt").toPath(), "shared".getBytes(StandardCharsets.UTF_8));
        File local = new File(Environment.getExternalStorageDirectory(), "to-share.txt");
        Files.write(local.toPath(), "device".getBytes(StandardCharsets.UTF_8));

        LanShareFragment fragment = NetworkTestHost.open(R.id.left_main_menu_lan_share);
        View view = fragment.requireView();
        SmbRemotePanel remote = view.findViewById(R.id.remotePanel);
        FtpLocalPanel localPanel = view.findViewById(R.id.localPanel);

        // Add a server by hand (menu), as guest.
        fragment.onOptionsItemSelected(new RoboMenuItem(202));
        ShellHost.idle();
        Dialog add = latestDialog();
        ((EditText) add.findViewById(R.id.etAddress)).setText("127.0.0.1");
        ((SwitchMaterial) add.findViewById(R.id.switchGuest)).setChecked(true);
        ((AlertDialog) add).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShellHost.idle();

        // Connect, open the share, see its file.
        SmbServer saved = remote.getServers().get(0);
        assertTrue(saved.isUseGuest());
        remote.connectToServer(saved);
        // The test waits until the panel reports a connection and shows the server's shares before
        // browsing.
        waitFor("shares", () -> remote.isConnected() && remote.getCurrentMode() == SmbRemotePanel.ViewMode.SHARES);
        // "pub" is the share named in the generated smb.conf.
        remote.browseShare("pub");
        RecyclerView files = remote.findViewById(R.id.recyclerFiles);
        waitFor("files", () -> named(files, "on-share.txt") != null);

        // Upload the selected local file, then download the selected remote one.
        RecyclerView localFiles = localPanel.findViewById(R.id.recyclerFiles);
        waitFor("local listing", () -> named(localFiles, "to-share.txt") != null);
        named(localFiles, "to-share.txt").performLongClick();
        view.findViewById(R.id.btnUpload).performClick();
        // The share is a local folder, so the upload is checked by the file's length there: 6
        // bytes for "device".
        waitFor("upload", () -> new File(share, "to-share.txt").length() == "device".length());
        named(files, "on-share.txt").performLongClick();
        view.findViewById(R.id.btnDownload).performClick();
        File downloaded = new File(Environment.getExternalStorageDirectory(), "on-share.txt");
        waitFor("download", () -> downloaded.length() == "shared".length());
    }

    @Test
    public void wrongPasswordAsksToLogIn() throws Exception {
        LanShareFragment fragment = NetworkTestHost.open(R.id.left_main_menu_lan_share);
        SmbRemotePanel remote = fragment.requireView().findViewById(R.id.remotePanel);
        SmbServer server = new SmbServer("loopback", "127.0.0.1");
        server.setUsername("root");
        server.setPassword("wrong");
        // root's SMB password is secret1, so this login is refused.
        remote.connectToServer(server);
        // The dialog with a guest radio button is the login prompt the panel opens after the
        // refusal; the panel must still be disconnected afterwards.
        waitFor("login dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.rbGuest) != null);
        assertTrue(!remote.isConnected());
    }

    @Test
    public void scanOfTheDevicesSubnetFindsTheServer() throws Exception {
        // The device's address is a loopback one, so the /24 probed is this machine's 127.0.0.x.
        LanScanner scanner = new LanScanner(RuntimeEnvironment.getApplication()) {
            @Override
            public String getLocalIpAddress() {
                return NetworkTestHost.WIFI_IP;
            }
        };
        // Callbacks may arrive off the test thread, so results go into a thread-safe list and
        // completion is signalled through the latch.
        List<SmbServer> found = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        scanner.startScan(new LanScanner.ScanCallback() {
            public void onDeviceFound(SmbServer server) { found.add(server); }
            public void onProgress(int scanned, int total) {}
            public void onScanComplete(List<SmbServer> servers) { done.countDown(); }
            // An error also releases the latch, so a failed scan shows up in the count checks
            // below rather than as a timeout.
            public void onError(String message) { done.countDown(); }
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals(1, found.size());
        assertEquals("127.0.0.1", found.get(0).getIpAddress());
    }
}
