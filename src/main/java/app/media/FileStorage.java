/*
 * Lays out the app's folders on external storage and does the file work for the movie cache. The
 * constructor fills in the path fields only when external storage is mounted; otherwise they and
 * the handler stay null. The static initialized flag makes the first ready instance create the
 * folder tree once per process. Other classes build file names from centerPath and moviesPath, and
 * restoreCenter moves the .center folder aside around a media scan.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class FileStorage {
    public static boolean initialized = false;
    public String databasePath;
    public String centerPath;
    public String moviesPath;
    public String rootPath;
    Context context;
    private File rootDir;
    private Handler handler;

    public FileStorage(Context context) {
        this.context = context;
        if (!isStorageReady(context))
            return;
        init();

    }
    public static long sizeOf(File path) {
        if (null == path || !path.exists()) {
            return 0;
        }

        if (!path.isDirectory()) {
            return path.length();
        }

        // Walks the tree breadth first with the list as a queue; every entry's length is added,
        // directories included, while a path that is a plain file returns its own length.
        long total = 0;
        List<File> list = new LinkedList<File>();
        list.add(path);
        while (!list.isEmpty()) {
            final File child = list.remove(0);
            if (!child.exists()) {
                continue;
            }

            final File[] listFiles = child.listFiles();
            if (null == listFiles || 0 == listFiles.length) {
                continue;
            }

            for (File childFile : listFiles) {
                total += childFile.length();
                if (childFile.isDirectory()) {
                    list.add(childFile);
                }
            }
        }

        return total;
    }

    private void init() {

        // The Handler binds to the constructing thread's Looper, and restoreCenter posts its
        // delayed rename to that thread.
        handler = new Handler();
        rootDir = context.getExternalFilesDir(null);

        rootPath = rootDir.getPath() + "/";
        centerPath = rootPath + ".center/";
        moviesPath = centerPath + "cachedMovies/";

        String dataDir = context.getFilesDir().getPath() + "/";

        // From API 17 the data directory comes from ApplicationInfo; older versions use the fixed
        // /data/data path for the package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            databasePath = context.getApplicationInfo().dataDir + "/databases/";

        } else {
            databasePath = "/data/data/" + context.getPackageName()
                    + "/databases/";
        }

        if (!initialized) {
            createFolders();
            initialized = true;
        }

    }

    public static boolean isStorageReady(Context context) {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) && context.getExternalFilesDir(null) != null);
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or -1, then closes the output and the caller's
     * input stream, also when the copy fails.
     */
    public void copyStream(InputStream is, String targetPath)
            throws IOException {

        OutputStream output = new FileOutputStream(targetPath);

        byte data[] = new byte[1024];
        int count;

        try {
            while ((count = is.read(data)) > 0) {
                output.write(data, 0, count);
            }

            output.flush();
        } finally {
            output.close();
            is.close();
        }

    }
    public void createFolders() {

        new File(centerPath).mkdirs();
        // Each map key gets its own folder holding an empty .nomedia file, which tells the Android
        // media scanner to skip it; createNewFile on an existing file just returns false, so
        // repeated calls do not fail.
        for (String key : AppUtils.mapKeys) {
            File f  = new File(centerPath + key);
            f.mkdirs();
            try {
                new File(f, ".nomedia").createNewFile();
            }catch (Exception e) {}
        }
        File f = new File(moviesPath);
        f.mkdirs();
        try {
            new File(f, ".nomedia").createNewFile();
        }catch (Exception e) {}
    }

    public void clearAll() {
        // This removes everything under the external files dir, not only .center, before the empty
        // layout is rebuilt.
        deleteRecursive(new File(rootPath));
        createFolders();
    }

    public void deleteFile(String path) {
        File f = new File(path);
        if (f.exists())
            f.delete();
    }

    public void deleteRecursive(File fileOrDirectory) {
        // Children go first because File.delete fails on a directory that is not empty.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }

    public long totalSize() {
        File d = new File(centerPath);
        return sizeOf(d);
    }

    public boolean moveFile(String inputPath, String outputPath) {

        // Returns false when the rename fails; CacheManager.moveDownloaded uses that result to
        // decide whether to update the database.
        return new File(inputPath).renameTo(new File(outputPath));
    }

    public void restoreCenter(final String pathToScan) {
        File center = new File(centerPath);
        File temp = new File(rootPath + ".center2");
        // Renames .center to .center2, asks the media scanner to scan pathToScan, and renames it
        // back after one second on the handler's thread. If only .center2 exists, it is renamed
        // back to .center.
        if(center.exists()) {
            moveFile(centerPath, rootPath + ".center2");
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(pathToScan))));
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    moveFile(rootPath + ".center2", centerPath);

                }
            }, 1000);
        }else if(temp.exists()) {
            temp.renameTo(new File(rootPath +".center"));
        }
    }
}
