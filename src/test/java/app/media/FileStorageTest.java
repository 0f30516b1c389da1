/*
 * Checks that FileStorage.sizeOf counts a tree recursively, and that clearAll wipes the root yet
 * recreates its folders with their .nomedia files.
 */
package app.media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.dallaria.smokecenter.AppTestSupport.app;
import static com.dallaria.smokecenter.AppTestSupport.device;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {
    @Test
    public void sizeOfCountsEveryEntryBelowAPath() throws Exception {
        device(false);
        File dir = new File(app().getCacheDir(), "size");
        File sub = new File(dir, "sub");
        sub.mkdirs();
        File a = new File(dir, "a"), b = new File(sub, "b");
        Files.write(a.toPath(), new byte[10]);
        Files.write(b.toPath(), new byte[32]);

        // A null or missing path counts as 0 instead of failing.
        assertEquals(0, FileStorage.sizeOf(null));
        assertEquals(0, FileStorage.sizeOf(new File(dir, "missing")));
        assertEquals(10, FileStorage.sizeOf(a));
        // The total counts every entry below dir, including sub's own length, but not dir itself.
        // That is why the expected value is built from File.length rather than the 42 bytes
        // written.
        assertEquals(a.length() + sub.length() + b.length(), FileStorage.sizeOf(dir));
    }

    @Test
    public void clearAllEmptiesTheRootAndRebuildsTheFolders() throws Exception {
        device(false);
        FileStorage storage = new FileStorage(app());
        File saved = new File(storage.centerPath + "NEWDUST2/1.sc"), other = new File(storage.rootPath + "other");
        // One file inside a map folder and one loose in the root show that clearAll reaches both
        // nested and top-level files.
        saved.createNewFile();
        other.createNewFile();

        storage.clearAll();
        assertFalse(saved.exists());
        assertFalse(other.exists());
        assertTrue(new File(storage.centerPath + "NEWDUST2/.nomedia").exists());
        assertTrue(new File(storage.moviesPath + ".nomedia").exists());
    }
}
