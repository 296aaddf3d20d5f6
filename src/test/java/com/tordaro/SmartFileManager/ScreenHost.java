package com.tordaro.SmartFileManager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartFileManager.trash.TrashManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the trash, vault, recent-files and search screens: hosts a screen in the app's
 * fragment container, holds MediaStore rows in Robolectric's media provider, and waits for the
 * screens' background work.
 */
public final class ScreenHost {

    private ScreenHost() {}

    /** Stands in for MainActivity's frame until the shell hosts the screens. */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.frame_container);
            setContentView(frame);
        }
    }

    /** TrashManager keeps the first context it gets; each test starts with its own. */
    public static void resetSingletons() throws Exception {
        java.lang.reflect.Field f = TrashManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The activity the screens are shown in. */
    public static AppCompatActivity host() {
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** Shows the screen as the drawer does: in R.id.frame_container, resumed. */
    public static <F extends Fragment> F open(F screen) {
        host().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, screen, screen.getClass().getSimpleName())
                .commitNow();
        idle();
        return screen;
    }

    /**
     * Grants all-files access, as the user does in the system settings, and registers Robolectric's
     * MediaStore provider. Environment.isExternalStorageManager reads the first external volume,
     * which Robolectric lists only once one is added.
     */
    public static void mediaStore() {
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(FakeMediaProvider.class).create(info);
    }

    /** A file written through MediaStore, so it has a row, added at the given epoch second. */
    public static File addMedia(String relativePath, String name, String text, long added)
            throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        cv.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        Uri uri = cr.insert(MediaStore.Files.getContentUri("external"), cv);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        try (OutputStream os = cr.openOutputStream(uri)) {
            os.write(bytes);
        }
        ContentValues update = new ContentValues();
        update.put(MediaStore.MediaColumns.SIZE, bytes.length);
        update.put(MediaStore.MediaColumns.DATE_ADDED, added);
        update.put(MediaStore.MediaColumns.DATE_MODIFIED, added);
        cr.update(uri, update, null, null);
        try (Cursor c = cr.query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            c.moveToFirst();
            return new File(c.getString(0));
        }
    }

    /** Runs the main looper until the condition holds, letting background threads finish. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    /** The row view at the adapter position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a view of the dialog shown last. */
    public static void clickInLastDialog(int viewId) {
        ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
