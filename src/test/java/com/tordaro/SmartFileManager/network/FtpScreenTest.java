/*
 * Runs the FTP screen and RemoteServerManager against an Apache FtpServer that each test starts on
 * a free loopback port, with one user whose home is a fresh temporary folder. startServer builds
 * that server in plain, explicit-TLS or implicit-TLS mode, and stop() shuts it down after the
 * test. The UI test drives the screen through dialogs and clicks, then waits on both the server's
 * folder and the panels' lists. The remote panel and the transfers share one connection, so each
 * step also waits for the remote refresh to end before the next begins. The other two tests call
 * the manager directly, for TLS connections and for failed logins.
 */
package com.tordaro.SmartFileManager.network;

import static com.tordaro.SmartFileManager.ShellHost.row;
import static com.tordaro.SmartFileManager.ShellHost.waitFor;
import static com.tordaro.SmartFileManager.network.NetworkTestHost.latestDialog;
import static com.tordaro.SmartFileManager.ShellHost.named;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.robolectric.RuntimeEnvironment;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.fragment.FtpFragment;
import com.tordaro.SmartFileManager.ftp.ConnectionType;
import com.tordaro.SmartFileManager.ftp.FtpLocalPanel;
import com.tordaro.SmartFileManager.ftp.FtpRemotePanel;
import com.tordaro.SmartFileManager.ftp.FtpServer;
import com.tordaro.SmartFileManager.ftp.RemoteServerManager;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/** The FTP/FTPS screen against Apache FtpServer on loopback, with files the test makes. */
@RunWith(RobolectricTestRunner.class)
public class FtpScreenTest {
    /**
     * A new folder per test; it holds the user's home and, for TLS, the generated keystore, so
     * both are gone after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The running server, stopped in stop(); startServer overwrites it, so a test that starts two
     * servers must stop the first itself, as explicitAndImplicitFtpsConnect does.
     */
    private org.apache.ftpserver.FtpServer ftpd;
    /**
     * Home folder of alice for the latest server; tests put remote files here and check uploads
     * against it.
     */
    private File root;

