/*
 * Starts an SFTP server from Apache MINA SSHD on a loopback port, saves a matching server entry,
 * opens it from the FTP screen's server list and checks how an unknown host key is handled. The
 * screen must show a question that names the host. Accepting it connects, lists the served file
 * and stores a fingerprint that appeared in the question. A later testConnection with the stored
 * entry then succeeds. After the server restarts with a fresh key file on a new port, the same
 * entry is refused. The server is stopped after each test.
 */
package com.tordaro.SmartFileManager.network;

import static com.tordaro.SmartFileManager.ShellHost.row;
import static com.tordaro.SmartFileManager.ShellHost.waitFor;
import static com.tordaro.SmartFileManager.network.NetworkTestHost.latestDialog;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.fragment.FtpFragment;
import com.tordaro.SmartFileManager.ftp.ConnectionType;
import com.tordaro.SmartFileManager.ftp.FtpRemotePanel;
import com.tordaro.SmartFileManager.ftp.FtpServer;
import com.tordaro.SmartFileManager.ftp.RemoteServerManager;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** SFTP through the FTP screen against Apache MINA SSHD on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SftpScreenTest {
    /**
     * Holds the host key files and the served folders; JUnit removes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept as a field so stop() shuts down whichever server was started last, including the one
     * restarted with a new key.
     */
    private SshServer sshd;

    /**
     * SimpleGeneratorHostKeyProvider reuses a key file that exists and generates one into a
     * missing file, so a new hostKeyName gives the server a different host key.
     */
    private int startServer(File root, String hostKeyName) throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; getPort() after start() returns the one
        // actually bound.
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), hostKeyName).toPath()));
        // Only user alice with password secret gets in, matching the credentials saved on the
        // FtpServer below.
        sshd.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "secret".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Every session sees root as its file system root, so the remote listing contains
        // over-ssh.txt.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        sshd.start();
        return sshd.getPort();
    }

    @After
    public void stop() throws Exception {
        // sshd is still null if a test failed before startServer; stop(true) closes at once
        // without waiting for sessions.
        if (sshd != null) sshd.stop(true);
    }

    @Test
    public void unknownHostKeyIsAskedAndRemembered() throws Exception {
        File root = tmp.newFolder();
        // A one-byte file, so the remote listing has at least one row to wait for.
        Files.write(new File(root, "over-ssh.txt").toPath(), new byte[]{42});
        int port = startServer(root, "key1");
        FtpServer server = new FtpServer("127.0.0.1", ConnectionType.SFTP);
        server.setPort(port);
        server.setUsername("alice");
        server.setPassword("secret");
        RemoteServerManager manager = RemoteServerManager.getInstance(RuntimeEnvironment.getApplication());
        manager.saveServer(server);

        FtpFragment fragment = NetworkTestHost.open(R.id.left_main_menu_ftp_sftp);
        FtpRemotePanel remote = fragment.requireView().findViewById(R.id.remotePanel);
        List<FtpServer> saved = manager.loadServers();
        // The row is found by this test's port, since loadServers may return other entries; this
        // assumes the recycler shows servers in the order loadServers returns them.
        int index = saved.indexOf(saved.stream().filter(s -> s.getPort() == port).findFirst().get());
        row(remote.findViewById(R.id.recyclerServers), index).findViewById(R.id.cardServer).performClick();

        // The screen asks about the key; trusting it connects and the fingerprint is saved.
        waitFor("host key question", () -> latestDialog() != null && latestDialog().isShowing());
        String question = ((android.widget.TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(question, question.contains("127.0.0.1"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView files = remote.findViewById(R.id.recyclerFiles);
        // Polls until the panel reports a connection and the file adapter holds the listing.
        waitFor("listing", () -> remote.isConnected() && files.getAdapter().getItemCount() > 0);
        FtpServer stored = manager.loadServers().stream().filter(s -> s.getPort() == port).findFirst().get();
        assertNotNull(stored.getHostFingerprint());
        // The fingerprint shown to the user must be exactly the one stored on the server entry.
        assertTrue(question.contains(stored.getHostFingerprint()));

        // The remembered key lets a new session in without asking; a different key is refused.
        manager.disconnect();
        assertTrue(manager.testConnection(stored));
        sshd.stop(true);
        // moved is the same object as stored, so it keeps the fingerprint of the first key and
        // only its port changes.
        FtpServer moved = stored;
        // key2 names a new file, so the restarted server presents a key that no longer matches the
        // stored fingerprint.
        moved.setPort(startServer(root, "key2"));
        assertFalse(manager.testConnection(moved));
    }
}
