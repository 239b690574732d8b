/*
 * Builds small tar archives in memory and extracts them with UnTarTask into a temporary folder,
 * then checks the files on disk. setUp hands SdCardFileUtils the Robolectric application before
 * each test runs. One test covers folder entries and a path that leaves the target, and the other
 * covers files that already exist.
 */
package app.archive.tar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.log.SdCardFileUtils;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The tar rules that restored app data and recordings rest on: entries land below the target
 * folder with their folders, an entry that points outside it is skipped, and a file already there
 * is kept beside the restored one unless both have the same length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TarEntriesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        SdCardFileUtils.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Arguments alternate name and text, so an odd count makes namesAndTexts[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static TarArchiveInputStream tar(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                TarArchiveEntry entry = new TarArchiveEntry(namesAndTexts[i]);
                byte[] data = namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8);
                // The size must be set before putArchiveEntry, because the tar header records it
                // ahead of the data.
                entry.setSize(data.length);
                out.putArchiveEntry(entry);
                out.write(data);
                out.closeArchiveEntry();
            }
        }
        // By this point try-with-resources has closed the output stream, which writes the
        // archive's closing blocks before the bytes are copied.
        return new TarArchiveInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void entriesLandBelowTheTargetOnly() throws IOException {
        File dest = tmp.newFolder("dest");
        // The archive holds a folder entry "rec/" with no data, a file inside it, and
        // "../escape.txt", whose name climbs one level out of dest into tmp's root.
        new UnTarTask(dest.getPath(), null).extractAll(tar("rec/", "", "rec/a.amr", "voice",
            "../escape.txt", "x"));

        assertTrue(new File(dest, "rec").isDirectory());
        assertEquals("voice", text(new File(dest, "rec/a.amr")));
        // escape.txt would sit in tmp's root if the ".." entry had been followed, so its absence
        // shows the entry was skipped.
        assertFalse(new File(tmp.getRoot(), "escape.txt").exists());
    }

    @Test
    public void anExistingFileIsKeptOnlyWhenItDiffers() throws IOException {
        File dest = tmp.newFolder("dest");
        Files.write(new File(dest, "same.txt").toPath(), "1234".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dest, "other.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // "abcd" has the same four-byte length as "1234", while "newer" (5 bytes) differs in
        // length from "old" (3 bytes).
        new UnTarTask(dest.getPath(), null).extractAll(tar("same.txt", "abcd", "other.txt", "newer"));

        // With equal lengths the restored file replaces the old one and no copy appears. With
        // different lengths the old content moves to a name with "Copy " in front and the
        // archive's text takes the original name.
        assertEquals("abcd", text(new File(dest, "same.txt")));
        assertFalse(new File(dest, "Copy same.txt").exists());
        assertEquals("newer", text(new File(dest, "other.txt")));
        assertEquals("old", text(new File(dest, "Copy other.txt")));
    }

    private static String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
