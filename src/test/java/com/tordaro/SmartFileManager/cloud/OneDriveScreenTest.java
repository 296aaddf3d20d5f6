package com.tordaro.SmartFileManager.cloud;

import static com.tordaro.SmartFileManager.ShellHost.idle;
import static com.tordaro.SmartFileManager.ShellHost.dialog;
import static com.tordaro.SmartFileManager.ShellHost.press;
import static com.tordaro.SmartFileManager.cloud.CloudScreen.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordaro.SmartFileManager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import localcloud.GraphServer;
import localcloud.LocalAccount;

/** The OneDrive screen against the local Graph server, one job per test. */
@RunWith(RobolectricTestRunner.class)
public class OneDriveScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private GraphServer graph;
    private File oneDrive;

    @Before
    public void startServer() throws Exception {
        forgetCaches();
        oneDrive = tmp.newFolder("onedrive");
        graph = new GraphServer(oneDrive.toPath(), 0);
        graph.start();
        useServers(null, graph);
    }

    @After
    public void stopServer() {
        graph.stop();
    }

    private File put(String path, String content) throws Exception {
        File file = new File(oneDrive, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    private AppCompatActivity signedIn() {
        AppCompatActivity screen = open(R.id.left_main_menu_cloud_onedrive);
        waitUntil("the sign-in prompt", () -> dialogShows(str(R.string.text_onedrive_login_title)));
        press(DialogInterface.BUTTON_POSITIVE);
        waitForList(screen);
        return screen;
    }

    private TextView usageLine(Activity screen) {
        return screen.findViewById(R.id.usageInfoView);
    }

    @Test
    public void signInShowsTheFilesAndTheStorageUsed() throws Exception {
        new File(oneDrive, "Photos").mkdir();
        put("todo.txt", "12345");

        AppCompatActivity screen = signedIn();

        waitUntil("the root listing", () -> shownNames(screen).equals(Arrays.asList("Photos", "todo.txt")));
        waitUntil("the storage line", () -> usageLine(screen).getText().toString().startsWith(LocalAccount.EMAIL + "  •  "));
    }

    @Test
    public void browsesAFolderAndSearches() throws Exception {
        put("Photos/beach.jpg", "b");
        put("notes/beach-plan.txt", "p");
        AppCompatActivity screen = signedIn();

        tapRow(screen, "Photos");
        waitUntil("the folder", () -> shownNames(screen).equals(Arrays.asList("beach.jpg")));

        ((android.widget.EditText) screen.findViewById(R.id.searchEditText)).setText("beach");
        screen.findViewById(R.id.buttonSearch).performClick();
        waitUntil("the results", () -> shownNames(screen).equals(Arrays.asList("beach-plan.txt", "beach.jpg")));
    }

    @Test
    public void uploadsASmallFile() throws Exception {
        AppCompatActivity screen = signedIn();

        menu(screen, R.id.action_upload);
        answer(screen, Activity.RESULT_OK, new Intent().setData(TestProviders.picked("small.bin", new byte[]{9, 8, 7})));
        waitUntil("the upload", () -> shownNames(screen).contains("small.bin"));

        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(new File(oneDrive, "small.bin").toPath()));
    }

    @Test
    public void createsAFolder() throws Exception {
        AppCompatActivity screen = signedIn();

        menu(screen, R.id.action_new_folder);
        type("Reports");
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the new folder", () -> shownNames(screen).contains("Reports"));

        assertTrue(new File(oneDrive, "Reports").isDirectory());
    }

    @Test
    public void renamesAFile() throws Exception {
        put("a.txt", "a");
        AppCompatActivity screen = signedIn();

        rowOption(screen, "a.txt", str(R.string.text_rename));
        type("b.txt");
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the new name", () -> shownNames(screen).equals(Arrays.asList("b.txt")));

        assertTrue(new File(oneDrive, "b.txt").exists());
    }

    @Test
    public void movesAFileIntoAFolder() throws Exception {
        new File(oneDrive, "Archive").mkdir();
        put("old.txt", "o");
        AppCompatActivity screen = signedIn();

        rowOption(screen, "old.txt", str(R.string.text_move));
        waitUntil("the folder browser", () -> dialogShows("Archive"));
        tapText("Archive");
        waitUntil("Archive in the browser", () -> dialogShows(str(R.string.text_move_here_fmt, "Archive")));
        tapText(str(R.string.text_move_here_fmt, "Archive"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the file in Archive", () -> new File(oneDrive, "Archive/old.txt").exists());

        assertFalse(new File(oneDrive, "old.txt").exists());
    }

    @Test
    public void deletesAFile() throws Exception {
        put("trash.txt", "t");
        put("keep.txt", "k");
        AppCompatActivity screen = signedIn();

        rowOption(screen, "trash.txt", str(R.string.text_delete));
        dialog().findViewById(R.id.btnDelete).performClick();
        waitUntil("the list without it", () -> shownNames(screen).equals(Arrays.asList("keep.txt")));

        assertFalse(new File(oneDrive, "trash.txt").exists());
    }

    @Test
    public void downloadsAFileToDownloads() throws Exception {
        put("song.mp3", "la la la");
        TestProviders.Downloads downloads = TestProviders.Downloads.install();
        AppCompatActivity screen = signedIn();

        rowOption(screen, "song.mp3", str(R.string.text_download));
        waitUntil("the download", () -> downloads.download("song.mp3") != null);

        assertArrayEquals("la la la".getBytes(), downloads.download("song.mp3"));
    }

    @Test
    public void sharesAViewLink() throws Exception {
        put("slides.pdf", "s");
        AppCompatActivity screen = signedIn();

        rowOption(screen, "slides.pdf", str(R.string.text_share));

        Intent send = started(screen, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(graph.url().replace("/v1.0", "") + "/s/"));
    }

    @Test
    public void showsDetails() throws Exception {
        put("report.txt", "r");
        AppCompatActivity screen = signedIn();

        rowOption(screen, "report.txt", str(R.string.text_details));

        waitUntil("the details", () -> dialogShows("text/plain"));
    }

    @Test
    public void deletesSelectedFiles() throws Exception {
        put("x.txt", "x");
        put("y.txt", "y");
        put("z.txt", "z");
        AppCompatActivity screen = signedIn();

        longPressRow(screen, "x.txt");
        tapRow(screen, "z.txt");
        screen.findViewById(R.id.btnDeleteSelected).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the list without them", () -> shownNames(screen).equals(Arrays.asList("y.txt")));

        assertFalse(new File(oneDrive, "x.txt").exists());
        assertFalse(new File(oneDrive, "z.txt").exists());
    }

    @Test
    public void showsTheQuotaAndLogsOut() throws Exception {
        put("data.bin", "0123456789");
        AppCompatActivity screen = signedIn();

        menu(screen, R.id.action_account_info);
        waitUntil("the account", () -> dialogShows(LocalAccount.EMAIL) && dialogShows("5.37 GB"));
        dialog().dismiss();

        menu(screen, R.id.action_logout);
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(shownNames(screen).isEmpty());
        waitUntil("the sign-in prompt", () -> dialogShows(str(R.string.text_onedrive_login_title)));
    }

    // ---- rules ----

    @Test
    public void largeUploadsGoInChunksTheServerAccepts() throws Exception {
        byte[] content = new byte[10 * 1024 * 1024 + 1];
        new Random(7).nextBytes(content);
        AppCompatActivity screen = signedIn();

        menu(screen, R.id.action_upload);
        answer(screen, Activity.RESULT_OK, new Intent().setData(TestProviders.picked("video.mp4", content)));
        waitUntil("the upload", () -> shownNames(screen).contains("video.mp4"));

        assertArrayEquals(content, Files.readAllBytes(new File(oneDrive, "video.mp4").toPath()));
    }

    @Test
    public void aFileOfExactlyFourMebibytesGoesThroughAnUploadSession() throws Exception {
        byte[] content = new byte[4 * 1024 * 1024];
        new Random(4).nextBytes(content);
        AppCompatActivity screen = signedIn();

        menu(screen, R.id.action_upload);
        answer(screen, Activity.RESULT_OK, new Intent().setData(TestProviders.picked("four.bin", content)));
        waitUntil("the upload", () -> shownNames(screen).contains("four.bin"));

        assertArrayEquals(content, Files.readAllBytes(new File(oneDrive, "four.bin").toPath()));
    }

    @Test
    public void aRenameTheServerRefusesIsShown() throws Exception {
        put("a.txt", "a");
        put("b.txt", "b");
        AppCompatActivity screen = signedIn();

        rowOption(screen, "a.txt", str(R.string.text_rename));
        type("b.txt");
        press(DialogInterface.BUTTON_POSITIVE);

        waitUntil("the error", () -> String.valueOf(lastToast()).contains("nameAlreadyExists"));
        assertTrue(new File(oneDrive, "a.txt").exists());
    }

    @Test
    public void anUploadRunsWithoutAStoredToken() throws Exception {
        AppCompatActivity screen = signedIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("secure_cloud_tokens_fallback", 0).edit().clear().commit();

        menu(screen, R.id.action_upload);
        answer(screen, Activity.RESULT_OK, new Intent().setData(TestProviders.picked("late.txt", new byte[]{1})));

        waitUntil("the upload", () -> new File(oneDrive, "late.txt").exists());
    }

    @Test
    public void sortsByName() throws Exception {
        put("b.txt", "b");
        put("a.txt", "a");
        AppCompatActivity screen = signedIn();

        menu(screen, R.id.sort_by_name);

        assertEquals(Arrays.asList("b.txt", "a.txt"), shownNames(screen));
    }

    @Test
    public void movesSelectedFilesIntoAFolder() throws Exception {
        new File(oneDrive, "Done").mkdir();
        put("p.txt", "p");
        put("q.txt", "q");
        AppCompatActivity screen = signedIn();

        longPressRow(screen, "p.txt");
        tapRow(screen, "q.txt");
        screen.findViewById(R.id.btnMoveSelected).performClick();
        androidx.recyclerview.widget.RecyclerView folders = dialog().findViewById(R.id.rvFolders);
        waitUntil("the folders", () -> shownNames(folders).contains("Done"));
        row(folders, "Done").performClick();
        waitUntil("Done opened", () -> !shownNames(folders).contains("Done"));
        dialog().findViewById(R.id.btnSelectFolder).performClick();
        waitUntil("the list without them", () -> shownNames(screen).equals(Arrays.asList("Done")));

        assertTrue(new File(oneDrive, "Done/p.txt").exists() && new File(oneDrive, "Done/q.txt").exists());
    }

    @Test
    public void aReturningUserIsSignedInSilently() throws Exception {
        put("todo.txt", "t");
        RuntimeEnvironment.getApplication().getSharedPreferences("local_msal", 0).edit()
                .putString("username", LocalAccount.EMAIL).commit();

        AppCompatActivity screen = open(R.id.left_main_menu_cloud_onedrive);

        waitUntil("the root listing", () -> shownNames(screen).equals(Arrays.asList("todo.txt")));
        assertFalse(dialogShows(str(R.string.text_onedrive_login_title)));
    }
}
