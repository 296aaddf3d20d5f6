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

import androidx.appcompat.app.AppCompatActivity;

import com.tordaro.SmartFileManager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import localcloud.DriveServer;

/** The Google Drive screen against the local Drive server, one job per test. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private DriveServer drive;
    private File myDrive;

    @Before
    public void startServer() throws Exception {
        forgetCaches();
        myDrive = tmp.newFolder("drive");
        drive = new DriveServer(myDrive.toPath(), 0);
        drive.start();
        useServers(drive, null);
    }

    @After
    public void stopServer() {
        drive.stop();
    }

    private File put(String path, String content) throws Exception {
        File file = new File(myDrive, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    private AppCompatActivity signedIn() {
        AppCompatActivity screen = open(R.id.left_main_menu_cloud_google);
        press(DialogInterface.BUTTON_POSITIVE);
        answer(screen, Activity.RESULT_OK, null);
        waitForList(screen);
        return screen;
    }

    @Test
    public void signInShowsMyDrive() throws Exception {
        new File(myDrive, "Docs").mkdir();
        put("notes.txt", "hello");

        AppCompatActivity screen = open(R.id.left_main_menu_cloud_google);
        assertTrue(dialogShows(str(R.string.text_gdrive_login_title)));
        press(DialogInterface.BUTTON_POSITIVE);
        answer(screen, Activity.RESULT_OK, null);

        waitUntil("the root listing", () -> shownNames(screen).equals(Arrays.asList("Docs", "notes.txt")));
    }

    @Test
    public void browsesIntoAFolderAndBack() throws Exception {
        put("Docs/report.txt", "r");
        put("top.txt", "t");
        AppCompatActivity screen = signedIn();

        tapRow(screen, "Docs");
        waitForList(screen);
        assertEquals(Arrays.asList("report.txt"), shownNames(screen));

        screen.findViewById(R.id.backButton).performClick();
        waitForList(screen);
        assertEquals(Arrays.asList("Docs", "top.txt"), shownNames(screen));
    }

    @Test
    public void searchFindsFilesInSubfolders() throws Exception {
        put("Docs/report-2024.txt", "r");
        put("other.txt", "o");
        AppCompatActivity screen = signedIn();

        ((android.widget.EditText) screen.findViewById(R.id.searchEditText)).setText("report");
        screen.findViewById(R.id.buttonSearch).performClick();
        waitForList(screen);

        assertEquals(Arrays.asList("report-2024.txt"), shownNames(screen));
    }

    @Test
    public void sortsBySize() throws Exception {
        put("a.txt", "aaaaaaaaaa");
        put("b.txt", "b");
        put("c.txt", "ccccc");
        AppCompatActivity screen = signedIn();

        menu(screen, R.id.sort_by_size);
        assertEquals(Arrays.asList("a.txt", "c.txt", "b.txt"), shownNames(screen));

        menu(screen, R.id.sort_by_size);
        assertEquals(Arrays.asList("b.txt", "c.txt", "a.txt"), shownNames(screen));
    }

    @Test
    public void uploadsAPickedFileIntoTheOpenFolder() throws Exception {
        new File(myDrive, "Docs").mkdir();
        AppCompatActivity screen = signedIn();
        tapRow(screen, "Docs");
        waitForList(screen);

        menu(screen, R.id.action_upload);
        answer(screen, Activity.RESULT_OK, new Intent().setData(TestProviders.picked("photo.jpg", new byte[]{1, 2, 3, 4, 5})));
        waitUntil("the upload", () -> shownNames(screen).contains("photo.jpg"));

        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(new File(myDrive, "Docs/photo.jpg").toPath()));
    }

    @Test
    public void createsAFolder() throws Exception {
        AppCompatActivity screen = signedIn();

        menu(screen, R.id.action_new_folder);
        type("Projects");
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the new folder", () -> shownNames(screen).contains("Projects"));

        assertTrue(new File(myDrive, "Projects").isDirectory());
    }

    @Test
    public void opensAFileInTheBrowser() throws Exception {
        put("notes.txt", "hello");
        AppCompatActivity screen = signedIn();

        tapRow(screen, "notes.txt");

        Intent view = started(screen, Intent.ACTION_VIEW);
        assertTrue(view.getDataString().startsWith(drive.url() + "file/d/"));
    }

    @Test
    public void downloadsAFileToDownloads() throws Exception {
        put("notes.txt", "hello drive");
        TestProviders.Downloads downloads = TestProviders.Downloads.install();
        AppCompatActivity screen = signedIn();

        rowOption(screen, "notes.txt", str(R.string.text_download));
        waitUntil("the download", () -> String.valueOf(lastToast()).contains("notes.txt"));

        assertArrayEquals("hello drive".getBytes(), downloads.download("notes.txt"));
    }

    @Test
    public void renamesAFile() throws Exception {
        put("draft.txt", "d");
        AppCompatActivity screen = signedIn();

        rowOption(screen, "draft.txt", str(R.string.text_rename));
        type("final.txt");
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the renamed file", () -> shownNames(screen).equals(Arrays.asList("final.txt")));

        assertTrue(new File(myDrive, "final.txt").exists());
        assertFalse(new File(myDrive, "draft.txt").exists());
    }

    @Test
    public void copiesAFile() throws Exception {
        put("plan.txt", "p");
        AppCompatActivity screen = signedIn();

        rowOption(screen, "plan.txt", str(android.R.string.copy));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the copy", () -> shownNames(screen).contains("Copy of plan.txt"));

        assertEquals("p", new String(Files.readAllBytes(new File(myDrive, "Copy of plan.txt").toPath())));
    }

    @Test
    public void deletesAFileInMyDrive() throws Exception {
        put("old.txt", "o");
        put("keep.txt", "k");
        AppCompatActivity screen = signedIn();

        rowOption(screen, "old.txt", str(R.string.text_delete));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the list without it", () -> shownNames(screen).equals(Arrays.asList("keep.txt")));

        assertFalse(new File(myDrive, "old.txt").exists());
    }

    @Test
    public void starsAFile() throws Exception {
        put("fav.txt", "f");
        AppCompatActivity screen = signedIn();

        rowOption(screen, "fav.txt", str(R.string.text_add_to_favorites));
        waitUntil("the confirmation", () -> str(R.string.text_added_to_favorites).equals(lastToast()));

        row(screen, "fav.txt").findViewById(R.id.moreOptionsButton).performClick();
        idle();
        assertTrue(dialogText().contains(str(R.string.text_remove_from_favorites)));
    }

    @Test
    public void sharesALink() throws Exception {
        put("share.txt", "s");
        AppCompatActivity screen = signedIn();

        rowOption(screen, "share.txt", str(R.string.text_share));
        Intent chooser = started(screen, Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(drive.url() + "file/d/"));
    }

    @Test
    public void showsDetails() throws Exception {
        put("info.txt", "12345");
        AppCompatActivity screen = signedIn();

        rowOption(screen, "info.txt", str(R.string.text_file_details));
        waitUntil("the details", () -> dialogShows("827ccb0eea8a706c4c34a16891f84e7b"));
    }

    @Test
    public void movesAFileIntoAFolder() throws Exception {
        new File(myDrive, "Docs").mkdir();
        put("loose.txt", "l");
        AppCompatActivity screen = signedIn();

        rowOption(screen, "loose.txt", str(R.string.text_move));
        waitUntil("the folder browser", () -> dialogShows("Docs"));
        tapText("Docs");
        waitUntil("Docs in the browser", () -> dialogShows(str(R.string.text_move_here_fmt, "Docs")));
        tapText(str(R.string.text_move_here_fmt, "Docs"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the destination folder", () -> shownNames(screen).equals(Arrays.asList("loose.txt")));

        assertTrue(new File(myDrive, "Docs/loose.txt").exists());
        assertFalse(new File(myDrive, "loose.txt").exists());
    }

    @Test
    public void deletesSelectedFiles() throws Exception {
        put("a.txt", "a");
        put("b.txt", "b");
        put("c.txt", "c");
        AppCompatActivity screen = signedIn();

        longPressRow(screen, "a.txt");
        tapRow(screen, "b.txt");
        screen.findViewById(R.id.btnDeleteSelected).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the list without them", () -> shownNames(screen).equals(Arrays.asList("c.txt")));

        assertFalse(new File(myDrive, "a.txt").exists());
        assertFalse(new File(myDrive, "b.txt").exists());
    }

    @Test
    public void downloadsSelectedFilesToDownloads() throws Exception {
        put("a.txt", "first");
        put("b.txt", "second");
        grantAllFilesAccess();
        AppCompatActivity screen = signedIn();

        longPressRow(screen, "a.txt");
        tapRow(screen, "b.txt");
        screen.findViewById(R.id.btnDownloadSelected).performClick();
        File target = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "SmartFileManager");
        waitUntil("both downloads", () -> new File(target, "a.txt").length() == 5 && new File(target, "b.txt").length() == 6);

        assertEquals("second", new String(Files.readAllBytes(new File(target, "b.txt").toPath())));
    }

    @Test
    public void movesSelectedFilesIntoAFolder() throws Exception {
        new File(myDrive, "Archive").mkdir();
        put("a.txt", "a");
        put("b.txt", "b");
        AppCompatActivity screen = signedIn();

        longPressRow(screen, "a.txt");
        tapRow(screen, "b.txt");
        screen.findViewById(R.id.btnMoveSelected).performClick();
        waitUntil("the folder browser", () -> dialogShows("Archive"));
        tapText("Archive");
        waitUntil("Archive in the browser", () -> dialogShows(str(R.string.text_move_here_fmt, "Archive")));
        tapText(str(R.string.text_move_here_fmt, "Archive"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the list without them", () -> shownNames(screen).equals(Arrays.asList("Archive")));

        assertTrue(new File(myDrive, "Archive/a.txt").exists() && new File(myDrive, "Archive/b.txt").exists());
    }

    @Test
    public void showsTheAccountAndLogsOut() throws Exception {
        AppCompatActivity screen = signedIn();

        menu(screen, R.id.action_account_info);
        assertTrue(dialogShows(localcloud.LocalAccount.EMAIL));
        dialog().dismiss();

        menu(screen, R.id.action_logout);
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(dialogShows(str(R.string.text_gdrive_login_title)));
        assertEquals(null, com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(screen));
    }

    @Test
    public void asksAnEarlierUserToSignInAgainForTheNewScope() throws Exception {
        put("notes.txt", "n");
        signedInBefore();

        AppCompatActivity screen = open(R.id.left_main_menu_cloud_google);
        assertTrue(dialogShows(str(R.string.text_scope_migration_title)));
        press(DialogInterface.BUTTON_POSITIVE);
        answer(screen, Activity.RESULT_OK, null);

        waitUntil("the root listing", () -> shownNames(screen).equals(Arrays.asList("notes.txt")));
        assertEquals(2, screen.getSharedPreferences("google_drive_prefs", 0).getInt("google_drive_scope_version", 0));
    }

    /** An account that signed in with an older app version, before the drive.file scope. */
    private void signedInBefore() {
        RuntimeEnvironment.getApplication().getSharedPreferences("local_google_sign_in", 0).edit()
                .putString("email", localcloud.LocalAccount.EMAIL).commit();
    }

    @Test
    public void refreshReReadsDrive() throws Exception {
        put("one.txt", "1");
        AppCompatActivity screen = signedIn();

        put("two.txt", "2");
        menu(screen, R.id.action_refresh);
        waitForList(screen);

        assertEquals(Arrays.asList("one.txt", "two.txt"), shownNames(screen));
    }

    @Test
    public void listsFoldersLongerThanOnePage() throws Exception {
        for (int i = 0; i < 130; i++) put(String.format("f%03d.txt", i), "x");
        AppCompatActivity screen = signedIn();

        assertEquals(130, shownNames(screen).size());
    }

    private static final String KEY = "AIzaSyLocalKeyForTheDriveStandIn0123456";
    private static final String OTHER_KEY = "AIzaSyOtherKeyForTheDriveStandIn6543210";

    @Test
    public void changesAndVerifiesThePersonalApiKey() throws Exception {
        drive.addApiKey(KEY);
        drive.addApiKey(OTHER_KEY);
        AppCompatActivity screen = signedIn();
        ApiUsageManager usage = new ApiUsageManager(screen);
        usage.setUserApiKey(KEY);

        menu(screen, R.id.action_api_settings);
        chooseItem(str(R.string.text_verify_current_api_key));
        waitUntil("the check", () -> str(R.string.text_api_key_is_valid).equals(lastToast()));

        menu(screen, R.id.action_api_settings);
        chooseItem(str(R.string.text_change_api_key));
        type(OTHER_KEY);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the confirmation", () -> dialogShows(str(R.string.text_api_key_validation_success_title)));

        assertEquals(OTHER_KEY, usage.getUserApiKey());
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.usageInfoView)).getText().toString().contains("100000"));
    }

    @Test
    public void aRejectedApiKeyIsShownAndCanBeRemoved() throws Exception {
        put("notes.txt", "n");
        signedInBefore();
        RuntimeEnvironment.getApplication().getSharedPreferences("google_drive_prefs", 0).edit()
                .putInt("google_drive_scope_version", 2).commit();
        new ApiUsageManager(RuntimeEnvironment.getApplication()).setUserApiKey(KEY);

        AppCompatActivity screen = open(R.id.left_main_menu_cloud_google);
        waitUntil("the error", () -> String.valueOf(lastToast()).contains("API key not valid"));
        waitUntil("the notice", () -> dialogShows(str(R.string.text_auth_api_key_problem)));
        dialog().dismiss();

        menu(screen, R.id.action_api_settings);
        chooseItem(str(R.string.text_remove_api_key));
        press(DialogInterface.BUTTON_POSITIVE);
        menu(screen, R.id.action_refresh);
        waitForList(screen);

        assertEquals(Arrays.asList("notes.txt"), shownNames(screen));
    }

    @Test
    public void theDailyRequestLimitStopsRequestsAndOffersAKey() throws Exception {
        put("notes.txt", "n");
        RuntimeEnvironment.getApplication().getSharedPreferences("api_usage_manager", 0).edit()
                .putInt("daily_count", 1000)
                .putString("last_reset_date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date()))
                .commit();

        AppCompatActivity screen = signedIn();

        assertTrue(shownNames(screen).isEmpty());
        assertEquals(str(R.string.text_gdrive_api_limit_exceeded),
                ((android.widget.TextView) screen.findViewById(R.id.emptyView)).getText().toString());
        assertTrue(dialogShows(str(R.string.text_register_api_key)));
    }

    @Test
    public void aDownloadCountsAsOneRequest() throws Exception {
        put("notes.txt", "n");
        TestProviders.Downloads.install();
        AppCompatActivity screen = signedIn();
        ApiUsageManager usage = new ApiUsageManager(screen);
        int before = usage.getCurrentUsage();

        rowOption(screen, "notes.txt", str(R.string.text_download));
        waitUntil("the download", () -> String.valueOf(lastToast()).contains("notes.txt"));

        assertEquals(before + 1, usage.getCurrentUsage());
    }

    @Test
    public void aServerErrorIsShown() throws Exception {
        put("gone.txt", "g");
        AppCompatActivity screen = signedIn();
        new File(myDrive, "gone.txt").delete();

        rowOption(screen, "gone.txt", str(R.string.text_rename));
        type("still.txt");
        press(DialogInterface.BUTTON_POSITIVE);

        waitUntil("the error", () -> String.valueOf(lastToast()).contains("File not found"));
    }

    @Test
    public void searchesBySpeech() throws Exception {
        put("Docs/report.txt", "r");
        AppCompatActivity screen = signedIn();

        screen.findViewById(R.id.buttonVoice).performClick();
        answer(screen, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                android.speech.RecognizerIntent.EXTRA_RESULTS, new java.util.ArrayList<>(Arrays.asList("report"))));
        waitForList(screen);

        assertEquals(Arrays.asList("report.txt"), shownNames(screen));
    }

    @Test
    public void backLeavesTheFolderThenWarnsAtTheTop() throws Exception {
        put("Docs/report.txt", "r");
        AppCompatActivity screen = signedIn();
        tapRow(screen, "Docs");
        waitForList(screen);

        assertTrue(back(screen));
        waitForList(screen);
        assertEquals(Arrays.asList("Docs"), shownNames(screen));

        assertTrue(back(screen));
        assertEquals(str(R.string.text_back_press_exit_google_drive), lastToast());
    }
}