    /** Starts a server for user alice/secret on loopback; tls null means plain FTP. */
    private int startServer(Boolean implicitTls) throws Exception {
        root = tmp.newFolder();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port; the chosen port is read back from the listener
        // at the end.
        listener.setPort(0);
        // null keeps plain FTP; false gives explicit TLS, upgraded after connecting, and true
        // gives implicit TLS from the start, through setImplicitSsl below.
        if (implicitTls != null) {
            File keystore = new File(tmp.getRoot(), "ftp.p12");
            Process keytool = keystore.exists() ? null : new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "ftp", "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12",
                    "-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret",
                    "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-validity", "2").inheritIO().start();
            // A nonzero keytool exit fails the test here, before the server is configured with a
            // missing keystore.
            if (keytool != null) assertEquals(0, keytool.waitFor());
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keystore);
            ssl.setKeystorePassword("secret");
            listener.setSslConfiguration(ssl.createSslConfiguration());
            listener.setImplicitSsl(implicitTls);
            // The device trusts this server's certificate, and checks its name as Android does.
            System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // Each SAN entry is a list of type and value, so n.get(1) is the name; with no SANs
            // getSubjectAlternativeNames returns null, the stream call throws, and the check
            // answers false.
            HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
                try {
                    X509Certificate cert = (X509Certificate) session.getPeerCertificates()[0];
                    return cert.getSubjectAlternativeNames().stream().anyMatch(n -> host.equals(n.get(1)));
                } catch (Exception e) {
                    return false;
                }
            });
        }
        // The listener must be added before createServer, which builds the server from the
        // factory's settings at that moment.
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser alice = new BaseUser();
        alice.setName("alice");
        alice.setPassword("secret");
        alice.setHomeDirectory(root.getPath());
        // Without WritePermission the user could only read, and the folder creation and uploads in
        // the first test would be refused.
        alice.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(alice);
        factory.setUserManager(users);
        ftpd = factory.createServer();
        ftpd.start();
        // Casts to the implementation to read the port actually bound, since port 0 was requested.
        return ((DefaultFtpServer) ftpd).getListener("default").getPort();
    }

    @After
    public void stop() {
        // ftpd stays null when startServer throws before createServer.
        if (ftpd != null) ftpd.stop();
    }

    /**
     * Builds the app's server entry for alice at loopback; only the port, type and password differ
     * between the tests.
     */
    private static FtpServer server(int port, ConnectionType type, String password) {
        FtpServer s = new FtpServer("127.0.0.1", type);
        s.setDisplayName("loopback");
        s.setPort(port);
        s.setUsername("alice");
        s.setPassword(password);
        return s;
    }

    /**
     * Whether the remote list is loading. The panel and the transfers share one connection, so a
     * step waits for the screen's own listing to end, as the user sees it, before the next.
     */
    private static boolean listing(FtpRemotePanel remote) {
        return ((SwipeRefreshLayout) remote.findViewById(R.id.swipeRefreshFiles)).isRefreshing();
    }

    @Test
    public void addServerConnectBrowseTransferAndClash() throws Exception {
        // null selects plain FTP.
        int port = startServer(null);
        Files.write(new File(root, "remote.txt").toPath(), "from server".getBytes(StandardCharsets.UTF_8));
        // Local files go in external storage, the folder the local panel lists.
        File local = new File(Environment.getExternalStorageDirectory(), "local.txt");
        Files.write(local.toPath(), "from device".getBytes(StandardCharsets.UTF_8));

        FtpFragment fragment = NetworkTestHost.open(R.id.left_main_menu_ftp_sftp);
        View view = fragment.requireView();
        FtpRemotePanel remote = view.findViewById(R.id.remotePanel);
        FtpLocalPanel localPanel = view.findViewById(R.id.localPanel);

        // Add the server: fill the dialog, test the connection, save it.
        remote.findViewById(R.id.btnAddServerEmpty).performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etHostname)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.etPort)).setText(String.valueOf(port));
        ((EditText) dialog.findViewById(R.id.etUsername)).setText("alice");
        ((EditText) dialog.findViewById(R.id.etPassword)).setText("secret");
        dialog.findViewById(R.id.btnTestConnection).performClick();
        TextView status = dialog.findViewById(R.id.tvTestStatus);
        waitFor("test connection", () -> fragment.getString(R.string.text_ftp_test_status_success).contentEquals(status.getText()));
        dialog.findViewById(R.id.btnSaveServer).performClick();
        // (the manager is one per process, so servers saved by other tests may be listed too)
        List<FtpServer> saved = RemoteServerManager.getInstance(fragment.requireContext()).loadServers();
        // Matched by port, which is unique to this run's server; get() fails the test if the save
        // did not happen.
        FtpServer added = saved.stream().filter(s -> s.getPort() == port).findFirst().get();
        assertFalse(added.isDraft());

        // Connect by tapping it, and browse.
        RecyclerView servers = remote.findViewById(R.id.recyclerServers);
        // The row index comes from the saved list, so this relies on the server list showing
        // entries in loadServers order.
        row(servers, saved.indexOf(added)).findViewById(R.id.cardServer).performClick();
        RecyclerView remoteFiles = remote.findViewById(R.id.recyclerFiles);
        waitFor("remote listing", () -> remote.isConnected() && named(remoteFiles, "remote.txt") != null);

        // New remote folder.
        remote.findViewById(R.id.btnNewFolder).performClick();
        Dialog folderDialog = latestDialog();
        ((EditText) folderDialog.findViewById(R.id.etFolderName)).setText("made here");
        folderDialog.findViewById(R.id.btnCreate).performClick();
        // The folder must exist on disk and in the list, and the refresh it triggers must end, or
        // the upload below would compete for the shared connection.
        waitFor("remote folder", () -> new File(root, "made here").isDirectory() && named(remoteFiles, "made here") != null
                && !listing(remote));

        // Upload the selected local file; when the transfer ends the screen lists both sides again.
        RecyclerView localFiles = localPanel.findViewById(R.id.recyclerFiles);
        waitFor("local listing", () -> named(localFiles, "local.txt") != null);
        named(localFiles, "local.txt").performLongClick();
        view.findViewById(R.id.btnUpload).performClick();
        // Comparing lengths, 11 bytes for "from device", shows the whole file arrived and not just
        // that it was created.
        waitFor("upload", () -> new File(root, "local.txt").length() == "from device".length()
                && named(remoteFiles, "local.txt") != null && !listing(remote));

        // Download the selected remote file into the local folder.
        named(remoteFiles, "remote.txt").performLongClick();
        view.findViewById(R.id.btnDownload).performClick();
        File downloaded = new File(Environment.getExternalStorageDirectory(), "remote.txt");
        waitFor("download", () -> downloaded.length() == "from server".length()
                && named(localFiles, "remote.txt") != null && !listing(remote));

        // Upload the same file again: the clash dialog offers a new name.
        named(localFiles, "local.txt").performLongClick();
        view.findViewById(R.id.btnUpload).performClick();
        waitFor("clash dialog", () -> fragment.getChildFragmentManager().findFragmentByTag("duplicate_dialog") != null);
        // The clash dialog is a child DialogFragment found by its tag, so its Dialog comes from
        // the fragment rather than from latestDialog.
        Dialog clash = ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("duplicate_dialog")).getDialog();
        clash.findViewById(R.id.rbRename).performClick();
        clash.findViewById(R.id.btnConfirm).performClick();
        // Choosing rename writes the second copy as local(1).txt; the next assertion shows the
        // first local.txt kept its content.
        waitFor("renamed upload", () -> new File(root, "local(1).txt").exists());
        assertEquals("from device", new String(Files.readAllBytes(new File(root, "local.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void explicitAndImplicitFtpsConnect() throws Exception {
        RemoteServerManager manager = RemoteServerManager.getInstance(RuntimeEnvironment.getApplication());
        int explicitPort = startServer(false);
        // false gives explicit TLS; testConnection answers with a boolean, so success is asserted
        // directly.
        assertTrue(manager.testConnection(server(explicitPort, ConnectionType.FTPS_EXPLICIT, "secret")));
        // Stops the explicit server before ftpd is replaced by the implicit one, which stop() then
        // shuts down.
        ftpd.stop();
        int implicitPort = startServer(true);
        FtpServer implicit = server(implicitPort, ConnectionType.FTPS_IMPLICIT, "secret");
        // connect keeps the session open in the singleton manager, so listFiles and disconnect
        // below use it.
        assertTrue(manager.connect(implicit));
        // Written after connecting, into the second server's empty home, so it is the only entry
        // and index 0 is it.
        Files.write(new File(root, "tls.txt").toPath(), new byte[]{1, 2, 3});
        // "/" is alice's home, the root folder of the second server.
        assertEquals("tls.txt", manager.listFiles("/").get(0).getName());
        manager.disconnect();
    }

    @Test
    public void wrongPasswordAndUnreachableHostFail() throws Exception {
        RemoteServerManager manager = RemoteServerManager.getInstance(RuntimeEnvironment.getApplication());
        int port = startServer(null);
        // The server is running but the password is wrong, so the login fails.
        assertFalse(manager.testConnection(server(port, ConnectionType.FTP, "wrong")));
        ftpd.stop();
        // With the server stopped, nothing listens on the port, so even the correct credentials
        // fail.
        assertFalse(manager.testConnection(server(port, ConnectionType.FTP, "secret")));
    }
}
