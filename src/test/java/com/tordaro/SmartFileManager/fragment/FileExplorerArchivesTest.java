/*
 * Robolectric tests that run archives through the explorer's extract flow, then its copy, paste
 * and compress rules. Archives are built with Apache Commons Compress and java.util.zip, or copied
 * from committed test resources, inside a fresh external-storage folder. ExplorerHost opens the
 * explorer at that folder and performs the taps, dialog confirmations and long-press options.
 * waitFor and waitForListing keep pace with the asynchronous jobs. Results are checked on the real
 * files, in toasts and in the progress dialog.
 */
package com.tordaro.SmartFileManager.fragment;

import static com.tordaro.SmartFileManager.ShellHost.dialog;
import static com.tordaro.SmartFileManager.ShellHost.press;
import static com.tordaro.SmartFileManager.ShellHost.waitFor;
import static com.tordaro.SmartFileManager.fragment.ExplorerHost.read;
import static com.tordaro.SmartFileManager.fragment.ExplorerHost.storageDir;
import static com.tordaro.SmartFileManager.fragment.ExplorerHost.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.tordaro.SmartFileManager.R;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Each archive format through the explorer's extract, then the rules and error paths around it. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerArchivesTest {

    /**
     * The content written into every generated archive. Extracted files are compared with this
     * same text.
     */
    private static final byte[] TEXT = "archived text".getBytes();

    @Test
    public void extractsEachArchiveFormat() throws Exception {
        File dir = storageDir("formats");
        try (SevenZOutputFile out = new SevenZOutputFile(new File(dir, "s7.7z"))) {
            // createArchiveEntry takes a real File for the entry's metadata, so x.txt is written
            // to a separate tmp folder first. The archive content is still written from TEXT.
            SevenZArchiveEntry entry = out.createArchiveEntry(write(storageDir("tmp"), "x.txt", "archived text"), "x.txt");
            out.putArchiveEntry(entry);
            out.write(TEXT);
            out.closeArchiveEntry();
        }
        // The identity wrapper gives a plain tar. The lines below wrap the file stream in a
        // compressor before the tar writer sees it.
        tar(new File(dir, "t.tar"), o -> o);
        tar(new File(dir, "tg.tar.gz"), o -> wrap(() -> new GzipCompressorOutputStream(o)));
        tar(new File(dir, "tb.tar.bz2"), o -> wrap(() -> new BZip2CompressorOutputStream(o)));
        tar(new File(dir, "tx.tar.xz"), o -> wrap(() -> new XZCompressorOutputStream(o)));
        // These are single-file streams with no tar inside, so extraction yields one file named
        // after the stream.
        try (OutputStream o = new GzipCompressorOutputStream(new FileOutputStream(new File(dir, "g.txt.gz")))) { o.write(TEXT); }
        try (OutputStream o = new BZip2CompressorOutputStream(new FileOutputStream(new File(dir, "b.txt.bz2")))) { o.write(TEXT); }
        try (OutputStream o = new XZCompressorOutputStream(new FileOutputStream(new File(dir, "x.txt.xz")))) { o.write(TEXT); }
        sample("stored.rar", dir);
        ExplorerHost host = ExplorerHost.openAt(dir);

        // Each pair is an archive and the path expected after extraction. A .tar.* archive drops
        // its whole double extension (tg.tar.gz gives folder tg). A single-file stream drops only
        // the last one, so g.txt.gz gives folder g.txt holding g.txt. The RAR sample holds
        // inside/note.txt.
        String[][] cases = {
                {"s7.7z", "s7/x.txt"}, {"t.tar", "t/x.txt"}, {"tg.tar.gz", "tg/x.txt"},
                {"tb.tar.bz2", "tb/x.txt"}, {"tx.tar.xz", "tx/x.txt"}, {"g.txt.gz", "g.txt/g.txt"},
                {"b.txt.bz2", "b.txt/b.txt"}, {"x.txt.xz", "x.txt/x.txt"}, {"stored.rar", "stored/inside/note.txt"}};
        for (String[] c : cases) {
            host.extract(c[0]);
            File extracted = new File(dir, c[1]);
            waitFor(extracted::exists);
            // The part before the first slash is the folder created by the extraction, for example
            // "stored" from "stored/inside/note.txt". Waiting for its listing shows the explorer
            // has moved into it.
            host.waitForListing(new File(dir, c[1].substring(0, c[1].indexOf('/'))));
            // The archive name is the assertion message, so a failure names the format. The RAR
            // sample holds its own text.
            assertEquals(c[0], c[0].endsWith(".rar") ? "rar content" : "archived text", read(extracted));
            // Going back up and waiting for the listing lets the next extract find its archive row
            // by name.
            host.click(R.id.buttonUpDirectory);
            host.waitForListing(dir);
        }
    }

    @Test
    public void refusesZipSlipEncryptedAndUnreadableArchives() throws Exception {
        File dir = storageDir("refused");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "slip.zip")))) {
            // An entry name starting with ../ would land outside the extraction folder if it were
            // followed.
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write(TEXT);
            zip.closeEntry();
        }
        sample("encrypted.7z", dir);
        write(dir, "junk.7z", "not an archive");
        ExplorerHost host = ExplorerHost.openAt(dir);

        host.extract("slip.zip");
        waitFor(() -> "Extraction failed".equals(ShadowToast.getTextOfLatestToast()));
        // A refused entry must not appear one level above the archive's folder.
        assertFalse(new File(dir.getParentFile(), "evil.txt").exists());

        // A failed extraction can still leave a folder behind, so the list is refreshed and
        // rebuilt before the next row lookup.
        host.explorer.refreshList();
        host.waitForListing(dir);
        host.extract("encrypted.7z");
        waitFor(() -> host.activity.getString(R.string.text_archive_password_protected).equals(ShadowToast.getTextOfLatestToast()));
        // File.length returns 0 for a missing file as well, so this holds whether secret.txt was
        // never written or was left empty.
        assertEquals(0, new File(dir, "encrypted/secret.txt").length());

        host.explorer.refreshList();
        host.waitForListing(dir);
        // Plain text with a .7z name must fail to open rather than extract anything.
        host.extract("junk.7z");
        waitFor(() -> "Extraction failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void copyNameClashesSubfolderCheckAndProgress() throws Exception {
        File dir = storageDir("rules");
        write(dir, "a.txt", "a");
        write(new File(dir, "b"), "one.txt", "1");
        write(new File(dir, "b"), "two.txt", "2");
        // bc is created empty, so its listing shows only what the paste adds.
        File bc = new File(dir, "bc");
        bc.mkdirs();
        ExplorerHost host = ExplorerHost.openAt(dir);

        // a copy into the same folder takes a free name
        host.longPressOption("a.txt", "COPY");
        // Pasting into the folder the copy came from.
        host.click(R.id.pendingPaste);
        waitFor(() -> new File(dir, "Copy of a.txt").exists());
        host.waitForListing(dir);
        host.longPressOption("a.txt", "COPY");
        host.click(R.id.pendingPaste);
        // The first free name is already taken by the previous copy, so the counter form is used.
        waitFor(() -> new File(dir, "Copy (2) of a.txt").exists());

        // "/x/bc" is not inside "/x/b", so the copy goes ahead, and its progress ends at 100%
        host.waitForListing(dir);
        host.longPressOption("b", "COPY");
        host.tap("bc");
        host.waitForListing(bc);
        host.click(R.id.pendingPaste);
        waitFor(() -> new File(bc, "b/two.txt").exists() && host.names().contains("b"));
        // The progress dialog is still the latest dialog after the job ends, and it reads the
        // final percentage.
        assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_percentage)).getText().toString());

        // a folder into itself is refused
        host.click(R.id.buttonUpDirectory);
        host.waitForListing(dir);
        // b is copied and then opened, so the paste target is the source folder itself.
        host.longPressOption("b", "COPY");
        host.tap("b");
        host.waitForListing(new File(dir, "b"));
        host.click(R.id.pendingPaste);
        waitFor(() -> ShadowToast.showedToast(host.activity.getString(R.string.text_recusive_msg)));
        // Besides the toast, nothing may have been written inside b.
        assertFalse(new File(dir, "b/b").exists());
    }

    @Test
    public void compressSuggestsTheNameWithoutTheExtension() throws Exception {
        File dir = storageDir("zipname");
        write(dir, "report.pdf", "%PDF");
        ExplorerHost host = ExplorerHost.openAt(dir);

        host.longPressOption("report.pdf", "COMPRESS");
        // The suggested name replaces .pdf with .zip.
        assertEquals("report.zip", ((EditText) dialog().findViewById(R.id.editArchiveName)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> new File(dir, "report.zip").exists() && host.names().contains("report.zip"));
        // A non-empty file shows the archive was written, not just created.
        assertTrue(new File(dir, "report.zip").length() > 0);
    }

    /**
     * Lets the compressor constructors, which throw checked exceptions, be passed as a lambda.
     */
    private interface Wrap {
        OutputStream open() throws Exception;
    }

    /**
     * Rethrows as AssertionError, so it can be used inside a Function, and a fixture that fails to
     * build fails the test.
     */
    private static OutputStream wrap(Wrap w) {
        try {
            return w.open();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void tar(File file, Function<OutputStream, OutputStream> compress) throws Exception {
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(compress.apply(new FileOutputStream(file)))) {
            // One x.txt entry per tar. Its size must be set to TEXT's length before the entry is
            // put, because the tar header records it ahead of the data.
            TarArchiveEntry entry = new TarArchiveEntry("x.txt");
            entry.setSize(TEXT.length);
            tar.putArchiveEntry(entry);
            tar.write(TEXT);
            tar.closeArchiveEntry();
        }
    }

    /** Copies a committed sample (RAR can't be written by a served library; the 7z is AES-encrypted). */
    private static void sample(String name, File dir) throws Exception {
        // Samples come from the test classpath under /explorer/. REPLACE_EXISTING lets the copy
        // overwrite a file of that name already in the folder.
        try (InputStream in = FileExplorerArchivesTest.class.getResourceAsStream("/explorer/" + name)) {
            Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
