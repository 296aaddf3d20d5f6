/*
 * Robolectric tests that seed a fake media provider, a Downloads folder, storage blocks and memory
 * figures, then start the app through ShellHost and read the home screen's cards, percentages and
 * quick-action dialogs. The Media provider is registered under the media authority, so the home
 * screen's MediaStore queries reach its in-memory SQLite table. Rows go into that table only
 * through add. ShellHost.closeAll runs after every test.
 */
package com.tordaro.SmartFileManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.fragment.GlobalSearchFragment;
import com.tordaro.SmartFileManager.fragment.RecentFilesFragment;
import com.tordaro.SmartFileManager.util.SearchHistoryManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/** The home screen's figures: storage, RAM, MediaStore categories, Downloads, new and recent files. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** The device's MediaStore, in the columns and selections the home screen queries. */
    public static class Media extends ContentProvider {
        /**
         * A null path gives an in-memory database, so the rows live only as long as this provider
         * instance.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // media_type is 1 for images, 2 for audio and 3 for video, matching the URI mapping in
            // query; 0 marks every other file.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " mime_type TEXT, _size INTEGER, date_added INTEGER, media_type INTEGER)");
            return true;
        }

        void add(String path, String mime, long size, int mediaType) {
            ContentValues v = new ContentValues();
            v.put("_data", path);
            v.put("_display_name", new File(path).getName());
            v.put("mime_type", mime);
            v.put("_size", size);
            // date_added is in epoch seconds; stamping each row with the current time lets all
            // seven rows count as recent below.
            v.put("date_added", System.currentTimeMillis() / 1000);
            v.put("media_type", mediaType);
            db.insert("files", null, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            // The collection comes from the URI path: a path holding /audio/ filters to media_type
            // 2, while a files-collection path matches none of the three and keeps rows of every
            // type.
            int type = path.contains("/images/") ? 1 : path.contains("/audio/") ? 2 : path.contains("/video/") ? 3 : 0;
            // A null selection becomes the always-true "1". A given selection is parenthesised so
            // an OR inside it stays grouped: "a=? OR b=?" on an audio URI runs as "(a=? OR b=?)
            // AND media_type = 2".
            String where = selection == null ? "1" : "(" + selection + ")";
            if (type != 0) where += " AND media_type = " + type;
            return db.query("files", projection, where, args, null, null, sort);
        }

        /**
         * The remaining provider calls are inert: insert returns null, and delete and update
         * change no rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void closeAll() {
        ShellHost.closeAll();
    }

    /**
     * Reads a TextView inside the given card, so the shared cat_count and cat_size ids can be read
     * on each card.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsStorageRamCategoriesDownloadsAndRecentFiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        String root = Environment.getExternalStorageDirectory().getPath();
        // Seven rows, totalling 23500 bytes: one for each media type, two documents, an APK and an
        // archive.
        media.add(root + "/DCIM/a.jpg", "image/jpeg", 1000, 1);
        media.add(root + "/Music/song.mp3", "audio/mpeg", 2000, 2);
        media.add(root + "/Movies/clip.mp4", "video/mp4", 3000, 3);
        media.add(root + "/Documents/report.pdf", "application/pdf", 4000, 0);
        media.add(root + "/Documents/notes.txt", "text/plain", 500, 0);
        media.add(root + "/Download/app.apk", "application/vnd.android.package-archive", 6000, 0);
        media.add(root + "/Download/pack.zip", "application/zip", 7000, 0);
        // The Downloads card's size of 30 (10 + 20 bytes) matches these two files on disk, not the
        // two Download rows. Its count of 2 shows the sub folder itself is not counted.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        new File(downloads, "sub").mkdirs();
        Files.write(new File(downloads, "a.bin").toPath(), new byte[10]);
        Files.write(new File(downloads, "sub/b.bin").toPath(), new byte[20]);
        // 100 blocks with 20 free and available leave 80 used, giving 80% and 80 blocks of 4096
        // bytes.
        ShadowStatFs.registerStats(root, 100, 20, 20);
        // Total 1000 with 250 available leaves 750 used, the 75% asserted.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1000;
        memory.availMem = 250;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        MainActivity activity = ShellHost.start().get();
        View home = ShellHost.screen(activity).requireView();
        View images = home.findViewById(R.id.linearLayout02);
        View downloadsCard = home.findViewById(R.id.linearLayout06);
        RecyclerView recent = home.findViewById(R.id.recent_thumb_recycler);
        // The asserts run only once this condition holds: one image, two Downloads files and seven
        // recent thumbnails, one per row.
        ShellHost.waitFor(() -> text(images, R.id.cat_count).equals("1")
                && text(downloadsCard, R.id.cat_count).equals("2")
                && recent.getAdapter().getItemCount() == 7);

        assertEquals("80%", text(home, R.id.tvStoragePercent));
        assertEquals(Formatter.formatFileSize(app, 80 * 4096), text(home, R.id.tvStorageUsed));
        assertEquals("75%", text(home, R.id.tvMemoryPercent));
        assertEquals(Formatter.formatFileSize(app, 1000), text(images, R.id.cat_size));
        // Each pair is a card id and its expected count; linearLayout07 counts all seven rows.
        int[][] counts = {{R.id.linearLayout03, 1}, {R.id.linearLayout04, 1}, {R.id.linearLayoutPdf, 1},
                {R.id.linearLayout05, 1}, {R.id.linearLayoutApk, 1}, {R.id.linearLayoutArchive, 1},
                {R.id.linearLayout07, 7}};
        for (int[] c : counts) {
            // The resource entry name is the failure message, naming the card whose count is off.
            assertEquals(activity.getResources().getResourceEntryName(c[0]), String.valueOf(c[1]),
                    text(home.findViewById(c[0]), R.id.cat_count));
        }
        assertEquals(Formatter.formatFileSize(app, 30), text(downloadsCard, R.id.cat_size));
        // the pack is the largest category: 7000 of 23500 bytes
        assertEquals("30%", text(home.findViewById(R.id.linearLayoutArchive), R.id.cat_ring_pct));
    }

    @Test
    public void quickActionLongPressesOfferRecentSearchesAndPeriods() {
        Context app = RuntimeEnvironment.getApplication();
        // Stored before start, so the search long-press has an entry to offer.
        new SearchHistoryManager(app).addSearch("invoice");
        MainActivity activity = ShellHost.start().get();
        View home = ShellHost.screen(activity).requireView();

        home.findViewById(R.id.quickSearch).performLongClick();
        android.app.Dialog searches = ShadowDialog.getLatestDialog();
        android.widget.ListView items = ((androidx.appcompat.app.AlertDialog) searches).getListView();
        // The recent searches are the dialog's list items, and position 0 holds invoice.
        assertEquals("invoice", items.getAdapter().getItem(0).toString());
        items.performItemClick(null, 0, 0);
        ShellHost.idle();
        assertEquals(GlobalSearchFragment.class, ShellHost.screen(activity).getClass());

        // Back from search returns home, whose view holds the recent-files quick action.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShellHost.idle();
        ShellHost.screen(activity).requireView().findViewById(R.id.quickRecentFiles).performLongClick();
        items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 is the period the assertion message calls last 7 days; it reaches
        // RecentFilesFragment as ARG_DATE_FILTER_POSITION 1.
        items.performItemClick(null, 1, 1);
        ShellHost.idle();
        assertEquals(RecentFilesFragment.class, ShellHost.screen(activity).getClass());
        assertEquals("last 7 days", 1, ShellHost.screen(activity).requireArguments()
                .getInt(RecentFilesFragment.ARG_DATE_FILTER_POSITION));
    }
}
