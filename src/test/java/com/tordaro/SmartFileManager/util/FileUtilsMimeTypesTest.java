/*
 * Checks the helpers the explorer relies on. ZIP detection reads file content, while other
 * archives are recognised by name alone. Extensions map to MIME types through the table parsed
 * from R.xml.mimetypes, with fallbacks for unknown names. Sizes are formatted in 1024-based units
 * with one decimal.
 */
package com.tordaro.SmartFileManager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tordaro.SmartFileManager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the explorer's openFile and file info rest on: archive kind, MIME type, sizes. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsMimeTypesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipIsRecognisedByContentOtherArchivesByName() throws Exception {
        File zip = tmp.newFile("photos.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write('a');
            out.closeEntry();
        }
        // Also named .zip but holds plain text, so a name-based check would wrongly accept it.
        File fakeZip = tmp.newFile("notes.zip");
        Files.write(fakeZip.toPath(), "not a zip".getBytes());

        assertTrue(FileUtils.checkIfZipArchive(zip));
        assertFalse(FileUtils.checkIfZipArchive(fakeZip));
        // A real ZIP gives false here, so checkIfSupportedArchive covers only the other archive
        // kinds.
        assertFalse(FileUtils.checkIfSupportedArchive(zip));
        // These files are never created, so the check goes by name alone; a.RAR shows the match
        // ignores case.
        for (String name : new String[]{"a.7z", "a.RAR", "a.tar", "a.tar.gz", "a.tar.bz2", "a.tar.xz", "a.gz", "a.bz2", "a.xz"}) {
            assertTrue(name, FileUtils.checkIfSupportedArchive(new File(tmp.getRoot(), name)));
        }
        // "tar" appears only in the base name, and the .txt extension is what counts.
        assertFalse(FileUtils.checkIfSupportedArchive(new File(tmp.getRoot(), "tarball.txt")));
    }

    @Test
    public void mimeTypesFromTheAppListRouteFilesToTheirViewers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MimeTypes mimeTypes = new MimeTypeParser().fromXmlResource(context.getResources().getXml(R.xml.mimetypes));

        assertEquals("audio/mpeg", mimeTypes.getMimeType("Song.MP3"));
        assertEquals("text/markdown", mimeTypes.getMimeType("README.md"));
        assertEquals("text/html", mimeTypes.getMimeType("index.htm"));
        assertEquals("application/json", mimeTypes.getMimeType("data.json"));
        assertEquals("text/x-java", mimeTypes.getMimeType("Main.java"));
        assertEquals("video/x-matroska", mimeTypes.getMimeType("movie.mkv"));
        // The dot in the folder name a.b does not matter; only the file name's extension is used.
        assertEquals("application/pdf", mimeTypes.getMimeType("/sdcard/a.b/manual.pdf"));
        assertEquals("application/vnd.android.package-archive", mimeTypes.getMimeType("app.apk"));
        // An unknown extension and a name with no extension both give application/unknown from the
        // table.
        assertEquals("application/unknown", mimeTypes.getMimeType("blob.qqq"));
        assertEquals("application/unknown", mimeTypes.getMimeType("Makefile"));
        // FileUtils.getFileMimeType falls back to application/octet-stream for the same unknown
        // extension.
        assertEquals("application/octet-stream", FileUtils.getFileMimeType("/sdcard/blob.qqq"));
    }

    @Test
    public void sizesAreFormattedInBinaryUnits() throws Exception {
        assertEquals("0 B", FileUtils.formatFileSize(0));
        // A negative size is shown as 0 B.
        assertEquals("0 B", FileUtils.formatFileSize(-5));
        assertEquals("1023 B", FileUtils.formatFileSize(1023));
        // 1536 / 1024 = 1.5.
        assertEquals("1.5 KB", FileUtils.formatFileSize(1536));
        // 4508877 / 1048576 is about 4.30, shown as 4.3 MB.
        assertEquals("4.3 MB", FileUtils.formatFileSize(4508877));
        assertEquals("5.0 GB", FileUtils.formatFileSize(5L << 30));
        // 2 << 50 is 2 x 1024^5 bytes, the petabyte step.
        assertEquals("2.0 PB", FileUtils.formatFileSize(2L << 50));

        File dir = tmp.newFolder("album");
        Files.write(new File(dir, "a.jpg").toPath(), new byte[1000]);
        new File(dir, "sub").mkdir();
        Files.write(new File(dir, "sub/b.jpg").toPath(), new byte[24]);
        // 1000 bytes plus 24 bytes in sub gives 1024, so the folder size counts nested folders and
        // formats as exactly 1.0 KB.
        assertEquals(1024, FileUtils.getDirectorySize(dir));
        assertEquals("1.0 KB", FileUtils.formatFileSize(FileUtils.getDirectorySize(dir)));
    }
}
