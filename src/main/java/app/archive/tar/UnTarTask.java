/*
 * Extracts queued tar archives one at a time on a single worker thread into destPath, and reports
 * each archive through UnTarListener. Callers add paths with enqueue, while run blocks on the
 * queue and handles them in order until stop sets the flag and interrupts the worker. Each entry's
 * target must stay under destPath, and a file that already exists is moved aside under a "Copy"
 * name before the new one is written.
 */
package app.archive.tar;

import static app.backup.storage.IoUtils.closeQuietly;

import app.log.BackupLog;
import app.log.SdCardFileUtils;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public final class UnTarTask implements Runnable {
    /**
     * Read by the worker between entries and between archives; set only by stop.
     */
    public volatile boolean stopped;

    public final String destPath;

    public final UnTarListener listener;

    /**
     * Recorded by run so stop can interrupt a thread blocked in take.
     */
    public volatile Thread worker;

    public final BlockingQueue<String> pendingSrcPaths = new LinkedBlockingQueue<>();

    public UnTarTask(String destPath, UnTarListener listener) {
        this.destPath = destPath;
        this.listener = listener;
    }

    /**
     * The queue is unbounded, so offer returns false only once it holds Integer.MAX_VALUE paths.
     */
    public boolean enqueue(String srcPath) {
        return pendingSrcPaths.offer(srcPath);
    }

    @Override
    public void run() {
        worker = Thread.currentThread();
        while (!stopped) {
            if (Thread.interrupted()) {
                return;
            }
            try {
                // Blocks until a path arrives; the interrupt from stop ends the wait and the run.
                String srcPath = pendingSrcPaths.take();
                BackupLog.logInfo("UnTarTask", "UnTarTask start. srcFilePath = ", srcPath,
                        ", mDestPath = ", destPath);
                FileInputStream is = null;
                TarArchiveInputStream tarStream = null;
                try {
                    is = SdCardFileUtils.getSdCardFileInputStream(srcPath);
                    tarStream = new TarArchiveInputStream(is);

                    extractAll(tarStream);
                    // extractAll returns early once stopped, so a partly extracted archive is not
                    // reported as a success.
                    if (!stopped) {
                        listener.onSuccess(srcPath);
                    }
                } catch (IOException e) {
                    // A failure while opening the archive, reading entries or writing files lands
                    // here, and the worker then moves on to the next path.
                    listener.onFailure(srcPath, e);
                } finally {
                    closeQuietly(tarStream);
                    closeQuietly(is);
                }
                BackupLog.logInfo("UnTarTask", "UnTarTask end.");
            } catch (InterruptedException e) {
                BackupLog.logWarn("UnTarTask", "queue taking be interrupt");
                return;
            }
        }
    }

    public void stop() {
        this.stopped = true;
        if (worker != null) {
            worker.interrupt();
        }
    }

    public final void extractAll(TarArchiveInputStream tarStream) throws IOException {
        TarArchiveEntry entry = tarStream.getNextTarEntry();
        File baseDir = SdCardFileUtils.getSdCardFile(destPath + File.separator);
        while (entry != null && !stopped) {
            String name = entry.getName();
            File destFile = SdCardFileUtils.getSdCardFile(destPath + File.separator + name);
            // Names such as "../x" resolve outside destPath and are skipped instead of written.
            if (!isInsideDir(baseDir, destFile)) {
                BackupLog.logWarn("UnTarTask", "entry outside destination, skipped : ", name);
            } else if (entry.isDirectory()) {
                // mkdirs also returns false when the directory already exists, so this warning can
                // appear for directories that are already present.
                if (!destFile.mkdirs()) {
                    BackupLog.logWarn("UnTarTask", "mkdirs fail : ", destFile);
                }
            } else {
                // The archive stream returns only the current entry's data, so extractFile stops
                // at the end of that entry.
                extractFile(destFile, tarStream);
            }
            entry = tarStream.getNextTarEntry();
        }
    }

    public final void extractFile(File destFile, TarArchiveInputStream inputStream) throws IOException {
        ensureParentDir(destFile);

        // An existing file is moved aside and dropped afterwards if the new one has the same length
        File temp = null;
        if (destFile.exists()) {
            BackupLog.logInfo("UnTarTask", "destFile is exist, will rename and move");
            temp = uniqueFileName(0, destFile, destFile.getName());
            // A failed rename is only logged, and writing then goes ahead over the existing file.
            if (!destFile.renameTo(temp)) {
                BackupLog.logError("UnTarTask", "this file rename failed, be careful.");
            }
        }

        BufferedOutputStream outputStream = null;
        FileOutputStream out = null;
        try {
            out = SdCardFileUtils.getSdCardFileOutputStream(destFile);
            outputStream = new BufferedOutputStream(out);
            byte[] buffer = new byte[16384];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            closeQuietly(outputStream);
            closeQuietly(out);

            // Runs even if copying threw; when the lengths differ, both files are kept.
            if (temp != null && destFile.length() == temp.length()) {
                BackupLog.logInfo("UnTarTask", "file is same, will delete one.");
                if (!temp.delete()) {
                    BackupLog.logError("UnTarTask", "this file delete failed, be careful.");
                }
            }
        }
    }

    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // Appending the separator to both sides keeps a sibling such as "/sd/outside/x" from
        // matching base "/sd/out", while destPath itself still matches because "/sd/out/" starts
        // with "/sd/out/".
        return (file.getCanonicalPath() + File.separator).startsWith(prefix);
    }

    public final void ensureParentDir(File destFile) {
        File dstFileParentDir = destFile.getParentFile();
        if (!dstFileParentDir.exists() && !dstFileParentDir.mkdirs()) {
            BackupLog.logWarn("UnTarTask", "mkdir ParentDir If Not Exist mkdirs fail : ",
                    dstFileParentDir);
        }
    }

    /**
     * Count 0 gives "Copy a.jpg"; if that exists, count 1 gives "Copy(1) a.jpg", and so on by
     * recursion until a name unused in the same directory is found. Locale.ROOT keeps the names
     * independent of the device locale.
     */
    public final File uniqueFileName(int count, File destFile, String destFileName) {
        String dstFileName = (count > 0) ?
                String.format(Locale.ROOT, "Copy(%s) %s", String.valueOf(count), destFileName) :
                String.format(Locale.ROOT, "Copy %s", destFileName);

        File dstFile = SdCardFileUtils.getSdCardFile(destFile.getParent(),
                dstFileName);
        if (dstFile.exists()) {
            dstFile = uniqueFileName(++count, destFile, destFileName);
        }
        return dstFile;
    }

    public interface UnTarListener {
        void onSuccess(String tarPath);
        void onFailure(String tarPath, IOException exception);
    }
}
